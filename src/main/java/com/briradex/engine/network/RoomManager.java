/*
 * Keeps the client's picture of chat rooms and room groups, creating one local record per name on
 * demand and keeping it in a name map plus a list. Server payloads fill in group membership,
 * per-room user counts and saved chat messages, and server events for joins, exits, messages and
 * denials update the current room. Join requests go through attemptRoomJoin; on a denial,
 * onJoinDeniedAutoAction chains further requests to the group's first room, the default room or
 * numbered rooms of a remembered group. The current room is saved to Preferences on pause and
 * destroy and read back once in init, and resume and openHomeScreen use it to pick which room to
 * rejoin. Group changes queued by scheduleRoomGroupChange are applied later in update, which also
 * ages and updates the current room.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

/**
 * Records are only ever added to the maps, never removed, so every lookup of a name returns the
 * same object and the == comparisons between rooms used throughout this class hold.
 */
public class RoomManager {


	EngineController engine;
	/**
	 * Guards retrievePersistedRoomData so saved preferences are read at most once for this
	 * instance.
	 */
	private boolean hasRetrievedPersistedRoomData;

	public RoomManager(EngineController engine)
	{
		this.engine = engine;
		SmartLog.log("RoomManager instantiation");
		// Each map is paired with a list holding the same records in creation order; getRoomGroup
		// and getRoom add to both together.
		roomSetsMaster = new HashMap<String,RoomGroupCG>();
		allRoomSets = new ArrayList<RoomGroupCG>();

		roomSetsRequestingSafeUpdate = new ArrayList<RoomGroupCG>();

		roomsMaster = new HashMap<String,RoomCG>();
		allRooms = new ArrayList<RoomCG>();


		// One shared empty list is handed out by getCurrentChats whenever there is no real room,
		// so every caller in that state gets the same list object.
		emptyChatList = new ArrayList<ChatMessage>();

		//persistence
		prefs = Gdx.app.getPreferences("com.briradex.roomPrefs");
	}

	public HashMap<String,RoomGroupCG> roomSetsMaster;
	public List<RoomGroupCG> allRoomSets;
	RoomGroupCG retrievedLastRoomGroup;

	/**
	 * Groups queued by scheduleRoomGroupChange; update applies and clears them.
	 */
	public List<RoomGroupCG> roomSetsRequestingSafeUpdate;

	public HashMap<String,RoomCG> roomsMaster;
	public List<RoomCG> allRooms;

	//user positional info
	RoomCG lastRoom;
	RoomCG currentRoom;

	/**
	 * Target of the latest join request. roomJoined does not clear it, so it keeps naming the last
	 * requested room after a join succeeds, and openHomeScreen prefers it.
	 */
	RoomCG currentAttemptingToJoinRoom;
	RoomGroupCG currentAttemptingToJoinRoomGroup;

	//indicates whether the room join attempt is user initiated or not
	boolean currentAttemptAutomatic;

	List<ChatMessage> emptyChatList;

	/**
	 * Fallback counters for chained joins, reset together by newJoinAttempStart when a non-chained
	 * request starts. indexOfRoomToJoinWithoutRoomData is zero-based and goes through
	 * generateRoomName, so 0 means room "<group> 1".
	 */
	int currentAttemptsInGroup;
	int indexOfRoomToJoinWithoutRoomData;
	boolean currentAttemptHasTriedFirstInGroup;

	/**
	 * Set by scheduleRoomGroupChange and cleared at the end of each update, so a queued group
	 * waits at least one full update before it is applied; every new request pushes that back
	 * again.
	 */
	boolean roomsetUpdateLocked;

	Preferences prefs;

	private boolean hasInitialized;

	/**
	 * Can be called repeatedly, because hasInitialized makes later calls return at once.
	 * currentRoom starts as an unnamed record built directly rather than through getRoom, so
	 * inValidRoom is false and openHomeScreen goes looking for a target.
	 */
	public void init()
	{
		if(hasInitialized)
		{
			return;
		}

		SmartLog.log("RoomManager init() ");
		hasInitialized = true;
		currentRoom = new RoomCG(engine);
		currentRoom.setName("");

		// Saved room data is only restored when credentials exist.
		if(engine.connectionManager.isCREDENTIALS_EXIST())
		{
			retrievePersistedRoomData();
		}

		roomsetUpdateLocked = false;
		currentAttemptsInGroup = 0;
		currentAttemptHasTriedFirstInGroup = false;
		indexOfRoomToJoinWithoutRoomData = 0;
		inCurrentRoomAge = 0.0f;

	}

