/*
 * Data holder for one private message, changed in place through its setters. A new instance has
 * empty text and a thread marked as viewed, with floated and added-to-view both false; id and
 * createTime stay 0 until set.
 */
package com.briradex.engine.network;

import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;

/**
 * One private message. PrivateMessageManager keeps one instance per message id and updates it in
 * place from every payload that carries that id.
 */
public class PrivateMessage {

    EngineController engine;
    long id;
    long createTime;
    String message;
    /**
     * Both users stay null until their setters run, so code reading a fresh instance must expect
     * null.
     */
    UserCG fromUser;
    UserCG toUser;
    boolean threadViewed;
    boolean floated;
    /**
     * PrivateMessageThread.setMessages passes a message to the game while this is false, and
     * nothing in this class sets it to true.
     */
    boolean hasBeenAddedToView;

    public PrivateMessage(EngineController engine) {
        this.engine = engine;
        message = "";
        // Starts true; only a call to setHasThreadBeenViewed(false) clears it.
        threadViewed = true;
        floated = false;
        hasBeenAddedToView = false;
    }

    public UserCG getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserCG fromUser) {
        this.fromUser = fromUser;
    }

    public UserCG getToUser() {
        return toUser;
    }

    public void setToUser(UserCG toUser) {
        this.toUser = toUser;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean hasThreadBeenViewed() {
        return threadViewed;
    }

    public void setHasThreadBeenViewed(boolean threadViewed) {
        this.threadViewed = threadViewed;
    }

    public boolean hasBeenFloated() {
        return floated;
    }

    public void setHasBeenFloated(boolean floated) {
        this.floated = floated;
    }

    public boolean hasBeenAddedToView() {
        return hasBeenAddedToView;
    }

    public void setHasBeenAddedToView(boolean hasBeenAddedToView) {
        this.hasBeenAddedToView = hasBeenAddedToView;
    }
}
