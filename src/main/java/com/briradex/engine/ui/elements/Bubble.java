/*
 * Count badge drawn beside a rectangle: a wobbling Button with the number-bubble texture whose
 * label shows count. init builds that button, and setReferentButton calls init the first time it
 * is used. One of the two must run before draw is called with a count of 1 or more. While count is
 * below 1, draw renders nothing.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;

public class Bubble {
	
	boolean initialized = false;
	
	EngineController game;
	BubbleGuide.BubbleType type;
	
	float baseRadius;
	float lastX;
	float lastY;
	
	float hAdjuster;
	float wAdjuster;
	float xAdjuster;
	float yAdjuster;
	
	Button button;
	Button referentButton;
	int count;
	
	public Bubble(EngineController game, BubbleGuide.BubbleType type) {
		this.game = game;
		this.type = type;
		
		hAdjuster = 0;
		wAdjuster = 0;
		xAdjuster = 0;
		yAdjuster = 0;
	}
	
	public void init() {
		this.initialized = true;
		button = new Button(game, game.width * 0.59f, game.height * 0.68f, game.width * 0.1f, game.height * 0.15f, true);
		button.setTexture(game.game.assetProvider.numberBubble);
		button.setColor(new Color(1f,1f,1f,1f));
		
		button.setWobbleReactIntensityX(1.9f);
		button.setWobbleReactIntensityY(1.9f);
		button.setWobbleAttract(true);
		button.setWobbleAttractCycles(2);
		
		// The badge is 6% of mindim square and starts centred on the origin until the first
		// repositioning in draw.
		baseRadius = game.mindim * 0.06f;
		button.set(0 - baseRadius * 0.5f, 0 - baseRadius * 0.5f, baseRadius, baseRadius);
	}
	
	public void setAdjustments(float xAdj, float yAdj, float wAdj, float hAdj) {
		this.hAdjuster = hAdj;
		this.wAdjuster = wAdj;
		this.xAdjuster = xAdj;
		this.yAdjuster = yAdj;
	}
	
	public void draw(SpriteBatch batch, float x, float y, float w, float h, float delta) {
		
		if (count >= 1) {
		
			// Repositions only when x or y changed; a change to w or h alone keeps the old
			// placement. lastX and lastY start at 0, so a first draw at (0,0) keeps the init
			// placement.
			if (x != lastX || y != lastY) {
				
				// Example: x=0, y=0, w=h=100, baseRadius 10, no adjustments: the left edge is at
				// 78.8 and the bottom at 65, so the badge sits near the top-right corner.
				button.set(w * 0.85f + x - baseRadius * 0.62f + xAdjuster, h * 0.7f + y - baseRadius * 0.5f + yAdjuster, baseRadius + wAdjuster, baseRadius + hAdjuster);
		
			}
			
			this.lastX = x;
			this.lastY = y;

			button.render(batch, delta);
			// The label is set after rendering, so a new count appears from the next frame.
			button.label = "" + count;
		}
	}

	public Button getReferentButton() {
		return referentButton;
	}
	
	public void setReferentButton(Button newReferent) {
		if (!initialized) {
			init();
		}
		this.referentButton = newReferent;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public void addCount() {
		this.count = count + 1;
	}
	
}