	/**
	 * An empty default for lastRoom means nothing was saved. Otherwise the saved group is kept in
	 * retrievedLastRoomGroup for the numbered-room fallbacks in resume and onJoinDeniedAutoAction.
	 */
	private void retrievePersistedRoomData()
	{
		SmartLog.log("RoomManager retrievePersistedRoomData() hasRetrievedPersistedRoomData:"+hasRetrievedPersistedRoomData);
		if(!hasRetrievedPersistedRoomData)
		{
			hasRetrievedPersistedRoomData = true;

			String lastRoomName	 	= prefs.getString("lastRoom","");
			String lastRoomGroupName= prefs.getString("lastRoomGroup","");

			SmartLog.log("RoomManager retrievePersistedRoomData() lastRoomName:"+lastRoomName);

			if(lastRoomName.length()>=1)
			{

				// getRoom creates missing records, so lastRoom is set whenever a name was saved.
				RoomCG lastRoom		 = getRoom(lastRoomName);
				retrievedLastRoomGroup = getRoomGroup(lastRoomGroupName);

				if(lastRoom!=null)
				{
					this.setLastRoom(lastRoom);
				}

			}
		}
	}

	/**
	 * Writes the current room's name, and its group's name when it has a group, then flushes so
	 * the values are committed. A room without a group leaves the previously saved group value in
	 * place.
	 */
	public void persistLastRoom()
	{
		if(currentRoom==null)
		{
			return;
		}

		if(prefs != null && currentRoom != null)
		{
			prefs.putString("lastRoom","" + currentRoom.getName());
			if(currentRoom.getRoomGroup()!=null)
			{
				prefs.putString("lastRoomGroup","" + currentRoom.getRoomGroup().getName());
			}
		}

		prefs.flush();

	}

	//returns the user to the room being joined, the last room they visited, or the default room
	public void openHomeScreen()
	{
		SmartLog.log("RoomManager openHomeScreen()", SmartLog.LogFocus.ROOM_MANAGEMENT);
		init();

		// The current room counts as missing when it is null, the holding room or unnamed, as it
		// is straight after init. Targets are then tried in order: pending join target, last room,
		// default room.
		if(currentRoom==null || currentRoom ==this.getRoom("CGEntry") ||currentRoom.getName().length()<1)
		{
			if(this.currentAttemptingToJoinRoom!= null)
			{
				this.attemptRoomJoin(this.getCurrentAttemptingToJoinRoom(), true,false);
			}
			else if(this.lastRoom!= null)
			{
				this.attemptRoomJoin(this.getLastRoom(), true,false);
			}
			else
			{
				attemptRoomJoin(this.getDefaultRoom(),true,false);
			}

		}
		else
		{
			// attemptRoomJoin returns early if the connection is already IN_A_ROOM in this room.
			attemptRoomJoin(currentRoom,true,false);
		}
	}

	public void onDestroy()
	{
		persistLastRoom();

	}

	public void onPause()
	{
		persistLastRoom();

		// Restarts the in-room timer used by checkNoUserPopupShow.
		inCurrentRoomAge = 0.0f;
	}

	/**
	 * Picks a rejoin target: the current room if it is named and not the holding room, else the
	 * last room on the same terms, else a numbered room of the remembered group or the default
	 * group. For example, with nothing saved and nothing joined, index 0 leads to room 1 of the
	 * default group.
	 */
	public void resume()
	{
		SmartLog.log("RoomManager resume()", SmartLog.LogFocus.GENERAL);

		if(lastRoom != null)
		{
			lastRoom.syncFull ();

		}


		//rejoin currentRoom
		boolean fallback = true;
		if(currentRoom!=null && currentRoom.getName().length()>0 && currentRoom != getHoldingRoom())
		{
			currentRoom.syncFull ();
			this.attemptRoomJoin(currentRoom,true,false);
			fallback = false;
			// Local messages are wiped before the saved ones are requested again, so the chat is
			// rebuilt rather than duplicated.
			currentRoom.wipeMessages();
			engine.netManager.getRoomPersistedMessages(currentRoom.getName());

			currentRoom.syncFull ();
		}

		//rejoin last room
		if(fallback && lastRoom != null && lastRoom.getName().length()>0 && lastRoom != getHoldingRoom())
		{
			lastRoom.syncFull ();
			this.attemptRoomJoin(lastRoom,true,false);
			fallback = false;
			lastRoom.syncFull ();
		}

		//default room rejoin if no lastRoom
		if(fallback)
		{
			if(retrievedLastRoomGroup==null) {
				attemptRoomJoin(this.getRoom(this.generateRoomName("DubSmash", indexOfRoomToJoinWithoutRoomData)), true,false);
			}
			else
			{
				attemptRoomJoin(this.getRoom(this.generateRoomName(retrievedLastRoomGroup.getName(), indexOfRoomToJoinWithoutRoomData)), true,false);
			}
			fallback = false;
		}





	}

