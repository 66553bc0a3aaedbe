/*
 * Base for small confirm popups. A subclass passes the message and its height to the constructor
 * and creates its buttons with button() in init. It positions them with place() after super.open
 * has set the frame, and supplies renderButtons and checkButtons. This class draws the frame
 * contents and routes touches, giving the close button first claim.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

/**
 * A popup in the general popup's frame, in both orientations: a close button at its top right that
 * takes a touch first, the popup's own shaded buttons and a centred message above them.
 */
abstract class MessagePopupFragment extends PopupFragmentBase {

	Button close;
	final String message;
	/** The message's top, as a share of the frame's height. */
	final float messageTop;

	MessagePopupFragment(EngineController engine, EngineController.FragmentStateType type, String message, float messageTop) {
		super(engine, type);
		this.message = message;
		this.messageTop = messageTop;
	}

	@Override
	public void init() {
		super.init();

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1f, 1f, 1f, 1f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
	}

	Button button(String label, Color color) {
		// Every call makes a new button with placeholder bounds; place sets its real ones.
		Button button = new Button(engine, 0, 0, 1, 1, false);
		button.setTexture(engine.game.assetProvider.buttonShaded);
		button.setColor(color);
		button.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		button.setWobbleReact(true);
		button.setTextAlignment(Align.center);
		button.setLabel(label);
		button.setSound(engine.game.assetProvider.buttonSound);
		return button;
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		// Same frame as the general popup, in both orientations.
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
		}
		else {
			// On a 1080x1920 portrait screen this gives a frame at 54, 422.4 that is 972 wide and
			// 1113.6 high.
			currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
		}
		float buttonHeight = engine.mindim * 0.078f;
		// The close button is 0.9 of the bar height. Its left edge is one full bar height in from
		// the frame's right edge, which leaves a tenth of that height as margin on the right. Its
		// top is 0.05 of the bar height below the frame's top.
		close.set(currentBounds.x + currentBounds.width - buttonHeight, currentBounds.y + currentBounds.height - buttonHeight * 0.95f, buttonHeight * 0.9f, buttonHeight * 0.9f, true);
		close.setWobbleReact(true);
	}

	/** Places a button at these shares of the frame; its height is a share of the screen's smaller side. */
	void place(Button button, float x, float y, float width, float height) {
		// With the 972 by 1113.6 frame at 54, 422.4 and mindim 1080, place(b, 0.05, 0.2, 0.4,
		// 0.14) gives x 102.6, y 645.12, width 388.8 and height 151.2.
		button.set(currentBounds.x + currentBounds.width * x, currentBounds.y + currentBounds.height * y, currentBounds.width * width, engine.mindim * height, false);
		button.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);

		AssetProviderBase assets = engine.game.assetProvider;
		batch.begin();
		// The subclass buttons and the close button draw after the batch tint is set to 70% alpha.
		batch.setColor(1f, 1f, 1f, 0.7f);
		assets.fontMain.setColor(1f, 1f, 1f, 1f);
		renderButtons(batch, delta);
		close.render(batch, delta);

		assets.fontMain.setColor(1f, 1f, 1f, 1f);
		assets.fontMain.getData().setScale(assets.fontScaleLarge);
		// The message is wrapped to 80% of the frame's width, starting at 10%, with its top at
		// messageTop of the frame's height.
		assets.fontMain.draw(batch, message, currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * messageTop, currentBounds.width * 0.8f, Align.center, true);
		batch.end();
	}

	/** Draws the popup's own buttons, each through renderButton. */
	abstract void renderButtons(SpriteBatch batch, float delta);

	void renderButton(SpriteBatch batch, float delta, Button button, float fontScale) {
		button.render(batch, delta);
		button.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, fontScale);
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

		// The close button is tested first; a touch it takes reaches no other button.
		if (close.checkInputWide()) {
			close();
		}
		else {
			checkButtons();
		}
	}

	/** Acts on a touch of the popup's own buttons. */
	abstract void checkButtons();
}
