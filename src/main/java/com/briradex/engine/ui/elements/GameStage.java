/*
 * Holds the stage rectangle and avatar size, and plays a touch ripple. touchEffect plays a sound
 * and starts a circle that grows and fades at a point given as fractions of the bounds.
 * renderEffects advances the ripple and draws it each frame. init must run before either method
 * because it creates the sprite and the touch position vector.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;

public class GameStage {

	EngineController engine;
	
	Rectangle bounds;
	
	Sprite touchSprite;
	Vector2 touchPos;
	float touchAnimAge;
	/**
	 * touchAnimAlpha of 1 means idle. touchEffect sets it to 0 and it rises by 4 per second, so a
	 * ripple lasts 0.25 s.
	 */
	float touchAnimAlpha;
	float touchStartRadius;
	float touchRadius;
	
	float avSize;
	
	
	public GameStage(EngineController engine) {
		this.engine = engine;
		this.bounds = new Rectangle(0,0,1,1);
		avSize = engine.avdim * 0.1f;

	}
	
	public void init() {
	
		touchSprite = new Sprite(engine.game.assetProvider.circle);
		this.touchStartRadius = engine.mindim * 0.03f;
		touchRadius = touchStartRadius;
		this.touchAnimAge = 0;
		this.touchAnimAlpha = 1f;
		touchSprite.setSize(touchStartRadius, touchStartRadius);
		touchPos = new Vector2(0,0);
		
	}
	
	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public float getAvSize() {
		return avSize;
	}

	public void onResize() {
		avSize = engine.avdim * 0.1f;
	}

	public void renderEffects(SpriteBatch batch, float delta) {
		updateEffects(delta);
		
		if (touchAnimAlpha < 1f) {
			// Drawn with opacity 1 - touchAnimAlpha, so the ripple fades as it grows.
			touchSprite.draw(batch, 1f - touchAnimAlpha);
		}
	
		
	}

	private void updateEffects(float delta) {
		

		if (touchAnimAlpha < 1f) {
			this.touchAnimAge += delta ;
			this.touchAnimAlpha += 4f * delta ;
			// Example: at touchAnimAlpha 0.5 the size is 0.03 + 0.135 = 0.165 of mindim, kept
			// centred on touchPos.
			this.touchRadius = touchStartRadius + engine.mindim * 0.27f * touchAnimAlpha;
			touchSprite.setSize(touchRadius, touchRadius);
			touchSprite.setPosition(touchPos.x - touchRadius * 0.5f, touchPos.y - touchRadius * 0.5f);
			
			if (touchAnimAlpha >= 1) {
				touchAnimAlpha = 1f;
			}
		}
	}

	public void touchEffect(float xF, float yF) {
		engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.25f);
		// xF and yF are fractions of the bounds; 0.5, 0.5 is the centre of the stage.
		this.touchPos.set(bounds.x + bounds.width * xF, bounds.y + bounds.height * yF);
		this.touchRadius = touchStartRadius;
		this.touchAnimAge = 0;
		this.touchAnimAlpha = 0f;
	}
}
