/*
 * A two-button exit popup built on MessagePopupFragment. The message sits at 75% of the frame's
 * height. The buttons are laid out on each open, after the parent has set the frame for the
 * current orientation.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.elements.Button;

/**
 * Popup opened by a back press with nowhere left to go: "yes" leaves the app, "no" or the close
 * button only closes the popup.
 */
public class ExitFragment extends MessagePopupFragment {

	Button yep;
	Button naw;

	public ExitFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type, "Are you sure you want to exit?", 0.75f);
	}

	@Override
	public void init() {
		super.init();
		yep = button("yes", Colors.get("buttonBlue"));
		naw = button("no", Colors.get("buttonBlue"));
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);
		// Each button is 40% of the frame wide, starting at 5% and at 55%, which leaves 5% margins
		// and a 10% gap.
		place(yep, 0.05f, 0.2f, 0.4f, 0.14f);
		place(naw, 0.55f, 0.2f, 0.4f, 0.14f);
	}

	@Override
	void renderButtons(SpriteBatch batch, float delta) {
		renderButton(batch, delta, yep, engine.game.assetProvider.fontScaleLarge);
		renderButton(batch, delta, naw, engine.game.assetProvider.fontScaleLarge);
	}

	@Override
	void checkButtons() {
		if (yep.checkInput()) {
			close();
			engine.exit();
		}
		else if (naw.checkInput()) {
			close();
		}
	}
}
