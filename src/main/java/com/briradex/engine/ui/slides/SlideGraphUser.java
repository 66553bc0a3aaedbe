/*
 * Builds one selectable user row with a name, a placeholder avatar and a check button that mirrors
 * the user's isSelected flag. The row never expands, because open, close and their update steps
 * are empty. A tap records an analytics event and flips the flag, and the matching select or
 * deSelect call swaps the check texture so the flag and the texture stay in step. updateUi places
 * the shadow, avatar and check button from the row size, and render draws them without any
 * tweening.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.FacebookIcon;
import com.briradex.engine.orm.GraphUserNq;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlideGraphUser extends SlideBase {

	// Modules

	public GraphUserNq user;
	public FacebookIcon icon;

	public Rectangle avatarBounds;
	public Button checkButton;
	boolean isGrayedOut;

	// Setup

	public SlideGraphUser(EngineController engine) {
		super(engine);
	}

	public void init(GraphUserNq user, float x, float y, float width, Pane parentPane, int index) {
		this.user = user;
		title = user.getName();

		// Names longer than 15 characters become their first 14 plus a hyphen. For example, a
		// 20-character name becomes 15 characters.
		if (title.length() > 15) {
			title = title.substring(0, 14) + "-";
		}

		this.setParentPane(parentPane);

		isOpen = false;
		opening = false;
		closing = false;
		openAge = 0f;
		wobbleIntensity = 0f;

		float height = width * 0.16f;
		y = y - height;

		// Margins for touch events
		marginBounds.set(x, y, width, height);

		// Padding within margins
		marginX = width * 0.04f;
		marginY = height * 0.08f;

		depressed = false;

		buttons = new ArrayList<Button>();

		// Our object's content bounds
		drawBounds.set(x + marginX, y + marginY, width - (marginX * 2), height - (marginY * 2));
		bounds.set(drawBounds);

		avatarBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.02f), drawBounds.y + (drawBounds.height * 0.05f),
				drawBounds.height * 0.9f, drawBounds.height * 0.9f);

		shadowBounds = new Rectangle(0f, 0f, 0f, 0f);

		sound = engine.game.assetProvider.buttonSound;
		// A square check box of 80% of the content height near the right edge. Its color is set to
		// black.
		checkButton = new Button(engine, drawBounds.x + (drawBounds.width * 0.87f), drawBounds.y + (drawBounds.height * 0.1f),
				drawBounds.height * 0.8f, drawBounds.height * 0.8f, false);
		// Starts checked or unchecked to match the user's stored isSelected flag.
		checkButton.setTexture(user.isSelected ? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
		checkButton.setColor(new Color(0f, 0f, 0f, 1f));
		checkButton.setWobbleReact(true);
		checkButton.setLabel(" ");
		checkButton.setSound(engine.game.assetProvider.buttonSound);
	}

	// Accessors

	@Override
	public void lockOpen() {

	}

	@Override
	public void updateUi(float x, float y, float width, float alpha) {
		updateOverscrollAlpha(alpha);
		// A locked row collapses from 16% to 2% of the width; for example, width 500 gives 10
		// instead of 80. The margins from init are not recomputed here.
		float height = width * 0.16f;

		if (locked) {
			height = width * 0.02f;
		}

		y = y - height;

		// Margins for touch events
		marginBounds.set(x, y, width, height);

		// Our object's content bounds
		drawBounds.set(x + marginX, y + marginY, width - (marginX * 2), height - (marginY * 2));
		bounds.set(drawBounds);

		// The shadow is centered on the content area, 1.3% wider and 11.7% taller. For example,
		// content 460 by 64 gives a shadow about 466 by 71.5, offset by half of each excess. The
		// touch area (fullBounds) is the whole shadow.
		float shadowWidth = drawBounds.width * 1.013f;
		float shadowHeight = drawBounds.height * 1.117f;

		shadowBounds.set(drawBounds.x - ((shadowWidth - drawBounds.width) * 0.5f), drawBounds.y - ((shadowHeight - drawBounds.height) * 0.5f), shadowWidth,
				shadowHeight);

		avatarBounds.set(drawBounds.x + (drawBounds.width * 0.02f), drawBounds.y + (drawBounds.height * 0.05f), drawBounds.height * 0.9f,
				drawBounds.height * 0.9f);
		checkButton.set(drawBounds.x + (drawBounds.width * 0.88f), drawBounds.y + (drawBounds.height * 0.1f));

		fullBounds.set(shadowBounds.x, shadowBounds.y, shadowBounds.width, shadowBounds.height);
	}

	@Override
	public void render(SpriteBatch batch, float alpha) {
		// Primary Bounds
		batch.setColor(color);

		// The pressed tint replaces the normal color for the shadow drawn next.
		if (depressed) {
			batch.setColor(depressedColor);
		}

		// Shadow
		batch.draw(engine.game.assetProvider.slideShadow, shadowBounds.x, shadowBounds.y, shadowBounds.width, shadowBounds.height);

		engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		// The title is drawn in black at medium scale, starting 20% in to clear the avatar. The
		// same placeholder avatar is drawn for every user.
		engine.game.assetProvider.fontMain.draw(batch, title, drawBounds.x + (drawBounds.width * 0.2f), drawBounds.y + (drawBounds.height * 0.6f),
				drawBounds.width * 0.8f, Align.topLeft, true);

		// Avatar
		batch.draw(engine.game.assetProvider.mysteryAvatar, avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);

		// Button
		checkButton.render(batch, alpha);
	}

	/**
	 * Handles click events on the object
	 */

	@Override
	public void onOpenClicked() {
		// The analytics label records the new state, and the flag is then flipped through deSelect
		// or select.
		if (user.isSelected) {
			engine.actionResolver.trackEvent("Main-Friends", "Facebook Friend", "Deselected");
			deSelect();
		}
		else {
			engine.actionResolver.trackEvent("Main-Friends", "Facebook Friend", "Selected");
			select();
		}
	}

	/**
	 * select and deSelect are the methods that both set the flag and swap the check texture, which
	 * keeps the two in step.
	 */
	public void select() {
		user.isSelected = true;
		checkButton.setTexture(engine.game.assetProvider.checkYes);
	}

	public void deSelect() {
		user.isSelected = false;
		checkButton.setTexture(engine.game.assetProvider.checkNo);
	}

	@Override
	public void updateInput() {
		if (checkInput()) {
			onOpenClicked();
		}
	}

	/**
	 * Left empty, along with close, so a tap only toggles selection and the row never expands.
	 */
	@Override
	public void open() {

	}

	@Override
	public void close() {

	}

	@Override
	public void updateOpen(float alpha, boolean fromRender) {
		// Anything that should happen while it opens
	}

	@Override
	public void updateClose(float alpha, boolean fromRender) {
		// Anything that should happen while it closes
	}
}
