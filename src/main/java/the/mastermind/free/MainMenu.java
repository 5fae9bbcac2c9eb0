/*
 * Runs the game's animated start menu: five buttons whose labels, clickability and actions depend
 * on menuMode. onClick and onBackPressed change menuMode and call animateMenuOut, which slides the
 * clickable buttons out one after another and then calls animateMenuIn. animateMenuIn starts a
 * thread that relabels and reveals buttons on the UI thread, then loads an ad after the intro.
 * introPending is shared by these paths and the lifecycle callbacks; it decides whether the start
 * servo sound plays and whether that ad load happens. At the root menu, back opens a full-screen
 * popup built by setupDialog that offers rating, feedback, donation and exit.
 */
package the.mastermind.free;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MainMenu extends Activity implements OnClickListener
{

	/**
	 * Only values 1 and 2 make back at the root menu open the exit popup; any other value finishes
	 * the activity at once. It is also passed as the "store" extra to the rating screens.
	 */
	int storeType = 1;															// store the rate link opens: 1=Play; 2=Amazon;
	// 3=SlideMe; 4=Play
	Activity activity = this;
	/**
	 * The ad area, set in onCreate, for the intro thread.
	 */
	ViewGroup adContainer;

	/**
	 * Loaded from the MATRIX.ttf asset in onCreate and again on every setupDialog call.
	 */
	Typeface tf;
	/**
	 * popupWindow and dialogLayout are both replaced by each setupDialog call, so the button
	 * handlers set in onBackPressed always act on the newest popup.
	 */
	PopupWindow popupWindow;
	View dialogLayout;

	/**
	 * Builds a new full-screen popup on every call, replacing popupWindow and dialogLayout. Closing
	 * it loads an ad into the menu's own ad area again.
	 */
	private void setupDialog()
	{
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		dialogLayout = layoutInflater.inflate(R.layout.dialog, null, false);
		// The last argument makes the popup focusable, so it takes touches and key events while it
		// is shown.
		popupWindow = new PopupWindow(dialogLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupWindow.setOnDismissListener(new OnDismissListener()
		{

			public void onDismiss()
			{
				// While the popup is open, onBackPressed loads the ad into the popup's own ad
				// area, so closing it reloads the ad into the menu.
				AdLoader.init(activity, MainMenu.this, (ViewGroup) findViewById(R.id.adlayout));
			}
		});
		tf = Typeface.createFromAsset(getAssets(), "MATRIX.ttf");
		((Button) dialogLayout.findViewById(R.id.But1)).setTypeface(tf);
		((TextView) dialogLayout.findViewById(R.id.TV1)).setTypeface(tf);
		((Button) dialogLayout.findViewById(R.id.But1)).setTypeface(tf);
		((Button) dialogLayout.findViewById(R.id.But2)).setTypeface(tf);
		((Button) dialogLayout.findViewById(R.id.But3)).setTypeface(tf);
		// Each label gets the green colour plus a black shadow of radius 10 with no offset, which
		// gives a glow around the text.
		int darkgreen = getResources().getColor(R.color.green);
		((TextView) dialogLayout.findViewById(R.id.TV1)).setTextColor(darkgreen);
		((TextView) dialogLayout.findViewById(R.id.TV2)).setTextColor(darkgreen);
		((Button) dialogLayout.findViewById(R.id.But1)).setTextColor(darkgreen);
		((Button) dialogLayout.findViewById(R.id.But2)).setTextColor(darkgreen);
		((Button) dialogLayout.findViewById(R.id.But3)).setTextColor(darkgreen);
		((TextView) dialogLayout.findViewById(R.id.TV1)).setShadowLayer(10, 0, 0, Color.BLACK);
		((TextView) dialogLayout.findViewById(R.id.TV2)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button) dialogLayout.findViewById(R.id.But1)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button) dialogLayout.findViewById(R.id.But2)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button) dialogLayout.findViewById(R.id.But3)).setShadowLayer(10, 0, 0, Color.BLACK);
	}

	/**
	 * Set in onCreate; backButton is button5, which onClick sends to onBackPressed.
	 */
	Button backButton, firstButton, secondButton, thirdButton, fourthButton;
	TextView labelTop, labelBottom;
	/**
	 * menuMode picks the labels in animateMenuIn and the actions in onClick. previousMenuMode is
	 * where back returns to. Values 11, 12, 21 and 41 also have label cases.
	 */
	int menuMode = 0, previousMenuMode = 0; // 0=Main, 1=Single player, 2=Multiplayer,
	// 4=Help, 22=Bluetooth

	private void animateMenuOut()
	{
		// Animation stays on if the "menuanim" preference is missing or reading it throws.
		boolean animatemenu = true;																	
		try
		{
			animatemenu = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("menuanim",
					true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reverse of the order animateMenuIn uses, so buttons leave in the opposite order to how
		// they arrived.
		final Button[] buttons = { backButton, fourthButton, thirdButton, secondButton, firstButton };
		if (animatemenu)
		{
			SoundEffects.playStartServo();
		}
		// Delay grows 300 ms per clickable button. With four clickable buttons, the animations
		// start at 300, 600, 900 and 1200 ms, and the buttons hide at 1000, 1300, 1600 and 1900
		// ms.
		int i = 0;
		for (final Button button : buttons)
		{
			// Unclickable buttons are already hidden by the last animateMenuIn, so they are
			// skipped and add no delay.
			if (button.isClickable())
			{
				if (animatemenu)
				{
					i += 300;
					// Made unclickable at once, so onClick's isClickable check ignores further
					// taps during the exit animation.
					button.setClickable(false);
					button.postDelayed(new Runnable()
					{

						public void run()
						{
							button.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.transb_back));
						}
					}, i);
					button.postDelayed(new Runnable()
					{

						public void run()
						{
							// Hides the button once its 700 ms slide-out is over.
							button.setVisibility(Button.INVISIBLE);
						}
					}, i + 700);
				}
				else
				{
					button.setVisibility(Button.INVISIBLE);
				}

			}
		}
		// animateMenuIn runs at the last hide time (1900 ms in the example above), or at 700 ms if
		// no button was clickable. With animation off, it runs at once.
		firstButton.postDelayed(new Runnable()
		{

			public void run()
			{
				animateMenuIn();
			}
		}, animatemenu ? i + 700 : 0);
	}

	private void animateMenuIn()
	{
		// Listeners are attached again on every pass. The runnable below then sets every button
		// unclickable, and the mode switch decides which ones come back.
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);
		fourthButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Undoes the highlighted background that the Bluetooth HOST action puts on the second
		// button.
		secondButton.setBackgroundResource(R.drawable.default_button_rect);
		// Background thread: it posts the UI work, then sleeps so that introDone and the ad load
		// happen after the buttons have appeared.
		Thread thread = new Thread()
		{

			public void run()
			{
				// The UI thread runs these two runnables in posting order, so this reset always
				// finishes before the relabel below.
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						firstButton.setVisibility(Button.INVISIBLE);
						secondButton.setVisibility(Button.INVISIBLE);
						thirdButton.setVisibility(Button.INVISIBLE);
						fourthButton.setVisibility(Button.INVISIBLE);
						backButton.setVisibility(Button.INVISIBLE);
						firstButton.setAnimation(null);
						secondButton.setAnimation(null);
						thirdButton.setAnimation(null);
						fourthButton.setAnimation(null);
						backButton.setAnimation(null);
						firstButton.setClickable(false);
						secondButton.setClickable(false);
						thirdButton.setClickable(false);
						fourthButton.setClickable(false);
						backButton.setClickable(false);
					}
				});
				runOnUiThread(new Runnable()
				{

					public void run()
					{

						// Only the buttons a case makes clickable get new text; the rest keep
						// their old labels but are hidden by the loop below. Only mode 0 makes the
						// back button clickable, and a mode with no case leaves all five hidden.
						switch (menuMode)
						{

							case 0:

								firstButton.setText("SINGLE PLAYER");

								secondButton.setText("MULTIPLAYER");
								thirdButton.setText("OPTIONS");
								fourthButton.setText("HELP");
								firstButton.setClickable(true);
								secondButton.setClickable(true);
								thirdButton.setClickable(true);
								fourthButton.setClickable(true);
								backButton.setClickable(true);
								break;
							case 4:
								firstButton.setText("TUTORIAL");
								secondButton.setText("GAME RULES");
								thirdButton.setText("CHANGELOG");
								fourthButton.setText("FEEDBACK");
								firstButton.setClickable(true);
								secondButton.setClickable(true);
								thirdButton.setClickable(true);
								fourthButton.setClickable(true);
								backButton.setClickable(false);
								break;
							case 1:
								firstButton.setText("CUSTOM GAME");

								secondButton.setText("GET RATED");

								firstButton.setClickable(true);
								secondButton.setClickable(true);
								thirdButton.setClickable(false);
								fourthButton.setClickable(false);
								backButton.setClickable(false);
								break;
							case 2:
								firstButton.setText("HOT SEAT");

								secondButton.setText("BLUETOOTH");

								firstButton.setClickable(true);
								secondButton.setClickable(true);
								thirdButton.setClickable(false);
								fourthButton.setClickable(false);
								backButton.setClickable(false);
								break;

							// 41 and 12 share labels, but onClick gives their second button
							// different actions.
							case 41:
							case 12:
								firstButton.setText("CODEBREAK");

								secondButton.setText("SHUFFLE");

								firstButton.setClickable(true);
								secondButton.setClickable(true);
								thirdButton.setClickable(false);
								fourthButton.setClickable(false);
								backButton.setClickable(false);
								break;
							case 11:
								firstButton.setText("CODEBREAK");

								secondButton.setText("SHUFFLE");

								firstButton.setClickable(true);
								secondButton.setClickable(true);
								thirdButton.setClickable(false);
								fourthButton.setClickable(false);
								backButton.setClickable(false);
								break;
							case 22:
								firstButton.setText("CONNECT");

								secondButton.setText("HOST");
								firstButton.setClickable(true);
								secondButton.setClickable(true);
								thirdButton.setClickable(false);
								fourthButton.setClickable(false);
								backButton.setClickable(false);
								break;
							case 21:
								firstButton.setText("CODEBREAK");

								secondButton.setText("SHUFFLE");
								firstButton.setClickable(true);
								secondButton.setClickable(true);
								thirdButton.setClickable(false);
								fourthButton.setClickable(false);
								backButton.setClickable(false);
								break;

						}
						boolean animatemenu = true;
						try
						{
							animatemenu = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
									.getBoolean("menuanim", true);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						final Button[] buttons = { firstButton, secondButton, thirdButton, fourthButton,
								backButton };
						// Starting at -300 puts the first reveal at 100 ms, then 500, 900 and 1300
						// ms. Each end servo sound plays 500 ms after its button appears.
						int i = -300;
						// The start servo plays here only on an intro pass; menu transitions
						// already played it in animateMenuOut.
						if (introPending)
						{
							if (animatemenu)
							{
								SoundEffects.playStartServo();
							}
						}

						for (final Button button : buttons)
						{
							// The clickability set by the switch above decides whether each button
							// is revealed or hidden.
							if (button.isClickable())
							{
								if (animatemenu)
								{
									i += 400;
									button.postDelayed(new Runnable()
									{

										public void run()
										{
											button.setVisibility(Button.VISIBLE);
											button.startAnimation(AnimationUtils.loadAnimation(getBaseContext(),
													R.anim.transb));
										}
									}, i);
									button.postDelayed(new Runnable()
									{

										public void run()
										{
											SoundEffects.playEndServo();
										}
									}, i + 500);
								}
								else
								{
									button.setVisibility(Button.VISIBLE);
								}
							}
							else
							{
								button.setVisibility(Button.INVISIBLE);
							}
						}
					}
				});
				try
				{
					// introDone becomes true 800 ms after the UI work is posted.
					Thread.sleep(800);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				introDone = true;

				try
				{
					// A further 2500 ms, so the intro ad loads about 3.3 s after the thread
					// starts, and only if introPending is still true.
					Thread.sleep(2500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if (introPending)
				{
					runOnUiThread(new Runnable()
					{

						public void run()
						{
							AdLoader.init(activity, MainMenu.this, adContainer);
							// Cleared on the UI thread after loading, so later menu transitions
							// skip both the start servo and the ad load until something sets it
							// again.
							introPending = false;
						}
					});

				}

			}
		};
		thread.start();
	}

	/**
	 * Starts true, and is set true again by onRestart, before the Bluetooth game launches, and
	 * before help mode 1 opens.
	 */
	boolean introPending = true, introDone;
	Random r = new Random();
	Handler handler = new Handler();

	private BluetoothAdapter bluetoothAdapter = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the device list started by CONNECT. Its result carries the chosen
		// device address, which is forwarded to the Bluetooth game. Request code 3 launches the
		// same activity with no address.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK)
		{
			introPending = true;
			Intent intent = new Intent("the.mastermind.free.CBBT");
			startActivity(intent);
		}
		if (requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			introPending = true;
			Intent bt = new Intent("the.mastermind.free.CBBT");
			bt.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
			startActivity(bt);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		SoundEffects.playClick();
		// In a submenu, back goes to previousMenuMode, or to the root if that equals the current
		// mode. Every submenu entered from the root records 0, so back from mode 1 returns to 0.
		if (menuMode != 0)
		{
			if (menuMode == previousMenuMode)
			{
				menuMode = 0;
			}
			else
			{
				menuMode = previousMenuMode;
			}
			animateMenuOut();
		}
		else
		{
			if (storeType != 1 && storeType != 2)
			{
				finish();
			}
			else
			{
				// Buttons are set up after setupDialog, because it replaces dialogLayout with a
				// fresh view.
				setupDialog();
				dialogLayout.findViewById(R.id.But3).setVisibility(FrameLayout.VISIBLE);
				((Button) dialogLayout.findViewById(R.id.But3)).setText("Rate & Update");
				dialogLayout.findViewById(R.id.But3).setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{
						SoundEffects.playClick();
						String packageName = null;
						// Chooses which store link string to open: 1 and 4 share one resource, and
						// unknown values fall back to R.string.play.
						switch (storeType)
						{
							case 1:
								packageName = getString(R.string.play_final);
								break;
							case 2:
								packageName = getString(R.string.amazon_final);
								break;
							case 3:
								packageName = getString(R.string.slideme);
								break;
							case 4:
								packageName = getString(R.string.play_final);
								break;
							default:
								packageName = getString(R.string.play);
								break;
						}
						final Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(packageName));
						// Dismissing fires the onDismiss ad reload; then the link opens and the
						// menu activity finishes.
						popupWindow.dismiss();
						startActivity(i);
						finish();
					}
				});

				// Closes the popup and ends the menu activity.
				dialogLayout.findViewById(R.id.But2).setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{
						SoundEffects.playClick();
						popupWindow.dismiss();
						finish();
					}
				});
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent_background));
				((Button) dialogLayout.findViewById(R.id.But1)).setText("Feedback");
				// Builds a mailto URI with an encoded subject and offers it through a chooser; the
				// popup stays open.
				dialogLayout.findViewById(R.id.But1).setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{
						SoundEffects.playClick();
						String mailto = "mailto:" + getResources().getString(R.string.support_email) + "?subject="
								+ Uri.encode("The Mastermind");
						final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
						emailIntent.setData(Uri.parse(mailto));
						startActivity(Intent.createChooser(emailIntent, "Send email via:"));

					}
				});
				// Opens a donation web page in a browser; the popup stays open.
				dialogLayout.findViewById(R.id.But4).setVisibility(FrameLayout.VISIBLE);
				dialogLayout.findViewById(R.id.But4).setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{
						SoundEffects.playClick();
						final Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri
								.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_BUSINESS_ID&lc=US&item_name=Example%20Studio&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donate_LG%2egif%3aNonHosted"));
						startActivity(i);
					}
				});

				popupWindow.showAtLocation((View) findViewById(R.id.menu), Gravity.CENTER, 0, 0);
				// The ad moves into the popup's own ad area while it is shown.
				AdLoader.init(activity, this, (ViewGroup) dialogLayout.findViewById(R.id.adlayout));
				// Leaves all five buttons clickable, as they are in the root menu.
				firstButton.setClickable(true);
				secondButton.setClickable(true);
				thirdButton.setClickable(true);
				fourthButton.setClickable(true);
				backButton.setClickable(true);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Ignores taps on buttons that a transition or the current mode has made unclickable.
		if (!v.isClickable())
			return;
		v.clearFocus();
		final Intent menu;
		// The back button gets its click sound from onBackPressed, so it is skipped here to avoid
		// playing it twice.
		if (v.getId() != R.id.button5) SoundEffects.playClick();
		// Dispatches on button id, then on menuMode. A mode with no case does nothing for button1
		// and button4, and shows a toast for button2 and button3.
		switch (v.getId())
		{
		case R.id.button5:
			onBackPressed();
			break;

		case R.id.button1:
			switch (menuMode)
			{
			// Entering a submenu records 0 as the mode that back returns to.
			case 0:
				menuMode = 1;
				previousMenuMode = 0;
				animateMenuOut();
				break;
			case 1:

				menu = new Intent("the.mastermind.free.SUPPVAI");
				menu.putExtra("mode", "custom");
				startActivity(menu);
				break;
			case 2:
				menu = new Intent("the.mastermind.free.CBPVP");
				startActivity(menu);
				break;
			case 4:
				menu = new Intent("the.mastermind.free.CBTutorial");

				startActivity(menu);
				break;
			case 22:
				Intent serverIntent = new Intent("the.mastermind.free.DEVICES");
				// Started for a result with request code 1; the chosen device is handled in
				// onActivityResult.
				startActivityForResult(serverIntent, 1);
				break;
			}
			break;

		case R.id.button2:
			switch (menuMode)
			{
			case 0:
				menuMode = 2;
				previousMenuMode = 0;
				animateMenuOut();
				break;
			case 1:

				menu = new Intent("the.mastermind.free.CBRATING");
				menu.putExtra("store", storeType);
				startActivity(menu);
				break;
			case 12:
				menu = new Intent("the.mastermind.free.SRATING");
				menu.putExtra("store", storeType);
				startActivity(menu);
				break;
			case 41:
				menu = new Intent("the.mastermind.free.HELP");
				menu.putExtra("mode", 2);
				startActivity(menu);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "Under development", Toast.LENGTH_SHORT).show();
				break;
			case 22:
				// HOST shows a toast, highlights the button, and asks for 300 seconds of
				// discoverability when the adapter is not already connectable and discoverable.
				Toast.makeText(this, "Waiting for connection", Toast.LENGTH_SHORT).show();
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_light));
				if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
				{
					Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
					startActivity(discoverableIntent);
				}
				break;
			case 4:
				menu = new Intent("the.mastermind.free.HELP");
				menu.putExtra("mode", 1);
				// Resets to the root and marks an intro before opening help, so the menu starts
				// fresh on return.
				menuMode = 0;
				introPending = true;
				startActivity(menu);
				break;
			default:
				Toast.makeText(this, "Under development", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.button3:
			switch (menuMode)
			{
			case 0:
				menu = new Intent("the.mastermind.free.OPT");
				startActivity(menu);
				break;
			case 4:
				menu = new Intent("the.mastermind.free.HELP");
				menu.putExtra("mode", 3);
				startActivity(menu);
				break;
			case 2:
				break;
			default:
				Toast.makeText(this, "Under Development", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.button4:
			switch (menuMode)
			{
			case 0:
				menuMode = 4;
				previousMenuMode = 0;
				animateMenuOut();
				break;
			case 4:
				// message/rfc822 makes the chooser list email apps; the support address and
				// subject are filled in.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { getResources().getString(R.string.support_email) });
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "The Mastermind feedback");
				i.setType("message/rfc822");
				startActivity(Intent.createChooser(i, "Send e-mail via:"));

				break;
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		// Kept for the intro thread's delayed ad load.
		adContainer = (ViewGroup) findViewById(R.id.adlayout);
		SoundEffects.load(this);
		// The header view's height is set to 0.68 of the screen width; a 480 px width gives (int)
		// 326.4 = 326 px.
		int w = getWindowManager().getDefaultDisplay().getWidth();
		View neo = findViewById(R.id.neo);
		ViewGroup.LayoutParams params = neo.getLayoutParams();
		params.height = (int) (w * 0.68);
		neo.setLayoutParams(params);
		FocusBinder.setup(this);
		firstButton = (Button) findViewById(R.id.button1);
		secondButton = (Button) findViewById(R.id.button2);
		thirdButton = (Button) findViewById(R.id.button3);
		fourthButton = (Button) findViewById(R.id.button4);
		backButton = (Button) findViewById(R.id.button5);
		labelTop = (TextView) findViewById(R.id.menulabel1);
		labelBottom = (TextView) findViewById(R.id.menulabel2);
		// All buttons start hidden; the animateMenuIn call at the end reveals the ones the root
		// menu uses.
		firstButton.setVisibility(Button.INVISIBLE);
		secondButton.setVisibility(Button.INVISIBLE);
		thirdButton.setVisibility(Button.INVISIBLE);
		fourthButton.setVisibility(Button.INVISIBLE);
		backButton.setVisibility(Button.INVISIBLE);
		labelTop.setVisibility(View.VISIBLE);
		labelBottom.setVisibility(View.VISIBLE);
		tf = Typeface.createFromAsset(getAssets(), "MATRIX.ttf");
		labelTop.setTypeface(tf);
		labelBottom.setTypeface(tf);
		firstButton.setTypeface(tf);
		secondButton.setTypeface(tf);
		thirdButton.setTypeface(tf);
		fourthButton.setTypeface(tf);
		backButton.setTypeface(tf);
		int darkgreen = getResources().getColor(R.color.green);
		labelTop.setTextColor(darkgreen);
		labelBottom.setTextColor(darkgreen);
		firstButton.setTextColor(darkgreen);
		secondButton.setTextColor(darkgreen);
		thirdButton.setTextColor(darkgreen);
		fourthButton.setTextColor(darkgreen);
		backButton.setTextColor(darkgreen);
		firstButton.setShadowLayer(10, 0, 0, Color.BLACK);
		secondButton.setShadowLayer(10, 0, 0, Color.BLACK);
		thirdButton.setShadowLayer(10, 0, 0, Color.BLACK);
		fourthButton.setShadowLayer(10, 0, 0, Color.BLACK);
		backButton.setShadowLayer(10, 0, 0, Color.BLACK);
		labelTop.setShadowLayer(10, 0, 0, Color.WHITE);
		labelBottom.setShadowLayer(10, 0, 0, Color.WHITE);
		// Runs the first intro with menuMode 0 and introPending true.
		animateMenuIn();

	}

	@Override
	protected void onDestroy()
	{
		BackgroundMusic.fadeOutAndStop();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{

		super.onPause();
	}

	@Override
	public void onRestart()
	{
		// Coming back from another activity resets to the root menu and replays the intro, with
		// its servo sound and ad load.
		introPending = true;
		menuMode = 0;
		animateMenuIn();
		super.onRestart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		final View target = findViewById(R.id.mn);
		if (hasFocus)
		{

			FocusBinder.bind(target, this);
		}
		else
		{
			FocusBinder.unbind(target, this);
		}
		super.onWindowFocusChanged(hasFocus);

	}
}
