/*
 * Runs the application lifecycle for the client: it builds every subsystem, drives each frame, and
 * forwards pause, resume, resize and dispose to those subsystems. Startup has two stages.
 * initLoading constructs the managers and starts asset loading, and init finishes asset-dependent
 * setup once the game's asset provider reports its initial assets loaded, which sets
 * GAME_INITIALIZED. Until then, and while the user type is PENDING, each frame only advances
 * loading and draws the wait screen. Once loading is done, a frame updates the subsystems, draws
 * them in layers and passes input from the top layer down until one consumer claims it through
 * bindInput.
 */
package com.briradex.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.drarora.GameProvider;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.AssetUploader;
import com.briradex.engine.input.InputManager;
import com.briradex.engine.interfacing.ActionResolver;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.DispatchHandler;
import com.briradex.engine.network.NetManager;
import com.briradex.engine.network.RoomManager;
import com.briradex.engine.network.UserPrefs;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.specialization.Specializer;
import com.briradex.engine.ui.elements.CustomOrthographicCamera;
import com.briradex.engine.ui.elements.PrivateMessageFloater;
import com.briradex.engine.ui.elements.RightFragment;

import java.util.List;
import java.util.Random;

public class EngineController implements ApplicationListener {

    private SpriteBatch batch;
    /**
     * Created last in initLoading. pause closes it and resume reopens it.
     */
    public UserPrefs userPrefs;
    public GameProviderBase game;

    public ActionResolver actionResolver;

    /**
     * Its user type (PENDING, GUEST or OFFICIAL) decides which startup path and which per-frame
     * branch run.
     */
    public ConnectionManager connectionManager;

    public RoomManager roomManager;
    public StoreManager storeManager;
    public boolean landscape;
    public float width;
    public float height;
    /**
     * Set in resize from the arguments, not from Gdx.graphics.
     */
    public float mindim;
    /**
     * Computed with integer division before it is stored. For example, 1080 and 1921 give 3001 / 2
     * = 1500, stored as 1500.0.
     */
    public float avdim;
    public Random generator;
    public String locale;
    public OrthographicCamera rightCamera;
    public OrthographicCamera leftCamera;
    public OrthographicCamera mainCamera;
    public OrthographicCamera topCamera;
    public CustomOrthographicCamera popupCamera;
    /**
     * initLoading starts both state and nextState at LOGIN_WAIT with a fresh UserCG.
     */
    public EngineState state;
    public EngineState nextState;
    public FragmentManager fragmentManager;

    public BubbleGuide bubbleGuide;

    public PrivateMessageFloater pmFloater;

    public TransitionManager transitionManager;

    /**
     * Cleared at the start of every updateInput pass. bindInput sets it so that lower layers skip
     * that frame's input.
     */
    public boolean inputBound = false;

    public NetManager netManager;

    public AlertManager alertManager;

    public RightFragment rightFragment;

    private boolean reviewerMode;

    public PrivateMessageManager privateMessageManager;

    public AdminController adminController;

    public AssetCacher assetCacher;

    public AssetUploader assetUploader;

    public DispatchHandler dispatchHandler;

    public WallManager wallManager;

    /**
     * Set only by init, or by the setter, once initial assets are loaded. initLoading clears it.
     * While it is false, resize skips the per-subsystem resize calls.
     */
    private boolean GAME_INITIALIZED;

    /**
     * Set when initSystems or initGuestSystems runs, and cleared by initLoading and unInitSystems.
     * doRender updates the transition manager only while it is true, and doStartTransition checks
     * it so net setup runs once per load.
     */
    private boolean NET_SYSTEMS_INIT_STARTED;

    /**
     * Set by pause and cleared by resume. getPauseAge reports 0 while it is true.
     */
    boolean isPaused;

    /**
     * Milliseconds since the epoch, taken at the last pause.
     */
    long lastPauseTime;

    long pauseAge;

    public String facebookToken;

    /**
     * Makes checkFacebookConnectionIssue ask the platform at most once per initLoading.
     */
    public boolean extraLoginRequested;

