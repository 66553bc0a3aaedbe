/*
 * Runs the app headless for manual checks. It clears shared state, optionally stores credentials
 * from system properties, starts the activity and runs the looper for a set number of seconds
 * while the app's log goes to standard output. At the end it prints the engine's state, the
 * current screen's class and the room, if one was joined.
 */
package com.briradex.android;

import com.briradex.engine.EngineController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: launches MainActivity as a device does, runs it for launch.seconds of
 * looper time and prints the app's log and the state and screen it reached. With launch.un,
 * launch.pw and launch.id it starts with those credentials stored, as after an email sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void launch()
	{
		// Sends Android log output to stdout while the app runs; it is switched off before the
		// summary so the summary stands alone.
		ShadowLog.stream = System.out;
		AppRunner.resetStandIns();
		String un = System.getProperty("launch.un");
		if (un != null) {
			// launch.pw defaults to an empty string and launch.id to 1. A non-numeric id throws
			// NumberFormatException before the app starts.
			AppRunner.storeCredentials(un, System.getProperty("launch.pw", ""), Integer.parseInt(System.getProperty("launch.id", "1")));
		}
		AppRunner app = new AppRunner();
		// 15 seconds unless launch.seconds is set; the product is a long, so large values do not
		// overflow int.
		app.run(1000L * Integer.parseInt(System.getProperty("launch.seconds", "15")));
		EngineController engine = app.engine();
		ShadowLog.stream = null;
		// The room is left out of the line when the client has not joined one.
		System.out.println("== state: " + engine.state.stateType + ", screen: " + engine.state.getScreen().getClass().getSimpleName()
			+ (engine.roomManager.getCurrentRoom() != null ? ", room: " + engine.roomManager.getCurrentRoom().getName() : ""));
	}
}
