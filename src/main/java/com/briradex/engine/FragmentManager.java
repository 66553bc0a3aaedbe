/*
 * Manages the list of open UI fragments and draws them each frame. openFragment() and
 * removeFragment() only schedule changes. render() applies deletions, then additions, then draws
 * the list in order from index 0, so later entries appear on top. While drawing, it dims the
 * screen once before the first non-avatar popup and records whether a fully open fragment covers
 * the screen. updateInput() walks the list from the top down, and onBackPressed() walks it from
 * the bottom up. init() must run before any other call.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.ui.fragments.AvatarPopupFragment;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopupFragmentBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class FragmentManager {

	EngineController engine;
	List<FragmentBase> openFragments;
	List<FragmentBase> addScheduledFragments;
	List<FragmentBase> deleteScheduledFragments;
	ListIterator<FragmentBase> reverseIterator;
	int stopRenderingStackAfter;
	Rectangle fullScreenRect;
	boolean usesFullScreen;
	boolean isMainStackOpen;
	boolean popupScreenRendered;
	EngineController.GeneralFragmentStateType  currentGeneralFragmentStateType;
	String generalFragmentMessage;


	public FragmentManager(EngineController engine) {
		this.engine = engine;
	}

	public void init() {
		stopRenderingStackAfter = 999;
		usesFullScreen = false;
		openFragments = new ArrayList<FragmentBase>();
		deleteScheduledFragments = new ArrayList<FragmentBase>();
		addScheduledFragments = new ArrayList<FragmentBase>();

		// Inset by 0.1% on each side, so a fragment whose bounds span exactly the screen still
		// contains this rectangle.
		fullScreenRect = new Rectangle(0 + (engine.width * 0.001f), 0 + (engine.height * 0.001f), engine.width * 0.998f, engine.height * 0.998f);
	}

	public void openFragment(FragmentBase frag) {
		if(!openFragments.contains(frag) && !addScheduledFragments.contains(frag)) {
			// The fragment is opened here, but it joins openFragments only at the next render().
			frag.open(false);
			addScheduledFragments.add(frag);
		} 
	}

	public void removeFragment(FragmentBase frag) {
		SmartLog.log("FragmentManager removeFragment " + frag.getType().name());
		if(!deleteScheduledFragments.contains(frag)) {
			deleteScheduledFragments.add(frag);
		}
	}

	public void renderPopupScreen(SpriteBatch batch, float delta) {
		// popupScreenRendered is reset at the start of each render(), so the dimming pane is drawn
		// at most once per frame. Fragments drawn earlier end up under it, and later ones above
		// it.
		if(!popupScreenRendered) {
			batch.begin();
			batch.setColor(0f, 0f, 0f, 0.7f);
			batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
			batch.end();
			popupScreenRendered = true;
		}
	}

	public void render(SpriteBatch batch, float delta) {
		usesFullScreen = false;
		popupScreenRendered = false;
		
		// remove delete scheduled
		for(FragmentBase frag : deleteScheduledFragments) {
			openFragments.remove(frag);
		}
		deleteScheduledFragments.clear();
		
		for(FragmentBase frag : addScheduledFragments) {

			//Popups always open in front
			if(frag.isInMainStack || frag instanceof PopupFragmentBase) {
				openFragments.add(frag);
			} else {
				openFragments.add(0, frag);
			}

			//Wall overview always first in open frags
			if(openFragments.contains(engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW))) {
				int indexOfWall = openFragments.indexOf(engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW));
				Collections.swap(openFragments, indexOfWall, 0);
			}
		}
		addScheduledFragments.clear();

		isMainStackOpen = false;
		for(FragmentBase frag : openFragments) {

			if(frag instanceof PopupFragmentBase && !(frag instanceof AvatarPopupFragment)) {
				renderPopupScreen(batch, delta);
			}

			frag.render(batch, delta);

			// Both flags are recomputed every frame from fully open fragments whose bounds contain
			// fullScreenRect.
			if(frag.fullyOpen) {
				if(frag.getCurrentBounds().contains(fullScreenRect)) {
					usesFullScreen = true;
					if(frag.isInMainStack) {
						isMainStackOpen = true;
					}
				}
			}
		}
	}

	public void resize() {
		fullScreenRect.set(0 + (engine.width * 0.001f), 0 + (engine.height * 0.001f), engine.width * 0.998f, engine.height * 0.998f);
		for(FragmentBase frag : openFragments) {
			frag.open(true);
		}
	}

	
	public void checkSort() {
	}
	
	public void updateInput(float delta) {
		// Iterates from the topmost fragment down. inputBound is checked before each fragment, so
		// once it becomes true, the fragments behind are skipped.
		reverseIterator = openFragments.listIterator(openFragments.size());
		while(reverseIterator.hasPrevious()) {
			FragmentBase frag = reverseIterator.previous();
			if(!engine.inputBound) {
				frag.updateInput(delta);
			}
		}
	}

	public void signOutHideFrags() {
		// removeFragment() only schedules removal, so looping over openFragments here is allowed;
		// the fragments leave at the next render().
		for(FragmentBase frag : openFragments) {
			removeFragment(frag);
		}
	}

	public boolean onBackPressed() {

		// Back presses reach fragments only when isOFFICIAL_USER() is true. The first fragment
		// from index 0 that returns true consumes the press.
		if(engine.connectionManager.isOFFICIAL_USER()) {
			for(FragmentBase f : openFragments) {
				if(f.onBackPressed()) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean usesFullScreen() {
		return usesFullScreen;
	}

	public void setGeneralFramentMessage(String message) {
		generalFragmentMessage = message;
	}

	public boolean isMainStackOpen() {
		return isMainStackOpen;
	}

	public void setMainStackOpen(boolean isOpen) {
		isMainStackOpen = isOpen;
	}

	public void setGeneralFragmentType(EngineController.GeneralFragmentStateType type) {
		currentGeneralFragmentStateType = type;
	}

	public EngineController.GeneralFragmentStateType getGeneralFragmentStateType() {
		return currentGeneralFragmentStateType;
	}

	public String getGeneralFragmentMessage() {
		return generalFragmentMessage;
	}

	public List<FragmentBase> getOpenFragments() {
		return openFragments;
	}

	public void setOpenFragments(List<FragmentBase> openFragments) {
		this.openFragments = openFragments;
	}

}
