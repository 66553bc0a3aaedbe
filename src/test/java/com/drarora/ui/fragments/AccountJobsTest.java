package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.badlogic.gdx.math.Rectangle;
import com.briradex.android.AppRunner;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.network.ConnectionManager.AuthType;
import com.briradex.engine.ui.elements.Button;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import standin.ChatServer;

/** Linking Facebook from the Friends fragment and signing out from Settings, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	static SharedPreferences authPrefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.briradex.authPrefs", 0);
	}

	/** Someone else in the room keeps the "no users" popup away from the taps. */
	static void notAlone(AppRunner app)
	{
		ChatServer.addUser("DubSmash 1", "buddy", 7, false, 0.5, 0.5);
		app.run(500);
	}

	/** The top-right menu button, then the right menu's entry with that label. */
	@SuppressWarnings("unchecked")
	static void openFromMenu(AppRunner app, String label) throws Exception
	{
		app.tap(((LineMenuFragment) app.engine().game.getFragment(FragmentStateType.TOP_RIGHT_LINE_MENU)).menu);
		app.run(1000);
		Field menuList = app.engine().rightFragment.getClass().getDeclaredField("menuList");
		menuList.setAccessible(true);
		for (Button b : (List<Button>) menuList.get(app.engine().rightFragment)) {
			if (b.label.equals(label)) app.tap(b);
		}
		app.run(1500);
	}

	@Test
	public void facebookSignInOnTheFriendsInviteTabLinksTheEmailAccountOnce() throws Exception
	{
		AppRunner app = AppRunner.startSignedIn("tester", 42);
		notAlone(app);
		FacebookSdk.setStandInIdentity("1001", "Fay Book");
		openFromMenu(app, "Friends");
		FriendsFragment friends = (FriendsFragment) app.engine().game.getFragment(FragmentStateType.FRIENDS);
		app.tap(friends.tab3);
		app.run(1500);
		app.tap(friends.signUpFacebook);

		ChatServer.Extension update = app.await("UPDATE_AUTH_FACEBOOK");
		assertEquals(42, (int) update.params.getInt("id"));
		assertEquals("facebook", update.params.getUtfString("auth_type"));
		assertEquals("1001", update.params.getUtfString("facebook_id"));
		ChatServer.reply(update, AppRunner.sfs("success", true));
		assertTrue(app.runUntil(() -> "Facebook connected!".equals(app.alert()), 1000));
		assertEquals(AuthType.FACEBOOK, app.engine().connectionManager.getAuthType());
		assertEquals("1001", authPrefs().getString("facebook_id", null));
		app.run(10000);
		assertEquals(1, ChatServer.extensions().stream().filter(e -> e.cmd.equals("UPDATE_AUTH_FACEBOOK")).count());
	}

	@Test
	public void signOutOfAFacebookUserWipesCredentialsLogsOutOfFacebookAndLeavesAGuest() throws Exception
	{
		AppRunner.resetStandIns();
		FacebookSdk.setStandInIdentity("1001", "Fay Book");
		AppRunner.storeCredentials("fay", "p1001", 55);
		authPrefs().edit().putString("facebook_id", "1001").commit();
		AppRunner app = new AppRunner();
		assertTrue(app.runUntil(() -> app.engine().state != null && app.state() == EngineStateType.HOME
			&& app.engine().roomManager.getCurrentRoom() != null, 20000));
		assertEquals("fay", ChatServer.lastLogin().userName);
		notAlone(app);

		openFromMenu(app, "Settings");
		SettingsFragment settings = (SettingsFragment) app.engine().game.getFragment(FragmentStateType.SETTINGS);
		app.tap(settings.tab3);
		app.run(1500);
		Rectangle signOut = settings.other.slideBases.get(0).drawBounds;
		app.tapAt(signOut.x + signOut.width / 2, signOut.y + signOut.height / 2);
		app.run(1500);
		GeneralFragment confirm = (GeneralFragment) app.engine().game.getFragment(FragmentStateType.GENERAL);
		assertTrue(confirm.fullyOpen);
		assertEquals("Are you sure you want to sign out?", app.engine().fragmentManager.getGeneralFragmentMessage());
		app.tap(confirm.yep);

		assertTrue(app.runUntil(() -> app.state() == EngineStateType.LOGIN_MAIN && ChatServer.clientUser() != null && ChatServer.clientUser().isGuest(), 10000));
		assertEquals(AuthType.GUEST, app.engine().connectionManager.getAuthType());
		assertEquals("default", authPrefs().getString("un", null));
		assertEquals("default", authPrefs().getString("facebook_id", null));
		assertEquals(-1, authPrefs().getInt("id", 0));
		assertNull(AccessToken.getCurrentAccessToken());
		assertNull(Profile.getCurrentProfile());
	}
}
