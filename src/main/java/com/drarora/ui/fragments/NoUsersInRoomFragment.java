/*
 * Alone-in-room popup built on MessagePopupFragment, which holds the message and the button and
 * place helpers and calls renderButtons and checkButtons. The two buttons are created in init,
 * placed on each open in fractions of the popup, and drawn and polled through those hooks.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.elements.Button;

/**
 * Popup shown after a few seconds alone in a room: it offers the room list, and "Don't show again"
 * turns the popup off in the user's preferences.
 */
public class NoUsersInRoomFragment extends MessagePopupFragment {

	Button roomList;
	Button dontShow;

	public NoUsersInRoomFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type, "Nobody else is in this room right now. Try a busier one!", 0.82f);
	}

	@Override
	public void init() {
		super.init();
		roomList = button("Find a room", Colors.get("buttonBlue"));
		roomList.setIcon(engine.game.assetProvider.roomHome);
		roomList.setIconShrinker(0.2f);
		dontShow = button("Don't show again", new Color(0.3f, 0.3f, 0.3f, 1f));
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);
		// The arguments read as fractions of the popup (x, y, width, height). For example, 0.2
		// plus 0.6 leaves 0.2 on each side, so the button is centred.
		place(roomList, 0.2f, 0.32f, 0.6f, 0.14f);
		place(dontShow, 0.25f, 0.08f, 0.5f, 0.1f);
	}

	@Override
	void renderButtons(SpriteBatch batch, float delta) {
		renderButton(batch, delta, roomList, engine.game.assetProvider.fontScaleMedium);
		renderButton(batch, delta, dontShow, engine.game.assetProvider.fontScaleSmall);
	}

	@Override
	void checkButtons() {
		if (roomList.checkInput()) {
			// This popup closes before the room list opens, so it is not left underneath it.
			close();
			engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
		}
		else if (dontShow.checkInput()) {
			// Stored as a preference, so the choice outlasts this popup. The room itself stays as
			// it is.
			engine.userPrefs.setToggleableSetting(PrefType.NO_USERS_POPUP, false);
			close();
		}
	}
}
