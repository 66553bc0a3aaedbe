/*
 * Popup variant that draws a background texture over currentBounds, a faint crescent along its
 * top, and an optional tinted banner with a centered title. Its close animation replaces the base
 * step with a camera slide that speeds up as closeAge grows. Back always closes it, whether or not
 * it is in the main stack.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;

public class PopupFragmentBase extends FragmentBase {

    public PopupFragmentBase(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    /**
     * Both trackers are reset by init, open and close; rotating is true only from close until
     * rotationTracker passes 120.
     */
    float translateTrackerX;
    float rotationTracker;

    boolean rotating;
    public TextureRegion background;

    Sprite banner;
    String bannerTitle;
    boolean hasBanner;

    @Override
    public void init() {
        super.init();

        translateTrackerX = 0;
        rotationTracker = 0;

        background = engine.game.assetProvider.popup;
    }

    @Override
    public void close(){
        super.close();

        translateTrackerX = 0;
        rotationTracker = 0;
        rotating = true;
    }

    @Override
    public void open(boolean topmost){
        super.open(topmost);

        translateTrackerX = 0;
        rotationTracker = 0;
        rotating = false;
    }

    @Override
    public void updateOpen(float delta) {
        super.updateOpen(delta);

    }

    @Override
    public void updateClose(float delta) {
        // Replaces the base close step entirely instead of calling it, so inputBounds is not
        // refreshed while the popup slides away.
        closeAge+=delta;
        camera.updateCameraZoomOut(closeAge*1f);
        fullyOpen = false;

        // Grows by 155 per second of frame time while rotating.
        float rotationTrackerPreEmbarassment = 155 *delta;
        if(rotating) {
            rotationTracker += rotationTrackerPreEmbarassment;
        }
        // The x shift grows with the cube of closeAge, e.g. mindim 1000, delta 0.016 and closeAge
        // 0.3 move about 1302 units that frame, while y drops 16.
        camera.translate(engine.mindim*delta*3015f*closeAge*closeAge*closeAge,engine.mindim*delta*-1);
        float kek = 120;
        if(rotationTracker>kek){
            float diff = kek-rotationTracker;
            rotationTracker=rotationTracker-diff;
            rotating = false;
        }

        // Closing still ends through setFullyClosed, which removes the popup from the fragment
        // manager.
        if(closeAge>closeTime+0.00f) {
            setFullyClosed();
        }
    }

    @Override
    public void preload(){
        super.preload();
    }

    /**
     * Needs setBanner first, because the banner sprite exists only after it. E.g. mindim 1000
     * gives a bar 110 high whose bottom sits 121 below the top of the bounds, spanning 60% of the
     * width.
     */
    public void sizeBanner(){
        float barHeight = engine.mindim*0.11f;
        banner.setBounds(
                currentBounds.x-currentBounds.width*0.01f,
                currentBounds.y+currentBounds.height-barHeight*1.1f,
                currentBounds.width*0.6f,
                barHeight
        );
    }

    /**
     * Builds a new sprite on every call and tints it with the given color.
     */
    public void setBanner(String bannerTitle, Color color){
        hasBanner = true;
        this.bannerTitle = bannerTitle;
        banner = new Sprite(engine.game.assetProvider.buttonSquare);

        banner.setColor(color);
    }

    /**
     * Calls the base render first so the camera projection is current before begin and end wrap
     * all drawing.
     */
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        batch.setColor(bgColor);

        batch.draw(background, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        batch.setColor(engine.specializer.secondaryThemeColor);
        // White at 12% alpha gives the crescent a faint overlay.
        batch.setColor(1.0f, 1.0f, 1.0f, 0.12f);
        batch.draw(engine.game.assetProvider.crescent, currentBounds.x,
                    currentBounds.y+currentBounds.height * 1f -engine.mindim*0.3f,
                    currentBounds.width, engine.mindim*0.3f);

        if(hasBanner) {
            banner.draw(batch);

            // The title is centered and wrapped to the banner width, with its top 70% of the way
            // up the banner.
            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium*(0.92f));
            int alignStyle = Align.center;
            engine.game.assetProvider.fontMain.draw(batch, bannerTitle,
                    banner.getX(),
                    banner.getY()+banner.getHeight()*0.7f,
                    banner.getWidth(),
                    alignStyle, true);
        }
        batch.end();
    }

    public void updateInput(float delta){
        super.updateInput(delta);
    }

    public void loadContents(){
        super.loadContents();
    }

    public boolean onBackPressed() {
        close();
        return true;
    }
}
