/*
 * Drives the whole app for the tests in this package: it grants the manifest's permissions, gives
 * every media source the same info, sets up MainActivity and then moves time only by running the
 * main looper. The static helpers clear what the shared server and SDK classes hold and preload
 * credentials, so they must run before the constructor, because the activity reads them while it
 * starts. After that, waits such as awaitHome and runUntil poll engine state. The input helpers
 * turn drawing coordinates into real touch events or edit inputTaker. The await and reply pair
 * hands requests to ChatServer and sends back answers.
 */
package com.briradex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.amazon.device.messaging.ADM;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.InAppBillingService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.elements.Button;
import com.drarora.GameProvider;
import com.facebook.FacebookSdk;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sfs2x.client.entities.User;
import standin.ChatServer;

/**
 * Starts the app the way a device does: MainActivity under Robolectric with the stand-ins, the
 * manifest's permissions granted at install, a default media info for the media player, and the
 * frame loop on the main looper (the GL shadows in robolectric.properties). Tests then use the
 * app's own input paths: touches at a button's bounds and typing into the hidden inputTaker.
 */
public class AppRunner
{
	/**
	 * Kept so that tests and restart() can drive the lifecycle themselves, for example pause,
	 * stop, restart and newIntent.
	 */
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;

	/** Clears what the stand-ins kept from an earlier test. */
	public static void resetStandIns()
	{
		// Every start helper calls this before it builds an AppRunner, so a new activity never
		// sees users, replies or an identity left by the previous test.
		ChatServer.reset();
		FacebookSdk.setStandInIdentity(null, null);
		ADM.setStandInSupported(false);
		InAppBillingService.reset();
		PurchasingManager.reset();
	}

	/** Leaves credentials in the preferences as an earlier email sign-in does. */
	public static void storeCredentials(String un, String pw, int id)
	{
		// commit() writes at once, so an activity created next reads these values; "default" as
		// facebook_id is what a sign-out also leaves behind.
		authPrefs().edit().putString("un", un).putString("pw", pw).putInt("id", id).putString("facebook_id", "default").commit();
	}

