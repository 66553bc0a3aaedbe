/*
 * Keeps notification bubble counts along navigation paths that lead to unseen items. Each
 * registered path is a list of bubble types ending at a goal. updateBubbles() zeroes every bubble
 * and recounts from all paths, then sends the MENU count to the home screen badge. view() drops
 * every path for a goal and recounts. Bubbles are keyed by type name joined with an ID and are
 * created lazily by getBubble(). init() must run before any other call.
 */
package com.briradex.engine;

import com.briradex.engine.ui.elements.Bubble;
import com.briradex.engine.ui.elements.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BubbleGuide {

	Map<String, Bubble> bubbles;
	List<BubblePath> paths;
	EngineController engine;

	public BubbleGuide(EngineController engine) {
		this.engine = engine;
	}

	public void init() {
		bubbles = new HashMap<String, Bubble>();

		for (int i = 0; i < BubbleType.values().length; i++) {

			Bubble bubble = new Bubble(engine, BubbleType.values()[i]);
			// The literal "-1" gives the same key as getBubble(type, -1), because type.name() + -1
			// also produces "...-1". These bubbles are therefore the shared ones counted for
			// intermediate path steps.
			bubbles.put(BubbleType.values()[i].name() + "-1", bubble);
		}

		paths = new ArrayList<BubblePath>();
	}

	public void update(float delta) {

	}

	public void registerPath(List<BubbleType> bubbleTypes,
			BubbleGoalType bubbleGoalType) {
		BubblePath bp = new BubblePath(bubbleTypes, bubbleGoalType);
		paths.add(bp);
		updateBubbles();
	}

	public void registerPath(List<BubbleType> bubbleTypes,
			BubbleGoalType bubbleGoalType, int BubbleGoalID) {
		// A path registered without an ID keeps goal ID -1, so its last step shares the
		// intermediate bubble for that type.
		BubblePath bp = new BubblePath(bubbleTypes, bubbleGoalType, BubbleGoalID);
		paths.add(bp);
		updateBubbles();
	}

	/**
	 * getBubble() creates the bubble if it is absent, so a button can be attached before any path
	 * reaches it.
	 */
	public void registerButton(BubbleType bubbleType, Button button, int BubbleGoalID) {
		Bubble b = getBubble(bubbleType, BubbleGoalID);
		b.setReferentButton(button);
	}
	
	public void adjustButton(BubbleType bubbleType, int BubbleGoalID, float x, float y, float xAdjust, float yAdjust) {
		Bubble b = getBubble(bubbleType, BubbleGoalID);
		b.setAdjustments(x, y, xAdjust, yAdjust);
	}

	public void view(BubbleGoalType bubbleGoalType, int BubbleGoalID) {

		boolean found = false;

		for (BubblePath bp : paths) {
			if(bp.bubbleGoalID == BubbleGoalID && bp.goal == bubbleGoalType) {
				found = true;
			}
		}

		// was it actually a valid path?
		if (found) {

			List<BubblePath> rem = new ArrayList<BubblePath>();

			for (BubblePath bp : paths) {

				if (bp.bubbleGoalID == BubbleGoalID
						&& bp.goal == bubbleGoalType) {
					rem.add(bp);
				} 
			}

			// Matches are collected first and removed afterwards, so paths is not changed while it
			// is being iterated.
			for (BubblePath p : rem) {
				paths.remove(p);
			}

			updateBubbles();

		}

	}

	public void updateBubbles() {

		for (Map.Entry<String, Bubble> entry : bubbles.entrySet()) {
			entry.getValue().setCount(0);
		}

		for (BubblePath p : paths) {
				for (BubbleType t : p.types) {
					// The last type of a path is counted under the goal ID, and every earlier step
					// under -1. For example, badgeAdded(7) adds one each to MENU-1,
					// ACHIEVEMENTS-1, ACH_EARNED-1 and ACH_BADGES-1, and one to SPECIFIC_BADGE7.
					// An earlier step equal to the last type also goes under the goal ID.
					if (t == p.types.get(p.types.size() - 1)) {
						getBubble(t, p.bubbleGoalID).addCount();
					} else {
						getBubble(t, -1).addCount();
					}
				}
		}
		
		// Only paths that pass through MENU raise this badge. Message paths start at MESSAGE_MENU,
		// so they do not.
		engine.actionResolver.setHomescreenBadgeCount(getBubble(BubbleGuide.BubbleType.MENU, -1).getCount());

	}

	public void badgeAdded(int bubbleGoalID) {
		List<BubbleGuide.BubbleType> path = new ArrayList<BubbleGuide.BubbleType>();
		path.add(BubbleGuide.BubbleType.MENU);
		path.add(BubbleGuide.BubbleType.ACHIEVEMENTS);
		path.add(BubbleGuide.BubbleType.ACH_EARNED);
		path.add(BubbleGuide.BubbleType.ACH_BADGES);
		path.add(BubbleGuide.BubbleType.SPECIFIC_BADGE);
		registerPath(path, BubbleGoalType.SPECIFIC_BADGE, bubbleGoalID);
	}

	public void titleAdded(int bubbleGoalID) {
		List<BubbleGuide.BubbleType> path = new ArrayList<BubbleGuide.BubbleType>();
		path.add(BubbleGuide.BubbleType.MENU);
		path.add(BubbleGuide.BubbleType.ACHIEVEMENTS);
		path.add(BubbleGuide.BubbleType.ACH_EARNED);
		path.add(BubbleGuide.BubbleType.ACH_TITLES);
		path.add(BubbleGuide.BubbleType.SPECIFIC_TITLE);
		registerPath(path, BubbleGoalType.SPECIFIC_TITLE, bubbleGoalID);
	}
	
	public void challengeAdded(int bubbleGoalID) {
		List<BubbleGuide.BubbleType> path = new ArrayList<BubbleGuide.BubbleType>();
		path.add(BubbleGuide.BubbleType.MENU);
		path.add(BubbleGuide.BubbleType.CHALLENGES);
		path.add(BubbleGuide.BubbleType.CH_PENDING);
		path.add(BubbleGuide.BubbleType.SPECIFIC_CHALLENGE);
		registerPath(path, BubbleGoalType.SPECIFIC_CHALLENGE, bubbleGoalID);
	}
	
	public void privateMessageAdded(int bubbleGoalID) {
		List<BubbleGuide.BubbleType> path = new ArrayList<BubbleGuide.BubbleType>();
		path.add(BubbleGuide.BubbleType.MESSAGE_MENU);
		path.add(BubbleGuide.BubbleType.MESSAGE_TAB_OVERVIEW);
		path.add(BubbleGuide.BubbleType.SPECIFIC_MESSAGE_THREAD);
		registerPath(path, BubbleGoalType.SPECIFIC_MESSAGE_THREAD, bubbleGoalID);
	}
	
	public void levelAdded() {
		
	}

	/**
	 * Example keys: MENU with ID 12 gives "MENU12"; with ID -1 it gives "MENU-1".
	 */
	public Bubble getBubble(BubbleGuide.BubbleType type, int BubbleGoalID) {
		if (!bubbles.containsKey(type.name() + BubbleGoalID)) {
			Bubble b = new Bubble(engine, type);
			bubbles.put(type.name() + BubbleGoalID, b);
		}

		return bubbles.get(type.name() + BubbleGoalID);
	}

	public enum BubbleType {
		MENU,
		MENU_AVATAR,
		CHALLENGES,
		CH_PENDING,
		CH_COMPLETE,
		ACHIEVEMENTS,
		ACH_EARNED,
		ACH_TITLES,
		ACH_BADGES,
		SPECIFIC_BADGE,
		SPECIFIC_TITLE,
		SPECIFIC_CHALLENGE,
		PRIVATE_MESSAGES,
		SPECIFIC_MESSAGE_THREAD,
		MESSAGE_MENU,
		MESSAGE_TAB_OVERVIEW
	}

	public enum BubbleGoalType {
		TITLES,
		BADGES,
		USER,
		SPECIFIC_TITLE,
		SPECIFIC_BADGE,
		SPECIFIC_CHALLENGE,
		SPECIFIC_MESSAGE_THREAD
	}

	class BubblePath {
		List<BubbleGuide.BubbleType> types;
		BubbleGoalType goal;
		int bubbleGoalID;

		public BubblePath(List<BubbleGuide.BubbleType> types,
				BubbleGoalType goal) {
			this.types = types;
			this.goal = goal;
			this.bubbleGoalID = -1;
		}
		
		public BubblePath(List<BubbleGuide.BubbleType> types,
				BubbleGoalType goal, int bubbleGoalID) {
			this.types = types;
			this.goal = goal;
			this.bubbleGoalID = bubbleGoalID;
		}
	}

}
