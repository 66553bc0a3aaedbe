/*
 * Replacement of the SmartFoxServer 2X client API (AddBuddyRequest): carries its data to the chat server.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class AddBuddyRequest extends BaseRequest
{
	public final String buddyName;

	public AddBuddyRequest(String buddyName)
	{
		this.buddyName = buddyName;
	}
}
