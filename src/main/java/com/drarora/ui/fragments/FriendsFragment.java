/*
 * Drives a three-tab screen (Friends, Blocked, Invite), where each tab shows one scroller. init
 * builds the scrollers, panes and buttons once. open picks the first tab on the first open, then
 * calls loadContents, which lays out the bounds and refills only the active scroller. render draws
 * the invite controls and the tab strip. updateInput sends each touch to the tabs, the close
 * button, the invite sub-tabs or the action buttons, and only untaken input reaches the active
 * scroller. The Invite tab switches between a Facebook list and a phone-contact list through
 * inviteSubTabFacebook, and the connection's auth type decides whether the Facebook sub-tab shows
 * a sign-in button or an invite button.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;
import com.briradex.engine.ui.elements.Scroller;
import com.briradex.engine.ui.slides.SlideGraphUser;
import com.briradex.engine.ui.slides.SlidePhoneContact;

public class FriendsFragment extends TabbedFragmentBase {

	/**
	 * The three scrollers back the Friends, Blocked and Invite tabs in that order; the inherited
	 * scroller field names whichever one is active, and every branch below compares against it by
	 * reference.
	 */
	Scroller scroller1;
	Scroller scroller2;
	Scroller scroller3;
	Pane friendsPane;
	Pane blockedPane;
	Pane invitePane;
	/**
	 * Starts false and is flipped only by toggleSelectAllFacebook, which also sets the check-all
	 * label to match.
	 */
	boolean allFacebookSelected;

	/**
	 * Marks the fragment as part of the main stack, and makes the Invite tab open on its Facebook
	 * sub-tab until switchSubTab flips it.
	 */
	public FriendsFragment(final EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
		this.isInMainStack = true;
		this.inviteSubTabFacebook = true;
	}

	@Override
	public void init() {
		super.init();
		// The scrollers are created here but sized in open and loadContents, because their bounds
		// depend on orientation and the tab strip height.
		scroller1 = new Scroller(engine);
		scroller2 = new Scroller(engine);
		scroller3 = new Scroller(engine);

		// Placeholder rectangle; render recomputes it every frame to shade the inactive invite
		// sub-tab.
		fadedTabRect = new Rectangle(0f, 0f, 1f, 1f);

		spinner = new Sprite(engine.game.assetProvider.glitter);
		// The height keeps the glitter region's aspect ratio: width is 8% of screen width, and
		// height is width times regionHeight/regionWidth. For example, a 1000-wide screen and a
		// 64x32 region give an 80 by 40 sprite.
		spinner.setSize(engine.width*0.08f, engine.width*0.08f*((float)engine.game.assetProvider.glitter.getRegionHeight()/(float)engine.game.assetProvider.glitter.getRegionWidth()));
		spinner.setPosition(engine.width*0.8f-spinner.getWidth()*0.5f, engine.height*0.72f-spinner.getHeight()*0.5f);
		// A centred origin makes any rotation or scale pivot on the sprite's middle, as libGDX
		// Sprite does around its origin.
		spinner.setOrigin(spinner.getWidth()*0.5f, spinner.getHeight()*0.5f);

		// This starting position is temporary: loadContents moves the button onto the invite
		// layout, and render resets its y to the search field's row every frame.
		checkAll = new Button(engine, engine.width*0.8f, engine.height*0.72f, engine.width*0.11f, engine.height*0.07f, true);
		checkAll.setTexture(engine.game.assetProvider.buttonShaded);
		checkAll.setColor(new Color(0f, 0f, 1f, 1f));
		checkAll.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1f));
		checkAll.setWobbleReact(true);
		checkAll.setLabel("Check All");
		checkAll.setTextAlignment(Align.center);
		checkAll.setSound(engine.game.assetProvider.buttonSound);

		// Height scales with engine.mindim, not engine.height; loadContents later places it
		// halfway down the invite area when the connection is not Facebook-authenticated.
		signUpFacebook = new Button(engine, engine.width*0.1f, engine.height*0.6f, engine.width*0.8f, engine.mindim*0.14f, false);
		signUpFacebook.setTexture(engine.game.assetProvider.buttonShaded);
		signUpFacebook.setIcon(engine.game.assetProvider.facebookIcon);
		signUpFacebook.setIconShrinker(0.2f);
		signUpFacebook.setColor(Colors.get("buttonBlue"));
		signUpFacebook.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		signUpFacebook.setWobbleReact(true);
		signUpFacebook.setLabel("Facebook Sign-in");
		signUpFacebook.setSound(engine.game.assetProvider.buttonSound);
		signUpFacebook.setTextAlignment(Align.center);
		
		inviteFriendsFacebook = new Button(engine, engine.width*0.1f, engine.height*0.7f, engine.width*0.8f, engine.mindim*0.14f, false);
		inviteFriendsFacebook.setTexture(engine.game.assetProvider.buttonShaded);
		inviteFriendsFacebook.setIconShrinker(0.2f);
		inviteFriendsFacebook.setColor(Colors.get("buttonBlue"));
		inviteFriendsFacebook.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		inviteFriendsFacebook.setWobbleReact(true);
		inviteFriendsFacebook.setLabel("Invite Friends!");
		inviteFriendsFacebook.setSound(engine.game.assetProvider.buttonSound);
		inviteFriendsFacebook.setTextAlignment(Align.center);
		
		// The two sub-tab buttons get no texture and use top-left text, unlike the action buttons;
		// loadContents sets their real bounds.
		inviteFriendsFacebookTab = new Button(engine, engine.width*0.1f, engine.height*0.7f, engine.width*0.8f, engine.mindim*0.12f, false);
		inviteFriendsFacebookTab.setIcon(engine.game.assetProvider.facebookIcon);
		inviteFriendsFacebookTab.setIconColor(new Color(0f, 0f, 1f, 1f));
		inviteFriendsFacebookTab.setIconShrinker(0.2f);
		inviteFriendsFacebookTab.setColor(new Color(0f, 0f, 1f, 1f));
		inviteFriendsFacebookTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		inviteFriendsFacebookTab.setWobbleReact(true);
		inviteFriendsFacebookTab.setLabel("Facebook");
		inviteFriendsFacebookTab.setSound(engine.game.assetProvider.buttonSound);
		inviteFriendsFacebookTab.setTextAlignment(Align.topLeft);

		inviteFriendsSms = new Button(engine, engine.width*0.1f, engine.height*0.7f, engine.width*0.8f, engine.mindim*0.14f, false);
		inviteFriendsSms.setTexture(engine.game.assetProvider.buttonShaded);
		inviteFriendsSms.setIconShrinker(0.2f);
		inviteFriendsSms.setColor(new Color(0f, 0.7f, 0f, 1f));
		inviteFriendsSms.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		inviteFriendsSms.setWobbleReact(true);
		inviteFriendsSms.setLabel("Invite Friends!");
		inviteFriendsSms.setSound(engine.game.assetProvider.buttonSound);
		inviteFriendsSms.setTextAlignment(Align.center);
		
		inviteFriendsSmsTab = new Button(engine, engine.width*0.1f, engine.height*0.7f, engine.width*0.8f, engine.mindim*0.12f, false);
		inviteFriendsSmsTab.setIcon(engine.game.assetProvider.phoneIcon);
		inviteFriendsSmsTab.setIconColor(new Color(1f, 0.5f, 0f, 1f));
		inviteFriendsSmsTab.setIconShrinker(0.2f);
		inviteFriendsSmsTab.setColor(new Color(0f, 0f, 1f, 1f));
		inviteFriendsSmsTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		inviteFriendsSmsTab.setWobbleReact(true);
		inviteFriendsSmsTab.setLabel("Phone");
		inviteFriendsSmsTab.setSound(engine.game.assetProvider.buttonSound);
		inviteFriendsSmsTab.setTextAlignment(Align.topLeft);

		// Tabs start with 1x1 placeholder bounds that loadContents replaces; togglable lets a tab
		// stay visibly chosen.
		tab1 = new Button(engine, 0f, 0f, 1f, 1f, true);
		tab1.setUnderline(engine.game.assetProvider.underline);
		tab1.setUnderlineColor(underlineColor);
		tab1.setColor(new Color(1f, 1f, 1f, 1f));
		tab1.setWobbleReact(true);
		tab1.setLabel("Friends");
		tab1.setSound(engine.game.assetProvider.buttonSound);
		tab1.setTogglable(true);
		tab2 = new Button(engine, 0f, 0f, 1f, 1f, true);
		tab2.setUnderline(engine.game.assetProvider.underline);
		tab2.setUnderlineColor(underlineColor);
		tab2.setColor(new Color(1f, 1f, 1f, 1f));
		tab2.setWobbleReact(true);
		tab2.setLabel("Blocked");
		tab2.setSound(engine.game.assetProvider.buttonSound);
		tab2.setTogglable(true);
		tab3 = new Button(engine, 0f, 0f, 1f, 1f, true);
		tab3.setUnderline(engine.game.assetProvider.underline);
		tab3.setUnderlineColor(underlineColor);
		tab3.setColor(new Color(1f, 1f, 1f, 1f));
		tab3.setWobbleReact(true);
		tab3.setLabel("Invite");
		tab3.setSound(engine.game.assetProvider.buttonSound);
		tab3.setTogglable(true);

		// tabs and scrollers are filled in the same order, so position i in one list lines up with
		// position i in the other.
		tabs.add(tab1);
		tabs.add(tab2);
		tabs.add(tab3);
		
		scrollers.add(scroller1);
		scrollers.add(scroller2);
		scrollers.add(scroller3);


		friendsPane = new Pane(engine);
		blockedPane = new Pane(engine);
		invitePane = new Pane(engine);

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
	public void open(boolean animate) {
		super.open(animate);
		// Only the first open forces the Friends tab; later opens keep whichever tab was active
		// when the fragment closed.
		if (firstOpen) {
			scheduleTabChange(tab1);
			firstOpen = false;	 
		}
		loadContents();
		for (Scroller s : scrollers) {
			// The scrollers are resized to leave the tab strip out of their height. This runs
			// after loadContents so it uses the fresh currentBounds. An active invite scroller
			// keeps the sizing loadContents gave it.
			if (s == scroller3 && scroller == scroller3) {
				continue;
			}
			// Subtracting tabHeight keeps the scroll area below the tab strip; for example, 1080
			// of height with a 100 tab strip leaves 980.
			s.init(currentBounds.x, currentBounds.y, currentBounds.width, (currentBounds.height*1f-tabHeight));
		}
		// Refreshes only the active scroller after the resize loop.
		scroller.updateUi();
	}
	/**
	 * Called from updateInput only when the tapped sub-tab differs from the current one. It
	 * reloads at once so the invite pane swaps lists and buttons.
	 */
	public void switchSubTab() {
		if (inviteSubTabFacebook) {
			inviteSubTabFacebook = false;
		}
		else {
			inviteSubTabFacebook = true;
		}
		loadContents();
	}
	@Override
	public void loadContents() {
		// Landscape uses the right half of the screen, portrait the full screen. For example,
		// 1920x1080 landscape gives x=960, width 960, height 1080.
		if (engine.landscape) {
			currentBounds.set(engine.width*0.5f, engine.height*0f, engine.width*0.5f, engine.height*1f);
			// Close is a closeHeight square at the right edge, centred vertically in the tab
			// strip. With tabHeight 100 and closeHeight 60, its y is top-60-20, leaving 20 above
			// and below.
			close.set(currentBounds.x+(currentBounds.width*1f)-tabHeight, currentBounds.y+(currentBounds.height*1f)-(closeHeight)-0.5f*(tabHeight-closeHeight), closeHeight, closeHeight, true);
		}
		else {
			currentBounds.set(engine.width*0f, engine.height*0f, engine.width*1f, engine.height*1f);
			close.set(currentBounds.x+(currentBounds.width*1f)-tabHeight, currentBounds.y+(currentBounds.height*1f)-(closeHeight)-0.5f*(tabHeight-closeHeight), closeHeight, closeHeight, true);
		}
		// The tabs start at 2%, 32% and 62% of the width and are each 25% wide, which leaves a 5%
		// gap between them.
		tab1.set(currentBounds.x+(currentBounds.width*0.02f), currentBounds.y+(currentBounds.height*1f)-tabHeight, currentBounds.width*0.25f, engine.mindim*0.1f, false);
		tab2.set(currentBounds.x+(currentBounds.width*0.32f), currentBounds.y+(currentBounds.height*1f)-tabHeight, currentBounds.width*0.25f, engine.mindim*0.1f, false);
		tab3.set(currentBounds.x+(currentBounds.width*0.62f), currentBounds.y+(currentBounds.height*1f)-tabHeight, currentBounds.width*0.25f, engine.mindim*0.1f, false);

		close.setWobbleReact(true);
		// Only the active scroller is cleared and rebuilt; the other scrollers keep their last
		// contents.
		if (scroller == scroller1) {
			scroller1.clear();
			scroller1.init(currentBounds.x, currentBounds.y, currentBounds.width*1f, currentBounds.height);
			// The Friends list comes from the user returned by engine.initializer.getSelf(), and
			// the pane gets a random colour from engine.specializer.
			scroller1.initFriendsPane(friendsPane, "", engine.initializer.getSelf().friends, engine.specializer.getRandomColor());
			scroller1.addPane(friendsPane);
			friendsPane.setBackgroundVisibility(false);
			friendsPane.setPaddingYTop(engine.mindim*0.14f);
		}
		else if (scroller == scroller2) {
			scroller2.clear();
			scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width*1f, currentBounds.height);
			scroller2.initBlockedPane(blockedPane, "", engine.initializer.getSelf().getBlocked(), engine.specializer.getRandomColor());
			scroller2.addPane(blockedPane);
			blockedPane.setBackgroundVisibility(false);
			blockedPane.setPaddingYTop(engine.mindim*0.14f);
		}
		// This is a separate if, not an else-if, but the three scroller references differ, so at
		// most one branch runs.
		if (scroller == scroller3) {
			scroller3.clear();
			Gdx.app.log("GUM", "FriendsFragment loadContents invite");
			float buttonHeight = engine.mindim*0.11f;
			float buttonSpacing = engine.mindim*0.1f;
			// The invite scroller also leaves room for the button row, the spacing and the search
			// box. With height 1000, tabHeight 100, mindim 600 and searchHeight 40, the height is
			// 1000-100-66-60-40 = 734.
			scroller3.init(currentBounds.x, currentBounds.y, currentBounds.width*1f, (currentBounds.height-tabHeight-buttonHeight-buttonSpacing-(invitePane.searchHeight)));
			if (!inviteSubTabFacebook) {
				scroller3.initPane(invitePane, "", engine.initializer.phoneContacts, engine.specializer.getRandomColor(), 0, 0L);
				scroller3.addPane(invitePane);
				invitePane.initSearchbox();				
				// The phone sub-tab has no check-all button, so its search box is wider (77%
				// against 52%).
				invitePane.setSearchWidth(currentBounds.width*0.77f);
				inviteFriendsSms.set(currentBounds.x+(currentBounds.width*0.15f), currentBounds.y+(currentBounds.height*0.98f)-tabHeight-buttonHeight-buttonSpacing, currentBounds.width*0.7f, buttonHeight, false);
				inviteFriendsSms.setWobbleReact(true);
			}
			else {
				scroller3.initPane(invitePane, "", engine.initializer.facebookFriends, engine.specializer.getRandomColor(), 0, 0f);
				scroller3.addPane(invitePane);
				invitePane.initSearchbox();				
				invitePane.setSearchWidth(currentBounds.width*0.52f);
				// A user not signed in through Facebook gets the sign-in button halfway down; a
				// Facebook-authenticated user gets the invite button in the row under the
				// sub-tabs.
				if (engine.connectionManager.getAuthType() != ConnectionManager.AuthType.FACEBOOK) {
					signUpFacebook.set(currentBounds.x+(currentBounds.width*0.15f), currentBounds.y+(currentBounds.height*	0.5f)-tabHeight, currentBounds.width*0.7f, engine.mindim*0.12f, false);
					signUpFacebook.setWobbleReact(true);
				}
				else {
					inviteFriendsFacebook.set(currentBounds.x+(currentBounds.width*0.15f), currentBounds.y+(currentBounds.height*0.98f)-tabHeight-buttonHeight-buttonSpacing, currentBounds.width*0.7f, buttonHeight, false);
					inviteFriendsFacebook.setWobbleReact(true);
				}				
			}
			invitePane.searchField.setTopPadding(engine.mindim*0.015f);
			// The search field sits just under the button row. Its y matches the bottom of the
			// scroller3 height computed above, apart from the 0.97 factor.
			invitePane.searchField.setY(currentBounds.y+(currentBounds.height*0.97f)-tabHeight-buttonHeight-buttonSpacing-(invitePane.searchHeight));
			checkAll.set(currentBounds.x+(currentBounds.width*0.7f), currentBounds.y+(currentBounds.height*0.5f)-tabHeight, currentBounds.width*0.24f, engine.mindim*0.07f, false);
			invitePane.setBackgroundVisibility(false);
			invitePane.setPaddingYTop(currentBounds.height*0.04f);
			// The two sub-tab buttons sit side by side at 10% and 57% of the width, each 33% wide
			// and buttonSpacing tall, just under the main tab strip.
			inviteFriendsFacebookTab.set(currentBounds.x + currentBounds.width*0.1f, (currentBounds.y + currentBounds.height)-(buttonSpacing*1.1f)-tabHeight, currentBounds.width*0.33f, buttonSpacing, false);
			inviteFriendsSmsTab.set(currentBounds.x + currentBounds.width*0.57f, (currentBounds.y + currentBounds.height)-(buttonSpacing*1.1f)-tabHeight, currentBounds.width*0.33f, buttonSpacing, false);
			inviteFriendsFacebookTab.setWobbleReact(true);
			inviteFriendsSmsTab.setWobbleReact(true);
			
			// Only the Facebook list holds SlideGraphUser slides
			if (inviteSubTabFacebook && !allFacebookSelected) {
				// After the clear and addPane above, pane 0 of the active scroller is invitePane,
				// which is the pane toggleSelectAllFacebook walks.
				toggleSelectAllFacebook();
			}
		}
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
		// Everything below draws inside this one begin/end pair.
		batch.begin();
		if (scroller == scroller3) {
			
			engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);
			inviteFriendsFacebookTab.render(batch, delta);
			inviteFriendsFacebookTab.renderText(batch, engine.game.assetProvider.fontMain, 0.63f, engine.game.assetProvider.fontScaleSmall);
			inviteFriendsSmsTab.render(batch, delta);
			inviteFriendsSmsTab.renderText(batch, engine.game.assetProvider.fontMain, 0.63f, engine.game.assetProvider.fontScaleSmall);

			if (inviteSubTabFacebook) {
				// The shaded rectangle covers the inactive sub-tab's half, from that tab's bottom
				// up to the tab strip. With Facebook active, the right (phone) half is dimmed.
				fadedTabRect.set(currentBounds.x+currentBounds.width*0.5f, (inviteFriendsSmsTab.bounds.y)+0f, currentBounds.width*0.5f, (((currentBounds.height - tabHeight)-(inviteFriendsSmsTab.bounds.y))+0f));
			}
			else {
				fadedTabRect.set(currentBounds.x+currentBounds.width*0f, (inviteFriendsFacebookTab.bounds.y)+0f, currentBounds.width*0.5f, (((currentBounds.height - tabHeight)-(inviteFriendsFacebookTab.bounds.y))+0f));
			}
			
			batch.setColor(0.3f, 0.3f, 0.3f, 1f);
			// This draws a thin line along the bottom of the shaded area and a vertical divider
			// centred on the bounds, each 0.004*mindim thick.
			batch.draw(engine.game.assetProvider.pane, fadedTabRect.x, fadedTabRect.y, fadedTabRect.width, 0.004f*engine.mindim);
			batch.draw(engine.game.assetProvider.pane, currentBounds.x + currentBounds.width*0.5f - engine.mindim*0.002f, fadedTabRect.y, 0.004f*engine.mindim, fadedTabRect.height);
			
			
			// A 19%-alpha black overlay over the inactive half.
			batch.setColor(0.0f, 0.0f, 0.00f, 0.19f);
			batch.draw(engine.game.assetProvider.underline, fadedTabRect.x, fadedTabRect.y, fadedTabRect.width, fadedTabRect.height);

			// The three button blocks below are mutually exclusive: sign-in for the Facebook
			// sub-tab without Facebook auth, invite with Facebook auth, and SMS invite on the
			// phone sub-tab.
			if (!(engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK) && inviteSubTabFacebook) {
				engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
				signUpFacebook.render(batch, delta);
				signUpFacebook.renderText(batch, engine.game.assetProvider.fontMain, 0.63f, engine.game.assetProvider.fontScaleMedium);
			}

			if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK && inviteSubTabFacebook) {
				engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
				inviteFriendsFacebook.render(batch, delta);
				inviteFriendsFacebook.renderText(batch, engine.game.assetProvider.fontMain, 0.63f, engine.game.assetProvider.fontScaleMedium);
			}
			if (!inviteSubTabFacebook) {
				engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
				inviteFriendsSms.render(batch, delta);
				inviteFriendsSms.renderText(batch, engine.game.assetProvider.fontMain, 0.63f, engine.game.assetProvider.fontScaleMedium);
			}
			
			if (inviteSubTabFacebook && engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK) {
				// check-all follows the search field's y each frame, so it stays on the search row
				// wherever loadContents placed that field.
				checkAll.setY(invitePane.searchField.getBounds().getY());
				engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
				checkAll.render(batch, delta);
				checkAll.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleXSmall);
			}
		}
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		// The tabs are drawn last so they sit on top of the invite controls.
		for (Button b : tabs) {
				b.render(batch, delta);
				b.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium*0.80f);
		}

		batch.end();
	}
	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// Despite its name, true means no control has taken this touch yet; any control that takes
		// it sets false, and only then is the scroller kept from scrolling.
		boolean validInputReceived = true;

				// Every tab is polled, and a pressed tab schedules the change and logs its label
				// as a tracking event.
				for (Button b : tabs) {
					if (b.checkInput() == true) {
						scheduleTabChange(b);
						engine.actionResolver.trackEvent("Main-Friends", b.label+"", "");
						validInputReceived = false;
					}
				}
				if (validInputReceived) {
					// Close is checked with the wide hit area, and only when no tab took the
					// touch.
					if (close.checkInputWide() == true) {
						validInputReceived = false;
						close();
					}
				}
				
				if (validInputReceived) {
					if (scroller == scroller3) {
						if (inviteFriendsFacebookTab.checkInput() == true) {
							engine.actionResolver.trackEvent("Main-Friends", "Invite Subtab Facebook", "");
							if (!inviteSubTabFacebook) {
								switchSubTab();
							}
							validInputReceived = false;
						}
						if (inviteFriendsSmsTab.checkInput() == true) {
							engine.actionResolver.trackEvent("Main-Friends", "Invite Subtab SMS", "");
							if (inviteSubTabFacebook) {
								switchSubTab();
							}
							validInputReceived = false;
						}
						
						// A check-all tap leaves validInputReceived unchanged, so the scroller
						// still gets that touch.
						if (checkAll.checkInput() == true && engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK && inviteSubTabFacebook) {
							toggleSelectAllFacebook();
							engine.actionResolver.trackEvent("Main-Friends", "Check/uncheck all FB", "all:"+allFacebookSelected);
						}

						// A held invite button keeps the scroller from scrolling
						if (inviteSubTabFacebook) {
							if (engine.connectionManager.getAuthType() != ConnectionManager.AuthType.FACEBOOK && signUpFacebook.checkInput() == true) {
								engine.actionResolver.signUpFacebook();
								validInputReceived = false;
							}
							if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK && inviteFriendsFacebook.checkInput() == true) {
								inviteFriendsFacebookClicked();
								engine.actionResolver.trackEvent("Main-Friends", "Send Invites FB", "");
								validInputReceived = false;
							}
							if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK && inviteFriendsFacebook.depressed) {
								validInputReceived = false;
							}
						}
						else {
							if (inviteFriendsSms.checkInput() == true) {
								engine.actionResolver.trackEvent("Main-Friends", "Send Invites SMS", "");
								inviteFriendsSmsClicked();
								validInputReceived = false;
							}
							if (inviteFriendsSms.depressed) {
								validInputReceived = false;
							}
						}

						if (invitePane != null && invitePane.searchField != null) {}
					}
					else {
						// On the Friends and Blocked tabs, any touch the tabs and close did not
						// take goes to the scroller.
						validInputReceived = true;
					}
					if (validInputReceived) {
						scroller.updateInput(delta);
					}
				}				
	}
	/**
	 * Sends one SMS request for the selected numbers, or alerts when the string is empty. After
	 * sending, it clears both each contact's isSelected flag and the slide's visual selection. The
	 * cast holds because this is reached only from the phone sub-tab, where invitePane holds
	 * SlidePhoneContact slides.
	 */
	private void inviteFriendsSmsClicked() {
		String numbers = engine.initializer.getSelectedPhoneContacts();
		if (numbers.length() < 1) {
			engine.alertManager.alert("You must select at least one contact to invite!");
		}
		else {
			engine.actionResolver.sendSms(numbers);
			for (SlideBase s : invitePane.getSlides()) {
				SlidePhoneContact f = (SlidePhoneContact)s;
				f.user.isSelected = false;
				f.deSelect();
			}
		}
	}
	/**
	 * Works like the SMS path but with the selected Facebook friends and SlideGraphUser slides. It
	 * is reached only on the Facebook sub-tab with Facebook auth.
	 */
	private void inviteFriendsFacebookClicked() {
		SmartLog.log("FriendsFragment inviteFriendsFacebookClicked()");
		String names = engine.initializer.getSelectedFacebookFriends();
		if (names.length() < 1) {
			engine.alertManager.alert("You must select at least one facebook friend to invite!");
		}
		else {
			engine.actionResolver.doInviteFriend(names);
			for (SlideBase s : invitePane.getSlides()) {
				SlideGraphUser f = (SlideGraphUser)s;
				f.user.isSelected = false;
				f.deSelect();
			}
		}
	}
	/**
	 * Acts on the first pane of the active scroller. Both callers reach it only on the Invite
	 * tab's Facebook sub-tab, so every slide there is a SlideGraphUser.
	 */
	public void toggleSelectAllFacebook() {
		int count = 0;
		if (!allFacebookSelected) {
			allFacebookSelected = true;
			for (SlideBase s : scroller.getPanes().get(0).getSlides()) {
				SlideGraphUser f = (SlideGraphUser)s;
				f.user.isSelected = true;
				f.select();
				count++;
				// Selection stops after the 45th slide. With 60 slides the first 45 are selected
				// and 15 are not, while unchecking walks and clears all 60.
				if (count >= 45) {
					break;
				}
			}
			checkAll.setLabel("Uncheck all");
		}
		else {
			allFacebookSelected = false;
			for (SlideBase s : scroller.getPanes().get(0).getSlides()) {
				SlideGraphUser f = (SlideGraphUser)s;
				f.user.isSelected = false;
				f.deSelect();
			}
			checkAll.setLabel("Check all");
		}
	}
	/**
	 * True shows the Facebook invite list, false the phone contacts; only switchSubTab and the
	 * constructor assign it.
	 */
	boolean inviteSubTabFacebook;
	Button tab1;
	Button tab2;
	public Button tab3;
	Button inviteFriendsFacebook;
	Button inviteFriendsFacebookTab;
	Button inviteFriendsSms;
	Button inviteFriendsSmsTab;
	Rectangle fadedTabRect;
	Sprite spinner;
	
	Button checkAll;
	Button signUpFacebook;
}
