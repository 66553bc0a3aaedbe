// Stand-in for the Facebook Android SDK 4.x interface com.facebook.CallbackManager. The stand-in
// login and game-request dialog start no activity and report to the callbacks registered with them
// directly, so no activity result is ever one of theirs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager
{
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager()
			{
				public boolean onActivityResult(int requestCode, int resultCode, Intent data)
				{
					return false;
				}
			};
		}
	}
}
