/*
 * Draws a sparkle effect of 58 sprites around a button. Each star drifts outward from the start
 * point passed to draw, pulses in size and swings in rotation. Each draw recomputes the spread and
 * sparkle size from the parent button's bounds, and the inner stars read those shared fields. Size
 * applies on the next update, but a star takes up a new spread only when it restarts. Stars
 * restart once their age passes 6.285 (about 2π), and their first ages are random so they do not
 * all restart together.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

public class Glitterer {
    EngineController engine;
    float spreadWidth;
    float spreadHeight;
    float glitterSize;
    float minSpread;
    float minGlitterSize;
    Button parentButton;
    List<Star> stars;

    /**
     * The minima are set before setSpreadWidth() so its clamps work, and setSpreadWidth() runs
     * before the stars are built because Star.init reads spreadWidth and spreadHeight.
     */
    public Glitterer(EngineController engine, Button parentButton){
        this.engine = engine;
        this.parentButton = parentButton;
        this.minSpread = engine.mindim * 0.08f;
        this.minGlitterSize = engine.mindim * 0.0023f;
        setSpreadWidth();
        stars = new ArrayList<Star>();
        for(int i = 0; i < 58; i++){
            stars.add(new Glitterer.Star(i,parentButton.bounds.x, parentButton.bounds.y));
        }
    }

    /**
     * Example: a 100x40 button gives a spread of 140x76 and a glitter size of 1.4. With mindim
     * 1000 the minima are 80 and 2.3, so the values end as 140x80 and 2.3.
     */
    public void setSpreadWidth(){
        spreadWidth = parentButton.bounds.width*1.4f;
        spreadHeight = parentButton.bounds.height*1.9f;
        glitterSize = (parentButton.bounds.width + parentButton.bounds.height) * 0.01f;
        if(spreadWidth < minSpread) spreadWidth = minSpread;
        if(spreadHeight < minSpread) spreadHeight = minSpread;
        if(glitterSize < minGlitterSize) glitterSize = minGlitterSize;
    }

    public float getSpreadWidth(){
        return spreadWidth;
    }

    /**
     * Any value set here holds only until the next draw(), which calls the no-argument
     * setSpreadWidth() and recomputes it from the button.
     */
    public void setSpreadWidth(float spreadWidth){
        this.spreadWidth = spreadWidth;
    }

    /**
     * startX and startY are handed to every star on every frame, so the whole effect follows a
     * moving button.
     */
    public void draw(SpriteBatch batch, float delta, float startX, float startY){
        setSpreadWidth();
        for(Star star : stars){
            star.draw(batch, delta, startX, startY);
        }
    }

    class Star {
        float ctr;
        float widthDraw;
        float heightDraw;
        float xDraw;
        float yDraw;
        float xRandomizer;
        float yRandomizer;
        float sizeRandomizer;
        float xPos;
        float yPos;
        float rotation;
        float rotationAge;
        float age;
        float startX;
        float startY;
        TextureRegion tex;
        Sprite sprite;
        Vector2 vec;

        public Star(float ctr, float startX, float startY) {
            this.ctr = ctr;
            this.startX = startX;
            this.startY = startY;
            tex = engine.game.assetProvider.glitter;
            sprite = new Sprite(tex);
            age = 0f;
            vec = new Vector2(0,0);
            init(true,startX, startY);

        }

        /**
         * Restarts the star at the origin with a new rotation phase and direction; age is folded
         * back by one cycle rather than reset to zero. vec starts at length 0.3·√2 ≈ 0.42, and
         * setAngle turns it without changing that length. Both axes are then scaled by spread over
         * screen width. Drift per time unit becomes 0.15·0.42·cos(angle)·spreadWidth on x, about
         * 6% of the spread.
         */
        public void init(boolean randomizeAge, float startX, float startY){
            this.startX = startX;
            this.startY= startY;
            if(age > 6.285) age = (float) (age - 6.285);
            rotationAge = engine.generator.nextFloat() * 6.285f;
            xPos = 0;
            yPos = 0;
            xRandomizer = ((engine.generator.nextFloat() * 1f) - 0.5f) * engine.width * 0.04f;
            yRandomizer = ((engine.generator.nextFloat() * 1f) - 0.5f) * engine.height * 0.03f;
            sizeRandomizer = (engine.generator.nextFloat() * 1.2f)+0.4f;
            vec.set(0.3f,0.3f);

            vec.setAngle(engine.generator.nextFloat() * 360);

            vec.x = vec.x * (spreadWidth / engine.width);
            vec.y = vec.y * (spreadHeight / engine.width);

            // A random advance of up to one cycle spreads the first stars over different phases.
            // update(0) only rebuilds the sprite. Age stays at or below 6.285 here, so update does
            // not call init again.
            if(randomizeAge){
                update(engine.generator.nextFloat() * 6.285f);
            } else{
                update(0);
            }
        }

        public void update(float delta){

            // If a large delta leaves age above 6.285 even after folding, init and update keep
            // calling each other, and each pass removes one more cycle.
            age += delta;
            if(age > 6.285f){
                init(false, startX, startY);
            }

            // 1 − cos(5·age) runs from 0 to 2, five times per cycle. Width therefore peaks at
            // 3·glitterSize·sizeRandomizer, which is 6.9 for a glitter size of 2.3 and a
            // randomizer of 1.
            widthDraw = glitterSize * 1.5f*sizeRandomizer * (-1f*((float)Math.cos(age*5f)-1f));
            // Height follows the texture region's aspect ratio.
            heightDraw = widthDraw *  ( (float)tex.getRegionHeight()/tex.getRegionWidth());

            rotationAge += delta;

            xPos += (engine.width*delta*0.15f)*vec.x;
            yPos += (engine.width*delta*0.15f)*vec.y;

            xDraw = startX + xPos;
            yDraw = startY + yPos;

            // The sprite swings back and forth up to 165 degrees each way.
            rotation = 165f*(float)Math.cos(rotationAge*7f);




            sprite.setSize(widthDraw, heightDraw);
            sprite.setPosition(xDraw, yDraw);
            // The origin is centred so rotation turns about the middle. setCenter leaves the
            // lower-left corner at (xDraw, yDraw).
            sprite.setOrigin(sprite.getWidth()*0.5f, sprite.getHeight()*0.5f);
            sprite.setCenter((xDraw+sprite.getWidth()*0.5f), (yDraw+sprite.getHeight()*0.5f));

            sprite.setRotation(rotation);
        }

        public void draw(SpriteBatch batch, float delta, float startX, float startY){
            this.startX = startX;
            this.startY = startY;
            update(delta);
            // Each cycle stays hidden until age passes 1.2. Sprite.draw multiplies the alpha by
            // 0.6.
            if(age>1.2f){
                sprite.draw(batch,0.6f);
            }
        }
    }
}
