/*
 * Runs an admin screen in which six toggle tabs across the top pick an AdminViewMode, and render
 * and updateInput pass drawing and input to one of four views (ban, user reports, board reports,
 * mass push). Each view is built in the constructor with the engine and this controller. The
 * constructor must be followed by init before the first render or updateInput, because init
 * creates the tab buttons, sets the starting mode to MOD_USER and initializes every view. A lookup
 * by UUID, name or ID clears the current focus, records the key and passes it to the engine's
 * action resolver. Results come back through focusUserUpdate and the update...List methods, which
 * hand data on to the views.
 */
package com.briradex.engine.admin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.orm.UserTrackerWrapper;
import com.briradex.engine.ui.elements.Button;

import java.util.List;

public class AdminController {
    /**
     * Flag categories; since ZERO_INDEX_PLACEHOLDER is declared first it takes ordinal 0, so
     * EXPLICIT has ordinal 1 and ALL has ordinal 5.
     */
    public enum FlagType {
        ZERO_INDEX_PLACEHOLDER,
        EXPLICIT,
        PICTURE,
        RUDE,
        GENERAL,
        ALL
    }

    /**
     * One mode per tab; only BAN, MOD_USER, PUSH_MESSAGING and MOD_WALL have a case in render and
     * updateInput, so the other two modes show just the tabs and background.
     */
    public enum AdminViewMode {
        BAN,
        PUSH_MESSAGING,
        MOD_USER,
        AUTO_USER,
        AUTO_WALL,
        MOD_WALL
    }

    /**
     * Supplies screen width and height for layout, the asset provider for textures, fonts and
     * sounds, the action resolver for lookups and the asset cache cleared in dispose.
     */
    EngineController engine;

    BanView banView;
    UserModView userModView;
    WallModView wallModView;
    public MassPushView pushView;

    /**
     * Focus keys; clearFocus resets all three to empty strings rather than null, and each lookup
     * method fills exactly one of them.
     */
    String focusUserID;
    String focusUUID;
    String focusName;
    /**
     * Set only by focusUserUpdate and left untouched by clearFocus, so it keeps the last looked-up
     * user after a new lookup starts.
     */
    UserCGAdmin focusUserAdmin;
    UserTrackerWrapper focusUser;

    /**
     * At most one of these three is true after a lookup method runs, because each lookup calls
     * clearFocus first; focusUserUpdate may later set uuidSelected as well.
     */
    boolean uuidSelected;
    boolean userIDSelected;
    boolean nameSelected;

    /**
     * The tab whose depressed flag is false is the active one; init and every branch of
     * updateInput leave exactly one tab with depressed false.
     */
    Button banTab;
    Button pushTab;
    Button userModTab;
    Button autoWallTab;
    Button autoUserTab;
    Button wallModTab;

    /**
     * Null until init runs; render and updateInput switch on it, so calling either before init
     * throws.
     */
    AdminViewMode mode;

    public AdminController(EngineController engine) {
        this.engine = engine;

        banView = new BanView(this.engine, this);
        userModView = new UserModView(this.engine, this);
        wallModView = new WallModView(this.engine, this);
        pushView = new MassPushView(this.engine, this);
    }

