/*
 * Replacement of the SmartFoxServer 2X client API (SFSRoom): a room with its group and user list. The
 * in-process chat server stand-in and the client share one instance per room.
 */
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;

public class SFSRoom implements Room
{
	private final String name;
	private final String groupId;
	private final int maxUsers;
	private final List<User> users = new ArrayList<User>();

	public SFSRoom(String name, String groupId, int maxUsers)
	{
		this.name = name;
		this.groupId = groupId;
		this.maxUsers = maxUsers;
	}

	public String getName() { return name; }

	public String getGroupId() { return groupId; }

	public int getMaxUsers() { return maxUsers; }

	// no spectators: the capacity is the user limit
	public int getCapacity() { return maxUsers; }

	public int getUserCount() { return users.size(); }

	public List<User> getUserList() { return new ArrayList<User>(users); }

	public boolean containsUser(User user) { return users.contains(user); }

	public void addUser(User user) { users.add(user); }

	public void removeUser(User user) { users.remove(user); }
}
