/*
 * Holds one conversation's message list and a separate hasMessages flag. setMessages stores the
 * caller's list itself, not a copy, and forwards every message not yet in view to the game.
 * eraseMessagesLocally swaps in an empty list and clears the flag.
 */
package com.briradex.engine.network;

import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with one other user, keyed by that user's id in PrivateMessageManager.
 */
public class PrivateMessageThread {

    EngineController engine;
    int otherUserId;
    List<PrivateMessage> messages;
    /**
     * Kept apart from the list: setMessages does not change it, so callers set it through
     * setHasMessages.
     */
    boolean hasMessages;

    public PrivateMessageThread(EngineController engine) {
        this.engine = engine;
        messages = new ArrayList<PrivateMessage>();
        hasMessages = false;
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(int otherUserId) {
        this.otherUserId = otherUserId;
    }

    /**
     * Looked up through the initializer's shared cache, so the same id always gives the same
     * UserCG and callers may compare with ==.
     */
    public UserCG getOtherUser() {
        return engine.initializer.getUser(otherUserId);
    }

    public List<PrivateMessage> getMessages() {
        return messages;
    }

    /**
     * Messages not shown yet go to the game, which adds them to the thread tab only while this
     * conversation is open there; otherwise the tab shows them when it is next built.
     */
    public void setMessages(List<PrivateMessage> messages) {
        // The list is kept by reference, so later changes the caller makes to it show up here.
        this.messages = messages;
        for (PrivateMessage message : messages) {
            if (!message.hasBeenAddedToView()) {
                // Nothing here marks the message as added, so a second call with the same unshown
                // message passes it to the game again.
                engine.game.addPrivateMessage(message);
            }
        }
    }

    public boolean hasMessages() {
        return hasMessages;
    }

    public void setHasMessages(boolean hasMessages) {
        this.hasMessages = hasMessages;
    }

    /**
     * A fresh list, so a list already handed to the UI is left as it was.
     */
    public void eraseMessagesLocally() {
        messages = new ArrayList<PrivateMessage>();
        hasMessages = false;
    }
}
