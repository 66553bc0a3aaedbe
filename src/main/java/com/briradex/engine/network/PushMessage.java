/*
 * Plain data holder for one push notification, with all fields public. The recipient is kept both
 * as registration ids per messaging platform and as a user id.
 */
package com.briradex.engine.network;

/**
 * One push notification for one user, filled by the platform lookup and DispatchHandler.setPushEndpoint,
 * then sent by MassPushView through the ActionResolver.
 */
public class PushMessage {

    public String title;
    public String message;
    public String username;
    public String toUserAdmRegId;
    public String toUserGcmRegId;
    public String toUserMessagingPlatform;
    public int toUserID;
    public int other_user_id;
}
