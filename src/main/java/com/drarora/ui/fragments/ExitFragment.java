package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

/**
 * Popup opened by a back press with nowhere left to go: "yes" leaves the app, "no" or the close
 * button only closes the popup.
 */
public class ExitFragment extends PopupFragmentBase {

	Button close;
	Button yep;
	Button naw;

	public ExitFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		yep = new Button(engine, 0, 0, 1, 1, false);
		yep.setTexture(engine.game.assetProvider.buttonShaded);
		yep.setColor(Colors.get("buttonBlue"));
		yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		yep.setWobbleReact(true);
		yep.setTextAlignment(Align.center);
		yep.setLabel("yes");
		yep.setSound(engine.game.assetProvider.buttonSound);

		naw = new Button(engine, 0, 0, 1, 1, false);
		naw.setTexture(engine.game.assetProvider.buttonShaded);
		naw.setColor(Colors.get("buttonBlue"));
		naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		naw.setWobbleReact(true);
		naw.setTextAlignment(Align.center);
		naw.setLabel("no");
		naw.setSound(engine.game.assetProvider.buttonSound);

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

		// Same frame as the general popup, in both orientations.
		float buttonHeight = engine.mindim * 0.078f;
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
		}
		else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
		}
		yep.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.2f, currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
		naw.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.2f, currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
		close.set(currentBounds.x + currentBounds.width - buttonHeight, currentBounds.y + currentBounds.height - buttonHeight * 0.95f, buttonHeight * 0.9f, buttonHeight * 0.9f, true);

		close.setWobbleReact(true);
		yep.setWobbleReact(true);
		naw.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);

		batch.begin();
		batch.setColor(1f, 1f, 1f, 0.7f);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		yep.render(batch, delta);
		yep.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
		naw.render(batch, delta);
		naw.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
		close.render(batch, delta);

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
		engine.game.assetProvider.fontMain.draw(batch, "Are you sure you want to exit?", currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.75f, currentBounds.width * 0.8f, Align.center, true);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

		// The close button is tested first; a touch it takes reaches no other button.
		if (close.checkInputWide()) {
			close();
		}
		else if (yep.checkInput()) {
			close();
			engine.exit();
		}
		else if (naw.checkInput()) {
			close();
		}
	}
}
