/*
 * Routes SmartFoxServer client events into the engine's managers, all reached through one shared
 * EngineController. dispatch switches on the event type string. It updates the ConnectionManager
 * status for connection, login, logout and room-join events and hands room, user and chat events
 * to the room manager. Extension replies go to onExtensionResponse, which matches the reply to a
 * pending NetItem by requestId or by cmd, derives a NetIntent, runs the branch for that intent,
 * and only then notifies netManager. setPushEndpoint fills a PushMessage recipient from stored
 * registration ids, and attemptIDSync keeps the local user id and the "uid" user variable in step.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;

/**
 * Stateless apart from the engine reference; every branch reads and writes state owned by the
 * engine's managers, so the order of calls inside a branch is the order those managers see
 * changes.
 */
public class DispatchHandler {
    
    /**
     * Shared controller giving access to connectionManager, netManager, roomManager, alertManager
     * and the game; set once by the constructor.
     */
    EngineController engine;
    
    public DispatchHandler(EngineController engine)
    {
        this.engine = engine;
    }

    public void init()
    {

    }
    
    /**
     * Entry point for every client event. The type is compared with equalsIgnoreCase everywhere
     * except userVariablesUpdate, which uses an exact match. Only the first matching branch runs,
     * and unrecognised types fall through with no effect beyond the cmd lookup.
     */
    public void dispatch(BaseEvent event)
    {
        ConnectionManager connectionManager = engine.connectionManager;

        // Starts empty so an event without a "cmd" argument (toString on null throws) is treated
        // as having no command.
        String cmd = "";

        try {
            cmd = event.getArguments().get("cmd").toString();
        } catch (Exception e) {}

        if (cmd.length() > 0) {
            SmartLog.log("dispatch item cmd: " + cmd);
            engine.netManager.getItem(cmd);
        }

        // May be null; it is only used by the roomJoinError branch.
        String errorMessage = (String) event.getArguments().get("errorMessage");

        // Defaults to 1. The cast or the unboxing throws when the argument is missing or is not a
        // Short, and the catch keeps that default.
        short errorCode = 1;
        try {
            errorCode = (Short) event.getArguments().get("errorCode");
        } catch (Exception e) {}

        //lifecycle
        if(event.getType().equals("userVariablesUpdate"))
        {
            // Relies on a current room being set; any user variable change triggers a full resync
            // of that room.
            engine.roomManager.getCurrentRoom().syncFull();
        }
        else if(event.getType().equalsIgnoreCase("connection"))
        {
            if(event.getArguments().get("success").equals(true))
            {
                // The status is set before onLifecycleEvent so netManager already sees CONNECTED
                // when it reacts.
                connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
                Gdx.app.log("GUM", "dispatchHandler: CONNECTION, calling dispatch");
                engine.netManager.onLifecycleEvent();
            }
            else
            {
                // A failed connect marks CONNECTION_ERROR and then takes the same
                // onConnectionProblem path as lost, retrying and socket-error events.
                connectionManager.setStatus(ConnectionManager.Status.CONNECTION_ERROR);

                SmartLog.log("DispatchHandler sfs CONNECTION_ERROR");

                engine.connectionManager.onConnectionProblem();
            }
        }
        else if(event.getType().equalsIgnoreCase("connectionLost"))
        {
            SmartLog.log("DispatchHandler sfs CONNECTION_LOST");

            engine.connectionManager.onConnectionProblem();
        }
        else if(event.getType().equalsIgnoreCase("connectionRetry"))
        {
            SmartLog.log("DispatchHandler sfs CONNECTION_RETRY");

            engine.connectionManager.onConnectionProblem();
        }
        else if(event.getType().equalsIgnoreCase("socketError"))
        {
            SmartLog.log("DispatchHandler sfs SOCKET_ERROR");

            engine.connectionManager.onConnectionProblem();
        }
        else if(event.getType().equalsIgnoreCase("login"))
        {
            // LOGGED is set first, then the id is synced, so the lifecycle step that follows can
            // use the user id.
            connectionManager.setStatus(ConnectionManager.Status.LOGGED);

            attemptIDSync();

            engine.netManager.onLifecycleEvent();
        }
        else if(event.getType().equalsIgnoreCase("logout"))
        {
            // Logging out leaves the socket open, so the status drops back to CONNECTED rather
            // than DISCONNECTED.
            connectionManager.setStatus(ConnectionManager.Status.CONNECTED);

            engine.netManager.onLifecycleEvent();
        }
        else if(event.getType().equalsIgnoreCase("roomAdd"))
        {
            Gdx.app.log("GUM", "DispatchHandler: ROOM_ADD");
            engine.netManager.onLifecycleEvent();
        }
        else if(event.getType().equalsIgnoreCase("roomCreationError"))
        {
            Gdx.app.log("GUM", "DispatchHandler: ROOM_CREATION_ERROR");
            engine.netManager.onLifecycleEvent();
        }
        else if(event.getType().equalsIgnoreCase("roomJoinError"))
        {
            Gdx.app.log("GUM", "DispatchHandler: ROOM_JOIN_ERROR");

            //finish netItem
            NetItem item = engine.netManager.getItem(NetIntent.JOINING_ROOM.getCmd());
            if (item != null) {
                item.finish();
            }

            // The room name is recovered by stripping fixed text from the message. For example,
            // "Room Lobby is full" becomes "Lobby" after both replacements.
            String roomName = errorMessage.replace("Room ", "");
            roomName = roomName.replace(" is full", "");

            RoomCG room = engine.roomManager.getRoom(roomName);
            // Per the inline notes, 20 means full and 22 means no such room; other codes only
            // finish the item.
            if (errorCode == 20) {
                //full room
                engine.roomManager.onJoinDeniedRoomFull(room);
            } else if (errorCode == 22) {
                //no such room
                engine.roomManager.onJoinDeniedRoomNoExist(room);
            }
        }
        else if(event.getType().equalsIgnoreCase("roomJoin"))
        {
            Gdx.app.log("GUM", "DispatchHandler: ROOM_JOIN");

            connectionManager.setStatus(ConnectionManager.Status.IN_A_ROOM);
            // The name is read from the last joined room on the client rather than from the event
            // arguments.
            String name = connectionManager.getSfsClient().getLastJoinedRoom().getName();

            // The "CGEntry" room is joined without a user-facing alert; every other room name is
            // announced.
            if (!name.equals("CGEntry")) {
                engine.alertManager.alert("Joined room " + name);
            }

            // netManager is told of the join first, then the id is synced, and only then is the
            // room handed to roomManager.
            engine.netManager.onRoomJoinEvent();

            attemptIDSync();

            engine.roomManager.roomJoined(connectionManager.getSfsClient().getLastJoinedRoom());
        }
        else if(event.getType().equalsIgnoreCase("loginError"))
        {
            Gdx.app.log("GUM", "dispatchHandler: LOGIN_ERROR");
            Gdx.app.log("GUM", "extracted errorCode: " + errorCode);

            if (engine.alertManager != null) {

            }

            // Every login error except code 6 signs the user out; code 6 leaves the session as it
            // is.
            if (errorCode != 6) {
                connectionManager.signOut();
            }
        }
        else if(event.getType().equalsIgnoreCase("userEnterRoom")) {

            // While the engine is running the single change is applied directly. While paused the
            // event is dropped and a full sync of the current room is scheduled instead, if there
            // is one. The three branches that follow use the same pattern.
            if (!engine.isPaused()) {
                Room room = (Room) event.getArguments().get("room");
                User user = (User) event.getArguments().get("user");
                engine.roomManager.userEnterRoom(room.getName(), user);
                // After a user enters, the room's user count is refreshed from the same Room
                // object.
                engine.roomManager.userCountChange(room);
            } else if (engine.roomManager.getCurrentRoom() != null) {
                engine.roomManager.getCurrentRoom().scheduleSyncFull();
            }
        }
        else if(event.getType().equalsIgnoreCase("userExitRoom")) {
            if (!engine.isPaused()) {
                Room room = (Room) event.getArguments().get("room");
                User user = (User) event.getArguments().get("user");
                engine.roomManager.userExitRoom(room.getName(), user);
                engine.roomManager.userCountChange(room);
            } else if (engine.roomManager.getCurrentRoom() != null) {
                engine.roomManager.getCurrentRoom().scheduleSyncFull();
            }
        }
        else if(event.getType().equalsIgnoreCase("userCountChange")) {
            if (!engine.isPaused()) {
                Room room = (Room) event.getArguments().get("room");
                // uCount is unboxed to an int, so the argument must be present in this branch.
                int userCount = (Integer) event.getArguments().get("uCount");
                engine.roomManager.userCountChange(room, userCount);
            } else if (engine.roomManager.getCurrentRoom() != null) {
                engine.roomManager.getCurrentRoom().scheduleSyncFull();
            }
        }
        else if(event.getType().equalsIgnoreCase("publicMessage")) {
            if (!engine.isPaused()) {
                // The whole event is passed on so roomManager can read the sender and message
                // itself.
                engine.roomManager.messageEvent(event);
            } else if (engine.roomManager.getCurrentRoom() != null) {
                engine.roomManager.getCurrentRoom().scheduleSyncFull();
            }
        }
        //custom extension responses
        else if(event.getType().equalsIgnoreCase("extensionResponse"))
        {
            // Custom server replies take their own path, where the intent is decided by the
            // reply's contents.
            onExtensionResponse(event);
        }
        else if(event.getType().equalsIgnoreCase("socketError"))
        {
            boolean official_USER = engine.connectionManager.isOFFICIAL_USER();
            Gdx.app.log("GUM", "dispatchHandler: CONNECTION_LOST");
            connectionManager.setStatus(ConnectionManager.Status.DISCONNECTED);
            if (engine.isPaused()) {
                engine.connectionManager.onDestroy();
            } else {
                engine.connectionManager.checkCredentials();
            }

            engine.roomManager.onConnectionLost(official_USER);
        }
    }

