/*
 * Replacement of the SmartFoxServer 2X client API (ExtensionRequest): carries its data to the chat server.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

// a command for the zone's server-side extension
public class ExtensionRequest extends BaseRequest
{
	public final String cmd;
	public final ISFSObject params;

	public ExtensionRequest(String cmd, ISFSObject params)
	{
		this.cmd = cmd;
		this.params = params;
	}
}