	/**
	 * Called with the frame delta. Each queued group applies its changes unless the lock is set,
	 * and the room list is reloaded once, after the current room is updated, if any group was
	 * applied.
	 */
	public void update(float deltaTime)
	{
		boolean uichange = false;
		if(!roomsetUpdateLocked )
		{
			for(RoomGroupCG ub : roomSetsRequestingSafeUpdate)
			{
				ub.updateChangesThreadsafe();
				uichange = true;
			}

			roomSetsRequestingSafeUpdate.clear();
		}

		roomsetUpdateLocked = false;


		updateCurrentRoom(deltaTime);




		if(uichange)
		{
			engine.game.reloadFragmentContents(EngineController.FragmentStateType.ROOM_LIST);
		}
	}

	float inCurrentRoomAge;
	private boolean noUsersPopupChecked;

	public void updateCurrentRoom(float deltaTime)
	{
		// The holding room is matched by name here, so it is neither aged nor updated.
		if(currentRoom != null && !currentRoom.getName().equals("CGEntry"))
		{
			inCurrentRoomAge += deltaTime;
			currentRoom.update(deltaTime);
			checkNoUserPopupShow(deltaTime);
		}
	}

	/**
	 * Shows the empty-room popup once. This happens when more than 4 seconds have passed in a
	 * valid room other than the general room and that room has no users, or has one user who is
	 * this client. The popup also turns its own preference off. Example: age 4.5, users [self]
	 * gives size 1, which is below 2 and contains self, so it qualifies. noUsersPopupChecked is
	 * never reset here.
	 */
	public void checkNoUserPopupShow(float deltaTime)
	{
		if(!noUsersPopupChecked)
		{
			if(inCurrentRoomAge >4.0f &&
					(currentRoom.getUsers ().size ()  < 1 ||
							(currentRoom.getUsers ().size ()  <2 && currentRoom.getUsers ().contains (engine.initializer.getSelf()) ) )
					&& currentRoom != this.getGeneralRoom ()
					&& inValidRoom())
			{
				if(engine.userPrefs.getShouldShowNoUsersPopup ())
				{
					engine.game.openFragment(EngineController.FragmentStateType.NO_USERS_IN_ROOM, false);
					engine.userPrefs.setToggleableSetting (PrefType.NO_USERS_POPUP, false);
				}
				noUsersPopupChecked = true;
			}
		}

	}


	/**
	 * Draws nothing in the holding room; otherwise each user that has an avatar is drawn in the
	 * order of the room's user list.
	 */
	public void renderCurrentRoom(SpriteBatch batch, float deltaTime)
	{
		if(currentRoom!=null && currentRoom != getHoldingRoom())
		{
			for(UserCG u : currentRoom.getUsers())
			{
				if(u.avatar != null)
				{
					u.avatar.renderInRoom(batch,deltaTime);
				}

			}
		}

	}

	/**
	 * Reads counts under keys r_uc_0, r_uc_1 and so on until the first missing key, stopping at
	 * 1000. Index i maps to room "<group> i+1", e.g. r_uc_0=3 sets "Music 1" to 3 users. Unknown
	 * rooms are created.
	 */
	public void updateRoomGroupUcounts(ISFSObject data) {
		String groupName = data.getUtfString("groupName");
		RoomGroupCG roomGroup = getRoomGroup(groupName);

		SmartLog.log("RoomManager.updateRoomGroupUcounts() ");

		for (int i = 0; i < 1000; ++i)
		{
			if (!data.containsKey("r_uc_" + i))
			{
				break;
			}

			int uc = data.getInt("r_uc_" + i);
			String roomName = generateRoomName(groupName,i);
			RoomCG room = getRoom(roomName);

			SmartLog.log("RoomManager.updateRoomGroupUcounts() room: "+ roomName);
			SmartLog.log("RoomManager.updateRoomGroupUcounts() usersN: "+ uc);

			if(uc >0)
			{
				if(!roomGroup.getRooms().contains(room))
				{
					//room was empty, no data received, not added to members yet
				}
			}

			room.setUserCount(uc);
		}

	}

