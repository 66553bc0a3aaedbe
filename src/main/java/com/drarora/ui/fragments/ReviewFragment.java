package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

/**
 * Review reminder. "Rate" opens the store page and "Never" both stop further reminders; "Later"
 * and the close button keep the request on, so the reminder comes back on its usual cadence.
 */
public class ReviewFragment extends PopupFragmentBase {

	Button close;
	Button rate;
	Button later;
	Button never;

	public ReviewFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		setBanner("Rate us!", Colors.get("banner"));

		rate = new Button(engine, 0, 0, 1, 1, false);
		rate.setTexture(engine.game.assetProvider.buttonShaded);
		rate.setIcon(engine.game.assetProvider.starFull);
		rate.setIconShrinker(0.2f);
		rate.setColor(Colors.get("buttonBlue"));
		rate.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		rate.setWobbleReact(true);
		rate.setTextAlignment(Align.center);
		rate.setLabel("Rate now");
		rate.setSound(engine.game.assetProvider.buttonSound);

		later = new Button(engine, 0, 0, 1, 1, false);
		later.setTexture(engine.game.assetProvider.buttonShaded);
		later.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
		later.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		later.setWobbleReact(true);
		later.setTextAlignment(Align.center);
		later.setLabel("Later");
		later.setSound(engine.game.assetProvider.buttonSound);

		never = new Button(engine, 0, 0, 1, 1, false);
		never.setTexture(engine.game.assetProvider.buttonShaded);
		never.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
		never.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		never.setWobbleReact(true);
		never.setTextAlignment(Align.center);
		never.setLabel("Never");
		never.setSound(engine.game.assetProvider.buttonSound);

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
		sizeBanner();
		rate.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.3f, currentBounds.width * 0.6f, engine.mindim * 0.14f, false);
		later.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.4f, engine.mindim * 0.1f, false);
		never.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.4f, engine.mindim * 0.1f, false);
		close.set(currentBounds.x + currentBounds.width - buttonHeight, currentBounds.y + currentBounds.height - buttonHeight * 0.95f, buttonHeight * 0.9f, buttonHeight * 0.9f, true);

		close.setWobbleReact(true);
		rate.setWobbleReact(true);
		later.setWobbleReact(true);
		never.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);

		batch.begin();
		batch.setColor(1f, 1f, 1f, 0.7f);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		rate.render(batch, delta);
		rate.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		later.render(batch, delta);
		later.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleSmall);
		never.render(batch, delta);
		never.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleSmall);
		close.render(batch, delta);

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
		engine.game.assetProvider.fontMain.draw(batch, "Enjoying the chat? Please take a moment to rate us!", currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.75f, currentBounds.width * 0.8f, Align.center, true);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

		if (close.checkInputWide()) {
			close();
		}
		else if (rate.checkInput()) {
			engine.userPrefs.setShouldShowReviewRequest(false);
			engine.actionResolver.startRate();
			close();
		}
		else if (later.checkInput()) {
			engine.userPrefs.setShouldShowReviewRequest(true);
			close();
		}
		else if (never.checkInput()) {
			engine.userPrefs.setShouldShowReviewRequest(false);
			close();
		}
	}
}
