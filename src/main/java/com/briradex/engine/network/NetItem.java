/*
 * Represents one queued server request: its intent, its payload inputs, retry counters and timing.
 * The constructor gives each intent a priority, and gives login, logout, account and
 * room-membership intents the lifecycle, blocking and response-required flags. start() resets the
 * counters and, when the client is in a room or the item is lifecycle-related, stamps the start
 * time and hands the item to netManager.updateLifecycleItem. whenInRoom() counts an attempt and
 * dispatches on the intent to a sender. Each sender builds an SFSObject from the relevant* fields
 * and the engine state, then sends it through netManager.sendExtensionRequest or straight through
 * the client. Some senders call finish() at once without waiting for a reply; others leave the
 * item open.
 */
package com.briradex.engine.network;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.PublicMessageRequest;

public class NetItem {

    //config
    private final NetManager netManager;
    /**
     * When set, whenInRoom sends this object unchanged, but only for intents that match none of
     * its explicit branches.
     */
    ISFSObject paramsPreConfig;
    /**
     * Assigned from the constructor argument; nothing else in this class reads it.
     */
    boolean needsSpecificRoom;
    boolean needsSpecificZone;

    //status
    boolean isFinished;
    /**
     * Elapsed seconds. start() resets it to 0 and finish() sets it to (endTime - startTime) /
     * 1000; for example, 2500 ms gives 2.5.
     */
    public float age;
    /**
     * The relevant* fields are the inputs the senders read, and the intent decides which ones. For
     * example, SENDING_PRIVATE_MESSAGE reads relevantUser.id and relevantContent, so they must be
     * filled before whenInRoom runs.
     */
    public int relevantId;
    public String relevantString;
    public String relevantContent;
    public RoomCG relevantRoom;
    public RoomGroupCG relevantRoomGroup;
    public UserCG relevantUser;
    public boolean relevantBoolean;
    /**
     * attemptCount, connectCount and loginCount are reset by start() and incremented by the
     * matching check method, which trips when the count reaches 4.
     */
    public int attemptCount;
    public int connectCount;
    public int retryCloneCount;
    /**
     * finish() measures age from this value, so age is only a real duration after start() has
     * passed its guard.
     */
    public long startTime;
    public long endTime;
    /**
     * Decides the priority, the lifecycle flags and which sender whenInRoom calls.
     */
    public NetIntent intent;
    public int id;
    public String cmd;
    public int loginCount;
    /**
     * Both start as PENDING and are passed unchanged to connectionManager.authorizeUser by
     * login().
     */
    public ConnectionManager.UserType pendingUserType;
    public ConnectionManager.AuthType pendingAuthType;
    boolean hasDisconnected;
    boolean hasStarted;
    /**
     * Set per intent in the constructor; setPriority can override it later.
     */
    private float priority;
    private boolean isBlocking;
    boolean isLifecycleRelated;
    /**
     * True only for the seven intents given flags in the constructor; finish() writes it into its
     * log line.
     */
    boolean responseRequired;


    EngineController engine;


