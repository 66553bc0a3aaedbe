/*
 * Connects the engine's generic screen and fragment hooks to this app's own login, home and wall
 * screens and its overlay fragments, and routes engine events (chat lines, private messages, room
 * joins, wall data, username checks) to the matching instance. The engine is expected to call
 * initLoading first, so the wait screen exists. It then calls init, which builds every other
 * screen and fragment and shows the wait screen. initAssetSystems must come after init, because it
 * calls init on each object that init created. getScreen and getFragment map engine enum values
 * onto these shared instances. Most private-message handlers check the messages fragment's
 * open/opening flags and focused tab before touching it.
 */
package com.drarora;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.drarora.ui.fragments.AvatarPopupFragment;
import com.drarora.ui.fragments.ChatFragment;
import com.drarora.ui.fragments.ExitFragment;
import com.drarora.ui.fragments.FriendsFragment;
import com.drarora.ui.fragments.GeneralFragment;
import com.drarora.ui.fragments.ImageEditorFragment;
import com.drarora.ui.fragments.LineMenuFragment;
import com.drarora.ui.fragments.MessageMenuFragment;
import com.drarora.ui.fragments.NewPostFragment;
import com.drarora.ui.fragments.NewResponseFragment;
import com.drarora.ui.fragments.NewThreadFragment;
import com.drarora.ui.fragments.NoUsersInRoomFragment;
import com.drarora.ui.fragments.PrivateMessagesFragment;
import com.drarora.ui.fragments.ProfileFragment;
import com.drarora.ui.fragments.ReportFragment;
import com.drarora.ui.fragments.ReviewFragment;
import com.drarora.ui.fragments.RoomHeaderFragment;
import com.drarora.ui.fragments.RoomListFragment;
import com.drarora.ui.fragments.SettingsFragment;
import com.drarora.ui.fragments.StoreFragment;
import com.drarora.ui.fragments.UpdateVersionFragment;
import com.drarora.ui.fragments.UploadImageFragment;
import com.drarora.ui.fragments.WallOverviewFragment;
import com.drarora.ui.screens.AvatarBirthdayGroup;
import com.drarora.ui.screens.HomeGroup;
import com.drarora.ui.screens.LoginExistingGroup;
import com.drarora.ui.screens.LoginMainGroup;
import com.drarora.ui.screens.LoginTypeGroup;
import com.drarora.ui.screens.LoginWaitGroup;
import com.drarora.ui.screens.UsernameSelectionGroup;
import com.drarora.ui.screens.WallGroup;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.elements.GameStage;

import java.util.HashMap;
import java.util.List;

/**
 * Every screen and fragment field stays null until init runs, so hooks that can fire earlier
 * (resize, getDefaultAvatarWidth, getChatHeight, onConnectionStatusChanged) null-check before use.
 */
public class GameProvider extends GameProviderBase {

	/**
	 * Screen groups handed out by getScreen; loginWaitGroup is the exception, created in
	 * initLoading so getWaitScreen and renderOverlay work while loading.
	 */
	public HomeGroup homeGroup;
	public LoginMainGroup loginMainGroup;
	public LoginWaitGroup loginWaitGroup;
	public LoginTypeGroup loginTypeGroup;
	public LoginExistingGroup loginExistingGroup;
	public AvatarBirthdayGroup avatarBirthdayGroup;
	public UsernameSelectionGroup usernameSelectionGroup;
	public WallGroup wallGroup;

	/**
	 * Each fragment is constructed with its FragmentStateType, and getFragment's switch maps that
	 * same type back to the field.
	 */
	public RoomListFragment roomListFragment;
	public FriendsFragment friendsFragment;
	public NoUsersInRoomFragment noUsersInRoomFragment;
	public ChatFragment chatFragment;
	public LineMenuFragment lineMenuFragment;
	public MessageMenuFragment messageMenuFragment;
	public RoomHeaderFragment roomHeaderFragment;

