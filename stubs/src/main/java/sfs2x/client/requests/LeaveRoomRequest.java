/*
 * Replacement of the SmartFoxServer 2X client API (LeaveRoomRequest): carries its data to the chat server.
 */
package sfs2x.client.requests;

// leaves the room last joined
public class LeaveRoomRequest extends BaseRequest
{
}
