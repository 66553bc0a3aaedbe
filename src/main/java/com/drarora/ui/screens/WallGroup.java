/*
 * Provides a screen with almost no behaviour: render opens and closes an empty batch and then
 * resets the shared font scale, while updateInput and the landscape branch of open do nothing.
 * open runs its first-open block only once, guarded by firstOpen, which callers can read or reset
 * through the accessor pair. close clears libGDX's global input processor.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.elements.Button;

public class WallGroup extends ScreenBase {
	
	EngineController engine;
	
	Button signUpFacebook, signUpEmail;
	
	Vector2 lastTouch, touch;
	boolean wasTouched;
	/**
	 * Set true in the constructor and false by the first open; calling setFirstOpen(true) makes
	 * the next open run that block again.
	 */
	boolean firstOpen;

	public WallGroup(EngineController engine) {
		super(engine);
		this.engine = engine;
		lastTouch = new Vector2(0,0);
		touch = new Vector2(0,0);
		wasTouched = false;
		firstOpen = true;
	}

	public boolean isFirstOpen() {
		return firstOpen;
	}

	public void setFirstOpen(boolean firstOpen) {
		this.firstOpen = firstOpen;
	}

	@Override
	public void init() {
		
	}
	
	@Override
	public void render(SpriteBatch batch, float delta) {
		batch.begin();  // ------------------------------- BEGIN BATCH -----
		
		batch.setColor(1,1,1,1);
		
		batch.end();  // ---------------------------------- END BATCH -----
		
		// Leaves the shared font at the small scale, as the other screens expect.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
	}
	

	@Override
	public void updateInput(float delta) {
		
		if (engine.inputBound) {
			
		}
	}
	
	@Override
	public void open() {
		
		if (firstOpen) {
			Color color = engine.specializer.specializedColors.get(0);
			Color color1 = engine.specializer.specializedColors.get(1);
			
			firstOpen = false;
		}
		
		if (engine.landscape) {
			
		}
		
	}
	
	@Override
	public void close() {
		Gdx.input.setInputProcessor(null);
		
	}

	@Override
	public void dispose() {

	}

}
