/*
 * Groups account, device, app version, login and report data for one user as public fields with no
 * behavior, so any code that fills or reads it works on the fields directly.
 */
package com.briradex.engine.orm;

import java.util.List;

public class UserTrackerWrapper {

    public String deviceEmail;
    public String id;
    public String uuid;
    public String username;
    public String lastAppName;
    public float lastAppVersion;
    public String regAppName;
    public float regAppVersion;
    public String create_time;
    public String email;
    public String last_login;
    public String last_platform;
    public int friendsCount;
    public int loginDays;
    public String locale;
    public String facebook_id;
    public String imei;
    public String ip;
    public int uniqueFlagCount;
    public int likes;
    public int flagCount;
    public float likesOverFlags;
    public int trust;
    /**
     * Stored alongside a separate display string; nothing here builds one from the other.
     */
    public List<String> reportingUserNames;
    public String reportinUsernamesPretty;
}
