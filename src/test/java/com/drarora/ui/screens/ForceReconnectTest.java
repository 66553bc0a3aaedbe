/*
 * Starts the app with stored credentials while the chat server is down. It runs for 7 s and
 * expects the app to stop at the login wait screen. It then taps force reconnect, checks the
 * alert, brings the server back, and expects HOME within 20 s with the server's client user named
 * tester.
 */
package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briradex.android.AppRunner;
import com.briradex.engine.EngineController.EngineStateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChatServer;

/** The wait screen's force reconnect, when the server does not answer. */
@RunWith(RobolectricTestRunner.class)
public class ForceReconnectTest
{
	@Test
	public void forceReconnectConnectsAgain()
	{
		AppRunner.resetStandIns();
		ChatServer.setDown(true);
		AppRunner.storeCredentials("tester", "secret1", 42);
		AppRunner app = new AppRunner();
		app.run(7000);
		assertEquals(EngineStateType.LOGIN_WAIT, app.state());
		LoginWaitGroup wait = app.game().loginWaitGroup;

		app.tap(wait.forceReconnect);
		assertEquals("Attempting manual connection reset...", app.alert());
		// The server comes back only after the tap and its alert.
		ChatServer.setDown(false);
		assertTrue(app.runUntil(() -> app.state() == EngineStateType.HOME, 20000));
		assertEquals("tester", ChatServer.clientUser().getName());
	}
}
