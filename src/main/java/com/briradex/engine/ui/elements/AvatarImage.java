/*
 * Draws an avatar into a rectangle, adding an effect frame slightly larger than the rectangle. The
 * loaded texture fades in over a placeholder image, and until the texture is loaded only the
 * placeholder and the frame are drawn. render is meant to be called every frame with the frame
 * delta. The fade is driven by age, which grows only on frames where the texture is loaded. The
 * batch alpha is put back to the caller's value before render returns.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class AvatarImage extends Cacheable {

	/**
	 * Fraction of the bounds that the effect frame extends past each side; with 0.0713, a 100-wide
	 * avatar at x=0 gets a frame 114.26 wide starting at x=-7.13.
	 */
	float effectExtra;
	EngineController game;
	
	/**
	 * Seconds spent rendering while loaded; ageAlpha is age*2 capped at 1, so the fade-in
	 * completes after 0.5 s.
	 */
	float age;
	float ageAlpha;
	
	 public AvatarImage(EngineController game) {
		super(game);
		this.game = game;
		effectExtra = 0.0713f;
		age = 0;
		ageAlpha = 0;
		
	}
	 
	private String imageName;

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
	public void render(SpriteBatch batch, float delta, Rectangle bounds, boolean applyEffect){
	
		setFilter();
		// The caller's alpha is kept so the fade multiplies it rather than replacing it.
		float oldAlpha = batch.getColor().a;
		
		if (this.isLoaded) {
			
			age += delta;
			// Example: age 0.2 gives ageAlpha 0.4, so the texture is drawn at 40% of the caller's
			// alpha over the placeholder.
			ageAlpha = age * 2;
			if (ageAlpha > 1)
				ageAlpha = 1;
			
			// Once the fade is complete the placeholder is no longer drawn underneath.
			if (ageAlpha >= 1) {
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b,ageAlpha * oldAlpha);
				batch.draw(this.texture, bounds.x, bounds.y, bounds.width, bounds.height);
			} else {
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b,oldAlpha);
				// While fading, the placeholder is drawn under the texture at the caller's
				// alpha, so the slot is never empty.
				batch.draw(game.game.assetProvider.mysteryAvatar, bounds.x, bounds.y, bounds.width, bounds.height);
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b,ageAlpha * oldAlpha);
				batch.draw(this.texture, bounds.x, bounds.y, bounds.width, bounds.height);
			}
				
			
			// Once loaded, the frame is drawn only when the caller asks for it; the not-loaded
			// branch draws it unconditionally.
			if (applyEffect) {
				TextureRegion avatarEffect = game.game.assetProvider.avatarEffect;
			
			    batch.draw(avatarEffect, bounds.x - bounds.width * effectExtra, bounds.y - bounds.height * effectExtra, bounds.width + bounds.width * 2 * effectExtra, bounds.height + bounds.height * 2 * effectExtra);
			}
		
		} else  {
			batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b,oldAlpha);
			batch.draw(game.game.assetProvider.mysteryAvatar, bounds.x, bounds.y, bounds.width, bounds.height);
		
			TextureRegion avatarEffect = game.game.assetProvider.avatarEffect;
			
			    batch.draw(avatarEffect, bounds.x - bounds.width * effectExtra, bounds.y - bounds.height * effectExtra, bounds.width + bounds.width * 2 * effectExtra, bounds.height + bounds.height * 2 * effectExtra);
		}
		// Restores the caller's alpha so the fade does not leak into later draws on the same
		// batch.
		batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b,oldAlpha);
		
	}
	
	public void setLoaded(boolean loaded) {
		this.isLoaded = loaded;
	}
	
	public String getImageName() {
		return imageName;
	}
	
}
