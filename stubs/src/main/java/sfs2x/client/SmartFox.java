/*
 * Replacement of the SmartFoxServer 2X client API (SmartFox): the client. It never opens a socket: it
 * talks to the in-process stand-in standin.ChatServer, which delivers events on the Android main looper,
 * always after send()/connect() return. Before an event reaches the listeners the client updates its
 * own view (connected, mySelf, last joined room, known rooms and groups), as the real client does.
 */
package sfs2x.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.managers.SFSRoomManager;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.util.ConfigData;
import standin.ChatServer;
import standin.UploadReceiver;

public class SmartFox
{
	private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
	private final SFSRoomManager roomManager = new SFSRoomManager();
	private boolean connecting;
	private boolean connected;
	private User mySelf;
	private Room lastJoinedRoom;
	private int reconnectionSeconds;
	private boolean useBlueBox;

	/**
	 * The debug flag is ignored here, while the real client uses it to switch on its debug log.
	 */
	public SmartFox(boolean debug)
	{
	}

	public void setReconnectionSeconds(int seconds) { reconnectionSeconds = seconds; }

	/**
	 * The flag is only stored and HTTP tunnelling is never used here, while the real client falls
	 * back to BlueBox when its socket cannot connect.
	 */
	public void setUseBlueBox(boolean use) { useBlueBox = use; }

	// the same listener is kept once per event type
	public void addEventListener(String type, IEventListener listener)
	{
		List<IEventListener> list = listeners.get(type);
		if (list == null)
		{
			list = new ArrayList<IEventListener>();
			listeners.put(type, list);
		}
		if (!list.contains(listener))
		{
			list.add(listener);
		}
	}

	public void removeAllEventListeners() { listeners.clear(); }

	public boolean isConnecting() { return connecting; }

	public boolean isConnected() { return connected; }

	public void connect(String host, int port) { connect(); }

	public void connect(ConfigData config) { connect(); }

	// a second call while connecting or connected does nothing
	private void connect()
	{
		if (!connecting && !connected)
		{
			connecting = true;
			ChatServer.connect(this);
		}
	}

	// a connected client gets connectionLost (reason "manual") afterwards
	public void disconnect()
	{
		if (connecting || connected)
		{
			reset();
			ChatServer.disconnect(this);
		}
	}

	private void reset()
	{
		connecting = false;
		connected = false;
		mySelf = null;
		lastJoinedRoom = null;
		roomManager.clear();
	}

	public void send(BaseRequest request) { ChatServer.handle(this, request); }

	public User getMySelf() { return mySelf; }

	public Room getLastJoinedRoom() { return lastJoinedRoom; }

	public Room getRoomByName(String name) { return roomManager.getRoomByName(name); }

	public SFSRoomManager getRoomManager() { return roomManager; }

	/**
	 * The address of the local upload receiver, with no session token, while the real client
	 * builds it from the configured host and HTTP port and adds the session's sessHashId.
	 */
	public String getHttpUploadURI() { return UploadReceiver.getUploadURI(); }

	@SuppressWarnings("unchecked")
	public void dispatchEvent(BaseEvent event)
	{
		Map<String, Object> args = event.getArguments();
		switch (event.getType())
		{
		case "connection":
			connecting = false;
			connected = Boolean.TRUE.equals(args.get("success"));
			break;
		case "connectionLost":
			if (!"manual".equals(args.get("reason")))
			{
				reset();
			}
			break;
		case "login":
			mySelf = (User) args.get("user");
			break;
		case "logout":
			mySelf = null;
			lastJoinedRoom = null;
			roomManager.clear();
			break;
		case "roomJoin":
			lastJoinedRoom = (Room) args.get("room");
			roomManager.addRoom(lastJoinedRoom);
			break;
		case "roomGroupSubscribe":
			roomManager.addGroup((String) args.get("groupId"));
			for (Room room : (List<Room>) args.get("newRooms"))
			{
				roomManager.addRoom(room);
			}
			break;
		case "roomGroupUnsubscribe":
			roomManager.removeGroup((String) args.get("groupId"), lastJoinedRoom);
			break;
		default:
			break;
		}
		List<IEventListener> list = listeners.get(event.getType());
		if (list != null)
		{
			for (IEventListener listener : new ArrayList<IEventListener>(list))
			{
				listener.dispatch(event);
			}
		}
	}
}