	/**
	 * Replaces the room's messages with the indexed cm_* entries, stopping at the first missing
	 * cm_u_ key. Entries with empty text are skipped, and user name and avatar are updated only
	 * for user ids above 0. Each message object comes from room.getMessage with an id built from
	 * create time and user id. A full chat reload is scheduled only when this is the current room.
	 */
	public void updateRoomPersistentMessages(ISFSObject data) {

		RoomCG room		= getRoom(data.getUtfString("roomName"));

		room.wipeMessages();

		SmartLog.log("RoomManager.updateRoomGroupUcounts() ");

		for (int i = 0; i < 1000; ++i)
		{
			if (!data.containsKey("cm_u_" + i))
			{
				break;
			}

			int userID 					= data.getInt("cm_u_" + i);

			long createTime 			= data.getLong("cm_t_" + i);
			String message 				= data.getUtfString("cm_c_" + i);
			String userName				= data.getUtfString("cm_un_" + i);
			String avatar				= data.getUtfString("cm_av_" + i);

			UserCG user = engine.initializer.getUser(userID);

			if(userID >0)
			{
				user.setUsername(userName);
				user.updateAvatarInfo(avatar, createTime);
			}

			if(message.length()>0) {
				ChatMessage chat = room.getMessage(room.getSpecialID (createTime, userID));
				chat.setMessage(message);
				chat.setUserID(userID);
				chat.setCreateTime(createTime);
				chat.setUser(user);

				if(userID >0)
				{
					chat.setUsername(user.username);
					chat.setAvatar(user.avatarPath);
				}


				chat.setWasReceivedByClientAsPersisted(true);

				room.addMessage(chat);
			}
		}


		if(room == currentRoom)
		{
			room.scheduleFullChatReload();
		}


	}

	/**
	 * For each rg_i entry, resets the group's id and rebuilds its room list from the room count
	 * rg_vn_i. Each room is given its zero-based index through setRoomGroup.
	 */
	public void updateRoomGroupList(ISFSObject data) {

		for (int i = 0; i < 1000; ++i)
		{
			if (!data.containsKey("rg_" + i))
			{
				break;
			}

			String roomGroupName = data.getUtfString("rg_" + i);
			RoomGroupCG roomgroup = getRoomGroup(roomGroupName);

			int roomsSize = data.getInt("rg_vn_" + i);
			int cgSize = data.getInt("rg_uc_" + i);
			int roomgroupid 	= data.getInt("rg_id_" + i);
			data.getUtfString("rg_tp_" + i);


			roomgroup.setId(roomgroupid);
			roomgroup.wipeRooms();

			// Rooms are added from the highest index down. For rg_vn=3 on "Chill" the calls are
			// "Chill 3" (index 2), "Chill 2" (1), "Chill 1" (0).
			for(int r = roomsSize-1;  r>=0; r--)
			{
				String rName = generateRoomName(roomGroupName,r);
				RoomCG room = getRoom(rName);

				room.setRoomGroup(roomgroup,r);
				roomgroup.addRoom(room);

			}

			roomgroup.setSize(cgSize);




		}
	}

	/**
	 * Never returns null; an unknown name creates and registers an empty group.
	 */
	public RoomGroupCG getRoomGroup(String name)
	{
		if(!roomSetsMaster.containsKey(name))
		{
			RoomGroupCG group = new RoomGroupCG(engine);
			group.setName(name);

			roomSetsMaster.put(name,group);
			allRoomSets.add(group);
		}

		return roomSetsMaster.get(name);
	}

	/**
	 * Index is zero-based and the name suffix one-based: ("Chill", 0) gives "Chill 1".
	 */
	public String generateRoomName(String groupName, int index)
	{
		return groupName + " " + (index+1);
	}


	public RoomCG getRoom(String name)
	{
		if(!roomsMaster.containsKey(name))
		{
			RoomCG room = new RoomCG(engine);
			room.setName(name);

			roomsMaster.put(name,room);
			allRooms.add(room);
		}

		return roomsMaster.get(name);
	}


	/**
	 * Binds the server room object to the local record and syncs it; the header label is refreshed
	 * only when it is the current room.
	 */
	public void userCountChange(Room room)
	{
		RoomCG r = getRoom(room.getName());
		r.setRoomSfs(room);

		r.syncFull();

		if(r == currentRoom)
		{
			engine.game.updateRoomHeaderLabel();
		}


	}

	/**
	 * Takes the count reported by the server before syncing and, unlike the other overload, does
	 * not touch the header.
	 */
	public void userCountChange(Room room, int sfsReportedCount)
	{
		RoomCG r = getRoom(room.getName());
		r.setRoomSfs(room);

		r.setUserCount(sfsReportedCount);

		r.syncFull();




	}

