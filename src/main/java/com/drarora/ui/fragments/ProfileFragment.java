/*
 * Two-tab profile screen for engine.state.focusUser, built on TabbedFragmentBase, whose tabs and
 * scrollers lists are filled in matching order. open sizes the area for the orientation, asks the
 * server for profile info and schedules the profile tab. When a tab change applies, loadContents
 * clears only the current scroller and rebuilds its pane from the focus user. In updateInput, a
 * tab press takes priority over the close button and scrolling for that frame.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;
import com.briradex.engine.ui.elements.Scroller;

/**
 * Profile of the focus user with two tabs: the profile slide (avatar, counters, actions, and the
 * editable "about" on the player's own profile) and the about slide. Both are rebuilt when a
 * request finishes.
 */
public class ProfileFragment extends TabbedFragmentBase {

	Button tab1; //Profile tab.
	Button tab2; //About tab.
	Scroller scroller1;
	Scroller scroller2;
	Pane profilePane;
	Pane aboutPane;

	public ProfileFragment(EngineController engine, EngineController.FragmentStateType state) {
		super(engine, state);
		isInMainStack = true;
	}

	@Override
	public void init() {
		super.init();
		scroller1 = new Scroller(engine);
		scroller2 = new Scroller(engine);

		tab1 = new Button(engine, 0, 0, 1, 1, true);
		tab1.setUnderline(engine.game.assetProvider.underline);
		tab1.setUnderlineColor(underlineColor);
		tab1.setColor(new Color(1, 1, 1, 1));
		tab1.setWobbleReact(true);
		tab1.setLabel("Profile");
		tab1.setSound(engine.game.assetProvider.buttonSound);
		tab1.setTogglable(true);

		tab2 = new Button(engine, 0, 0, 1, 1, true);
		tab2.setUnderline(engine.game.assetProvider.underline);
		tab2.setUnderlineColor(underlineColor);
		tab2.setColor(new Color(1, 1, 1, 1));
		tab2.setWobbleReact(true);
		tab2.setLabel("About");
		tab2.setSound(engine.game.assetProvider.buttonSound);
		tab2.setTogglable(true);

		// tab1 goes with scroller1 and tab2 with scroller2; loadContents relies on this pairing
		// when it checks which scroller is current.
		tabs.add(tab1);
		tabs.add(tab2);

		scrollers.add(scroller1);
		scrollers.add(scroller2);

		profilePane = new Pane(engine);
		aboutPane = new Pane(engine);
	}

	@Override
	public void open(boolean fromRight) {
		super.open(fromRight);

		// The focus user's counters and about text are refreshed on every open.
		engine.netManager.getProfileInfo(engine.state.focusUser, false);

		if (engine.landscape) {
			// Landscape uses the right half of the screen at full height.
			currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1.0f);
		}
		else {
			// Starts above the banner ad, where the profile slide parks its "about" field.
			currentBounds.set(engine.width * 0.0f, engine.height * 0.0f + engine.getAdHeight(), engine.width * 1.0f, engine.height * 0.5f - engine.getAdHeight());
		}
		// The close button is centred vertically in the tab strip, with its top (tabHeight -
		// closeHeight) / 2 below the area's top. For example, a strip of 80 and a button of 50
		// leave 15 above it.
		close.set(currentBounds.x + (currentBounds.width * 1.0f) - tabHeight, currentBounds.y + (currentBounds.height * 1.0f) - closeHeight - ((tabHeight - closeHeight) * 0.5f), closeHeight, closeHeight, true);
		tab1.set(currentBounds.x + (currentBounds.width * 0.02f), currentBounds.y + (currentBounds.height * 1.0f) - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);
		tab2.set(currentBounds.x + (currentBounds.width * 0.32f), currentBounds.y + (currentBounds.height * 1.0f) - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);

		close.setWobbleReact(true);

		for (Scroller s : scrollers) {
			// Each scroller gets the whole area below the tab strip.
			s.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight);
		}

		// Every open shows the profile tab of the user now in focus; the tab change rebuilds it.
		scheduleTabChange(tab1);
		// scroller is the base class's current scroller field.
		scroller.updateUi();
	}

	@Override
	public void loadContents() {
		// Nothing is built before init has created the scrollers and panes.
		if (initialized) {
			if (scroller == scroller1) {
				scroller1.clear();
				// init runs again after clear, so the scroller has its bounds back before the pane
				// is added.
				scroller1.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight);
				scroller1.initProfilePane(profilePane, engine.state.focusUser);
				scroller1.addPane(profilePane);
				profilePane.setBackgroundVisibility(false);
			}
			else if (scroller == scroller2) {
				// The about slide also requests the user's about text each time it is shown, while
				// its pane is rebuilt right away.
				engine.netManager.getAboutUser(engine.state.focusUser);
				scroller2.clear();
				scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight);
				scroller2.initAboutPane(aboutPane, engine.state.focusUser);
				scroller2.addPane(aboutPane);
				aboutPane.setBackgroundVisibility(false);
			}
		}
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);

		batch.begin();
		engine.game.assetProvider.fontMain.setColor(Color.WHITE);
		for (Button b : tabs) {
			b.render(batch, delta);
			b.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
		}
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

		// Stays true unless a tab was pressed this frame; only then are the close button and
		// scrolling skipped.
		boolean scrolling = true;
		for (Button b : tabs) {
			if (b.checkInput()) {
				scheduleTabChange(b);
				scrolling = false;
			}
		}
		if (scrolling) {
			if (close.checkInputWide()) {
				close();
			}
			else {
				scroller.updateInput(delta);
			}
		}
	}

	/**
	 * Called when the "about" update succeeded: rebuilding the panes ends the slide's posting state
	 * and shows the new text.
	 */
	@Override
	public void setRequestFinished() {
		super.setRequestFinished();
		// Only the pane of the tab now shown is rebuilt; the other one is rebuilt when its tab is
		// next selected.
		loadContents();
	}
}
