/*
 * Replacement of the SmartFoxServer 2X client API (SFSRoomManager): the rooms and room groups the client
 * knows about. Adding a room adds its group, as joining a room does.
 */
package sfs2x.client.entities.managers;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import sfs2x.client.entities.Room;

public class SFSRoomManager
{
	private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	private final Set<String> groups = new HashSet<String>();

	public boolean containsGroup(String groupId) { return groups.contains(groupId); }

	public void addGroup(String groupId) { groups.add(groupId); }

	public Room getRoomByName(String name) { return rooms.get(name); }

	public void addRoom(Room room)
	{
		rooms.put(room.getName(), room);
		groups.add(room.getGroupId());
	}

	// drops the group and its rooms, except the one still joined
	public void removeGroup(String groupId, Room joined)
	{
		groups.remove(groupId);
		for (Iterator<Room> it = rooms.values().iterator(); it.hasNext();)
		{
			Room room = it.next();
			if (room.getGroupId().equals(groupId) && room != joined)
			{
				it.remove();
			}
		}
	}

	public void clear()
	{
		rooms.clear();
		groups.clear();
	}
}