	public void userExitRoom(String roomName, User user)
	{
		RoomCG r = getRoom(roomName);

		// The leaving user is found through the "uid" user variable. Any exception from that
		// lookup is only logged, so the sync and the sound below still happen.
		try{
			r.scheduleUserExit(engine.initializer.getUser(user.getVariable("uid").getIntValue()));
		}
		catch (Exception e)
		{
			SmartLog.logError("RoomManager userExitRoom error", e);
		}

		r.syncFull();

		// The sound depends on the client being in a valid room, not on roomName being that room.
		if(!engine.isPaused() && inValidRoom())
		{
			engine.game.assetProvider.playSound(engine.game.assetProvider.someoneExitsRoom, 0.4f);
		}


	}

	public void userEnterRoom(String roomName, User user)
	{
		RoomCG r = getRoom(roomName);

		r.syncFull();

		if(!engine.isPaused() && inValidRoom())
		{
			engine.game.assetProvider.playSound(engine.game.assetProvider.someoneEntersRoom, 0.4f);
		}
	}

	/**
	 * Sorts allRoomSets in place and returns that same list, so callers share its new order.
	 */
	public List<RoomGroupCG> getAndSortAllRoomSets()
	{
		sortByUserCounts(allRoomSets);
		return allRoomSets;
	}

	public void sortByUserCounts(List<RoomGroupCG> list)
	{
		// Sorts by getUserCount(false) in descending order; Collections.sort is stable, so equal
		// counts keep their order. Counts 5, 9, 5 become 9, 5, 5.
		Collections.sort(list, new Comparator<RoomGroupCG>() {

			@Override
			public int compare(RoomGroupCG first, RoomGroupCG second) {
				int ret = 0;
				if(first.getUserCount(false) < second.getUserCount(false))
					ret = 1;
				else if(first.getUserCount(false) > second.getUserCount(false))
					ret = -1;
				else
					ret = 0;
				return ret;
			}
		});
	}

	public RoomCG getCurrentRoom() {

		return currentRoom;
	}

	public void setCurrentRoom(RoomCG currentRoom) {
		this.currentRoom = currentRoom;

	}

	public RoomCG getLastRoom() {
		return lastRoom;
	}

	public void setLastRoom(RoomCG lastRoom) {
		this.lastRoom = lastRoom;
	}

	public void messageEvent(BaseEvent baseEvent)
	{
		// Messages are dropped while there is no current room or the client is in the holding
		// room.
		if(currentRoom==null || currentRoom == getHoldingRoom())
		{
			return;
		}
	
		SmartLog.log("RoomManager messageEvent");

		// The event goes to the room named in its "room" argument, which may differ from the
		// current room; the current room is synced afterwards either way.
		Room r 		= (Room)baseEvent.getArguments().get("room");
		RoomCG rcg	= getRoom(r.getName());

		if(rcg!=null)
		{
			rcg.messageEvent(baseEvent);
		}

		currentRoom.syncFull();
	}

	public List<ChatMessage> getCurrentChats() {

		List<ChatMessage> chats;

		SmartLog.log("RoomManager getCurrentChats");

		if(currentRoom==null)
		{
			SmartLog.log("RoomManager getCurrentChats returning, current room null");
			chats = emptyChatList;
		}
		else if(currentRoom ==this.getHoldingRoom())
		{
			SmartLog.log("RoomManager getCurrentChats returning, only holding room");
			chats= emptyChatList;
		}
		else
		{
			chats= currentRoom.getMessages();
		}

		return chats;

	}

	/**
	 * Syncs the room, then resizes every avatar and sets it walking again.
	 */
	public void resize() {
		if(currentRoom==null || currentRoom ==this.getHoldingRoom())
		{
			return;
		}

		currentRoom.syncFull();

		for(UserCG u : currentRoom.getUsers())
		{
			if(u.avatar!= null)
			{
				u.avatar.onResize();
				u.avatar.setWalking(true);
			}
		}
	}



	public void roomJoined(Room room) {
		// Serialised on this manager. The age and fallback index are reset before the repeat-join
		// check, so even a repeated event restarts them.
		synchronized (this)
		{
		SmartLog.log("RoomManager roomJoined() "+room.getName() );



		this.inCurrentRoomAge = 0f;
		indexOfRoomToJoinWithoutRoomData = 0;




		//if safe guard against spamming of room updates
		if(currentRoom==room)
		{
			SmartLog.log("RoomManager roomJoined() returning, joined room is current room");
			return;
		}



		// The previous room moves into lastRoom before the switch; unsubscribeFromLastRoomGroup
		// depends on that to compare the two rooms' groups.
		lastRoom = currentRoom;
		setCurrentRoom(getRoom(room.getName()));

		// An invalid room is only logged; chat reload, message fetch and sound still follow.
		if(!engine.roomManager.inValidRoom())
		{
			SmartLog.log("RoomManager roomJoined() returning, joined room is not valid chat room");
		}





		engine.game.reloadFragmentContents(EngineController.FragmentStateType.CHAT);

		engine.netManager.getRoomPersistedMessages(currentRoom.getName());

		currentRoom.syncFull();
		engine.game.roomJoined();

		//manage unsubscribing from previous room group if new room group
		unsubscribeFromLastRoomGroup();

		if(!engine.isPaused())
		{
			engine.game.assetProvider.playSound(engine.game.assetProvider.joinedRoom, 0.4f);
		}





	}}