	public ProfileFragment profileFragment;
	public SettingsFragment settingsFragment;
	public PrivateMessagesFragment privateMessagesFragment;
	public UpdateVersionFragment updateVersionFragment;
	public AvatarPopupFragment avatarPopupFragment;
	public ExitFragment exitFragment;
	public GeneralFragment generalFragment;
	public ReportFragment reportFragment;
	public ReviewFragment reviewFragment;
	public StoreFragment storeFragment;
	public UploadImageFragment uploadImageFragment;
	public ImageEditorFragment imageEditorFragment;
	public WallOverviewFragment wallOverviewFragment;
	public NewThreadFragment newThreadFragment;
	public NewPostFragment newPostFragment;
	/**
	 * Fragment registered under NEW_RESPONSE in both init and getFragment.
	 */
	public NewResponseFragment newResposneFragment;

	public HashMap<EngineController.FragmentStateType, FragmentBase> allFragments = new HashMap<EngineController.FragmentStateType, FragmentBase>();

	/**
	 * Set by initHomeScreen; onScreenTransition only reopens the chat fragment on HOME once this
	 * is true, so chat is not opened before the home screen is set up.
	 */
	boolean homescreenInitialized;
	/**
	 * Swapped into defaultBackgroundColor by onScreenTransition: home color on HOME, wall color on
	 * WALL.
	 */
	Color homeBgColor;
	Color wallBgColor;

	public GameProvider(EngineController newEngine) {
		super(newEngine);

		// Created in the constructor so it exists before any init phase; resize still null-checks
		// it.
		assetProvider = new AssetProvider(newEngine, this);

		// Setting extra colors
		homeBgColor = new Color(0f, 0f, 0f, 1f);
		wallBgColor = new Color(Color.valueOf("4e4e4e"));
		// Start on the home color until a screen transition picks one.
		defaultBackgroundColor = homeBgColor;

		// Setting some custom colors
		Colors.put("buttonBlue", Color.valueOf("0069bd"));
		// Registered in libGDX's global Colors table so other code can look these up by name,
		// including in color markup such as [banner].
		Colors.put("banner", Color.valueOf("09f1cd"));
	}

	@Override
	public void setDevLogging() {
		// Enables SmartLog output for the listed focuses when dev logging is requested.
		SmartLog.addFocus(SmartLog.LogFocus.ALL);

		SmartLog.addFocus(SmartLog.LogFocus.GENERAL);
		SmartLog.addFocus(SmartLog.LogFocus.NET_INTENTS);
		SmartLog.addFocus(SmartLog.LogFocus.INPUT);
	}

	@Override
	public void initLoading() {
		super.initLoading();

		// Built and initialized here, ahead of init(), because init ends by making this group the
		// base screen.
		loginWaitGroup = new LoginWaitGroup(engine, this);
		loginWaitGroup.init();
	}

