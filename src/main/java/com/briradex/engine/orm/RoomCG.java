/*
 * Mirrors one SFS room on the client: its users, its chat messages and its counts. Incoming events
 * only queue work: messageEvent and addMessage fill messagesToAdd, syncFull and exitUser set
 * fullSyncScheduled, and scheduleUserExit fills usersToRemove. update then applies the queue in a
 * fixed order: removals, new messages, chat reload, full sync, and finally a field sync.
 * messagesMaster maps each special ID to one ChatMessage object, and the sorted messages list is
 * rebuilt from it.
 */
package com.briradex.engine.orm;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

public class RoomCG {

    EngineController engine;

    private int id;
    private String name;
    private int maxUsers;
    private Room roomSfs;
    private RoomGroupCG roomGroup;

    private int userCount;
    private int groupIndex;

    /**
     * userCount usually follows this list's size, but the SFS count replaces it while this is the
     * last joined room.
     */
    private List<UserCG> users;

    //Users scheduled to be exited from the room on the next update
    private List<UserCG> usersToRemove;

    private List<ChatMessage> messages;
    private List<ChatMessage> messagesToAdd;
    /**
     * Holds every message created by getMessage, keyed by special ID, and is the source the
     * messages list is rebuilt from.
     */
    private Map<Long, ChatMessage> messagesMaster;

    private boolean fullChatReloadScheduled;

    private boolean fullSyncScheduled;

    public RoomCG(EngineController engine) {
        this.engine = engine;
        userCount = 0;
        // This is the limit until doSyncFull copies the SFS room's own maximum.
        maxUsers = 25;
        fullSyncScheduled = false;
        users = new ArrayList<>();
        usersToRemove = new ArrayList<>();
        messages = new ArrayList<>();
        messagesToAdd = new ArrayList<>();
        messagesMaster = new HashMap<>();
    }

    /**
     * A full sync is scheduled first so the sender can join users on the next update. If the
     * sender has no int uid, user_uid stays -1 and the message is dropped.
     */
    public void messageEvent(BaseEvent event) {
        Gdx.app.log("GUM", "Room messageEvent: " + getName());
        syncFull();
        User sender = (User) event.getArguments().get("sender");
        int user_uid = -1;
        //Type 2 is an int variable
        if (sender.getVariable("uid") != null && sender.getVariable("uid").getType() == 2) {
            user_uid = sender.getVariable("uid").getIntValue();
        }
        if (user_uid >= 0) {
            UserCG userNew = engine.initializer.getUser(user_uid);
            long currTime = System.currentTimeMillis();
            // A live line is always a new one: when one user's ID for this millisecond is taken
            // already, the next free ID is used, so no earlier ChatMessage object is reused.
            long specialID = getSpecialID(currTime, userNew.id);
            while (messagesMaster.containsKey(specialID)) {
                specialID++;
            }
            ChatMessage message = getMessage(specialID);
            message.setUsername(userNew.username + "");
            message.setMessage(event.getArguments().get("message").toString());
            message.setCreateTime(currTime);
            message.setUser(userNew);

            //Give the sender's avatar a wobble
            userNew.avatar.doWobble();

            // This only queues the message; it reaches the view on the next update.
            addMessage(message);
        }
    }

    /**
     * A message from a blocked user is not queued, and its entry is taken out of messagesMaster,
     * so the next rebuild of messages leaves it out.
     */
    public synchronized void addMessage(ChatMessage message) {

        //Check if we've blocked this guy
        if (!engine.initializer.getSelf().getBlocked().contains(message.getUser())){
            messagesToAdd.add(message);
        } else {
            messagesMaster.values().remove(message);
        }

    }

    /**
     * Messages received as persisted are skipped, and the view flag keeps one ChatMessage object
     * from being added to the view twice.
     */
    private synchronized void doAddMessage(ChatMessage message) {
        if (!message.isWasReceivedByClientAsPersisted()) {
            if (!message.isHasBeenAddedToView()) {
                engine.game.addChatMessage(message);
                message.setHasBeenAddedToView(true);
            }
        }
    }

