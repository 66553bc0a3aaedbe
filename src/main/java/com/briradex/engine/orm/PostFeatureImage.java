/*
 * Draws a cached post image scaled into given bounds, faded by the alpha inherited from Cacheable.
 * Once loading finishes, setLoaded builds a cut region and the width-to-height ratio. The render
 * methods draw nothing until isLoaded is true, and renderCutRegion also waits until the region
 * exists.
 */
package com.briradex.engine.orm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class PostFeatureImage extends Cacheable {

    EngineController game;

    public PostFeatureImage(EngineController game) {
        super(game);
        this.game = game;
    }

    String imageName;

    float widthOverHeight;

    public void setImageName(String imageName){
        Gdx.app.log("GUM", "PostFeatureImage setImageName: "+imageName);
        this.imageName = imageName;
    }

    /**
     * setFilter runs on every call, even before the image has loaded; age advances only on the
     * calls that draw.
     */
    public void render(SpriteBatch spriteBatch, float delta, Rectangle bounds){
        setFilter();
        if (isLoaded) {
            updateAge(delta);
            // A white tint changes only transparency, not the image's colors.
            spriteBatch.setColor(1f,1f,1f, alpha);
            spriteBatch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public void setLoaded(boolean isLoaded, String extension){
        // texture must be set by the time this runs, because its size is read right after the
        // superclass call.
        super.setLoaded(isLoaded, extension);
        float percentBounds = .70946f;
        float subtextHeight = texture.getHeight()*percentBounds;
        //The cut region covers the whole texture
        region = new TextureRegion(texture, 0, 0 , texture.getWidth(), texture.getHeight());
        // Both sides are cast to float so the division is not done on integers: an 800 by 600
        // texture gives 1.333 rather than 1.
        widthOverHeight = (float) texture.getWidth() / (float) texture.getHeight();
    }

    public void render(SpriteBatch spriteBatch, float delta, float x, float y, float width, float height){
        setFilter();
        if (isLoaded) {
            updateAge(delta);
            spriteBatch.setColor(1f,1f,1f, alpha);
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

    /**
     * Before loading, the ratio is 1, so callers that size by it lay out a square until the real
     * ratio is known.
     */
    public float getWidthOverHeight(){
        if (!isLoaded){
            return 1;
        } else {
            return widthOverHeight;
        }

    }
}
