/*
 * Gives do-nothing defaults for the game-specific hooks the engine calls: screen and fragment
 * handling, backgrounds and overlays, chat and private messages, wall threads, posts and
 * responses, connection changes and sign-out. Methods that return something give null or 0 here,
 * so callers get those values until a subclass overrides them. It also holds the engine, an
 * AssetProvider, background colours, and maps of screens and store items keyed by integer id.
 */
package com.briradex.engine.interfacing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.drarora.AssetProvider;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.StoreItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.elements.GameStage;

import java.util.HashMap;
import java.util.List;

public class GameProviderBase {

    public AssetProvider assetProvider;
    public EngineController engine;

    public Color backgroundColor;
    public Color defaultBackgroundColor;
    /**
     * Never assigned in this class; it has to be filled before getScreen(int) is used, or that
     * call fails on null.
     */
    HashMap<Integer, ScreenBase> screens;
    HashMap<Integer, StoreItem> storeItems;

    public GameProviderBase(EngineController engine) {
        this.engine = engine;
    }

    public void init() {

    }

    public void initUI() {

    }

    public void openProfile() {

    }

    public void onBackPressed() {

    }

    /**
     * Returns null for an id with no entry, the same result the type-based overload below gives
     * for every type.
     */
    public ScreenBase getScreen(int id) {

        if(screens.containsKey(id)) {
            return screens.get(id);
        }

        return null;
    }

    public void initLoading() {
    }

    public ScreenBase getScreen(EngineController.EngineStateType type) {
        return null;
    }

    public void initAssetSystems() {

    }

    public void openFragment(EngineController.FragmentStateType resolved, boolean revealed) {

    }

    public ScreenBase getWaitScreen() {
        return null;
    }

    public void resize() {

    }

    public void reloadFragmentContents(EngineController.FragmentStateType type) {

    }

    public void closeFragment(EngineController.FragmentStateType type) {

    }

    public void drawSpecializedBackground(SpriteBatch batch, float delta) {
    }

    public void drawTexturedBackground(SpriteBatch batch, float delta) {
    }

    public void initHomeScreen() {
    }

    public void addChatMessage(ChatMessage chatMessage) {

    }

    public void addPrivateMessage(PrivateMessage privateMessage) {

    }

    public void roomJoined() {

    }

    public void setUsernameAvailability(String username, boolean availability) {

    }

    public void renderOverlay(SpriteBatch batch, float delta, float alphaScale) {

    }

    public void reloadChatFrag() {

    }

    public void userPickedForPrivateMessage(UserCG user) {

    }

    public void updatePrivateMessageOverview() {

    }

    public void onSendUserPrivateMessageClicked(UserCG user) {

    }

    public void onSendingPrivateMessageFinished() {

    }

    /**
     * Like the other lookups here, this yields null until overridden, so callers need to handle a
     * missing fragment.
     */
    public FragmentBase getFragment(EngineController.FragmentStateType type) {
        return null;
    }

    public void emailAccountCreatedCalleback() {

    }

    public void drawRegistrationBackground(SpriteBatch batch, float delta) {

    }

    public void addPrivateMessageBubble(int threadId) {

    }

    public CharSequence getPrivacyPolicyText(String type) {
        return null;
    }

    public void openPMThread(int threadId) {

    }

    public void updateRoomHeaderLabel() {

    }

    public void onAdResized() {

    }

    /**
     * Both stage transforms return 0 for any input in this base, not the coordinate passed in.
     */
    public float getXStageTransformed(float actualX) {
        return 0;
    }

    public float getYStageTransformed(float actualY) {
        return 0;
    }

    public float getDefaultAvatarWidth() {
        return 0;
    }

    /**
     * This base ignores connection status changes; a subclass overrides this to react, as with the
     * chat, message and wall callbacks.
     */
    public void onConnectionStatusChanged(ConnectionManager.Status status) {

    }

    public void renderLoadingIcon(SpriteBatch batch, float delta, float time) {
    }


    public void onInviteFriendsClicked() {

    }

    public void openPMOverview() {

    }

    public GameStage getHomeStage() {
        return null;
    }

    public float getChatHeight() {
        return 0;
    }

    public void setDevLogging() {

    }

    public void doSignoutUi() {

    }

    public void onPrivateMessagesDisabled() {

    }

    public void onScreenTransition(EngineController.EngineStateType newState) {

    }

    /**
     * The list of new threads is neither read nor kept here.
     */
    public void onNewWallThreads(List<WallThread> ts) {

    }

    public void resizeCardTable() {

    }

    public void notifyNewThreadFragmentOfPic() {

    }

    public void onNewThreadPosts(List<WallPost> ps) {

    }

    public void viewThread() {

    }

    public void onNewPostResponses(List<WallResponse> rs) {

    }

    public void notifyNewPostFragmentOfPic() {

    }

    public void onNewMessage(PrivateMessage pm) {

    }

    public void onResume() {

    }

    public void onFavWallThreads(List<WallThread> threads) {

    }

    public void onFavThreadPosts(List<WallPost> posts) {

    }

    /**
     * Left empty here, so clearing the wall card table has no effect unless a subclass overrides
     * it.
     */
    public void clearWallCardTable() {
    }
}
