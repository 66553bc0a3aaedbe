// Plain stand-in for the Facebook Android SDK 4.x com.facebook.login.LoginManager: no login
// activity. On the main looper, after logInWithReadPermissions returns, the login completes for the
// identity set with FacebookSdk.setStandInIdentity (current token set, profile fetched, then
// onSuccess, in the SDK's order), or the callback's onCancel runs when no identity is set.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager
{
	private static LoginManager instance;
	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance()
	{
		if (instance == null)
		{
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * The CallbackManager argument is ignored, where the SDK registers the callback with it for
	 * the login activity's result.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		this.callback = callback;
	}

	/**
	 * The activity and the permissions are ignored.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				finishLogin();
			}
		});
	}

	private void finishLogin()
	{
		String id = FacebookSdk.getStandInIdentityId();
		if (id == null)
		{
			callback.onCancel();
			return;
		}
		AccessToken.setCurrentAccessToken(new AccessToken(id));
		Profile.fetchProfileForCurrentAccessToken();
		callback.onSuccess(new LoginResult());
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