	@Override
	public void init() {
		super.init();
		// A new random background color is picked on every init.
		backgroundColor = engine.specializer.getRandomColor();

		// Only constructed here; their init calls are made later, in initAssetSystems.
		homeGroup = new HomeGroup(engine);
		wallGroup = new WallGroup(engine);
		loginMainGroup = new LoginMainGroup(engine);
		loginTypeGroup = new LoginTypeGroup(engine);
		loginExistingGroup = new LoginExistingGroup(engine);
		avatarBirthdayGroup = new AvatarBirthdayGroup(engine);
		usernameSelectionGroup = new UsernameSelectionGroup(engine);

		roomListFragment = new RoomListFragment(engine, EngineController.FragmentStateType.ROOM_LIST);
		chatFragment = new ChatFragment(engine, EngineController.FragmentStateType.CHAT);
		lineMenuFragment = new LineMenuFragment(engine, EngineController.FragmentStateType.TOP_RIGHT_LINE_MENU);
		messageMenuFragment = new MessageMenuFragment(engine, EngineController.FragmentStateType.MESSAGE_MENU);
		profileFragment = new ProfileFragment(engine, EngineController.FragmentStateType.PROFILE);
		friendsFragment = new FriendsFragment(engine, EngineController.FragmentStateType.FRIENDS);
		settingsFragment = new SettingsFragment(engine, EngineController.FragmentStateType.SETTINGS);
		privateMessagesFragment = new PrivateMessagesFragment(engine, EngineController.FragmentStateType.MESSAGES);
		roomHeaderFragment = new RoomHeaderFragment(engine, EngineController.FragmentStateType.ROOM_HEADER);
		updateVersionFragment = new UpdateVersionFragment(engine, EngineController.FragmentStateType.UPDATE_VERSION);
		avatarPopupFragment = new AvatarPopupFragment(engine, EngineController.FragmentStateType.AVATAR_POPUP);
		exitFragment = new ExitFragment(engine, EngineController.FragmentStateType.EXIT);
		generalFragment = new GeneralFragment(engine, EngineController.FragmentStateType.GENERAL);
		reportFragment = new ReportFragment(engine, EngineController.FragmentStateType.REPORT);
		reviewFragment = new ReviewFragment(engine, EngineController.FragmentStateType.REVIEW_REMINDER);
		storeFragment = new StoreFragment(engine, EngineController.FragmentStateType.STORE);
		uploadImageFragment = new UploadImageFragment(engine, EngineController.FragmentStateType.UPLOAD_IMAGE);
		imageEditorFragment = new ImageEditorFragment(engine, EngineController.FragmentStateType.IMAGE_EDITOR);
		wallOverviewFragment = new WallOverviewFragment(engine, EngineController.FragmentStateType.WALL_OVERVIEW);
		newThreadFragment = new NewThreadFragment(engine, EngineController.FragmentStateType.NEW_THREAD);
		newPostFragment = new NewPostFragment(engine, EngineController.FragmentStateType.NEW_POST);
		newResposneFragment = new NewResponseFragment(engine, EngineController.FragmentStateType.NEW_RESPONSE);
		noUsersInRoomFragment = new NoUsersInRoomFragment(engine, EngineController.FragmentStateType.NO_USERS_IN_ROOM);

		// The wait screen stays the base group until the engine moves on to a login or home
		// screen.
		engine.state.setBaseGroup(loginWaitGroup);
	}

	@Override
	public void initAssetSystems() {
		super.initAssetSystems();
		// Each screen and fragment built in init gets its init call here; running this before init
		// would dereference null fields.
		homeGroup.init();
		wallGroup.init();
		loginMainGroup.init();
		loginTypeGroup.init();
		loginExistingGroup.init();
		avatarBirthdayGroup.init();
		usernameSelectionGroup.init();

		roomListFragment.init();
		chatFragment.init();
		lineMenuFragment.init();
		messageMenuFragment.init();
		roomHeaderFragment.init();
		updateVersionFragment.init();
		avatarPopupFragment.init();
		exitFragment.init();
		generalFragment.init();
		reportFragment.init();
		reviewFragment.init();
		storeFragment.init();
		uploadImageFragment.init();
		imageEditorFragment.init();
		wallOverviewFragment.init();
		newThreadFragment.init();
		newPostFragment.init();
		newResposneFragment.init();
		noUsersInRoomFragment.init();

		profileFragment.init();
		friendsFragment.init();
		settingsFragment.init();
		privateMessagesFragment.init();
	}

	@Override
	public void resize() {
		// Reopens the current screen so it lays out again for the new size; loginMainGroup is
		// reopened as well because the background draw methods delegate to it.
		engine.state.getScreen().open();
		if(loginMainGroup != null) loginMainGroup.open();

		// The cut background is resized last, once the screens have been reopened.
		if(assetProvider != null) assetProvider.sizeCutBG();
	}

