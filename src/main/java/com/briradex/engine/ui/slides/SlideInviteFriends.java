/*
 * A fixed-size slide holding one full-width "Invite Friends" button with a glitter effect. init
 * sets the inset proportions and builds the button, and updateUi resizes the slide from the parent
 * width and stretches the button over drawBounds. updateInput calls onOpenClicked when the button
 * reports a release. That method sends the top Facebook friends list to the action resolver when
 * the session is Facebook-authenticated, and otherwise raises an alert. The open and close
 * lifecycle methods do nothing, so the slide never expands. Its own justTouched and checkInput
 * detect presses against the slide's bounds.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Glitterer;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlideInviteFriends extends SlideBase {

    Button inviteFriends;

    public SlideInviteFriends(EngineController engine) {
        super(engine);
    }

    public void init(float marginX, float marginY, float width, Pane pane) {

        this.title = "";
        // Titles longer than 14 characters are cut to their first 13.
        if (title.length() > 14) {
            title = title.substring(0, 13) + "";
        }

        setParentPane(pane);
        // Clears any open or animation state, so a reused slide starts closed and still.
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;

        // The insets are fixed here from the init width and are not recomputed in updateUi. For a
        // width of 1000 the height is 160, marginX is 40 and marginY is 12.8, giving a 920 x 134.4
        // drawBounds.
        float height = 0.16f * width;
        float marginTop = marginY - height;

        marginBounds.set(marginX, marginTop, width, height);

        this.marginX = 0.04f * width;
        this.marginY = 0.08f * height;

        depressed = false;
        buttons = new ArrayList<>();

        this.drawBounds.set(marginX + this.marginX, marginTop + this.marginY, width - this.marginX * 2, height - this.marginY * 2);
        bounds.set(drawBounds);
        shadowBounds = new Rectangle(0,0,0,0);

        sound = engine.game.assetProvider.buttonSound;

        // The initial position comes from the screen size, but updateUi overwrites it with
        // drawBounds.
        inviteFriends = new Button(engine, engine.width * 0.1f, engine.height*0.15f, 0.8f * width, engine.height*0.12f, false);
        inviteFriends.setTexture(engine.game.assetProvider.buttonShaded);
        inviteFriends.setIcon(engine.game.assetProvider.friends);
        inviteFriends.setIconShrinker(0.12f);
        inviteFriends.setExtraIconSpacer(engine.width*0.14f);
        inviteFriends.setColor(new Color(1,1,1,1));
        inviteFriends.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        inviteFriends.setWobbleReact(true);
        inviteFriends.setLabel("Invite Friends");

        inviteFriends.setSound(engine.game.assetProvider.buttonSound);
        inviteFriends.setTextAlignment(10);

        inviteFriends.setGlitterer(new Glitterer(engine, inviteFriends));

    }

    public void lockOpen() {
    }

    public void updateUi(float marginX, float marginY, float parentWidth, float alpha) {
        this.modAlpha = alpha;

        // At run time the slide is 22% of the parent width tall, not the 16% used in init. When
        // locked it collapses to 2%. The insets still come from init, so a 1000-wide parent gives
        // a 220 tall slide with a 194.4 tall drawBounds.
        float height = 0.22f*parentWidth;
        if (locked) {
            height = 0.02f * parentWidth;
        }
        float marginTop = marginY - height;

        marginBounds.set(marginX, marginTop, parentWidth, height);

        drawBounds.set(marginX + this.marginX, marginTop + this.marginY, parentWidth - this.marginX * 2, height - this.marginY * 2);
        bounds.set(drawBounds);

        float shadowWidth = drawBounds.width * 1.013f;
        float shadowHeight = drawBounds.height * 1.117f;
        shadowBounds.set(drawBounds.x - (shadowWidth - drawBounds.width) * 0.5f, drawBounds.y - (shadowHeight - drawBounds.height) * 0.5f, shadowWidth, shadowHeight);

        inviteFriends.set(drawBounds.x , drawBounds.y , drawBounds.width, drawBounds.height);

        // fullBounds starts at extraDrawBounds.y and adds that rectangle's height, so it covers
        // the slide plus the base class's extra area.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);

    }

    public void render(SpriteBatch batch, float alpha) {

        // The batch tint is chosen from the slide's own pressed state before the button is drawn.
        batch.setColor(color);
        if (this.depressed) {
            batch.setColor(this.depressedColor);
        }

        float fontFactor = 1f;
        // The label is drawn in opaque white regardless of the alpha passed in.
        engine.game.assetProvider.fontMain.setColor(fontFactor, fontFactor, fontFactor, 1);
        inviteFriends.render(batch, alpha);
        inviteFriends.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleMedium);
    }

    @Override
    public void onOpenClicked() {
        Gdx.app.log("GUM", "Invite Friends SlideBase Clicked");
        if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK) {

            // This string is passed unchanged to the platform action resolver.
            String facebookIdList = engine.initializer.getTopFacebookFriends();

            engine.actionResolver.doInviteFriend(facebookIdList);
        } else {
            engine.alertManager.alert("no input action set for this case");
        }
    }

    public void updateInput() {
        if (inviteFriends.checkInput()) {
            onOpenClicked();
        }
    }

    /**
     * close does nothing here, so cancelling only clears the pressed flags on the slide and on
     * every button in its list.
     */
    public void cancelTouch() {
        this.close();

        this.depressed = false;
        for (Button button : this.buttons) {
            button.depressed = false;
        }
    }

    public void open() {

    }

    public void close() {

    }

    public void updateOpen(float alpha, boolean scrollerOpen) {

    }

    public void updateClose(float alpha, boolean scrollerClosed) {

    }

    /**
     * Always false, so callers never see this slide as holding a pressed button.
     */
    public boolean checkButtonsDepressed() {
        return false;
    }

    /**
     * Returns true only on the first frame of a touch that lands inside bounds. It updates
     * lastTouch but not the pressed flags.
     */
    public boolean justTouched() {
        boolean touched = false;
        if (Gdx.input.justTouched()) {


            lastTouch.x = Gdx.input.getX();
            // flip to a bottom-left origin
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            if (bounds.contains(lastTouch.x, lastTouch.y)) {
                touched = true;
            }
        }
        return touched;
    }

    /**
     * The press-and-release tracker works like this. A press inside bounds sets depressed, and
     * while the finger stays down lastTouch follows it. On the first frame with no touch, it
     * returns true only if the press began inside and the last position is still inside. A release
     * outside clears depressed.
     */
    public boolean checkInput() {
        if (Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            if (this.bounds.contains(lastTouch.x, lastTouch.y) ) {
                this.depressed = true;
            }
            this.screenWasTouched = true;
        }else if (Gdx.input.isTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            this.screenWasTouched = true;

        } else if (this.screenWasTouched) {
            if (this.depressed && this.bounds.contains(lastTouch.x, lastTouch.y) ) {
                this.depressed = true;

                // Moving lastTouch off-screen makes the next untouched frame fail the bounds
                // check. That frame then clears depressed and screenWasTouched, which the early
                // return below leaves set, so a click reports true only once.
                lastTouch.x = -99;
                lastTouch.y = -99;

                // The sound plays only if one is set and the user's sound preference is on.
                if (this.sound != null && engine.userPrefs.isSoundOn()) {
                    this.sound.play();
                }
                return true;
            } else {
                this.depressed = false;
            }
            this.screenWasTouched = false;


        }
        return false;
    }
}
