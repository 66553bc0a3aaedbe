/*
 * Keeps the player's saved settings and per-launch counters in a libGDX Preferences store, and
 * answers polling calls about when to show review, upgrade and invite prompts. init should run
 * once per launch: it raises and saves the stored app-open count, seeds the reminder counters from
 * fixed values and two random draws, and then calls open to load the review, Google+ and ad-free
 * flags. Toggle settings are read through an in-memory map that falls back on the store and then
 * on the enum default. Every write goes to both the map and the store and is flushed at once, and
 * two messaging settings are also passed to the network manager.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

import java.util.HashMap;

/*

USERPREFS


* This class stores the user's prefs
* and counters based on the number of app opens and calls
*
* It can be polled by any other class and tells when to
* show certain key elements to the player, eg, time to show an upgrade
* reminder? Time to show a review reminder? etc.

 */



public class UserPrefs {

Preferences prefsGeneral;
int reviewReminderCtr;
int reviewReminderStart;
int reviewReminderFreq;
int appOpenCtr;
int googlePlusCounter;
boolean shouldShowReviewRequest;
boolean shouldBeAdFree;
EngineController game;
int reviewCounter;
boolean shouldShowHomeInviteFriends;
int shouldShowHomeInviteFriendsCounter;
public boolean shouldShowGooglePlusRequest;
int guestRegisterCounter;
/**
 * Holds the settings already read or written in this session, so the store is consulted once per
 * setting.
 */
HashMap<PrefType, Boolean> togglableSettings;
int upgradeReminderCtr;
int upgradeReminderStart;
int upgradeReminderFreq;
/**
 * Holds 0 or 1; getWhichUpgradeToShow flips it before returning it.
 */
int upgradeSwitcher;


public UserPrefs(EngineController game) {
    this.game = game;
    togglableSettings = new HashMap<>();
    prefsGeneral = Gdx.app.getPreferences("com.drarora.chat.rooms.test.prefsGeneral");
}

public void init() {
    reviewReminderStart = 4;
    reviewReminderCtr = reviewReminderStart;
    reviewReminderFreq = 5;
    guestRegisterCounter = 0;
    // nextInt(2) gives 0 or 1. From 1, the second call to getShouldShowHomeInviteFriends returns
    // true; from 0, the third call does.
    shouldShowHomeInviteFriendsCounter = game.generator.nextInt(2);
    // The count is read and raised only here, so it stays fixed for the rest of the session.
    appOpenCtr = prefsGeneral.getInteger("appOpenCtr", 0);
    appOpenCtr++;
    prefsGeneral.putInteger("appOpenCtr", appOpenCtr);
    upgradeReminderFreq = 18;
    upgradeReminderStart = 6;
    // On the 3rd, 8th, 13th and later launches at steps of 5, the counter starts at the frequency,
    // so the first upgrade check of the session fires at once.
    if ( appOpenCtr % 5 == 3){
        upgradeReminderStart = upgradeReminderFreq;
    }
    upgradeReminderCtr = upgradeReminderStart;
    upgradeSwitcher = game.generator.nextInt(2);
    // Writes the raised open count to disk right away.
    prefsGeneral.flush();
    open();
}

/**
 * Because the seed is random, the first value returned is random; after that, calls alternate, for
 * example 1, 0, 1.
 */
public int getWhichUpgradeToShow(){
    if (upgradeSwitcher == 0){
        upgradeSwitcher = 1;
    } else if (upgradeSwitcher == 1){
        upgradeSwitcher =0;
    }
    return upgradeSwitcher;
}

/**
 * When a key is absent, the defaults are true, true and false.
 */
public void open(){
    shouldShowReviewRequest = prefsGeneral.getBoolean("shouldShowReviewRequest", true);
    shouldShowGooglePlusRequest = prefsGeneral.getBoolean("shouldShowGooglePlusRequest", true);
    shouldBeAdFree = prefsGeneral.getBoolean("shouldBeAdFree", false);
}

public void close(){

}

/**
 * Each flag setter updates the cached field and flushes the store, so the value survives even if
 * the app is not closed cleanly.
 */
public void setShouldShowReviewRequest(boolean shouldShowReviewRequest){
    this.shouldShowReviewRequest = shouldShowReviewRequest;
    prefsGeneral.putBoolean("shouldShowReviewRequest", shouldShowReviewRequest);
    prefsGeneral.flush();
}

public boolean getShouldShowReviewRequest(){
    return shouldShowReviewRequest;
}


public void setShouldBeAdFree(boolean shouldBeAdFree ){
    this.shouldBeAdFree = shouldBeAdFree;
    prefsGeneral.putBoolean("shouldBeAdFree", shouldBeAdFree);
    prefsGeneral.flush();
}

public boolean getShouldBeAdFree(){
    return shouldBeAdFree;
}

public void setShouldShowGooglePlusRequest(boolean shouldShowGooglePlusRequest){
    this.shouldShowGooglePlusRequest = shouldShowGooglePlusRequest;
    prefsGeneral.putBoolean("shouldShowGooglePlusRequest",shouldShowGooglePlusRequest);
    prefsGeneral.flush();
}

public boolean getShouldShowGooglePlusRequest(boolean shouldShowGooglePlusRequest){
    return this.shouldShowGooglePlusRequest;
}

public void persistNewInstallVars(){

}

/**
 * Nothing counts on a first install. Otherwise, starting at 4 with a frequency of 5, the first
 * call reaches 5 and returns false, and the second reaches 6, resets to 0 and returns true if the
 * review flag is set. After that, the check passes on every sixth call.
 */
public boolean checkShouldShowReviewReminder(){
    boolean shouldShowReviewReminder = false;
    if (!game.initializer.isFirstInstall()){
        reviewReminderCtr++;
        if (reviewReminderCtr > reviewReminderFreq){
            reviewReminderCtr = 0;
            if (getShouldShowReviewRequest()){
                shouldShowReviewReminder = true;
            }
        }
    }
    return shouldShowReviewReminder;
}

/**
 * After the third launch, starting at 6 with a frequency of 18, calls raise the counter to 7
 * through 18 without showing anything; the 13th call reaches 19, resets to 0 and returns true.
 * From then on it returns true on every 19th call.
 */
public boolean checkShouldShowUpgradeReminder(){
    boolean shouldShowReviewUpgradeReminder = false;
    SmartLog.log("UserPrefs checkShouldShowUpgradeReminder() appOpenCtr:"+appOpenCtr);
    SmartLog.log("UserPrefs checkShouldShowUpgradeReminder() upgradeReminderCtr:"+upgradeReminderCtr);
    if (appOpenCtr >= 3) {  //Only count once the app has been opened at least 3 times
        upgradeReminderCtr++;
        if (upgradeReminderCtr > upgradeReminderFreq) {
            upgradeReminderCtr = 0;
            shouldShowReviewUpgradeReminder = true;
        }
    }
    return shouldShowReviewUpgradeReminder;
}

public void checkForResultsNotification(){
    if (!game.connectionManager.isOFFICIAL_USER()){
        if (guestRegisterCounter%3 == 0){
        }
        guestRegisterCounter++;
    }

    if (reviewCounter > 0){
        if (shouldShowReviewRequest){
        }
    }

    reviewCounter++;
}

public void checkForHomeScreenNotification(){
    if (googlePlusCounter >= 0){
        if (shouldShowGooglePlusRequest){
            //If we're on a google play build
            if (game.specializer.marketBuild.equals("google_play")){
            }
        }
    }
    googlePlusCounter++;
}

/**
 * The store key is pref.name(), so renaming a constant loses its saved value. Only the two
 * messaging settings in the switch are sent to the network manager.
 */
public void setToggleableSetting(PrefType pref, boolean setting){
    togglableSettings.put(pref, setting);
    prefsGeneral.putBoolean(pref.name(), setting);
    prefsGeneral.flush();
    switch (pref){
        case PM_DISABLED:
            game.netManager.updatePreference(pref,setting);
            break;
        case PM_FROM_FRIENDS_ONLY:
            game.netManager.updatePreference(pref,setting);
            break;
    }
}

/**
 * On the first read of a setting, the value comes from the store or the enum default and is
 * written back through setToggleableSetting. That caches and saves it, and for PM_DISABLED or
 * PM_FROM_FRIENDS_ONLY it also sends it to the network manager. Later reads come from the map.
 */
public boolean getTogglableSetting(PrefType pref){
    boolean toReturn;
    if (togglableSettings.containsKey(pref)){
        toReturn = togglableSettings.get(pref);
    } else {
        toReturn = prefsGeneral.getBoolean(pref.name(), pref.getDefaultSetting());
        setToggleableSetting(pref, toReturn);
    }
    return toReturn;
}

public boolean getShouldShowHomeInviteFriends(){

    //True on every 3rd call; the first cycle starts at a random offset
    shouldShowHomeInviteFriendsCounter++;
    if (shouldShowHomeInviteFriendsCounter >= 3){
        shouldShowHomeInviteFriends = true;
        shouldShowHomeInviteFriendsCounter = 0;
    } else {
        shouldShowHomeInviteFriends = false;
    }
    return shouldShowHomeInviteFriends;
}

/**
 * Reading through getTogglableSetting first loads a setting that has not been touched yet, so the
 * flip starts from the saved or default value.
 */
public void toggleSetting(PrefType pref){
    if (getTogglableSetting(pref)){
        setToggleableSetting(pref, false);
    } else {
        setToggleableSetting(pref, true);
    }
}

/**
 * These shortcuts all go through getTogglableSetting, so the first call for each one may save its
 * default.
 */
public boolean isSoundOn(){
    return getTogglableSetting(PrefType.SOUND_EFFECTS);
}

public boolean isMusicOn(){
    return getTogglableSetting(PrefType.MUSIC);
}

public boolean getAllowFacebookWallPosts(){
    return getTogglableSetting(PrefType.FACEBOOK_WALL_POSTING_ALLOWED);
}

public boolean getHasAgreedToProfilePhotoTerms() {
    return getTogglableSetting(PrefType.AGREED_TO_PROFILE_PIC_TERMS);
}

public boolean getShouldShowNoUsersPopup(){
    return getTogglableSetting(PrefType.NO_USERS_POPUP);
}

}
