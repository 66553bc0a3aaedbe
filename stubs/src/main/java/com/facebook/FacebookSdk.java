// Plain stand-in for the Facebook Android SDK 4.x class com.facebook.FacebookSdk (no network).
// It keeps the application context and the one account a test's own call set: sign-in, the
// profile and the Graph calls of the other stand-ins in com.facebook answer only from it.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FacebookSdk
{
	private static Context applicationContext;
	static String standInId, standInName;
	static final List<String[]> standInFriends = new ArrayList<String[]>();

	public static synchronized void sdkInitialize(Context context)
	{
		// A new application is a new process: no token or profile of an earlier one is left.
		if (applicationContext != context.getApplicationContext())
		{
			applicationContext = context.getApplicationContext();
			AccessToken.current = null;
			Profile.current = null;
		}
	}

	/**
	 * Gives null before sdkInitialize in this stub, where the SDK throws
	 * FacebookSdkNotInitializedException.
	 */
	public static synchronized Context getApplicationContext()
	{
		return applicationContext;
	}

	/** Test hook: the account sign-in completes for (a null id makes sign-in cancel); clears the invitable friends. */
	public static synchronized void setStandInIdentity(String id, String name)
	{
		standInId = id;
		standInName = name;
		standInFriends.clear();
	}

	public static synchronized String getStandInIdentityId()
	{
		return standInId;
	}

	/** Test hook: adds an entry to the identity's "me/invitable_friends" list. */
	public static synchronized void addStandInInvitableFriend(String id, String name)
	{
		standInFriends.add(new String[] { id, name });
	}
}
