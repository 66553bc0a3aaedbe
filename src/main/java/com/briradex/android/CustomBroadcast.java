package com.briradex.android;

/**
 * Actions of the app's own broadcasts. GENERAL_ACTION carries a push's extras to a running
 * MainActivity, whose local receiver passes them to pushIntake.
 */
public class CustomBroadcast
{
	public static final String GENERAL_ACTION = "com.briradex.android.GENERAL_ACTION";
}