    /**
     * Decodes one extension reply. It finds the NetItem and NetIntent, checks for a ban, runs one
     * intent branch, and finally notifies netManager when the reply belonged to a NetItem. An item
     * and intent chosen by the username-in-use check can be replaced by the later requestId or cmd
     * lookup.
     */
    public void onExtensionResponse(BaseEvent event) {
        ConnectionManager connectionManager = engine.connectionManager;
        String cmd = "";
        try {
            cmd = event.getArguments().get("cmd").toString();
        } catch (Exception e) {}

        ISFSObject sObj = new SFSObject();
        // Replaces the placeholder with the reply's params; a missing params argument is turned
        // back into an empty object so later containsKey calls cannot fail on null.
        sObj = (ISFSObject) event.getArguments().get("params");
        if (sObj == null) {
            sObj = new SFSObject();
        }
        boolean success = false;
        String usrMsg = "";
        // A wrongly typed "success" or "errorMessage" value throws and leaves the defaults of
        // false and "".
        try {
            if (sObj.containsKey("success")) {
                success = sObj.getBool("success");
            }
            if (sObj.containsKey("errorMessage")) {
                usrMsg = sObj.getUtfString("errorMessage");
            }
        } catch (Exception e) {}

        // Defaults to -1 here, unlike the 1 used in dispatch, when the argument is absent or not a
        // Short.
        short errorCode = -1;
        try {
            errorCode = (Short) event.getArguments().get("errorCode");
        } catch (Exception e) {}

        NetItem item = null;
        NetIntent intent = null;

        // Any non-empty errorMessage is alerted unless the account-creation case below suppresses
        // it; with no alertManager, no message is checked.
        if (engine.alertManager != null) {
            boolean showAlert = true;
            if (usrMsg.length() > 0) {
                // Example: with username "sam", the text "Username: sam is already in use" plus a
                // pending CREATING_ACCOUNT item of FACEBOOK auth type adopts that item and intent
                // and hides the alert.
                if (usrMsg.equals("Username: " + connectionManager.getUsername() + " is already in use")) {
                    Gdx.app.log("GUM", "Detected existing account on account creation attempt");

                    NetItem creatingItem = engine.netManager.getItem(NetIntent.CREATING_ACCOUNT.getCmd());
                    if (creatingItem != null && creatingItem.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                        intent = creatingItem.intent;
                        Gdx.app.log("GUM", "Detected facebook account creation item, finishing and attempting fb login instead");
                        showAlert = false;
                        item = creatingItem;
                    }
                }
                if (showAlert) {
                    engine.alertManager.alert(usrMsg);
                }
            }
        }

        int requestId = -1;
        boolean netItemExtensionResponse = false;
        // A "requestId" in the reply marks it as belonging to a NetItem, which later causes
        // netManager to be notified.
        if (sObj.containsKey("requestId")) {
            requestId = sObj.getInt("requestId");
            netItemExtensionResponse = true;
        }


        // A requestId lookup takes priority over cmd. If no item matches the id, intent keeps
        // whatever value it already had.
        if (requestId >= 0) {
            item = engine.netManager.getItem(requestId);
            if (item != null) {
                intent = item.intent;
            }
        } else if (cmd.length() > 0) {
            Gdx.app.log("GUM", "cmd: " + cmd);
            item = engine.netManager.getItem(cmd);
            // With no pending item, the intent comes from the cmd alone and netManager is not
            // notified at the end.
            if (item == null) {
                intent = engine.netManager.getIntentFromCmd(cmd);
                netItemExtensionResponse = false;
            } else {
                netItemExtensionResponse = true;
                intent = item.intent;
            }
        }

        boolean isBanned = false;
        // When "perm_stat" marks the user as banned, the method returns at once, skipping every
        // intent branch and the netManager notification.
        if (sObj.containsKey("perm_stat")) {
            String perm_stat = sObj.getUtfString("perm_stat");
            isBanned = engine.connectionManager.checkBanned(perm_stat);
            if (isBanned) {
                return;
            }
        }

        // The branches below read item.pendingAuthType and related fields, so a matching NetItem
        // is expected whenever this intent arrives.
        if (intent == NetIntent.CREATING_ACCOUNT) {
            if (success) {
                // On success the server's user_id is stored first, so authorizeUser and
                // initSystems run with the new id.
                connectionManager.setId(sObj.getInt("user_id"));
                engine.stopWaitingOverlay();
                if (item.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                    engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);
                } else if (item.pendingAuthType == ConnectionManager.AuthType.EMAIL) {
                    engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);
                    // Only email registrations get the game's account-created callback; FACEBOOK
                    // ones are just authorised.
                    engine.game.emailAccountCreatedCalleback();
                }
                engine.initSystems();
                engine.doStartTransition();
                engine.roomManager.onAccountCreated();
                engine.alertManager.alert("Registration successful, welcome " + connectionManager.getUsername() + "!");

            } else {
                // A failed FACEBOOK registration wipes stored credentials and signs out; a failed
                // EMAIL one clears the registration info and returns to the LOGIN_MAIN state.
                if (item.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                    engine.stopWaitingOverlay();
                    engine.alertManager.alert("Did you change your facebook? Please try again.");
                    engine.connectionManager.wipeLocalCredentials();
                    engine.connectionManager.signOut();
                }
                else if (item.pendingAuthType == ConnectionManager.AuthType.EMAIL) {
                    engine.stopWaitingOverlay();
                    engine.netManager.clearRegInfo();
                    engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_MAIN, false);
                }
            }
        } else if (intent == NetIntent.LOGGING_IN || (event.getType().equalsIgnoreCase("loginError"))) {
            NetItem loginItem = engine.netManager.getItem(NetIntent.LOGGING_IN.getCmd());
            loginItem.finish();
            engine.netManager.clearAllIntents();
            // Error code 2 on a FACEBOOK login fully resets to a guest session. The order is
            // disconnect, wipe credentials, de-authorise, init and become guest, restart, then
            // notify netManager.
            if (errorCode == 2 && loginItem.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                engine.stopWaitingOverlay();
                engine.connectionManager.forceDisconnect();

                engine.alertManager.alert("Did you change your facebook? Please try again.");

                engine.connectionManager.wipeLocalCredentials();
                engine.connectionManager.deAuthorizeUser();
                engine.connectionManager.initAsGuest();
                engine.connectionManager.becomeGuest();


                engine.doStartTransition();

                engine.netManager.onLifecycleEvent();
            }

        } else if (intent == NetIntent.CLARIFYING_ID_FB) {
            // Only records the user_id from the reply.
            connectionManager.setId(sObj.getInt("user_id"));

        } else if (intent == NetIntent.LOGGING_IN_EXISTING) {
            if (success) {
                Gdx.app.log("GUM", "Login existing success");

                engine.alertManager.alert("Login successful, welcome " + connectionManager.getUsername() + "!");

                // user_id, avatar_path and pw_encrypted are passed to the connection manager
                // before the pending user and auth type are authorised.
                int userId = sObj.getInt("user_id");
                String avatarPath = sObj.getUtfString("avatar_path");
                String pFW = sObj.getUtfString("pw_encrypted");

                engine.connectionManager.manualEmailLoginWithPasswordSuccess(userId, avatarPath, pFW);
                engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);

                engine.initSystems();
                engine.doStartTransition();
                engine.roomManager.onAccountCreated();

            } else {
                //bad username and/or password!
                Gdx.app.log("GUM", "Login existing failure");
                // A rejected login clears the stored password and disconnects, so the next attempt
                // starts from a fresh connection.
                engine.connectionManager.setPassword("");
                engine.connectionManager.disconnectSfs("dispatch handler says login existing error");

                engine.alertManager.alert("Bad username/password.");
            }

        } else if (intent == NetIntent.UPDATING_AUTH_FACEBOOK) {
            if (success) {
                engine.alertManager.alert("Facebook connected!");
                // On success the user is authorised, the avatar path is set from facebook_id, and
                // self is rebuilt before its avatar info is requested and the credentials are
                // saved.
                engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);
                engine.connectionManager.setAvatarPath(engine.connectionManager.facebook_id);
                engine.initializer.initSelf();
                engine.netManager.getAvatarInfo(engine.initializer.getSelf(), false);
                engine.connectionManager.persistCredentials();

                engine.netManager.setUpdateAuthFinished();
            } else {
                // The update is marked finished on both success and failure so netManager stops
                // waiting for it.
                engine.netManager.setUpdateAuthFinished();
            }
        } else if (intent == NetIntent.GETTING_FACEBOOK_USERS) {
            if (success) {
                int id = sObj.getInt("id");
                UserCG user = engine.initializer.getUser(id);
                // The whole reply object is passed on so the initializer can persist friends
                // already added.
                engine.initializer.persistAlreadyAddedFriends(sObj);
            }
        } else if (intent == NetIntent.LOGGING_INFO) {

        } else if (intent == NetIntent.DELETING_CORRESPONDENCE_HISTORY) {
            engine.stopWaitingOverlay();
            if (success) {
                engine.alertManager.alert("Messages have been deleted.");
            } else {
                engine.alertManager.alert("Error deleting messages");
            }

            // The local copy is erased and the overview refetched whether or not the server delete
            // succeeded; a focused thread must exist.
            engine.privateMessageManager.getFocusPrivateMessageThread().eraseMessagesLocally();
            engine.netManager.getPrivateMessagesOverview();
        } else if (intent == NetIntent.SENDING_PRIVATE_MESSAGE) {
            if (success) {
                if (!engine.isPaused()) {
                    // The sent sound is only played while the engine is not paused.
                    engine.game.assetProvider.playSound(engine.game.assetProvider.messageSent, 0.4f);
                }
                // Refetches the focused thread for the other user so the sent message appears from
                // the server's copy.
                engine.netManager.getPrivateMessageThread(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
                engine.alertManager.alert("Message sent!");

                engine.stopWaitingOverlay();

                engine.privateMessageManager.dispatchedSentMessage(sObj);

                engine.game.onSendingPrivateMessageFinished();

            } else {
                engine.stopWaitingOverlay();

                engine.game.onSendingPrivateMessageFinished();

                // The reason for failure is read from "usrMsg", a different key from the
                // errorMessage already alerted above.
                if (sObj.containsKey("usrMsg")) {
                    String usrMsgData = sObj.getUtfString("usrMsg");
                    engine.alertManager.alert(usrMsgData);
                }
            }

        } else if (intent == NetIntent.SETTING_ABOUT) {
            if (success) {
                // Success marks the PROFILE fragment's request finished and refetches self's
                // profile; the failure path only alerts.
                engine.game.getFragment(EngineController.FragmentStateType.PROFILE).setRequestFinished();
                engine.alertManager.alert("'About' updated successfully");
                engine.stopWaitingOverlay();
                engine.netManager.getProfileInfo(engine.initializer.getSelf(), false);
            } else {//return message
                String usrMsgData = "Error setting 'about'";
                engine.alertManager.alert(usrMsgData);
            }
        } else if (intent == NetIntent.NEW_MESSAGE_ALERT) {
            // The thread is refetched only if one is focused, the overview is always refetched,
            // and a sound plays when not paused.
            engine.privateMessageManager.onNewMessageAlert(sObj);

            if (engine.privateMessageManager.getFocusPrivateMessageThread() != null) {
                engine.netManager.getPrivateMessageThread(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
            }
            engine.netManager.getPrivateMessagesOverview();

            if (!engine.isPaused()) {
                engine.game.assetProvider.playSound(engine.game.assetProvider.messageReceived, 0.4f);
            }
        } else if (intent == NetIntent.UPDATE_USER_LIKING) {
            if (success) {
                // Reloads the profile of the user currently in focus so the new like state shows.
                engine.netManager.getProfileInfo(engine.state.focusUser, false);
            }
        } else if (intent == NetIntent.SUBMITTING_WALL_THREAD) {
            // For each wall submission the waiting overlay is stopped first, on success and on
            // failure.
            engine.stopWaitingOverlay();
            if (success) {
                engine.alertManager.alert("success");

                engine.game.closeFragment(EngineController.FragmentStateType.NEW_THREAD);


                engine.wallManager.onSubmitThreadSuccess(sObj);
                // After a new thread the top threads are refetched for the focused room group at
                // its current thread index.
                engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), engine.wallManager.getThreadIndex());
            } else {
                engine.alertManager.alert("fail");
            }
        } else if (intent == NetIntent.SUBMITTING_WALL_POST) {
            engine.stopWaitingOverlay();
            if (success) {
                engine.alertManager.alert("submit post success");
                engine.game.closeFragment(EngineController.FragmentStateType.NEW_POST);

                engine.wallManager.onSubmitPostSuccess(sObj);
            } else {
                engine.alertManager.alert("submit post fail");
            }
        } else if (intent == NetIntent.SUBMITTING_WALL_RESPONSE) {
            engine.stopWaitingOverlay();
            if (success) {
                engine.alertManager.alert("submit response success");
                engine.game.closeFragment(EngineController.FragmentStateType.NEW_RESPONSE);
            } else {
                engine.alertManager.alert("submit response fail");
            }

        } else if (intent == NetIntent.GETTING_TOP_WALL_THREADS) {
            if (success) {
               // The read requests below pass the raw reply object to wallManager on success and
               // only alert on failure.
               engine.wallManager.onTopThreadsRequestReceived(sObj);
            } else {
                engine.alertManager.alert("fail wall threads");
            }
        } else if (intent == NetIntent.GETTING_FAV_WALL_THREADS) {
            if (success) {
                engine.wallManager.onFavThreadsRequestReceived(sObj);
            } else {
                engine.alertManager.alert("fail fav wall threads");
            }
        } else if (intent == NetIntent.GETTING_TOP_THREAD_POSTS) {
            if (success) {
                engine.wallManager.onTopPostsRequestReceived(sObj);
            } else {
                engine.alertManager.alert("fail thread posts");
            }
        } else if (intent == NetIntent.GETTING_LIKED_POSTS) {
            if (success) {
                engine.wallManager.onLikedPostsRequestReceived(sObj);
            } else {

                engine.alertManager.alert("fail fav thread posts");
            }
        } else if (intent == NetIntent.GETTING_POST_REPLIES) {
            if (success) {
                engine.wallManager.onResponsesRequestReceived(sObj);
            } else {
                engine.alertManager.alert("fail responses");
            }
        } else if (intent == NetIntent.GETTING_PRIVATE_MESSAGES_OVERVIEW) {
            // Overview and thread replies are forwarded without checking success.
            engine.privateMessageManager.dispatchedOverviewMessage(sObj);
        } else if (intent == NetIntent.GETTING_PRIVATE_MESSAGE_THREAD) {

            engine.privateMessageManager.dispatchedMessageThread(sObj);

        } else if (intent == NetIntent.GETTING_FAVORITE_ROOM_GROUPS) {
            engine.initializer.getSelf().updateFavoriteRoomGroups(sObj);

        } else if (intent == NetIntent.UPDATE_FAVORITE_ROOM_GROUPS) {
            // Any favourite update triggers a fresh fetch of the favourite room groups.
            engine.netManager.getFavoriteRoomGroups();

        } else if (intent == NetIntent.UPDATING_FAVORITE_THREADS) {
            if (success) {
                engine.alertManager.alert("Fav thread update success");
            } else {
                engine.alertManager.alert("Fav thread update fail");
            }
        } else if (intent == NetIntent.CHECKING_REVIEWER_MODE) {
            if (success) {
                // The server value is compared with a locally fixed value. On desktop that value
                // is always -1. Elsewhere it becomes the fixed constant only if engine.version
                // parses as a float; otherwise it stays -1.
                float amazon_reviewer_version = sObj.getFloat("amazon_reviewer_version");

                float pushed_amazon_reviewer_version = -1;

                if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                    try {
                        Float.valueOf(engine.version).floatValue();
                        pushed_amazon_reviewer_version = 1.38f;
                    } catch (Exception e) {}
                } else {
                    pushed_amazon_reviewer_version = -1;
                }

                // Exact float equality. For example, a desktop client enters reviewer mode only if
                // the server sends -1.
                if (amazon_reviewer_version == pushed_amazon_reviewer_version) {
                    engine.setReviewerMode(true);
                } else {
                    engine.setReviewerMode(false);
                }
            }
            // Marked as checked even when the reply failed, so startup does not wait on it.
            engine.initializer.setReviewModeChecked();

        } else if (intent == NetIntent.CHECKING_USERNAME_AVAILABILITY) {
            String uname = sObj.getUtfString("un");

            // Availability is reported for the name echoed back in "un", which is not necessarily
            // the name typed last.
            engine.game.setUsernameAvailability(uname, success);
        } else if (intent == NetIntent.BLOCKING_USER) {
            if (success) {
                engine.alertManager.alert("User blocked from messaging you.");
            }
            // The blocked list is refetched after block and unblock alike, whether or not the
            // change succeeded.
            engine.netManager.getBlocked(engine.initializer.getSelf(), false);
        } else if (intent == NetIntent.UNBLOCKING_USER) {
            if (success) {
                engine.alertManager.alert("User unblocked, now allowed to message you.");
            }
            engine.netManager.getBlocked(engine.initializer.getSelf(), false);
        } else if (intent == NetIntent.CHECKING_FACEBOOK_ID_REGISTERRED) {
            Gdx.app.log("GUM", "DispatchHandler CHECKING_FACEBOOK_ID_REGISTERRED");
            // A found account is handed to netManager. Otherwise stored registration details with
            // a username create the account directly; with no username the flow moves on to
            // username selection. The overlay is stopped on every path.
            if (success) {
                engine.netManager.facebookConnectedAccountFound(sObj);
                engine.stopWaitingOverlay();
            } else {
                if (engine.netManager.regDetails.getUn().length() > 0) {
                    engine.netManager.createAccountFromStoredRegDetails();
                    engine.stopWaitingOverlay();
                } else {
                    engine.advanceToUsernameSelection();
                    engine.stopWaitingOverlay();
                }
            }
        } else if (intent == NetIntent.GETTING_AVATAR_INFO) {
            if (success) {
                int user_id = sObj.getInt("user_id");
                Gdx.app.log("GUM", "Avatar info received, user id: " + user_id);
                // The user is looked up by the reply's user_id, not by the pending item.
                UserCG target = engine.initializer.getUser(user_id);
                target.updateAvatarInfo(sObj);
            }
        } else if (intent == NetIntent.GETTING_PROFILE_INFO) {
            if (success) {
                int user_id = sObj.getInt("user_id");
                Gdx.app.log("GUM", "Profile info received, user id: " + user_id);
                UserCG target = engine.initializer.getUser(user_id);
                target.updateAvatarInfo(sObj);
                // Profile replies update both avatar and profile data on the same user object.
                target.updateProfileInfo(sObj);
            }
        } else if (intent == NetIntent.GETTING_ROOM_GROUPS) {
            // Room group replies are forwarded without checking success.
            engine.roomManager.updateRoomGroupList(sObj);

        } else if (intent == NetIntent.GETTING_ROOM_GROUP_UCOUNTS) {
            engine.roomManager.updateRoomGroupUcounts(sObj);

        } else if (intent == NetIntent.GETTING_ROOM_PERS_MESSAGES) {
            engine.roomManager.updateRoomPersistentMessages(sObj);

        } else if (intent == NetIntent.GETTING_SNS_INFO) {

        } else if (intent == NetIntent.GETTING_FRIENDS) {
            if (success) {
                Gdx.app.log("GUM", "GETTING FRIENDS successful");
                engine.initializer.getSelf().updateFriends(sObj);
            } else {

            }
        } else if (intent == NetIntent.GETTING_BLOCKED) {
            if (success) {
                Gdx.app.log("GUM", "GETTING BLOCKED successful");
                engine.initializer.getSelf().updateBlocked(sObj);
                // The FRIENDS fragment reloads its contents only when it is fully open.
                if (engine.game.getFragment(EngineController.FragmentStateType.FRIENDS).fullyOpen) {
                    engine.game.getFragment(EngineController.FragmentStateType.FRIENDS).loadContents();
                }
            } else {

            }
        } else if (intent == NetIntent.GETTING_RANDOM_USERS) {
            Gdx.app.log("GUM", "GETTING_RANDOM_USERS dispatch");
            if (success) {
                Gdx.app.log("GUM", "GETTING_RANDOM_USERS success");
                engine.initializer.addRandomUsers(sObj);
            } else {
                Gdx.app.log("GUM", "GETTING_RANDOM_USERS fail");
                // On failure this branch finishes the item itself.
                item.finish();
            }
        } else if (intent == NetIntent.REPORTING_USER) {
            if (success) {
                engine.alertManager.alert("User reported");
            } else {
                // Only a "timeRejected" failure shows the one-hour wait message; other failures of
                // the three report kinds stay silent.
                if (sObj.containsKey("timeRejected")) {
                    engine.alertManager.alert("Report failed, you must wait 1 hour between requests");
                }
            }
        } else if (intent == NetIntent.REPORTING_THREAD) {
            if (success) {
                engine.alertManager.alert("Thread reported");
            } else {
                if (sObj.containsKey("timeRejected")) {
                    engine.alertManager.alert("Report failed, you must wait 1 hour between requests");
                }
            }
        } else if (intent == NetIntent.REPORTING_POST) {
            if (success) {
                engine.alertManager.alert("Post reported");
            } else {
                if (sObj.containsKey("timeRejected")) {
                    engine.alertManager.alert("Report failed, you must wait 1 hour between requests");
                }
            }
        } else if (intent == NetIntent.SETTING_AVATAR_IMAGE) {

        } else if (intent == NetIntent.TOAST_RESPONSE) {
            //toast

            String toastMsg = sObj.getUtfString("tst_msg");

            //display msg

            engine.alertManager.alert(toastMsg);


        } else if (intent == NetIntent.CHECKING_UPLOAD_RIGHTS) {

            // The overlay is stopped before the outcome is known. Success schedules the local
            // image request, and failure shows the review notice.
            engine.stopWaitingOverlay();

            //if statuscheck passed
            if (success) {
                engine.assetCacher.scheduleGetLocalImageUrlRequest();
            } else {
                engine.alertManager.alert("Oops, your account is still under review, please check back tomorrow. For an instant review, please login using Facebook");
            }

        }



        //netItemExtensionResponse false means we finish, not netManager
        if (netItemExtensionResponse) {
            // netManager finishes the item only for replies tied to a NetItem, through a requestId
            // or a matched cmd.
            engine.netManager.onExtensionResponse(item);
        }
    }

    /**
     * Fills pm's title, message and one recipient id with its platform tag. A null field is
     * treated as "". The "last_platform" value picks the matching id when that id is non-empty.
     * Otherwise toUserAdmRegId is preferred, then toUserGcmRegId. Example: last_platform "ANDROID"
     * with an empty gcm id and adm id "x" falls through to the "ADM" tag with "x".
     */
    public void setPushEndpoint(ISFSObject sObj, PushMessage pm) {
        String gcmRegId = sObj.getUtfString("gcm_reg_id");
        String admRegId = sObj.getUtfString("adm_reg_id");
        String last_platform = sObj.getUtfString("last_platform");
        String title = sObj.getUtfString("title");
        String message = sObj.getUtfString("message");

        if (gcmRegId == null) gcmRegId = "";
        if (admRegId == null) admRegId = "";
        if (title == null) title = "";
        if (message == null) message = "";
        if (last_platform == null) last_platform = "";

        pm.title = title;
        pm.message = message;

        // Set once any endpoint has been chosen, whichever platform it is.
        boolean gcmSet = false;

        if (last_platform.length() > 0) {
            if (last_platform.equals("KINDLE")) {
                if (admRegId.length() > 0) {
                    pm.toUserAdmRegId = admRegId;
                    pm.toUserMessagingPlatform = "ADM";
                    gcmSet = true;
                }
            } else if (last_platform.equals("ANDROID")) {
                if (gcmRegId.length() > 0) {
                    pm.toUserGcmRegId = gcmRegId;
                    pm.toUserMessagingPlatform = "GCM";
                    gcmSet = true;
                }
            }
        }

        if (!gcmSet) {
            //pick ADM if available
            if (admRegId.length() > 0) {
                pm.toUserAdmRegId = admRegId;
                pm.toUserMessagingPlatform = "ADM";
                gcmSet = true;
            } else {
                //fallback to GCM
                if (gcmRegId.length() > 0) {
                    pm.toUserGcmRegId = gcmRegId;
                    pm.toUserMessagingPlatform = "GCM";
                    gcmSet = true;
                }
            }
        }

        // With neither id present, the "GCM" tag is still set with an empty id, so pm always has a
        // platform.
        if (!gcmSet) {
            pm.toUserGcmRegId = gcmRegId;
            pm.toUserMessagingPlatform = "GCM";
        }
    }
    
    /**
     * Called after login and after each room join. A negative local id is filled from the
     * server-side "uid" user variable when that holds a positive value. Otherwise the local id,
     * including 0, is written onto the client's own User as "uid".
     */
    public void attemptIDSync()
    {
        Gdx.app.log("GUM", "DispatchHandler attemptIDSync()");
        if(engine.connectionManager.getId() < 0)
        {
            int retrievedId = -1;

            try {
                // Any failure, such as no self user or no "uid" variable, leaves retrievedId at
                // -1, and nothing changes.
                retrievedId = engine.connectionManager.getSfsClient().getMySelf().getVariable("uid").getIntValue();
            } catch (Exception e) {}

            Gdx.app.log("GUM", "DispatchHandler retrievedId: " + retrievedId);

            if (retrievedId > 0) {
                engine.connectionManager.retrievedId(retrievedId);

                // Self is initialised only after the id is stored, so it is built with the
                // retrieved id.
                engine.initializer.initSelf();
            }
        }
        else {
            SFSUserVariable uid = new SFSUserVariable("uid", engine.connectionManager.getId());
            engine.connectionManager.getSfsClient().getMySelf().setVariable(uid);
        }

    }
}
