/*
 * Runs one Bluetooth RFCOMM link for the game and reports everything it does to the handler given
 * at construction. start() puts the service in listening mode with two AcceptThreads, one on a
 * secure and one on an insecure server socket, while connect() dials a device with a
 * ConnectThread. Whichever side succeeds first calls connected(), which cancels every other thread
 * and starts a ConnectedThread that reads incoming bytes. The handler receives what 1 with the new
 * state in arg1, what 2 with received bytes, what 4 with the peer's name and what 5 with a toast
 * text. A failed or lost link goes back to listening through start(), and the thread fields and
 * state are changed under the lock on this service, which the worker threads also take before they
 * touch them.
 */
package the.mastermind.free;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothService {
	private static final String NAME_SECURE = "CodebreakBTSecure";
	private static final String NAME_INSECURE = "CodebreakBTInsecure";
	private static final UUID SECURE_UUID = UUID
			.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
	private static final UUID INSECURE_UUID = UUID
			.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");
	private final BluetoothAdapter adapter;
	private final Handler handler;
	private AcceptThread acceptSecureThread;
	private AcceptThread acceptInsecureThread;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;
	/**
	 * Holds one of the STATE_ constants; AcceptThread reads it in its loop condition without
	 * taking the lock.
	 */
	private int state;

	public BluetoothService(Context c, Handler h) {
		adapter = BluetoothAdapter.getDefaultAdapter();
		state = STATE_NONE;
		handler = h;
	}

	/**
	 * Every transition goes out as message what 1 with the new state in arg1, so the handler sees
	 * each change in the order it is made.
	 */
	private synchronized void setState(int state) {
		Log.d("CodebreakBTService", "setState() " + this.state + " -> " + state);
		this.state = state;
		handler.obtainMessage(1, state, -1)
				.sendToTarget();
	}

	/**
	 * Runs on the ConnectThread while it holds the service lock; Java locks are reentrant, so the
	 * synchronized start() called here proceeds without blocking and the service is listening
	 * again right after the toast.
	 */
	private void connectionFailed() {
		Message msg = handler
				.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Unable to connect device");
		msg.setData(bundle);
		handler.sendMessage(msg);

		BluetoothService.this.start();
	}

	/**
	 * Reached from the ConnectedThread under the service lock; the toast is posted first, then
	 * start() cancels the dead link and resumes listening.
	 */
	private void connectionLost() {
		Message msg = handler
				.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Device connection was lost");
		msg.setData(bundle);
		handler.sendMessage(msg);

		BluetoothService.this.start();
	}

	/**
	 * Only missing AcceptThreads are created, so calling start() again while already listening
	 * keeps the open server sockets instead of binding new ones on the same UUIDs.
	 */
	public synchronized void start() {
		Log.d("CodebreakBTService", "start");
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
		setState(STATE_LISTEN);
		if (acceptSecureThread == null) {
			acceptSecureThread = new AcceptThread(true);
			acceptSecureThread.start();
		}
		if (acceptInsecureThread == null) {
			acceptInsecureThread = new AcceptThread(false);
			acceptInsecureThread.start();
		}
	}

	/**
	 * An earlier outgoing attempt is cancelled only while connecting; the listening threads keep
	 * running, so an incoming connection can still arrive and take over before this attempt
	 * completes.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		Log.d("CodebreakBTService", "connect to: " + device);

		if (state == STATE_CONNECTING) {
			if (connectThread != null) {
				connectThread.cancel();
				connectThread = null;
			}
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		// The thread starts before the state is set, but both happen inside this synchronized
		// method, so the thread cannot touch connectThread until the lock is released.
		connectThread = new ConnectThread(device, secure);
		connectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Reached either from an AcceptThread holding the lock or from a ConnectThread that has
	 * already cleared connectThread. Cancelling the accept threads closes their server sockets, so
	 * their blocked accept() throws and their loops end; an AcceptThread that calls this ends its
	 * own loop the same way.
	 */
	public synchronized void connected(BluetoothSocket socket,
			BluetoothDevice device, final String socketType) {
		Log.d("CodebreakBTService", "connected, Socket Type:" + socketType);

		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		if (acceptSecureThread != null) {
			acceptSecureThread.cancel();
			acceptSecureThread = null;
		}

		if (acceptInsecureThread != null) {
			acceptInsecureThread.cancel();
			acceptInsecureThread = null;
		}

		connectedThread = new ConnectedThread(socket, socketType);
		connectedThread.start();

		// The device name (what 4) is posted before the switch to STATE_CONNECTED (what 1), so the
		// handler knows the peer by the time it sees the new state.
		Message msg = handler
				.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		handler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	/**
	 * Closes every socket and ends every thread; the service is then idle.
	 */
	public synchronized void stop() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
		if (acceptSecureThread != null) {
			acceptSecureThread.cancel();
			acceptSecureThread = null;
		}
		if (acceptInsecureThread != null) {
			acceptInsecureThread.cancel();
			acceptInsecureThread = null;
		}
		setState(STATE_NONE);
	}

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/**
	 * Waits for incoming connections on a server socket registered under either the secure or the
	 * insecure name and UUID.
	 */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket serverSocket;
		private String socketType;

		public AcceptThread(boolean secure) {
			BluetoothServerSocket tmp = null;

			socketType = secure ? "Secure" : "Insecure";

			try {
				if (secure) {
					tmp = adapter.listenUsingRfcommWithServiceRecord(
							NAME_SECURE, SECURE_UUID);
				} else {
					tmp = adapter.listenUsingInsecureRfcommWithServiceRecord(
							NAME_INSECURE, INSECURE_UUID);
				}
			} catch (IOException e) {
				Log.e("CodebreakBTService", "Socket Type: " + socketType
						+ "listen() failed", e);
			}
			serverSocket = tmp;
		}

		public void run() {
			Log.d("CodebreakBTService", "Socket Type: " + socketType
					+ "BEGIN mAcceptThread" + this);
			setName("AcceptThread" + socketType);

			BluetoothSocket socket = null;

			// The loop ends when state becomes STATE_CONNECTED or when accept() throws, which also
			// happens when cancel() closes the server socket.
			while (state != STATE_CONNECTED) {
				try {
					socket = serverSocket.accept();
				} catch (IOException e) {
					Log.e("CodebreakBTService", "Socket Type: " + socketType
							+ "accept() failed", e);
					break;
				}

				if (socket != null) {
					// State is checked under the lock so it cannot change between the decision and
					// the call to connected(); a socket that arrives while idle or already
					// connected is closed at once.
					synchronized (BluetoothService.this) {
						switch (state) {
						case STATE_LISTEN:
						case STATE_CONNECTING:
							connected(socket, socket.getRemoteDevice(),
									socketType);
							break;
						case STATE_NONE:
						case STATE_CONNECTED:
							try {
								socket.close();
							} catch (IOException e) {
								Log.e("CodebreakBTService",
										"Could not close unwanted socket", e);
							}
							break;
						}
					}
				}
			}
			Log.i("CodebreakBTService", "END mAcceptThread, socket Type: "
					+ socketType);

		}

		/**
		 * Closing the server socket is what stops run(), since accept() blocks until a connection
		 * arrives or an error occurs.
		 */
		public void cancel() {
			Log.d("CodebreakBTService", "Socket Type" + socketType
					+ "cancel " + this);
			try {
				serverSocket.close();
			} catch (IOException e) {
				Log.e("CodebreakBTService", "Socket Type" + socketType
						+ "close() of server failed", e);
			}
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket socket;
		private final BluetoothDevice device;
		private String socketType;

		/**
		 * The secure socket is looked up through SECURE_UUID; catching Exception also covers the
		 * reflection errors of the insecure path.
		 */
		public ConnectThread(BluetoothDevice device, boolean secure) {
			this.device = device;
			BluetoothSocket tmp = null;
			socketType = secure ? "Secure" : "Insecure";

			try {
				if (secure) {
					tmp = device
							.createRfcommSocketToServiceRecord(SECURE_UUID);
				} else {
					// Insecure mode opens an RFCOMM socket on channel 1 through reflection
					BluetoothDevice remoteDevice = BluetoothAdapter
							.getDefaultAdapter().getRemoteDevice(
									device.getAddress());
					Method rfcommSocketMethod = remoteDevice.getClass()
							.getMethod("createRfcommSocket", int.class);
					tmp = (BluetoothSocket) rfcommSocketMethod.invoke(
							remoteDevice, 1);
				}
			} catch (Exception e) {
				Log.e("CodebreakBTService", "Socket Type: " + socketType
						+ "create() failed", e);
			}
			socket = tmp;
		}

		public void run() {
			Log.i("CodebreakBTService", "BEGIN mConnectThread SocketType:"
					+ socketType);
			setName("ConnectThread" + socketType);

			// Discovery is stopped first because a running device scan slows a connection attempt.
			adapter.cancelDiscovery();

			try {
				// Blocks until the link is up or fails; cancel() closing the socket from another
				// thread makes it throw.
				socket.connect();
			} catch (IOException e) {
				try {
					Log.e("CodebreakBTService", e.toString());
					socket.close();
				} catch (IOException e2) {
					Log.e("CodebreakBTService", "unable to close() "
							+ socketType
							+ " socket during connection failure", e2);
				}
				// An attempt that connect() or connected() has replaced fails quietly.
				synchronized (BluetoothService.this) {
					if (connectThread == this) connectionFailed();
				}
				return;
			}

			// connectThread is cleared before connected() so that method does not cancel this
			// thread and close the socket that now carries the link.
			synchronized (BluetoothService.this) {
				connectThread = null;
			}

			connected(socket, device, socketType);
		}

		public void cancel() {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e("CodebreakBTService", "close() of connect " + socketType
						+ " socket failed", e);
			}
		}
	}

	/**
	 * Reads from the connected socket until a read fails and hands each chunk to the handler.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream inputStream;

		public ConnectedThread(BluetoothSocket socket, String socketType) {
			Log.d("CodebreakBTService", "create ConnectedThread: " + socketType);
			this.socket = socket;
			InputStream tmpIn = null;

			try {
				tmpIn = socket.getInputStream();
				socket.getOutputStream();
			} catch (IOException e) {
				Log.e("CodebreakBTService", "temp sockets not created", e);
			}

			inputStream = tmpIn;
		}

		public void run() {
			Log.i("CodebreakBTService", "BEGIN mConnectedThread");
			// Each message carries its own copy of the 1024-byte array; its first arg1 bytes are
			// the data.
			byte[] buffer = new byte[1024];
			int bytes;

			while (true) {
				try {
					bytes = inputStream.read(buffer);

					// Message what 2 marks received data.
					handler.obtainMessage(2, bytes,
							-1, buffer.clone()).sendToTarget();
				} catch (IOException e) {
					Log.e("CodebreakBTService", "disconnected", e);
					// A connection that a newer one or stop() has replaced is not reported lost.
					synchronized (BluetoothService.this) {
						if (connectedThread == this) connectionLost();
					}
					break;
				}
			}
		}

		/**
		 * Callers hold the service lock and clear connectedThread before releasing it, so when the
		 * blocked read throws, run() finds the field changed and reports no loss.
		 */
		public void cancel() {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e("CodebreakBTService", "close() of connect socket failed",
						e);
			}
		}
	}
}
