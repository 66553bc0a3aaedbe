package com.briradex.engine.network;

import com.briradex.engine.orm.UserCG;

/**
 * One line of public room chat. RoomCG keeps one instance per special id (sender id and create
 * time), so a line delivered twice updates the same object.
 */
public class ChatMessage {

    long specialID;
    long createTime;
    int userID;
    String message;
    String username;
    String avatar;
    UserCG user;
    boolean hasBeenAddedToView;
    boolean wasReceivedByClientAsPersisted;

    public ChatMessage() {
        message = "";
        username = "";
        avatar = "";
        hasBeenAddedToView = false;
        wasReceivedByClientAsPersisted = false;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserCG getUser() {
        return user;
    }

    public void setUser(UserCG user) {
        this.user = user;
    }

    public boolean isHasBeenAddedToView() {
        return hasBeenAddedToView;
    }

    public void setHasBeenAddedToView(boolean hasBeenAddedToView) {
        this.hasBeenAddedToView = hasBeenAddedToView;
    }

    public boolean isWasReceivedByClientAsPersisted() {
        return wasReceivedByClientAsPersisted;
    }

    public void setWasReceivedByClientAsPersisted(boolean wasReceivedByClientAsPersisted) {
        this.wasReceivedByClientAsPersisted = wasReceivedByClientAsPersisted;
    }

    public void setSpecialID(long specialID) {
        this.specialID = specialID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