	public void onFacebookLogin() {

	}

	/**
	 * Unsubscribes from the previous room's group when that room is not the holding room, has a
	 * group, and the group differs from the current room's.
	 */
	public void unsubscribeFromLastRoomGroup()
	{
		if(lastRoom!=null)
		{
			lastRoom.syncFull();

			if(!lastRoom.getName().equals("CGEntry")){
				if(lastRoom.getRoomGroup()!=null)
				{
					if(currentRoom.getRoomGroup()!=lastRoom.getRoomGroup())
					{
						engine.netManager.unsubscribeToGroup(lastRoom.getRoomGroup().getName());
					}
				}
			}
		}
	}

	public boolean inValidRoom()
	{
		if(this.currentRoom==null || currentRoom ==this.getHoldingRoom() ||currentRoom.getName().length()<1)
		{
			return false;
		}
		return true;
	}

	/*
we don't want to spam server with the same requests over multiple threads, guard this
	 */
	private void attemptRoomJoin(RoomCG room, boolean isAutomatic, boolean isChainedAttempt)
	{
		// Records the automatic flag before any early return, so the denial handlers read the flag
		// of the latest request even when it was skipped. The request is dropped if the client is
		// already IN_A_ROOM in this room or netManager is already handling a join.
		SmartLog.log("RoomManager attemptRoomJoin() "+room.getName() );

		currentAttemptAutomatic = isAutomatic;

		if(currentRoom==room && engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM)
		{
			return;
		}

		if(engine.netManager.isAlreadyAttemptingRoomJoinOnSameRoom(room.getName()))
		{
			SmartLog.log("RoomManager attemptRoomJoin() returning, already attempting to join that room");
			return;
		}
		if(engine.netManager.isAlreadyAttemptingRoomJoinAtAll())
		{
			SmartLog.log("RoomManager attemptRoomJoin() returning, already attempting to join a room");
			return;
		}

		// The full-room check on local counts applies only to user-initiated joins; automatic ones
		// rely on onJoinDeniedRoomFull instead.
		if(room.getUserCount()>=room.getMaxUsers()&& !currentAttemptAutomatic)
		{
			engine.alertManager.alert("Room is full, can't join right now.");
			return;
		}


		// Chained attempts keep the fallback counters so the chain can progress; a fresh attempt
		// resets them.
		if(!isChainedAttempt)
		{
			this.newJoinAttempStart();
		}


		if(room.getRoomGroup()!= null)
		{
			engine.netManager.joinRoom(room, room.getRoomGroup());
		}
		else
		{
			engine.netManager.joinRoom(room, null);
		}

		setCurrentAttemptingToJoinRoom(room);
		currentAttemptingToJoinRoomGroup = room.getRoomGroup();

		// Counts the requests sent since the last non-chained start.
		currentAttemptsInGroup ++;
	}

	public void newJoinAttempStart()
	{
		currentAttemptsInGroup = 0;
		indexOfRoomToJoinWithoutRoomData = 0;
		currentAttemptHasTriedFirstInGroup = false;
	}

	public void scheduleRoomGroupChange(RoomGroupCG roomgroup)
	{
		this.roomsetUpdateLocked = true; //if next line is set up, after that we create the ui changes
		roomSetsRequestingSafeUpdate.add(roomgroup);
	}

	/**
	 * getRoom creates missing records, so these lookups never return null.
	 */
	public RoomCG getDefaultRoom()
	{
		return getRoom("DubSmash 1");
	}

	public RoomCG getGeneralRoom()
	{
		return getRoom("General Chat 1");
	}

	public RoomGroupCG getDefaultRoomGroup()
	{
		return getRoomGroup("DubSmash");
	}

	public RoomCG getHoldingRoom()
	{
		return getRoom("CGEntry");
	}

	//event triggers


