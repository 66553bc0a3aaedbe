/*
 * Replacement of the SmartFoxServer 2X client API (LogoutRequest): carries its data to the chat server.
 */
package sfs2x.client.requests;

public class LogoutRequest extends BaseRequest
{
}
