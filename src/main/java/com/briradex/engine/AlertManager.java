/*
 * Shows a short message in a box over the screen for 3.5 seconds, fading it in and out. alert()
 * stores the text, restarts the timer and measures the box. render() advances the age each frame,
 * derives alpha and draws a grey background and wrapped white text. resize() places the box from
 * the screen size and orientation. init() must run before resize() or alert(), because it creates
 * drawBounds.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

public class AlertManager {
	
	EngineController game;
	
	String message;
	float alpha;
	float age;
	float maxAge;
	boolean visible;
	
	boolean sized;
	float paddingTop;
	
	/**
	 * x, y and width come from resize(); height is replaced by size() with the text height plus
	 * paddingTop above and below.
	 */
	Rectangle drawBounds;

	public AlertManager(EngineController game) {
		this.game = game;
	}
	
	public void init() {
		visible = false;
		age = 0;
		sized = false;
		alpha = 0;
		maxAge = 3.5f;
		message = "";
		drawBounds = new Rectangle(0,0, 1, 1);
		resize();
	}
	
	public void resize() {
		
		if(game.landscape) {
			drawBounds.set(game.width * 0.25f, game.mindim * 0.2f, game.width * 0.5f, game.mindim * 0.2f);
		} else {
			drawBounds.set(game.width * 0.05f, game.mindim * 0.2f, game.width * 0.9f, game.mindim * 0.2f);
		}
		
		if(visible) {
			size();
		}
		
	}

	public void render(SpriteBatch batch, float delta) {
		if(visible) {
			
			age += delta;
			
			if(age > maxAge) {
				visible = false;
			} else {
				
				// fade in and out over the first and last quarter second
				if(age > maxAge - 0.25f) {
					// Fades out linearly to zero at maxAge. For example, age 3.4 gives (3.5 - 3.4)
					// * 4 = 0.4.
					alpha = (maxAge - age) * (1 / 0.25f);
				} else if(age < 0.25f) {
					alpha = age * (1 / 0.25f);
				} else {
					alpha = 1;
				}
				
			
				// Once sized is true this does nothing. Until fontMain exists it retries every
				// frame.
				size();
				batch.begin();
				batch.setColor(0.3f, 0.3f, 0.3f, alpha);
				batch.draw(game.game.assetProvider.toast, drawBounds.x, drawBounds.y, drawBounds.getWidth(), drawBounds.getHeight());
				batch.setColor(1, 1, 1, alpha);
				game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall * 1.1f);
				game.game.assetProvider.fontMain.setColor(1, 1, 1, alpha);
				// The text sits 5% inside the left edge and paddingTop below the top. It wraps at
				// 90% of the width, the same width size() measured with, so the box height matches
				// the text.
				game.game.assetProvider.fontMain.draw(batch, message, drawBounds.x  + (drawBounds.getWidth() * 0.05f), drawBounds.y  + drawBounds.getHeight() - paddingTop, drawBounds.getWidth() * 0.9f, Align.center, true);
				batch.end();
			
			}
			
		}
	}
	
	public void alert(String message) {
		this.message = message;
		visible = true;
		sized = false;
		age = 0;
		alpha = 1;
		size();
	}
	
	public void size() {
		if(!sized) {
			if(game.game.assetProvider.fontMain != null) {
				game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall * 1.1f);
				final GlyphLayout textLayout = new GlyphLayout();
				textLayout.setText(game.game.assetProvider.fontMain, message, Color.WHITE, drawBounds.getWidth() * 0.9f, Align.left, true);
				paddingTop = game.mindim * 0.05f;
				drawBounds.setHeight(textLayout.height + (paddingTop * 2f));
				sized = true;
			}
		}
	}

}