	public void onJoinDeniedRoomNoExist(RoomCG room)
	{
		// Ignores the denial when the client already sits IN_A_ROOM in a valid room, or when no
		// join target is pending. Otherwise it alerts with the target's name and continues the
		// chain.
		SmartLog.log("RoomManager onJoinDeniedRoomNoExist() room:"+room.getName() );
		SmartLog.log("RoomManager onJoinDeniedRoomNoExist() currentAttemptingToJoinRoom:"
				+(currentAttemptingToJoinRoom != null ? currentAttemptingToJoinRoom.getName() : null) );

		if(inValidRoom() && engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM)
		{
			SmartLog.log("RoomManager onJoinDeniedRoomNoExist() user currently in valid room, doing nothing");
			return;
		}



		if(currentAttemptingToJoinRoom == null)
		{
			SmartLog.log("RoomManager onJoinDeniedRoomNoExist() currentAttemptingToJoinRoom == null, returning");
			return;
		}

		SmartLog.log("RoomManager onJoinDeniedRoomNoExist() room:"+ currentAttemptingToJoinRoom.getName());

		if(engine.alertManager!= null ) {
			engine.alertManager.alert("Room doesn't exist anymore, sorry!: " + currentAttemptingToJoinRoom.getName());
		}

		if(currentAttemptingToJoinRoom!= null)
		{
			this.onJoinDeniedAutoAction();
		}

	}


	public void onJoinDeniedRoomFull(RoomCG room)
	{
		SmartLog.log("RoomManager onJoinDeniedRoomFull() room:"+room.getName() );
		SmartLog.log("RoomManager onJoinDeniedRoomFull() currentAttemptingToJoinRoom:"
				+(currentAttemptingToJoinRoom != null ? currentAttemptingToJoinRoom.getName() : null) );


		if(currentAttemptingToJoinRoom == null)
		{
			SmartLog.log("RoomManager onJoinDeniedRoomFull() currentAttemptingToJoinRoom == null, returning");
			return;
		}

		// Reacts only to the pending target; the reference comparison works because each name has
		// a single record.
		if(currentAttemptingToJoinRoom != room)
		{
			SmartLog.log("RoomManager onJoinDeniedRoomFull() currentAttemptingToJoinRoom != fullRoom, returning");
			return;
		}

		if(currentAttemptAutomatic) {
			engine.alertManager.alert("Room full, attempting to join another room in group...");
		}
		else
		{
			engine.alertManager.alert("Room is full, can't join right now.");
		}

		this.onJoinDeniedAutoAction();
	}







	/**
	 * With a grouped target that has no room after it in the group list, first tries the group's
	 * first room once, then the default room. When a room follows the target, when the target has
	 * no group, or when anything throws, it takes the numbered path instead. Example: target
	 * "Chill 2" (index 1) in a two-room group has nothing at index 2, so "Chill 1" is tried. If
	 * that is also denied, index 1 now exists after it, so room 1 of the remembered or default
	 * group is requested.
	 */
	public void onJoinDeniedAutoAction()
	{
		SmartLog.log("RoomManager onJoinDeniedAutoAction()");

		//if in group attempt continued chained joins
		boolean groupChainedAttempt = false;
		if(currentAttemptingToJoinRoom.getRoomGroup() !=null)
		{
			SmartLog.log("RoomManager onJoinDeniedAutoAction() attempting 'auto' chain join");
			groupChainedAttempt = true;
		}

		if(groupChainedAttempt)
		{
			try {

				RoomCG firstRoomInGroup = currentAttemptingToJoinRoom.getRoomGroup().getRooms().get(0);
				SmartLog.log("RoomManager onJoinDeniedAutoAction() firstRoomInGroup: "+firstRoomInGroup.getName());

				int currentIndex = currentAttemptingToJoinRoom.getIndexInGroup();
				boolean nextInGroupVisible = false;
				boolean nextInGroupExists = false;

				// nextInGroupExists becomes true whenever a non-null room sits at currentIndex +
				// 1, whether or not a server room is bound to it.
				if (currentIndex + 1 < currentAttemptingToJoinRoom.getRoomGroup().getRooms().size()) {
					if (currentAttemptingToJoinRoom.getRoomGroup().getRooms().get(currentIndex + 1) != null) {
						if (currentAttemptingToJoinRoom.getRoomGroup().getRooms().get(currentIndex + 1).getRoomSfs() == null) {
							nextInGroupExists = true;

						} else {
							nextInGroupExists = true;
						}
					}
				}

				//an existing next room in the group also triggers the 'manual' join below
				groupChainedAttempt = !nextInGroupExists;

				SmartLog.log("RoomManager onJoinDeniedAutoAction() nextInGroupVisible: "+nextInGroupVisible);

				if(!currentAttemptHasTriedFirstInGroup &&
						currentAttemptingToJoinRoom != firstRoomInGroup &&
						!nextInGroupExists)
				{
					engine.alertManager.alert("Attempting to join first room in group");

					attemptRoomJoin(firstRoomInGroup, true, true);
					currentAttemptHasTriedFirstInGroup = true;

				} else {

					if (nextInGroupVisible) {
						engine.alertManager.alert("Attempting to join next room in group");

						attemptRoomJoin(currentAttemptingToJoinRoom.getRoomGroup().getRooms().get(currentIndex + 1), true, true);

					} else {
						engine.alertManager.alert("Attempting to join default room");

						attemptRoomJoin(getDefaultRoom(), true, true);
					}
				}
			}
			catch(Exception e){
				// Any exception, e.g. get(0) on an empty room list, drops through to the numbered
				// path.
				SmartLog.log("RoomManager onJoinDeniedAutoAction() exception caught");
				e.printStackTrace();
				groupChainedAttempt = false;
			}
		}

		if(!groupChainedAttempt)
		{
			SmartLog.log("RoomManager onJoinDeniedAutoAction() attempting 'manual' join");
			//assume we don't have room data, attempt through grouping system

			if(retrievedLastRoomGroup!=null)
			{
				SmartLog.log("RoomManager onJoinDeniedAutoAction() group:"+retrievedLastRoomGroup.getName());
			}

			// Indices 0 to 25 (rooms 1 to 26) are requested. Beyond that the chain only logs, but
			// the index still grows until newJoinAttempStart or roomJoined resets it.
			if(indexOfRoomToJoinWithoutRoomData >25)
			{
				SmartLog.log("RoomManager onJoinDeniedAutoAction() aborting, index of room > 25");
			}
			else
			{
				if(retrievedLastRoomGroup==null) {
					attemptRoomJoin(this.getRoom(this.generateRoomName("DubSmash", indexOfRoomToJoinWithoutRoomData)), true, true);
				}
				else
				{
					attemptRoomJoin(this.getRoom(this.generateRoomName(retrievedLastRoomGroup.getName(), indexOfRoomToJoinWithoutRoomData)), true, true);
				}
			}

			indexOfRoomToJoinWithoutRoomData++;
		}
	}

