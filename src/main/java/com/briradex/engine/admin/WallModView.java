/*
 * Runs an admin moderation screen for flagged wall content. It shows either threads or posts as a
 * grid of tiles, eight per row, each with its flag count for the chosen category. It also offers
 * paging, select-all, a right-click context menu, and ban and delete-user buttons that send
 * requests through engine.actionResolver. The constructor only allocates lists, so init() must run
 * before render() or updateInput(), because init creates the scroller, pane and every button. Each
 * frame the owner calls updateInput() to react to the mouse and render() to draw inside one batch
 * begin/end. Grid data comes back from outside through scheduleThreadGridUpdate and
 * schedulePostGridUpdate after lookupFlags() requests a category and page. The shared fields
 * focusFlagType, focusReportType and currentPage drive both the lookups and the drawing.
 */
package com.briradex.engine.admin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;
import com.briradex.engine.ui.elements.Scroller;
import com.briradex.engine.ui.elements.ScrollerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the scroller's render listener in init(), so the scroller calls back into
 * the two ScrollerListener methods at the end of this class.
 */
public class WallModView implements ScrollerListener {

    /**
     * Supplies screen metrics (width, height, mindim), the asset provider, actionResolver for
     * server requests and alertManager for user messages.
     */
    EngineController engine;
    /**
     * Read every frame for focusUser, uuidSelected and userIDSelected, which decide which ban and
     * delete buttons react and which get a dark overlay.
     */
    AdminController admin;

    /* Grid */
    List<WallThreadAdmin> gridThreads;
    /**
     * Rebuilt from gridThreads by updateSelectedList(), so it holds only thread entries whose
     * selected flag is set; its size is the "selected:" count drawn in renderMod().
     */
    List<WallThreadAdmin> selectedThreads;

    /**
     * Drawn as the grid only while focusReportType is POST, and emptied when the Posts view button
     * is pressed.
     */
    List<WallPostAdmin> gridPosts;
    List<WallPostAdmin> selectedPosts;

    /**
     * Side length of each grid tile, 7% of engine.mindim, set in init(); the tile spacing, label
     * widths and selection marker size are all derived from it.
     */
    float gridAvatarWidth;

    /* Scroller */
    Scroller scroller;
    /**
     * The single pane that holds the scroller's content; clearScroller() re-adds it after each
     * wipe.
     */
    Pane pane;

    /* Controls */
    Button topFlagsPicture;
    Button topFlagsExplicit;
    Button topFlagsRude;
    Button topFlagsAll;
    Button viewThreads;
    Button viewPosts;

    /**
     * Stays GENERAL until a category button is pressed; while GENERAL, no count is drawn on the
     * tiles and next/last refuse to page.
     */
    AdminController.FlagType focusFlagType;
    /**
     * Chooses both which grid render() draws and which lookup lookupFlags() issues; only THREAD
     * and POST are handled.
     */
    ReportFragment.ReportTarget focusReportType;

    /**
     * Zero-based page index sent with each lookup; it is shown as currentPage + 1, so page 0 reads
     * "page: 1".
     */
    int currentPage;

    Button selectAll;
    /**
     * Flips on each selectAll press and is then applied to every thread in the grid.
     */
    boolean allSelected;

    /* Menu */
    Rectangle menuBounds;
    /**
     * menuVisible gates the whole menu, menuBanVisible the ban sub-column; hideMenu() clears all
     * three flags together.
     */
    boolean menuVisible;
    boolean menuBanVisible;
    boolean menuBanCheckVisible;

    Button menuFocus;
    Button menuBan;
    Button menuDeletePic;

    Button menuDeleteReport;
    Button menudeleteAllReports;

    Button menuBanIMEI;
    Button menuBanUUID;
    Button menuBanEmail;

    /* Helpers */
    List<InputField> inputFields;

    /* Navigation */
    Button next;
    Button last;

    Button search;

    /* User ban */
    Button banUUID;
    Button banIMEI;
    Button banEmail;

    Button deleteUser;
    Button deleteUserYes;
    Button deleteUserNo;
    /**
     * Two-step delete: true means the confirmation prompt with the Nah/DELETE buttons replaces the
     * DELETE USER button in both render() and updateInput().
     */
    boolean deleteUserOpen;


    /* State */
    boolean fieldClearScheduled;

    /**
     * Only the four lists are created here; scroller, pane and buttons stay null until init().
     */
    public WallModView(EngineController engineController, AdminController admin) {
        this.engine = engineController;
        this.admin = admin;

        gridThreads = new ArrayList<WallThreadAdmin>();
        selectedThreads = new ArrayList<WallThreadAdmin>();
        gridPosts = new ArrayList<WallPostAdmin>();
        selectedPosts = new ArrayList<WallPostAdmin>();
    }