	@Override
	public void initHomeScreen() {
		SmartLog.log("GameProvider initHomeScreen()");
		// Flag is set before the home screen opens, so later HOME transitions know they may reopen
		// chat.
		homescreenInitialized = true;
		engine.roomManager.openHomeScreen();
		// Opens the four standing home fragments (line menu, message menu, room header, chat),
		// then requests the private message overview and a banner ad.
		engine.fragmentManager.openFragment(lineMenuFragment);
		engine.fragmentManager.openFragment(messageMenuFragment);
		engine.fragmentManager.openFragment(roomHeaderFragment);
		engine.fragmentManager.openFragment(chatFragment);
		engine.netManager.getPrivateMessagesOverview();
		engine.actionResolver.loadBannerAd();
	}

	@Override
	public void onResume() {
		if(homescreenInitialized) {
		}
	}

	@Override
	public void onScreenTransition(EngineController.EngineStateType type) {
		SmartLog.log("GameProvider onScreenTransition(): " + type.name());

		if(type == EngineController.EngineStateType.HOME) {
			// Going HOME swaps the wall overview for chat; the open passes clear=false, so no
			// review or upgrade popup is triggered by the switch.
			if(homescreenInitialized) openFragment(EngineController.FragmentStateType.CHAT, false);
			getFragment(EngineController.FragmentStateType.WALL_OVERVIEW).close();
			defaultBackgroundColor = homeBgColor;
		}
		else if(type == EngineController.EngineStateType.WALL) {
			// Going to the WALL closes chat and opens the wall overview focused on its first tab,
			// switches to the wall background and tells the wall manager.
			getFragment(EngineController.FragmentStateType.CHAT).close();
			openFragment(EngineController.FragmentStateType.WALL_OVERVIEW, false);
			wallOverviewFragment.scheduleTabChange(wallOverviewFragment.tab1);
			defaultBackgroundColor = wallBgColor;
			engine.wallManager.onWallOpened();
		}
	}

	@Override
	public void doSignoutUi() {
		// Resets UI on sign-out: the home group is marked as first-opened again, and the login
		// type group is re-initialized only if it was initialized before.
		if(homeGroup != null) homeGroup.setFirstOpen(true);
		if(loginTypeGroup != null && loginTypeGroup.hasBeenInitialized()) loginTypeGroup.init();
	}

	@Override
	public ScreenBase getScreen(EngineController.EngineStateType type) {
		ScreenBase screen;

		// Any type without a case falls back to the home group, so the result is non-null once
		// init has run.
		switch(type) {
		case LOGIN_MAIN:
			screen = loginMainGroup;
			break;
		case LOGIN_TYPE:
			screen = loginTypeGroup;
			break;
		case LOGIN_EXISTING:
			screen = loginExistingGroup;
			break;
		case HOME:
			screen = homeGroup;
			break;
		case WALL:
			screen = wallGroup;
			break;
		case AVATAR_BIRTHDAY:
			screen = avatarBirthdayGroup;
			break;
		case USERNAME_SELECTION:
			screen = usernameSelectionGroup;
			break;
		default:
			screen = homeGroup;
			break;
		}
		return screen;
	}

	@Override
	public ScreenBase getWaitScreen() {
		return loginWaitGroup;
	}

	@Override
	public void drawSpecializedBackground(SpriteBatch batch, float delta) {
		super.drawSpecializedBackground(batch, delta);
		// Each background draw runs the base implementation first, then the login main group's
		// version on top.
		loginMainGroup.drawSpecializedBackground(batch, delta);
	}

	@Override
	public void drawTexturedBackground(SpriteBatch batch, float delta) {
		super.drawTexturedBackground(batch, delta);
		loginMainGroup.drawTexturedBackground(batch, delta);
	}

	@Override
	public void drawRegistrationBackground(SpriteBatch batch, float delta) {
		super.drawRegistrationBackground(batch, delta);
		loginMainGroup.drawRegistrationBackground(batch, delta);
	}

