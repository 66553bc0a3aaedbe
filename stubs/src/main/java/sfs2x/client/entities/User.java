/*
 * Replacement of the SmartFoxServer 2X client API (User): name, guest flag and user variables.
 */
package sfs2x.client.entities;

import java.util.HashMap;
import java.util.Map;

import sfs2x.client.entities.variables.UserVariable;

public class User
{
	private final String name;
	private final boolean guest;
	private final Map<String, UserVariable> variables = new HashMap<String, UserVariable>();

	public User(String name, boolean guest)
	{
		this.name = name;
		this.guest = guest;
	}

	public String getName() { return name; }

	public boolean isGuest() { return guest; }

	public UserVariable getVariable(String name) { return variables.get(name); }

	public void setVariable(UserVariable variable) { variables.put(variable.getName(), variable); }
}