	public RoomCG getCurrentAttemptingToJoinRoom() {
		return currentAttemptingToJoinRoom;
	}

	public void setCurrentAttemptingToJoinRoom(RoomCG currentAttemptingToJoinRoom) {
		this.currentAttemptingToJoinRoom = currentAttemptingToJoinRoom;
	}

	public void sortCurrentRoomUsersByID() {


	}

	public void onAccountCreated() {
		this.attemptRoomJoin(getDefaultRoom(), true,false);
	}

	/**
	 * Only official users who are not already IN_A_ROOM are sent through resume.
	 */
	public void doStartTransition() {
		if(!engine.connectionManager.isOFFICIAL_USER ())
		{
			//do nothing
		}
		else
		{
			if(engine.connectionManager.getStatus() != ConnectionManager.Status.IN_A_ROOM)
			{
				resume();
			}
		}
	}

	/**
	 * Returns a name without joining anything: the current room, then the last room, then the
	 * default room, each skipped if it is the holding room.
	 */
	public String getBestGuessRoom()
	{
		if(currentRoom != null && currentRoom != engine.roomManager.getHoldingRoom())
		{
			return currentRoom.getName();
		}

		if(lastRoom != null && lastRoom != engine.roomManager.getHoldingRoom())
		{
			return lastRoom.getName();
		}

		if(getDefaultRoom() != null)
		{
			return getDefaultRoom().getName();
		}

		return getHoldingRoom().getName();

	}

	/**
	 * Calls netManager.joinRoom directly, bypassing attemptRoomJoin's guards and counters. When
	 * reconnecting, the current room is rejoined even if it is the holding room or unnamed;
	 * without reconnect, the holding room is joined.
	 */
	public void onConnectionLost(boolean reconnect)
	{
		if(reconnect)
		{
			//we will need to reconnect to room groups and rooms we are in

			if(currentRoom != null)
			{
				//we were in a room
				engine.netManager.joinRoom(currentRoom, currentRoom.getRoomGroup());
			}
			else if (lastRoom != null)
			{
				//we were in a room
				engine.netManager.joinRoom(lastRoom, lastRoom.getRoomGroup());
			}
			else
			{
				//we were in the lobby, just join default
				engine.netManager.joinRoom(getDefaultRoom(), getDefaultRoomGroup());
			}
		}
		else
		{
			engine.netManager.joinRoom(getHoldingRoom(), getHoldingRoom().getRoomGroup());
		}
	}
}
