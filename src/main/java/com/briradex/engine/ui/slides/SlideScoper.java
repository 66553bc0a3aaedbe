/*
 * Draws a row of equal-width tabs, one Button per title, and tracks which tab is selected through
 * scopeIndex. init builds the buttons and tab rectangles from the titles, setIcons then styles the
 * buttons with the parent pane's colour, and updateUi lays the row out again whenever its position
 * or width changes. updateInput polls every button and stores the index of the one released, and
 * render uses that index to tint the selected tab and lower its label. The titles, rectangles and
 * scopeButtons lists are walked with one shared index, so they must keep the same length and
 * order.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;
import java.util.List;

public class SlideScoper extends SlideBase {

	float fontSize;
	public List<String> titles;
	public List<Rectangle> rectangles;
	public List<Button> scopeButtons;
	public Button mainButton;

	/**
	 * Every bounds rectangle starts empty and rectangles stays null until init, so the slide must
	 * go through init before it is laid out or rendered.
	 */
	public SlideScoper(EngineController engine) {
		super(engine);

		drawBounds = new Rectangle(0, 0, 0, 0);
		bounds = new Rectangle(0, 0, 0, 0);
		marginBounds = new Rectangle(0, 0, 0, 0);
		fullBounds = new Rectangle(0, 0, 0, 0);
		extraDrawBounds = new Rectangle(0, 0, 0, 0);
		extraTargetBounds = new Rectangle(0, 0, 0, 0);
		color = new Color(1, 1, 1, 1);
		depressedColor = new Color(0.9f, 0.9f, 0.9f, 1f);
		background = engine.game.assetProvider.atlas.findRegion("ui/slideBg");
		lastTouch = new Vector2(0, 0);
		screenWasTouched = false;
		locked = false;
		setScopeIndex(0);
		scopeLevel = 0;
		scopeButtons = new ArrayList<Button>();
		size = 0;
	}

	private int scopeIndex;
	/**
	 * At scope level 1 updateUi narrows the tab row to the middle 60% of the given width; any
	 * other value uses the full width.
	 */
	int scopeLevel;
	int size;

	/**
	 * Icons are matched to buttons by position, so the list needs at least one icon per button,
	 * and the colours come from parentPane, which init sets, so call this after init. The pressed
	 * colour is the pane colour at 80% brightness, e.g. r 0.5 becomes 0.4.
	 */
	public void setIcons(List<TextureRegion> icons) {
		int i = 0;
		for (Button b : scopeButtons) {
			b.setTexture(engine.game.assetProvider.button);
			b.setIcon(icons.get(i));
			b.setIconShrinker(0.11f);
			b.setColor(parentPane.color);
			b.setColorDepressed(new Color(parentPane.color.r * 0.8f, parentPane.color.g * 0.8f, parentPane.color.b * 0.8f, 1));
			b.setWobbleReact(true);
			b.setSound(engine.game.assetProvider.buttonSound);
			b.setTextAlignment(10);
			i++;
		}
	}

	public void init(List<String> titles, float x, float y, float width, Pane parentPane) {
		// toggleEntries fixes how many columns the width is split into and which font scale the
		// labels use.
		toggleEntries = titles.size();
		this.titles = titles;
		this.setParentPane(parentPane);
		int i = 0;
		for (String title : titles) {
			// The buttons are created at drawBounds as it stands before init sets it further down,
			// so on a first call they start at zero size; updateUi later moves each one onto its
			// tab rectangle.
			Button b = new Button(engine, drawBounds.x, drawBounds.y + (drawBounds.height * 0.72f), drawBounds.width, drawBounds.height * 0.2f, false);
			b.setLabel(titles.get(i));
			// Titles are matched ignoring case; Badges and Titles only get a bubble when they are
			// one of exactly two tabs, and any other title gets none.
			if (title.equalsIgnoreCase("Earned")) {
				b.registerWithBubble(BubbleGuide.BubbleType.ACH_EARNED, -1);
				engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.ACH_EARNED, -1, engine.width * -0.00f, engine.height * 0.007f, 0, 0);

			} else if (title.equalsIgnoreCase("Badges") && titles.size() == 2) {
				b.registerWithBubble(BubbleGuide.BubbleType.ACH_BADGES, -1);
				engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.ACH_BADGES, -1, engine.width * -0.00f, engine.height * 0.007f, 0, 0);

			} else if (title.equalsIgnoreCase("Titles") && titles.size() == 2) {
				b.registerWithBubble(BubbleGuide.BubbleType.ACH_TITLES, -1);
				engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.ACH_TITLES, -1, engine.width * -0.00f, engine.height * 0.007f, 0, 0);
			} else if (title.equalsIgnoreCase("Pending")) {
				b.registerWithBubble(BubbleGuide.BubbleType.CH_PENDING, -1);
				engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.CH_PENDING, -1, engine.width * -0.00f, engine.height * 0.007f, 0, 0);
			} else if (title.equalsIgnoreCase("Completed")) {
				b.registerWithBubble(BubbleGuide.BubbleType.CH_COMPLETE, -1);
				engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.CH_COMPLETE, -1, engine.width * -0.00f, engine.height * 0.007f, 0, 0);
			}
			this.scopeButtons.add(b);
			i++;
		}
		this.openAge = 0;
		this.wobbleIntensity = 0;
		// The row is 16% as tall as it is wide and hangs below y, which is its top edge: width 500
		// gives height 80 and a bottom edge at y minus 80.
		float height = width * 0.16f;
		y -= height;
		marginBounds.set(x, y, width, height);
		marginX = width * 0.00f;
		marginY = height * 0.00f;
		depressed = false;
		buttons = new ArrayList<Button>();
		drawBounds.set(x + marginX, y + marginY, width - marginX * 2f, height - marginY * 2f);
		bounds.set(drawBounds);
		sound = engine.game.assetProvider.buttonSound;
		rectangles = new ArrayList<Rectangle>();
		int index = 0;
		for (String title : titles) {
			// Each tab gets an equal share: width 500 with 4 titles gives 125-wide rectangles at
			// x, x+125, x+250 and x+375.
			float rectWidth = width / toggleEntries;
			rectangles.add(new Rectangle(x + (index * (rectWidth)), y, rectWidth, height));
			index++;
		}
		fontSize = engine.game.assetProvider.fontScaleSmall;
		// More tabs means smaller labels: up to two tabs use the small scale, three the
		// extra-small and four or more the extra-extra-small.
		if (toggleEntries > 2) {
			fontSize = engine.game.assetProvider.fontScaleXSmall;
		}
		if (toggleEntries > 3) {
			fontSize = engine.game.assetProvider.fontScaleXXSmall;
		}
		fullBounds.set(marginBounds.x, this.extraDrawBounds.y, marginBounds.width, marginBounds.height + this.extraDrawBounds.height);
	}

	int toggleEntries;

	public void updateUi(float x, float y, float width) {
		// Example at scope level 1 with x 0 and width 500: the row starts at 100, is 300 wide and
		// 36 tall.
		if (scopeLevel == 1) {
			x += width * 0.2f;
			width = width * 0.6f;
		}
		// Here the height is 12% of the width, shorter than the 16% init uses.
		float height = width * 0.12f;
		y -= height;
		marginBounds.set(x, y, width, height);
		drawBounds.set(x + marginX, y + marginY, width - marginX * 2f, height - marginY * 2f);
		bounds.set(drawBounds);
		fullBounds.set(marginBounds.x, this.extraDrawBounds.y, marginBounds.width, marginBounds.height + this.extraDrawBounds.height);
		float sBoundsWidth = drawBounds.width * 1.013f;
		float sBoundsHeight = drawBounds.height * 1.117f;
		shadowBounds.set(drawBounds);
		float rectWidth = width / toggleEntries;
		int index = 0;
		for (String title : titles) {
			// the selected tab is shifted down slightly
			float opener = 0;
			if (index == this.getScopeIndex()) {
				opener = engine.height * 0.008f;
			}
			// Rectangles and buttons get identical geometry, so the rectangle used to place a
			// label always covers its button.
			rectangles.get(index).set(x + (index * (rectWidth)), y - opener, rectWidth, height);
			scopeButtons.get(index).set(x + (index * (rectWidth)), y - opener, rectWidth, height);
			index++;
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void open() {
	}

	@Override
	public void render(SpriteBatch batch, float dt) {
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		batch.setColor(1f, 1f, 1f, 1f);
		int i = 0;
		float uiScale;
		for (Rectangle r : rectangles) {
			batch.setColor(this.parentPane.color.r * 0.8f, this.parentPane.color.g * 0.8f, this.parentPane.color.b * 0.8f, 1);
			uiScale = 0;
			// The selected tab's label is lowered by 0.7% of the screen height, close to the 0.8%
			// drop updateUi gives its button.
			if (i == this.getScopeIndex()) {
				batch.setColor(this.parentPane.color);
				uiScale = engine.height * 0.007f;
			}
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			if (scopeButtons.size() > i) {
				batch.setColor(1f, 1f, 1f, 1f);
				if (i == this.getScopeIndex()) {
					// Only the selected button is drawn with a passed-in tint, the pane colour at
					// 80%; the others keep the colours set in setIcons.
					scopeButtons.get(i).renderWithColor(this.parentPane.color.cpy().mul(0.8f), batch, dt);
				} else {
					scopeButtons.get(i).render(batch, dt);
				}
				engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
				engine.game.assetProvider.fontMain.getData().setScale(fontSize);
				// The label box starts 30% into the tab and spans the remaining 70%, centred and
				// wrapped within it.
				engine.game.assetProvider.fontMain.draw(batch, titles.get(i), r.x + (r.width * 0.3f), r.y + (r.height * 0.65f) - uiScale, r.width * 0.7f, 1, true);
				scopeButtons.get(i).renderBubble(batch, dt);
			} else {
				// Fallback for a rectangle without a matching button: the label is drawn at medium
				// scale starting at the tab's right edge.
				batch.setColor(1f, 1f, 1f, 1f);
				engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
				engine.game.assetProvider.fontMain.draw(batch, titles.get(i), r.x + r.width, r.y + (r.height * 0.8f) - uiScale, r.width, 1, true);
			}
			i++;
		}
	}

	@Override
	public void updateInput() {
		int i = 0;

		// Each button is polled every frame; if more than one reports a release in the same frame,
		// the last one's index wins.
		for (Button b : scopeButtons) {
			if (b.checkInput()) {
				this.setScopeIndex(i);
				switch (engine.state.stateType) {
				default:
					break;
				}
			}
			i++;
		}
	}

	@Override
	public void cancelTouch() {
		// Clears the pressed flag on the slide and on the entries of buttons, which init leaves
		// empty; the tab buttons in scopeButtons are not reset here.
		close();
		depressed = false;
		for (Button but : buttons) {
			but.depressed = false;
		}
	}

	@Override
	public boolean justTouched() {
		boolean touched = false;
		if (Gdx.input.justTouched()) {
			lastTouch.x = Gdx.input.getX();
			// Input y counts from the top of the screen and bounds from the bottom, so y is
			// flipped before the contains test.
			lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
			if (bounds.contains(lastTouch.x, lastTouch.y)) {
				touched = true;
			}
		}

		return touched;
	}

	// true only when a touch that started inside the bounds is released there
	@Override
	public boolean checkInput() {
		boolean ret = true;
		if (Gdx.input.justTouched()) {
			lastTouch.x = Gdx.input.getX();
			lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
			if (bounds.contains(lastTouch.x, lastTouch.y)) {
				depressed = true;
			}
			screenWasTouched = true;
		} else if (Gdx.input.isTouched()) {
			lastTouch.x = Gdx.input.getX();
			lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
			screenWasTouched = true;
		} else {
			// On release, a press that began inside bounds and ends inside plays the sound and
			// returns true once. lastTouch is moved to -99,-99 and screenWasTouched stays set, so
			// on the next frame this branch finds the point outside bounds and clears both flags
			// instead of reporting a second click.
			if (screenWasTouched) {
				if (depressed && bounds.contains(lastTouch.x, lastTouch.y)) {
					depressed = true;
					lastTouch.x = -99;
					lastTouch.y = -99;
					if (sound != null && engine.userPrefs.isSoundOn() == true) {
						sound.play();
					}
					return ret;
				}
				depressed = false;
				screenWasTouched = false;
			}
		}
		return false;
	}

	public int getScopeLevel() {
		return scopeLevel;
	}

	public void setScopeLevel(int scopeLevel) {
		this.scopeLevel = scopeLevel;
	}

	public int getScopeIndex() {
		return scopeIndex;
	}

	public void setScopeIndex(int scopeIndex) {
		this.scopeIndex = scopeIndex;
	}

}
