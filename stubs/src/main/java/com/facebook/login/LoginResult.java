// Stand-in for the Facebook Android SDK 4.x com.facebook.login.LoginResult (the project uses only the type).
package com.facebook.login;

public class LoginResult
{
}