    /**
     * Adds the ALL and GENERAL log focuses before building the screen.
     */
    public void init() {
        SmartLog.addFocus(SmartLog.LogFocus.ALL);
        SmartLog.addFocus(SmartLog.LogFocus.GENERAL);

        // Tabs are laid out at x = width times 0.001, 0.15, 0.3, 0.45, 0.6 and 0.75, each 0.15 of
        // the width wide; with width 1000 they start at 1, 150, 300, 450, 600 and 750, and the
        // last one ends at 900.
        float tabWidth = this.engine.width * 0.15f;

        // The y of 0.94 height plus a height of 0.1 height puts the top at 1.04 height, so with
        // height 800 the tab spans 752 to 832 and part of it lies above the screen.
        autoWallTab = new Button(this.engine, this.engine.width * 0.001f, this.engine.height * 0.94f, tabWidth, this.engine.height * 0.1f, false);
        autoWallTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        autoWallTab.setIconShrinker(0.2f);
        autoWallTab.setColor(new Color(0.1f, 0.1f, 1f, 1f));
        autoWallTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        autoWallTab.setWobbleReact(true);
        autoWallTab.setLabel("Auto Board");
        autoWallTab.setSound(this.engine.game.assetProvider.buttonSound);
        autoWallTab.setTogglable(true);
        autoWallTab.setTextAlignment(1);

        autoUserTab = new Button(this.engine, this.engine.width * 0.15f, this.engine.height * 0.94f, tabWidth, this.engine.height * 0.1f, false);
        autoUserTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        autoUserTab.setIconShrinker(0.2f);
        autoUserTab.setColor(new Color(0.1f, 0.1f, 1f, 1f));
        autoUserTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        autoUserTab.setWobbleReact(true);
        autoUserTab.setLabel("Auto User");
        autoUserTab.setSound(this.engine.game.assetProvider.buttonSound);
        autoUserTab.setTogglable(true);
        autoUserTab.setTextAlignment(1);

        wallModTab = new Button(this.engine, this.engine.width * 0.3f, this.engine.height * 0.94f, tabWidth, this.engine.height * 0.1f, false);
        wallModTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        wallModTab.setIconShrinker(0.2f);
        wallModTab.setColor(new Color(0.1f, 0.1f, 1f, 1f));
        wallModTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        wallModTab.setWobbleReact(true);
        wallModTab.setLabel("Board Reports");
        wallModTab.setSound(this.engine.game.assetProvider.buttonSound);
        wallModTab.setTogglable(true);
        wallModTab.setTextAlignment(1);

        userModTab = new Button(this.engine, this.engine.width * 0.45f, this.engine.height * 0.94f, tabWidth, this.engine.height * 0.1f, false);
        userModTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        userModTab.setIconShrinker(0.2f);
        userModTab.setColor(new Color(0.1f, 0.1f, 1f, 1f));
        userModTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        userModTab.setWobbleReact(true);
        userModTab.setLabel("User Reports");
        userModTab.setSound(this.engine.game.assetProvider.buttonSound);
        userModTab.setTogglable(true);
        userModTab.setTextAlignment(1);

        banTab = new Button(this.engine, this.engine.width * 0.6f, this.engine.height * 0.94f, tabWidth, this.engine.height * 0.1f, false);
        banTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        banTab.setIconShrinker(0.2f);
        banTab.setColor(new Color(0.1f, 0.1f, 1f, 1f));
        banTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        banTab.setWobbleReact(true);
        banTab.setLabel("Ban");
        banTab.setSound(this.engine.game.assetProvider.buttonSound);
        banTab.setTogglable(true);
        banTab.setTextAlignment(1);

        pushTab = new Button(this.engine, this.engine.width * 0.75f, this.engine.height * 0.94f, tabWidth, this.engine.height * 0.1f, false);
        pushTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        pushTab.setIconShrinker(0.2f);
        pushTab.setColor(new Color(0.1f, 0.1f, 1f, 1f));
        pushTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        pushTab.setWobbleReact(true);
        pushTab.setLabel("Push");
        pushTab.setSound(this.engine.game.assetProvider.buttonSound);
        pushTab.setTogglable(true);
        pushTab.setTextAlignment(1);

        // The starting state matches the user-reports branch of updateInput: MOD_USER mode with
        // only userModTab not depressed.
        mode = AdminViewMode.MOD_USER;
        pushTab.depressed = true;
        userModTab.depressed = false;
        banTab.depressed = true;
        autoUserTab.depressed = true;
        autoWallTab.depressed = true;
        wallModTab.depressed = true;

        // Views are initialized after the tabs and mode are set; resize later repeats only this
        // view initialization.
        this.initViews();
    }

    private void initViews() {
        this.banView.init();
        this.userModView.init();
        this.wallModView.init();
        this.pushView.init();
    }

    /**
     * Re-runs each view's init so it lays itself out again from the current engine size; the tab
     * buttons keep the positions computed in init.
     */
    public void resize(){
        if (this.banView != null) {
            this.banView.init();
        }
        if (this.userModView != null) {
            this.userModView.init();
        }
        if (this.wallModView != null) {
            this.wallModView.init();
        }
        if (this.pushView != null) {
            this.pushView.init();
        }
    }

    /**
     * Clears the previous focus first, so stale ID or name flags do not stay set next to the new
     * UUID; the reply is expected through focusUserUpdate.
     */
    public void uuidUpdate(String userUUID) {
        this.clearFocus();
        this.focusUUID = userUUID;
        this.uuidSelected = true;
        this.engine.actionResolver.adminUuidLookup(this.focusUUID);
    }

