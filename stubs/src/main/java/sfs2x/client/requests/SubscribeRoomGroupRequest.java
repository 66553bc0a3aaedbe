/*
 * Replacement of the SmartFoxServer 2X client API (SubscribeRoomGroupRequest): carries its data to the chat server.
 */
package sfs2x.client.requests;

public class SubscribeRoomGroupRequest extends BaseRequest
{
	public final String groupId;

	public SubscribeRoomGroupRequest(String groupId)
	{
		this.groupId = groupId;
	}
}