    /**
     * Schedules a full syncing of all data to happen during the next thread update
     */
    public void syncFull() {
        fullSyncScheduled = true;
    }

    /**
     * Performs a full syncing with the SFS room
     */
    private synchronized void doSyncFull() {
        // Unlike attachSFSRoom, this fetches the room by name every time; if none is found,
        // nothing else happens.
        attachSFSRoomForcefully();

        if (roomSfs != null) {
            // The room named CGEntry is never synced.
            if (!getName().equals("CGEntry")) {

                setMaxUsers(roomSfs.getMaxUsers());

                //Mark all users for removal from room
                for (UserCG userCG : getUsers()) {
                    usersToRemove.add(userCG);
                }

                SmartLog.log("RoomGroupCG doFullSync() usersN in sfs room: " + roomSfs.getUserList().size(), SmartLog.LogFocus.ROOM_MANAGEMENT);

                int user_uid;

                // For example, if users holds A, B and C and the SFS room holds B, C and D, then D
                // is added, only A remains to be removed, and update exits A on its next call.
                for (User userSfs : roomSfs.getUserList()) {

                    user_uid = -1;
                    if (userSfs.getVariable("uid") != null) {
                        //Type 2 is an int variable
                        if (userSfs.getVariable("uid").getType() == 2) {
                            user_uid = userSfs.getVariable("uid").getIntValue();
                        }
                    }

                    UserCG userCG = engine.initializer.getUser(user_uid);
                    // Linking the SFS user lets syncFields read that user's position variables.
                    userCG.setUserSFS(userSfs);
                    userCG.checkHasAvatarInfo();

                    //Users still in the SFS room stay; after this loop only
                    //users who left are left in usersToRemove
                    if (usersToRemove.contains(userCG)) {
                        usersToRemove.remove(userCG);
                    }

                    if (!users.contains(userCG)) {
                        addUser(userCG);
                    }
                }

                //Set self if necessary
                if (!users.contains(engine.initializer.getSelf())) {
                    //let's check and see if we're supposed to be here
                    if (equals(engine.roomManager.getCurrentRoom())) {
                        addUser(engine.initializer.getSelf());
                    }
                }


                // Only the last joined room takes its count from the server; other rooms keep the
                // users.size() value set by addUser.
                if (engine.connectionManager.getSfsClient() != null) {
                    if (engine.connectionManager.getSfsClient().getLastJoinedRoom() == roomSfs) {
                        userCount = roomSfs.getUserCount();
                    }
                }

                syncFields();
            }
        }
    }

    /**
     * Errors are caught per user, so one user without x or y variables is logged and the others
     * still get their positions.
     */
    public void syncFields() {
        if (engine.connectionManager.getSfsClient() != null) {

            if (roomSfs != null) {

                if (!getName().equals("CGEntry")) {

                    //Have to check if this is still the active room
                    if (engine.connectionManager.getSfsClient().getLastJoinedRoom() == roomSfs) {
                        userCount = roomSfs.getUserCount();
                    }


                    for (UserCG userCG : users) {
                        try {
                            //Get their position vars; type 3 is a double variable
                            if (userCG.getUserSFS().getVariable("x").getType() == 3) {
                                userCG.avatar.setPos(userCG.getUserSFS().getVariable("x").getDoubleValue(), userCG.getUserSFS().getVariable("y").getDoubleValue());
                            }
                        } catch (Exception e) {
                            SmartLog.logError("RoomCG syncFields error", e);
                        }
                    }

                }


            }

        }
    }

