/*
 * Drives the Bluetooth game screen under Robolectric. Each test opens it, waits for the Connect
 * dialog, and then hosts, picks a paired device, or calls the service directly. The service and
 * its threads are reached through fields read by name (state, acceptSecureThread, connectThread,
 * connectedThread, serverSocket, socket), so renaming any of them breaks these tests. Shadow
 * sockets play the other device: a server socket is told that a peer connected, and a client
 * socket's input feeder supplies the bytes it receives.
 */
package the.mastermind.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Bluetooth game. Robolectric's shadows stand in for the radio and the other device;
 * the service's sockets, which it keeps to itself, are reached by reflection.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	/**
	 * Kept so that tests can pause, resume and destroy the activity, not just read it.
	 */
	private ActivityController<CodebreakBT> controller;
	private CodebreakBT game;
	private BluetoothService service;

	@Before
	public void radioOn() {
		// Runs before every test, so the adapter already reports itself enabled when the game
		// screen is created.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/**
	 * Takes the service from the activity right after creation and then blocks for up to 5 s until
	 * the Connect dialog is up, so each test starts from that dialog.
	 */
	private void start() {
		controller = Screens.controller(new Intent("the.mastermind.free.CBBT"));
		game = controller.get();
		service = ReflectionHelpers.getField(game, "bluetoothService");
		Screens.waitFor(() -> game.popupWindow.isShowing(), 5000);
		assertEquals("Connect", Screens.dialogTitle(game));
	}

	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	/**
	 * Checks the state and also that an accept thread exists, because the state value alone does
	 * not show that a server socket is open.
	 */
	private boolean listening() {
		return (int) ReflectionHelpers.getField(service, "state") == BluetoothService.STATE_LISTEN
				&& ReflectionHelpers.getField(service, "acceptSecureThread") != null;
	}

	/**
	 * Waits up to 5 s because the connection completes on a worker thread. The toast check then
	 * confirms that the dialog came from a real connect.
	 */
	private void waitForPlayerOneCode() {
		Screens.waitFor(() -> "Player 1 code".equals(Screens.dialogTitle(game)), 5000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connected to "));
	}

	@Test
	public void hostListensAndAPeerThatConnectsStartsTheGame() throws Exception {
		start();
		Screens.press(game, R.id.But2);
		Intent discoverable = shadowOf(game).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
		assertEquals(300, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		assertEquals("Waiting for connection...", Screens.dialogText(game));
		assertTrue(listening());

		// The server socket lives inside the accept thread, so it takes two reflective reads to
		// reach it.
		BluetoothServerSocket server = ReflectionHelpers.getField(
				ReflectionHelpers.getField(service, "acceptSecureThread"), "serverSocket");
		shadowOf(server).deviceConnected(device("00:11:22:33:44:55", "Peer"));
		waitForPlayerOneCode();
		assertEquals("Connected to Peer", ShadowToast.getTextOfLatestToast());

		Screens.press(game, R.id.But1);
		Screens.enter(game, "1234");
		assertEquals("Player 2 code", Screens.dialogTitle(game));
		Screens.press(game, R.id.But2);
		Screens.press(game, R.id.But1);
		assertEquals("Good Luck!", Screens.dialogTitle(game));
		// A pause and resume before play, followed by 5 s idle, must leave the clock at 3:00, so
		// resuming does not start it.
		controller.pause();
		controller.resume();
		Screens.idleFor(5000);
		assertEquals("3:00", Screens.text(game, R.id.timer1));
		Screens.press(game, R.id.But1);
		// After play starts, 5.5 s brings 180 s down to 175 or 174, depending on where the ticks
		// fall.
		Screens.idleFor(5500);
		int player1 = Screens.seconds(game, R.id.timer1);
		assertTrue(player1 <= 175 && player1 >= 174);

		// Chooses between two codes so that the guess never equals player 2's code, and the game
		// goes on.
		String guess = game.player2Code.equals("5678") ? "6789" : "5678";
		Screens.enter(game, guess);
		assertEquals(guess, Screens.last(game, R.id.text1));
		assertEquals(Screens.reply(guess, game.player2Code), Screens.shownReply(game, true));
		// During player 2's turn, player 1's clock stays frozen for 3.5 s while player 2's runs.
		Screens.idleFor(3500);
		assertEquals(player1, Screens.seconds(game, R.id.timer1));
		assertTrue(Screens.seconds(game, R.id.timer2) <= 177);

		// 2143 against player 1's code 1234 puts every digit in the wrong place, so the reply is
		// 4:0 (misplaced:placed).
		Screens.enter(game, "2143");
		assertEquals("4:0", Screens.shownReply(game, false));
		Screens.idleFor(2500);
		// Player 1's clock is running again, about 2 s below where it stopped.
		Screens.near(game, player1 - 2, R.id.timer1);
	}

	@Test
	public void connectToAPairedDevice() {
		// LinkedHashSet keeps insertion order, which is why row 1 is Second.
		Set<BluetoothDevice> paired = new LinkedHashSet<BluetoothDevice>();
		paired.add(device("00:11:22:33:44:55", "First"));
		paired.add(device("66:77:88:99:AA:BB", "Second"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
		start();
		Screens.press(game, R.id.But1);
		assertEquals("Connecting...", Screens.dialogText(game));
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		// The intent the game started is opened as its own activity so its list can be tapped.
		ListActivity list = Screens.open(new Intent(pick));
		assertEquals(DeviceListActivity.class, list.getClass());
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("Second\n66:77:88:99:AA:BB", list.getListAdapter().getItem(1));
		list.getListView().performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("66:77:88:99:AA:BB", result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		// Hands the picker's result back as if it had returned, which starts the connect.
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, result);
		waitForPlayerOneCode();
		BluetoothSocket socket = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "connectedThread"), "socket");
		assertEquals("66:77:88:99:AA:BB", socket.getRemoteDevice().getAddress());
		assertTrue(socket.isConnected());

		// Destroying the game must close the link's socket and return the service to STATE_NONE.
		controller.destroy();
		assertFalse(socket.isConnected());
		assertEquals(BluetoothService.STATE_NONE, (int) ReflectionHelpers.getField(service, "state"));
	}

	@Test
	public void anAttemptOrALinkThatIsReplacedLeavesItsReplacementStanding() throws Exception {
		BluetoothDevice peer = device("00:11:22:33:44:55", "Peer");
		// Holds the connect on a socket from this peer so that the direct connect below is still
		// pending when the picker result starts another.
		shadowOf(peer.createRfcommSocketToServiceRecord(UUID.randomUUID())).blockConnect();
		start();
		service.connect(peer, true);
		Thread attempt = ReflectionHelpers.getField(service, "connectThread");
		Screens.press(game, R.id.But1);
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:33:44:55"));
		// Waits up to 5 s for the replaced attempt's thread to end before the toasts are checked.
		attempt.join(5000);
		waitForPlayerOneCode();
		assertFalse(ShadowToast.showedToast("Unable to connect device"));

		Thread link = ReflectionHelpers.getField(service, "connectedThread");
		// Starts a replacement while the first link is still up, then waits until a connected
		// thread exists again.
		service.connect(peer, false);
		Screens.waitFor(() -> ReflectionHelpers.getField(service, "connectedThread") != null, 5000);
		link.interrupt(); // its read fails, as a closed socket's does
		link.join(5000);
		// Lets any work the old link thread posted run on the main looper before the toasts are
		// checked.
		Screens.idleFor(0);
		assertFalse(ShadowToast.showedToast("Device connection was lost"));
		assertEquals(BluetoothService.STATE_CONNECTED, (int) ReflectionHelpers.getField(service, "state"));
	}

	@Test
	public void eachReceivedMessageKeepsItsOwnBytes() throws Exception {
		List<Message> data = Collections.synchronizedList(new ArrayList<Message>());
		// Copies every message with what == 2 as it is sent, because the original Message object
		// can be recycled once it is dispatched.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				if (msg.what == 2)
					data.add(Message.obtain(msg));
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		};
		BluetoothDevice peer = device("00:11:22:33:44:55", "Peer");
		BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// A null context is passed and the service is put straight into connected with the shadow
		// socket, which skips listening and connecting.
		new BluetoothService(null, handler).connected(socket, peer, "Secure");
		PipedOutputStream peerSends = shadowOf(socket).getInputStreamFeeder();
		// Waiting for each chunk's message before writing the next keeps the two from being read
		// together.
		for (String chunk : new String[] { "12", "34" }) {
			int before = data.size();
			peerSends.write(chunk.getBytes());
			peerSends.flush();
			Screens.waitFor(() -> data.size() > before, 5000);
		}
		// arg1 is the byte count read, so only that much of obj is turned into text.
		assertEquals("12", new String((byte[]) data.get(0).obj, 0, data.get(0).arg1));
		assertEquals("34", new String((byte[]) data.get(1).obj, 0, data.get(1).arg1));
	}

	@Test
	public void aFailedConnectionIsReportedAndTheServiceListensAgain() {
		start();
		// connectionFailed is private, so it is invoked by reflection. Afterwards the failure
		// toast must appear and the service must be listening again.
		ReflectionHelpers.callInstanceMethod(service, "connectionFailed");
		Screens.waitFor(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertTrue(listening());
	}

	@Test
	public void leavingTheListWithoutAPickAndCancel() {
		start();
		Screens.press(game, R.id.But1);
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		ListActivity list = Screens.open(new Intent(pick));
		list.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		shadowOf(game).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("", Screens.dialogText(game));

		Screens.press(game, R.id.But3);
		assertTrue(game.isFinishing());
	}
}
