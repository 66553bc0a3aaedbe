/*
 * Caches private messages by server id and conversation threads by the other user's id, fills them
 * from SmartFoxServer data objects, and notifies the game layer. The three server handlers parse
 * their payload through getMessages, which reuses cached PrivateMessage objects, so one message id
 * always maps to one object shared by threads and the overview list. init must run after
 * construction: it creates the placeholder thread keyed -1 and makes it the initial focus. Users
 * on both sides of a message are resolved through the engine initializer's user lookup.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.network.PrivateMessageThread;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateMessageManager {
    EngineController engine;

    /**
     * Thread keyed -1, created by init and used as the focus before any real conversation is
     * chosen.
     */
    PrivateMessageThread emptyPrivateMessageThread;
    public PrivateMessageThread getFocusPrivateMessageThread() {
        return focusPrivateMessageThread;
    }

    public void setFocusPrivateMessageThread(PrivateMessageThread focusPrivateMessageThread) {
        this.focusPrivateMessageThread = focusPrivateMessageThread;
    }

    /**
     * Looks up or creates the thread for userId, so focusing a user with no cached thread yields a
     * new empty thread.
     */
    public void setFocusPrivateMessageThread(int userId) {
        setFocusPrivateMessageThread(getMessageThread(userId));
    }

    PrivateMessageThread focusPrivateMessageThread;

    /**
     * Every message parsed so far, keyed by server id; entries are only added, never removed here.
     */
    Map<Long, PrivateMessage> allMessages;
    /**
     * One thread per other-user id, including the -1 placeholder.
     */
    Map<Integer, PrivateMessageThread> allMessageThreads;
    /**
     * Messages from the latest overview payload, newest first; emptied when the overview view
     * opens.
     */
    List<PrivateMessage> overviewMessages;

    public PrivateMessageManager(EngineController initEngine){
        engine = initEngine;

        allMessages = new HashMap<Long, PrivateMessage>();
        allMessageThreads = new HashMap<Integer, PrivateMessageThread>();
        overviewMessages = new ArrayList<PrivateMessage>();
    }

    public void init() {
        emptyPrivateMessageThread = getMessageThread(-1);
        focusPrivateMessageThread = emptyPrivateMessageThread;
    }

    public List<PrivateMessage> getOverviewMessages() {
        return overviewMessages;
    }

    public void setOverviewMessages(List<PrivateMessage> overviewMessages) {
        this.overviewMessages = overviewMessages;
    }

    /**
     * Does not read data; it only asks the network manager for a new overview.
     */
    public void dispatchedSentMessage(ISFSObject data){
        // just get the latest for your MessageThread panel
       engine.netManager.getPrivateMessagesOverview();
    }

    /**
     * Parses the alert payload and previews only its first message (index 0). Exceptions are
     * logged and swallowed so a malformed payload does not reach the caller.
     */
    public void onNewMessageAlert(ISFSObject data) {
        try {
            SmartLog.log("PMManager onNewMessageAlert()", SmartLog.LogFocus.PM);

            List<PrivateMessage> newMessages = getMessages(data, false);
            SmartLog.log("PMManager onNewMessageAlert size(): " + newMessages.size(), SmartLog.LogFocus.PM);

            if(newMessages.size() > 0) {
                PrivateMessage newMessagePreview = newMessages.get(0);
                // display popup on user screen
                engine.game.onNewMessage(newMessagePreview);
            }
        } catch (Exception ex) {
            SmartLog.logError("PMManager onNewMessageAlert ERROR", ex);
        }
    }

    /**
     * Stores a whole payload into one thread. The thread is chosen from the first message alone:
     * if self sent it, the recipient names the thread, otherwise the sender does.
     */
    public void dispatchedMessageThread(ISFSObject data){
        try {
            SmartLog.log("PMManager dispatchedMessageThread()", SmartLog.LogFocus.PM);
            // get the messages
            List<PrivateMessage> messages = getMessages(data, false);
            SmartLog.log("PMManager messages.size(): " + messages.size(), SmartLog.LogFocus.PM);
            if(messages.size() > 0){
                int otherUserId;
                // Reference comparison with the self user object, not an id comparison.
                if(messages.get(0).getFromUser() == engine.initializer.getSelf()) {
                    otherUserId = messages.get(0).getToUser().id;
                } else {
                    otherUserId = messages.get(0).getFromUser().id;
                }
                SmartLog.log("PMManager otherUserId: " + otherUserId, SmartLog.LogFocus.PM);
                PrivateMessageThread messageThread = getMessageThread(otherUserId);
                messageThread.setMessages(messages);
            }
        } catch (Exception ex) {
            SmartLog.logError("PMManager dispatchedMessageThread ERROR", ex);
        }
    }

    /**
     * Refreshes the overview list, marks each conversation's thread as having messages, and adds a
     * bubble for unviewed threads when a bubble guide exists.
     */
    public void dispatchedOverviewMessage(ISFSObject data){
        Gdx.app.log("GUM", "PrivateMessageManager dispatchedOverviewMessage(ISFSObject)");
        // Descending order reverses the payload order, so the highest index comes first in the
        // list.
        List<PrivateMessage> messages = getMessages(data, true);
        // Clears and refills the existing list rather than replacing it, so code holding this list
        // reference sees the new content.
        overviewMessages.clear();
        overviewMessages.addAll(messages);
        for(PrivateMessage pm : messages) {
            PrivateMessageThread mThread;
            //determine other person
            if(pm.getFromUser() == engine.initializer.getSelf()){
                mThread = getMessageThread(pm.getToUser().id);
            }else{
                mThread = getMessageThread(pm.getFromUser().id);
            }
            mThread.setHasMessages(true);

            if(!pm.hasThreadBeenViewed() && engine.bubbleGuide != null) {
                engine.game.addPrivateMessageBubble(mThread.getOtherUser().id);
            }
        }
        engine.game.updatePrivateMessageOverview();
    }

    public void onOverviewMessageViewOpened() {
        overviewMessages.clear();
    }

    /**
     * Reads indexed keys msg_0, msg_1, ... and stops at the first missing index, with at most 1500
     * entries. For example, if msg_0 to msg_2 exist and msg_3 does not, three messages are read,
     * even when msg_4 is present. Each entry must carry text, to and from ids, message id and
     * time. Avatar, username and viewed keys are optional.
     */
    private List<PrivateMessage> getMessages(ISFSObject data, boolean sortDescending) {
        boolean found = true;
        List<PrivateMessage> messages = new ArrayList<PrivateMessage>();

        SmartLog.log("PMManager getMessages(): ", SmartLog.LogFocus.PM);

        for(int i = 0; i < 1500; ++i) {
            found = false;
            if(data.containsKey("msg_" + i)){
                found = true;
            }

            if(!found){
                break;
            }

            String msgText = data.getUtfString("msg_" + i);
            int otherUserId;
            int toUserId = data.getInt("msg_tu_" + i);
            int fromUserId = data.getInt("msg_fu_" + i);
            long msgId = data.getLong("msg_id_" + i);
            long createTime = data.getLong("msg_t_" + i);
            // Treated as viewed unless the payload says otherwise.
            boolean hasThreadBeenViewed = true;

            // When avatar data is present, it updates the other user's name and avatar. The other
            // user is the sender when self is the recipient, otherwise the recipient.
            if(data.containsKey("msg_av_" + i)) {
                if(toUserId == engine.initializer.getSelf().id) {
                    otherUserId = fromUserId;
                } else {
                    otherUserId = toUserId;
                }

                UserCG otherUser = engine.initializer.getUser(otherUserId);
                otherUser.setUsername(data.getUtfString("msg_un_" + i));
                otherUser.updateAvatarInfo(data.getUtfString("msg_av_" + i), createTime);
                SmartLog.log("PMManager getMessages() message " + i + ", id: " + msgId + ", otherUserId: " + otherUserId, SmartLog.LogFocus.PM);
            }

            if(data.containsKey("msg_viewed_" + i)){
                hasThreadBeenViewed = data.getBool("msg_viewed_" + i);

            }
            // Returns the cached object for this id, so the setters below update every list that
            // already holds it.
            PrivateMessage m = getMessage(msgId);

            boolean overwrite = false;
            // dont overwrite content if we cached more message text
            if(m.getMessage().length() <= msgText.length()){
                overwrite = true;
                SmartLog.log("PMManager getMessages() message " + i + ", OVERWRITE current:" + m.getMessage() + ", new:" + msgText, SmartLog.LogFocus.PM);

            }

            if(overwrite) {
                m.setMessage(msgText);
            }
            m.setToUser(engine.initializer.getUser(toUserId));
            m.setFromUser(engine.initializer.getUser(fromUserId));
            m.setCreateTime(createTime);
            m.setHasThreadBeenViewed(hasThreadBeenViewed);


            // A repeated id in one payload resolves to the same cached object, so it is listed
            // once.
            if(!messages.contains(m)) {
                // With payload indices 0, 1, 2, inserting at the front yields the order 2, 1, 0.
                if(sortDescending) {
                    messages.add(0, m);
                } else {
                    messages.add(m);
                }
            }
        }

        return messages;
    }

    /**
     * Creates and caches a message on the first request for an id; later calls return that same
     * instance.
     */
    public PrivateMessage getMessage(long id) {
        PrivateMessage m;
        if(allMessages.containsKey(id)){
            m = allMessages.get(id);

        } else {
            m = new PrivateMessage(engine);
            m.setId(id);
            allMessages.put(id, m);
        }
        return m;
    }

    /**
     * Same lazy pattern as getMessage, keyed by the other user's id, with the new thread told that
     * id.
     */
    public PrivateMessageThread getMessageThread(int otherUserId){
        PrivateMessageThread mt;

        if(allMessageThreads.containsKey(otherUserId)){
            mt = allMessageThreads.get(otherUserId);
        }else {
            mt = new PrivateMessageThread(engine);

            mt.setOtherUserId(otherUserId);
            allMessageThreads.put(otherUserId, mt);
        }
        return mt;
    }

    /**
     * Returns a new list on each call, so callers can change it without affecting others.
     */
    public List<PrivateMessage> getEmptyMessageList(){
        return new ArrayList<PrivateMessage>();
    }


}
