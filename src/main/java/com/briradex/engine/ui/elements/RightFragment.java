/*
 * Slide-in side menu that sits against the right edge of the screen. init builds the background,
 * menu buttons and avatar hotspot, and resize computes the closed rectangle (startBounds, just
 * off-screen) and the open rectangle (targetBounds). open and close only set flags. Each frame,
 * render advances the animation through updateOpen or updateClose, which move drawBounds, pan the
 * main camera and then call updateUiPos to realign the buttons. While visible, updateInput sends
 * button, avatar and outside-left touches to fragments, the profile or the download link, then
 * closes the menu. init must run before render or updateInput, because both use the rectangles and
 * buttons it creates.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

import java.util.ArrayList;
import java.util.List;

public class RightFragment {

	EngineController engine;

	public boolean visible;
	/**
	 * opening and closing are the two animation phases that render advances. visible stays true
	 * through both and is cleared only when the close animation ends or forceClose runs.
	 */
	boolean opening;
	boolean closing;
	float openAge;
	/**
	 * Wobble amplitude as a fraction of the panel width. It decays as openAge grows and ends the
	 * open phase when it drops below zero.
	 */
	float wobbleIntensity;
	/**
	 * Opacity of the dark pane drawn left of the panel, kept between 0 and 0.58 by the open and
	 * close updates.
	 */
	float screenAlpha;
	/**
	 * targetBounds is the fully open panel, startBounds is the same size placed at x = screen
	 * width (off the right edge), and drawBounds is the current animated position.
	 */
	Rectangle targetBounds;
	Rectangle drawBounds;
	Rectangle startBounds;
	/**
	 * Reused every frame to hold the avatar's square draw area.
	 */
	Rectangle avRect;

	// menu items
	List<Button> menuList;
	/**
	 * Labels in display order. Each one becomes a button in updateMenuList and is also the string
	 * updateInput matches to choose an action.
	 */
	List<String> menuNames;

	Button menuButton;
	Button avatarPlaceholder;
	Button back;


	TextureRegion background;
	String title;

	public RightFragment(EngineController engine) {
		this.engine = engine;
	}

	public void init() {
		visible = false;
		opening = false;
		closing = false;
		screenAlpha = 0.f;
		targetBounds = new Rectangle();
		drawBounds = new Rectangle();
		startBounds = new Rectangle();
		background = new TextureRegion(engine.game.assetProvider.atlas.findRegion("ui/sideBarBg"));
		// The region is a new copy of the atlas region, flipped horizontally so the sidebar art
		// faces the right side.
		background.flip(true, false);
		// Must run before resize, because updateMenuList iterates menuNames and fills menuList.
		buildMenuList();
		// Placeholder button that serves as the anchor for the MENU_AVATAR bubble. updateUiPos
		// moves it over the avatar.
		avatarPlaceholder = new Button(engine, 0.f, 0.f, 1.f, 1.f, false);
		avatarPlaceholder.registerWithBubble(BubbleGuide.BubbleType.MENU_AVATAR, -1);
		menuButton = new Button(engine, 0.f, 0.f, 1.f, 1.f, true);
		menuButton.setIcon(engine.game.assetProvider.menuIcon);
		menuButton.setColor(new Color(1,1,1,1));
		menuButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
		menuButton.setWobbleReact(true);
		menuButton.setSound(engine.game.assetProvider.buttonSound);
		avRect = new Rectangle(0,0,1,1);
		// The 1-unit sizes above are placeholders. Once the initial assets are loaded, resize
		// replaces them with real layout.
		resize();

	}

	public void resize() {
		float hOffset = engine.height;
		if(engine.landscape) {
			// The panel takes 28% of screen width in landscape and 58% in portrait. For example, a
			// 1000-wide landscape screen gives width 280 at x 720, with startBounds at x 1000.
			targetBounds.set(0.f, 0.f, engine.width*0.28f, hOffset);
			targetBounds.setX(engine.width - targetBounds.width);
			startBounds.set(engine.width, 0.f, targetBounds.width, hOffset);
			drawBounds.set(startBounds);
		} else {
			targetBounds.set(0.f, 0.f, engine.width*0.58f, hOffset);
			targetBounds.setX(engine.width - targetBounds.width);
			startBounds.set(engine.width, 0.f, targetBounds.width, hOffset);
			drawBounds.set(startBounds);
		}

		title = "";
		// Layout is skipped until menuButton exists and the initial assets, whose icons
		// updateMenuList reads, are loaded.
		if(menuButton != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
			updateMenuList();
			updateUiPos();
		}

	}

	public void buildMenuList() {
		menuNames = new ArrayList<String>();
		menuNames.add("Rooms");
		menuNames.add("Friends");
		menuNames.add("Settings");
		menuNames.add("Ad Free");

		menuList = new ArrayList<Button>();
	}

	public void updateMenuList() {
		// Rebuilds every button. currentHeightOffset grows by each button's height, so each new
		// button sits directly below the previous one.
		menuList.clear();
		float currentHeightOffset = 0.f;
		for(String headLabel : menuNames) {
			Button b = new Button(engine, 0.f, 0.f, 1.f, 1.f, false);

			headLabel.toLowerCase();
			TextureRegion icon = null;
			// Icon lookup is case-insensitive. A label with no match gets no icon and is logged.
			if(headLabel.equalsIgnoreCase("rooms")) {
				icon = engine.game.assetProvider.roomHome;
			} else if(headLabel.equalsIgnoreCase("friends")) {
				icon = engine.game.assetProvider.friends;
			} else if(headLabel.equalsIgnoreCase("messages")) {
				icon = engine.game.assetProvider.mailProf;
			} else if(headLabel.equalsIgnoreCase("store")) {
				icon = engine.game.assetProvider.storeJewel;
			} else if(headLabel.equalsIgnoreCase("ad free")) {
				icon = engine.game.assetProvider.removeAds;
			} else if(headLabel.equalsIgnoreCase("home")) {
				icon = engine.game.assetProvider.roomHome;
			} else if(headLabel.equalsIgnoreCase("settings")) {
				icon = engine.game.assetProvider.settings;
			}

			if(icon != null) {
				b.setIcon(icon);
			} else {
				SmartLog.log("null texture! " + headLabel);
			}

			float xOffset = drawBounds.x;

			if(engine.landscape) {
				float h = engine.height*0.078f;
				// Landscape rows are 7.8% of screen height, and the first row's top is at 67% of
				// panel height. For example, height 800 gives rows 62.4 high; the first has its
				// top at 536 and its bottom y at 473.6.
				b.set(drawBounds.x + drawBounds.width*0.02f, drawBounds.y + drawBounds.height*0.67f - currentHeightOffset-h, drawBounds.width*0.88f, h, false);
			} else {
				float h = engine.height*0.068f;
				b.set(drawBounds.x + drawBounds.width*0.02f, drawBounds.y + drawBounds.height*0.68f - currentHeightOffset-h, drawBounds.width*0.85f, h, false);
			}
			if(headLabel.equalsIgnoreCase("Friends")) {
				b.setIconColor(new Color(0.f, 0.8f, 0.f, 1.f));
			}
			b.setColor(new Color(1,1,1,1));
			b.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
			b.setWobbleReact(true);
			b.setLabel(headLabel);
			b.setSound(engine.game.assetProvider.buttonSound);
			b.setTextAlignment(Align.center);
			b.setIconShrinker(0.02f);
			if(headLabel.equalsIgnoreCase("messages")) {
				b.setIconShrinker(0.12f);
			}
			// The default spacer is 3% of mindim; the later calls override it for rooms and store.
			b.setExtraIconSpacer(engine.mindim*0.03f);
			if(headLabel.equalsIgnoreCase("rooms")) {
				b.setExtraIconSpacer(engine.mindim*0.021f);
			}
			if(headLabel.equalsIgnoreCase("store")) {
				b.setExtraIconSpacer(engine.mindim*0.025f);
			}

			// Uses the height just set by b.set, so the offset follows the orientation-specific
			// row height.
			currentHeightOffset += b.bounds.height;
			if(headLabel.equalsIgnoreCase("messages")) {
				b.registerWithBubble(BubbleGuide.BubbleType.PRIVATE_MESSAGES, -1);
				// Anchors the PRIVATE_MESSAGES bubble, shifted left by 56% of the button's width.
				engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.PRIVATE_MESSAGES, -1, b.drawBounds.width*-0.56f, b.drawBounds.height*-0.07f, 0.0f, 0.f);
			}
			menuList.add(b);
		}

	}

	public void toggle() {
		if(visible) {
			close();
		} else {
			open();
		}
	}

	public void open() {
		// Ignored while visible, so calling open during closing does not restart the animation.
		if(!visible) {
			engine.game.assetProvider.playSound(engine.game.assetProvider.rightMenuOpen, 0.45f);
			visible = true;
			opening = true;
			openAge = 0.f;
			wobbleIntensity = 1.f;
			screenAlpha = 0.f;
			drawBounds.set(startBounds);

			for(Button b : menuList) {
				b.setWobbleReact(true);
			}
		}
	}

	public void close() {
		// Only raises the flag. The slide-out and the final visible = false happen in updateClose
		// over the following frames.
		if(visible) {
			closing = true;
		}
	}

	/**
	 * Skips the animation: snaps to the closed x and resets the camera, discarding any pan the
	 * animations left.
	 */
	public void forceClose() {
		drawBounds.x = startBounds.x;
		closing = false;
		visible = false;
		engine.mainCamera.setToOrtho(false, engine.width, engine.height);
	}

	public void render(SpriteBatch batch, float dt) {
		if(visible) {
			// opening is checked first, so a close requested mid-open waits until the wobble
			// finishes.
			if(opening) {
				updateOpen(dt);
			} else if(closing) {
				updateClose(dt);
			}
			batch.begin();
			batch.setColor(1,1,1,1);
			if(drawBounds.x < targetBounds.x) {
			}
			// The background is drawn at 1.3 times the panel width, so it extends past the panel's
			// right side when the wobble pulls the panel left.
			batch.draw(background, drawBounds.x, drawBounds.y, drawBounds.width*1.3f, drawBounds.height);
			batch.setColor(0.f, 0.f, 0.f, screenAlpha);
			// The dimming pane spans 80% of screen width and ends at the panel's left edge, tinted
			// black at screenAlpha.
			batch.draw(engine.game.assetProvider.pane, drawBounds.x - engine.width*0.8f, 0.f, engine.width * 0.8f, drawBounds.height);
			batch.setColor(1,1,1,1);
			if(engine.initializer.getSelf() != null && engine.initializer.getSelf().avatar != null) {
				// The avatar is a square 20% of panel height, placed at 78% of the height in
				// landscape and 74% in portrait.
				float sz = drawBounds.height*0.2f;
				float y = drawBounds.y + drawBounds.height*0.78f;
				if(!engine.landscape) {
					y = drawBounds.y + drawBounds.height*0.74f;
				}
				avRect.set(drawBounds.x + drawBounds.width*0.3f, y, sz, sz);

				if(engine.landscape) {
					engine.initializer.getSelf().avatar.renderSideRight(batch, dt, avRect.x, avRect.y, sz, avRect.x - avRect.width*0.4f, avRect.width*1.8f);
				} else {
					engine.initializer.getSelf().avatar.renderSideRight(batch, dt, avRect.x, avRect.y, sz, avRect.x - avRect.width*0.0f, avRect.width*1.0f);
				}

				avatarPlaceholder.renderBubble(batch, dt);
			}
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
			engine.game.assetProvider.fontMain.setColor(1,1,1,1);
			// The title is centred in a box 80% of screen width, measured across the screen rather
			// than the panel, at 40% of panel height.
			engine.game.assetProvider.fontMain.draw(batch, title, 0.1f*engine.width, drawBounds.y + drawBounds.height*0.4f, engine.width * 0.8f, Align.center, true);

			for(Button b : menuList) {
				b.render(batch, dt);
				if(engine.landscape) {
					engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
				} else {
					engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
				}
				engine.game.assetProvider.fontMain.setColor(1,1,1,1);
				b.renderText(batch, engine.game.assetProvider.fontMain, b.label, 0.73f);
			}
			menuButton.render(batch, dt);
			batch.end();
		}
	}

	public void updateInput() {
		if(visible) {
			if(Gdx.input.justTouched()) {
				// close if click out side of bounds
				if(Gdx.input.getX() < drawBounds.x) {
					close();
				}
			}
			for(Button b : menuList) {
				// Matches the label to pick an action. Every pressed button closes the menu,
				// including one whose label matches no action.
				if(b.checkInput()) {
					SmartLog.log("Right frag button pushed: " + b.label);
					engine.actionResolver.trackEvent("Main-Right Menu", "" + b.label, "open");
					if(b.label.equalsIgnoreCase("Rooms")) {
						engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
					} else if(b.label.equalsIgnoreCase("Friends")) {
						engine.game.openFragment(EngineController.FragmentStateType.FRIENDS, true);
					} else if(b.label.equalsIgnoreCase("Settings")) {
						engine.game.openFragment(EngineController.FragmentStateType.SETTINGS, true);
					} else if(b.label.equalsIgnoreCase("Messages")) {
						engine.game.openPMOverview();
					} else if(b.label.equalsIgnoreCase("Ad Free")) {
						engine.actionResolver.goToDownloadLink("RIGHT_MENU");
					}
					close();
				}
			}
			if(engine.initializer.getSelf() != null && engine.initializer.getSelf().avatar != null) {
				// Before opening the profile, sets the user's own record as the focus user in both
				// the transition manager and engine state.
				if(engine.initializer.getSelf().avatar.checkInput()) {
					engine.actionResolver.trackEvent("Main-Right Menu", "Avatar", "open");
					engine.transitionManager.setFocusUserNext(engine.initializer.getSelf());
					engine.state.setFocusUser(engine.initializer.getSelf());
					engine.game.openProfile();
					close();
				}
			}

			engine.bindInput();
		}
	}

	public void updateOpen(float dt) {
		openAge += dt;
		// The pane fades in at 2 per second and reaches its 0.58 cap after about 0.29 s.
		screenAlpha += dt*2.0f;
		if(screenAlpha > 0.58f) {
			screenAlpha = 0.58f;
		}
		// -0.17·ln(1.6·openAge) falls through zero at openAge 0.625 s. For example, at 0.1 s it is
		// 0.31, so x swings by up to 31% of the panel width around targetBounds.x, following
		// cos(15·openAge).
		wobbleIntensity = (float)Math.log(openAge*1.6f)*-.17f;
		// decaying wobble around the target position
		float oldX = drawBounds.x;
		drawBounds.x = targetBounds.x + (float)Math.cos(openAge*15)*targetBounds.width*wobbleIntensity;
		// The camera moves by half the panel's step, with the opposite sign. updateClose repeats
		// this, and its final setToOrtho undoes the accumulated pan.
		engine.mainCamera.translate((oldX - drawBounds.x)*0.5f, 0);
		engine.mainCamera.update();
		if(wobbleIntensity < 0.0f) {
			// Snaps exactly to the open position on the frame the wobble ends.
			drawBounds.x = targetBounds.x;
			opening = false;
		}
		updateUiPos();
	}

	public void updateClose(float dt) {
		float oldX = drawBounds.x;
		// Fades out at 3 per second, clamped at 0.
		screenAlpha -= dt*3.f;
		if(screenAlpha < 0.f ) {
			screenAlpha = 0.f;
		}
		if(drawBounds.x < startBounds.x) {
			// flick out
			drawBounds.x += dt*4.0f*targetBounds.width;
		}
		engine.mainCamera.translate((oldX - drawBounds.x)*0.5f, 0);
		engine.mainCamera.update();
		if(drawBounds.x >= startBounds.x) {
			// Once at or past the off-screen x, clamps there, clears both flags and resets the
			// camera to the default view.
			drawBounds.x = startBounds.x;
			closing = false;
			visible = false;
			engine.mainCamera.setToOrtho(false, engine.width, engine.height);
		}
		updateUiPos();
	}

	public void updateUiPos() {
		float heightSizer = engine.mindim*0.078f;

		if(engine.landscape) {
			// The menu button sits at the panel's top-left. Its height is 7.8% of the smaller
			// screen dimension; its width is 6% of screen width in landscape and 12% in portrait.
			menuButton.set(drawBounds.x + drawBounds.width*0.02f, drawBounds.y+ drawBounds.height*0.99f-heightSizer, engine.width*0.06f, heightSizer, false);
		} else {
			menuButton.set(drawBounds.x + drawBounds.width*0.02f, drawBounds.y+ drawBounds.height*0.99f-heightSizer, engine.width*0.12f, heightSizer, false);
		}

		if(engine.connectionManager.isOFFICIAL_USER() && engine.initializer.getSelf() != null) {
			// Places the bubble anchor over the avatar bounds, but only for official users who
			// have a self record.
			avatarPlaceholder.set(engine.initializer.getSelf().avatar.avatarBounds.x, engine.initializer.getSelf().avatar.avatarBounds.y, engine.initializer.getSelf().avatar.avatarBounds.width, engine.initializer.getSelf().avatar.avatarBounds.height);
		}

		for(Button b : menuList) {
			// Only x follows the panel; y and size keep the values updateMenuList set.
			b.bounds.x = drawBounds.x;
		}

	}

	public void dispose() {
	}


	/**
	 * render shows this text until the next resize clears it.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
