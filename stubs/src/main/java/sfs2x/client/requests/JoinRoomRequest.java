/*
 * Replacement of the SmartFoxServer 2X client API (JoinRoomRequest): carries its data to the chat server.
 */
package sfs2x.client.requests;

// joins the room of that name, leaving the room last joined
public class JoinRoomRequest extends BaseRequest
{
	public final String roomName;

	public JoinRoomRequest(String roomName)
	{
		this.roomName = roomName;
	}
}