    public String overlayTitle;

    public String overlayMessage;

    public float overlayAge;

    /**
     * Ranges from 0 to 1. renderOverlay fades it in at 3 per second while overlayActive is true
     * and out at 4 per second otherwise.
     */
    public float overlayAlpha;

    public boolean overlayActive;

    public Initializer initializer;

    public DevManager devManager;

    public InputManager inputManager;

    private int adHeight;

    private int adWidth;

    /**
     * Set by exit and acted on inside doRender, so shutdown happens at a fixed point in a frame,
     * not in the middle of the caller's work.
     */
    private boolean exitScheduled;

    public enum FragmentStateType {
        PROFILE,
        ROOM_LIST,
        FRIENDS,
        SETTINGS,
        CHAT,
        MESSAGES,
        EXIT,
        UPDATE_VERSION,
        AVATAR_POPUP,
        GENERAL,
        REPORT, TOP_RIGHT_LINE_MENU, NO_USERS_IN_ROOM, REVIEW_REMINDER, STORE, UPLOAD_IMAGE, MESSAGE_MENU, IMAGE_EDITOR, WALL_OVERVIEW, NEW_THREAD, NEW_POST, NEW_RESPONSE, ROOM_HEADER,
    }

    public enum GeneralFragmentStateType {
        UNBLOCK_ARE_YOU_SURE,
        DOWNLOAD_MAIN_APP_FOR_IAPS, DELETE_CORRESPONDENCE, SIGN_OUT, DISABLE_PMS_ARE_YOU_SURE, PMS_FROM_FRIENDS_ONLY_ARE_YOU_SURE, DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD, UPGRADE_APP, UPLOAD_PIC_DISCLAIMER,
    }

    public String imei;
    public String uuid;
    public String version;
    public String gsfId;
    public String deviceModel;
    private String platform;

    boolean adminPriv;
    String adminKey;
    boolean catchAllErrorReported;

    public enum EngineStateType {
        LOGIN_MAIN, LOGIN_EXISTING, NONE, LOGIN_WAIT, USER, LOGIN_TYPE, HOME, TOPICS, FRIENDS, MESSAGES, STORE, SETTINGS, RANKINGS, AVATAR_BIRTHDAY, USERNAME_SELECTION, WALL,
    }

    /**
     * The arguments are stored before onInitialization runs, because onInitialization reads
     * adminPriv to decide whether to build the AdminController. Only the admin path has one, so
     * every admin-only call depends on this flag.
     */
    public EngineController(ActionResolver actionResolver, String platform, boolean adminPriv, String adminKey) {
        this.actionResolver = actionResolver;
        this.setPlatform(platform);
        this.adminKey = adminKey;
        this.adminPriv = adminPriv;
        this.onInitialization();
    }

    /**
     * Rebuilds the transition, fragment and input managers on every call, but a DevManager that
     * already exists is kept, so its dev mode survives a restart. The overlay starts hidden, at
     * alpha 0.
     */
    public void onInitialization(){
        reviewerMode = false;

        GAME_INITIALIZED = false;

        if(devManager == null) devManager = new DevManager(this);
        // When called from the constructor, game is still null, so this only ensures a DevManager
        // exists.
        checkDevLogging();

        this.transitionManager = new TransitionManager(this);
        this.fragmentManager = new FragmentManager(this);

        if(adminPriv) adminController = new AdminController(this);

        inputManager = new InputManager(this);

        overlayActive = false;
        overlayTitle = "please wait...";
        overlayMessage = "";
        overlayAge = 0f;
        overlayAlpha = 0f;
    }


    @Override
    public void create() {

        // The game must exist before initLoading, because the resize call inside initLoading
        // reaches game.assetProvider.
        game = new com.drarora.GameProvider(this);

        // On desktop the device fields get their fixed values at once. initLoading then runs after
        // this and sets locale to "United States", so that value replaces "Desktopia".
        if(Gdx.app.getType() == Application.ApplicationType.Desktop){
            this.logDeviceInfo(null, null, null, null, null, null);
        }

        this.initLoading(true);
        this.game.init();

        checkDevLogging();
    }

