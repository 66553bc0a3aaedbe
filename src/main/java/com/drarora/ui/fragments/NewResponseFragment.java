/*
 * Popup form for writing a reply. init builds the reply button, the close button and a text field
 * once, and open lays them out inside the popup bounds for the current orientation. render and
 * updateInput then run every frame. render copies the field's focus into enteringMessage, and
 * updateInput reads it to decide whether a touch only puts the keyboard away and whether the close
 * button may react. The reply button and the field's own submit action both go through
 * validateAndSubmit, which checks the length and hands the text and the focused wall post to the
 * network manager.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

/**
 * Popup for a reply to the focused wall post (set by the post's reply button before opening).
 * Same layout and flow as NewPostFragment, without the picture: replies carry text only. The
 * dispatch handler closes it once the server accepts the reply.
 */
public class NewResponseFragment extends PopupFragmentBase {

	Button submit, close;
	InputField messageField;
	/**
	 * Copied from the field's focus in render and cleared by removeKeyboardFocus. updateInput
	 * reads it to choose between dismissing the keyboard and handling the close button.
	 */
	boolean enteringMessage;

	public NewResponseFragment(EngineController initEngine, EngineController.FragmentStateType type) {
		super(initEngine, type);
	}

	@Override
	public void init() {
		super.init();

		// Created at the origin with unit size; open gives it its real position and size for the
		// current orientation.
		submit = new Button(engine, 0f, 0f, 1f, 1f, false);
		submit.setColor(engine.specializer.getSpecializedColor(2));
		submit.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1f));
		submit.setTexture(engine.game.assetProvider.buttonShaded);
		submit.setIcon(engine.game.assetProvider.replyArrow);
		submit.setIconShrinker(0.13f);
		submit.setWobbleReact(true);
		submit.setIgnoreIconForText(true);
		submit.setLabel("Reply");
		submit.setSound(engine.game.assetProvider.buttonSound);

		close = new Button(engine, 0f, 0f, 1f, 1f, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1f, 1f, 1f, 1f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);

		messageField = new InputField(engine);
		messageField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		// open sets the field's bounds again from the popup bounds, so these values only last
		// until the first open.
		messageField.set(engine.width * 0.10f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
		messageField.setPlaceholderContent("Reply");
		// 345 is also the upper bound validateAndSubmit checks, so typed text cannot go past what
		// is accepted.
		messageField.setMaxChars(345);
		messageField.setNormalFontColor(new Color(0f, 0f, 0f, 1f));
		messageField.setPlaceholderFontColor(new Color(0f, 0f, 0f, 0.4f));

		background = engine.game.assetProvider.pane;
		setBanner("Reply", Colors.get("banner"));
	}

	@Override
	public void open(boolean fromFragment) {
		super.open(fromFragment);

		// The same formula RoomHeaderFragment uses for its bar height. The close button below is a
		// square of 0.9 bars in the top-right corner.
		float barHeight = engine.mindim * 0.078f;
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.5f, engine.width * 0.6f, engine.height * 0.46f);
			submit.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.4f, engine.mindim * 0.11f, false);
		}
		else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.5f, engine.width * 0.9f, engine.height * 0.48f);
			submit.set(currentBounds.x + currentBounds.width * 0.20f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.6f, engine.mindim * 0.11f, false);
		}
		close.set(currentBounds.x + currentBounds.width - barHeight, currentBounds.y + currentBounds.height - barHeight * 0.95f, barHeight * 0.9f, barHeight * 0.9f, true);
		// Without a picture chooser the field takes the space between the submit button and the banner.
		messageField.set(currentBounds.x + currentBounds.width * 0.05f, submit.bounds.y + submit.bounds.height + currentBounds.height * 0.05f,
				currentBounds.width * 0.9f, currentBounds.height * 0.75f - barHeight - submit.bounds.height);
		// With a popup 400 high, a bar of 40 and a submit button 60 high, the field set above is
		// 400*0.75-40-60 = 200 high and starts 20 above the button's top, leaving the top of the
		// popup to the banner.
		messageField.setTopPadding(engine.mindim * 0.04f);
		messageField.setFontScale(engine.game.assetProvider.fontScaleSmall * 1.2f);
		close.setWobbleReact(true);
		submit.setWobbleReact(true);
		sizeBanner();
	}

	@Override
	public void close() {
		super.close();
		// Clearing the text after closing means the next reply starts with an empty field; an
		// abandoned draft is discarded.
		messageField.setContent("");
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		// Refreshed every frame, before drawing, so the next updateInput knows whether the field
		// holds focus.
		enteringMessage = messageField.isHasFocus();

		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		submit.render(batch, delta);
		submit.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		close.render(batch, delta);
		// Resets the batch tint before the field draws, so no colour left over from the buttons
		// carries into it.
		batch.setColor(1f, 1f, 1f, 1f);
		messageField.render(batch, engine.game.assetProvider.fontMain, delta);
		batch.end();
	}

	public void removeKeyboardFocus() {
		messageField.removeFocus(false);
		enteringMessage = false;
		// Also hides the on-screen keyboard, so the field and the system keyboard end in the same
		// state.
		Gdx.input.setOnscreenKeyboardVisible(false);
	}

	public void validateAndSubmit() {
		// The keyboard goes away in every case, including when the length alert is shown instead
		// of submitting.
		removeKeyboardFocus();
		String content = messageField.getContent();
		// The range is inclusive: one character is rejected and 345 is accepted. The content is
		// not trimmed, so two spaces pass.
		if (content.length() >= 2 && content.length() <= 345) {
			// The reply is tied to whichever post the wall manager has in focus. The popup itself
			// stays open under the waiting overlay.
			engine.netManager.submitNewWallResponse(content, engine.wallManager.getFocusWallPost());
			engine.startWaitingOverlay("Submitting reply...");
		}
		else {
			engine.alertManager.alert("Reply must be between 2 and 345 characters.");
		}
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

		// A touch above the field while typing only puts the keyboard away.
		if (enteringMessage && Gdx.input.justTouched() && (engine.height - Gdx.input.getY() > messageField.getHeight() + messageField.getY())) {
			// The condition turns Gdx's top-down touch Y into bottom-up screen space before
			// comparing it with the field's top edge. Returning skips the buttons, so the same
			// touch cannot also press one.
			removeKeyboardFocus();
			return;
		}
		if (submit.checkInput()) {
			validateAndSubmit();
		}
		// Uses Gdx's frame delta rather than the delta passed in. The result tells whether the
		// field consumed the input this frame.
		boolean isInputInterceptedByForm = messageField.updateInput(Gdx.graphics.getDeltaTime(), false);
		if (messageField.wasSubmitFired()) {
			validateAndSubmit();
		}
		// Close only reacts when the field neither took the input nor had focus, so a tap near the
		// corner while typing does not discard the draft.
		if (!isInputInterceptedByForm && !enteringMessage) {
			if (close.checkInputWide()) {
				close();
			}
		}
	}
}