    /**
     * Adds one scroller slide per post to the pane, tagged with the current focusFlagType, and
     * appends to whatever the pane already holds. Needs init() first, because scroller is null
     * before it; clearScroller() drops these slides on the next category or view change.
     */
    public void schedulePostGridUpdate(List<WallPostAdmin> posts) {
        for (WallPostAdmin post : posts) {
            scroller.addWallPostSlideAdmin(pane, post, focusFlagType);
        }
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so the gridThreads.clear() done
     * when the Threads view button is pressed empties the caller's list as well.
     */
    public void scheduleThreadGridUpdate(List<WallThreadAdmin> threads) {
        gridThreads = threads;
    }

    /**
     * Builds all UI state. The order matters: scroller and pane must exist before clearScroller(),
     * and the menu buttons before any right click can reach openRightClickMenu().
     */
    public void init() {
        // For example, with mindim 1080 each tile is 75.6 px square.
        gridAvatarWidth = engine.mindim * 0.07f;

        scroller = new Scroller(engine);
        scroller.setRenderListener(this);
        pane = new Pane(engine);
        clearScroller();

        inputFields = new ArrayList<InputField>();

        // Resets selection, menu and paging state, so calling init() again starts from a fresh
        // screen.
        allSelected = false;
        menuVisible = false;
        menuBanVisible = false;
        menuBanCheckVisible = false;
        currentPage = 0;

        initMenu();

        // The search button's left edge sits at 70% of the screen width.
        float r = 0.7f;
        search = new Button(engine, engine.width * r, engine.height * 0.41f, engine.width * 0.2f, engine.height * 0.08f, false);
        search.setTexture(engine.game.assetProvider.buttonShaded);
        search.setIconShrinker(0.2f);
        search.setColor(new Color(0.1f, 1.0f, 0.1f, 1.0f));
        search.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        search.setWobbleReact(true);
        search.setLabel ("search");
        search.setSound(engine.game.assetProvider.buttonSound);
        search.setTextAlignment(Align.center);

        // DELETE USER sits just above the ban row and shares its left edge (59% of width) with BAN
        // EMAIL.
        deleteUser = new Button(engine, engine.width * 0.59f, engine.height * 0.09f, engine.width * 0.2f, engine.height * 0.05f, false);
        deleteUser.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUser.setIconShrinker(0.2f);
        deleteUser.setColor(new Color(1.0f, 0.1f, 0.1f, 1.0f));
        deleteUser.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        deleteUser.setWobbleReact(true);
        deleteUser.setLabel ("DELETE USER");
        deleteUser.setSound(engine.game.assetProvider.buttonSound);
        deleteUser.setTextAlignment(Align.center);

        // Yes/No are laid out inside the DELETE USER button's drawBounds, so deleteUser must be
        // built first. No takes the left 45%, Yes starts at 55% and also spans 45%, leaving a 10%
        // gap. For a 200 px wide button, No covers x..x+90 and Yes covers x+110..x+200, both at
        // 80% of its height.
        deleteUserYes = new Button(engine, deleteUser.drawBounds.x + deleteUser.drawBounds.width * 0.55f, deleteUser.drawBounds.y, deleteUser.drawBounds.width * 0.45f, deleteUser.drawBounds.height * 0.8f, false);
        deleteUserYes.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUserYes.setIconShrinker(0.2f);
        deleteUserYes.setColor(new Color(1.0f, 0.1f, 0.1f, 1.0f));
        deleteUserYes.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        deleteUserYes.setWobbleReact(true);
        deleteUserYes.setLabel ("DELETE");
        deleteUserYes.setSound(engine.game.assetProvider.buttonSound);
        deleteUserYes.setTextAlignment(Align.center);

        deleteUserNo = new Button(engine, deleteUser.drawBounds.x + deleteUser.drawBounds.width * 0.0f, deleteUser.drawBounds.y, deleteUser.drawBounds.width * 0.45f, deleteUser.drawBounds.height * 0.8f, false);
        deleteUserNo.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUserNo.setIconShrinker(0.2f);
        deleteUserNo.setColor(new Color(0.1f, 0.1f, 0.9f, 1.0f));
        deleteUserNo.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        deleteUserNo.setWobbleReact(true);
        deleteUserNo.setLabel ("Nah");
        deleteUserNo.setSound(engine.game.assetProvider.buttonSound);
        deleteUserNo.setTextAlignment(Align.center);

        // Height of each top control button, 4% of screen height. The three rows at 90%, 86% and
        // 82% of height are spaced by exactly this amount, so the rows touch; each button is 10%
        // wide and advances 11%, leaving a 1% gap.
        float buttonBorder = engine.height * 0.04f;

        // Threads/Posts toggles form the top row; together with topFlags and the paging row they
        // make a three-row control block at the top left.
        viewThreads = new Button(engine, engine.width * 0.05f, engine.height * 0.9f, engine.width * 0.1f, buttonBorder, false);
        viewThreads.setTexture(engine.game.assetProvider.buttonShaded);
        viewThreads.setIconShrinker(0.2f);
        viewThreads.setColor(Color.WHITE);
        viewThreads.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        viewThreads.setWobbleReact(true);
        viewThreads.setLabel ("Threads");
        viewThreads.setSound(engine.game.assetProvider.buttonSound);
        viewThreads.setTextAlignment(Align.center);
        viewThreads.setTogglable(true);

        viewPosts = new Button(engine, engine.width * 0.16f, engine.height * 0.9f, engine.width * 0.1f, buttonBorder, false);
        viewPosts.setTexture(engine.game.assetProvider.buttonShaded);
        viewPosts.setIconShrinker(0.2f);
        viewPosts.setColor(Color.WHITE);
        viewPosts.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        viewPosts.setWobbleReact(true);
        viewPosts.setLabel ("Posts");
        viewPosts.setSound(engine.game.assetProvider.buttonSound);
        viewPosts.setTextAlignment(Align.center);
        viewPosts.setTogglable(true);

        // Category buttons in the second row; pressing one sets focusFlagType and fetches page 0
        // of that category.
        topFlagsPicture = new Button(engine, engine.width * 0.05f, engine.height * 0.86f, engine.width * 0.1f, buttonBorder, false);
        topFlagsPicture.setTexture(engine.game.assetProvider.buttonShaded);
        topFlagsPicture.setIconShrinker(0.2f);
        topFlagsPicture.setColor(Color.WHITE);
        topFlagsPicture.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        topFlagsPicture.setWobbleReact(true);
        topFlagsPicture.setLabel ("picture");
        topFlagsPicture.setSound(engine.game.assetProvider.buttonSound);
        topFlagsPicture.setTextAlignment(Align.center);
        topFlagsPicture.setTogglable(true);

        topFlagsExplicit = new Button(engine, engine.width * 0.16f, engine.height * 0.86f, engine.width * 0.1f, buttonBorder, false);
        topFlagsExplicit.setTexture(engine.game.assetProvider.buttonShaded);
        topFlagsExplicit.setIconShrinker(0.2f);
        topFlagsExplicit.setColor(Color.WHITE);
        topFlagsExplicit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        topFlagsExplicit.setWobbleReact(true);
        topFlagsExplicit.setLabel ("explicit");
        topFlagsExplicit.setSound(engine.game.assetProvider.buttonSound);
        topFlagsExplicit.setTextAlignment(Align.center);
        topFlagsExplicit.setTogglable(true);

        topFlagsRude = new Button(engine, engine.width * 0.27f, engine.height * 0.86f, engine.width * 0.1f, buttonBorder, false);
        topFlagsRude.setTexture(engine.game.assetProvider.buttonShaded);
        topFlagsRude.setIconShrinker(0.2f);
        topFlagsRude.setColor(Color.WHITE);
        topFlagsRude.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        topFlagsRude.setWobbleReact(true);
        topFlagsRude.setLabel ("rude");
        topFlagsRude.setSound(engine.game.assetProvider.buttonSound);
        topFlagsRude.setTextAlignment(Align.center);
        topFlagsRude.setTogglable(true);

        topFlagsAll = new Button(engine, engine.width * 0.38f, engine.height * 0.86f, engine.width * 0.1f, buttonBorder, false);
        topFlagsAll.setTexture(engine.game.assetProvider.buttonShaded);
        topFlagsAll.setIconShrinker(0.2f);
        topFlagsAll.setColor(Color.WHITE);
        topFlagsAll.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        topFlagsAll.setWobbleReact(true);
        topFlagsAll.setLabel ("all");
        topFlagsAll.setSound(engine.game.assetProvider.buttonSound);
        topFlagsAll.setTextAlignment(Align.center);
        topFlagsAll.setTogglable(true);

        // Third row: select all, then previous (last) and next page.
        selectAll = new Button(engine, engine.width * 0.05f, engine.height * 0.82f, engine.width * 0.1f, buttonBorder, false);
        selectAll.setTexture(engine.game.assetProvider.buttonShaded);
        selectAll.setIconShrinker(0.2f);
        selectAll.setColor(Color.WHITE);
        selectAll.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        selectAll.setWobbleReact(true);
        selectAll.setLabel ("select all");
        selectAll.setSound(engine.game.assetProvider.buttonSound);
        selectAll.setTextAlignment(Align.center);

        last = new Button(engine, engine.width * 0.16f, engine.height * 0.82f, engine.width * 0.1f, buttonBorder, false);
        last.setTexture(engine.game.assetProvider.buttonShaded);
        last.setIconShrinker(0.2f);
        last.setColor(Color.WHITE);
        last.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        last.setWobbleReact(true);
        last.setLabel ("last");
        last.setSound(engine.game.assetProvider.buttonSound);
        last.setTextAlignment(Align.center);

        next = new Button(engine, engine.width * 0.27f, engine.height * 0.82f, engine.width * 0.1f, buttonBorder, false);
        next.setTexture(engine.game.assetProvider.buttonShaded);
        next.setIconShrinker(0.2f);
        next.setColor(Color.WHITE);
        next.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        next.setWobbleReact(true);
        next.setLabel ("next");
        next.setSound(engine.game.assetProvider.buttonSound);
        next.setTextAlignment(Align.center);




        /* user banning */


        banUUID = new Button(engine, engine.width * 0.85f, engine.height * 0.03f, engine.width * 0.12f, engine.height * 0.05f, false);
        banUUID.setTexture(engine.game.assetProvider.buttonShaded);
        banUUID.setIconShrinker(0.2f);
        banUUID.setColor(new Color(1.0f, 0.1f, 0.1f, 1.0f));
        banUUID.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        banUUID.setWobbleReact(true);
        banUUID.setLabel ("BAN UUID");
        banUUID.setSound(engine.game.assetProvider.buttonSound);
        banUUID.setTextAlignment(Align.center);

        banIMEI = new Button(engine, engine.width * 0.72f, engine.height * 0.03f, engine.width * 0.12f, engine.height * 0.05f, false);
        banIMEI.setTexture(engine.game.assetProvider.buttonShaded);
        banIMEI.setIconShrinker(0.2f);
        banIMEI.setColor(new Color(1.0f, 0.1f, 0.1f, 1.0f));
        banIMEI.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        banIMEI.setWobbleReact(true);
        banIMEI.setLabel ("BAN IMEI");
        banIMEI.setSound(engine.game.assetProvider.buttonSound);
        banIMEI.setTextAlignment(Align.center);

        banEmail = new Button(engine, engine.width * 0.59f, engine.height * 0.03f, engine.width * 0.12f, engine.height * 0.05f, false);
        banEmail.setTexture(engine.game.assetProvider.buttonShaded);
        banEmail.setIconShrinker(0.2f);
        banEmail.setColor(new Color(1.0f, 0.1f, 0.1f, 1.0f));
        banEmail.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        banEmail.setWobbleReact(true);
        banEmail.setLabel ("BAN EMAIL");
        banEmail.setSound(engine.game.assetProvider.buttonSound);
        banEmail.setTextAlignment(Align.center);



        float tx = engine.width * 0.63f;

        // Applies the small font scale and text-field background to each field in inputFields as
        // it stands at this point.
        float ss = engine.game.assetProvider.fontScaleXSmall;
        for (InputField i : inputFields) {
            i.setFontScale(ss);
            i.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        }

        // Starts with no category chosen and all category buttons drawn undepressed. The input
        // handlers later mark the active option with depressed = false and the others with true.
        focusFlagType = AdminController.FlagType.GENERAL;
        topFlagsPicture.depressed = false; topFlagsExplicit.depressed = false; topFlagsRude.depressed = false; topFlagsAll.depressed = false;

        // The Threads view is active at start, so viewPosts is drawn depressed to show the
        // inactive option.
        focusReportType = ReportFragment.ReportTarget.THREAD;
        viewThreads.depressed = false; viewPosts.depressed = true;
    }

    /**
     * Creates the context menu buttons with a 1x1 placeholder rectangle at the origin; their real
     * positions are set on each right click by openRightClickMenu().
     */
    private void initMenu() {
        /* Right click menu */
        menuBounds = new Rectangle(0,0, engine.mindim * 0.20f, engine.mindim * 0.35f);

        // c2 is a light grey for the main menu items; c3 is a pale red used only for the three ban
        // sub-items.
        Color c2 = new Color(0.92f, 0.92f, 0.92f, 1.0f);
        Color c3 = new Color(1.0f, 0.9f, 0.9f, 1.0f);

        menuFocus = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        menuFocus.setTexture(engine.game.assetProvider.button);
        menuFocus.setIconShrinker(0.2f);
        menuFocus.setColor(c2);
        menuFocus.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        menuFocus.setWobbleReact(true);
        menuFocus.setLabel ("Focus");
        menuFocus.setSound(engine.game.assetProvider.buttonSound);
        menuFocus.setTextAlignment(Align.topLeft);

        menuBan = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        menuBan.setTexture(engine.game.assetProvider.button);
        menuBan.setIconShrinker(0.2f);
        menuBan.setColor(c2);
        menuBan.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        menuBan.setWobbleReact(true);
        menuBan.setLabel ("Ban");
        menuBan.setSound(engine.game.assetProvider.buttonSound);
        menuBan.setTextAlignment(Align.topLeft);

        menuDeletePic = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        menuDeletePic.setTexture(engine.game.assetProvider.button);
        menuDeletePic.setIconShrinker(0.2f);
        menuDeletePic.setColor(c2);
        menuDeletePic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        menuDeletePic.setWobbleReact(true);
        menuDeletePic.setLabel ("Delete Picture");
        menuDeletePic.setSound(engine.game.assetProvider.buttonSound);
        menuDeletePic.setTextAlignment(Align.topLeft);

        menuDeleteReport = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        menuDeleteReport.setTexture(engine.game.assetProvider.button);
        menuDeleteReport.setIconShrinker(0.2f);
        menuDeleteReport.setColor(c2);
        menuDeleteReport.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        menuDeleteReport.setWobbleReact(true);
        menuDeleteReport.setLabel ("Delete Report");
        menuDeleteReport.setSound(engine.game.assetProvider.buttonSound);
        menuDeleteReport.setTextAlignment(Align.topLeft);

        menudeleteAllReports = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        menudeleteAllReports.setTexture(engine.game.assetProvider.button);
        menudeleteAllReports.setIconShrinker(0.2f);
        menudeleteAllReports.setColor(c2);
        menudeleteAllReports.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        menudeleteAllReports.setWobbleReact(true);
        menudeleteAllReports.setLabel ("Delete All Reports");
        menudeleteAllReports.setSound(engine.game.assetProvider.buttonSound);
        menudeleteAllReports.setTextAlignment(Align.topLeft);

        menuBanIMEI = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        menuBanIMEI.setTexture(engine.game.assetProvider.button);
        menuBanIMEI.setIconShrinker(0.2f);
        menuBanIMEI.setColor(c3);
        menuBanIMEI.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        menuBanIMEI.setWobbleReact(true);
        menuBanIMEI.setLabel ("Ban IMEI");
        menuBanIMEI.setSound(engine.game.assetProvider.buttonSound);
        menuBanIMEI.setTextAlignment(Align.topLeft);

        menuBanUUID = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        menuBanUUID.setTexture(engine.game.assetProvider.button);
        menuBanUUID.setIconShrinker(0.2f);
        menuBanUUID.setColor(c3);
        menuBanUUID.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        menuBanUUID.setWobbleReact(true);
        menuBanUUID.setLabel ("Ban UUID");
        menuBanUUID.setSound(engine.game.assetProvider.buttonSound);
        menuBanUUID.setTextAlignment(Align.topLeft);

        menuBanEmail = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        menuBanEmail.setTexture(engine.game.assetProvider.button);
        menuBanEmail.setIconShrinker(0.2f);
        menuBanEmail.setColor(c3);
        menuBanEmail.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        menuBanEmail.setWobbleReact(true);
        menuBanEmail.setLabel ("Ban Email");
        menuBanEmail.setSound(engine.game.assetProvider.buttonSound);
        menuBanEmail.setTextAlignment(Align.topLeft);
    }

    /**
     * Positions the menu so it hangs down from the pointer: x, y are already in bottom-up
     * coordinates, and the bounds' bottom is y - bHeight. The width is 2.2 button widths so a
     * second column fits at px2 = px + 1.2·bWidth. With mindim 1000: bWidth 190, bHeight 250,
     * bounds width 418, bw 40, py = y - 12.5; Focus goes at py-40, Ban at py-80, Delete Picture at
     * py-120 and so on down the left column.
     */
    private void openRightClickMenu(float x, float y) {
        menuVisible = true;
        float bWidth = engine.mindim * 0.19f;
        float bHeight = engine.mindim * 0.25f;

        // updateInput calls this every frame the right button is held, so the menu follows the
        // pointer until it is released.
        menuBounds.set(x, y - bHeight, bWidth * 2.2f, bHeight);

        float bw = engine.mindim * 0.04f;

        float py = menuBounds.y + (menuBounds.height * 0.95f);
        float py2 = menuBounds.y + (menuBounds.height * 0.95f);
        float px = menuBounds.x + (menuBounds.width * 0.05f);
        float px2 = px + (bWidth * 1.2f);

        // The left-column items below Focus are nudged right by 0.7% of mindim relative to Focus.
        menuBan.set(px + (engine.mindim * 0.007f), py - (bw * 2), bWidth, bw, false);
        menuDeletePic.set(px + (engine.mindim * 0.007f), py - (bw * 3), bWidth, bw, false);
        menuDeleteReport.set(px + (engine.mindim * 0.007f), py - (bw * 4), bWidth, bw, false);
        menudeleteAllReports.set(px + (engine.mindim * 0.007f), py - (bw * 5), bWidth, bw, false);

        // The ban sub-column starts at the same row as Focus and is drawn only once menuBanVisible
        // is set.
        menuBanIMEI.set(px2, py2 - bw, bWidth, bw, false);
        menuBanUUID.set(px2, py2 - (bw * 2), bWidth, bw, false);
        menuBanEmail.set(px2, py2 - (bw * 3), bWidth, bw, false);

        menuFocus.set(px, py - bw, bWidth, bw, false);
    }

    /**
     * Only flips the flag; the sub-items were already placed by openRightClickMenu().
     */
    private void openMenuBan() {
        menuBanVisible = true;
    }

    private void openMenuBanCheck() {
        menuBanCheckVisible = true;
    }

    /**
     * Clearing the sub-menu flags with the main flag means the next right click opens with the ban
     * column closed.
     */
    public void hideMenu() {
        menuVisible = false;
        menuBanVisible = false;
        menuBanCheckVisible = false;
    }

    /**
     * Everything is drawn inside this one begin/end pair; renderMod() and renderMenu() assume the
     * batch is already open. Layering follows call order: controls, grid, ban/delete buttons, dark
     * overlays on disabled buttons, scroller, and the context menu last so it sits on top.
     */
    public void render(SpriteBatch batch, float delta) {
        // Handles any pending field clear before drawing, so the frame shows the cleared state.
        if (fieldClearScheduled) {
            clearInputFields();
        }
        batch.begin();

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        renderMod(batch, delta);

        // Only the grid matching focusReportType is drawn; any other target draws no grid.
        if (focusReportType == ReportFragment.ReportTarget.THREAD) {
            int i = 0;
            for (WallThreadAdmin t : gridThreads) {
                engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.65f);
                float bp = engine.mindim * 0.054f;
                batch.setColor(Color.WHITE);
                // Tile i sits in column i % 8 and row i / 8 (integer division), and rows step down
                // by 1.33 tile heights. With width 1920, height and mindim 1080: tile 75.6, bp
                // 58.32, so i = 9 gives column 1, row 1, bx = 57.6 + 133.92 = 191.52 and by =
                // 745.2 - 100.55 = 644.65.
                float bx = engine.width * 0.03f + (bp + gridAvatarWidth) * (i % 8);
                float by = engine.height * 0.69f - (gridAvatarWidth * 1.33f) * (i / 8);
                // Falls back to a placeholder square tinted with the thread's own colour when
                // there is no feature image or it has not finished loading.
                boolean notLoaded = true;
                if (t.wallThread.getThreadFeatureImage() != null) {
                    if (t.wallThread.getThreadFeatureImage().isLoaded) {
                        t.wallThread.getThreadFeatureImage().render(batch, delta, bx, by, gridAvatarWidth, gridAvatarWidth);
                        notLoaded = false;
                    }
                }
                if (notLoaded) {
                    batch.setColor(t.getColor());
                    batch.draw(engine.game.assetProvider.buttonStore, bx, by, gridAvatarWidth, gridAvatarWidth);
                    batch.setColor(Color.WHITE);
                }

                // Concatenating with "" turns a null name into the text "null" rather than
                // throwing; the label is centred and wrapped under the tile, 8% of mindim wide.
                engine.game.assetProvider.fontMain.draw(batch, "" + t.wallThread.getName(), bx, by - (engine.mindim * 0.005f), engine.mindim * 0.08f, Align.center, true);
                i++;

                // There is no case for GENERAL, so text stays empty and no count appears until a
                // category is chosen.
                String text = "";
                switch (focusFlagType) {
                    case PICTURE:
                        text = "" + t.flags_pic;
                        break;
                    case EXPLICIT:
                        text = "" + t.flags_expl;
                        break;
                    case RUDE:
                        text = "" + t.flags_rude;
                        break;
                    case ALL:
                        text = "" + t.flags_all;
                        break;
                }

                // The count is drawn in green, larger than the name, just right of the tile at
                // half its height.
                engine.game.assetProvider.fontMain.setColor(Color.GREEN);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);

                engine.game.assetProvider.fontMain.draw(batch, text, bx + gridAvatarWidth * 1.05f, by + gridAvatarWidth * 0.5f, engine.mindim * 0.08f, Align.topLeft, true);

                // The selection marker is 1.4 tiles wide and offset by 0.2 tile, so it is centred
                // over the tile.
                if (t.isSelected()) {
                    batch.setColor(Color.GREEN);
                    batch.draw(engine.game.assetProvider.checkNo, bx - (gridAvatarWidth * 0.2f), by - (gridAvatarWidth * 0.2f), gridAvatarWidth * 1.4f, gridAvatarWidth * 1.4f);
                }
            }
        }else if (focusReportType == ReportFragment.ReportTarget.POST) {
            int i = 0;
            for (WallPostAdmin p : gridPosts) {
                engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.65f);
                float bp = engine.mindim * 0.054f;
                batch.setColor(Color.WHITE);
                float bx = engine.width * 0.03f + (bp + gridAvatarWidth) * (i % 8);
                float by = engine.height * 0.69f - (gridAvatarWidth * 1.33f) * (i / 8);
                boolean notLoaded = true;
                if (p.wallPost.getImage() != null) {
                    if (p.wallPost.getImage().isLoaded) {
                        p.wallPost.getImage().render(batch, delta, bx, by, gridAvatarWidth, gridAvatarWidth);
                        notLoaded = false;
                    }
                }
                if (notLoaded) {
                    batch.setColor(Color.WHITE);
                    batch.draw(engine.game.assetProvider.buttonStore, bx, by, gridAvatarWidth, gridAvatarWidth);
                    batch.setColor(Color.WHITE);
                }

                engine.game.assetProvider.fontMain.draw(batch, "" + p.wallPost.getContent(), bx, by - (engine.mindim * 0.005f), engine.mindim * 0.08f, Align.center, true);
                i++;

                String text = "";

                switch (focusFlagType) {
                    case PICTURE:
                        text = "" + p.flags_pic;
                        break;
                    case EXPLICIT:
                        text = "" + p.flags_expl;
                        break;
                    case RUDE:
                        text = "" + p.flags_rude;
                        break;
                    case ALL:
                        text = "" + p.flags_all;
                        break;
                }

                engine.game.assetProvider.fontMain.setColor(Color.GREEN);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);

