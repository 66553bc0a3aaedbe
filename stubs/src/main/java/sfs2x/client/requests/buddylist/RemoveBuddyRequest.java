/*
 * Replacement of the SmartFoxServer 2X client API (RemoveBuddyRequest): carries its data to the chat server.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class RemoveBuddyRequest extends BaseRequest
{
	public final String buddyName;

	public RemoveBuddyRequest(String buddyName)
	{
		this.buddyName = buddyName;
	}
}
