/*
 * Draws a cached thread image scaled into given bounds, either the whole texture or a vertically
 * centered band of it, faded by the alpha inherited from Cacheable. setLoaded runs after the
 * Cacheable load and builds the band. The render methods draw nothing until isLoaded is true, and
 * renderCutRegion also waits until the band exists.
 */
package com.briradex.engine.orm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class ThreadFeatureImage extends Cacheable {

    EngineController game;

    public ThreadFeatureImage(EngineController game) {
        super(game);
        this.game = game;
    }

    String imageName;

    public void setImageName(String imageName){
        Gdx.app.log("GUM", "ThreadFeatureImage setImageName: "+imageName);
        this.imageName = imageName;
    }

    public void render(SpriteBatch spriteBatch, float delta, Rectangle bounds){
        // setFilter runs on every call, even before loading; age advances only on the calls that
        // draw.
        setFilter();
        if (isLoaded) {
            updateAge(delta);
            spriteBatch.setColor(1f,1f,1f, alpha);
            spriteBatch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public void setLoaded(boolean isLoaded, String extension){
        // texture must be set when this runs, because its size is read right after the superclass
        // call.
        super.setLoaded(isLoaded, extension);
        //The cut region is a vertically centered band of the texture
        float percentBounds = .70946f;
        float subtextHeight = texture.getHeight()*percentBounds;
        // For a texture 200 pixels high, the band is 141.892 pixels high and starts at (200 -
        // 141.892) * 0.5 = 29.054. Both values are cut to int, giving a 141-pixel band starting at
        // y 29, with the full width.
        region = new TextureRegion(texture, 0, (int) ((texture.getHeight() - (subtextHeight)) * .5f), texture.getWidth(), (int) subtextHeight);
    }

    public void render(SpriteBatch spriteBatch, float delta, float x, float y, float width, float height){
        setFilter();
        if (isLoaded) {
            updateAge(delta);
            spriteBatch.setColor(1f,1f,1f, alpha);
            // This draws the whole texture, not the band, stretched to the given width and height.
            spriteBatch.draw(texture, x, y, width, height);
        }
    }

    public void renderCutRegion(SpriteBatch spriteBatch, float delta, float x, float y, float width, float height){
        setFilter();
        if (isLoaded && region != null) {
            updateAge(delta);
            spriteBatch.setColor(1f,1f,1f, alpha);
            spriteBatch.draw(region, x, y, width, height);
        }
    }

}