	@Override
	public void openProfile() {
		engine.fragmentManager.openFragment(profileFragment);
	}

	@Override
	public void openFragment(EngineController.FragmentStateType type, boolean clear) {
		// Opens the mapped fragment and reports its type name as a tracked screen. When clear is
		// true and the fragment is not the avatar popup, a review reminder takes priority;
		// otherwise an upgrade reminder may follow.
		Gdx.app.log("GUM", "GameProvider openFragment: " + type.name());
		engine.fragmentManager.openFragment(getFragment(type));
		engine.actionResolver.trackScreen(type.name());

		// don't want to call review or upgrades/upsells if user is navigating avatar picker
		boolean validFragment = type != EngineController.FragmentStateType.AVATAR_POPUP;

		// Only doing upgrade/rate popups in certain modes
		if(clear && validFragment) {
			// The review reminder is opened with clear=false, so it cannot set off another
			// reminder check.
			if(engine.userPrefs.checkShouldShowReviewReminder() )
				openFragment(EngineController.FragmentStateType.REVIEW_REMINDER, false);
			else if(engine.userPrefs.checkShouldShowUpgradeReminder()) {
				// getWhichUpgradeToShow picks the text: 0 gives the profile picture message, any
				// other value gives the banner ad message.
				if(engine.userPrefs.getWhichUpgradeToShow() == 0) {
					engine.fragmentManager.setGeneralFramentMessage("Upgrade your chat to upload a profile picture!");
				}
				else {
					engine.fragmentManager.setGeneralFramentMessage("Upgrade your chat to remove banner ads - 100% Free");
				}
				engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UPGRADE_APP);
				// GENERAL is opened with clear=true, so it comes back through this method and runs
				// the reminder checks again; whether that opens yet another popup depends on what
				// userPrefs returns on that second call.
				engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
			}
			// toggling interstitial
			else {
				if(engine.transitionManager.checkInterstitialShow()) {
				}
			}
		}
	}

	@Override
	public void addChatMessage(ChatMessage message) {
		chatFragment.addChatMessage(message);
	}

	@Override
	public void reloadChatFrag() {
		chatFragment.loadContents();
	}

	@Override
	public void updatePrivateMessageOverview() {
		Gdx.app.log("GUM", "cg GameProvider updatePrivateMessageOverview(messages)");
		// The overview list is reloaded only while the fragment's focused tab is tab1; other tabs
		// are left untouched.
		if(privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab1) {
			privateMessagesFragment.loadOverviewContents();
		}
	}

	@Override
	public void addPrivateMessage(PrivateMessage message) {
		SmartLog.log("GameProvider addPrivateMessage() " + message.getFromUser().username, SmartLog.LogFocus.PM);

		// A message is appended only when the fragment is open or opening, on tab3, and the
		// message's other party is the focused thread's partner. Example: if self sends to user A,
		// the other party is A, so the message is appended only when A's thread is focused.
		if(privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) {
			SmartLog.log("GameProvider addPrivateMessage() messagesFragment is open(ing)");
			if(privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3) {
				SmartLog.log("GameProvider addPrivateMessage() messagesFragment is on tab 3, message tab");
				UserCG otherUser;
				if(message.getFromUser() == engine.initializer.getSelf()) {
					otherUser = message.getToUser();
				}
				else otherUser = message.getFromUser();

				// Users are compared by reference, so this relies on the initializer and the
				// thread sharing the same UserCG instances.
				if( engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser() == otherUser )
					privateMessagesFragment.addPrivateMessage(message, otherUser);
			}
		}

	}

	@Override
	public void onSendUserPrivateMessageClicked(UserCG user) {
		// The focus thread is set before the server request, so the fetched thread goes to this
		// user.
		engine.privateMessageManager.setFocusPrivateMessageThread(user.id);
		engine.netManager.getPrivateMessageThread(user);

		// The fragment is opened only if it is neither fully open nor opening, so an open fragment
		// is not restarted.
		if(!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening) {
			engine.fragmentManager.openFragment(privateMessagesFragment);
			privateMessagesFragment.open(false);
		}

		// An existing conversation goes to tab3; with no messages yet, the user is handed to the
		// picker and tab5 is shown instead.
		if(engine.privateMessageManager.getMessageThread(user.id).hasMessages()) privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab3);
		else {
			userPickedForPrivateMessage(user);
			privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab5);
		}
	}

	@Override
	public void reloadFragmentContents(EngineController.FragmentStateType type) {
		// getFragment returns null for types outside its switch, so only mapped types may be
		// passed here.
		FragmentBase frag = getFragment(type);
		frag.loadContents();
	}

	@Override
	public void setUsernameAvailability(String username, boolean available) {
		// Both screens that can ask for a username get the result, whichever one is showing.
		usernameSelectionGroup.setUsernameAvailability(username, available, true);
		loginTypeGroup.setUsernameAvailability(username, available, true);
	}

	@Override
	public void closeFragment(EngineController.FragmentStateType type) {
		SmartLog.log("GameProvider closeFragment: " + type.name());
		getFragment(type).close();
	}

	@Override
	public FragmentBase getFragment(EngineController.FragmentStateType type) {
		// Unlisted types leave ret null; callers such as closeFragment and reloadFragmentContents
		// dereference the result without a check.
		FragmentBase ret = null;
		switch(type) {
		case PROFILE: ret = profileFragment; break;
		case ROOM_LIST: ret = roomListFragment; break;
		case FRIENDS: ret = friendsFragment; break;
		case NO_USERS_IN_ROOM: ret = noUsersInRoomFragment; break;
		case CHAT: ret = chatFragment; break;
		case SETTINGS: ret = settingsFragment; break;
		case STORE: ret = storeFragment; break;
		case UPLOAD_IMAGE: ret = uploadImageFragment; break;
		case IMAGE_EDITOR: ret = imageEditorFragment; break;
		case WALL_OVERVIEW: ret = wallOverviewFragment; break;
		case REPORT: ret = reportFragment; break;
		case REVIEW_REMINDER: ret = reviewFragment; break;
		case MESSAGES: ret = privateMessagesFragment; break;
		case AVATAR_POPUP: ret = avatarPopupFragment; break;
		case EXIT: ret = exitFragment; break;
		case GENERAL: ret = generalFragment; break;
		case UPDATE_VERSION: ret = updateVersionFragment; break;
		case TOP_RIGHT_LINE_MENU: ret = lineMenuFragment; break;
		case MESSAGE_MENU: ret = messageMenuFragment; break;
		case NEW_THREAD: ret = newThreadFragment; break;
		case NEW_POST: ret = newPostFragment; break;
		case NEW_RESPONSE: ret = newResposneFragment; break;
		case ROOM_HEADER: ret = roomHeaderFragment; break;
		}
		return ret;
	}

	@Override
	public void roomJoined() {
		// A room join updates both the chat contents and the room header.
		chatFragment.joinRoom();
		roomHeaderFragment.onRoomJoined();
	}

	@Override
	public void onBackPressed() {
		// Back presses are forwarded only once the chat fragment has been initialized.
		if(chatFragment.initialized) chatFragment.onBackPressed();
	}

	@Override
	public void renderOverlay(SpriteBatch batch, float x, float y) {
		loginWaitGroup.renderWaitingOverlay(batch, x, y);
	}

	@Override
	public void renderLoadingIcon(SpriteBatch batch, float x, float y) {
		loginMainGroup.renderLoadingIcon(batch, x, y);
	}

	@Override
	public void userPickedForPrivateMessage(UserCG user) {
		// Ignored while the messages fragment is closed; otherwise the engine's focus user and
		// focus thread are both set to this user before the fragment reacts.
		if(privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) {
			engine.state.setFocusUser(user);
			engine.privateMessageManager.setFocusPrivateMessageThread(user.id);

			privateMessagesFragment.userPickedForPrivateMessage(user);
		}
	}

	@Override
	public void emailAccountCreatedCalleback() {
		avatarBirthdayGroup.emailAccountCreatedCalleback();
	}

	@Override
	public void onSendingPrivateMessageFinished() {
		// Completion is reported only to an open or opening messages fragment.
		if(privateMessagesFragment.fullyOpen || privateMessagesFragment.opening)
			privateMessagesFragment.addingPostDone();
	}

	@Override
	public void openPMThread(int userId) {
		// Tells the bubble guide this thread is being viewed, sets it as the focus thread, then
		// requests both the overview and the thread, so the responses land on the right
		// conversation.
		engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, userId);
		Gdx.app.log("GUM", "GameProvider openPMThread 0... ");
		engine.privateMessageManager.setFocusPrivateMessageThread(userId);
		SmartLog.log("GameProvider openPMThread 1... ");
		engine.netManager.getPrivateMessagesOverview();
		SmartLog.log("GameProvider openPMThread 2... ");
		engine.netManager.getPrivateMessageThread(engine.initializer.getUser(userId));
		SmartLog.log("GameProvider openPMThread 3... ");
		SmartLog.log("GameProvider openPMThread opening... ");
		// clear=false, so opening a thread never triggers review or upgrade popups.
		if(!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening) {
			openFragment(EngineController.FragmentStateType.MESSAGES, false);
		}

		SmartLog.log("GameProvider openPMThread messageFrament null? " + (privateMessagesFragment == null));
		// The switch to the thread tab is scheduled whether or not the fragment was just opened.
		privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab3);
	}

	@Override
	public void openPMOverview() {
		if(!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening) {
			openFragment(EngineController.FragmentStateType.MESSAGES, false);
		}
			// Opens the messages fragment if needed and always moves it to the overview tab.
			privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab1);
	}

	@Override
	public void onNewMessage(PrivateMessage message) {
		// true unless the message's thread is currently being viewed
		boolean floatMessage = true;

		try {
			if((privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) && privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3) {
				UserCG otherUser;
				if(message.getFromUser() == engine.initializer.getSelf()) {
					otherUser = message.getToUser();
				}
				else otherUser = message.getFromUser();

				if( engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser() == otherUser )
					floatMessage = false;
			}
		}
		catch(Exception e) {
			SmartLog.logError("GameProvider onNewMessage", e);
		}

		if(floatMessage) {
			// A message floats once: only when a floater exists and the message is not yet marked,
			// and the mark is set right after.
			if(engine.pmFloater != null) {

				// if the message hasn't been floated before, and it should float,
				// float it...
				if(!message.hasBeenFloated()) {
					engine.pmFloater.newMessage(message);
					message.setHasBeenFloated(true);
				}
			}
		}

	}

	@Override
	public void addPrivateMessageBubble(int userId) {
		// Same visibility test as onNewMessage, but it compares user ids. Any exception is
		// swallowed and leaves addBubble true, so the bubble is still added.
		boolean addBubble = true;
		try {
			if( (privateMessagesFragment.fullyOpen || privateMessagesFragment.opening)
					&& (privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3)
				 && (engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUserId() == userId)
					   ) addBubble = false;
		}
		catch(Exception e) {}

		if(addBubble) {
			engine.bubbleGuide.privateMessageAdded(userId);
		}
		else {
			// if we're viewing this correspondence, set it as viewed
			// by this user, so we don't get a bubble next time
			engine.netManager.setUserCorrespondenceViewed(engine.initializer.getUser(userId));
		}
	}

	@Override
	public String getPrivacyPolicyText(String buttonText) {
		// Builds the consent line around the given button label; for example, buttonText "Start"
		// yields a sentence beginning "By tapping 'Start', you agree to" and ending with the age
		// postfix.
		String postfix = " at least 13 years of age.";

		return "By tapping '" + buttonText + "', you agree to Chat for Dubsmash Terms of Service, Private Policy, and you are" + postfix;
	}

	@Override
	public void updateRoomHeaderLabel() {
		roomHeaderFragment.updateLabel();
	}

	@Override
	public void onAdResized() {
	}

	@Override
	public float getXStageTransformed(float fraction) {
		// Maps a 0..1 fraction onto the home stage horizontally; e.g. bounds x=20, width=400 and
		// fraction 0.5 give 400*0.5+20 = 220.
		return homeGroup.getHomeStage().getBounds().width * fraction + homeGroup.getHomeStage().getBounds().x;
	}

	@Override
	public float getYStageTransformed(float fraction) {
		// Vertical counterpart: height times fraction plus the stage's y offset.
		return homeGroup.getHomeStage().getBounds().height * fraction + homeGroup.getHomeStage().getBounds().y;
	}

	@Override
	public GameStage getHomeStage() {
		return homeGroup.getHomeStage();
	}

	@Override
	public float getDefaultAvatarWidth() {
		// Returns 0 until init has built the home group.
		return homeGroup == null ? 0f : homeGroup.getHomeStage().getAvSize();
	}

	@Override
	public void onConnectionStatusChanged(ConnectionManager.Status status) {
		// Connection changes only refresh the room header label, and only once that fragment
		// exists.
		if(roomHeaderFragment != null) roomHeaderFragment.updateLabel();
	}

	@Override
	public float getChatHeight() {
		// Falls back to 11% of engine.mindim before the chat fragment exists; e.g. mindim 720
		// gives 79.2.
		return chatFragment != null ? chatFragment.getTextFieldHeight() : engine.mindim * .11f;
	}

	@Override
	public void onInviteFriendsClicked() {
		// Opens with clear=true, so the review/upgrade checks may run, then schedules the friends
		// fragment's tab3.
		openFragment(EngineController.FragmentStateType.FRIENDS, true);
		friendsFragment.scheduleTabChange(friendsFragment.tab3);
	}

	@Override
	public void onPrivateMessagesDisabled() {
		// Calls open(true) again on the settings and messages fragments only if they are open or
		// opening; closed ones are left as they are.
		if(settingsFragment.opening || settingsFragment.fullyOpen) {
			settingsFragment.open(true);
		}
		if(privateMessagesFragment.opening || privateMessagesFragment.fullyOpen) {
			privateMessagesFragment.open(true);
		}
	}

	@Override
	public void onNewWallThreads(List<WallThread> response) {
		// The wall data callbacks below hand the server results straight to the wall overview
		// fragment.
		wallOverviewFragment.onNewWallThreads(response);
	}

	@Override
	public void onFavWallThreads(List<WallThread> response) {
		wallOverviewFragment.onFavWallThreads(response);
	}

	@Override
	public void onNewThreadPosts(List<WallPost> response) {
		wallOverviewFragment.onNewThreadPosts(response);
	}

	@Override
	public void onFavThreadPosts(List<WallPost> response) {
		wallOverviewFragment.onFavThreadPosts(response);
	}

	@Override
	public void onNewPostResponses(List<WallResponse> response) {
		wallOverviewFragment.onNewPostResponses(response);
	}

	@Override
	public void viewThread() {
		wallOverviewFragment.viewThread();
	}

	@Override
	public void resizeCardTable() {
		wallOverviewFragment.resizeCardTable();
	}

	@Override
	public void clearWallCardTable() {
		wallOverviewFragment.clearWallCardTable();
	}

	@Override
	public void notifyNewThreadFragmentOfPic() {
		// Picture-selected notices go to the new-thread or new-post fragment that asked for the
		// picture.
		newThreadFragment.onPicSelected();
	}

	@Override
	public void notifyNewPostFragmentOfPic() {
		newPostFragment.onPicSelected();
	}

}