    /**
     * n must not be null, because intent.getCmd() and both switches dereference it. The id is
     * supplied by the caller and stored as given.
     */
    public NetItem( NetManager nm, NetIntent n, boolean needsSpecificRoom, int idIn ) {
        netManager = nm;
        intent = n;
        this.needsSpecificRoom = needsSpecificRoom;
        hasStarted = false;
        isFinished = false;
        age = 0;
        attemptCount = 0;
        connectCount = 0;
        relevantId = 0;
        retryCloneCount = 0;
        pendingAuthType = ConnectionManager.AuthType.PENDING;
        pendingUserType = ConnectionManager.UserType.PENDING;
        isBlocking = false;
        isLifecycleRelated = false;
        responseRequired = false;
        cmd = intent.getCmd();
        id = idIn;
        engine = nm.engine;

        // Gives the named account and room intents priorities between 1.0 and 1.6.
        // CREATING_ACCOUNT gets the lowest value, 1.0, and JOINING_ROOM the highest, 1.6. Every
        // other intent falls to the default of 5.0.
        switch ( n ) {

            case LOGGING_IN:
                priority = 1.3f;
                break;

            case LOGGING_OUT:
                priority = 1.2f;
                break;

            case JOINING_ROOM:
                priority = 1.6f;
                break;

            case LEAVING_ROOM:
                priority = 1.5f;
                break;

            case CREATING_ACCOUNT:
                priority = 1.0f;
                break;

            case LOGGING_IN_EXISTING:
                priority = 1.25f;
                break;

            case CLARIFYING_ID_FB:
                priority = 1.24f;
                break;

            default:
                priority = 5.0f;
                break;

        }

        // The same seven intents set all three flags to true. This switch has no default branch,
        // so every other intent keeps the false values assigned above.
        switch ( n ) {

            case LOGGING_IN:
                isLifecycleRelated = true;
                isBlocking = true;
                responseRequired = true;
                break;

            case LOGGING_OUT:
                isLifecycleRelated = true;
                isBlocking = true;
                responseRequired = true;
                break;

            case JOINING_ROOM:
                isLifecycleRelated = true;
                isBlocking = true;
                responseRequired = true;
                break;

            case LEAVING_ROOM:
                isLifecycleRelated = true;
                isBlocking = true;
                responseRequired = true;
                break;

            case CREATING_ACCOUNT:
                isLifecycleRelated = true;
                isBlocking = true;
                responseRequired = true;
                break;

            case LOGGING_IN_EXISTING:
                isLifecycleRelated = true;
                isBlocking = true;
                responseRequired = true;
                break;

            case CLARIFYING_ID_FB:
                isLifecycleRelated = true;
                isBlocking = true;
                responseRequired = true;
                break;

        }

    }

    /**
     * The counters are reset on every call, even when the guard below fails and the item is not
     * started.
     */
    public void start() {

        connectCount = 0;
        loginCount = 0;
        attemptCount = 0;

        // Proceeds only when the connection status is IN_A_ROOM or the item is lifecycle-related.
        // Otherwise hasStarted stays false, startTime is not stamped and netManager is not
        // notified.
        if ( netManager.engine.connectionManager.currentStatus == ConnectionManager.Status.IN_A_ROOM || isLifecycleRelated() ) {

            SmartLog.log("NetItem start, intent: " + this.intent.name());

            startTime = System.currentTimeMillis();
            age = 0;

            hasStarted = true;

            // Reached for both lifecycle and ordinary items once the guard holds.
            netManager.updateLifecycleItem( this );

        }

    }

