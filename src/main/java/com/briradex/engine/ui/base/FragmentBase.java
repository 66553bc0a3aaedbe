/*
 * Base for overlay UI fragments that animate open and closed through camera zoom and are removed
 * from the engine's fragment manager once closing finishes. open and close set the opening or
 * closing flag, and render then advances the active one each frame through updateOpen or
 * updateClose. Those steps end in setFullyOpen or setFullyClosed, which clear both flags and both
 * ages. inputBounds follows currentBounds with a small margin and decides whether a touch binds
 * input to the engine.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.ui.elements.CustomOrthographicCamera;
import com.briradex.engine.ui.elements.Scroller;

public class FragmentBase {

    public EngineController engine;
    EngineController.FragmentStateType type;

    public boolean initialized;

    public Scroller scroller;
    protected Rectangle targetBounds;
    public Rectangle currentBounds;
    /**
     * currentBounds grown by a margin on every side, refreshed on each open or close frame.
     */
    protected Rectangle inputBounds;
    public float tweenerX;
    public float wobbleIntensity;
    public boolean firstOpen;
    /**
     * openTime and closeTime are animation lengths in seconds, compared against openAge and
     * closeAge, which add up frame deltas.
     */
    public float openTime;
    public float closeTime;
    public float openAge;
    public float closeAge;

    public boolean isInMainStack;

    /**
     * Starts fully closed; setFullyOpen and setFullyClosed each leave exactly one of fullyOpen and
     * fullyClosed true, with opening and closing both false.
     */
    public boolean fullyOpen;
    public boolean fullyClosed;
    public boolean opening;
    public boolean closing;
    public boolean uiUpdateScheduled;
    protected boolean soundPlayed;
    protected float uiUpdateTimer;
    /**
     * Time into opening at which the popup sound plays, once per open.
     */
    protected float soundTime;
    public Color bgColor;
    protected boolean bgVisible;
    protected String generalTitle;

    // Constructor Base
    public FragmentBase(EngineController engine, EngineController.FragmentStateType type) {
        this.engine = engine;
        this.type = type;

        scroller = new Scroller(engine);

        // Each rectangle starts as 2x2 at the origin; currentBounds is both what subclasses draw
        // and the base for inputBounds.
        targetBounds = new Rectangle(0,0,2,2);
        currentBounds = new Rectangle(0,0,2,2);
        inputBounds = new Rectangle(0,0,2,2);

        firstOpen = true;
        openTime = 0.5f;
        closeTime = 0.35f;
        openAge = 0.0f;
        closeAge = 0.0f;

        uiUpdateTimer = 0.0f;
        soundTime = 0.15f;

        opening = false;
        closing = false;
        isInMainStack = false;
        fullyOpen = false;
        fullyClosed = true;

        generalTitle = "";

        camera = new CustomOrthographicCamera(engine);
        bgColor = new Color();
        bgVisible = true;
    }

    // Initiliaze when first opened
    public void init() {
        // Assigns the specializer's Color object itself, so changing bgColor in place also changes
        // the shared theme color.
        bgColor = engine.specializer.primaryThemeColor;
        initialized = true;
    }

    // Load resources per screen

    public void load(){

    }

    /**
     * A call while opening is ignored, and so is a call while closing unless topmost. A topmost
     * call on a closing fragment passes the guard but reaches the empty branch, so closing
     * continues. A topmost call on a fragment that is already fully open restarts the open
     * animation.
     */
    public void open(boolean topmost){
        // Only open if not opening / closing or if the opener is topmost screen

        if(opening || (closing && !topmost)){
            return;
        }

        if(!fullyOpen || topmost ){
            if(closing && topmost){

            }
            else{
                camera.setToOrtho(false, engine.width, engine.height);

                openAge = 0.0f;
                closeAge = 0.0f;
                wobbleIntensity = 0.0f;
                soundPlayed = false;

                tweenerX = engine.width;

                if(!opening){
                    fullyOpen = false;
                }
                fullyClosed = false;

                opening = true;
                closing = false;
            }
        }
    }

    /**
     * Ignored while opening, closing or already closed, so a close requested during the open
     * animation is dropped. Otherwise it resets the engine's input intent and starts the close
     * animation.
     */
    public void close(){
        if(closing || opening ||fullyClosed){
            return;
        }

        engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);
        if(!closing){
            engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);

            closing = true;
            opening = false;
            closeAge = 0.0f;
            openAge = 0.0f;
        }
    }

    /**
     * E.g. at 60 fps (delta of about 0.0167) the sound plays after about 9 frames (age above 0.15)
     * and the fragment is fully open after about 31 frames (age above 0.5).
     */
    public void updateOpen(float delta) {
        openAge = openAge + delta;
        camera.updateCameraZoomIn(openAge);
        if(openAge>soundTime && !soundPlayed){
            soundPlayed = true;
            engine.game.assetProvider.playSound(engine.game.assetProvider.popupSound, 0.13f);
        }
        setInputBounds();

        if(openAge>openTime+0.00f) {
            setFullyOpen();
        }

    }

    /**
     * Clears fullyOpen on every frame of the close, so input and drawing code treat the fragment
     * as not open for the whole animation.
     */
    public void updateClose(float delta) {
        closeAge += delta;
        camera.updateCameraZoomOut(closeAge);
        fullyOpen = false;
        setInputBounds();

        if(closeAge>closeTime+0.00f) {
            setFullyClosed();
        }
    }

    /**
     * Resets the camera to a plain screen-sized view, so the open ends on the exact unzoomed
     * projection whatever zoom the last frame reached.
     */
    protected void setFullyOpen() {
        opening = false;
        fullyOpen = true;
        fullyClosed = false;
        closing = false;
        openAge = 0f;
        closeAge = 0f;

        camera.setToOrtho(false, engine.width, engine.height);
        setInputBounds();
    }

    /**
     * The margin is 0.5% of mindim on each side, e.g. mindim 1000 gives 5 units per side, making
     * inputBounds 10 units wider and taller.
     */
    public void setInputBounds() {
        float openGateY = engine.mindim * 0.005f;
        inputBounds.set(currentBounds.x - openGateY, currentBounds.y - openGateY,
                        currentBounds.width + openGateY * 2,
                        currentBounds.height + openGateY * 2);

    }

    /**
     * Removes the fragment from the manager before running the hook, so it is no longer managed by
     * the time the hook runs.
     */
    protected void setFullyClosed() {
        opening = false;
        fullyOpen = false;
        fullyClosed = true;
        closing = false;
        closeAge = 0f;
        openAge = 0f;

        engine.fragmentManager.removeFragment(this);
        onFullyClosed();
    }

    private void onFullyClosed() {

    }

    public void updateClose() {

    }

    public void preload(){

    }

    public CustomOrthographicCamera camera;

    /**
     * Subclasses must call this before drawing, because it advances the animations and sets the
     * batch projection from the updated camera.
     */
    public void render(SpriteBatch batch, float delta) {
        if(uiUpdateScheduled){
            uiUpdateTimer+=delta;
        }
        // Clears the scheduled flag 0.12 s after setUiUpdateScheduled(true) reset the timer.
        if(uiUpdateTimer>0.12f){
            setUiUpdateScheduled(false);
        }

        if(opening){
            updateOpen(delta);
        }
        else if(closing){
            updateClose(delta);
        }

        camera.update();
        batch.setProjectionMatrix(camera.combined);
    }

    /**
     * The touch y is flipped because input y counts down from the top while the bounds use y up.
     * While closing, touches bind input only during the first 0.02 s of the close.
     */
    public void updateInput(float delta){
        if(Gdx.input.isTouched()||Gdx.input.justTouched()){
            // Check if the touch point is inside the input bounds
            if(inputBounds.contains(Gdx.input.getX(),Gdx.graphics.getHeight()-Gdx.input.getY())){
                if(closing){
                    if(closeAge<0.02f){
                        engine.bindInput();
                    }
                }
                else{
                    engine.bindInput();
                }
            }
        }
    }

    public void loadContents() {
        setUiUpdateScheduled(true);
    }

    public void dispose(){

    }

    public void setUiUpdateScheduled(boolean uiUpdateScheduled) {
        this.uiUpdateScheduled = uiUpdateScheduled;
        if(uiUpdateScheduled){
            uiUpdateTimer = 0.0f;
        }
    }

    /**
     * Only fragments in the main stack close on back and report it as handled.
     */
    public boolean onBackPressed() {
        boolean success = false;
        if(isInMainStack){
            close();
            success = true;
        }
        return success;
    }

    public Color getBgColor() {
        return bgColor;
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public Scroller getScroller() {
        return scroller;
    }

    public void setScroller(Scroller scroller) {
        this.scroller = scroller;
    }

    public Rectangle getCurrentBounds() {
        return currentBounds;
    }

    public void setCurrentBounds(Rectangle currentBounds) {
        this.currentBounds = currentBounds;
    }

    public String getGeneralTitle() {
        return generalTitle;
    }

    public void setGeneralTitle(String generalTitle) {
        this.generalTitle = generalTitle;
    }

    public void setRequestFinished() {

    }

    public boolean isBgVisible() {
        return bgVisible;
    }

    public void setBgVisible(boolean bgVisible) {
        this.bgVisible = bgVisible;
    }

    public EngineController.FragmentStateType getType() {
        return type;
    }

    public void setType(EngineController.FragmentStateType type) {
        this.type = type;
    }
}
