/*
 * Queues network requests as NetItem records and drives each through the connection, login and
 * room-join states of a SmartFoxServer client. Requests are added to an id-keyed map; update(),
 * called with a frame delta, rebuilds a priority-sorted snapshot from that map and walks it in
 * order. Each item is started, aged while it waits for a reply and re-queued as a clone if it
 * stalls. Server and connection callbacks enter through onLifecycleEvent, onRoomJoinEvent and
 * onExtensionResponse, which route to updateLifecycleItem. That method chooses the next step
 * (connect, log in, join or send the item's own request) from the status held by
 * engine.connectionManager.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.SetUserVariablesRequest;
import sfs2x.client.requests.SubscribeRoomGroupRequest;
import sfs2x.client.requests.UnsubscribeRoomGroupRequest;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

public class NetManager {
    protected UserCG getStatsUser;
    EngineController engine;
    /**
     * Sorted snapshot of allItems, rebuilt by update() only when mapModificationHappened is set,
     * so an item added since the last rebuild is not visible to methods that scan this list.
     */
    List<NetItem> netItems;
    /**
     * Name of the room last joined, as read back from the client while IN_A_ROOM.
     */
    public String currentRoom;
    /**
     * Seconds since an item was last started; update() queues a PINGING_HELLO once this passes 75.
     */
    public float ageSinceLastIntent;
    public float ageSinceLastStatUpdate;
    /**
     * Fallback item with id -1 that is never stored in allItems; onLifecycleEvent() hands it to
     * updateLifecycleItem() when the queue is empty.
     */
    NetItem defaultNetItem;
    /**
     * LinkedHashMap keyed by NetItem id, so values() yields items in insertion order and the
     * stable sort keeps that order among equal priorities.
     */
    HashMap<Integer, NetItem> allItems;
    public AccountRegistrationDetails regDetails;
    /**
     * Set while a Facebook auth upgrade is queued so facebookUserInfoGotten() ignores further
     * callbacks; cleared only by setUpdateAuthFinished().
     */
    boolean updatingAccountAuth;
    /**
     * Dirty flag that tells update() the map changed and the snapshot must be rebuilt.
     */
    boolean mapModificationHappened;
    /**
     * Increases by one per added item and is reset only by init(), so later items always get
     * larger ids than earlier ones.
     */
    int nextInsertionID;

    /**
     * Timestamps in milliseconds from System.currentTimeMillis(), used for the 2000 ms throttles
     * in addChat() and sendPrivateMessage().
     */
    private long lastChatTime;
    private long lastPMTime;
    /**
     * Loading indicator state: age counts seconds of queue activity, alpha runs from 0 to 1, and
     * fade-in is the delay in seconds before the icon starts to appear.
     */
    boolean shouldRenderLoadingIcon;
    float loadingIconAlpha;
    float loadingIconAge;
    float loadingIconFadeIn;

    /**
     * Number of wall entries asked for per page; getTopThreads() and getFavThreads() add it to the
     * page start to get the end.
     */
    int wallPageSize;

    /**
     * The collections stay null until init() runs, so init() must be called before any other
     * method.
     */
    public NetManager(EngineController engine)
    {
        this.engine = engine;
    }

    /**
     * Resets all queue state; any pending items are dropped, because both collections are
     * replaced.
     */
    public void init()
    {
        netItems = new ArrayList<NetItem>();
        allItems = new LinkedHashMap<>();
        defaultNetItem = new NetItem(this , NetIntent.WAITING, false, -1);
        regDetails = new AccountRegistrationDetails();
        currentRoom = "";
        updatingAccountAuth = false;
        mapModificationHappened = false;
        ageSinceLastIntent = 0f;
        ageSinceLastStatUpdate = 0f;
        nextInsertionID = 0;
        lastChatTime = 0L;
        lastPMTime = 0L;
        shouldRenderLoadingIcon = false;
        loadingIconAlpha = 0f;
        loadingIconAge = 0f;
        loadingIconFadeIn = 3.5f;
        wallPageSize = 12;
    }

    /**
     * Only the map is changed here; the new item joins netItems and is started on the next
     * update() pass.
     */
    public synchronized NetItem addNewItem(NetIntent requestedIntent, boolean needsTo)
    {
        SmartLog.log("NetManager addNewItem " + requestedIntent.name() + ", ID: " + nextInsertionID);
        NetItem netItem = new NetItem(this, requestedIntent, needsTo, nextInsertionID);
        nextInsertionID++;
        allItems.put(netItem.id , netItem);
        mapModificationHappened = true;
        return netItem;
    }

    /**
     * Same as addNewItem() but also re-sorts the current snapshot; the new item itself is not in
     * netItems until the next rebuild.
     */
    public synchronized NetItem addNewBlockingItem(NetIntent requestedIntent, boolean needsTo)
    {
        NetItem netItem = new NetItem(this, requestedIntent, needsTo, nextInsertionID);
        SmartLog.log("NetManager addNewBlockingItem " + requestedIntent.name() + ", ID: " + nextInsertionID);
        nextInsertionID++;
        allItems.put(netItem.id, netItem);
        mapModificationHappened = true;
        this.sortItems();
        return netItem;
    }

    public synchronized void sortItems()
    {
        // Ascending by priority, so a lower value runs earlier; Collections.sort is stable, so
        // equal priorities keep map insertion order, which means older ids come first.
        Collections.sort(netItems , new Comparator<NetItem>() {
            @Override
            public int compare(NetItem o1, NetItem o2) {
                return (o1.getPriority() > o2.getPriority() ? 1 : (o1.getPriority() < o2.getPriority() ? -1 : 0));
            }
        });
    }

    /**
     * Returns null when the snapshot is empty, unlike getCurrentNetIntentName() which returns
     * "NONE".
     */
    public NetItem getCurrentNetIntent()
    {
        return (netItems.size() > 0 ? netItems.get(0) : null);
    }

    public String getCurrentNetIntentName()
    {
        return (netItems.size() > 0 ? netItems.get(0).intent.name() : "NONE");
    }

    /**
     * Looks in the map rather than the snapshot, so it also finds items added since the last
     * update().
     */
    public NetItem getItem(int netItemId)
    {
        if (allItems.containsKey(netItemId))
        {
            return allItems.get(netItemId);
        }
        return null;
    }

    /**
     * Returns the first item in sorted order whose cmd matches, or null; only the snapshot is
     * searched.
     */
    public synchronized NetItem getItem(String cmd)
    {
        for (NetItem netItem : netItems)
        {
            if (netItem.cmd.equals(cmd))
            {
                return netItem;
            }
        }
        return null;
    }

    public int getNetItemCount()
    {
        return netItems.size();
    }

    /**
     * Returns the live list; update() replaces it with a new list on each rebuild, so a held
     * reference can become stale.
     */
    public List<NetItem> getNetItems()
    {
        return netItems;
    }

    /**
     * Re-enables facebookUserInfoGotten(), which returns early while updatingAccountAuth is true.
     */
    public void setUpdateAuthFinished()
    {
        this.updatingAccountAuth = false;
    }

    /**
     * Per-frame driver that accumulates timers, rebuilds the snapshot when needed and then steps
     * the queue or fades the loading icon.
     */
    public synchronized void update(float delta)
    {
        ageSinceLastIntent += delta;
        ageSinceLastStatUpdate += delta;

        // Keep-alive: starting any item resets ageSinceLastIntent in
        // updateLifecycleCheckIfStalled(), so this fires only after 75 idle seconds.
        if (ageSinceLastIntent > 75f)
        {
            ageSinceLastIntent = 0f;
            pingHello();
        }

        if (mapModificationHappened)
        {
            try {
                // A new list is built from the map's values and then sorted, which also drops
                // items removed since the last pass.
                netItems = new ArrayList<NetItem>(allItems.values());
            }catch (ConcurrentModificationException e)
            {
                // If the copy throws, the previous snapshot stays in use.
                SmartLog.logError("NetManager update() resetting netItems error" , e);
            }
            this.sortItems();
            mapModificationHappened = false;
        }

        // failsafe for when the client is no longer connected while the status is still DISCONNECTING
        if (engine.connectionManager.getSfsClient() != null && !engine.connectionManager.getSfsClient().isConnected()
                && engine.connectionManager.getStatus() == ConnectionManager.Status.DISCONNECTING)
        {
            SmartLog.log("NetManager update() detects user isn't connected and status is DISCONNECTING, changing to DISCONNECTED and updating lifecycle", SmartLog.LogFocus.NET_INTENTS);
            engine.connectionManager.setStatus(ConnectionManager.Status.DISCONNECTED);
            // With the status now DISCONNECTED, the head item's lifecycle step issues a fresh
            // connect.
            onLifecycleEvent();
        }

        // Empty queue: the icon fades out at 4 per second, so a full alpha of 1 reaches 0 after
        // 0.25 s. The age is reset so the next request again waits the full fade-in delay.
        if (netItems.size() <= 0)
        {
            loadingIconAge = 0f;
            if (loadingIconAlpha > 0f)
            {
                loadingIconAlpha -= 4f * delta;
                if (loadingIconAlpha < 0f)
                {
                    loadingIconAlpha = 0f;
                    shouldRenderLoadingIcon = false;
                }
            }

        }else // items in the netItems List
        {
            //update the amount of time this netItem has been active
            this.updateLoadingIcon(delta);
            // Icon timing is updated before the items, so the icon state reflects the queue even
            // when the items only age.
            this.updateNetItems(delta);
        }
    }

    /**
     * Example: with loadingIconFadeIn at 3.5, nothing shows for 3.5 s; alpha then rises 2 per
     * second and is clamped at 1 after another 0.5 s.
     */
    private void updateLoadingIcon(float delta)
    {
        loadingIconAge += delta;
        //start to fade in the loading icon if needed
        if (loadingIconAge > loadingIconFadeIn)
        {
            loadingIconAlpha += 2f * delta;
            shouldRenderLoadingIcon = true;
        }
        if (loadingIconAlpha > 1f) loadingIconAlpha = 1f;
    }

    /**
     * Walks the sorted snapshot and stops after the first blocking item, so items behind it are
     * neither started nor aged. Items before it that do not block are all processed in the same
     * pass.
     */
    private synchronized void updateNetItems(float delta)
    {
        for (NetItem item : netItems)
        {
            // Returns true only for an item that has started and is not finished; only such items
            // accumulate age.
            if (this.updateLifecycleCheckIfStalled(item))
            {
                item.age += delta;
                // After 8 seconds without finishing, the item is finished and, within the retry
                // limit, replaced by a clone at the back of its priority group.
                if (item.age > 8f)
                {
                    makeCloneInQueueBack(item);
                }
            }
            //terminate calling adjacent or further down netItems in the list if this is blocking
            if (item.isBlocking()) break;
        }
    }

    /**
     * Starts a connection and records CONNECTING, so the next lifecycle step promotes the status
     * to CONNECTED once the client reports it is connected.
     */
    public void doubleCheckConnection()
    {
        engine.connectionManager.connect("203.0.113.10","9933");
        engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTING);
    }

    // re-queues a stalled item as a fresh clone and finishes the original
    public void makeCloneInQueueBack(NetItem netItem)
    {
        // Reviewer-mode checks are not retried: a stall is treated as completion, and the
        // initializer is told the check is done.
        if (netItem.intent == NetIntent.CHECKING_REVIEWER_MODE)
        {
            netItem.finish();
            engine.initializer.setReviewModeChecked();
        }else {

            // In dev mode a retry alert is shown for every intent except the two logging ones.
            if (netItem.intent != NetIntent.LOGGING_INFO && netItem.intent != NetIntent.LOGGING_IN && engine.devManager.devMode) {
                engine.alertManager.alert("No internet response, attempting action again..." + netItem.intent.name());
            }

            // Example: a new item has count 0 and stalls, so its count becomes 1 and a clone is
            // made. The clone stalls and goes to 2, so another clone is made. The next stall
            // reaches 3, and no clone is made unless the item is lifecycle-related, which retries
            // without limit.
            netItem.retryCloneCount++;

            if (netItem.retryCloneCount < 3 || netItem.isLifecycleRelated) {
                SmartLog.log("NetManager makeCloneInQueueBack() cloning...", SmartLog.LogFocus.NET_INTENTS);
                // addNewItem() gives the clone a new, larger id, so it sorts after older items of
                // the same priority.
                NetItem retryNetItem = addNewItem(netItem.intent, netItem.needsSpecificRoom);
                retryNetItem.relevantRoom = netItem.relevantRoom;
                retryNetItem.relevantRoomGroup = netItem.relevantRoomGroup;
                retryNetItem.relevantBoolean = netItem.relevantBoolean;
                retryNetItem.relevantContent = netItem.relevantContent;
                retryNetItem.relevantString= netItem.relevantString;
                retryNetItem.relevantUser = netItem.relevantUser;
                retryNetItem.attemptCount = netItem.attemptCount;
                retryNetItem.connectCount = netItem.connectCount;
                retryNetItem.relevantId = netItem.relevantId;
                retryNetItem.pendingAuthType = netItem.pendingAuthType;
                retryNetItem.pendingUserType = netItem.pendingUserType;
                retryNetItem.isLifecycleRelated = netItem.isLifecycleRelated;
                retryNetItem.retryCloneCount = netItem.retryCloneCount;
                retryNetItem.cmd = netItem.cmd;
                retryNetItem.paramsPreConfig = netItem.paramsPreConfig;

                // Priority, blocking and the lifecycle flag are copied through their setters after
                // the plain fields, so the clone keeps the original's place in the ordering rules.
                retryNetItem.setPriority(netItem.getPriority());
                retryNetItem.setBlocking(netItem.isBlocking());
                retryNetItem.setLifecycleRelated(netItem.isLifecycleRelated());

                // A stalled login or logout also tears down the connection, so the clone starts
                // again from the connect step.
                if (netItem.intent == NetIntent.LOGGING_IN || netItem.intent == NetIntent.LOGGING_OUT)
                engine.connectionManager.forceDisconnect();
            }
            // The original is finished and passed through the stall check at once, which removes
            // it from the map and flags a rebuild without waiting for the next pass.
            netItem.finish();
            this.updateLifecycleCheckIfStalled(netItem);
        }
    }

    /**
     * Three-way step per item: not started → start it and reset the idle timer; finished → remove
     * it from the map and mark for rebuild; otherwise → report it as stalled (true).
     */
    public boolean updateLifecycleCheckIfStalled(NetItem netItem) {
        boolean isStalled = false;
        if (netItem.hasStarted == false) {
            netItem.start();
            ageSinceLastIntent = 0f;
        } else if (netItem.isFinished) {
            SmartLog.log("NetManager removing item, intent: " + netItem.intent.name() + ", id: " + netItem.id);
            allItems.remove(netItem.id);
            this.mapModificationHappened = true;
        }else{
            isStalled = true;
        }
        return isStalled;
    }

    /**
     * Both the snapshot and the map are cleared, but only when the snapshot currently holds items.
     */
    public void clearAllIntents()
    {
        if (netItems.size() > 0) {
            netItems.clear();
            allItems.clear();
        }
    }

    /**
     * Returns true if any item in the snapshot has the given intent; items added since the last
     * update() rebuild are not counted.
     */
    public synchronized boolean checkDoubleIntentTypeInsertion(NetIntent typeToCheck)
    {
        boolean abort = false;
        for (NetItem nItem : netItems)
        {
            // The loop never exits early; once abort is true it stays true for the rest of the
            // scan.
            abort = (nItem.intent == typeToCheck ? true : abort);
        }
        return abort;
    }

    /**
     * Moves the first JOINING_ROOM item in sorted order forward; if no such item exists, the event
     * is treated as a general lifecycle event.
     */
    public void onRoomJoinEvent(){
        SmartLog.log("netManager.onRoomJoinEvent()");
        for (NetItem ni : netItems) {
            if (ni.intent == NetIntent.JOINING_ROOM) {
                this.updateLifecycleItem(ni);
                return;
            }
        }

        onLifecycleEvent();
    }


    /**
     * Re-sorts before picking the head, so an item added with a lower priority value since the
     * last pass is chosen first, provided it is already in the snapshot.
     */
    public void onLifecycleEvent() {
        SmartLog.log("netManager.onLifecycleEvent(), items in queue: " + netItems.size());

        if (netItems.size() <= 0) {
            SmartLog.log("netManager.onLifecycleEvent() sending default net item to the updateLifecycleItem");
            this.updateLifecycleItem(defaultNetItem);
        }else {
            this.sortItems();
            //send to the first netItem after sorting by priority (insertion order among equal priorities)
            this.updateLifecycleItem(netItems.get(0));
        }
    }

    /**
     * Routes a server reply to the item with the matching cmd; an empty cmd or no match falls back
     * to advancing the head of the queue.
     */
    public void onLifecycleEvent(String cmd)
    {
        SmartLog.log("NetManager onLifecycleEvent cmd:" + cmd);
        if (cmd.length() > 0) {
            SmartLog.log("cmd: " + cmd);
            NetItem netItem = engine.netManager.getItem(cmd);
            if (netItem != null)
            {
                this.updateLifecycleItem(netItem);
            }else {
                this.onLifecycleEvent();
            }
        }else
        {
            this.onLifecycleEvent();
        }
    }


    /**
     * Advances one item by one step based on the current connection status; it is called again on
     * each lifecycle event, so each call performs at most one transition.
     */
    public void updateLifecycleItem(NetItem item)
    {
        SmartLog.log("NetManager updateLifecycleItem item:" + item.intent.name());
        // Items reached through an event before update() started them are started here.
        if(!item.hasStarted) item.start();

        NetIntent intent = item.intent;
        if (intent == NetIntent.CREATING_ACCOUNT){

            this.updateLifecycleForCreatingAccount(item);
        }else if (intent == NetIntent.LOGGING_IN_EXISTING) {

            this.updateLifecycleForLoginExisting(item);
        }else{

            // No step is taken while DISCONNECTING; update() moves that status to DISCONNECTED
            // once the client reports it is disconnected.
            if (engine.connectionManager.getStatus() != ConnectionManager.Status.DISCONNECTING) {
                // The client is created on demand, so the isConnected() call below never runs on a
                // null client.
                if (engine.connectionManager.getSfsClient() == null)
                {
                    engine.connectionManager.initSmartFox();
                }
                // The status is promoted from CONNECTING to CONNECTED before being read, so a
                // connection that has just completed goes straight to the login branch in this
                // same call.
                if (engine.connectionManager.getSfsClient().isConnected()
                        && engine.connectionManager.currentStatus == ConnectionManager.Status.CONNECTING) {
                    engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
                }

                ConnectionManager.Status currentStatus = engine.connectionManager.currentStatus;
                // When disconnected, a connect is issued unless item.checkConnectCount() returns
                // true, in which case the item takes no step.
                if (currentStatus == ConnectionManager.Status.DISCONNECTED || engine.connectionManager.currentStatus == null) {
                    SmartLog.log("NetItem issueing sfs connect request");
                    if (!item.checkConnectCount()) {
                        engine.connectionManager.connect("203.0.113.10", "9933");
                        engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTING);
                    }
                } else if (currentStatus == ConnectionManager.Status.CONNECTING) {
                    // While still CONNECTING, connect is reissued under the same count check,
                    // since a lifecycle event reached this item before the connection finished.
                    if (!item.checkConnectCount()) {

                        engine.connectionManager.connect("203.0.113.10", "9933");

                        engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTING);

                    }
                } else if (currentStatus == ConnectionManager.Status.CONNECTED) {
                    SmartLog.log("NetItem issueing sfs login request");
                    // Login is sent only when checkLoginCount() returns false.
                    if (!item.checkLoginCount()) {
                        // A logout reached before login has nothing to undo, so the item simply
                        // finishes.
                        if (intent == NetIntent.LOGGING_OUT) {
                            item.finish();
                        } else {

                            //log in to the server with the stored details
                            String password = "";
                            // Facebook auth takes precedence over email when either the stored
                            // type or the item's pending type matches; any other type sends an
                            // empty password.
                            if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK || item.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                                password = makeFacebookPassword(engine.connectionManager.facebook_id);
                            } else if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.EMAIL || item.pendingAuthType == ConnectionManager.AuthType.EMAIL) {
                                password = engine.connectionManager.getPassword();
                            }

                            // Concatenating with "" turns a null username into the text "null"
                            // rather than passing null.
                            String un = "" + engine.connectionManager.getUsername();

                            // Guest logins, marked by either the pending auth type or the "guest"
                            // content set in loginSfsGuest(), clear both credentials.
                            if (item.pendingAuthType == ConnectionManager.AuthType.GUEST)
                            {
                                un = "";
                                password = "";
                            }

                            if (item.relevantContent != null) {
                                if (item.relevantContent.equals("guest")) {

                                    un = "";
                                    password = "";
                                }
                            }
                            // Extra login data holds the numeric id and device identifiers; the ""
                            // + prefix makes a null value become the text "null" instead of
                            // passing null.
                            ISFSObject isfsObject = new SFSObject();
                            isfsObject.putInt("uid", engine.connectionManager.getId());
                            isfsObject.putUtfString("uuid", "" + engine.uuid);
                            isfsObject.putUtfString("imei", "" + engine.imei);
                            isfsObject.putUtfString("deviceEmail", "" + engine.connectionManager.getDeviceEmail());

                            SmartLog.log("logging in uuid: " + engine.uuid);
                            SmartLog.log("logging in imei: " + engine.imei);
                            LoginRequest sfsRequest = new LoginRequest(un, password, "DraroRaZone", isfsObject);
                            engine.connectionManager.getSfsClient().send(sfsRequest);
                        }
                    }
                } else if (currentStatus == ConnectionManager.Status.LOGGED) {
                    // Once logged in, the user gets a starting position if none is set, and the
                    // status is written again as LOGGED.
                    this.setRandomPosition();
                    engine.connectionManager.setStatus(ConnectionManager.Status.LOGGED);

                    // LOGGING_IN completes through item.login(); LEAVING_ROOM is already
                    // satisfied, because LOGGED means no room is joined.
                    if (item.intent == NetIntent.LOGGING_IN) {
                        item.login();
                    } else if (intent == NetIntent.LEAVING_ROOM) {
                        SmartLog.log("NetManager updateLifecycleItem LEAVING_ROOM status is LOGGED, goal acheived");
                        engine.connectionManager.setStatus(ConnectionManager.Status.LOGGED);
                        item.finish();
                    } else if (intent == NetIntent.LOGGING_OUT) {

                        // The status becomes LOGGING_OUT, which none of the branches here handle,
                        // so the logout item waits for a later status change or is cloned when it
                        // stalls.
                        LogoutRequest sfsRequest = new LogoutRequest();
                        engine.connectionManager.getSfsClient().send(sfsRequest);
                        engine.connectionManager.setStatus(ConnectionManager.Status.LOGGING_OUT);

                    } else if (item.needsSpecificRoom) {
                        // Only a JOINING_ROOM item sends a join, and only while
                        // checkAttemptCount() returns false; other room-bound items wait here.
                        if (intent == NetIntent.JOINING_ROOM && !item.checkAttemptCount())
                            this.sendRoomJoinRequest(item.relevantRoom.getName());
                    } else {
                        // Items that need no specific room are passed to the room manager with the
                        // official-user flag.
                        engine.roomManager.onConnectionLost(engine.connectionManager.isOFFICIAL_USER());
                    }
                } else if (currentStatus == ConnectionManager.Status.IN_A_ROOM) {
                    // The current room name is refreshed on a best-effort basis; a failure is
                    // printed and ignored.
                    if (engine.connectionManager.getSfsClient() != null) {
                        try
                        {
                            currentRoom = engine.connectionManager.getSfsClient().getLastJoinedRoom().getName();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }


                    // A failure in the item's own in-room request is tracked as an event and
                    // finishes the item, so it is removed instead of stalling into retries.
                    try {
                        item.whenInRoom();
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                        engine.actionResolver.trackEvent("error","net intent error" ,e.toString());
                        item.finish();
                    }
                }
            }
        }
    }

    /**
     * Looks the room up by name and delegates to the RoomCG overload, which applies the
     * holding-room rule.
     */
    private void sendRoomJoinRequest(String roomName)
    {
        RoomCG room = engine.roomManager.getRoom(roomName);
        this.sendRoomJoinRequest(room);
    }

    /**
     * Checks the snapshot for an unfinished join to the named room; an item added since the last
     * update() is not seen.
     */
    public boolean isAlreadyAttemptingRoomJoinOnSameRoom(String roomName)
    {
        for (NetItem netItem : netItems)
        {
            if (netItem.intent == NetIntent.JOINING_ROOM && netItem.relevantRoom.getName().equals(roomName) && !netItem.isFinished) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any unfinished JOINING_ROOM item in the snapshot counts; joinRoom() uses this to refuse a
     * second join.
     */
    public boolean isAlreadyAttemptingRoomJoinAtAll()
    {
        for (NetItem netItem : netItems)
        {
            if (netItem.intent == NetIntent.JOINING_ROOM  && !netItem.isFinished) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both helpers look up a room by a fixed name and send it through the overload that may
     * redirect to the holding room.
     */
    private void sendDefaultRoomJoinRequest() {
        RoomCG roomCG = engine.roomManager.getRoom("DubSmash 1");
        this.sendRoomJoinRequest(roomCG);
    }

    private void sendHoldingRoomJoinRequest()
    {

        RoomCG roomCG = engine.roomManager.getRoom("CGEntry");
        this.sendRoomJoinRequest(roomCG);
    }

    /**
     * Users who are not official are always sent to the holding room, whatever room was asked for.
     */
    private void sendRoomJoinRequest(RoomCG room)
    {
        SmartLog.log("NetManager.sendRoomJoinRequest() room: " + room.getName());
        if (room != engine.roomManager.getHoldingRoom() && !engine.connectionManager.isOFFICIAL_USER())
        {
            room = engine.roomManager.getHoldingRoom();
        }

        // The attempt is recorded before the request is sent.
        engine.roomManager.setCurrentAttemptingToJoinRoom(room);

        engine.connectionManager.getSfsClient().send(new JoinRoomRequest(room.getName()));
    }

    public String makeFacebookPassword(String fb_id)
    {
        String finalPassword = fb_id;

        finalPassword = finalPassword.replace('1','7');
        finalPassword = finalPassword.replace('2','3');
        finalPassword = finalPassword.replace('4','6');
        finalPassword = finalPassword.replace('9','5');

        finalPassword = "p" + finalPassword;

        return finalPassword;
    }

    /**
     * Sets a random position only when the user has no valid x. A missing client, missing self or
     * missing variable makes the read throw, which leaves x at -1.
     */
    public void setRandomPosition()
    {
        int currentX = -1;
        try {
            currentX = engine.connectionManager.getSfsClient().getMySelf().getVariable("x").getIntValue();
        }catch (Exception e)
        {

        }

        List<UserVariable> list = new ArrayList<UserVariable>();
        if (currentX < 0) {
            // nextDouble() gives values in [0, 1), so both coordinates start inside the unit
            // square.
            list.add(new SFSUserVariable("x", engine.generator.nextDouble()));
            list.add(new SFSUserVariable("y", engine.generator.nextDouble()));

            // Only a positive id is sent; guest ids from loginSfsGuest() are negative and are
            // never sent.
            if (engine.connectionManager.getId() > 0)
            {
                list.add(new SFSUserVariable("uid", engine.connectionManager.getId()));
            }

            engine.connectionManager.getSfsClient().send(new SetUserVariablesRequest(list));
        }
    }

    /**
     * Account-creation steps: connect if needed, then send the registration extension request once
     * the client is CONNECTED or IN_A_ROOM. No login is needed first.
     */
    public void updateLifecycleForCreatingAccount(NetItem item)
    {

        SmartLog.log("NetManager NetItem.onDispatchForCreatingAccount() " + engine.connectionManager.un );

        if (engine.connectionManager.getSfsClient() == null)
        {
            engine.connectionManager.initSmartFox();
        }

        if (engine.connectionManager.getSfsClient().isConnected() && engine.connectionManager.currentStatus == ConnectionManager.Status.CONNECTING)
        {
            engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
        }

        ConnectionManager.Status currentStatus = engine.connectionManager.currentStatus;
        // Returning on checkConnectCount() leaves the item untouched; it is cloned or dropped when
        // it stalls.
        if (currentStatus == ConnectionManager.Status.DISCONNECTED || currentStatus == null)
        {
            if (item.checkConnectCount()) return;

            engine.connectionManager.connect("203.0.113.10","9933");

            engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTING);
        }else if (currentStatus == ConnectionManager.Status.CONNECTED || currentStatus == ConnectionManager.Status.IN_A_ROOM)
        {
            SmartLog.log("NetManager connected for creating account, about to try ");

            // Each send is gated by checkAttemptCount(), so repeated lifecycle events do not
            // resend without limit.
            if (item.checkAttemptCount()) return;

            ISFSObject params = new SFSObject();
            // The values come from the fields that createAccount() stored on connectionManager, so
            // createAccount() must run before this step.
            params.putUtfString("username", engine.connectionManager.un);
            params.putUtfString("password", engine.connectionManager.getPassword());
            params.putUtfString("regEmail", engine.connectionManager.getRegEmail());
            // auth_type is left out entirely for any type other than Facebook or email.
            if (item.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) params.putUtfString("auth_type", "facebook");
            else if (item.pendingAuthType == ConnectionManager.AuthType.EMAIL) params.putUtfString("auth_type", "email");
            params.putUtfString("avatar_path", engine.connectionManager.getAvatarPath());
            params.putByteArray("salt",engine.connectionManager.salt);
            params.putUtfString("facebook_id", engine.connectionManager.facebook_id);
            params.putUtfString("app_name", "Chat for Dubsmash");
            params.putUtfString("app_version", "1.06822");
            // Desktop builds send a fixed locale string instead of engine.locale.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop)
                params.putUtfString("locale", "Desktopia");
            else
                params.putUtfString("locale", (engine.locale));
            params.putUtfString("uuid", engine.uuid);
            params.putUtfString("deviceEmail", engine.connectionManager.getDeviceEmail());
            params.putUtfString("imei", engine.imei);
            params.putInt("age", engine.connectionManager.getAge());
            // only the keys are logged, the values include the password and salt
            SmartLog.log("Create params: " + params.getKeys());
            // sendExtensionRequest() adds the item id and cmd before sending.
            sendExtensionRequest(item, params);
        }

        // This runs after the send, so currentRoom is refreshed whenever the item is handled while
        // in a room.
        if (currentStatus == ConnectionManager.Status.IN_A_ROOM)
            currentRoom = engine.connectionManager.getSfsClient().getLastJoinedRoom().getName();
    }

    /**
     * Existing-account sign-in: log into the zone with empty credentials, join the holding room,
     * then send the real username and password through an extension request.
     */
    public void updateLifecycleForLoginExisting(NetItem item)
    {

        if (engine.connectionManager.getSfsClient() == null)
        {
            engine.connectionManager.initSmartFox();
        }

        // The status is read before the promotion below, so a connection that has just completed
        // is handled as CONNECTING on this call, which matches no branch. The promoted CONNECTED
        // status is acted on at the next event.
        ConnectionManager.Status currentStatus = engine.connectionManager.currentStatus;
        if (engine.connectionManager.getSfsClient().isConnected() && engine.connectionManager.currentStatus == ConnectionManager.Status.CONNECTING)
        {
            engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
        }

        if (currentStatus == ConnectionManager.Status.DISCONNECTED || currentStatus == null)
        {
            if (item.checkConnectCount()) return;

            engine.connectionManager.connect("203.0.113.10","9933");

            engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTING);

        }else if (currentStatus == ConnectionManager.Status.CONNECTED )
        {
            // The status is set again to CONNECTED after the anonymous login is sent.
            if (!item.checkLoginCount()) {
                SmartLog.log("Logging in **********");
                engine.connectionManager.getSfsClient().send(new LoginRequest("", "", "DraroRaZone"));
                engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
            }
        }else if (currentStatus == ConnectionManager.Status.LOGGED)
        {
            SmartLog.log("onDispatchForLoginExisting, LOGGED ");
            // Once the anonymous login succeeds, the holding room is joined; the credentials are
            // sent only after the room join.
            this.sendHoldingRoomJoinRequest();

        }else if (currentStatus == ConnectionManager.Status.IN_A_ROOM)
        {
            currentRoom = engine.connectionManager.getSfsClient().getLastJoinedRoom().getName();

            // The current room is recorded before the attempt-count check, so it updates even when
            // no request is sent.
            if (item.checkAttemptCount()) return;

            SmartLog.log("onDispatchForLoginExisting, IN_A_ROOM ");
            ISFSObject params = new SFSObject();
            // The credentials stored by loginSfsExistingEmail() are sent under the keys "un" and
            // "pw".
            params.putUtfString("un", engine.connectionManager.un);
            params.putUtfString("pw", engine.connectionManager.getPassword());
            sendExtensionRequest(item,params);
            SmartLog.log("onDispatchForLoginExisting, send LOGIN_EXISTING extension request ");
        }
    }

    /**
     * Finishes the item only when the snapshot is non-empty and the item is non-null; removal
     * happens on the next update() pass.
     */
    public void onExtensionResponse(NetItem netItem) {
        if (netItems.size() > 0) {
            if (netItem != null) netItem.finish();
        }
    }

    public void facebookUserInfoGotten(String firstName, String facebookId)
    {
        SmartLog.log("netManager.facebookUserInfoGotten()");
        SmartLog.log("facebookId: " + facebookId);
        SmartLog.log("un: " + firstName);
        // While a Facebook upgrade is pending, every callback is ignored until
        // setUpdateAuthFinished().
        if (updatingAccountAuth) SmartLog.log("netManager.facebookUserInfoGotten() returning, updatingAccountAuth");
        else
        {
            // Existing credentials of a non-official user switch to a Facebook login using the
            // stored name and id.
            if (engine.connectionManager.isCREDENTIALS_EXIST() && engine.connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL)
            {
                SmartLog.log("Credentials exist and not official user, calling to log in with fb creds");
                this.loginSfsFacebook(engine.connectionManager.un, facebookId, engine.connectionManager.getId(), false);
            }else if (engine.connectionManager.getUserType() == ConnectionManager.UserType.OFFICIAL && engine.connectionManager.getAuthType() != ConnectionManager.AuthType.FACEBOOK)
            {
                // An official user whose auth is not Facebook gets Facebook added to the account
                // instead of a new login.
                SmartLog.log("Adding facebook upgrade...");
                addFacebookFunctionalityToAccount(facebookId);
            }else if (engine.connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL && !engine.connectionManager.isCREDENTIALS_EXIST())
            {
                // With no credentials, the Facebook id is first looked up on the server;
                // facebookConnectedAccountFound() continues the flow when a match is found. An
                // official user already on Facebook matches no branch and nothing happens.
                SmartLog.log("Credentials don't exist and not official user, querying facebook ID in game db");
                engine.connectionManager.facebook_id = facebookId;
                engine.connectionManager.setFacebook_name(firstName);
                engine.startWaitingOverlay("Finding account...");
                this.checkFacebookIDRegistered(facebookId, false);
            }
        }
    }

    /**
     * Handles the server's match for a Facebook id: it reads "un" and "user_id" from params,
     * stores them with the derived password, resets the engine systems and logs in.
     */
    public void facebookConnectedAccountFound(ISFSObject params)
    {
        String myUserName = params.getUtfString("un");
        SmartLog.log("netManager.facebookConnectedAccountFound() " + myUserName);

        engine.connectionManager.setUsername(myUserName);
        int userId = params.getInt("user_id");
        engine.connectionManager.setId(userId);
        engine.connectionManager.setPassword(this.makeFacebookPassword(engine.connectionManager.getFacebookId()));
        engine.alertManager.alert("Welcome back, " + myUserName + "!");
        engine.stopWaitingOverlay();

        // if already has the messaging screens initialized
        engine.unInitSystems();
        // Systems are uninitialized before the room manager is told an account exists, so they are
        // set up again for the new account.
        engine.roomManager.onAccountCreated();

        this.loginSfsFacebook(engine.connectionManager.un, engine.connectionManager.getFacebookId(), engine.connectionManager.getId(), false);
    }

    /**
     * Sets updatingAccountAuth before queuing, so further Facebook callbacks are ignored until the
     * upgrade reports back through setUpdateAuthFinished().
     */
    public void addFacebookFunctionalityToAccount(String facebookId)
    {
        updatingAccountAuth = true;

        engine.connectionManager.facebook_id = facebookId;

        NetItem netItem = this.addNewItem(NetIntent.UPDATING_AUTH_FACEBOOK,false);
        netItem.setLifecycleRelated(true);

        netItem.pendingAuthType = ConnectionManager.AuthType.FACEBOOK;
        netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;
    }

    /**
     * Does nothing when a LOGGING_IN item is already in the snapshot.
     */
    public void loginSfsFacebook(String un, String facebook_id, int id, boolean needsSpecificRoom)
    {
        if (this.checkDoubleIntentTypeInsertion(NetIntent.LOGGING_IN))
        {
            SmartLog.log("netManager.loginSfsFacebook() returning, already a LOGGING_IN item active");
        }
        else {
            // The logout is queued before the login, so it has the smaller id and comes first
            // among equal priorities; the session is ended before the Facebook login starts.
            addNewBlockingItem(NetIntent.LOGGING_OUT, needsSpecificRoom);

            SmartLog.log("netManager.loginSfsFacebook()");
            SmartLog.log("facebookId: " + facebook_id);
            SmartLog.log("un: " + un);
            SmartLog.log("id: " + id);

            // Credentials are written to connectionManager before the login item is queued, since
            // updateLifecycleItem() reads them from there.
            engine.connectionManager.setId(id);
            engine.connectionManager.un = un;
            engine.connectionManager.setPassword(makeFacebookPassword(facebook_id));
            engine.connectionManager.facebook_id = facebook_id;

            NetItem netItem = addNewBlockingItem(NetIntent.LOGGING_IN, needsSpecificRoom);
            netItem.setLifecycleRelated(true);

            netItem.pendingAuthType = ConnectionManager.AuthType.FACEBOOK;
            netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;
        }
    }

    /**
     * Only the details are stored; needsSpecificRoom is not used, and
     * createAccountFromStoredRegDetails() always passes false.
     */
    public void storeAccountReg(String un, String email, String pw, ConnectionManager.AuthType authType, boolean needsSpecificRoom, String facebook_id)
    {
        regDetails.set(un, email, pw, authType, facebook_id);
    }

    public void createAccountFromStoredRegDetails()
    {
        createAccount(regDetails.un, regDetails.email, regDetails.pw, regDetails.authType, false, regDetails.facebookId);
    }

    /**
     * Queues a blocking CREATING_ACCOUNT item and writes all details to connectionManager, where
     * updateLifecycleForCreatingAccount() reads them. Nothing happens if one is already in the
     * snapshot.
     */
    public void createAccount(String un, String email, String pw, ConnectionManager.AuthType authType, boolean needsSpecificRoom, String facebook_id)
    {

        if (!checkDoubleIntentTypeInsertion(NetIntent.CREATING_ACCOUNT)) {

            engine.startWaitingOverlay("Creating account...");

            SmartLog.log("netManager.createAccount()");
            SmartLog.log("un: " + un);
            SmartLog.log("facebookId: " + facebook_id);

            NetItem netItem = addNewBlockingItem(NetIntent.CREATING_ACCOUNT, needsSpecificRoom);
            netItem.setLifecycleRelated(true);

            // A fresh salt is created for each call; it is used for the email password and is also
            // sent with the registration.
            byte[] salt = engine.connectionManager.getNewSalt();
            String avatarPathDirect = "";


            engine.actionResolver.checkSnsReg();

            if (authType == ConnectionManager.AuthType.FACEBOOK) {
                avatarPathDirect = "fb/" + facebook_id;
                netItem.pendingAuthType = ConnectionManager.AuthType.FACEBOOK;
                engine.connectionManager.setPassword(makeFacebookPassword(facebook_id));
            }else if (authType == ConnectionManager.AuthType.EMAIL)
            {
                int randInt = 1;
                // nextInt(16) + 1 picks one of generic1 to generic16.
                randInt = engine.generator.nextInt(16) + 1;
                avatarPathDirect = "generic/generic" + randInt;

                netItem.pendingAuthType = ConnectionManager.AuthType.EMAIL;
                // For email accounts the password is stored in its encrypted form, and that form
                // is what the registration request sends.
                String encryptedPassword = engine.connectionManager.encryptPassword(pw,salt);
                engine.connectionManager.setPassword(encryptedPassword);
            }

            netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;
            engine.connectionManager.un = un;

            // Any other auth type leaves the password unset, so it is set to "" to keep a non-null
            // string for the request.
            if (engine.connectionManager.getPassword() == null) engine.connectionManager.setPassword("");

            if (email != null) engine.connectionManager.setRegEmail(email);
            else engine.connectionManager.setRegEmail("");

            engine.connectionManager.setAvatarPath(avatarPathDirect);
            engine.connectionManager.facebook_id = facebook_id;
            engine.connectionManager.salt = salt;
            // Marks the session as a new user on connectionManager.
            engine.connectionManager.NEW_USER = true;
        }
    }

    /**
     * Queues a guest login and a join of the holding room; the "guest" content makes
     * updateLifecycleItem() send empty credentials.
     */
    public void loginSfsGuest()
    {
        SmartLog.log("netManager.loginSfsGuest()");
        if (!checkDoubleIntentTypeInsertion(NetIntent.LOGGING_IN)) {

            NetItem netItem = addNewBlockingItem(NetIntent.LOGGING_IN, false);
            netItem.setLifecycleRelated(true);
            netItem.relevantContent = "guest";

            int range = 979999;

            // nextInt(979999) gives 0 to 979998; adding 2001 gives 2001 to 981999; negating and
            // subtracting 1 gives -2002 to -982000. Guest ids are therefore always negative, which
            // setRandomPosition() relies on when it skips the uid.
            int newId = (engine.generator.nextInt(range) + 2001) * -1 - 1;

            netItem.pendingUserType = ConnectionManager.UserType.GUEST;
            netItem.pendingAuthType = ConnectionManager.AuthType.GUEST;
            engine.connectionManager.setId(newId);
            engine.connectionManager.un = "";
            engine.connectionManager.setPassword("");

            // The join is queued after the login, so it has a later id than the login item.
            this.joinRoom(engine.roomManager.getHoldingRoom(), null);
        }
    }

    /**
     * Stores the given id, username and plain password for the email path; the lifecycle login
     * step sends them.
     */
    public void loginSfsEmail(String un, String pw, int id, boolean needsSpecificRoom){

        if (!checkDoubleIntentTypeInsertion(NetIntent.LOGGING_IN)) {

            NetItem netItem = addNewBlockingItem(NetIntent.LOGGING_IN, needsSpecificRoom);
            netItem.setLifecycleRelated(true);

            SmartLog.log("netManager.loginSfs()");
            SmartLog.log("un: " + un);
            SmartLog.log("id: " + id);

            netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;
            netItem.pendingAuthType = ConnectionManager.AuthType.EMAIL;
            engine.connectionManager.setId(id);
            engine.connectionManager.un = un;
            engine.connectionManager.setPassword(pw);
        }
    }

    public void loginSfsExistingEmail(String un, String pw, boolean needsSpecificRoom)
    {
        // Guarded only against another LOGGING_IN_EXISTING item; a plain LOGGING_IN already queued
        // does not stop it.
        if (!checkDoubleIntentTypeInsertion(NetIntent.LOGGING_IN_EXISTING)) {

            engine.startWaitingOverlay("Attempting sign-in...");

            NetItem netItem = addNewBlockingItem(NetIntent.LOGGING_IN_EXISTING, needsSpecificRoom);
            netItem.setLifecycleRelated(true);

            SmartLog.log("netManager.loginSfsExisting()");
            SmartLog.log("un: " + un);

            engine.actionResolver.checkSnsReg();
            engine.connectionManager.un = un;
            engine.connectionManager.setPassword(pw);

            netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;
            netItem.pendingAuthType = ConnectionManager.AuthType.EMAIL;
        }
    }

    /**
     * Refuses to queue while any join is unfinished. Otherwise a leave is queued before the join
     * when the user is in a different room, so the leave has the earlier id.
     */
    public void joinRoom(RoomCG room, RoomGroupCG roomGroup) {
        boolean alreadyJoining = isAlreadyAttemptingRoomJoinAtAll();
        if (alreadyJoining)
        {
            SmartLog.log("NetManager joinRoom() isAlreadyAttemptingRoomJoinAtAll() returns true, aborting join");
        }else{

                RoomCG currentRoom = engine.roomManager.getCurrentRoom();
                // Rooms are compared by reference, so a different RoomCG object for the same room
                // still causes a leave.
                if (currentRoom != null && currentRoom != room)
                {
                    NetItem leaveRoom = addNewBlockingItem(NetIntent.LEAVING_ROOM, true);
                    leaveRoom.relevantRoom = engine.roomManager.getCurrentRoom();
                }
                NetItem netItem = addNewBlockingItem(NetIntent.JOINING_ROOM, true);
                netItem.relevantRoom = room;
                netItem.setLifecycleRelated(true);
        }
    }

    public void getWallOverview()
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_WALL_OVERVIEW, false);
    }

    public void getStats(UserCG user, boolean needsSpecificRoom)
    {
        SmartLog.log("NetManager receieved rewuest to get stats, user: " + user.username);

        // Plain requests like this one only queue an item with its inputs; the item builds and
        // sends its own request once it reaches IN_A_ROOM.
        NetItem netItem = addNewItem(NetIntent.GETTING_STATS, needsSpecificRoom);
        netItem.relevantUser = user;
    }

    public void pingHello()
    {
        SmartLog.log("NetManager receieved request to ping hello ");

        NetItem netItem = addNewItem(NetIntent.PINGING_HELLO, false);
    }

    public void setTagline(String tag, boolean needsSpecificRoom)
    {
        SmartLog.log("NetManager receieved rewuest to set tagline, tag: " + tag);

        NetItem netItem = addNewItem(NetIntent.SETTING_TAGLINE, needsSpecificRoom);
        netItem.relevantContent = tag;
    }

    public void checkUsernameAvailability(String un, boolean needsSpecificRoom)
    {
        un = un.trim();

        NetItem netItem = addNewItem(NetIntent.CHECKING_USERNAME_AVAILABILITY, needsSpecificRoom);
        netItem.relevantContent = un;
    }

    public void checkFacebookIDRegistered(String facebookId, boolean needsSpecificRoom)
    {

        NetItem netItem = addNewItem(NetIntent.CHECKING_FACEBOOK_ID_REGISTERRED, needsSpecificRoom);
        netItem.relevantContent = facebookId;
    }

    public void setAvatarImage(String fileName)
    {
        SmartLog.log("NetManager receieved request to set image, fileName: " + fileName);
        SmartLog.log("NetManager engine.connectionManager.id: " + engine.connectionManager.getId());

        NetItem netItem = addNewItem(NetIntent.SETTING_AVATAR_IMAGE,false);
        // A priority value of 3.4 places this item relative to others by the ascending sort; the
        // avatar path is stored locally at once, before the server confirms it.
        netItem.setPriority(3.4f);
        engine.connectionManager.setAvatarPath(fileName);
        netItem.relevantContent = fileName;

    }

    public void addFriend(UserCG withUser, boolean needsSpecificRoom)
    {
        SmartLog.log("NetManager receieved rewuest to add friend, user: " + withUser.username);
        // The friend flag is set locally and the buddy request is sent directly, outside the
        // queue, in addition to queuing the ADDING_FRIEND item.
        withUser.setIsFriend(true);
        NetItem netItem = addNewItem(NetIntent.ADDING_FRIEND, needsSpecificRoom);
        netItem.relevantUser = withUser;
        AddBuddyRequest buddyRequest = new AddBuddyRequest(withUser.username);
        engine.connectionManager.getSfsClient().send(buddyRequest);
    }

    public void updateLikingUser(UserCG withUser, boolean state)
    {
        NetItem netItem = addNewItem(NetIntent.UPDATE_USER_LIKING, false);
        netItem.relevantUser = withUser;
        netItem.relevantBoolean = state;
    }

    public void reportUser(UserCG withUser, String reason)
    {
        SmartLog.log("NetManager receieved rewuest to flag, user: " + withUser.username);
        NetItem netItem = addNewItem(NetIntent.REPORTING_USER, false);
        netItem.relevantUser = withUser;
        netItem.relevantContent = reason;
    }

    /**
     * Report and wall methods build the request params up front and attach them with
     * setParamsPreConfig(), so the item does not need to hold the thread, post or response
     * objects.
     */
    public void reportThread(WallThread thread, String reason)
    {
        NetItem netItem = addNewItem(NetIntent.REPORTING_THREAD, false);

        ISFSObject params = new SFSObject();
        params.putInt("wall_id",thread.getWall().getId());
        params.putInt("thread_id",thread.getId());
        params.putUtfString("flagType", reason);

        netItem.setParamsPreConfig(params);
    }

    public void reportPost(WallPost post, String reason)
    {
        NetItem netItem = addNewItem(NetIntent.REPORTING_POST, false);

        ISFSObject params = new SFSObject();
        params.putInt("wall_id",post.getThread().getWall().getId());
        params.putInt("thread_id",post.getThread().getId());
        params.putInt("post_id", post.getId());
        params.putUtfString("flagType", reason);

        netItem.setParamsPreConfig(params);
    }

    public void reportResponse(WallResponse response, String reason)
    {
        NetItem netItem = addNewItem(NetIntent.REPORTING_RESPONSE, false);

        ISFSObject params = new SFSObject();
        params.putInt("wall_id", response.getPost().getThread().getWall().getId());
        params.putInt("thread_id", response.getPost().getThread().getId());
        params.putInt("post_id", response.getPost().getId());
        params.putInt("response_id", response.getId());
        params.putUtfString("flagType",reason);

        netItem.setParamsPreConfig(params);
    }

    public void removeFriend(UserCG withUser, boolean needsSpecificRoom)
    {
        SmartLog.log("NetManager receieved rewuest to remove friend, user: " + withUser.username);

        // Mirrors addFriend(): the local flag is cleared and the buddy removal is sent at once,
        // alongside the queued item.
        withUser.setIsFriend(false);

        NetItem netItem = addNewItem(NetIntent.REMOVING_FRIEND, needsSpecificRoom);
        netItem.relevantUser = withUser;
        RemoveBuddyRequest buddyRequest = new RemoveBuddyRequest(withUser.username);
        engine.connectionManager.getSfsClient().send(buddyRequest);
    }

    public void blockUser(UserCG withUser)
    {
        NetItem netItem = addNewItem(NetIntent.BLOCKING_USER, false);
        netItem.relevantUser = withUser;
    }

    public void unblockUser(UserCG withUser)
    {
        NetItem netItem = addNewItem(NetIntent.UNBLOCKING_USER, false);
        netItem.relevantUser = withUser;
    }

    public void lookupFacebookFriendsWithApp()
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_FACEBOOK_USERS, false);
    }

    public void getAvatarInfo(UserCG withUser, boolean needsSpecificRoom)
    {
        SmartLog.log("Getting avatar info: " + withUser.username);

        NetItem netItem = addNewItem(NetIntent.GETTING_AVATAR_INFO, needsSpecificRoom);
        netItem.relevantUser = withUser;
    }

    public void getProfileInfo(UserCG withUser, boolean needsSpecificRoom)
    {
        SmartLog.log("Getting profile info: " + withUser.username);

        NetItem netItem = addNewItem(NetIntent.GETTING_PROFILE_INFO, needsSpecificRoom);
        netItem.relevantUser = withUser;
    }

    public void getSNSInfo(UserCG withUser)
    {
        SmartLog.log("Getting avatar info: " + withUser.username);

        NetItem netItem = addNewItem(NetIntent.GETTING_SNS_INFO, false);
        netItem.relevantUser = withUser;
        // relevantString carries a fixed tag that is passed to the GETTING_SNS_INFO item.
        netItem.relevantString = "SEND_CHALLENGE_REMINDER";
    }


    public void logInfo(boolean needsSpecificRoom)
    {
        engine.actionResolver.checkSnsReg();

        NetItem netItem = addNewItem(NetIntent.LOGGING_INFO, needsSpecificRoom);
    }

    public void checkReviewerMode()
    {
        if ("google_play".equalsIgnoreCase("GOOGLE_PLAY")) {
            engine.initializer.setReviewModeChecked();
        }
        else {
            NetItem netItem = addNewItem(NetIntent.CHECKING_REVIEWER_MODE, false);
        }
    }

    public void getFriends(UserCG withUser, boolean needsSpecificRoom)
    {

        NetItem netItem = addNewItem(NetIntent.GETTING_FRIENDS, needsSpecificRoom);
        netItem.relevantUser = withUser;
    }

    public void getBlocked(UserCG withUser, boolean needsSpecificRoom)
    {

        NetItem netItem = addNewItem(NetIntent.GETTING_BLOCKED, needsSpecificRoom);
        netItem.relevantUser = withUser;
    }

    public void getRandomUsers()
    {

        NetItem netItem = addNewItem(NetIntent.GETTING_RANDOM_USERS, false);
    }

    public void searchUsers(String searchTerm, boolean needsSpecificRoom)
    {

        NetItem netItem = addNewItem(NetIntent.SEARCHING_USERS, needsSpecificRoom);
        netItem.relevantContent = searchTerm;
    }


    /**
     * Adds the item's id as "requestId" and its cmd to the params, then sends the request under
     * that same cmd; the params object is changed in place.
     */
    public void sendExtensionRequest(NetItem netItem, ISFSObject params)
    {
        params.putInt("requestId",netItem.id);
        params.putUtfString("cmd", netItem.cmd);
        engine.connectionManager.getSfsClient().send(new ExtensionRequest(netItem.cmd ,params));
    }

    /**
     * Linear scan over all NetIntent values; returns null when no cmd matches.
     */
    public NetIntent getIntentFromCmd(String cmd)
    {
        for (NetIntent s : NetIntent.values()) {
            if (s.getCmd().equals(cmd)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Client-side throttle: after a post at t = 10000 ms, calls before 12000 ms only alert and
     * return false; the time is recorded only when the message is queued.
     */
    public boolean addChat(String msg, boolean needsSpecificRoom) {

        boolean sent = false;
        //limit chat posting with a user interface time out
        if (System.currentTimeMillis() < lastChatTime + 2000L)
        {
            engine.alertManager.alert("You must wait longer between chat message posts");
        }else {
            lastChatTime = System.currentTimeMillis();
            NetItem netItem = addNewItem(NetIntent.SUBMITTING_CHAT, needsSpecificRoom);
            netItem.relevantContent = msg;
            sent = true;
        }
        return sent;
    }

    /**
     * Uses its own timestamp, so chat posts and private messages are throttled separately, each at
     * 2000 ms.
     */
    public boolean sendPrivateMessage(String msg, UserCG recipient) {
        boolean sent = false;
        if (System.currentTimeMillis() < lastPMTime + 2000L)
        {
            engine.alertManager.alert("You must wait longer between sending private messages");
        }else {
            lastPMTime = System.currentTimeMillis();
            NetItem netItem = addNewItem(NetIntent.SENDING_PRIVATE_MESSAGE, false);
            netItem.relevantContent = msg;
            netItem.relevantUser = recipient;
            sent = true;
        }
        return sent;
    }

    public void getPrivateMessageThread(UserCG user)
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_PRIVATE_MESSAGE_THREAD, false);
        netItem.relevantUser = user;
    }

    public void getPrivateMessagesOverview()
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_PRIVATE_MESSAGES_OVERVIEW, false);
    }

    /**
     * Queues only a blocking LOGGING_OUT; the lifecycle step sends the logout once the status is
     * LOGGED.
     */
    public void logOutDangerous()
    {
        NetItem netItem = addNewBlockingItem(NetIntent.LOGGING_OUT, false);
    }

    public void subscribeToGroup(String groupName) {
        SmartLog.log("NetManager subscribeToGroup() groupName: " + groupName);

        // Subscribes only when the client's room manager does not already hold the group, so
        // repeated calls send nothing.
        if (!engine.connectionManager.getSfsClient().getRoomManager().containsGroup(groupName)) {
            SubscribeRoomGroupRequest request = new SubscribeRoomGroupRequest(groupName);
            engine.connectionManager.getSfsClient().send(request);
        }
    }

    public void unsubscribeToGroup(String groupName) {
        SmartLog.log("NetManager unsubscribeToGroup() groupName: " + groupName);

        // don't unsubscribe from current room group
        try {
            // When there is no current room, this throws and the error is only logged, so the
            // unsubscribe goes ahead.
            boolean isCurrentlyInRoom = engine.roomManager.getCurrentRoom().getRoomGroup().getName().equals(groupName);
            if (isCurrentlyInRoom) {
                SmartLog.log("NetManager unsubscribeToGroup() RETURNING, will not unsubscribe from current room group!" + groupName);
                return;
            }
        } catch (Exception e)
        {
            SmartLog.log("NetManager unsubscribeToGroup() Error comparing to current room");
        }

        // Unsubscribes only when the group is currently known to the client.
        if (engine.connectionManager.getSfsClient().getRoomManager().containsGroup(groupName)) {
            UnsubscribeRoomGroupRequest request = new UnsubscribeRoomGroupRequest(groupName);
            engine.connectionManager.getSfsClient().send(request);
        }
    }

    public void getRoomGroupUCounts(String groupName) {
        SmartLog.log("NetManager getRoomGroupUCounts() groupName: " + groupName);

        NetItem netItem = addNewItem(NetIntent.GETTING_ROOM_GROUP_UCOUNTS, false);
        netItem.relevantContent = groupName;
    }

    public void getRoomGroupsOverview()
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_ROOM_GROUPS, false);
    }

    public void getRoomPersistedMessages(String roomName)
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_ROOM_PERS_MESSAGES, false);
        netItem.relevantContent = roomName;
    }

    public void moveAvatar(float x, float y)
    {
        SmartLog.log("NetManager moveAvatar " + x, SmartLog.LogFocus.UI);
        // Position updates are sent only for official users and go straight to the client as user
        // variables, not through the queue.
        if (engine.connectionManager.isOFFICIAL_USER()) {
            List<UserVariable> list = new ArrayList<UserVariable>();
            list.add(new SFSUserVariable("x", Double.valueOf(x)));
            list.add(new SFSUserVariable("y", Double.valueOf(y)));
            SmartLog.log("NetManager SetUserVariablesRequest " + x, SmartLog.LogFocus.UI);
            engine.connectionManager.getSfsClient().send(new SetUserVariablesRequest(list));
        }
    }

    public void setUserCorrespondenceViewed(UserCG withUser)
    {
        NetItem netItem = addNewItem(NetIntent.SETTING_CORRESPONDENCE_VIEWED, false);
        netItem.relevantUser = withUser;
    }

    public void updatePreference(PrefType prefName, boolean value)
    {
        // Preferences are queued only for official users; the enum name is sent as the preference
        // key.
        if (engine.connectionManager.isOFFICIAL_USER()) {
            NetItem netItem = addNewItem(NetIntent.UPDATE_USER_PREFERENCE, false);
            netItem.relevantContent = prefName.name();
            netItem.relevantBoolean = value;
        }
    }

    public void deleteCorrespondenceHistory(UserCG withUser)
    {
        NetItem netItem = addNewItem(NetIntent.DELETING_CORRESPONDENCE_HISTORY, false);
        netItem.relevantUser = withUser;
    }

    public void checkUploadRights(AssetCacher.PhotoType photoType)
    {
        // The photo type is registered and the waiting overlay shown before the rights check is
        // queued.
        engine.assetCacher.registerRequestingPhotoType(photoType);
        engine.startWaitingOverlay("Opening photo editor...");

        NetItem netItem = addNewItem(NetIntent.CHECKING_UPLOAD_RIGHTS, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("type", photoType.name());
        netItem.setParamsPreConfig(params);
    }

    /**
     * Resets the stored registration details to empty strings and the PENDING auth type.
     */
    public void clearRegInfo()
    {
        regDetails.set("", "", "", ConnectionManager.AuthType.PENDING, "");
    }

    public void submitNewWallThread(String title, String content, RoomGroupCG group, boolean isAnon, String imagePath, Color color)
    {
        NetItem netItem = addNewItem(NetIntent.SUBMITTING_WALL_THREAD, false);
        netItem.relevantRoomGroup = group;
        netItem.relevantContent = content;
        netItem.relevantString = title;
        netItem.relevantBoolean = isAnon;
        // Colour and image path are held on the wall manager, while the text fields travel on the
        // item.
        engine.wallManager.setPendingNewThreadColor(color);
        engine.wallManager.setPendingNewThreadImagePath(imagePath);
        SmartLog.log("NetManager submitNewWallThread() roomGroup:" + group.getName(), SmartLog.LogFocus.NET_INTENTS);
    }

    public void submitNewWallPost(String content, WallThread thread, boolean isAnon, String imagePath)
    {
        NetItem netItem = addNewItem(NetIntent.SUBMITTING_WALL_POST, false);

        ISFSObject params = new SFSObject();
        params.putInt("rg_id", thread.getWall().getId());
        params.putInt("th_id", thread.getId());
        params.putUtfString("t_c", content);
        params.putBool("i_a", isAnon);
        params.putUtfString("i_p", imagePath);

        netItem.setParamsPreConfig(params);
    }

    public void submitNewWallResponse(String content, WallPost post)
    {
        NetItem netItem = addNewItem(NetIntent.SUBMITTING_WALL_RESPONSE, false);

        ISFSObject params = new SFSObject();
        params.putInt("rg_id", post.getThread().getWall().getId());
        params.putInt("th_id", post.getThread().getId());
        params.putInt("po_id", post.getId());
        params.putUtfString("po_c", content);

        netItem.setParamsPreConfig(params);
    }

    /**
     * The end index is start plus page size; with the default size of 12, a start of 24 asks for
     * 24 to 36.
     */
    public void getTopThreads(RoomGroupCG roomGroup, int pageStart)
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_TOP_WALL_THREADS, false);

        ISFSObject params = new SFSObject();
        params.putInt("rg_id", roomGroup.getId());
        params.putInt("p_s", pageStart);
        params.putInt("p_e", this.getWallPageSize() + pageStart);

        netItem.setParamsPreConfig(params);
        SmartLog.log("NetManager getTopThreads() roomGroup:" + roomGroup.getName(), SmartLog.LogFocus.NET_INTENTS);
    }

    public void getFavThreads(int pageStart)
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_FAV_WALL_THREADS, false);

        ISFSObject params = new SFSObject();
        params.putInt("p_s", pageStart);
        params.putInt("p_e", this.getWallPageSize() + pageStart);

        netItem.setParamsPreConfig(params);
        SmartLog.log("NetManager getFavThreads() ");
    }

    /**
     * Unlike getTopThreads(), the caller gives both ends of the page here and in getLikedPosts().
     */
    public void getTopPosts(WallThread thread, int pageStart, int pageEnd)
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_TOP_THREAD_POSTS, false);

        ISFSObject params = new SFSObject();
        params.putInt("rg_id", thread.getWall().getId());
        params.putInt("th_id", thread.getId());
        params.putInt("p_s", pageStart);
        params.putInt("p_e", pageEnd);

        netItem.setParamsPreConfig(params);
    }

    public void getLikedPosts(int pageStart, int pageEnd)
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_LIKED_POSTS, false);

        ISFSObject params = new SFSObject();
        params.putInt("p_s", pageStart);
        params.putInt("p_e", pageEnd);

        netItem.setParamsPreConfig(params);
    }

    public void getPostReplies(WallPost post)
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_POST_REPLIES, false);

        ISFSObject params = new SFSObject();
        params.putInt("rg_id", post.getThread().getWall().getId());
        params.putInt("th_id", post.getThread().getId());
        params.putInt("po_id", post.getId());
        params.putInt("p_s", 0);
        // Replies are always asked for in a fixed range from 0 to 150.
        params.putInt("p_e", 150);

        netItem.setParamsPreConfig(params);
    }

    public void setFavoriteRoomGroup(RoomGroupCG roomGroup, boolean favorite)
    {
        // Only official users can change favourites; the group id is stored on relevantId as well
        // as on the group reference.
        if (engine.connectionManager.isOFFICIAL_USER()) {
            NetItem netItem = addNewItem(NetIntent.UPDATE_FAVORITE_ROOM_GROUPS, false);
            netItem.relevantRoomGroup = roomGroup;
            netItem.relevantBoolean = favorite;
            netItem.relevantId = roomGroup.getId();
            SmartLog.log("NetManager setFavoriteRoomGroup() roomGroup.getId():" + roomGroup.getId(), SmartLog.LogFocus.NET_INTENTS);
        }
    }

    public void setFavoriteThread(WallThread thread, boolean favorite)
    {
        NetItem netItem = addNewItem(NetIntent.UPDATING_FAVORITE_THREADS, false);

        ISFSObject params = new SFSObject();
        params.putInt("wall_id",thread.getWall().getId());
        params.putInt("thread_id",thread.getId());
        // The same intent adds and removes a favourite; the "fav" flag chooses which.
        params.putBool("fav", favorite);

        netItem.setParamsPreConfig(params);
    }

    public void setFavoritePost(WallPost post, boolean favorite)
    {
        NetItem netItem = addNewItem(NetIntent.UPDATING_LIKED_POSTS, false);

        ISFSObject params = new SFSObject();
        params.putInt("wall_id",post.getThread().getWall().getId());
        params.putInt("thread_id",post.getThread().getId());
        params.putInt("post_id",post.getId());
        params.putBool("fav", favorite);

        netItem.setParamsPreConfig(params);
    }

    public void getFavoriteRoomGroups()
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_FAVORITE_ROOM_GROUPS, false);
    }

    public void getAboutUser(UserCG user)
    {
        NetItem netItem = addNewItem(NetIntent.GETTING_ABOUT, false);
        netItem.relevantUser = user;
    }

    public void setAboutUser(String aboutMessage)
    {
        NetItem netItem = addNewItem(NetIntent.SETTING_ABOUT, false);
        netItem.relevantContent = aboutMessage;
    }

    public boolean getShouldRenderLoadingIcon() { return shouldRenderLoadingIcon;}

    public float getLoadingIconAlpha() {return  loadingIconAlpha;}

    /**
     * Read by getTopThreads() and getFavThreads() on each call, so a change applies to the next
     * request.
     */
    public int getWallPageSize() {
        return wallPageSize;
    }

    public void setWallPageSize(int wallPageSize) {
        this.wallPageSize = wallPageSize;
    }
}
