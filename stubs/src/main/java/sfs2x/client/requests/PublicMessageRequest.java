/*
 * Replacement of the SmartFoxServer 2X client API (PublicMessageRequest): carries its data to the chat server.
 */
package sfs2x.client.requests;

// a chat line to everyone in the room last joined, sender included
public class PublicMessageRequest extends BaseRequest
{
	public final String message;

	public PublicMessageRequest(String message)
	{
		this.message = message;
	}
}
