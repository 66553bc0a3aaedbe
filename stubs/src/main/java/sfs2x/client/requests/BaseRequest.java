/*
 * Replacement of the SmartFoxServer 2X client API (BaseRequest): carries its data to the chat server.
 */
package sfs2x.client.requests;

// the common supertype of everything SmartFox.send takes
public abstract class BaseRequest
{
}
