/*
 * Replacement of the SmartFoxServer 2X client API (SetUserVariablesRequest): carries its data to the chat server.
 */
package sfs2x.client.requests;

import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

// sets variables of the logged-in user
public class SetUserVariablesRequest extends BaseRequest
{
	public final List<UserVariable> variables;

	public SetUserVariablesRequest(List<UserVariable> variables)
	{
		this.variables = variables;
	}
}
