/*
 * Lists the on/off settings a user can change, each with a display title, whether it can be
 * toggled, and a default value. UserPrefs stores each setting under its constant name and uses
 * getDefaultSetting when nothing has been stored yet.
 */
package com.briradex.engine.network;

public enum PrefType {
    MUSIC("Music",true),
    SOUND_EFFECTS("Sound Effects",true),
    NO_USERS_POPUP("No users popup",true),
    VIBRATION("Vibrate Notifications",true),
    PM_NOTIFICATION("Private Message Notification", true),
    PM_DISABLED("Disable Private Messaging", true,false),
    FACEBOOK("Facebook", false),
    FACEBOOK_WALL_POSTING_ALLOWED("Allow facebook wall posts", true),
    SIGN_OUT("Sign Out", false),
    MESSAGE_FRAG_EXPANDED("Fullscreen PM Window", true, false ),
    PM_FROM_FRIENDS_ONLY("Only from friends", true, false),
    AGREED_TO_PROFILE_PIC_TERMS("",true, false)
    ;


    private final String title;
    private final boolean toggleable;
    private final boolean defaultSetting;

    /**
     * This constructor always gives a default of true; only the constants with a third argument
     * use the other constructor, and all of them pass false.
     */
    private PrefType(String title, boolean toggleable){
        this.title = title;
        this.toggleable = toggleable;
        defaultSetting = true;
    }

    private PrefType(String title, boolean toggleable, boolean defaultSetting){
        this.title = title;
        this.toggleable = toggleable;
        this.defaultSetting = defaultSetting;
    }

    public String getTitle() {
        return title;
    }

    public boolean getTogglable(){
        return toggleable;
    }

    public boolean getDefaultSetting() {
        return defaultSetting;
    }
}
