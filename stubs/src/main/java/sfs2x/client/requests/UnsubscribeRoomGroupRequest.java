/*
 * Replacement of the SmartFoxServer 2X client API (UnsubscribeRoomGroupRequest): carries its data to the chat server.
 */
package sfs2x.client.requests;

public class UnsubscribeRoomGroupRequest extends BaseRequest
{
	public final String groupId;

	public UnsubscribeRoomGroupRequest(String groupId)
	{
		this.groupId = groupId;
	}
}
