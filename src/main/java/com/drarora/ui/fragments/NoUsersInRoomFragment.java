package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

/**
 * Popup shown after a few seconds alone in a room: it offers the room list, and "Don't show again"
 * turns the popup off in the user's preferences.
 */
public class NoUsersInRoomFragment extends PopupFragmentBase {

	Button close;
	Button roomList;
	Button dontShow;

	public NoUsersInRoomFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		roomList = new Button(engine, 0, 0, 1, 1, false);
		roomList.setTexture(engine.game.assetProvider.buttonShaded);
		roomList.setIcon(engine.game.assetProvider.roomHome);
		roomList.setIconShrinker(0.2f);
		roomList.setColor(Colors.get("buttonBlue"));
		roomList.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		roomList.setWobbleReact(true);
		roomList.setTextAlignment(Align.center);
		roomList.setLabel("Find a room");
		roomList.setSound(engine.game.assetProvider.buttonSound);

		dontShow = new Button(engine, 0, 0, 1, 1, false);
		dontShow.setTexture(engine.game.assetProvider.buttonShaded);
		dontShow.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
		dontShow.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		dontShow.setWobbleReact(true);
		dontShow.setTextAlignment(Align.center);
		dontShow.setLabel("Don't show again");
		dontShow.setSound(engine.game.assetProvider.buttonSound);

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1f, 1f, 1f, 1f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		float buttonHeight = engine.mindim * 0.078f;
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
		}
		else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
		}
		roomList.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.32f, currentBounds.width * 0.6f, engine.mindim * 0.14f, false);
		dontShow.set(currentBounds.x + currentBounds.width * 0.25f, currentBounds.y + currentBounds.height * 0.08f, currentBounds.width * 0.5f, engine.mindim * 0.1f, false);
		close.set(currentBounds.x + currentBounds.width - buttonHeight, currentBounds.y + currentBounds.height - buttonHeight * 0.95f, buttonHeight * 0.9f, buttonHeight * 0.9f, true);

		close.setWobbleReact(true);
		roomList.setWobbleReact(true);
		dontShow.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);

		batch.begin();
		batch.setColor(1f, 1f, 1f, 0.7f);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		roomList.render(batch, delta);
		roomList.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		dontShow.render(batch, delta);
		dontShow.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleSmall);
		close.render(batch, delta);

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
		engine.game.assetProvider.fontMain.draw(batch, "Nobody else is in this room right now. Try a busier one!", currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.82f, currentBounds.width * 0.8f, Align.center, true);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

		if (close.checkInputWide()) {
			close();
		}
		else if (roomList.checkInput()) {
			close();
			engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
		}
		else if (dontShow.checkInput()) {
			engine.userPrefs.setToggleableSetting(PrefType.NO_USERS_POPUP, false);
			close();
		}
	}
}
