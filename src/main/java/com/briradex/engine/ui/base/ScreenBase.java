/*
 * Base for full screens that only tracks open and close flags and ages, with no animation steps or
 * removal of its own. Subclasses fill in the empty hooks for loading, rendering, input and tab
 * switching.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.elements.Scroller;

public class ScreenBase {

    public EngineController engine;
    public float tweenerX;
    public float wobbleIntensity;
    public boolean opening;
    public boolean closing;
    public float openAge;
    public float closeAge;
    /**
     * Read and written only through isTabbed and setTabbed.
     */
    boolean isTabbed;

    protected Scroller scroller;

    public ScreenBase(EngineController engine) {
        this.engine = engine;
        scroller = new Scroller(engine);
    }

    // Initiliaze when first opened
    public void init() {

    }

    // Load resources per screen

    public void load(){

    }

    /**
     * Clears both ages, starts tweenerX at the screen width and marks the screen as opening.
     */
    public void open(){
        openAge = 0.0f;
        closeAge = 0.0f;
        wobbleIntensity = 0.0f;
        tweenerX = engine.width;
        opening = true;
        closing = false;
    }

    public void preload(){

    }

    // Render UI per screen

    public void render(SpriteBatch batch, float dt) {

    }

    public void updateInput(float delta){
    }

    public void updateUI() {

    }

    /**
     * Sets closing and clears both ages but leaves opening as it was.
     */
    public void close(){
        closing = true;
        closeAge = 0;
        openAge = 0;
    }

    public void dispose(){

    }

    public void switchTab() {

    }

    public boolean isTabbed() {
        return isTabbed;
    }

    public void setTabbed(boolean tabbed) {
        isTabbed = tabbed;
    }
}