                engine.game.assetProvider.fontMain.draw(batch, text, bx + gridAvatarWidth * 1.05f, by + gridAvatarWidth * 0.5f, engine.mindim * 0.08f, Align.topLeft, true);

                if (p.isSelected()) {
                    batch.setColor(Color.GREEN);
                    batch.draw(engine.game.assetProvider.checkNo, bx - (gridAvatarWidth * 0.2f), by - (gridAvatarWidth * 0.2f), gridAvatarWidth * 1.4f, gridAvatarWidth * 1.4f);
                }
            }

        }

        // The ban buttons are always drawn; the greying below covers those whose preconditions are
        // not met.
        engine.game.assetProvider.fontMain.setColor(Color.YELLOW);

        banUUID.render(batch, delta);
        banUUID.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
        banIMEI.render(batch, delta);
        banIMEI.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
        banEmail.render(batch, delta);
        banEmail.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

        // The confirmation state swaps the single DELETE USER button for a warning line above it
        // plus the Nah/DELETE pair.
        if (deleteUserOpen) {
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0.0f, 1.0f);
            engine.game.assetProvider.fontMain.draw(batch, "you sure? permanent delete", deleteUser.bounds.x, deleteUser.bounds.y + deleteUser.bounds.height * 1.2f, deleteUser.bounds.width, Align.center, true);
            engine.game.assetProvider.fontMain.setColor(Color.WHITE);
            deleteUserNo.render(batch, delta);
            deleteUserNo.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            deleteUserYes.render(batch, delta);
            deleteUserYes.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
        } else {
            deleteUser.render(batch, delta);
            deleteUser.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
        }

        // The overlay is visual only; updateInput applies the same conditions to decide whether
        // these buttons react. banUUID needs admin.uuidSelected, while IMEI, EMAIL and DELETE USER
        // need a non-null focusUser.
        if (!admin.uuidSelected) {
            batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
            batch.draw(engine.game.assetProvider.pane, banUUID.bounds.x, banUUID.bounds.y, banUUID.bounds.width, banUUID.bounds.height);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0.0f, 1.0f);
            engine.game.assetProvider.fontMain.draw(batch, "you must select a USER to ban", banUUID.bounds.x, banUUID.bounds.y + banUUID.bounds.height * 0.7f, banUUID.bounds.width, Align.center, true);
        }
        if (admin.focusUser == null) {
            batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
            batch.draw(engine.game.assetProvider.pane, banIMEI.bounds.x, banIMEI.bounds.y, banIMEI.bounds.width, banIMEI.bounds.height);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0.0f, 1.0f);
            engine.game.assetProvider.fontMain.draw(batch, "you must select an USER to ban", banIMEI.bounds.x, banIMEI.bounds.y + banIMEI.bounds.height * 0.7f, banIMEI.bounds.width, Align.center, true);
        }
        if (admin.focusUser == null) {
            batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
            batch.draw(engine.game.assetProvider.pane, banEmail.bounds.x, banEmail.bounds.y, banEmail.bounds.width, banEmail.bounds.height);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0.0f, 1.0f);
            engine.game.assetProvider.fontMain.draw(batch, "you must select an USER to ban", banEmail.bounds.x, banEmail.bounds.y + banEmail.bounds.height * 0.7f, banEmail.bounds.width, Align.center, true);
        }
        if (admin.focusUser == null) {
            batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
            batch.draw(engine.game.assetProvider.pane, deleteUser.bounds.x, deleteUser.bounds.y, deleteUser.bounds.width, deleteUser.bounds.height);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0.0f, 1.0f);
            engine.game.assetProvider.fontMain.draw(batch, "you must select a USER to delete", deleteUser.bounds.x, deleteUser.bounds.y + deleteUser.bounds.height * 0.7f, deleteUser.bounds.width, Align.center, true);
        }

        scroller.render(batch, delta, 0.0f, 1.0f);

        // Drawn after the scroller so the menu covers the grid and the scroller.
        renderMenu(batch, delta);

        batch.end();
    }

    /**
     * Draws nothing unless the menu is open. It lays a white panel over menuBounds, then the five
     * main items in black text, then the ban sub-items only after Ban has been pressed.
     */
    private void renderMenu(SpriteBatch batch, float delta) {
        if (menuVisible) {

            batch.setColor(Color.WHITE);
            batch.draw(engine.game.assetProvider.pane, menuBounds.x, menuBounds.y, menuBounds.width, menuBounds.height);
            engine.game.assetProvider.fontMain.setColor(Color.BLACK);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

            menuFocus.render(batch, delta);
            menuFocus.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

            menuBan.render(batch, delta);
            menuBan.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

            menuDeletePic.render(batch, delta);
            menuDeletePic.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

            menuDeleteReport.render(batch, delta);
            menuDeleteReport.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

            menudeleteAllReports.render(batch, delta);
            menudeleteAllReports.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

            if (menuBanVisible) {
                menuBanIMEI.render(batch, delta);
                menuBanIMEI.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

                menuBanUUID.render(batch, delta);
                menuBanUUID.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

                menuBanEmail.render(batch, delta);
                menuBanEmail.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
            }
        }
    }

    private void clearInputFields() {
    }
    /**
     * Draws the nine control buttons with black text at 90% of the small scale; the last setColor
     * before the buttons wins. It then draws the yellow status line with the selected-thread count
     * and the one-based page number.
     */
    public void renderMod(SpriteBatch batch, float delta) {
        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        float s = engine.game.assetProvider.fontScaleXSmall * 0.9f;
        engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, 1.0f);

        topFlagsRude.render(batch, delta);
        topFlagsRude.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, s);

        topFlagsPicture.render(batch, delta);
        topFlagsPicture.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, s);

        topFlagsExplicit.render(batch, delta);
        topFlagsExplicit.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, s);

        topFlagsAll.render(batch, delta);
        topFlagsAll.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, s);

        viewThreads.render(batch, delta);
        viewThreads.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, s);

        viewPosts.render(batch, delta);
        viewPosts.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, s);

        selectAll.render(batch, delta);
        selectAll.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, s);

        last.render(batch, delta);
        last.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, s);

        next.render(batch, delta);
        next.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, s);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0.0f, 1.0f);

        engine.game.assetProvider.fontMain.draw(batch, "selected: " + selectedThreads.size(), 0.05f * engine.width, engine.height * 0.04f, engine.width * 0.25f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "page: " + (currentPage + 1), engine.width * 0.25f, engine.height * 0.04f, engine.width * 0.25f, Align.topLeft, true);
    }
    /**
     * Lists the focused user's details in a column from 89% of height downward, about 3% per line,
     * with Username left and Game ID right-aligned on the same line inside a 55%-wide box. It
     * reads admin.focusUser directly, so the caller must ensure it is non-null.
     */
    private void drawUserStats(SpriteBatch batch, float delta) {
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0.0f, 1.0f);

        engine.game.assetProvider.fontMain.draw(batch, "Username: " + admin.focusUser.username, 0.05f * engine.width, engine.height * 0.89f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Game ID: " + admin.focusUser.id, 0.05f * engine.width, engine.height * 0.89f, engine.width * 0.55f, Align.topRight, true);
        engine.game.assetProvider.fontMain.draw(batch, "Last UUID: " + admin.focusUser.uuid, 0.05f * engine.width, engine.height * 0.83f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Last IMEI: " + admin.focusUser.imei, 0.05f * engine.width, engine.height * 0.80f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "LAST IP: " + admin.focusUser.ip, 0.05f * engine.width, engine.height * 0.77f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Last Login: " + admin.focusUser.last_login, 0.05f * engine.width, engine.height * 0.74f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Created at: " + admin.focusUser.create_time, 0.05f * engine.width, engine.height * 0.71f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Flags: " + admin.focusUser.flagCount, 0.05f * engine.width, engine.height * 0.68f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Unique Flags: " + admin.focusUser.uniqueFlagCount, 0.05f * engine.width, engine.height * 0.65f, engine.width * 0.55f, Align.topLeft, true);

        engine.game.assetProvider.fontMain.draw(batch, "Reg App: " + admin.focusUser.regAppName, 0.05f * engine.width, engine.height * 0.61f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "version " + admin.focusUser.regAppVersion, 0.05f * engine.width, engine.height * 0.58f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Last App: " + admin.focusUser.lastAppName, 0.05f * engine.width, engine.height * 0.55f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "version " + admin.focusUser.lastAppVersion, 0.05f * engine.width, engine.height * 0.52f, engine.width * 0.55f, Align.topLeft, true);

        engine.game.assetProvider.fontMain.draw(batch, "Email: " + admin.focusUser.email, 0.05f * engine.width, engine.height * 0.48f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Facebook id: " + admin.focusUser.facebook_id, 0.05f * engine.width, engine.height * 0.45f, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Locale: " + admin.focusUser.locale, 0.05f * engine.width, engine.height * 0.42f, engine.width * 0.55f, Align.topLeft, true);
    }

    /**
     * Runs once per frame. While the right button is held, the menu is reopened at the pointer and
     * nothing else is handled that frame. libGDX reports y from the top, so it is flipped with the
     * graphics height to match drawing coordinates.
     */
    public void updateInput(float delta) {
        if (Gdx.input.isTouched() && Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {
            openRightClickMenu(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
        } else {
            // A left press outside the open menu closes it; a press inside leaves it open for
            // updateInputMenu() to handle this frame.
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT) && menuVisible) {
                if (!menuBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
                    hideMenu();
                }
            }
            // While the menu is open it takes all input, so grid controls, ban buttons and
            // scroller scrolling are skipped.
            if (menuVisible) {
                updateInputMenu(delta);
            } else {
                // Delete is two-step: the first press only opens the confirmation, and DELETE
                // sends the request. The user id must parse as an int, because Integer.parseInt
                // throws NumberFormatException otherwise.
                if (admin.focusUser != null) {
                    if (deleteUserOpen) {
                        if (deleteUserYes.checkInput()) {
                            engine.actionResolver.adminDeleteUser(Integer.parseInt(admin.focusUser.id));
                            deleteUserOpen = false;
                        }
                        if (deleteUserNo.checkInput()) {
                            deleteUserOpen = false;
                        }
                    } else {
                        if (deleteUser.checkInput()) {
                            Gdx.app.log("GUM", "Delete pressed, opening confirmation");
                            deleteUserOpen = true;
                        }
                    }
                }

                // banUUID needs both a selected UUID and a focused user, matching the overlay
                // drawn in render().
                if (admin.uuidSelected && admin.focusUser != null) {
                    if (banUUID.checkInput()) {
                        engine.actionResolver.adminBanUserUuid(admin.focusUser);
                    }
                }
                if (admin.focusUser != null) {
                    if (banIMEI.checkInput()) {
                        engine.actionResolver.adminBanUserImei(admin.focusUser);
                    }
                }
                if (admin.userIDSelected) {
                    if (deleteUser.checkInput()) {
                    }
                }

                // Switching category clears the selection first, while gridThreads still holds the
                // old page. It then resets to page 0, requests fresh data, wipes the scroller and
                // marks only this button undepressed.
                if (topFlagsPicture.checkInput()) {
                    clearSelectedList();
                    currentPage = 0;
                    focusFlagType = AdminController.FlagType.PICTURE;
                    lookupFlags();
                    clearScroller();

                    topFlagsPicture.depressed = false; topFlagsExplicit.depressed = true; topFlagsAll.depressed = true; topFlagsRude.depressed = true;
                }
                if (topFlagsExplicit.checkInput()) {
                    clearSelectedList();
                    currentPage = 0;
                    focusFlagType = AdminController.FlagType.EXPLICIT;
                    lookupFlags();
                    clearScroller();

                    topFlagsPicture.depressed = true; topFlagsExplicit.depressed = false; topFlagsAll.depressed = true; topFlagsRude.depressed = true;
                }
                if (topFlagsRude.checkInput()) {
                    clearSelectedList();
                    currentPage = 0;
                    focusFlagType = AdminController.FlagType.RUDE;
                    lookupFlags();
                    clearScroller();

                    topFlagsPicture.depressed = true; topFlagsExplicit.depressed = true; topFlagsAll.depressed = true; topFlagsRude.depressed = false;
                }
                if (topFlagsAll.checkInput()) {
                    clearSelectedList();
                    currentPage = 0;
                    focusFlagType = AdminController.FlagType.ALL;
                    lookupFlags();
                    clearScroller();

                    topFlagsPicture.depressed = true; topFlagsExplicit.depressed = true; topFlagsAll.depressed = false; topFlagsRude.depressed = true;
                }
                // Switching view empties the grid and scroller and resets the category buttons'
                // look, but keeps focusFlagType and issues no lookup; data arrives on the next
                // category or page press.
                if (viewThreads.checkInput()) {
                    gridThreads.clear();
                    clearScroller();

                    focusReportType = ReportFragment.ReportTarget.THREAD;
                    viewThreads.depressed = false; viewPosts.depressed = true;
                    topFlagsPicture.depressed = false; topFlagsExplicit.depressed = false; topFlagsAll.depressed = false; topFlagsRude.depressed = false;
                }
                if (viewPosts.checkInput()) {
                    gridPosts.clear();
                    clearScroller();

                    focusReportType = ReportFragment.ReportTarget.POST;
                    viewThreads.depressed = true; viewPosts.depressed = false;
                    topFlagsPicture.depressed = false; topFlagsExplicit.depressed = false; topFlagsAll.depressed = false; topFlagsRude.depressed = false;
                }
                // Toggles the shared flag, writes it to every thread tile, then rebuilds
                // selectedThreads so the count in renderMod() matches; post tiles are not touched.
                if (selectAll.checkInput()) {
                    allSelected = !allSelected ? true : false;
                    for (WallThreadAdmin f : gridThreads) {
                        f.setSelected(allSelected);
                    }
                    updateSelectedList();
                }
                // Paging is refused while no category is chosen. Otherwise the page is advanced
                // and re-fetched, with no upper bound checked here.
                if (next.checkInput()) {
                    if (focusFlagType == AdminController.FlagType.GENERAL) {
                        engine.alertManager.alert("select a flag type first");
                    } else {
                        currentPage++;
                        clearSelectedList();
                        lookupFlags();
                    }
                }
                // Besides the category check, paging back stops at page 0 with an alert, so
                // currentPage never goes negative through this button.
                if (last.checkInput()) {
                    if (focusFlagType == AdminController.FlagType.GENERAL) {
                        engine.alertManager.alert("select a flag type first");

                    } else {
                        if (currentPage <= 0) {
                            engine.alertManager.alert("no previous pages, you are on the first");

                        } else {
                            currentPage--;
                            clearSelectedList();
                            lookupFlags();
                        }
                    }
                }

                if (admin.uuidSelected && admin.focusUser != null) {
                    if (banUUID.checkInput()) {
                        engine.actionResolver.adminBanUserUuid(admin.focusUser);
                    }
                }
                if (admin.focusUser != null) {
                    if (banIMEI.checkInput()) {
                        engine.actionResolver.adminBanUserImei(admin.focusUser);
                    }
                    if (banEmail.checkInput()) {
                        engine.actionResolver.adminBanUserEmail(admin.focusUser);
                    }
                }

                // The scroller only scrolls while the menu is closed and no right button is held.
                scroller.updateInput(delta);

                for (WallThreadAdmin f : gridThreads) {

                }
            }
        }
    }

    /**
     * Sends the current category and page to the thread or post lookup depending on the active
     * view; results come back through the schedule...GridUpdate methods.
     */
    private void lookupFlags() {
        if (focusReportType == ReportFragment.ReportTarget.THREAD) {
            engine.actionResolver.adminTopThreadFlagsLookup(focusFlagType, currentPage);
        } else if (focusReportType == ReportFragment.ReportTarget.POST) {
            engine.actionResolver.adminTopPostFlagsLookup(focusFlagType, currentPage);
        }
    }

    /**
     * Unsets the flag on every previously selected thread, even ones no longer in the grid, then
     * rebuilds the list from gridThreads.
     */
    private void clearSelectedList() {
        for (WallThreadAdmin t : selectedThreads) {
            t.setSelected(false);
        }
        updateSelectedList();
    }

    /**
     * Rebuilt from scratch each time, so the list follows grid order, holds each thread once and
     * is empty when nothing is selected.
     */
    private void updateSelectedList() {
        selectedThreads.clear();
        for (WallThreadAdmin f : gridThreads) {
            if (f.isSelected()) {
                selectedThreads.add(f);
            }
        }
    }

    /**
     * Wipes the scroller and re-creates its area at 5% of width, from the bottom, 40% wide and 80%
     * tall, with one blank, background-less pane padded at the top by 4% of mindim. Slides added
     * by schedulePostGridUpdate are dropped here.
     */
    private void clearScroller() {
        scroller.clear();
        scroller.init(engine.width * 0.05f, 0.0f, engine.width * 0.4f, engine.height * 0.8f);
        scroller.initBlankPane(pane, "", null);
        scroller.addPane(pane);
        pane.setBackgroundVisibility(false);
        pane.setPaddingYTop(engine.mindim * 0.04f);
    }

    /**
     * Focus, Delete Picture and each ban sub-item close the menu after a press; Ban only opens the
     * sub-column and leaves the menu up.
     */
    private void updateInputMenu(float delta) {
        if (menuFocus.checkInput()) {
            if (selectedThreads.size() > 0) {
                if (selectedThreads.get(0) != null) {
                }
            }
            hideMenu();
        }
        if (menuBan.checkInput()) {
            openMenuBan();
        }
        if (menuDeletePic.checkInput()) {
            if (selectedThreads.size() > 0) {
                if (selectedThreads.get(0) != null) {

                } else {
                    engine.alertManager.alert("No user selected!");
                }
            }
            hideMenu();
        }

        /* ban button menu */
        if (menuBanVisible) {
            if (menuBanIMEI.checkInput()) {
                if (selectedThreads.size() > 0) {
                    if (selectedThreads.get(0) != null) {

                    }
                }
                hideMenu();
            }
            if (menuBanEmail.checkInput()) {
                if (selectedThreads.size() > 0) {
                    if (selectedThreads.get(0) != null) {

                    }
                }
                hideMenu();
            }
            if (menuBanUUID.checkInput()) {
                if (selectedThreads.size() > 0) {
                    if (selectedThreads.get(0) != null) {

                    }
                }
                hideMenu();
            }
        }

        // The work is started on a new Thread so this per-frame input call returns at once.
        if (menuDeleteReport.checkInput()) {
            if (selectedThreads.size() > 0) {
                if (selectedThreads != null) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();

                }
            }
        }
        if (menudeleteAllReports.checkInput()) {
            // Copied into a final local so the anonymous Runnable can capture the category as it
            // was at the click, even if focusFlagType changes later.
            final AdminController.FlagType f = focusFlagType;

            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        }
    }

    protected void deleteReport(List<UserCGAdmin> list) {
        for (UserCGAdmin user : list) {

        }

    }

    /**
     * Defers the clear to the next render() call, which checks this flag before drawing.
     */
    public void schedulefieldClears() {
        fieldClearScheduled = true;
    }

    @Override
    public void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float alpha, float amount) {

    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {

    }
}
