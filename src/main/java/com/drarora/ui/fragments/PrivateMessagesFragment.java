/*
 * Drives a tabbed private-messaging panel with five screens, each backed by its own Scroller: a
 * thread overview, a messaging settings list, one conversation with an entry field and send
 * button, a friend picker, and a new-thread screen. The inherited scroller field names the active
 * screen, and tab changes go through scheduleTabChange. loadContents rebuilds only the pane for
 * that active scroller, and render and updateInput then draw and route touches for it. Only the
 * first tabsHiddenAfter tabs are drawn or tappable; the rest are reached from code, as overview →
 * friend picker (tab4) → new thread (tab5). Sending runs from validateAndSubmit through the
 * network manager, with addingPost set until addingPostDone clears it.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;
import com.briradex.engine.ui.elements.Scroller;
import com.briradex.engine.ui.elements.ScrollerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the render listener for the overview, conversation and friend-picker scrollers,
 * drawing the controls that float over them in onScrollerRenderCall.
 */
public class PrivateMessagesFragment extends TabbedFragmentBase implements ScrollerListener {
    float age;
    /**
     * Height of the floating newMessageThread and inviteFriendsButton buttons, chosen by
     * orientation in open.
     */
    float bottomButtonHeight = 0.0f;
    Button newMessageThread;
    Pane messageOverviewPane;
    /**
     * Preference keys shown as toggles in the settings pane, in this order.
     */
    List<PrefType> settingsTitlesMessaging;

    Pane settingsPane;

    /**
     * Pencil drawn swinging over the dimmed screen while a post is being sent.
     */
    Sprite pencilSprite;
    /**
     * Seconds spent typing; it drives the overlay fade and the pencil motion, and is zeroed
     * whenever the field loses focus.
     */
    float postingAge;
    float postingOverlayAlpha;

    Button inviteFriendsButton;

    Pane messagePane;
    Pane friendsPane;
    Pane newThreadPane;
    /**
     * True from the start of a valid submit until addingPostDone; it gates the pencil and the
     * "posting..." label.
     */
    boolean addingPost;
    /**
     * Mirrors the text field's focus and is recomputed in render and updateInput; while true,
     * touches in the conversation screen skip the tabs and the scroller.
     */
    boolean enteringMessage;

    /**
     * Thread overview screen, paired with tab1.
     */
    public Scroller scroller1;
    Scroller settingsScroller;
    /**
     * Single conversation screen, paired with tab3.
     */
    public Scroller scroller3;
    Scroller friendsScroller;
    Scroller newThreadScroller;

    Pane inviteFriends;

    public Button tab1;
    Button settingsTab;
    public Button tab3;
    public Button tab4;
    public Button tab5;
    /**
     * Number of tabs, counted from the start of the tabs list, that are drawn and checked for
     * touches; with 2, only tab1 and settingsTab appear.
     */
    int tabsHiddenAfter;
    /**
     * Single-line height of the message field; the field grows to three times this while typing.
     */
    float textFieldHeight = 0.0f;
    InputField textField;
    /**
     * Send button for the conversation screen, repositioned each frame to sit at the field's right
     * end.
     */
    Button chat;

    /**
     * Creates the text field and send button here, before init, and restores the expanded or
     * collapsed state from the MESSAGE_FRAG_EXPANDED preference. tabHasBeenScheduled starts false
     * so that the first open falls back to tab1.
     */
    public PrivateMessagesFragment(EngineController engine, EngineController.FragmentStateType expanded) {
        super(engine, expanded);
        isInMainStack = true;
        textField = new InputField(engine);
        chat = new Button(engine, 0, 0, 1, 1, true);
        tabHasBeenScheduled = false;

        setExpandable(true);
        setCurrentlyExpanded(engine.userPrefs.getTogglableSetting(PrefType.MESSAGE_FRAG_EXPANDED));
    }