    /**
     * Same sequence as uuidUpdate, keyed by user name and sent to the resolver's name lookup.
     */
    public void nameUpdate(String userName) {
        this.clearFocus();
        this.focusName = userName;
        this.nameSelected = true;
        this.engine.actionResolver.adminNameLookup(this.focusName);
    }

    /**
     * Same sequence as uuidUpdate, keyed by user ID and sent to the resolver's ID lookup.
     */
    public void idUpdate(String userID) {
        this.clearFocus();
        this.focusUserID = userID;
        this.userIDSelected = true;
        this.engine.actionResolver.adminIdLookup(this.focusUserID);
    }

    /**
     * Tabs and background are drawn first, so the active view draws over them.
     */
    public void render(SpriteBatch batch, float delta) {
        this.drawTabs(batch, delta);

        switch (this.mode) {
            case BAN:
                this.banView.render(batch, delta);
                break;
            case MOD_USER:
                // User-reports mode also shows the ban view's focused-user panel, offset to x =
                // 0.56 width and y = -0.08 height (560, -64 on a 1000 by 800 screen), next to the
                // report list.
                this.banView.renderUserFocus(batch, delta, this.engine.width * 0.56f, this.engine.height * -0.08f);
                this.userModView.render(batch, delta);
                break;
            case PUSH_MESSAGING:
                this.pushView.render(batch, delta);
                break;
            case MOD_WALL:
                this.wallModView.render(batch, delta);
                break;
        }
    }

    /**
     * Opens and closes its own batch, so the caller must not have the batch already begun; each
     * view's render is called after this batch has ended.
     */
    private void drawTabs(SpriteBatch batch, float delta) {
        batch.begin();
        // The gray tint darkens the full-screen background drawn from the button texture, and the
        // main font is set to yellow before any tab label is drawn.
        batch.setColor(0.5f, 0.5f, 0.5f, 1);
        batch.draw(this.engine.game.assetProvider.button, 0, 0, this.engine.width, this.engine.height);
        this.engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);

