/*
 * Covers two account flows for a signed-in user. Linking Facebook from the Friends invite tab
 * sends UPDATE_AUTH_FACEBOOK once, switches the auth type and stores the Facebook id. Signing out
 * from Settings, after a confirm dialog, resets the stored credentials and Facebook's token and
 * profile, and leaves a guest at LOGIN_MAIN.
 */
package com.drarora.ui.fragments;

import static com.briradex.android.AppRunner.authPrefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briradex.android.AppRunner;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.network.ConnectionManager.AuthType;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChatServer;

/** Linking Facebook from the Friends fragment and signing out from Settings, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	@Test
	public void facebookSignInOnTheFriendsInviteTabLinksTheEmailAccountOnce()
	{
		AppRunner app = AppRunner.startSignedIn("tester", 42);
		// With another user present, the popup for an empty room stays away and cannot cover the
		// side menu.
		app.addUserToRoom("buddy", 7);
		// The identity is set before the tap, because the Facebook login in the sign-up flow reads
		// it.
		FacebookSdk.setStandInIdentity("1001", "Fay Book");
		app.tapSideMenu("Friends");
		FriendsFragment friends = app.awaitOpen(FragmentStateType.FRIENDS);
		app.tap(friends.tab3);
		app.run(1500);
		app.tap(friends.signUpFacebook);

		ChatServer.Extension update = app.await("UPDATE_AUTH_FACEBOOK");
		assertEquals(42, (int) update.params.getInt("id"));
		assertEquals("facebook", update.params.getUtfString("auth_type"));
		assertEquals("1001", update.params.getUtfString("facebook_id"));
		// The request was already awaited above, so it is answered directly and not through
		// app.reply.
		ChatServer.reply(update, AppRunner.sfs("success", true));
		assertTrue(app.runUntil(() -> "Facebook connected!".equals(app.alert()), 1000));
		assertEquals(AuthType.FACEBOOK, app.engine().connectionManager.getAuthType());
		assertEquals("1001", authPrefs().getString("facebook_id", null));
		// Ten more seconds pass to show that the link request is not sent again.
		app.run(10000);
		assertEquals(1, AppRunner.countRequests("UPDATE_AUTH_FACEBOOK"));
	}

	@Test
	public void signOutOfAFacebookUserWipesCredentialsLogsOutOfFacebookAndLeavesAGuest()
	{
		AppRunner.resetStandIns();
		FacebookSdk.setStandInIdentity("1001", "Fay Book");
		AppRunner.storeCredentials("fay", "p1001", 55);
		// Written after storeCredentials, which stores "default" as facebook_id, so the start
		// signs in as a linked Facebook user.
		authPrefs().edit().putString("facebook_id", "1001").commit();
		AppRunner app = new AppRunner();
		app.awaitHome();
		assertEquals("fay", ChatServer.lastLogin().userName);
		app.addUserToRoom("buddy", 7);

		app.tapSideMenu("Settings");
		SettingsFragment settings = app.awaitOpen(FragmentStateType.SETTINGS);
		app.tap(settings.tab3);
		app.run(1500);
		// Taps the first slide of the Settings "other" tab by its drawn bounds.
		app.tapCentre(settings.other.slideBases.get(0).drawBounds);
		GeneralFragment confirm = app.awaitOpen(FragmentStateType.GENERAL);
		assertEquals("Are you sure you want to sign out?", app.engine().fragmentManager.getGeneralFragmentMessage());
		app.tap(confirm.yep);

		assertTrue(app.runUntil(() -> app.state() == EngineStateType.LOGIN_MAIN && ChatServer.clientUser() != null && ChatServer.clientUser().isGuest(), 10000));
		assertEquals(AuthType.GUEST, app.engine().connectionManager.getAuthType());
		assertEquals("default", authPrefs().getString("un", null));
		assertEquals("default", authPrefs().getString("facebook_id", null));
		// The stored id is checked with a default of 0, so -1 can only come from the value the
		// sign-out wrote.
		assertEquals(-1, authPrefs().getInt("id", 0));
		assertNull(AccessToken.getCurrentAccessToken());
		assertNull(Profile.getCurrentProfile());
	}
}
