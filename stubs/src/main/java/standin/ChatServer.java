/*
 * Plain stand-in for the app's chat server (a SmartFoxServer 2X zone), in process, no sockets: the
 * SmartFox client replacement hands it every connect and request. It does what the server does by itself:
 * connection, login (an empty name is a guest "Guest#n"; a second login on one client or a name already in
 * use gets loginError code 6), rooms made on demand by name (MAX_USERS users, group "<group>" for
 * "<group> <n>", else "default"), join (leaving the previous room), leave, logout, user variables, public
 * messages to the room (sender included), room-group subscribe/unsubscribe, buddy add/remove (stored only).
 * Server state changes at once; events are posted in order to the Android main looper, so a Robolectric
 * test idles the main looper to receive them. Extension requests get no reply by themselves.
 *
 * Test API (static): reset() between tests; extensions(), lastExtension(cmd),
 * awaitExtension(cmd, step, maxSteps) read what the client sent; reply(request, params) answers one;
 * push(cmd, params) sends a server message; addUser/say/setVariable/removeUser drive other users;
 * setRoomFull/setRoomGone deny joins (roomJoinError 20 / 22); dropConnection() loses every connection;
 * lastPublicMessage(), lastLogin(), clientUser(), getRoom(name), buddies(owner) read the state;
 * setDown(true) leaves connection attempts unanswered, as an unreachable server does.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.PublicMessageRequest;
import sfs2x.client.requests.SetUserVariablesRequest;
import sfs2x.client.requests.SubscribeRoomGroupRequest;
import sfs2x.client.requests.UnsubscribeRoomGroupRequest;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

public class ChatServer
{
	public static final int MAX_USERS = 30;

	/** An extension request as a client sent it; answered once reply() was called for it. */
	public static class Extension
	{
		public final SmartFox client;
		public final String cmd;
		public final ISFSObject params;
		public boolean answered;

		Extension(SmartFox client, String cmd, ISFSObject params)
		{
			this.client = client;
			this.cmd = cmd;
			this.params = params;
		}
	}

	// connected clients and their logged-in user (null before login)
	private static final Map<SmartFox, User> sessions = new LinkedHashMap<SmartFox, User>();
	private static final Map<String, SFSRoom> rooms = new LinkedHashMap<String, SFSRoom>();
	private static final Set<String> fullRooms = new HashSet<String>();
	private static final Set<String> goneRooms = new HashSet<String>();
	private static final List<Extension> extensions = new ArrayList<Extension>();
	private static final Map<String, Set<String>> buddies = new HashMap<String, Set<String>>();
	private static int guestCount;
	private static String lastPublicMessage;
	private static LoginRequest lastLogin;
	private static Handler handler;
	private static boolean down;

	// ---- what the SmartFox client calls

	public static void connect(final SmartFox client)
	{
		post(new Runnable()
		{
			public void run()
			{
				// a disconnect() before this runs cancels the attempt
				if (client.isConnecting() && !down)
				{
					sessions.put(client, null);
					// Only success is ever reported, and while down the attempt stays unanswered,
					// whereas the real client ends a failed attempt with a connection event whose
					// success is false.
					client.dispatchEvent(event("connection", "success", true));
				}
			}
		});
	}

	public static void disconnect(SmartFox client)
	{
		if (sessions.containsKey(client))
		{
			leave(sessions.remove(client), false);
			fire(client, "connectionLost", "reason", "manual");
		}
	}

	public static void handle(SmartFox client, BaseRequest request)
	{
		if (!sessions.containsKey(client))
		{
			return; // not connected: nothing reaches the server
		}
		User user = sessions.get(client);
		if (request instanceof LoginRequest)
		{
			login(client, user, (LoginRequest) request);
		}
		else if (user == null)
		{
			return; // everything else needs a logged-in user
		}
		else if (request instanceof ExtensionRequest)
		{
			extensions.add(new Extension(client, ((ExtensionRequest) request).cmd, ((ExtensionRequest) request).params));
		}
		else if (request instanceof LogoutRequest)
		{
			leave(user, false);
			sessions.put(client, null);
			fire(client, "logout");
		}
		else if (request instanceof JoinRoomRequest)
		{
			join(client, user, ((JoinRoomRequest) request).roomName);
		}
		else if (request instanceof LeaveRoomRequest)
		{
			leave(user, true);
		}
		else if (request instanceof PublicMessageRequest)
		{
			lastPublicMessage = ((PublicMessageRequest) request).message;
			say(user, lastPublicMessage);
		}
		else if (request instanceof SetUserVariablesRequest)
		{
			List<String> names = new ArrayList<String>();
			for (UserVariable variable : ((SetUserVariablesRequest) request).variables)
			{
				user.setVariable(variable);
				names.add(variable.getName());
			}
			variablesUpdated(user, names);
		}
		else if (request instanceof SubscribeRoomGroupRequest)
		{
			String group = ((SubscribeRoomGroupRequest) request).groupId;
			List<Room> inGroup = new ArrayList<Room>();
			for (SFSRoom room : rooms.values())
			{
				if (room.getGroupId().equals(group))
				{
					inGroup.add(room);
				}
			}
			// This answers with roomGroupSubscribe even for a group this client already subscribed
			// to, which the real server refuses with roomGroupSubscribeError. newRooms lists only
			// rooms that a join or addUser has made so far.
			fire(client, "roomGroupSubscribe", "groupId", group, "newRooms", inGroup);
		}
		else if (request instanceof UnsubscribeRoomGroupRequest)
		{
			// This answers with roomGroupUnsubscribe even for a group that was never subscribed,
			// which the real server refuses with roomGroupUnsubscribeError.
			fire(client, "roomGroupUnsubscribe", "groupId", ((UnsubscribeRoomGroupRequest) request).groupId);
		}
		else if (request instanceof AddBuddyRequest)
		{
			// The name is only stored and no buddyAdd event comes back, unlike the real server,
			// which confirms an added buddy with one.
			buddies(user.getName()).add(((AddBuddyRequest) request).buddyName);
		}
		else if (request instanceof RemoveBuddyRequest)
		{
			// In the same way no buddyRemove event follows here, unlike the real server.
			buddies(user.getName()).remove(((RemoveBuddyRequest) request).buddyName);
		}
	}

	private static void login(SmartFox client, User user, LoginRequest request)
	{
		lastLogin = request;
		String name = request.userName.length() > 0 ? request.userName : null;
		if (user != null || (name != null && findUser(name) != null))
		{
			fire(client, "loginError", "errorCode", (short) 6, "errorMessage", "User already logged in");
			return;
		}
		user = new User(name != null ? name : "Guest#" + (++guestCount), name == null);
		sessions.put(client, user);
		fire(client, "login", "user", user, "zone", request.zoneName, "data", new SFSObject());
	}

	private static void join(SmartFox client, User user, String name)
	{
		if (goneRooms.contains(name))
		{
			fire(client, "roomJoinError", "errorCode", (short) 22, "errorMessage", "Room " + name + " does not exist");
			return;
		}
		SFSRoom room = room(name);
		// A user already in the room is simply sent roomJoin again here, while the real server
		// refuses a second join of the same room with roomJoinError.
		if (!room.containsUser(user))
		{
			if (fullRooms.contains(name) || room.getUserCount() >= room.getMaxUsers())
			{
				fire(client, "roomJoinError", "errorCode", (short) 20, "errorMessage", "Room " + name + " is full");
				return;
			}
			leave(user, true);
			room.addUser(user);
			roomChanged(room, user, "userEnterRoom", false);
		}
		fire(client, "roomJoin", "room", room);
	}

	// takes the user out of its room: userExitRoom to the room (and to the user when toSelf)
	private static void leave(User user, boolean toSelf)
	{
		SFSRoom room = roomOf(user);
		if (room != null)
		{
			room.removeUser(user);
			roomChanged(room, user, "userExitRoom", toSelf);
		}
	}

	// tells clients in the room (type, then userCountChange) and clients seeing its group (userCountChange)
	private static void roomChanged(SFSRoom room, User user, String type, boolean toSelf)
	{
		for (Map.Entry<SmartFox, User> session : sessions.entrySet())
		{
			User other = session.getValue();
			if (other == null || (other == user && !toSelf))
			{
				continue;
			}
			boolean inRoom = room.containsUser(other) || other == user;
			if (inRoom)
			{
				fire(session.getKey(), type, "room", room, "user", user);
			}
			if (other != user && (inRoom || session.getKey().getRoomManager().containsGroup(room.getGroupId())))
			{
				fire(session.getKey(), "userCountChange", "room", room, "uCount", room.getUserCount());
			}
		}
	}

	private static void variablesUpdated(User user, List<String> names)
	{
		SFSRoom room = roomOf(user);
		for (Map.Entry<SmartFox, User> session : sessions.entrySet())
		{
			if (session.getValue() != null && (session.getValue() == user || (room != null && room.containsUser(session.getValue()))))
			{
				fire(session.getKey(), "userVariablesUpdate", "user", user, "changedVars", names);
			}
		}
	}

	private static SFSRoom room(String name)
	{
		SFSRoom room = rooms.get(name);
		if (room == null)
		{
			int space = name.lastIndexOf(' ');
			boolean numbered = space > 0 && name.substring(space + 1).matches("\\d+");
			room = new SFSRoom(name, numbered ? name.substring(0, space) : "default", MAX_USERS);
			rooms.put(name, room);
		}
		return room;
	}

	private static SFSRoom roomOf(User user)
	{
		for (SFSRoom room : rooms.values())
		{
			if (room.containsUser(user))
			{
				return room;
			}
		}
		return null;
	}

	private static User findUser(String name)
	{
		for (User user : sessions.values())
		{
			if (user != null && user.getName().equals(name))
			{
				return user;
			}
		}
		for (SFSRoom room : rooms.values())
		{
			for (User user : room.getUserList())
			{
				if (user.getName().equals(name))
				{
					return user;
				}
			}
		}
		return null;
	}

	private static BaseEvent event(String type, Object... keysAndValues)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			args.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new BaseEvent(type, args);
	}

	private static void fire(final SmartFox client, String type, Object... keysAndValues)
	{
		final BaseEvent event = event(type, keysAndValues);
		post(new Runnable()
		{
			public void run()
			{
				client.dispatchEvent(event);
			}
		});
	}

	private static void post(Runnable runnable)
	{
		if (handler == null || handler.getLooper() != Looper.getMainLooper())
		{
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(runnable);
	}

	// ---- test API

	/** Forgets every client, room, user, request, mark and upload; drops events not yet delivered. */
	public static void reset()
	{
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		sessions.clear();
		rooms.clear();
		fullRooms.clear();
		goneRooms.clear();
		extensions.clear();
		buddies.clear();
		guestCount = 0;
		down = false;
		lastPublicMessage = null;
		lastLogin = null;
		UploadReceiver.clear();
	}

	/** While down, connection attempts get no answer. */
	public static void setDown(boolean isDown)
	{
		down = isDown;
	}

	/** Every extension request received, oldest first. */
	public static List<Extension> extensions()
	{
		return new ArrayList<Extension>(extensions);
	}

	/** The newest extension request with that cmd, or null. */
	public static Extension lastExtension(String cmd)
	{
		for (int i = extensions.size() - 1; i >= 0; i--)
		{
			if (extensions.get(i).cmd.equals(cmd))
			{
				return extensions.get(i);
			}
		}
		return null;
	}

	/** The newest unanswered request with that cmd; runs step (e.g. idling the looper) up to maxSteps times until one is there, else null. */
	public static Extension awaitExtension(String cmd, Runnable step, int maxSteps)
	{
		for (int i = 0; ; i++)
		{
			Extension last = lastExtension(cmd);
			if (last != null && !last.answered)
			{
				return last;
			}
			if (i >= maxSteps)
			{
				return null;
			}
			step.run();
		}
	}

	/** Answers a request: extensionResponse with its cmd and these params plus the request's requestId (if it had one). */
	public static void reply(Extension request, ISFSObject params)
	{
		request.answered = true;
		if (request.params != null && request.params.containsKey("requestId"))
		{
			params.putInt("requestId", request.params.getInt("requestId"));
		}
		if (sessions.containsKey(request.client))
		{
			fire(request.client, "extensionResponse", "cmd", request.cmd, "params", params);
		}
	}

	/** A server message (extensionResponse with no requestId) to every logged-in client. */
	public static void push(String cmd, ISFSObject params)
	{
		for (Map.Entry<SmartFox, User> session : sessions.entrySet())
		{
			if (session.getValue() != null)
			{
				fire(session.getKey(), "extensionResponse", "cmd", cmd, "params", params);
			}
		}
	}

	/** Another user enters the room (made if needed) with variables uid, x, y; clients in it get userEnterRoom. */
	public static User addUser(String roomName, String userName, int uid, boolean guest, double x, double y)
	{
		User user = new User(userName, guest);
		user.setVariable(new SFSUserVariable("uid", uid));
		user.setVariable(new SFSUserVariable("x", x));
		user.setVariable(new SFSUserVariable("y", y));
		SFSRoom room = room(roomName);
		room.addUser(user);
		roomChanged(room, user, "userEnterRoom", false);
		return user;
	}

	/** A public message from that user to everyone in its room. */
	public static void say(User user, String message)
	{
		SFSRoom room = roomOf(user);
		if (room == null)
		{
			return;
		}
		for (Map.Entry<SmartFox, User> session : sessions.entrySet())
		{
			if (session.getValue() != null && room.containsUser(session.getValue()))
			{
				fire(session.getKey(), "publicMessage", "room", room, "sender", user, "message", message);
			}
		}
	}

	/** Sets one variable (Integer, Double, ...) of that user; the room gets userVariablesUpdate. */
	public static void setVariable(User user, String name, Object value)
	{
		user.setVariable(new SFSUserVariable(name, value));
		variablesUpdated(user, Arrays.asList(name));
	}

	/** That user leaves its room; clients in it get userExitRoom. */
	public static void removeUser(User user)
	{
		leave(user, false);
	}

	public static void setRoomFull(String roomName, boolean full)
	{
		if (full)
		{
			fullRooms.add(roomName);
		}
		else
		{
			fullRooms.remove(roomName);
		}
	}

	public static void setRoomGone(String roomName, boolean gone)
	{
		if (gone)
		{
			goneRooms.add(roomName);
		}
		else
		{
			goneRooms.remove(roomName);
		}
	}

	/** Every client loses its connection (connectionLost, reason "unknown"). */
	public static void dropConnection()
	{
		for (Map.Entry<SmartFox, User> session : new ArrayList<Map.Entry<SmartFox, User>>(sessions.entrySet()))
		{
			sessions.remove(session.getKey());
			leave(session.getValue(), false);
			fire(session.getKey(), "connectionLost", "reason", "unknown");
		}
	}

	public static String lastPublicMessage()
	{
		return lastPublicMessage;
	}

	public static LoginRequest lastLogin()
	{
		return lastLogin;
	}

	/** The user the newest logged-in client is logged in as (its variables are what the client set), or null. */
	public static User clientUser()
	{
		User last = null;
		for (User user : sessions.values())
		{
			last = user != null ? user : last;
		}
		return last;
	}

	/** The room of that name, or null if nobody made it yet. */
	public static Room getRoom(String name)
	{
		return rooms.get(name);
	}

	/** The buddy names the user of that name added (and did not remove). */
	public static Set<String> buddies(String ownerName)
	{
		Set<String> names = buddies.get(ownerName);
		if (names == null)
		{
			names = new LinkedHashSet<String>();
			buddies.put(ownerName, names);
		}
		return names;
	}
}
