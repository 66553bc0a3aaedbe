/*
 * Replacement of the SmartFoxServer 2X client API (Room).
 */
package sfs2x.client.entities;

import java.util.List;

public interface Room
{
	String getName();

	String getGroupId();

	int getMaxUsers();

	int getCapacity();

	int getUserCount();

	List<User> getUserList();
}
