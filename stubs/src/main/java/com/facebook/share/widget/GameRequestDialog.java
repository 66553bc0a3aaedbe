// Plain stand-in for the Facebook Android SDK 4.x com.facebook.share.widget.GameRequestDialog: no
// dialog is drawn. show() reports, on the main looper after it returns, a new request id to the
// registered callback (onError when nobody is signed in) and keeps the sent content for tests.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog
{
	public static final class Result
	{
		private final String requestId;

		Result(String requestId)
		{
			this.requestId = requestId;
		}

		public String getRequestId()
		{
			return requestId;
		}
	}

	private static final List<GameRequestContent> sentRequests = Collections.synchronizedList(new ArrayList<GameRequestContent>());
	private FacebookCallback<Result> callback;

	/**
	 * The activity is ignored.
	 */
	public GameRequestDialog(Activity activity)
	{
	}

	/** Test hook: every request sent so far, oldest first (the live list; a test may clear it). */
	public static List<GameRequestContent> getSentRequests()
	{
		return sentRequests;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback)
	{
		this.callback = callback;
	}

	public boolean canShow(GameRequestContent content)
	{
		// The SDK's web form can always show a game request.
		return true;
	}

	public void show(final GameRequestContent content)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (AccessToken.getCurrentAccessToken() == null)
				{
					callback.onError(new FacebookException("No signed-in user to send the game request"));
					return;
				}
				sentRequests.add(content);
				// The id is the list size after adding, e.g. 3 for the third request, so numbers
				// repeat once a test clears the list.
				callback.onSuccess(new Result(String.valueOf(sentRequests.size())));
			}
		});
	}
}