    @Override
    public void init() {
        // Must run first so that the inherited tabs and scrollers lists exist before the buttons
        // and scrollers are added to them below.
        super.init();

        enteringMessage = false;
        pencilSprite = new Sprite(engine.game.assetProvider.pencil);
        pencilSprite.setSize(engine.mindim * 0.13f, engine.mindim * 0.13f);

        postingAge = 0;
        postingOverlayAlpha = 0;

        currentOtherUserThreadId = 0;
        addingPost = false;

        textField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        // Provisional bounds only; open replaces them with bounds based on the panel.
        textField.set(engine.width * 0.01f, engine.height * 0.02f, engine.width * 0.98f, engine.width * 0.16f);
        textField.setPlaceholderContent("Write your message here");
        textField.setMaxChars(165);
        textField.setTopPadding(engine.width * 0.03f);

        chat.setTexture(engine.game.assetProvider.chatChat);
        chat.setColor(new Color(1f, 1f, 1f, 1.0f));
        chat.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        chat.setWobbleReact(true);
        chat.setSound(engine.game.assetProvider.buttonSound);

        // With mindim 1080 this gives 118.8 pixels; open recomputes it after a size change.
        textFieldHeight = engine.mindim * 0.11f;

        settingsTitlesMessaging = new ArrayList<>();
        settingsTitlesMessaging.add(PrefType.PM_NOTIFICATION);
        settingsTitlesMessaging.add(PrefType.PM_DISABLED);
        settingsTitlesMessaging.add(PrefType.PM_FROM_FRIENDS_ONLY);

        scroller1 = new Scroller(engine);
        settingsScroller = new Scroller(engine);
        scroller3 = new Scroller(engine);
        friendsScroller = new Scroller(engine);
        newThreadScroller = new Scroller(engine);
        // Only these three scrollers call back into onScrollerRenderCall; the settings and
        // new-thread screens get no floating controls.
        scroller1.setRenderListener(this);
        scroller3.setRenderListener(this);
        friendsScroller.setRenderListener(this);

        newMessageThread = new Button(engine, 0, 0, 1, 1, true);
        newMessageThread.setTexture(engine.game.assetProvider.newMessage);
        newMessageThread.setColor(Color.WHITE);
        newMessageThread.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        newMessageThread.setWobbleReact(true);
        newMessageThread.setSound(engine.game.assetProvider.buttonSound);

        inviteFriendsButton = new Button(engine, 0, 0, 1, 1, false);
        inviteFriendsButton.setTexture(engine.game.assetProvider.slideShadow);
        inviteFriendsButton.setIcon(engine.game.assetProvider.friends);
        inviteFriendsButton.setExtraIconSpacer(engine.mindim * 0.17f);
        inviteFriendsButton.setIconShrinker(0.21f);
        inviteFriendsButton.setColor(Colors.get("buttonBlue"));
        inviteFriendsButton.setIconColor(new Color(1, 1, 1, 1));
        inviteFriendsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        inviteFriendsButton.setWobbleReact(true);
        inviteFriendsButton.setLabel("Invite Friends");
        inviteFriendsButton.setSound(engine.game.assetProvider.buttonSound);
        inviteFriendsButton.setTextAlignment(10);

        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        tab1.setWobbleReact(true);
        tab1.setLabel("Messages");
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);
        // Ties the overview tab to the guide bubble for MESSAGE_TAB_OVERVIEW and nudges that
        // bubble slightly left and down from the button.
        tab1.registerWithBubble(BubbleGuide.BubbleType.MESSAGE_TAB_OVERVIEW, -1);
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.MESSAGE_TAB_OVERVIEW, -1, engine.mindim * -0.02f, engine.mindim * -0.01f, 0, 0);

        settingsTab = new Button(engine, 0, 0, 1, 1, true);
        settingsTab.setUnderline(engine.game.assetProvider.underline);
        settingsTab.setUnderlineColor(underlineColor);
        settingsTab.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        settingsTab.setWobbleReact(true);
        settingsTab.setLabel("Settings");
        settingsTab.setSound(engine.game.assetProvider.buttonSound);
        settingsTab.setTogglable(true);

        tab3 = new Button(engine, 0, 0, 1, 1, true);
        tab3.setUnderline(engine.game.assetProvider.underline);
        tab3.setUnderlineColor(underlineColor);
        tab3.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        tab3.setWobbleReact(true);
        tab3.setLabel("Hidden messages");
        tab3.setSound(engine.game.assetProvider.buttonSound);
        tab3.setTogglable(true);

        tab4 = new Button(engine, 0, 0, 1, 1, true);
        tab4.setUnderline(engine.game.assetProvider.underline);
        tab4.setUnderlineColor(underlineColor);
        tab4.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        tab4.setWobbleReact(true);
        tab4.setLabel("Hidden new thread user picker");
        tab4.setSound(engine.game.assetProvider.buttonSound);
        tab4.setTogglable(true);

        tab5 = new Button(engine, 0, 0, 1, 1, true);
        tab5.setUnderline(engine.game.assetProvider.underline);
        tab5.setUnderlineColor(underlineColor);
        tab5.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        tab5.setWobbleReact(true);
        tab5.setLabel("Hidden new thread maker");
        tab5.setSound(engine.game.assetProvider.buttonSound);
        tab5.setTogglable(true);

        // The order matters. render and updateInput walk this list and stop after tabsHiddenAfter
        // entries, so tab3, tab4 and tab5 are never shown or tapped and are reached only through
        // scheduleTabChange.
        tabs.add(tab1);
        tabs.add(settingsTab);
        tabs.add(tab3);
        tabs.add(tab4);
        tabs.add(tab5);
        tabsHiddenAfter = 2;

        // Added in the same order as the tabs above.
        scrollers.add(scroller1);
        scrollers.add(settingsScroller);
        scrollers.add(scroller3);
        scrollers.add(friendsScroller);
        scrollers.add(newThreadScroller);

        messageOverviewPane = new Pane(engine);
        settingsPane = new Pane(engine);
        messagePane = new Pane(engine);
        friendsPane = new Pane(engine);
        newThreadPane = new Pane(engine);

        inviteFriends = new Pane(engine);

        // Called after the buttons exist so that the expand icon matches the restored state.
        updateExpandGraphic();
    }

    @Override
    public void updateOpen(float delta) {
        super.updateOpen(delta);
    }

    @Override
    public void updateClose(float delta) {
        super.updateClose(delta);
    }

    @Override
    public void scheduleTabChange(Button tab) {
        // While the conversation tab is the scheduled focus, every request is dropped, including
        // the ones from back presses and addingPostDone.
        if (scheduledFocusButton == tab3) {
            // this button shant change
        } else {
            SmartLog.log("MessagesFragment scheduleTabChange tab: " + tab.label);
            super.scheduleTabChange(tab);

            // Recorded so that open does not force tab1 on a first open that already has a tab
            // chosen.
            tabHasBeenScheduled = true;
        }
    }

    @Override
    public void open(boolean refocus) {
        // Each open tells the message manager that the overview was shown and asks the server for
        // a fresh overview.
        super.open(refocus);
        engine.privateMessageManager.onOverviewMessageViewOpened();
        engine.netManager.getPrivateMessagesOverview();

        // Landscape always uses the right half at full height. Portrait uses the full screen when
        // expanded and the bottom half when collapsed; for example, 1080x1920 collapsed gives (0,
        // 0, 1080, 960).
        if (isCurrentlyExpanded()) {
            if (engine.landscape) {
                currentBounds.set(
                        engine.width * 0.5f,
                        engine.height * 0.00f,
                        engine.width * 0.5f,
                        engine.height * 1.00f);
            } else {
                currentBounds.set(
                        engine.width * 0.00f,
                        engine.height * 0.00f,
                        engine.width * 1.00f,
                        engine.height * 1.00f);
            }
        } else {
            if (engine.landscape) {
                currentBounds.set(
                        engine.width * 0.5f,
                        engine.height * 0.0f,
                        engine.width * 0.5f,
                        engine.height * 1.0f);
            } else {
                currentBounds.set(
                    engine.width * 0.00f,
                    engine.height * 0.00f,
                    engine.width * 1.00f,
                    engine.height * 0.50f);
            }
        }

        // Landscape gets the shorter bottom buttons, 15% of mindim instead of 17%.
        if (engine.landscape) {
            bottomButtonHeight = engine.mindim * 0.15f;
        } else {
            bottomButtonHeight = engine.mindim * 0.17f;
        }

        textFieldHeight = engine.mindim * 0.11f;

        if (engine.landscape) {
            // In landscape the field is offset by the panel's x, because the panel starts
            // mid-screen; in portrait that x is 0, so the field is placed from 0.
            textField.set(currentBounds.x + currentBounds.width * 0.01f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.98f, textFieldHeight);

            // Close sits one tab height in from the right edge and is centred vertically in the
            // tab strip; expand sits 2.3 tab heights in from the same edge.
            close.set(currentBounds.x + currentBounds.width * 1 - tabHeight, currentBounds.y + currentBounds.height * 1 - closeHeight - (tabHeight - closeHeight) * 0.5f, this.closeHeight, this.closeHeight, true);
            expand.set(currentBounds.x + currentBounds.width * 1 - tabHeight * 2.3f, currentBounds.y + currentBounds.height * 1 - tabHeight * 0.95f, tabHeight * 0.9f, tabHeight * 0.9f, true);
        } else {
            close.set(currentBounds.x + currentBounds.width * 1 - tabHeight, currentBounds.y + currentBounds.height * 1 - closeHeight - (tabHeight - closeHeight) * 0.5f, this.closeHeight, this.closeHeight, true);
            expand.set(currentBounds.x + currentBounds.width * 1 - tabHeight * 2.3f, currentBounds.y + currentBounds.height * 1 - tabHeight * 0.95f, tabHeight * 0.9f, tabHeight * 0.9f, true);

            textField.set(currentBounds.width * 0.01f, 0, currentBounds.width * 0.98f, textFieldHeight);
        }

        // The visible tabs start at 2%, 32% and 62% of the panel width, each 25% wide, along the
        // top tab strip.
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height * 1 - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);
        settingsTab.set(currentBounds.x + currentBounds.width * 0.32f, currentBounds.y + currentBounds.height * 1 - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);
        tab3.set(currentBounds.x + currentBounds.width * 0.62f, currentBounds.y + currentBounds.height * 1 - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);
        // hidden tabs
        tab4.set(currentBounds.x + currentBounds.width * 0.66f, currentBounds.y + currentBounds.height * 1 - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);
        // tab4 and tab5 get bounds but are never drawn, because of tabsHiddenAfter.
        tab5.set(currentBounds.x + currentBounds.width * 0.72f, currentBounds.y + currentBounds.height * 1 - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);

        close.setWobbleReact(true);

        // Rebuilds the pane for whichever scroller is active, then lays it out right away.
        loadContents();
        scroller.updateUi();

        chat.setWobbleReact(true);

        inviteFriendsButton.setWobbleReact(true);

        newMessageThread.setWobbleReact(true);

        // Only the very first open picks a default tab, and only if nothing scheduled one earlier.
        if (firstOpen && !tabHasBeenScheduled) {
            scheduleTabChange(tab1);
        }

        firstOpen = false;
    }

    /**
     * Public so that it can be refreshed when the overview data changes; the initialized guard
     * stops it from running before init has created scroller1.
     */
    public void loadOverviewContents() {
        if (!initialized) {
            return;
        }

        scroller1.clear();
        // Fills the whole panel; the pane's top padding of 14% of mindim keeps the first entry
        // below the tab strip.
        scroller1.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height);

        scroller1.initPrivateMessageOverviewPane(messageOverviewPane, "", engine.privateMessageManager.getOverviewMessages(), engine.specializer.getRandomColor());
        scroller1.addPane(messageOverviewPane);
        messageOverviewPane.setBackgroundVisibility(false);
        messageOverviewPane.setPaddingYTop(engine.mindim * 0.14f);

        // Defers the layout pass instead of doing it at once, unlike open.
        scroller1.scheduleUiUpdate();
    }

    @Override
    public void loadContents() {
        // The identity checks are exclusive, so exactly one branch, or none, rebuilds its screen.
        if (scroller == scroller1) {
            loadOverviewContents();
        }

        if (scroller == settingsScroller) {
            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height);

            scroller.initPane(settingsPane, "", settingsTitlesMessaging, engine.specializer.getRandomColor(), 1, 1, 0);
            scroller.addPane(settingsPane);
            settingsPane.setBackgroundVisibility(false);
            settingsPane.setPaddingYTop(engine.mindim * 0.14f);
        }

        // Conversation screen; it needs a focused thread, because getFocusPrivateMessageThread is
        // dereferenced without a check.
        if (scroller == scroller3) {
            scroller.clear();

            float bottomPadding = engine.mindim * 0.01f;

            // The scroller starts above the entry field and gives up its height plus 1% of mindim.
            // With mindim 1080 and a 960-pixel panel: 960 − 118.8 − 10.8 = 830.4 pixels tall.
            scroller.init(currentBounds.x, currentBounds.y + textFieldHeight, currentBounds.width * 1.0f, currentBounds.height - textFieldHeight - bottomPadding);
            scroller.initPrivateMessagePane(
                    messagePane,
                    "Messages with " + engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser().username,
                    engine.privateMessageManager.getFocusPrivateMessageThread().getMessages(),
                    engine.specializer.getRandomColor());


            scroller.addPane(messagePane);
            messagePane.setBackgroundVisibility(false);

            // Remembers which user this conversation is with.
            currentOtherUserThreadId = engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser().id;

            // Initial send-button placement at 89% across the field, sized at 80% of the field
            // height; render repositions it every frame.
            chat.set(textField.getBounds().x + textField.getBounds().width * 0.89f, textField.getBounds().y + textField.getBounds().height * 0.01f, textFieldHeight * 0.80f, textFieldHeight * 0.80f, true);

            // Opens at the newest message, then enables manual-scroll mode, which
            // addPrivateMessage checks before auto-scrolling.
            scroller.scrollToMax();
            scroller.setHasManualScrollToken(true);

            // mark as added
            for (PrivateMessage other : engine.privateMessageManager.getFocusPrivateMessageThread().getMessages()) {
                other.setHasBeenAddedToView(true);
            }
        }

        if (scroller == friendsScroller) {
            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height);

            // Lists the signed-in user's friends with a search box above them.
            scroller.initFriendsPane(friendsPane,
                    "Pick a friend",
                    engine.initializer.getSelf().friends,
                    engine.specializer.getRandomColor());

            scroller.addPane(friendsPane);
            friendsPane.setBackgroundVisibility(false);
            friendsPane.setPaddingYTop(engine.mindim * 0.14f);
            friendsPane.initSearchbox();
            friendsPane.searchField.setTopPadding(engine.mindim * 0.02f);
        }

        if (scroller == newThreadScroller) {
            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height);
            // Builds the new-thread screen for engine.state.focusUser.
            scroller.initNewPrivateMessageThreadPane(
                    newThreadPane,
                    engine.state.focusUser,
                    "",
                    engine.specializer.getRandomColor());

            scroller.addPane(newThreadPane);
            newThreadPane.setBackgroundVisibility(false);
            newThreadPane.setPaddingYTop(engine.mindim * 0.14f);
        }

        // Makes the next render call scroller.updateUi.
        setUiUpdateScheduled(true);

        inviteFriendsButton.setWobbleReact(true);

        newMessageThread.setWobbleReact(true);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        // Layout is applied after the base render and before the tabs are drawn.
        if (uiUpdateScheduled) {
            scroller.updateUi();
        }

        if (textField.isHasFocus()) {
            enteringMessage = true;
        } else {
            enteringMessage = false;
        }

        batch.begin();

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1.0f);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1.0f);
        // With tabsHiddenAfter 2: tab1 makes tabCount 1 (1 > 1 is false) and settingsTab makes it
        // 2 (2 > 1), which breaks, so two tabs are drawn.
        int tabCount = 0;
        for (Button button : tabs) {
            button.render(batch, delta);
            button.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.80f);
            tabCount += 1;

            if (tabCount > tabsHiddenAfter - 1) {
                break;
            }
        }

        batch.end();
    }

    /**
     * Vertical offset of the conversation field, recomputed every frame in onScrollerRenderCall.
     */
    int keyboardHeight;

    /**
     * Called after a send finishes, and by validateAndSubmit when sending could not start. In the
     * conversation it jumps to the newest message; on the new-thread screen it returns to the
     * overview.
     */
    public void addingPostDone() {
        if (scroller == scroller3) {
            scroller3.scrollToMax();
        } else if(scroller == newThreadScroller) {
            scheduleTabChange(tab1);
        }

        addingPost = false;
        removeKeyboardFocus();
    }

    @Override
    public boolean onBackPressed() {
        if (enteringMessage) {
            textField.setContent("");
            removeKeyboardFocus();
        } else if (scroller != scroller1) {
            scheduleTabChange(tab1);
        } else {
            this.close();
        }
        return true;
    }

    /**
     * Clears the field's focus and the local flag together so that the next render or input pass
     * does not read stale focus.
     */
    public void removeKeyboardFocus() {
        textField.removeFocus(false);
        enteringMessage = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    public void validateAndSubmit() {
        String message = textField.getContent();
        // Bounds are inclusive: 1 character is rejected and 345 is accepted. The field itself caps
        // input at 165 characters.
        if (message.length() < 2 || message.length() > 345) {
            engine.alertManager.alert("Posts must be between 2 and 345 characters.");
        } else {
            // Set before sending so that the "posting..." overlay can appear at once.
            addingPost = true;

            // On true, addingPost stays set until addingPostDone runs. On false, addingPostDone
            // runs right away to reset the state.
            if (engine.netManager.sendPrivateMessage(message, engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser())) {
                textField.setContent("");
                Gdx.input.setOnscreenKeyboardVisible(false);
                removeKeyboardFocus();
            } else {
                addingPostDone();
            }
        }
    }


    @Override
    public void updateInput(float delta) {
        // Base input runs first; the rest only acts on this panel's own controls.
        super.updateInput(delta);

        if (scroller == scroller3) {
            // The send button submits only while the field is being edited.
            if (chat.checkInput()) {
                if (enteringMessage) {
                    validateAndSubmit();
                    textField.removeFocus(false);
                    engine.bindInput();
                    engine.actionResolver.trackEvent("Main-Message", "Submit Message", "");
                }
            }

            // Gdx gives y from the top, so engine.height − getY converts it to bottom-up. On a
            // 1920-high screen, a touch at Y = 200 becomes 1720, which is above the field's top,
            // so it dismisses the keyboard and skips all further input this frame.
            if (enteringMessage && Gdx.input.justTouched()) {
                if (!chat.depressed) {
                    if (engine.height - Gdx.input.getY() > textField.getHeight() + textField.getY()) {
                        removeKeyboardFocus();
                        Gdx.input.setOnscreenKeyboardVisible(false);
                        engine.bindInput();
                        return;
                    }
                }

            }

            // Uses the raw frame delta from Gdx rather than the passed delta.
            boolean textFieldInputHandled = textField.updateInput(Gdx.graphics.getDeltaTime(), false);

            // Keyboard submit drops focus before validating, so the overlay is not left up when an
            // alert appears.
            if (textField.wasSubmitFired()) {
                removeKeyboardFocus();
                validateAndSubmit();
                engine.bindInput();
            }

            if (textField.isHasFocus()) {
                enteringMessage = true;
                engine.bindInput();
            }

            if (chat.depressed) {
                engine.bindInput();
            }

            // While typing, or when the field took the touch, tabs, buttons and the scroller are
            // skipped so that taps don't leak through.
            if (textFieldInputHandled) {
                return;
            } else if(enteringMessage) {
                return;
            }
        }

        int tabCount = 0;
        // Despite its name, true here means not yet consumed; each control that takes the touch
        // sets it false, and later checks run only while it is still true.
        boolean handled = true;
        for (Button button : tabs) {
            if (button.checkInput()) {
                // Any tab tap ends a pending friend-picking intent.
                engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);
                scheduleTabChange(button);
                engine.actionResolver.trackEvent("Main-Message", button.label, "");
                handled = false;
            }

            tabCount += 1;

            if (tabCount > tabsHiddenAfter - 1) {
                break;
            }
        }

        if (handled) {
            if (close.checkInput()) {
                close();
                engine.actionResolver.trackEvent("Main-Message", "Close", "");
                handled = false;
            }
            if (handled) {
                // Expand is offered only in portrait, because both landscape layouts use the same
                // bounds. Toggling saves the preference, then open(true) lays out the panel again.
                if (!engine.landscape) {
                    if (expand.checkInput()) {
                        engine.userPrefs.toggleSetting(PrefType.MESSAGE_FRAG_EXPANDED);
                        setCurrentlyExpanded(engine.userPrefs.getTogglableSetting(PrefType.MESSAGE_FRAG_EXPANDED));
                        updateExpandGraphic();
                        open(true);
                        engine.actionResolver.trackEvent("Main-Message", "Expand/Contract", "expanded: " + engine.userPrefs.getTogglableSetting(PrefType.MESSAGE_FRAG_EXPANDED));
                        handled = false;
                    }
                }
            }
            if (handled) {
                // New-message button works only on the overview: it puts the engine into
                // user-picking mode and switches to the friend picker (tab4).
                if (scroller == scroller1) {
                    if (newMessageThread.checkInput()) {
                        engine.state.setInputIntentType(EngineState.InputIntentType.PICKING_USER_FOR_PRIVATE_MESSAGE);

                        scheduleTabChange(tab4);

                        engine.actionResolver.trackEvent("Main-Message", "New Message", "");
                        newMessageThread.setWobbleReact(true);
                        handled = false;
                    }
                }
                if (handled) {
                    if (scroller == friendsScroller) {
                        // Does not mark the touch consumed, so the scroller below still receives
                        // input on the same frame.
                        if (inviteFriendsButton.checkInput()) {
                            engine.game.onInviteFriendsClicked();
                            engine.actionResolver.trackEvent("Main-Message", "Invite Friends", "");
                            inviteFriendsButton.setWobbleReact(true);
                        }
                    }
                    scroller.updateInput(delta);
                }
            }
        }
    }

    @Override
    public void onTabOpened() {

    }

    /**
     * Final step of the new-thread flow: clears picking mode and switches to tab5, whose pane
     * loadContents builds from engine.state.focusUser.
     */
    public void userPickedForPrivateMessage(UserCG user) {
        engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);
        scheduleTabChange(tab5);
    }

    public Button getTab1() {
        return tab1;
    }

    public void setTab1(Button tab1) {
        this.tab1 = tab1;
    }

    /**
     * Appends one thread slide per message to the overview pane; an empty list changes nothing.
     */
    public void scheduleNewMessageOverviewInsertion(List<PrivateMessage> messages) {
        for (PrivateMessage message : messages) {
            scroller1.addPrivateMessageThreadSlide(messageOverviewPane, message);
        }
    }

    /**
     * Appends to the conversation pane and follows the newest message unless the user has scrolled
     * by hand.
     */
    public void addPrivateMessage(PrivateMessage message, UserCG otherUser) {
        SmartLog.log("MessagesFragment.addPrivateMessageSlide message: " + message.getMessage(), SmartLog.LogFocus.PM);
        message.setHasBeenAddedToView(true);
        scroller3.addPrivateMessageSlide(messagePane, message);
        scroller3.scrollToMaxUnlessManualScrollMode();
    }

    /**
     * Runs from 0 to 1 as the send button rises with the keyboard: up at 5 per second (0.2 s),
     * down at 6 per second.
     */
    float chatXAlpha;
    float chatYTweener;
    float chatXTweener;
    float chatOpenWobbleIntensity;
    /**
     * Ensures the open wobble is triggered only once per typing session.
     */
    boolean chatHasWobbled;

    /**
     * True once any tab change has been scheduled; it blocks the tab1 default on first open.
     */
    boolean tabHasBeenScheduled = false;
    int currentOtherUserThreadId;

    @Override
    public void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float alpha, float mAlpha) {
        float scrollInOutY = engine.mindim * alpha * 0.22f;

        if (scroller == scroller1) {
            batch.setColor(1f, 1f, 1f, 1.0f);
            float width = engine.mindim * 0.16f;
            // Bottom-right corner, inset 4% from the right edge and lifted above any ad; it moves
            // right and down as scrollInOutY grows.
            newMessageThread.set(scroller.drawBounds.x + scroller.drawBounds.width * 0.96f - width + scrollInOutY, scroller.drawBounds.y + engine.mindim * 0.025f - scrollInOutY + engine.getAdHeight(), width, bottomButtonHeight, true);
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1.0f);
            newMessageThread.renderWithAlpha(batch, delta, mAlpha);
        }

        else if (scroller == scroller3) {
            if (engine.landscape) {
                if (enteringMessage) {
                    // The cast applies before the division, so this is half the height rounded
                    // down to a multiple of 10, for example 1920 → 96 × 10 = 960 and 1910 → 95 ×
                    // 10 = 950.
                    keyboardHeight = (int) engine.height / 20 * 10;
                    textField.setHeight(textFieldHeight * 3);
                } else {
                    keyboardHeight = 0;
                    textField.setHeight(textFieldHeight * 1);
                }
            } else {
                if (enteringMessage) {
                    keyboardHeight = (int) engine.height / 20 * 10;
                    textField.setHeight(textFieldHeight * 3);
                } else {
                    // In portrait the idle field sits just above the ad instead of at the screen
                    // bottom.
                    keyboardHeight = engine.getAdHeight() + 0;
                    textField.setHeight(textFieldHeight * 1);
                }
            }

            if (engine.landscape) {
                // Landscape keeps the panel's own y; portrait measures from the screen bottom.
                textField.setY(currentBounds.y + keyboardHeight - scrollInOutY);
            } else {
                textField.setY(0 + keyboardHeight - scrollInOutY);
            }

            if (enteringMessage) {
                chatXAlpha += delta * 5.0f;
                if (chatXAlpha > 1.0f) {
                    chatXAlpha = 1.0f;

                    if (!chatHasWobbled) {
                        chatOpenWobbleIntensity = 1.0f;
                        chatHasWobbled = true;
                    }
                }

                chatOpenWobbleIntensity -= delta * 4.0f;
                if (chatOpenWobbleIntensity < 0.0f) {
                    chatOpenWobbleIntensity = 0.0f;
                }
            } else {
                chatXAlpha -= delta * 6.0f;
                chatHasWobbled = false;
                chatOpenWobbleIntensity = 0.0f;

                if (chatXAlpha < 0.0f) {
                    chatXAlpha = 0.0f;
                }
            }

            // Lifts the send button by up to its own width as chatXAlpha reaches 1; the horizontal
            // tweener stays 0.
            chatYTweener = chatXAlpha * (chat.bounds.getWidth());
            chatXTweener = 0;

            chat.set(textField.getBounds().x + textField.getBounds().width * 0.89f + chatXTweener, textField.getY() + textField.getHeight() - chat.bounds.getHeight() * 1.10f + chatYTweener);

            if (enteringMessage) {
                postingAge += delta;
                // Rises at 3 per second. Once it passes 0.84 it snaps to 0.80: age 0.28 gives 0.84
                // and is kept, age 0.29 gives 0.87 and becomes 0.80.
                postingOverlayAlpha = postingAge * 3.0f;
                if (postingOverlayAlpha > 0.84f) {
                    postingOverlayAlpha = 0.80f;
                }
                batch.setColor(0.3f, 0.3f, 0.3f, 1.0f * postingOverlayAlpha);
                // Dims the whole screen behind the field while typing.
                batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);

                if (addingPost) {
                    // The pencil swings up to 40% of the screen width either side of centre at 70%
                    // height, tilting by up to ±15 degrees.
                    pencilSprite.setPosition((engine.width * 0.50f) - pencilSprite.getWidth() * 0.5f + (float) Math.sin(postingAge * 3.0f) * engine.width * 0.4f  , engine.height * 0.70f);
                    pencilSprite.setRotation((float) Math.cos(postingAge * 15.0f) * 15.0f);
                    pencilSprite.draw(batch, postingOverlayAlpha * 1.20f);

                    engine.game.assetProvider.fontMain.setColor(0.60f, 0.60f, 0.60f, 1.0f * postingOverlayAlpha * 1.30f);
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
                    engine.game.assetProvider.fontMain.draw(batch, "posting...", 0.10f * engine.width, 0.87f * engine.height, 0.80f * engine.width, 1, true);
                }
            } else {
                postingAge = 0.0f;
                postingOverlayAlpha = 0.0f;
            }

            // Field and button are drawn after the dimming overlay so that they stay on top of it.
            batch.setColor(1f, 1f, 1f, 1.0f * alpha);
            textField.render(batch, engine.game.assetProvider.fontMain, delta);

            if (enteringMessage) {
            }

            chat.render(batch, delta);
        }

        else if (scroller == friendsScroller) {
            batch.setColor(1f, 1f, 1f, 1.0f);

            // Spans 96% of the width at the bottom above any ad. It is raised by the scroller's
            // mod-alpha times 22% of mindim, the opposite direction to the overview button's
            // shift.
            inviteFriendsButton.set(scroller.drawBounds.x + scroller.drawBounds.width * 0.03f, scroller.drawBounds.y + scroller.getModAlpha() * engine.mindim * 0.22f + engine.getAdHeight(), (scroller.drawBounds.width * 0.96f), bottomButtonHeight);

            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1.0f);
            inviteFriendsButton.renderWithAlpha(batch, delta, mAlpha);
            inviteFriendsButton.renderText(batch, engine.game.assetProvider.fontMain, 0.68f, engine.game.assetProvider.fontScaleMedium * 1.00f);
        }
    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {

    }
}
