/*
 * Declares the platform-side operations that the shared engine calls: analytics, ads, purchases,
 * sharing and invites, Facebook sign-in, push messaging, contacts and image access, keyboard and
 * text input, and admin moderation lookups and bans. The engine reaches it through
 * engine.actionResolver, as InputManager does when a text field gains focus. Most methods return
 * nothing; a few return an int, a String or a boolean directly.
 */
package com.briradex.engine.interfacing;

import com.briradex.engine.admin.AdminController;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.orm.UserTrackerWrapper;

import java.io.File;
import java.util.List;

public interface ActionResolver {

    void populateRegInfoUserGroup(List<PushMessage> messages, List<Integer> groupIds);

    void trackScreen(String screenName);

    void trackEvent(String category, String action, String label);

    void showInterstitialAd();

    void uploadSfsFile(File file, String user, String friend);

    void loadNextInterstitialAd();

    void setCursorPositionFromTouch(int position);

    boolean checkInternetConnection();

    void startRate();

    void loadBannerAd();

    void startShare(String shareTitle, String shareSubject);

    void goToDownloadLink(String url);

    void onDestroyPlatform();

    void checkFacebookLoggedIn();

    void getAutoSuggestion(String input);

    int pushMessageAndroid(PushMessage pushMessage);

    void startFollow();

    void checkSnsReg();

    void signUpFacebook();

    void goToTermsOfService();

    String getEmail();

    void getFacebookPicUrl(String facebookId);

    /**
     * InputManager passes the focused field's password flag here whenever it sets input focus.
     */
    void requestSoftkeyFocus(boolean ispw);

    int adminPushMessage(PushMessage pushMessage);

    void getImagePathForPhotoEdit();

    void adminIdLookup(String id);

    void adminDeleteUser(int userId);

    void setHomescreenBadgeCount(int badgeCount);

    void signOutFacebook();

    void adminUuidLookup(String uuid);

    /**
     * Receives the focused field's current text from InputManager when focus moves to a different
     * field, or to a field that reports no focus.
     */
    void setInputContentsFromApp(String content);

    void sendSms(String defaultMessage);

    void shareAchievementAutomatic(String fragId, String successString, String successImageUrl);

    void toggleDevViewVisibiity();

    void getPhoneContacts();

    void doInviteFriend(String title);

    void shareGame(String title);

    void shareAchievementManual(String fragId, String successString, String successImageUrl);

    void disconnectFacebook();

    void adminBanUserEmail(UserTrackerWrapper userTrackerWrapper);

    void adminBanUserUuid(UserTrackerWrapper userTrackerWrapper);

    /**
     * The flag type selects which kind of report the id refers to. The top-flags lookups take the
     * same type plus a span in hours.
     */
    void adminDeleteReport(AdminController.FlagType type, int meId);

    void adminTopThreadFlagsLookup(AdminController.FlagType type, int hours);

    void adminBanUserImei(UserTrackerWrapper userTrackerWrapper);

    void adminTopUserFlagsLookup(AdminController.FlagType type, int hours);

    void checkKeyboardHeight();

    void setAdVisibility(boolean isVisible);

    void adminTopPostFlagsLookup(AdminController.FlagType type, int hours);

    void adminNameLookup(String name);

    int pushMessageKindle(PushMessage pushMessage);

    void attemptPurchase(String key);

    void adminDeletePic(int picId);

    String getAndroidPackageName();

    void getFacebookPicBytes(String facebookId);

    void populateUserMessagesAndPush(boolean isPrivate);
}
