/*
 * Covers both ways the app starts. Without stored credentials it reaches LOGIN_MAIN after a guest
 * login with an empty user name. With stored credentials it logs in by name and reaches HOME in
 * the room "DubSmash 1".
 */
package com.briradex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController.EngineStateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChatServer;

/** The start: a fresh install signs in as a guest; stored credentials sign straight in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void freshInstallReachesLoginMainAsGuest()
	{
		AppRunner app = AppRunner.startFreshInstall();
		assertEquals(EngineStateType.LOGIN_MAIN, app.state());
		// The guest login sends an empty user name.
		assertEquals("", ChatServer.lastLogin().userName);
		assertTrue(ChatServer.clientUser().isGuest());
	}

	@Test
	public void storedCredentialsReachHomeInTheDefaultRoom()
	{
		AppRunner app = AppRunner.startSignedIn("tester", 42);
		assertEquals(EngineStateType.HOME, app.state());
		assertEquals("tester", ChatServer.lastLogin().userName);
		assertEquals("DubSmash 1", app.engine().roomManager.getCurrentRoom().getName());
	}
}