    /**
     * Ends an open batch, rebuilds the managers, then builds a new game and runs loading again. It
     * runs on the render thread when reached through scheduleRestart.
     */
    public void restart(){
        if(batch != null && batch.isDrawing()) batch.end();
        onInitialization();
        game = new GameProvider(this);
        this.initLoading(false);
        this.game.init();
    }

    public void initLoading(boolean firstLoad) {
        SmartLog.log("EngineController.initLoading()");
        this.facebookToken = "";
        GAME_INITIALIZED = false;
        this.extraLoginRequested = false;
        NET_SYSTEMS_INIT_STARTED = false;

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            this.locale = "United States";
        }

        generator = new Random();
        // Both the current and the next state start waiting for login, each with its own new
        // UserCG.
        this.state = new EngineState(EngineStateType.LOGIN_WAIT, new UserCG(this));
        this.nextState = new EngineState(EngineStateType.LOGIN_WAIT, new UserCG(this));

        mainCamera = new OrthographicCamera();
        leftCamera = new OrthographicCamera();
        rightCamera = new OrthographicCamera();
        popupCamera = new CustomOrthographicCamera(this);
        // This runs before topCamera exists, so resize must only touch the four cameras created
        // above. Because GAME_INITIALIZED is false here, resize skips the subsystem calls that
        // need objects not yet built.
        this.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        topCamera = new OrthographicCamera();
        // Uses the width and height that the resize call just stored.
        topCamera.setToOrtho(false, width, height);

        batch = new SpriteBatch();

        this.alertManager = new AlertManager(this);
        this.alertManager.init();

        this.pmFloater = new PrivateMessageFloater(this);
        this.pmFloater.init();

        this.initializer = new Initializer(this);
        this.specializer = new Specializer(this);
        this.specializer.init();

        this.netManager = new NetManager(this);
        this.netManager.init();

        this.assetUploader = new AssetUploader(this);
        this.assetUploader.init();

        roomManager = new RoomManager(this);
        // Constructed here so that other managers can reach it during startup. Its init waits
        // until init(), after the assets are loaded.
        privateMessageManager = new PrivateMessageManager(this);

        this.inputManager.init();

        this.connectionManager = new ConnectionManager(this);
        this.connectionManager.init();

        // roomManager was constructed earlier, but it is initialised only after
        // connectionManager.init.
        this.roomManager.init();

        this.wallManager = new WallManager(this);
        this.wallManager.init();

        this.dispatchHandler = new DispatchHandler(this);
        this.dispatchHandler.init();

        // Asset loading starts in the order provider, then cacher, then game. The provider's flag
        // is what updateLoading and init poll later.
        game.assetProvider.initLoading();

        assetCacher = new AssetCacher(this);
        assetCacher.initLoading();

        game.initLoading();

        transitionManager.init();

        fragmentManager.init();

