/*
 * Three-button review popup on MessagePopupFragment. init creates the banner and buttons, and open
 * sizes the banner and places the buttons in fractions of the popup. checkButtons maps each button
 * to a value of the review-request preference before closing.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.elements.Button;

/**
 * Review reminder. "Rate" opens the store page and "Never" both stop further reminders; "Later"
 * and the close button keep the request on, so the reminder comes back on its usual cadence.
 */
public class ReviewFragment extends MessagePopupFragment {

	Button rate;
	Button later;
	Button never;

	public ReviewFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type, "Enjoying the chat? Please take a moment to rate us!", 0.75f);
	}

	@Override
	public void init() {
		super.init();
		setBanner("Rate us!", Colors.get("banner"));
		rate = button("Rate now", Colors.get("buttonBlue"));
		rate.setIcon(engine.game.assetProvider.starFull);
		rate.setIconShrinker(0.2f);
		later = button("Later", new Color(0.3f, 0.3f, 0.3f, 1f));
		never = button("Never", new Color(0.3f, 0.3f, 0.3f, 1f));
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);
		sizeBanner();
		place(rate, 0.2f, 0.3f, 0.6f, 0.14f);
		// Later and Never sit side by side along the bottom, each 40% of the width, with a 10% gap
		// between them.
		place(later, 0.05f, 0.06f, 0.4f, 0.1f);
		place(never, 0.55f, 0.06f, 0.4f, 0.1f);
	}

	@Override
	void renderButtons(SpriteBatch batch, float delta) {
		renderButton(batch, delta, rate, engine.game.assetProvider.fontScaleMedium);
		renderButton(batch, delta, later, engine.game.assetProvider.fontScaleSmall);
		renderButton(batch, delta, never, engine.game.assetProvider.fontScaleSmall);
	}

	@Override
	void checkButtons() {
		// The else-if chain means at most one button acts per frame, with Rate checked first.
		if (rate.checkInput()) {
			// The preference is cleared before the store page is started.
			engine.userPrefs.setShouldShowReviewRequest(false);
			engine.actionResolver.startRate();
			close();
		}
		else if (later.checkInput()) {
			// Writes true explicitly instead of leaving the preference untouched.
			engine.userPrefs.setShouldShowReviewRequest(true);
			close();
		}
		else if (never.checkInput()) {
			engine.userPrefs.setShouldShowReviewRequest(false);
			close();
		}
	}
}
