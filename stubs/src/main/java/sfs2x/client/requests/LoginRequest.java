/*
 * Replacement of the SmartFoxServer 2X client API (LoginRequest): carries its data to the chat server.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

// an empty user name logs in as a guest
public class LoginRequest extends BaseRequest
{
	public final String userName;
	public final String password;
	public final String zoneName;
	public final ISFSObject params;

	public LoginRequest(String userName, String password, String zoneName, ISFSObject params)
	{
		this.userName = userName;
		this.password = password;
		this.zoneName = zoneName;
		this.params = params;
	}

	public LoginRequest(String userName, String password, String zoneName)
	{
		this(userName, password, zoneName, null);
	}
}
