/*
 * A popup for the user held in engine.state.focusUser, showing their name and avatar on the left
 * and a column of action buttons on the right. init builds every button once, open sizes the popup
 * for the current orientation and lays the buttons out inside it, render draws them each frame,
 * and updateInput polls them. The friend and block buttons toggle state in three places: the local
 * list on the self user, the server through netManager, and the focused user's own flag. They are
 * then relabelled. Every button except view profile and close is drawn and handled only when the
 * focused user is not the self object.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

/**
 * All buttons share focusUser through engine.state, so focusUser must be set before open is
 * called, because open dereferences it when relabelling.
 */
public class AvatarPopupFragment extends PopupFragmentBase {

    Button close;        //Close button
    Button viewProfile;
    Button addAsFriend;
    Button message;
    Button block;
    Button report;
    Button banner;

    //Class constructor
    public AvatarPopupFragment(EngineController controller, EngineController.FragmentStateType type) {
        super(controller, type);
    }

    @Override
    public void init() {
        super.init();

        // Buttons start at the origin with a 1x1 size because their real bounds are assigned only
        // in open, so init must have run before open.
        viewProfile = new Button(engine, 0, 0, 1, 1, false);
        viewProfile.setColor(new Color(1f, 1f, 1f, 1f));
        viewProfile.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        viewProfile.setIcon(engine.game.assetProvider.personOnline);
        viewProfile.setIconShrinker(0.16f);
        viewProfile.setWobbleReact(true);
        viewProfile.setTextAlignment(Align.center);
        viewProfile.setLabel("View Profile");
        viewProfile.setSound(engine.game.assetProvider.buttonSound);

        addAsFriend = new Button(engine, 0, 0, 1, 1, false);
        addAsFriend.setColor(new Color(1f, 1f, 1f, 1f));
        addAsFriend.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        addAsFriend.setIcon(engine.game.assetProvider.addFriend);
        addAsFriend.setIconShrinker(0.15f);
        addAsFriend.setWobbleReact(true);
        addAsFriend.setTextAlignment(Align.center);
        addAsFriend.setLabel("Add as Friend");
        addAsFriend.setSound(engine.game.assetProvider.buttonSound);

        message = new Button(engine, 0, 0, 1, 1, false);
        message.setColor(new Color(1f, 1f, 1f, 1f));
        message.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        message.setIcon(engine.game.assetProvider.mailProf);
        message.setIconShrinker(0.21f);
        message.setWobbleReact(true);
        message.setTextAlignment(Align.center);
        message.setLabel("Message");
        message.setSound(engine.game.assetProvider.buttonSound);

        block = new Button(engine, 0, 0, 1, 1, false);
        block.setColor(new Color(1f, 1f, 1f, 1f));
        block.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        block.setIcon(engine.game.assetProvider.blockFriend);
        block.setIconShrinker(0.13f);
        block.setWobbleReact(true);
        block.setTextAlignment(Align.center);
        block.setLabel("Block");
        block.setSound(engine.game.assetProvider.buttonSound);

        report = new Button(engine, 0, 0, 1, 1, false);
        report.setColor(new Color(1f, 1f, 1f, 1f));
        report.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        report.setIcon(engine.game.assetProvider.reportProf);
        report.setIconShrinker(0.13f);
        report.setWobbleReact(true);
        report.setTextAlignment(Align.center);
        report.setLabel("Report");
        report.setSound(engine.game.assetProvider.buttonSound);

        // Unlike the other buttons, close shows a bare red-tinted texture with no icon or label,
        // which is why render never calls renderText on it.
        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 0f, 0f, 1f));
        close.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        setBgColor(new Color(.1f, .1f, .1f, 1f));
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        // All spacing scales with the smaller screen side, e.g. mindim 1000 gives 78 px of
        // padding.
        float padding = engine.mindim*.078f;

        // Landscape puts the popup on the right, spanning 55%–85% of the width and 26%–73% of the
        // height. Portrait centres it from 20% to 78% of the width and from 12% to 45% of the
        // height.
        if (engine.landscape) {
            currentBounds.set(engine.width * .55f, engine.height * .26f, engine.width * .3f, engine.height * .47f);
        } else {
            currentBounds.set(engine.width * .20f, engine.height * .12f, engine.width * .58f, engine.height * .33f);
        }

        // Close is 0.9 padding square with its corner set back one padding from the popup's
        // top-right. With padding 78 that is a 70.2 px square whose right edge sits 7.8 px inside
        // the popup and whose top sits 3.9 px below it.
        close.set(currentBounds.x+currentBounds.width*1f - padding, currentBounds.y+currentBounds.height*1f - padding*0.95f, padding*.9f, padding*.9f, true);

        // Buttons fill a column from 45% to 95% of the popup width, leaving the left 45% for the
        // name and avatar drawn in render. Each y value is the bottom edge as a fraction of popup
        // height, e.g. viewProfile covers 0.65–0.82.
        viewProfile.set(currentBounds.x+currentBounds.width*.45f, currentBounds.y+currentBounds.height*.65f, currentBounds.width * .50f, currentBounds.height * .17f, false);
        addAsFriend.set(currentBounds.x+currentBounds.width*.45f, currentBounds.y+currentBounds.height*.48f, currentBounds.width * .50f, currentBounds.height * .17f, false);
        message.set(currentBounds.x+currentBounds.width*.45f, currentBounds.y+currentBounds.height*.33f, currentBounds.width * .50f, currentBounds.height * .17f, false);

        report.set(currentBounds.x+currentBounds.width*.45f, currentBounds.y+currentBounds.height*.15f, currentBounds.width * .50f, currentBounds.height * .15f, false);
        block.set(currentBounds.x+currentBounds.width*.45f, currentBounds.y+currentBounds.height*.01f, currentBounds.width * .50f, currentBounds.height * .15f, false);

        close.setWobbleReact(true);
        viewProfile.setWobbleReact(true);
        message.setWobbleReact(true);
        block.setWobbleReact(true);
        report.setWobbleReact(true);
        addAsFriend.setWobbleReact(true);

        // Labels are synced from the focused user's current isFriend and isBlocked flags every
        // time the popup opens, since a different user may be focused than last time.
        updateFriendButtonDisplay();
        updateBlockButtonDisplay();
    }

    /**
     * Only delegates to the base class; the input handlers call this to dismiss the popup after an
     * action.
     */
    @Override
    public void close() {
        super.close();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float dt) {
        super.render(batch, dt);

        // All drawing below sits between this begin and the end at the bottom of the method.
        batch.begin();

        batch.setColor(1f, 1f, 1f, .7f);

        batch.setColor(1f, 1f, 1f, .7f);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        viewProfile.render(batch, dt);
        viewProfile.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleXSmall);

        //Friends and blocked buttons only available if user you are viewing is NOT yourself
        if (engine.state.focusUser != engine.initializer.getSelf()) {
            // The check above compares references, so these buttons are hidden only when focusUser
            // is the very object returned by getSelf.
            addAsFriend.render(batch, dt);
            addAsFriend.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleXSmall);

            message.render(batch, dt);
            message.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleXSmall);

            // A faint grey divider, 0.4% of mindim thick, is drawn along the top edge of the
            // report button. The colour is reset to white afterwards so the following buttons are
            // not tinted.
            batch.setColor(.5f, .5f, .5f, .6f);
            batch.draw(engine.game.assetProvider.underline, report.bounds.x, report.bounds.y + report.bounds.height*1f, report.bounds.width, 0.004f*engine.mindim);
            batch.setColor(1f, 1f, 1f, 1f);

            block.render(batch, dt);
            block.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleXSmall);

            report.render(batch, dt);
            report.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleXSmall);
        }

        // Close is drawn last of the buttons, after the self check, so it is always visible.
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        close.render(batch, dt);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        batch.setColor(1f, 1f, 1f, 1f);

        // The name is centred in the left half near the top, at 95% of the height, and wraps
        // within 50% of the width. The avatar is drawn below it at 5% x and 32% y, 35% of the
        // popup width wide.
        if (engine.state.focusUser != null) {
            // Concatenating with an empty string turns a null username into the text "null"
            // instead of throwing.
            engine.game.assetProvider.fontMain.draw(batch, "" + engine.state.focusUser.username, currentBounds.x + (currentBounds.width * 0.03f), currentBounds.y+currentBounds.height*.95f, currentBounds.width*.5f, Align.center, true);
            if (engine.state.focusUser.avatar != null)
                engine.state.focusUser.avatar.render(batch, dt, currentBounds.x+currentBounds.width*.05f, currentBounds.y + currentBounds.height*.32f, currentBounds.width*.35f);
        }

        batch.end();
    }

    @Override
    public void updateInput(float dt) {
        super.updateInput(dt);

        // Cleared by whichever button fires first, so at most one action runs per frame. The
        // checks run in order: close, view profile, friend, message, block, report.
        boolean input = true;

        // #### Close Button ####
        if (close.checkInputWide()) {
            close();
            input = false;  // If a click is made by the close button, stop all other input from being triggered.
        }

        //ViewProfile input
        if (input && viewProfile.checkInput()) {
            // The profile fragment is opened before this popup closes itself, and the action is
            // logged under the "Main-Avatar" category like every other button here.
            engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
            close();
            engine.actionResolver.trackEvent("Main-Avatar", "View Profile", "");
            input = false;
        }


        //Friends and blocked buttons only available if user you are viewing is NOT yourself
        if (input && engine.state.focusUser != engine.initializer.getSelf()) {

            //addAsFriend input
            if (addAsFriend.checkInput()) {
                // The toggle direction comes from the user's isFriend flag, not from list
                // membership. The contains check keeps the local friends list free of duplicates.
                UserCG _focusedUser = engine.state.focusUser;
                if (!_focusedUser.isFriend) {
                    // Handle initializer friendslist
                    if (!engine.initializer.getSelf().friends.contains(_focusedUser))
                        engine.initializer.getSelf().friends.add(_focusedUser);
                    // Handle server friendslist
                    engine.netManager.addFriend(_focusedUser, false);
                    // After the add request is sent, the friend list is requested again for the
                    // self user so the server's copy is fetched back.
                    engine.netManager.getFriends(engine.initializer.getSelf(), false);
                    // Set boolean
                    _focusedUser.setIsFriend(true);
                    // Only the friend toggle shows an alert; block and unblock change state
                    // silently.
                    engine.alertManager.alert(_focusedUser.username + " added as a friend.");

                    engine.actionResolver.trackEvent("Main-Avatar", "Add Friend", "");

                } else {
                    // Handle initializer friendslist
                    if (engine.initializer.getSelf().friends.contains(_focusedUser))
                        engine.initializer.getSelf().friends.remove(_focusedUser);
                    // Handle server friendslist
                    engine.netManager.removeFriend(_focusedUser, false);
                    // Removal mirrors the add path in the same order: local list, server removal,
                    // friend-list refresh, then the flag.
                    engine.netManager.getFriends(engine.initializer.getSelf(), false);
                    _focusedUser.setIsFriend(false);
                    engine.alertManager.alert(_focusedUser.username + " removed from friend list.");

                    engine.actionResolver.trackEvent("Main-Avatar", "Remove Friend", "");
                }
                // Relabelling right away means the next frame already offers the opposite action,
                // e.g. "Remove Friend" after an add.
                updateFriendButtonDisplay();

                input = false;
            }

            //Message input
            if (input) {
                if (message.checkInput()) {
                    UserCG _focusedUser = engine.state.focusUser;
                    engine.state.setFocusUser(_focusedUser);
                    // The game is handed the user directly, and the popup then closes.
                    engine.game.onSendUserPrivateMessageClicked(_focusedUser);
                    close();
                    input = false;

                    engine.actionResolver.trackEvent("Main-Avatar", "Message", "");
                }

                //Block input
                if (input) {
                    if (block.checkInput()) {
                        UserCG _focusedUser = engine.state.focusUser;
                        // Same toggle pattern as friends: the isBlocked flag picks the direction,
                        // contains prevents duplicate entries, and the server block or unblock is
                        // followed by a refetch of the blocked list.
                        if (!_focusedUser.isBlocked) {
                            // Handle initializer blockedlist
                            if (!engine.initializer.getSelf().blocked.contains(_focusedUser))
                                engine.initializer.getSelf().blocked.add(_focusedUser);

                            // Handle server blockedlist
                            engine.netManager.blockUser(_focusedUser);
                            engine.netManager.getBlocked(engine.initializer.getSelf(), false);

                            // Set boolean
                            _focusedUser.setIsBlocked(true);

                            engine.actionResolver.trackEvent("Main-Avatar", "Block", "");
                        } else {
                            // Handle initializer blockedList
                            if (engine.initializer.getSelf().blocked.contains(_focusedUser)) {
                                engine.initializer.getSelf().blocked.remove(_focusedUser);
                            }
                            // Handle server blockedList
                            engine.netManager.unblockUser(_focusedUser);
                            engine.netManager.getBlocked(engine.initializer.getSelf(), false);

                            // Set boolean
                            _focusedUser.setIsBlocked(false);

                            engine.actionResolver.trackEvent("Main-Avatar", "Unblock", "");
                        }
                        // Relabels the block button from the flag just set, so it shows "Unblock"
                        // after a block and "Block" after an unblock.
                        updateBlockButtonDisplay();

                        input = false;
                    }

                    if (input) {
                        if (report.checkInput()) {
                            // The target kind is stored on transitionManager before the REPORT
                            // fragment opens. No analytics event is tracked for report, and input
                            // needs no clearing because no check follows.
                            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                            engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                            close();
                        }
                    }
                }
            }
        }


    }

    /**
     * Called from open and after each friend toggle; it requires a non-null focusUser.
     */
    public void updateFriendButtonDisplay() {
        if (!engine.state.focusUser.isFriend) {
            addAsFriend.setIcon(engine.game.assetProvider.addFriend);
            addAsFriend.setLabel("Add as Friend");
        } else {
            addAsFriend.setIcon(engine.game.assetProvider.removeFriend);
            addAsFriend.setLabel("Remove Friend");
        }
    }

    /**
     * In the blocked state the button reuses the addFriend icon with the label "Unblock".
     */
    public void updateBlockButtonDisplay() {
        if (!engine.state.focusUser.isBlocked) {
            block.setIcon(engine.game.assetProvider.blockFriend);
            block.setLabel("Block");
        } else {
            block.setIcon(engine.game.assetProvider.addFriend);
            block.setLabel("Unblock");
        }
    }

}