    /**
     * Increments before comparing, so calls one to three return false. The fourth call finishes
     * the item and returns true.
     */
    public boolean checkAttemptCount() {
        attemptCount++;
        if ( attemptCount >= 4 ) {
            SmartLog.log("NetManager checkAttemptCount > 4, declaring finished");
            finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same threshold and behaviour as checkAttemptCount, applied to connect attempts: the fourth
     * call finishes the item.
     */
    public boolean checkConnectCount() {
        connectCount++;
        if ( connectCount >= 4 ) {
            SmartLog.log("NetManager checkConnectCount > 4, declaring finished");
            finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same fourth-call threshold but only reports the result; it does not call finish().
     */
    public boolean checkLoginCount() {
        loginCount++;
        if ( loginCount >= 4 ) {
            return true;
        } else {
            return false;
        }
    }

    public void whenInRoom() {


        // Each call spends one attempt, so the fourth call finishes the item instead of sending
        // anything.
        if ( !checkAttemptCount() ) {

            SmartLog.log("NetItem in room" );

            // Intents are tested in order against the explicit branches first. paramsPreConfig is
            // consulted only when none match, and generalRequest sends an empty payload as the
            // last resort.
            if ( intent == NetIntent.GETTING_STATS ) {
                getStats();
            } else if ( intent == NetIntent.GETTING_AVATAR_INFO ) {
                getAvatarInfo();
            } else if ( intent == NetIntent.GETTING_PROFILE_INFO ) {
                getProfileInfo();
            } else if ( intent == NetIntent.LOGGING_OUT ) {
                logout();
            } else if ( intent == NetIntent.GETTING_FRIENDS ) {
                getFriends();
            } else if ( intent == NetIntent.GETTING_ROOM_GROUP_UCOUNTS ) {
                getRoomGroupUCounts();
            } else if ( intent == NetIntent.GETTING_WALL_OVERVIEW ) {
                getWallOverview();
            } else if ( intent == NetIntent.LOGGING_INFO ) {
                logInfo();
            } else if ( intent == NetIntent.PINGING_HELLO ) {
                pingHello();
            } else if ( intent == NetIntent.SEARCHING_USERS ) {
                searchUsers();
            } else if ( intent == NetIntent.CHECKING_REVIEWER_MODE ) {
                checkReviewerMode();
            } else if ( intent == NetIntent.CHECKING_USERNAME_AVAILABILITY ) {
                checkUsernameAvailable();
            } else if ( intent == NetIntent.CHECKING_FACEBOOK_ID_REGISTERRED ) {
                checkFacebookIDRegistered();
            } else if ( intent == NetIntent.ADDING_FRIEND ) {
                addFriend();
            } else if ( intent == NetIntent.UPDATE_USER_LIKING ) {
                updateUserLiking();
            } else if ( intent == NetIntent.REPORTING_USER ) {
                reportUser();
            } else if ( intent == NetIntent.REMOVING_FRIEND ) {
                removeFriend();
            } else if ( intent == NetIntent.GETTING_FACEBOOK_USERS ) {
                getFacebookUsers();
            } else if ( intent == NetIntent.SETTING_TAGLINE ) {
                setTagline();
            } else if ( intent == NetIntent.SETTING_ABOUT ) {
                setAboutMe();
            } else if ( intent == NetIntent.GETTING_ABOUT ) {
                getAbout();
            } else if ( intent == NetIntent.SETTING_AVATAR_IMAGE ) {
                setAvatarImage();
            } else if ( intent == NetIntent.UPDATING_AUTH_FACEBOOK ) {
                updateAuthFacebook();
            } else if ( intent == NetIntent.GETTING_SNS_INFO ) {
                getSNSInfo();
            } else if ( intent == NetIntent.JOINING_ROOM ) {
                inJoinedRoom();
            } else if ( intent == NetIntent.LEAVING_ROOM ) {
                inRoomToLeave();
            } else if ( intent == NetIntent.SUBMITTING_CHAT ) {
                submitChat();
            } else if ( intent == NetIntent.GETTING_ROOM_PERS_MESSAGES ) {
                getRoomPersistentMessages();
            } else if ( intent == NetIntent.SENDING_PRIVATE_MESSAGE ) {
                sendPrivateMessage();
            } else if ( intent == NetIntent.DELETING_CORRESPONDENCE_HISTORY ) {
                deleteCorrespondenceHistory();
            } else if ( intent == NetIntent.GETTING_PRIVATE_MESSAGE_THREAD ) {
                getPrivateMessageThread();
            } else if ( intent == NetIntent.GETTING_PRIVATE_MESSAGES_OVERVIEW ) {
                getPrivateMessageOverview();
            } else if ( intent == NetIntent.SETTING_CORRESPONDENCE_VIEWED ) {
                setCorrespondenceViewed();
            } else if ( intent == NetIntent.BLOCKING_USER ) {
                blockUser();
            } else if ( intent == NetIntent.UNBLOCKING_USER ) {
                unblockUser();
            } else if ( intent == NetIntent.UPDATE_USER_PREFERENCE ) {
                updateUserPreference();
            } else if ( intent == NetIntent.UPDATE_FAVORITE_ROOM_GROUPS ) {
                updateFavoriteRoomGroups();
            } else if ( intent == NetIntent.SUBMITTING_WALL_THREAD ) {
                submitWallThread();
            } else if ( paramsPreConfig != null ) {
                preConfigRequest();
            } else {
                generalRequest();
            }

        }

    }

    /**
     * Sends the stored object as-is, with no fields added.
     */
    private void preConfigRequest() {
        netManager.sendExtensionRequest( this, paramsPreConfig );
    }

    /**
     * Needs relevantRoomGroup to be non-null. The colour and image path come from the wall
     * manager's pending new-thread state, which must be prepared before this runs.
     */
    private void submitWallThread() {

        ISFSObject params = new SFSObject();

        params.putInt( "rg_id", relevantRoomGroup.getId() );
        params.putUtfString( "t_t", relevantString );
        params.putUtfString( "t_c", relevantContent );
        params.putBool( "i_a", relevantBoolean );
        // toString() is called on the pending colour, so that colour must be set.
        params.putUtfString( "bg_c", engine.wallManager.getPendingNewThreadColor().toString() );
        params.putUtfString( "i_p", engine.wallManager.getPendingNewThreadImagePath() );

        netManager.sendExtensionRequest( this, params );
    }

    /**
     * The group name comes from relevantRoomGroup, but the id comes from relevantId, so callers
     * set both.
     */
    private void updateFavoriteRoomGroups() {

        ISFSObject params = new SFSObject();

        params.putUtfString( "rg_n", relevantRoomGroup.getName() );
        params.putBool( "rg_f", relevantBoolean );
        params.putInt( "rg_id", relevantId );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Finishes straight after sending and does not keep the item open for a reply.
     */
    private void updateUserPreference() {

        ISFSObject params = new SFSObject();

        params.putUtfString( "prefTypeName", relevantContent );
        params.putBool( "prefActive", relevantBoolean );

        netManager.sendExtensionRequest( this, params );

        finish();

    }

    /**
     * Needs relevantUser to be non-null, and finishes without waiting for a reply.
     */
    private void setCorrespondenceViewed() {

        ISFSObject params = new SFSObject();

        params.putInt( "other_id", relevantUser.id );

        netManager.sendExtensionRequest( this, params );

        finish();

    }

    /**
     * Sends an empty payload and leaves the item open.
     */
    private void getPrivateMessageOverview() {

        SFSObject params = new SFSObject();

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Needs relevantUser to be non-null; the item stays open after sending.
     */
    private void getPrivateMessageThread() {

        ISFSObject params = new SFSObject();

        params.putInt( "other_id", relevantUser.id );

        netManager.sendExtensionRequest( this, params );
    }

    /**
     * Sends relevantContent as the message text to relevantUser, and leaves the item open.
     */
    private void sendPrivateMessage() {

        ISFSObject params = new SFSObject();

        params.putInt( "other_id", relevantUser.id );
        params.putUtfString( "msg", relevantContent );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Needs relevantUser to be non-null; the item stays open after sending.
     */
    private void deleteCorrespondenceHistory() {

        ISFSObject params = new SFSObject();

        params.putInt( "other_id", relevantUser.id );

        netManager.sendExtensionRequest( this, params );
    }

    /**
     * Finishes in every case. When relevantRoom is null or is not the current room, it finishes
     * without sending anything.
     */
    public void inRoomToLeave() {

        SmartLog.log("NetItem LEAVING_ROOM inRoomToLeave()");

        if ( relevantRoom != null ) {

            SmartLog.log("NetItem inRoomToLeave() relevantRoom:" + relevantRoom.getName() );

            // This is a reference comparison, so only the same RoomCG instance that roomManager
            // reports as current triggers the leave.
            if ( relevantRoom == engine.roomManager.getCurrentRoom() ) {

                SmartLog.log("NetItem inRoomToLeave() issuing LeaveRoomRequest");

                LeaveRoomRequest request = new LeaveRoomRequest();

                engine.connectionManager.getSfsClient().send(request);

                // The status is moved to LOGGED right after sending, without waiting for the
                // server to confirm the leave.
                engine.connectionManager.setStatus(ConnectionManager.Status.LOGGED);

            }


        }

        finish();

    }

    /**
     * Goes straight through the client as a public message rather than an extension request, and
     * finishes at once.
     */
    public void submitChat() {

        engine.connectionManager.getSfsClient().send( new PublicMessageRequest( relevantContent ) );
        finish();
    }

    /**
     * Delegates to connectionManager.authorizeUser with the pending user and auth types, then
     * finishes. whenInRoom never calls it.
     */
    public void login() {

        netManager.engine.connectionManager.authorizeUser( pendingUserType, pendingAuthType );
        finish();

    }

    /**
     * Sends the logout request and sets the status to LOGGING_OUT. It does not finish the item.
     */
    public void logout() {

        LogoutRequest logoutRequest = new LogoutRequest();
        engine.connectionManager.getSfsClient().send( logoutRequest );
        engine.connectionManager.setStatus( ConnectionManager.Status.LOGGING_OUT );

    }

    public void updateAuthFacebook() {

        SmartLog.log("netitem.updateAuthFacebook()");

        ISFSObject params = new SFSObject();

        // The user id comes from connectionManager and not from the relevant* fields.
        params.putInt("id", netManager.engine.connectionManager.getId() );
        params.putUtfString( "auth_type", "facebook" );
        params.putUtfString( "avatar_path", netManager.engine.connectionManager.facebook_id );
        params.putUtfString( "facebook_id", netManager.engine.connectionManager.facebook_id );

        // This is sent straight through the client under a fixed command name, not through
        // netManager.sendExtensionRequest, so it carries no requestId; the reply finds the item by
        // that command, which is UPDATING_AUTH_FACEBOOK's cmd.
        ExtensionRequest request = new ExtensionRequest( "UPDATE_AUTH_FACEBOOK", params );
        netManager.engine.connectionManager.getSfsClient().send( request );

        SmartLog.log("netitem.updateAuthFacebook() UPDATE_AUTH_FACEBOOK request sent");

    }

    /**
     * Sends relevantContent as the username to check.
     */
    public void checkUsernameAvailable() {

        ISFSObject params = new SFSObject();

        params.putUtfString( "un", relevantContent );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Sends relevantContent as the ID to look up.
     */
    public void checkFacebookIDRegistered() {

        ISFSObject params = new SFSObject();

        params.putUtfString( "fbid", relevantContent );

        SmartLog.log("netitem.checkFacebookIDRegistered() sending");

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Identifies the user by connectionManager.getId().
     */
    public void checkReviewerMode() {

        ISFSObject params = new SFSObject();

        params.putInt( "id", netManager.engine.connectionManager.getId() );

        netManager.sendExtensionRequest( this, params );
    }

    /**
     * Gathers device and client details from the engine and the connection manager, then sends
     * them in one request. initializer.getSelf() must be non-null for the first log line.
     */
    public void logInfo() {

        SmartLog.log("netitem.logInfo() userId: " + engine.initializer.getSelf().id );


        ISFSObject params = new SFSObject();

        params.putInt( "user_id", netManager.engine.connectionManager.getId() );
        // If getUsername throws, the stack trace is printed and the request still goes out, but
        // without the "un" key.
        try {
            params.putUtfString( "un", netManager.engine.connectionManager.getUsername() );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        params.putUtfString( "uuid", engine.uuid);
        params.putUtfString( "deviceEmail", engine.connectionManager.getDeviceEmail() );
        params.putUtfString( "gsf_android_id", engine.gsfId );
        params.putUtfString( "imei", engine.imei );
        params.putUtfString( "last_platform", engine.getPlatform() );
        params.putUtfString( "locale", engine.locale );
        params.putUtfString( "model", engine.deviceModel );
        params.putUtfString( "app_name", "Chat for Dubsmash" );
        params.putUtfString( "app_version", "1.06822" );
        // A null registration id is sent as an empty string, so both the gcmRegId and admRegId
        // keys are always present.
        if ( netManager.engine.connectionManager.gcmRegId !=null ) {
            params.putUtfString("gcmRegId", netManager.engine.connectionManager.gcmRegId);
        } else {
            params.putUtfString( "gcmRegId", "" );
        }
        if ( netManager.engine.connectionManager.admRegId !=null ) {
            params.putUtfString( "admRegId", netManager.engine.connectionManager.admRegId );
        } else {
            params.putUtfString( "admRegId", "" );
        }
        SmartLog.log("NetItem logInfo() adm: " + netManager.engine.connectionManager.admRegId );
        SmartLog.log("NetItem logInfo() deviceEmail: " + engine.connectionManager.getDeviceEmail() );

        ConnectionManager cm = netManager.engine.connectionManager;

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Finishes without sending when the friend list is null or empty. Otherwise it sends the ids
     * together with the user id and the engine version.
     */
    public void getFacebookUsers() {

        if (netManager.engine.initializer.getFacebookFriendsWithApIds()==null) { //break out if we don't have any FB friends
            finish();
        } else if ( netManager.engine.initializer.getFacebookFriendsWithApIds().size() < 1 ) { //break out if we don't have any FB friends
            finish();
        } else {

            ISFSObject params = new SFSObject();

            params.putLongArray( "fb_ids", netManager.engine.initializer.getFacebookFriendsWithApIds() );
            params.putInt( "id", netManager.engine.connectionManager.getId() );
            params.putFloat( "version", Float.valueOf( netManager.engine.version ) );

            netManager.sendExtensionRequest( this, params );
        }

    }

    /**
     * Fire-and-forget: the item finishes straight after the send.
     */
    public void pingHello() {

        ISFSObject params = new SFSObject();

        params.putInt( "id", netManager.engine.connectionManager.getId() );

        netManager.sendExtensionRequest( this, params );

        finish();

    }

    /**
     * Takes the category from relevantRoom's id and the scope from relevantString, so both must be
     * set.
     */
    private void getRankings() {

        ISFSObject params = new SFSObject();

        params.putInt( "id", netManager.engine.initializer.getSelf().id );
        params.putInt("category_id", relevantRoom.getId() );
        params.putUtfString( "scope", relevantString );

        ConnectionManager cm = netManager.engine.connectionManager;

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * The group name is read from relevantContent.
     */
    private void getRoomGroupUCounts() {

        ISFSObject params = new SFSObject();

        params.putUtfString( "groupName", relevantContent );

        SmartLog.log( "NetItem getRoomGroupUCounts() groupName: " + relevantContent );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * The room name is read from relevantContent.
     */
    private void getRoomPersistentMessages() {

        ISFSObject params = new SFSObject();

        params.putUtfString( "roomName", relevantContent );

        SmartLog.log( "NetItem getRoomPersistentMessages() roomName: " + relevantContent );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Uses the local user's id from initializer.getSelf().
     */
    private void getWallOverview() {

        ISFSObject params = new SFSObject();

        params.putInt( "user_id", netManager.engine.initializer.getSelf().id );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Sends relevantContent as the new tagline, paired with the local user's id.
     */
    private void setTagline() {

        ISFSObject params = new SFSObject();

        params.putInt( "id", netManager.engine.initializer.getSelf().id );
        params.putUtfString( "tag", relevantContent );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Sends only the text from relevantContent, with no user id.
     */
    public void setAboutMe() {

        ISFSObject params = new SFSObject();

        params.putUtfString( "about", relevantContent );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Asks for relevantUser's about text, so relevantUser must be non-null.
     */
    public void getAbout() {

        ISFSObject params = new SFSObject();

        params.putInt( "other_id", relevantUser.id );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Sends relevantContent as the filename, paired with the local user's id.
     */
    public void setAvatarImage() {

        ISFSObject params = new SFSObject();

        params.putInt( "user_id", netManager.engine.initializer.getSelf().id );
        params.putUtfString( "filename", relevantContent );

        ConnectionManager cm = netManager.engine.connectionManager;

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Needs relevantUser to be non-null, and sends both its username and its id.
     */
    public void getStats() {
        SmartLog.log("NetManager item doGetStats, intent: " + this.intent.name() );

        ISFSObject params = new SFSObject();

        params.putUtfString( "un", relevantUser.username );
        params.putInt( "id", relevantUser.id );

        ConnectionManager cm = netManager.engine.connectionManager;

        netManager.sendExtensionRequest( this, params );
    }

    /**
     * Sends an empty payload, so only the item itself tells this request apart.
     */
    public void getCategoryList() {
        SmartLog.log("NetManager item getCategoryList, intent: " + this.intent.name() );

        SFSObject params = new SFSObject();

        ConnectionManager cm = netManager.engine.connectionManager;

        netManager.sendExtensionRequest( this, params );
    }

    /**
     * Sends an empty payload, so only the item itself tells this request apart.
     */
    public void getRandomOpponents() {
        SmartLog.log("NetManager item getRandomOpponents, intent: " + this.intent.name() );

        SFSObject params = new SFSObject();

        ConnectionManager cm = netManager.engine.connectionManager;

        netManager.sendExtensionRequest( this, params );
    }

    /**
     * relevantString and relevantContent must hold decimal integers. A value such as "abc" makes
     * Integer.parseInt throw before anything is sent.
     */
    public void updatePowerups() {

        ISFSObject params = new SFSObject();

        params.putInt( "id", netManager.engine.connectionManager.getId() );
        params.putInt("powerupCount", Integer.parseInt( relevantString ) );
        params.putInt( "powerupType", Integer.parseInt( relevantContent ) );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * A negative id finishes the item without a request. For example, -1 is skipped, while 0 and
     * above are sent as user_id.
     */
    public void getProfileInfo() {

        if ( relevantUser.id < 0 ) {
            finish();
        } else {
            ISFSObject params = new SFSObject();
            params.putInt("user_id", relevantUser.id);
            netManager.sendExtensionRequest(this, params);
        }
    }

    /**
     * Same negative-id rule as getProfileInfo.
     */
    public void getAvatarInfo() {

        if ( relevantUser.id < 0 ) {
            finish();
        } else {
            SmartLog.log("NetManager item getAvatarInfo, intent: " + this.intent.name());

            ISFSObject params = new SFSObject();

            params.putInt("user_id", relevantUser.id);

            ConnectionManager cm = netManager.engine.connectionManager;

            netManager.sendExtensionRequest(this, params);
        }
    }

    /**
     * The fallback sender for intents with no branch and no preconfigured params, and its payload
     * is always empty.
     */
    public void generalRequest() {

        SmartLog.log("NetManager item being sent, intent: " + this.intent.name());

        SFSObject params = new SFSObject();

        netManager.sendExtensionRequest(this, params);

    }

    /**
     * Sends relevantUser's id under the key "id".
     */
    public void getSNSInfo() {

        ISFSObject params = new SFSObject();

        params.putInt( "id", relevantUser.id );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * blockUser and unblockUser send the same payload shape; only the item's intent tells them
     * apart.
     */
    public void blockUser() {

        ISFSObject params = new SFSObject();

        params.putInt( "blocked_id", relevantUser.id );

        netManager.sendExtensionRequest( this, params );
    }

    public void unblockUser() {

        ISFSObject params = new SFSObject();

        params.putInt( "blocked_id", relevantUser.id );

        netManager.sendExtensionRequest( this, params );
    }

    /**
     * Sends relevantBoolean as the like state toward relevantUser.
     */
    public void updateUserLiking() {

        SmartLog.log("NetManager item addFriend, intent: " + this.intent.name() );

        ISFSObject params = new SFSObject();

        params.putBool( "likes", relevantBoolean );
        params.putInt( "other_id", relevantUser.id );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Sends the local user's id and relevantUser's id as the friend.
     */
    public void addFriend() {

        SmartLog.log("NetManager item addFriend, intent: " + this.intent.name() );

        ISFSObject params = new SFSObject();

        params.putInt( "id", netManager.engine.initializer.getSelf().id );
        params.putInt( "friendId", relevantUser.id );

        ConnectionManager cm = netManager.engine.connectionManager;

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Sends relevantContent as the report type against relevantUser.
     */
    public void reportUser() {

        SmartLog.log("NetManager item reportUser, intent: " + this.intent.name() );

        ISFSObject params = new SFSObject();

        params.putInt( "otherId", relevantUser.id );
        params.putUtfString( "flagType", relevantContent );

        ConnectionManager cm = netManager.engine.connectionManager;

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Requests the friend list for the local user.
     */
    public void getFriends() {

        SmartLog.log("NetManager item getFriends, intent: " + this.intent.name() );

        ISFSObject params = new SFSObject();

        params.putInt( "id", netManager.engine.initializer.getSelf().id );

        ConnectionManager cm = netManager.engine.connectionManager;

        netManager.sendExtensionRequest( this, params );

    }

    public void getAsyncChallenges() {

        SmartLog.log("NetManager item getAsyncChallenges, intent: " + this.intent.name() );

        ISFSObject params = new SFSObject();

        params.putInt( "id", netManager.engine.initializer.getSelf().id );

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Sends relevantContent as the search phrase, paired with the local user's id.
     */
    public void searchUsers() {

        SmartLog.log("NetManager item searchUsers, intent: " + this.intent.name() );

        ISFSObject params = new SFSObject();

        params.putInt( "id", netManager.engine.initializer.getSelf().id );
        params.putUtfString( "search_phrase", relevantContent );

        ConnectionManager cm = netManager.engine.connectionManager;

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * Mirrors addFriend's payload; only the intent differs.
     */
    public void removeFriend() {

        SmartLog.log("NetManager item removeFriend, intent: " + this.intent.name() );

        ISFSObject params = new SFSObject();

        params.putInt( "id", netManager.engine.initializer.getSelf().id );
        params.putInt( "friendId", relevantUser.id );

        ConnectionManager cm = netManager.engine.connectionManager;

        netManager.sendExtensionRequest( this, params );

    }

    /**
     * A JOINING_ROOM item is satisfied once whenInRoom runs, so it finishes without sending
     * anything.
     */
    public void inJoinedRoom() {

        finish();
    }

    /**
     * Only flags the item and records its timing. It can run more than once, and each call
     * overwrites endTime and age.
     */
    public void finish() {
        isFinished = true;
        endTime = System.currentTimeMillis();
        age = ( (float) ( endTime - startTime ) ) / 1000f;
        SmartLog.log( "NetManager item declaring self as finished, intent: " + this.intent.name() + ", age: " + age + " sec, id: " + id + ", response rec'd: " + responseRequired );
    }

    public float getPriority() {
        return priority;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public boolean isBlocking() {
        return isBlocking;
    }

    public void setBlocking(boolean blocking) {
        isBlocking = blocking;
    }

    public boolean isLifecycleRelated() {
        return isLifecycleRelated;
    }

    public void setLifecycleRelated(boolean lifecycleRelated) {
        isLifecycleRelated = lifecycleRelated;
    }

    public ISFSObject getParamsPreConfig() {
        return paramsPreConfig;
    }

    /**
     * When set, this payload replaces generalRequest's empty payload for intents that have no
     * explicit branch in whenInRoom.
     */
    public void setParamsPreConfig(ISFSObject paramsPreConfig) {
        this.paramsPreConfig = paramsPreConfig;
    }
}
