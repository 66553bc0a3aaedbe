package com.drarora.ui.screens;

import static com.briradex.android.AppRunner.authPrefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.android.AppRunner;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ConnectionManager.AuthType;
import com.briradex.engine.network.PasswordEncryptionService;
import com.briradex.engine.ui.elements.Button;
import com.facebook.FacebookSdk;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sfs2x.client.util.Base64;
import standin.ChatServer;

/** Sign up, Facebook sign-in and log in, from a fresh install through the login screens. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest
{
	@SuppressWarnings("unchecked")
	static <T> T screen(AppRunner app, EngineStateType type)
	{
		return (T) app.engine().game.getScreen(type);
	}

	/** Taps a button and waits until the screen it leads to has opened. */
	static void goTo(AppRunner app, Button button, EngineStateType type)
	{
		app.tap(button);
		assertTrue(app.runUntil(() -> app.state() == type, 5000));
		app.run(1000);
	}

	/** Taps the field at its right end (the cursor goes after its text) and types. */
	static void fill(AppRunner app, InputField field, String text)
	{
		Rectangle b = field.getBounds();
		app.tapAt(b.x + b.width * 0.95f, b.y + b.height / 2);
		app.type(text);
	}

	/** Answers the pending request and sees the alert it brings (a room join's alert follows soon). */
	static ChatServer.Extension replyShowing(AppRunner app, String alert, String cmd, Object... keysAndValues)
	{
		ChatServer.Extension request = app.await(cmd);
		ChatServer.reply(request, AppRunner.sfs(keysAndValues));
		assertTrue(app.runUntil(() -> alert.equals(app.alert()), 1000));
		return request;
	}

	static boolean atHome(AppRunner app)
	{
		return app.state() == EngineStateType.HOME && app.engine().roomManager.getCurrentRoom() != null;
	}

	@Test
	public void signUpWithEmailReachesHomeAndTheNextStartSignsStraightIn() throws Exception
	{
		AppRunner app = AppRunner.startFreshInstall();
		goTo(app, ((LoginMainGroup) screen(app, EngineStateType.LOGIN_MAIN)).register, EngineStateType.LOGIN_TYPE);
		LoginTypeGroup type = screen(app, EngineStateType.LOGIN_TYPE);
		fill(app, type.inputUsernameField, "newbie");
		fill(app, type.inputEmailField, "newbie@example.com");
		fill(app, type.inputPasswordField, "secret1");
		app.reply("$SignUp.checkUsernameOpen", "un", "newbie", "success", true);
		goTo(app, type.submit, EngineStateType.AVATAR_BIRTHDAY);

		app.tap(((AvatarBirthdayGroup) screen(app, EngineStateType.AVATAR_BIRTHDAY)).submit);
		ChatServer.Extension submit = replyShowing(app, "Registration successful, welcome newbie!", "$SignUp.Submit", "success", true, "user_id", 77);
		assertEquals("newbie", submit.params.getUtfString("username"));
		assertEquals("newbie@example.com", submit.params.getUtfString("regEmail"));
		byte[] salt = ((SFSObject) submit.params).getByteArray("salt");
		String salted = Base64.encodeBytes(new PasswordEncryptionService().getEncryptedPassword("secret1", salt));
		assertEquals(salted, submit.params.getUtfString("password"));
		assertTrue(app.runUntil(() -> atHome(app), 5000));
		assertEquals("newbie", authPrefs().getString("un", null));
		assertEquals(salted, authPrefs().getString("pw", null));
		assertEquals(77, authPrefs().getInt("id", -1));

		AppRunner next = app.restart();
		assertEquals("newbie", ChatServer.lastLogin().userName);
		assertEquals(salted, ChatServer.lastLogin().password);
	}

	@Test
	public void signUpHoldsNextUntilNameEmailAndPasswordPassAndAFailedSubmitGoesBackToLoginMain()
	{
		AppRunner app = AppRunner.startFreshInstall();
		goTo(app, ((LoginMainGroup) screen(app, EngineStateType.LOGIN_MAIN)).register, EngineStateType.LOGIN_TYPE);
		LoginTypeGroup type = screen(app, EngineStateType.LOGIN_TYPE);
		fill(app, type.inputUsernameField, "new");
		fill(app, type.inputEmailField, "newbie@example");
		fill(app, type.inputPasswordField, "12345");
		app.reply("$SignUp.checkUsernameOpen", "un", "new", "success", true);
		assertEquals(Color.RED, type.usernameCheck.color);
		assertEquals(Color.RED, type.emailCheck.color);
		assertEquals(Color.RED, type.pwCheck.color);
		fill(app, type.inputEmailField, ".com");
		fill(app, type.inputPasswordField, "6");
		assertEquals(Color.GREEN, type.emailCheck.color);
		assertEquals(Color.GREEN, type.pwCheck.color);
		app.tap(type.submit);
		assertEquals(EngineStateType.LOGIN_TYPE, app.state());

		fill(app, type.inputUsernameField, "bie");
		app.reply("$SignUp.checkUsernameOpen", "un", "newbie", "success", false);
		assertEquals(Color.RED, type.usernameCheck.color);
		app.tap(type.submit);
		assertEquals(EngineStateType.LOGIN_TYPE, app.state());

		fill(app, type.inputUsernameField, "2");
		ChatServer.Extension late = app.await("$SignUp.checkUsernameOpen");
		app.type("3");
		ChatServer.reply(late, AppRunner.sfs("un", "newbie2", "success", true));
		app.run(300);
		assertTrue(type.usernameCheckInProgress); // that answer is not for newbie23: Next stays hidden
		app.backspace();
		app.reply("$SignUp.checkUsernameOpen", "un", "newbie2", "success", true);
		assertEquals(Color.GREEN, type.usernameCheck.color);
		// an edit undone within the check's pause: the name is checked again
		app.type("3");
		app.backspace();
		app.run(1200);
		app.reply("$SignUp.checkUsernameOpen", "un", "newbie2", "success", true);
		goTo(app, type.submit, EngineStateType.AVATAR_BIRTHDAY);
		app.tap(((AvatarBirthdayGroup) screen(app, EngineStateType.AVATAR_BIRTHDAY)).submit);
		app.reply("$SignUp.Submit", "success", false);
		assertTrue(app.runUntil(() -> app.state() == EngineStateType.LOGIN_MAIN, 5000));
		assertFalse(app.engine().overlayActive);
		assertNull(authPrefs().getString("un", null));
	}

	@Test
	public void facebookSignInWithAnUnknownIdPicksAUsernameAndCreatesAFacebookAccount()
	{
		AppRunner app = AppRunner.startFreshInstall();
		FacebookSdk.setStandInIdentity("1001", "Fay Book");
		app.tap(((LoginMainGroup) screen(app, EngineStateType.LOGIN_MAIN)).signUpFacebook);
		ChatServer.Extension check = app.reply("$SignUp.checkFacebookIDReg", "success", false);
		assertEquals("1001", check.params.getUtfString("fbid"));
		assertTrue(app.runUntil(() -> app.state() == EngineStateType.USERNAME_SELECTION, 5000));
		app.run(1000);
		UsernameSelectionGroup selection = screen(app, EngineStateType.USERNAME_SELECTION);
		assertEquals("Fay Book", selection.inputUsernameField.getContent());

		// an answer that comes after an edit is not for the name in the field, and the name edited
		// back is checked again
		ChatServer.Extension late = app.await("$SignUp.checkUsernameOpen");
		fill(app, selection.inputUsernameField, "x");
		ChatServer.reply(late, AppRunner.sfs("un", "Fay Book", "success", true));
		app.run(300);
		assertTrue(selection.usernameCheckInProgress); // Save stays hidden
		app.backspace();
		app.reply("$SignUp.checkUsernameOpen", "un", "Fay Book", "success", true);
		app.tap(selection.submit);
		ChatServer.Extension submit = app.reply("$SignUp.Submit", "success", true, "user_id", 88);
		assertEquals("Fay Book", submit.params.getUtfString("username"));
		assertEquals("facebook", submit.params.getUtfString("auth_type"));
		assertEquals("1001", submit.params.getUtfString("facebook_id"));
		assertEquals("fb/1001", submit.params.getUtfString("avatar_path"));
		assertTrue(app.runUntil(() -> atHome(app), 5000));
		assertEquals(AuthType.FACEBOOK, app.engine().connectionManager.getAuthType());
		assertEquals("1001", authPrefs().getString("facebook_id", null));
		assertEquals(88, authPrefs().getInt("id", -1));
	}

	@Test
	public void facebookSignInIsCancelledWithoutAnIdentityAndAKnownIdSignsIn()
	{
		AppRunner app = AppRunner.startFreshInstall();
		LoginMainGroup main = screen(app, EngineStateType.LOGIN_MAIN);
		app.tap(main.signUpFacebook);
		app.run(1000);
		assertEquals(EngineStateType.LOGIN_MAIN, app.state());
		assertFalse(app.engine().overlayActive);
		assertNull(ChatServer.lastExtension("$SignUp.checkFacebookIDReg"));

		FacebookSdk.setStandInIdentity("1001", "Fay Book");
		app.tap(main.signUpFacebook);
		app.reply("$SignUp.checkFacebookIDReg", "success", true, "un", "fay", "user_id", 55);
		assertTrue(app.runUntil(() -> atHome(app), 20000));
		assertEquals("fay", ChatServer.lastLogin().userName);
		assertEquals(AuthType.FACEBOOK, app.engine().connectionManager.getAuthType());
		assertEquals("1001", authPrefs().getString("facebook_id", null));
		assertEquals(55, authPrefs().getInt("id", -1));
	}

	@Test
	public void logInExistingShowsBadPasswordOnFailureAndReachesHomeOnSuccess()
	{
		AppRunner app = AppRunner.startFreshInstall();
		LoginMainGroup main = screen(app, EngineStateType.LOGIN_MAIN);
		goTo(app, main.loginExisting, EngineStateType.LOGIN_EXISTING);
		LoginExistingGroup existing = screen(app, EngineStateType.LOGIN_EXISTING);
		fill(app, existing.inputUsernameField, "oldie");
		fill(app, existing.inputPasswordField, "secret1");
		app.tap(existing.submit);
		ChatServer.Extension request = replyShowing(app, "Bad username/password.", "$General.loggingInExisting", "success", false);
		assertEquals("oldie", request.params.getUtfString("un"));
		assertEquals("secret1", request.params.getUtfString("pw"));
		assertTrue(app.runUntil(() -> app.state() == EngineStateType.LOGIN_MAIN, 5000));
		assertTrue(ChatServer.clientUser().isGuest());

		goTo(app, main.loginExisting, EngineStateType.LOGIN_EXISTING);
		app.tap(existing.submit);
		replyShowing(app, "Login successful, welcome oldie!", "$General.loggingInExisting", "success", true, "user_id", 66, "avatar_path", "generic/generic3", "pw_encrypted", "HASHED");
		assertTrue(app.runUntil(() -> atHome(app), 20000));
		assertEquals("oldie", authPrefs().getString("un", null));
		assertEquals("HASHED", authPrefs().getString("pw", null));
		assertEquals(66, authPrefs().getInt("id", -1));
	}
}
