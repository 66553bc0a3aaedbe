// Plain stand-in for the Facebook Android SDK 4.x com.facebook.GraphRequest (no network): GET
// "me" and "me/invitable_friends" answer from the identity set with FacebookSdk.setStandInIdentity
// when the request's token is that identity's; anything else answers with an error (no JSON body).
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();
	private HttpMethod httpMethod = HttpMethod.GET;

	private GraphRequest(AccessToken accessToken, String graphPath, Callback callback)
	{
		this.accessToken = accessToken;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback)
	{
		return new GraphRequest(accessToken, "me", callback == null ? null : new Callback()
		{
			public void onCompleted(GraphResponse response)
			{
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback)
	{
		return new GraphRequest(accessToken, graphPath, callback);
	}

	public void setParameters(Bundle parameters)
	{
		this.parameters = parameters;
	}

	public void setHttpMethod(HttpMethod httpMethod)
	{
		this.httpMethod = httpMethod;
	}

	/** Blocking, as in the SDK; the callback runs on the calling thread before this returns. */
	public GraphResponse executeAndWait()
	{
		GraphResponse response = new GraphResponse(answer());
		if (callback != null)
		{
			callback.onCompleted(response);
		}
		return response;
	}

	private JSONObject answer()
	{
		synchronized (FacebookSdk.class)
		{
			if (accessToken == null || httpMethod != HttpMethod.GET || !accessToken.getUserId().equals(FacebookSdk.standInId))
			{
				return null;
			}
			try
			{
				if (graphPath.equals("me"))
				{
					return new JSONObject().put("id", FacebookSdk.standInId).put("name", FacebookSdk.standInName);
				}
				if (graphPath.equals("me/invitable_friends"))
				{
					// Only the limit parameter is read and no paging cursors are returned, so
					// friends past the limit are dropped, e.g. limit 2 with 5 friends gives 2.
					int limit = Integer.parseInt(parameters.getString("limit", String.valueOf(Integer.MAX_VALUE)));
					JSONArray data = new JSONArray();
					for (String[] friend : FacebookSdk.standInFriends)
					{
						if (data.length() < limit)
						{
							data.put(new JSONObject().put("id", friend[0]).put("name", friend[1]));
						}
					}
					return new JSONObject().put("data", data);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}
}