        this.banTab.render(batch, delta);
        this.banTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, this.engine.game.assetProvider.fontScaleXXSmall);
        this.pushTab.render(batch, delta);
        this.pushTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, this.engine.game.assetProvider.fontScaleXXSmall);
        this.userModTab.render(batch, delta);
        this.userModTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, this.engine.game.assetProvider.fontScaleXXSmall);
        this.autoUserTab.render(batch, delta);
        this.autoUserTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, this.engine.game.assetProvider.fontScaleXXSmall);
        this.autoWallTab.render(batch, delta);
        this.autoWallTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, this.engine.game.assetProvider.fontScaleXXSmall);
        this.wallModTab.render(batch, delta);
        this.wallModTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, this.engine.game.assetProvider.fontScaleXXSmall);

        batch.end();
    }

    /**
     * Escape takes priority and exits the application, and on that frame no tab or view input is
     * processed.
     */
    public void updateInput(float delta) {
        if (Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) {
            Gdx.app.exit();
        } else {
            // The else-if chain means at most one tab changes the mode per frame, checked in the
            // order ban, push, user reports, auto user, auto board, board reports.
            if (this.banTab.checkInput()) {
                this.setMode(AdminViewMode.BAN);
                this.banTab.depressed = false;
                this.pushTab.depressed = true;
                this.userModTab.depressed = true;
                this.autoUserTab.depressed = true;
                this.autoWallTab.depressed = true;
                this.wallModTab.depressed = true;
            } else if (this.pushTab.checkInput()) {
                this.setMode(AdminViewMode.PUSH_MESSAGING);
                this.pushTab.depressed = false;
                this.banTab.depressed = true;
                this.userModTab.depressed = true;
                this.autoUserTab.depressed = true;
                this.autoWallTab.depressed = true;
                this.wallModTab.depressed = true;
            } else if (this.userModTab.checkInput()) {
                this.setMode(AdminViewMode.MOD_USER);
                this.pushTab.depressed = true;
                this.banTab.depressed = true;
                this.userModTab.depressed = false;
                this.autoUserTab.depressed = true;
                this.autoWallTab.depressed = true;
                this.wallModTab.depressed = true;
            } else if (this.autoUserTab.checkInput()) {
                this.setMode(AdminViewMode.AUTO_USER);
                this.pushTab.depressed = true;
                this.banTab.depressed = true;
                this.userModTab.depressed = true;
                this.autoUserTab.depressed = false;
                this.autoWallTab.depressed = true;
                this.wallModTab.depressed = true;
            } else if (this.autoWallTab.checkInput()) {
                this.setMode(AdminViewMode.AUTO_WALL);
                this.pushTab.depressed = true;
                this.banTab.depressed = true;
                this.userModTab.depressed = true;
                this.autoUserTab.depressed = true;
                this.autoWallTab.depressed = false;
                this.wallModTab.depressed = true;
            } else if (this.wallModTab.checkInput()) {
                this.setMode(AdminViewMode.MOD_WALL);
                this.pushTab.depressed = true;
                this.banTab.depressed = true;
                this.userModTab.depressed = true;
                this.autoUserTab.depressed = true;
                this.autoWallTab.depressed = true;
                this.wallModTab.depressed = false;
            }

            // This runs after any tab switch, so a newly chosen view receives input on the same
            // frame; the push view's updateInput takes no delta.
            switch (this.mode) {
                case BAN:
                    this.banView.updateInput(delta);
                    break;
                case MOD_USER:
                    this.userModView.updateInput(delta);
                    break;
                case PUSH_MESSAGING:
                    this.pushView.updateInput();
                    break;
                case MOD_WALL:
                    this.wallModView.updateInput(delta);
                    break;
            }
        }
    }

    public AdminViewMode getMode() {
        return mode;
    }

    /**
     * Closes the delete-user state of the three views that have one, so a prompt left open in one
     * view is not still open when the user returns to it.
     */
    public void setMode(AdminViewMode mode) {
        this.mode = mode;
        if (this.userModView != null) this.userModView.deleteUserOpen = false;
        if (this.banView != null) this.banView.deleteUserOpen = false;
        if (this.wallModView != null) this.wallModView.deleteUserOpen = false;
    }

    /**
     * Reports only the ID flag; a focus chosen by UUID or name returns false here.
     */
    public boolean isUserSelected() {
        return userIDSelected;
    }

    public void setUserIDSelected(boolean userIDSelected) {
        this.userIDSelected = userIDSelected;
    }

    /**
     * Resets only the keys and flags; focusUser and focusUserAdmin keep their values.
     */
    public void clearFocus() {
        this.focusUUID = "";
        this.focusUserID = "";
        this.focusName = "";
        this.uuidSelected = false;
        this.userIDSelected = false;
        this.nameSelected = false;
    }

    /**
     * userAdmin is dereferenced for the log line, so a null argument throws before any field is
     * set.
     */
    public void focusUserUpdate(UserCGAdmin userAdmin) {
        Gdx.app.log("GUM", "AdminController focusUserUpdate() user: " + userAdmin.userTracker.username);
        this.focusUserAdmin = userAdmin;
        this.focusUser = userAdmin.userTracker;
        // The empty-string concatenation turns uuid into text whatever its type; uuidSelected is
        // set only when that text is non-empty, and no other flag is cleared here.
        this.focusUUID = this.focusUser.uuid + "";
        if (this.focusUUID.length() > 0) {
            this.uuidSelected = true;
        }
        // The ban view is told to clear its input fields once a user result arrives.
        this.banView.schedulefieldClears();
    }

    public void onEndpointDisabled(PushMessage pushMessage) {

    }

    /**
     * Passes the new list to the user-reports view's scheduler instead of changing any grid here.
     */
    public void updateUserModList(List<UserCGAdmin> gridUpdate) {
        this.userModView.scheduleGridUpdate(gridUpdate);
    }

    /**
     * Passes thread results to the board-reports view; post results go to the same view through
     * updatePostModList.
     */
    public void updateThreadModList(List<WallThreadAdmin> gridUpdate) {
        this.wallModView.scheduleThreadGridUpdate(gridUpdate);
    }

    /**
     * Deletes the engine's asset cache; no view or button is released here.
     */
    public void dispose() {
        this.engine.assetCacher.deleteCache();
    }

    public void updatePostModList(List<WallPostAdmin> gridUpdate) {
        this.wallModView.schedulePostGridUpdate(gridUpdate);
    }
}
