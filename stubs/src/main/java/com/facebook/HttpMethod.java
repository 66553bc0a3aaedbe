// Stand-in for the Facebook Android SDK 4.x enum com.facebook.HttpMethod.
package com.facebook;

public enum HttpMethod
{
	GET, POST, DELETE
}
