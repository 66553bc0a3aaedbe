// Stand-in for the Facebook Android SDK 4.x com.facebook.GraphResponse: the answer's JSON body,
// null when the stand-in Graph had no answer (an error).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject)
	{
		this.jsonObject = jsonObject;
	}

	public JSONObject getJSONObject()
	{
		return jsonObject;
	}
}
