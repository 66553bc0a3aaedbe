/*
 * Holds a texture that arrives after construction and fades it in. The loader sets texture, then
 * setLoaded builds the drawable region and restarts the fade. Each render may call setFilter,
 * which switches the texture to linear filtering once per load, and updateAge, which raises alpha
 * from 0 to 1.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

/**
 * A picture that arrives later: AssetCacher hands it a texture on the render thread and calls
 * setLoaded, after which it fades in through updateAge.
 */
public class Cacheable {

	EngineController engine;

	public boolean isLoaded;
	protected Texture texture;
	protected TextureRegion region;
	protected float alpha;
	boolean filterSet;

	public Cacheable(EngineController engine) {
		this.engine = engine;
		isLoaded = false;
		alpha = 0f;
		filterSet = false;
	}

	/**
	 * Called from render; smooths the texture once it is there.
	 */
	public void setFilter() {
		if (isLoaded && !filterSet && texture != null) {
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			// Set only here and cleared by setLoaded, so the filter is applied once per load
			// rather than every frame.
			filterSet = true;
		}
	}

	/**
	 * Fades in over half a second, the same pace as AvatarImage.
	 */
	public void updateAge(float delta) {
		// Two units per second: at 60 frames a delta of about 0.0167 adds 0.033, so alpha reaches
		// 1 after 30 frames, and the clamp holds it there.
		alpha += delta * 2f;
		if (alpha > 1f) alpha = 1f;
	}

	/**
	 * texture must already be set; extension tells which kind of file it came from.
	 */
	public void setLoaded(boolean isLoaded, String extension) {
		SmartLog.log("Cacheable setLoaded " + isLoaded + " from " + extension);
		this.isLoaded = isLoaded;
		region = new TextureRegion(texture);
		alpha = 0f;
		filterSet = false;
	}

	public float getAlpha() {
		return alpha;
	}

	public TextureRegion getRegion() {
		return region;
	}
}