        userPrefs = new UserPrefs(this);
        userPrefs.init();
    }

    /**
     * Does nothing until INITIAL_ASSETS_LOADED is true, and leaves GAME_INITIALIZED false in that
     * case, so doStartTransition retries it on later frames. When the assets are ready, it runs
     * the asset-dependent setup and then sets the flag last.
     */
    public void init() {
        SmartLog.log("Engine.init()");

        if (game.assetProvider.INITIAL_ASSETS_LOADED) {

            if (adminPriv) {
                // adminController exists only when adminPriv was true at onInitialization.
                adminController.init();
            }

            this.initializer.init();

            this.bubbleGuide = new BubbleGuide(this);
            this.bubbleGuide.init();

            game.initAssetSystems();

            transitionManager.initAssets();
            this.rightFragment = new RightFragment(this);
            this.rightFragment.init();

            this.devManager.init();

            this.storeManager = new StoreManager(this);
            this.storeManager.init();

            this.privateMessageManager.init();
            
            GAME_INITIALIZED = true;
        }
    }

    /**
     * Non-admin builds keep the network ticking while loading. Until the initial assets finish,
     * each call advances asset loading. After that, each call runs doStartTransition.
     */
    public void updateLoading(float delta) {

        if(!adminPriv) {
            netManager.update(delta);
        }


        if (!game.assetProvider.INITIAL_ASSETS_LOADED) {
            // Errors are logged and dropped, so the next frame calls updateLoading again.
            try {
                game.assetProvider.updateLoading();
            } catch (Exception e) {
                SmartLog.logError("EngineController updateLoading error", e);
            }
        } else {
            this.doStartTransition();
        }
    }

    /**
     * Runs init if needed, then picks a start path from the user type. An official user gets the
     * full net systems and goes HOME. A guest gets the reduced systems and goes to LOGIN_MAIN. A
     * PENDING user only gets init, and the call repeats on the next loading frame.
     */
    public void doStartTransition() {

        if (!GAME_INITIALIZED) init();

        if (this.connectionManager.isOFFICIAL_USER())
        {
            if (!NET_SYSTEMS_INIT_STARTED) initSystems();
             transitionManager.transitionTo(EngineStateType.HOME, false);
            roomManager.doStartTransition();
        } else if (this.connectionManager.getUserType() == ConnectionManager.UserType.GUEST) {
            if (!NET_SYSTEMS_INIT_STARTED) initGuestSystems();
            transitionManager.transitionTo(EngineStateType.LOGIN_MAIN, false);
        }
        checkDevLogging();
    }

    /**
     * Turns on the game's dev logging only when a DevManager in dev mode and a game both exist.
     * Callers that run before the game exists get no logging change.
     */
    private void checkDevLogging(){
        if (devManager == null) { devManager = new DevManager(this); }
        if (devManager != null && this.game != null && devManager.devMode) game.setDevLogging();
    }

    /**
     * Clearing the flag lets the next doStartTransition run initSystems or initGuestSystems again.
     */
    public void unInitSystems(){
        NET_SYSTEMS_INIT_STARTED = false;
    }

    /**
     * The flag is set before anything else, even on the admin path where no requests are sent. The
     * requests for the user's own data, contacts, rooms, random users, friends, blocked users and
     * favourites are fired only for official, non-admin users.
     */
    public void initSystems() {
        SmartLog.log("Engine initSystems()");
        NET_SYSTEMS_INIT_STARTED = true;

        if (connectionManager.isOFFICIAL_USER() && !adminPriv) {
            this.initializer.initSelf();
            netManager.logInfo(false);
            actionResolver.getPhoneContacts();
            netManager.getRoomGroupsOverview();
            netManager.getRandomUsers();
            netManager.getFriends(this.initializer.getSelf(), false);
            netManager.getBlocked(this.initializer.getSelf(), false);
            netManager.getFavoriteRoomGroups();
        }
        checkDevLogging();
    }

    /**
     * Guests only get their own user set up, and no network data is requested.
     */
    public void initGuestSystems(){
        SmartLog.log("Engine initGuestSystems");
        NET_SYSTEMS_INIT_STARTED = true;
        this.initializer.initSelf();
        checkDevLogging();
    }

    @Override
    public void dispose() {
        SmartLog.log("EngineController dispose()");
        if (adminPriv) adminController.dispose();
        assetUploader.dispose();

        actionResolver.onDestroyPlatform();
        connectionManager.onDestroy();

        userPrefs.close();

        if(this.roomManager != null)roomManager.onDestroy();
        if(batch != null) {
            if (batch.isDrawing()) batch.end();
            batch.dispose();
        }

        assetCacher.dispose();
        game.assetProvider.dispose();
    }

    @Override
    public void render() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            doRender();
        } else {
            try {
                doRender();
            } catch (Exception e) {
                if (actionResolver != null) {
                    if (!catchAllErrorReported) {
                        actionResolver.trackEvent("error", "render loop catch-all", e.toString());
                    }
                    catchAllErrorReported = true;
                }
                if (batch != null && batch.isDrawing()) batch.end();
                SmartLog.logError("EngineController render catch-all error", e);
            }
        }
    }

    /**
     * Draws one frame. delta is capped at 0.1 s, so after a 0.5 s stall the frame advances by only
     * 0.1 s.
     */
    private void doRender(){
        Gdx.gl.glClearColor(this.game.defaultBackgroundColor.r, this.game.defaultBackgroundColor.g, this.game.defaultBackgroundColor.b, this.game.defaultBackgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        float delta = Gdx.graphics.getDeltaTime();
        if (delta > 0.1f) {
            delta = 0.1f;
        }

        // holding space slows the simulation down
        if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
            // For example, a 0.016 s frame becomes 0.0008 s.
            delta *= 0.05f;
        }

        batch.setProjectionMatrix(mainCamera.combined);

        if(!adminPriv) {
            netManager.update(delta);
            // Checked every frame, before the loading gate, so a stuck Facebook login can be
            // noticed while the wait screen is still showing.
            this.checkFacebookConnectionIssue();

            // Desktop only: while the dev button is held, only the wait screen and the dev tools
            // are drawn and updated for the frame.
            if(devManager.isButtonDepressed()){
                if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    game.getWaitScreen().render(batch, delta);
                    devManager.render(batch, delta);
                    devManager.update(delta);
                    return;
                }
            }

            // Non-admin frames stop here, drawing only the wait screen, until the user type is no
            // longer PENDING, the initial assets are loaded and init has finished.
            if(this.connectionManager.getUserType() == ConnectionManager.UserType.PENDING || !game.assetProvider.INITIAL_ASSETS_LOADED || !GAME_INITIALIZED) {
                this.updateLoading(delta);
                game.getWaitScreen().render(batch, delta);
                devManager.render(batch, delta);
                return;
            }
        }

        devManager.update(delta);
        this.initializer.update(delta);

        assetCacher.update(delta);

        roomManager.update(delta);

        // For guest, pending and official users alike, the transition manager advances only after
        // net systems have started. Other user types never advance it here.
        if(this.connectionManager.getUserType() == ConnectionManager.UserType.GUEST || this.connectionManager.getUserType() == ConnectionManager.UserType.PENDING) {
            if(NET_SYSTEMS_INIT_STARTED){
                transitionManager.update(delta);
            }
        } else if(this.connectionManager.getUserType() == ConnectionManager.UserType.OFFICIAL) {
            if(NET_SYSTEMS_INIT_STARTED) {
                transitionManager.update(delta);
            }
        }

        // The admin path skips the loading gate above, so it has to drive loading itself until
        // init completes.
        if (adminPriv) {
            if (GAME_INITIALIZED) {
                adminController.render(batch, delta);
                adminController.updateInput(delta);
                alertManager.render(batch, delta);
            } else {
                this.updateLoading(delta);
                game.getWaitScreen().render(batch, delta);
            }
        } else {
            // A full-screen fragment covers the current screen, so the screen is not drawn under
            // it.
            if(!fragmentManager.usesFullScreen()) {
                state.getScreen().render(batch, delta);
            }
            // Before each layer the projection is reset to the camera that layer draws in. Only
            // rightFragment uses rightCamera.
            batch.setProjectionMatrix(mainCamera.combined);
            transitionManager.render(batch, delta);

            batch.setProjectionMatrix(mainCamera.combined);
            fragmentManager.render(batch, delta);

            batch.setProjectionMatrix(rightCamera.combined);
            rightFragment.render(batch, delta);

            batch.setProjectionMatrix(mainCamera.combined);
            pmFloater.render(batch, delta);

            alertManager.render(batch, delta);
            renderNetworkLoading(batch, delta);

            this.renderOverlay(batch, delta);
            devManager.render(batch, delta);
            // While an interstitial screen shows, input is not polled and a scheduled exit waits.
            // The game overlay is drawn at full alpha over everything.
            if (!transitionManager.showingInterstitialScreen) {

                this.updateInput(delta);

                if (exitScheduled) {
                    doExit();
                }
            } else {
                this.game.renderOverlay(batch, delta, 1f);
            }
        }
    }

    /**
     * Input goes from the top layer down: the PM floater, the right fragment, the fragments, then
     * the current screen. This is the reverse of the draw order. Any consumer that calls bindInput
     * stops the layers below it from seeing that frame's input.
     */
    public void updateInput(float delta) {
        inputBound = false;

        pmFloater.updateInput();
        if (!inputBound) {
            rightFragment.updateInput();
            if (!inputBound) {
                fragmentManager.updateInput(delta);
                if (!inputBound) {
                    state.getScreen().updateInput(delta);
                }
            }
        }
    }

    public void bindInput() {
        inputBound = true;
    }

    @Override
    public void resize(int newWidth, int newHeight) {
        SmartLog.log("EngineController resize()");
        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();

        // For example, 1080 by 1920 gives a mindim of 1080.
        mindim = Math.min(newWidth, newHeight);
        avdim = (newWidth + newHeight) / 2;

        if(width > height){
            this.landscape = true;
        } else {
            this.landscape = false;
        }

        mainCamera.setToOrtho(false, width, height);

        rightCamera.setToOrtho(false, newWidth, newHeight);
        popupCamera.setToOrtho(false, newWidth, newHeight);
        leftCamera.setToOrtho(false, newWidth, newHeight);

        game.assetProvider.resize();

        if(this.isGAME_INITIALIZED()) {
            game.resize();
            fragmentManager.resize();
            devManager.resize();
            alertManager.resize();
            pmFloater.resize();
            rightFragment.forceClose();
            rightFragment.resize();
            roomManager.resize();

            if (adminPriv) {
                if (adminController != null) adminController.resize();
            }
        }
    }

    @Override
    public void pause() {
        isPaused = true;
        lastPauseTime = System.currentTimeMillis();
        SmartLog.log("EngineController pause()");

        if (this.game.assetProvider != null) this.game.assetProvider.pause();
        if(this.transitionManager != null) this.transitionManager.pause();

        if(userPrefs != null) userPrefs.close();

        if(this.roomManager != null) this.roomManager.onPause();

        if (this.connectionManager != null) {
            this.connectionManager.onPause();
        }

        if (this.transitionManager != null && this.connectionManager != null && !this.transitionManager.showingInterstitialScreen) {

        }

    }

    @Override
    public synchronized void resume() {
        SmartLog.log("EngineController resume()");

        userPrefs.open();
        this.game.assetProvider.resume();
        this.connectionManager.onResume();
        isPaused = false;
        // Allows a new catch-all error report after each resume.
        catchAllErrorReported = false;
        if (this.connectionManager != null && this.connectionManager.isOFFICIAL_USER()) {
            if (this.roomManager != null) this.roomManager.resume();
            if(netManager != null) netManager.logInfo(false);
        }

        if(assetUploader != null) assetUploader.onResume();

        game.onResume();
    }

    public void onBackPressed() {
        // Pressing back always hides the waiting overlay at once, before the transition manager
        // handles the press.
        stopWaitingOverlay();

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if(transitionManager != null) transitionManager.onBackPressed();
        } else {
            try {
                if(transitionManager != null) transitionManager.onBackPressed();
            } catch (Exception e) {
                if (actionResolver != null) {
                    if (!catchAllErrorReported) {
                        actionResolver.trackEvent("error", "onBackPressed catch-all", e.toString());
                    }
                    catchAllErrorReported = true;
                }
                if (batch != null && batch.isDrawing()) batch.end();
                SmartLog.logError("EngineController onBackPressed error", e);

            }
        }
    }

    /**
     * Null arguments become the text "null", so later string calls on these fields do not meet
     * null. On desktop every field is then replaced with fixed values. A uuid matching any id in
     * the fixed list below switches the DevManager into dev mode.
     */
    public void logDeviceInfo(String uuid, String imei, String gsf, String ver_name, String locale, String deviceModel){
        this.uuid = uuid;
        this.imei = imei;
        this.gsfId = gsf;
        this.version = ver_name;
        this.locale = locale;
        this.deviceModel = deviceModel;

        if(this.uuid == null) this.uuid = "null";
        if(this.imei == null) this.imei = "null";
        if(this.gsfId == null) this.gsfId = "null";
        if(this.version == null) this.version = "null";
        if(this.locale == null) this.locale = "null";
        if(this.deviceModel == null) this.deviceModel = "null";

        if(Gdx.app.getType() == Application.ApplicationType.Desktop){
            this.uuid = "DESKTOP";
            this.imei = "DESKTOP";
            this.gsfId = "DESKTOP";
            this.version = "DESKTOP";
            this.locale = "Desktopia";
            this.deviceModel = "PC";
        }

        if (this.uuid.equals("8e606d1b-0e08-39de-be73-806892f27e51")
                || this.uuid.equals("c1bdc18a-af3f-3eeb-9100-ab33e7d04839")
                || this.uuid.equals("085152fb-fc89-379f-8947-08ed1cb40d31")
                || this.uuid.equals("e9e76a6c-b637-3cd4-81a3-7f1bdc45b947")
                || this.uuid.equals("a7b465ed-0630-3ae5-a9ae-5f66e03d626a")
                || this.uuid.equals("1f1bf615-e0e1-3865-b360-f88fc93a915d")
                || this.uuid.equals("1f1bf615-e0e1-3865-b360-f88fc93a915d")
                 || this.uuid.equals("3893411b-f651-33f5-91d8-b95a57ff8563")

            )

        {
            if (devManager == null) {
                devManager = new DevManager(this);
            }

            devManager.setDevMode(true);
            checkDevLogging();
        }
    }

    public void checkFacebookConnectionIssue(){
        // All five conditions must hold: init is done, auth is Facebook, the user is not yet
        // official, the state is still LOGIN_WAIT and no check has been made since the last
        // initLoading.
        if(GAME_INITIALIZED && connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK && this.connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL && state.stateType == EngineStateType.LOGIN_WAIT && !this.extraLoginRequested){
            actionResolver.checkFacebookLoggedIn();
            this.extraLoginRequested = true;
        }
    }

    public String getPlatform() {
        // An unset platform is reported as "ANDROID".
        return platform == null ? "ANDROID" : platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isNET_SYSTEMS_INIT_STARTED() {
        return NET_SYSTEMS_INIT_STARTED;
    }

    public void setNET_SYSTEMS_INIT_STARTED(boolean NET_SYSTEMS_INIT_STARTED) {
        this.NET_SYSTEMS_INIT_STARTED = NET_SYSTEMS_INIT_STARTED;
    }

    public boolean isReviewerMode() {
        return reviewerMode;
    }

    public void setReviewerMode(boolean reviewerMode) {
        this.reviewerMode = reviewerMode;
    }

    public boolean isGAME_INITIALIZED() {
        return GAME_INITIALIZED;
    }

    public void setGAME_INITIALIZED(boolean GAME_INITIALIZED) {
        this.GAME_INITIALIZED = GAME_INITIALIZED;
    }

    /**
     * The helper thread only posts restart to the application's render thread, so restart runs at
     * the start of a later frame, never on the caller's thread.
     */
    public void scheduleRestart() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        restart();
                    }
                });
            }
        });
        thread.start();
    }

    public void advanceToUsernameSelection() {
        transitionManager.transitionTo(EngineStateType.USERNAME_SELECTION, false);
    }

    /**
     * Fading in at 3 per second from 0, with 0.1 s frames, gives 0.3, 0.6, 0.9, then 1.0, capped.
     * Once inactive, alpha drops by 4 per second and stops drawing when it reaches 0.
     */
    public void renderOverlay(SpriteBatch batch, float delta) {
        if (!overlayActive) {
            if (overlayAlpha > 0.0f) {
                overlayAlpha -= delta * 4.0f;
                if (overlayAlpha < 0.0f) overlayAlpha = 0.0f;
                game.renderOverlay(batch, delta, overlayAlpha);
            }
        } else {
            overlayAge += delta;
            this.overlayAlpha += delta * 3.0f;
            if (overlayAlpha > 1.0f) overlayAlpha = 1.0f;
            game.renderOverlay(batch, delta, overlayAlpha);
        }
    }

    public void renderNetworkLoading(SpriteBatch batch, float delta) {
        if (this.netManager.getShouldRenderLoadingIcon()) {
            game.renderLoadingIcon(batch, delta, this.netManager.getLoadingIconAlpha());
        }
    }

    /**
     * An empty title keeps the previous one. If the overlay is already active, only the title
     * changes and the fade is not restarted.
     */
    public void startWaitingOverlay(String overlayTitle) {
        if (overlayActive) {
            if (overlayTitle.length() > 0) this.overlayTitle = overlayTitle;
        } else {
            if (overlayTitle.length() > 0) this.overlayTitle = overlayTitle;
            overlayActive = true;
            overlayAge = 0.0f;
            overlayAlpha = 0.0f;
        }
    }

    /**
     * Setting alpha to 0 here means renderOverlay skips the fade-out, so the overlay disappears at
     * once.
     */
    public void stopWaitingOverlay() {
        overlayActive = false;
        overlayAge = 0.0f;
        overlayAlpha = 0.0f;
    }

    public String getOverlayTitle() {
        return overlayTitle;
    }

    public void setOverlayTitle(String overlayTitle) {
        this.overlayTitle = overlayTitle;
    }

    public void updateAdminFocusUser(UserCGAdmin userCGAdmin) {
        adminController.focusUserUpdate(userCGAdmin);
    }

    public void exit() {
        exitScheduled = true;
    }

    /**
     * Tears down the connection and rooms, then asks the platform to exit. The flag is cleared so
     * doExit runs once per exit call.
     */
    private void doExit(){
        if(connectionManager != null) this.connectionManager.onDestroy();
        if(this.roomManager != null)this.roomManager.onDestroy();
        Gdx.app.exit();
        exitScheduled = false;
    }

    /**
     * Stores the banner size and notifies the game. Before create there is no game to notify.
     */
    public void onBannerResized(int adWidth, int adHeight) {
        this.adHeight = adHeight;
        this.adWidth = adWidth;
        if(this.game != null) {
            this.game.onAdResized();
        }
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    /**
     * Returns 0 while paused. Otherwise it returns the milliseconds since the last pause: paused
     * at 1000, queried at 4000, it gives 3000. Before any pause, the first call records the
     * current time, so that call returns 0.
     */
    public long getPauseAge() {
        if(lastPauseTime == 0) lastPauseTime = System.currentTimeMillis();
        if(isPaused) pauseAge = 0l;
        else pauseAge = System.currentTimeMillis() - lastPauseTime;
        return pauseAge;
    }

    public void setPauseAge(long pauseAge) {
        this.pauseAge = pauseAge;
    }

    public String getOverlayMessage() {
        return overlayMessage;
    }

    public void setOverlayMessage(String overlayMessage) {
        this.overlayMessage = overlayMessage;
    }

    public void keyTyped(String ch) {
        // Shows the typed text as an alert, once the alert manager exists.
        if(alertManager != null) alertManager.alert("KEY TYPED: " + ch);
    }

    public boolean isAdminPriv() {
        return adminPriv;
    }

    /**
     * The admin delegates below assume adminController was built, which happens only when
     * adminPriv was set.
     */
    public void updateAdminThreadModList(List<WallThreadAdmin> list) {
        adminController.updateThreadModList(list);
    }

    public void updateAdminUserModList(List<UserCGAdmin> list) {
        adminController.updateUserModList(list);
    }

    public void updateAdminPostModList(List<WallPostAdmin> list) {
        adminController.updatePostModList(list);
    }

    /**
     * Created and initialised in initLoading, right after the Initializer.
     */
    public Specializer specializer;
}