	public AppRunner()
	{
		Application app = RuntimeEnvironment.getApplication();
		try {
			// GET_PERMISSIONS fills requestedPermissions with the manifest's uses-permission
			// entries. The package is the app's own, so NameNotFoundException is rethrown
			// unchecked instead of being handled.
			String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(app).grantPermissions(permissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Every data source gets the same info: 200 ms long and prepared with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// setup() runs create, start, postCreate, resume and makes the activity visible, so the
		// frame loop is running once this returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	public EngineController engine()
	{
		return activity.engine;
	}

	public EngineStateType state()
	{
		return engine().state.stateType;
	}

	/** Runs the main looper, and with it the frame loop, for ms of looper time. */
	public void run(long ms)
	{
		// Advances the looper clock by ms and runs every task that falls due by then; nothing
		// moves between calls.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	public boolean runUntil(BooleanSupplier condition, long maxMs)
	{
		// Checks before each 16 ms step and stops at maxMs, so the total can overshoot a little:
		// maxMs 40 runs steps at t=0, 16 and 32, which is 48 ms. The caller gets the final check
		// instead of an exception.
		for (long t = 0; t < maxMs && !condition.getAsBoolean(); t += 16) {
			run(16);
		}
		return condition.getAsBoolean();
	}

	/** Signs in with stored credentials and waits until HOME has joined a room. */
	public static AppRunner startSignedIn(String un, int id)
	{
		// The order matters: state is cleared, then credentials are stored, and only then is the
		// activity built that reads them.
		resetStandIns();
		storeCredentials(un, "secret1", id);
		AppRunner app = new AppRunner();
		app.awaitHome();
		return app;
	}

	public void tap(Button button)
	{
		tapCentre(button.bounds);
	}

	/** A finger down and up at x, y in drawing coordinates (y up), as the buttons read them. */
	public void tapAt(float x, float y)
	{
		// The 100 ms gap lets the frame loop see the finger down before the up, and the 300 ms
		// after it lets the tap's effects run.
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(100);
		touch(MotionEvent.ACTION_UP, x, y);
		run(300);
	}

	public void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Drawing y grows upward and Android y grows downward from the top, so the value is
		// flipped: with a height of 800, y=100 becomes 700. The 0 is the meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, Gdx.graphics.getHeight() - y, 0);
		((AndroidGraphics) Gdx.graphics).getView().dispatchTouchEvent(event);
		// The event is handed back to MotionEvent's pool once the view has dispatched it.
		event.recycle();
	}

	/** Types into the hidden EditText that the soft keyboard fills on a device. */
	public void type(String text)
	{
		activity.inputTaker.append(text);
		// Gives the frame loop time to pick up the changed text.
		run(100);
	}

	/** Deletes the last character, as the soft keyboard's delete key does. */
	public void backspace()
	{
		Editable text = activity.inputTaker.getText();
		// Needs at least one character: on empty text the range would start at -1 and delete would
		// throw.
		text.delete(text.length() - 1, text.length());
		run(100);
	}

	public void pressEnter()
	{
		// Sends the keyboard's Done action straight to the field, without a key event.
		activity.inputTaker.onEditorAction(EditorInfo.IME_ACTION_DONE);
		run(100);
	}

	/** Waits for the client's newest unanswered extension request with this cmd. */
	public ChatServer.Extension await(String cmd)
	{
		// Polls in 16 ms steps for up to 1000 ms and returns null when no such request came, which
		// reply() turns into an assertion failure.
		return ChatServer.awaitExtension(cmd, () -> run(16), 1000);
	}

	/** Answers the client's pending request with this cmd, as the app's server logic would. */
	public ChatServer.Extension reply(String cmd, Object... keysAndValues)
	{
		return reply(cmd, sfs(keysAndValues));
	}

	public ChatServer.Extension reply(String cmd, ISFSObject answer)
	{
		ChatServer.Extension request = await(cmd);
		if (request == null) throw new AssertionError("the client sent no " + cmd);
		// Answers the exact request that was found, then gives the client 300 ms to handle the
		// answer.
		ChatServer.reply(request, answer);
		run(300);
		return request;
	}

	/** The message the alert bar shows last. */
	public String alert()
	{
		// Reads the private "message" field by reflection, so renaming that field breaks this
		// helper only when it runs.
		return ReflectionHelpers.getField(engine().alertManager, "message");
	}

	public static ISFSObject sfs(Object... keysAndValues)
	{
		SFSObject o = new SFSObject();
		// Expects key/value pairs: with an odd count, the last key reads past the end and throws.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String key = (String) keysAndValues[i];
			Object v = keysAndValues[i + 1];
			// The value's boxed type picks the put method, and anything else is cast to String.
			// sfs("success", true, "rg_id_0", 5) gives a bool and an int, while a Double would
			// throw ClassCastException.
			if (v instanceof Integer) o.putInt(key, (Integer) v);
			else if (v instanceof Boolean) o.putBool(key, (Boolean) v);
			else if (v instanceof Long) o.putLong(key, (Long) v);
			else if (v instanceof Float) o.putFloat(key, (Float) v);
			else o.putUtfString(key, (String) v);
		}
		return o;
	}

	/** Opens the side menu with the menu button at the top right of HOME. */
	public void openSideMenu()
	{
		// "menu" is private in lineMenuFragment and is read by reflection.
		tap((Button) ReflectionHelpers.getField(game().lineMenuFragment, "menu"));
		run(1000);
	}

	/** Opens the side menu and taps its item with this label ("Rooms", "Friends", "Settings", "Ad Free"). */
	public void tapSideMenu(String label)
	{
		openSideMenu();
		// Taps every button with a matching label. When none matches, nothing is tapped and no
		// error is raised, so the caller's next assertion is what fails.
		for (Button b : ReflectionHelpers.<List<Button>>getField(engine().rightFragment, "menuList")) {
			if (b.label.equals(label)) tap(b);
		}
		run(1000);
	}

	public static SharedPreferences authPrefs()
	{
		// Mode 0 is MODE_PRIVATE; storeCredentials and the tests share this file with the app.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.briradex.authPrefs", 0);
	}

	/** A fresh install: the app signs in as a guest and waits at LOGIN_MAIN. */
	public static AppRunner startFreshInstall()
	{
		resetStandIns();
		AppRunner app = new AppRunner();
		// state is checked for null first because the engine has no state early in start-up, and
		// state() would throw there.
		if (!app.runUntil(() -> app.engine().state != null && app.state() == EngineStateType.LOGIN_MAIN, 20000)) {
			throw new AssertionError("LOGIN_MAIN not reached");
		}
		app.run(1000);
		return app;
	}

	/** Runs until HOME has joined a room, and a second more. */
	public void awaitHome()
	{
		if (!runUntil(() -> engine().state != null && state() == EngineStateType.HOME
			&& engine().roomManager.getCurrentRoom() != null && engine().roomManager.inValidRoom(), 20000)) {
			throw new AssertionError("HOME in a room not reached");
		}
		run(1000);
	}

	/** Leaves the app as a user does and starts it again on the same device, back at HOME. */
	public AppRunner restart()
	{
		// Finishes the activity and takes it through pause, stop and destroy. The new AppRunner
		// then builds a new activity over the same preferences and the same ChatServer state,
		// because nothing is reset here, so it signs straight back in.
		activity.finish();
		controller.pause().stop().destroy();
		AppRunner next = new AppRunner();
		next.awaitHome();
		return next;
	}

	public GameProvider game()
	{
		return (GameProvider) engine().game;
	}

	@SuppressWarnings("unchecked")
	public <T extends FragmentBase> T fragment(FragmentStateType type)
	{
		// The cast is unchecked: a wrong T fails with ClassCastException only where the caller
		// assigns the result.
		return (T) engine().game.getFragment(type);
	}

	/** Waits out the opening animation (a popup ignores close() while it opens). */
	public <T extends FragmentBase> T awaitOpen(FragmentStateType type)
	{
		T fragment = fragment(type);
		// fullyOpen is polled for up to 2000 ms; fragment is fixed before the wait, so a later
		// switch of fragment is not followed.
		if (!runUntil(() -> fragment.fullyOpen, 2000)) throw new AssertionError(type + " did not open");
		return fragment;
	}

	/** Another user enters "DubSmash 1", the room startSignedIn joins; with company the popup for an empty room stays away. */
	public User addUserToRoom(String name, int id)
	{
		User user = ChatServer.addUser("DubSmash 1", name, id, false, 0.5, 0.5);
		// Gives the client 500 ms to learn of the new user before the test goes on.
		run(500);
		return user;
	}

	/** The server lists the room's group "DubSmash" (id 5), and the room header's board opens its wall. */
	public void openWallFromBoard()
	{
		// The reply goes first because it waits for the client's pending Rooms.getSets request.
		// The tap is not followed by a run, so the caller must run the looper to see the wall.
		reply("Rooms.getSets", "success", true, "rg_0", "DubSmash", "rg_vn_0", 3, "rg_uc_0", 10, "rg_id_0", 5, "rg_tp_0", "");
		tap((Button) ReflectionHelpers.getField(game().roomHeaderFragment, "board"));
	}

	public void tapCentre(Rectangle area)
	{
		// Taps the centre: x=10 with width=100 gives 60, and y is worked out the same way.
		tapAt(area.x + area.width * 0.5f, area.y + area.height * 0.5f);
	}

	public void tapAvatar(UserCG user)
	{
		tapCentre(user.avatar.avatarBounds);
	}

	/** Taps into the field, types and presses enter. */
	public void typeInto(InputField field, String text)
	{
		// Focuses the field first, so the typed text goes to it and not to a field focused
		// earlier.
		tapCentre(field.getBounds());
		type(text);
		pressEnter();
		run(300);
	}

	public void pressBack()
	{
		activity.onBackPressed();
		run(1000);
	}

	/** Every 15th fragment opening (the first included) shows an interstitial ad, which holds input up to 2.5 s. */
	public void waitOutInterstitial()
	{
		// 4000 ms leaves room beyond the 2.5 s an interstitial can hold input.
		if (!runUntil(() -> !engine().transitionManager.showingInterstitialScreen, 4000)) throw new AssertionError("the interstitial stays");
	}

	/** How many requests with this cmd the client sent. */
	public static int countRequests(String cmd)
	{
		// Counts every request with this cmd that ChatServer recorded, whether it was answered or
		// not.
		return (int) ChatServer.extensions().stream().filter(e -> e.cmd.equals(cmd)).count();
	}
}
