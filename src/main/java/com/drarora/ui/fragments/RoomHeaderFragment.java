/*
 * Top bar that owns an UpdateVersionFragment and drives it by hand. The constructor creates it,
 * and init, open, render and updateInput each call into it alongside this fragment's own work.
 * open copies this bar's bounds into it and sizes its room label. The board button leads to the
 * wall screen for the current room's group.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.elements.Button;

/**
 * Bar along the top edge, left of the message and line menus: a board button that opens the
 * current room group's wall, and the room banner ("<room> <count>/<capacity>", opens the room
 * list). The banner's drawing and input are UpdateVersionFragment's; this fragment only lays it
 * out as a bar. It is not a popup itself, so it neither dims the room behind it nor takes the
 * back key.
 */
public class RoomHeaderFragment extends FragmentBase {

	UpdateVersionFragment banner;
	Button board;

	public RoomHeaderFragment(EngineController e, EngineController.FragmentStateType fst) {
		super(e, fst);
		// Created with the same engine and state type as this fragment. Here it is initialised,
		// laid out, drawn and given input only from this fragment's methods.
		banner = new UpdateVersionFragment(e, fst);
	}

	@Override
	public void init() {
		super.init();
		banner.init();

		board = new Button(engine, 0f, 0f, 1f, 1f, true);
		board.setIcon(engine.game.assetProvider.boardIcon);
		board.setColor(new Color(1f, 1f, 1f, 1f));
		board.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		board.setWobbleReact(true);
		board.setSound(engine.game.assetProvider.buttonSound);
	}

	@Override
	public void open(boolean force) {
		super.open(force);

		// Same bar height as the menus beside it; the bar ends where the message menu starts.
		float barHeight = engine.mindim * 0.078f;
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.5f, engine.height - barHeight, engine.width * 0.385f, barHeight);
		}
		else {
			currentBounds.set(0f, engine.height - barHeight, engine.width * 0.765f, barHeight);
		}
		// The board button is a square the bar's height at the bar's left end. The label starts
		// 0.1 bar heights to its right and fills the rest.
		board.set(currentBounds.x, currentBounds.y, barHeight, barHeight, false);
		banner.roomLabel.set(currentBounds.x + barHeight * 1.1f, currentBounds.y, currentBounds.width - barHeight * 1.1f, barHeight, false);
		// The banner takes this bar's bounds, so its input area matches the bar; both input bounds
		// are then recomputed.
		banner.currentBounds.set(currentBounds);
		banner.setInputBounds();
		setInputBounds();
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		// The background strip is drawn at 70% opacity; the tint is reset to opaque before the
		// board button draws.
		batch.setColor(1f, 1f, 1f, 0.7f);
		batch.draw(engine.game.assetProvider.roomTitleBack, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
		batch.setColor(1f, 1f, 1f, 1f);
		board.render(batch, delta);
		batch.end();
		// The banner is rendered outside this fragment's begin/end pair, after the background and
		// the board button.
		banner.render(batch, delta);
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// The banner gets input before the board button, every frame.
		banner.updateInput(delta);

		// The wall shown is the current room's group, so there is none outside a chat room or before the
		// server has listed the room groups.
		if (board.checkInput() && engine.roomManager.inValidRoom() && engine.roomManager.getCurrentRoom().getRoomGroup() != null) {
			// The focus group is set before the transition, so the wall screen opens on this
			// room's group.
			engine.wallManager.setFocusRoomGroup(engine.roomManager.getCurrentRoom().getRoomGroup());
			engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
		}
	}

	/**
	 * The banner's text is read from the current room on every frame; a change (room, user count,
	 * connection) only gives it a wobble so it is noticed. Safe before init.
	 */
	public void updateLabel() {
		if (initialized) {
			banner.roomLabel.setWobbleReact(true);
		}
	}

	public void onRoomJoined() {
		// Joining a room is one of the changes that makes the label wobble.
		updateLabel();
	}
}