    /**
     * Applies the changes scheduled for this room
     */
    public synchronized void update(float delta) {

        if (usersToRemove.size() > 0) {
            for (UserCG userCG : usersToRemove) {
                exitUser(userCG);
            }
            usersToRemove.clear();
        }

        if (messagesToAdd.size() > 0) {

            // The list is rebuilt from messagesMaster only when messages are queued, so entries
            // dropped for blocked users disappear at this point.
            messages = new ArrayList<>(messagesMaster.values());

            for (ChatMessage message : messagesToAdd) {
                if (!message.isWasReceivedByClientAsPersisted()) {
                    doAddMessage(message);
                }
            }
            messagesToAdd.clear();

            try {
                if (messages.size() > 0) {
                    Collections.sort(messages, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage lhs, ChatMessage rhs) {
                            // This sorts by creation time, oldest first: times 100 and 200 compare
                            // as -1, and equal times compare as 0.
                            return lhs.getCreateTime() > rhs.getCreateTime() ? 1 : (lhs.getCreateTime() == rhs.getCreateTime() ? 0 : -1);
                        }
                    });
                }
            } catch (IllegalArgumentException e) {
                // If the sort throws, messages keeps whatever order it was left in.
                SmartLog.logError("RoomCG update() error sorting messages", e);
            }

        }

        if (fullChatReloadScheduled) {
            fullChatReloadScheduled = false;
            engine.game.reloadChatFrag();
        }

        if (fullSyncScheduled) {
            doSyncFull();
            fullSyncScheduled = false;
        }

        // Positions and the count are refreshed on every update, even when nothing was queued.
        syncFields();

    }

    /**
     * Will get the SFS room reference and cache it for future use if necessary
     */
    public void attachSFSRoom() {
        // The room is cached only the first time; use attachSFSRoomForcefully to replace a stored
        // reference.
        if (roomSfs == null) {
            roomSfs = engine.connectionManager.getSFSRoom(name);
        }
    }

    public void attachSFSRoomForcefully() {
        roomSfs = engine.connectionManager.getSFSRoom(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserCount() {
        // The count is refreshed from SFS before it is returned.
        syncFields();
        return userCount;
    }

    /**
     * A null user is ignored. Duplicates are not filtered here; doSyncFull checks contains before
     * calling.
     */
    public synchronized void addUser(UserCG userCG) {
        if (userCG != null) {
            if (userCG.avatar != null) {
                userCG.avatar.doWobble();
            }
            users.add(userCG);
            userCount = users.size();
        }
    }

    public synchronized void exitUser(UserCG userCG) {
        users.remove(userCG);
        // Any exit triggers a full sync on the next update, so users is checked against the SFS
        // room again.
        fullSyncScheduled = true;
        userCount = users.size();
    }

    public RoomGroupCG getRoomGroup() {
        return roomGroup;
    }

    public void setRoomGroup(RoomGroupCG roomGroup, int groupIndex) {
        // The index is returned by getIndexInGroup.
        this.groupIndex = groupIndex;
        this.roomGroup = roomGroup;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(int userCountMax) {
        this.maxUsers = userCountMax;
    }

    public Room getRoomSfs() {
        return roomSfs;
    }

    public void setRoomSfs(Room roomSfs) {
        this.roomSfs = roomSfs;
    }

    public List<UserCG> getUsers() {
        return users;
    }

    public void setUsers(List<UserCG> users) {
        this.users = users;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }

    public void scheduleUserExit(UserCG user) {
        usersToRemove.add(user);
    }

    public void scheduleSyncFull() {
        fullSyncScheduled = true;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * The id fills the low 32 bits and the time the high ones, so two users never share an ID; one
     * user's IDs repeat only for times 2^32 ms (about 50 days) apart.
     */
    public long getSpecialID(long currTime, int id) {
        return (currTime << 32) | (id & 0xffffffffL);
    }

    /**
     * The same ID always returns the same object, so repeated lookups fill in one ChatMessage
     * instead of creating copies.
     */
    public synchronized ChatMessage getMessage(long specialID) {
        ChatMessage cm;
        if (messagesMaster.containsKey(specialID)) {
            cm = messagesMaster.get(specialID);
        } else {
            cm = new ChatMessage();
            cm.setSpecialID(specialID);
            messagesMaster.put(specialID, cm);
        }
        return cm;
    }

    public void scheduleFullChatReload() {
        fullChatReloadScheduled = true;
    }

    public int getIndexInGroup() {
        return groupIndex;
    }

    /**
     * Messages already queued still reach the view on the next update, but they are missing from
     * the rebuilt list because messagesMaster is now empty.
     */
    public synchronized void wipeMessages() {
        messages.clear();
        messagesMaster.clear();
    }
}
