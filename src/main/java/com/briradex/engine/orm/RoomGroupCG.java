/*
 * Groups RoomCG rooms and totals their user counts. addRoom and removeRoom only queue a change and
 * ask the room manager to schedule this group. updateChangesThreadsafe later applies all additions
 * before all removals, so a room both added and removed in one batch ends up absent. syncAllRooms
 * marks every current room for a full sync on its next update.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

import java.util.ArrayList;
import java.util.List;

public class RoomGroupCG {

    EngineController engine;

    private int id;
    private String name;
    /**
     * doAddRoom and doRemoveRoom keep this equal to the number of rooms; getSize and setSize use
     * userCount.
     */
    private int size;

    /**
     * This cached total changes only through getUserCount(true) or setSize.
     */
    int userCount;

    List<RoomCG> rooms;
    List<RoomCG> roomsToAdd;
    List<RoomCG> roomsToRemove;

    boolean isFavorite;

    public RoomGroupCG(EngineController engine) {
        this.engine = engine;
        rooms = new ArrayList<RoomCG>();
        roomsToAdd = new ArrayList<RoomCG>();
        roomsToRemove = new ArrayList<RoomCG>();
        name = "";
        size = 0;
        userCount = 0;
        isFavorite = false;
    }

    public void init() {

    }

    public void addRoom(RoomCG roomCG) {
        roomsToAdd.add(roomCG);
        engine.roomManager.scheduleRoomGroupChange(this);
    }

    public void removeRoom(RoomCG roomCG) {
        roomsToRemove.add(roomCG);
        engine.roomManager.scheduleRoomGroupChange(this);
    }

    /**
     * Performs all the scheduled room additions and removals
     */
    public void updateChangesThreadsafe() {
        // The queues are cleared only after each loop finishes, so every queued change is applied
        // exactly once.
        for (RoomCG roomCG : roomsToAdd) {
            doAddRoom(roomCG);
        }
        roomsToAdd.clear();

        for (RoomCG roomCG : roomsToRemove) {
            doRemoveRoom(roomCG);
        }
        roomsToRemove.clear();
    }

    private void doAddRoom(RoomCG room) {
        // The contains check keeps a room from being listed twice.
        if (!rooms.contains(room)) {
            rooms.add(room);
        }
        size = rooms.size();
    }

    private void doRemoveRoom(RoomCG room) {
        // Removing a room that is not in the list does nothing.
        if (rooms.contains(room)) {
            rooms.remove(room);
        }
        size = rooms.size();
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return userCount;
    }

    public void setSize(int size) {
        this.userCount = size;
    }

    public List<RoomCG> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomCG> roomCGs) {
        this.rooms = roomCGs;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

/*

GET ROOM USER COUNT
When asked to recount, sums the user counts of all the rooms

 */

    public int getUserCount(boolean recountUserCount) {
        // With false, the last total is returned. With true, each room's count is refreshed from
        // SFS and summed: rooms with 3 and 5 users give 8.
        if (recountUserCount) {
            userCount = 0;
            for (RoomCG room : rooms) {
                userCount += room.getUserCount();
            }
        }
        return userCount;
    }

    public void wipeRooms() {
        // Only the current list is cleared; queued additions are still applied later, and size
        // keeps its old value until then.
        rooms.clear();
    }

    public void syncAllRooms() {
        SmartLog.log("RoomGroupCG syncAllRooms() count: " + rooms.size(), SmartLog.LogFocus.ROOM_MANAGEMENT);
        for (RoomCG roomCG : rooms) {
            roomCG.scheduleSyncFull();
        }
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
