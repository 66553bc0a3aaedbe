/*
 * A text slide that measures its wrapped title once in init and sizes itself from that height on
 * each updateUi call. render draws the title centred in black, with an optional icon placed just
 * left of the centred text. The slide handles touches itself: checkInput marks it depressed when a
 * touch starts inside its bounds, and reports a click only when the touch ends with the last
 * position still inside. Its open, close and animation methods do nothing, so the slide stays
 * static. init must run before setIcon, because setIcon reads the title layout.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlideText extends SlideBase {

    Rectangle iconBounds;
    Button inviteFriends;
    float titleHeight, titleWidth;
    TextureRegion iconRegion;
    float iconAspectRatio;
    boolean hasIcon;
    GlyphLayout titleTextBounds;
    /**
     * textScalar multiplies the font scale only in render. titleHeight is measured without it, so
     * a value other than 1 changes the text size but not the slide height.
     */
    float textScalar;

    public SlideText(EngineController engine) {
        super(engine);
    }

    public void init(String text, float widthMarginXY, float positionFromTopY, float width, Pane parentPane) {

        this.title = text;

        this.titleTextBounds = new GlyphLayout();
        titleHeight = 0;
        // With an empty title, titleHeight and titleWidth stay 0, so the slide collapses to zero
        // height in updateUi unless it is locked.
        if (this.title.length() < 1) {
            titleHeight = 0;
        }
        else {
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
            // The wrap width matches the drawBounds width that is set for this slide further down.
            this.titleTextBounds.setText(engine.game.assetProvider.fontMain, this.title, Color.WHITE, width - (width * 0.04f) * 2, Align.left, true);

            // The layout height covers every wrapped line. For example, width 500 wraps at 460, so
            // a title that breaks into three lines reports the height of all three.
            titleHeight = titleTextBounds.height;
            titleWidth = titleTextBounds.width;
        }




        setParentPane(parentPane);

        // all slides hidden by default.
        this.isOpen = false;
        this.opening = false;
        this.closing = false;
        this.openAge = 0;
        this.wobbleIntensity = 0f;

        float height = width * 0.16f;

        float yPos = positionFromTopY - height;
        float xPos = widthMarginXY;

        this.marginBounds.set(xPos, yPos, width, height);
        this.marginX = width * 0.04f;
        this.marginY = height * 0.08f;

        this.depressed = false;
        this.buttons = new ArrayList<Button>();
        this.drawBounds.set(marginX + xPos, marginY + yPos, width - marginX*2, height - marginY*2);
        this.bounds.set(drawBounds);
        this.shadowBounds = new Rectangle(0,0,0,0);
        this.sound = engine.game.assetProvider.buttonSound;

        // iconBounds is only used when hasIcon is true, and updateUi replaces its size and
        // position.
        iconBounds = new Rectangle(0, yPos, width, height);

        // inviteFriends is sized and placed from the screen size, not from this slide's bounds:
        // 80% of the slide width wide, and 10% and 15% of the screen in from the left and bottom.
        float friendsWidth = width * 0.8f;
        float friendsHeight = engine.height * 0.12f;
        float friendsPaddingX = engine.width * 0.1f;
        float friendsPaddingY = engine.height * 0.15f;

        inviteFriends = new Button(engine, friendsPaddingX, friendsPaddingY, friendsWidth, friendsHeight, false);
        inviteFriends.setTexture(engine.game.assetProvider.buttonShaded);
        inviteFriends.setIconShrinker(0.2f);
        inviteFriends.setColor(new Color(0.0f, 0f, 1f, 1.0f));
        inviteFriends.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        inviteFriends.setWobbleReact(true);
        inviteFriends.setLabel("Invite Friends");
        inviteFriends.setSound(engine.game.assetProvider.buttonSound);
        inviteFriends.setTextAlignment(Align.center);

        hasIcon = false;

        textScalar = 1f;

    }

    public void setIcon(TextureRegion region) {
        hasIcon = true;
        this.iconRegion = region;
        // Float division keeps fractional ratios. For example, a 64 by 32 region gives 2.0, where
        // integer division would truncate ratios such as 3 by 2 to 1.
        this.iconAspectRatio = (float)region.getRegionWidth() / (float)region.getRegionHeight();

        Gdx.app.log("GUM", "setting icon ratio: " + iconAspectRatio);
        Gdx.app.log("GUM", "setting icon, text width: " + titleTextBounds.width);
    }


    public void lockOpen() {

    }


    public void updateUi(float leftX, float fromTopY, float width, float modAlpha) {

        updateOverscrollAlpha(modAlpha);

        // The height is 2.5 title heights, so titleHeight 40 gives 100. When locked, the slide
        // shrinks to a strip 2% of the width tall, 10 for width 500. The margins keep their values
        // from init.
        float height = titleHeight * 2.5f;

        if (locked) {
            height = width * 0.02f;
        }

        float yPos = fromTopY - height;
        float xPos = leftX;
        this.marginBounds.set(xPos, yPos, width, height);
        this.drawBounds.set(marginX + xPos, yPos + marginY, width - marginX*2, height - marginY*2);
        this.bounds.set(drawBounds);

        if (hasIcon) {
            // For example, height 100 with ratio 1 gives an 80 by 80 icon. With drawBounds x 20,
            // width 460 and titleWidth 200, the icon's x is 20 + 130 - 104 = 46.
            this.iconBounds.setSize(height * 0.8f * iconAspectRatio, height * 0.8f);
            // icon sits just left of the centred title text
            float iconXPos = drawBounds.x + (drawBounds.width - titleWidth) * 0.5f - (iconBounds.width*1.3f);
            this.iconBounds.setPosition(iconXPos, yPos + (height * 0.1f));
        }

        float tempWidth = drawBounds.width * 1.013f;
        float tempHeight = drawBounds.height * 1.117f;
        this.shadowBounds.set(drawBounds.x + (-(tempWidth - drawBounds.width) * 0.5f), drawBounds.y + (-(tempHeight - drawBounds.height) * 0.5f), tempWidth, tempHeight);

        this.fullBounds.set(this.marginBounds.x, this.extraDrawBounds.y, this.marginBounds.width, this.marginBounds.height + this.extraDrawBounds.height);

    }


    public void render(SpriteBatch batch, float delta) {

        batch.setColor(this.color);

        engine.game.assetProvider.fontMain.setColor(0,0,0,1f * modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * textScalar);
        // BitmapFont treats y as the top of the text, so the block's top sits 1.15 title heights
        // above drawBounds' bottom edge.
        engine.game.assetProvider.fontMain.draw(batch, this.title, drawBounds.x, drawBounds.y + (titleHeight*1.15f), drawBounds.getWidth(), Align.center, true);

        if (hasIcon) {
            // The icon is drawn with full white at alpha 1, so it does not fade with modAlpha.
            batch.setColor(1,1,1,1);
            batch.draw(iconRegion, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
        }
    }


    public void onOpenClicked() {

    }

    /**
     * The click is taken from the inviteFriends button's own input check, not from this slide's
     * bounds.
     */
    public void updateInput() {
        if (inviteFriends.checkInput()) {
            onOpenClicked();
        }
    }

    /**
     * The slide and every button in its list are released. close has no effect here.
     */
    public void cancelTouch() {

        close();
        this.depressed = false;
        for (Button b : this.buttons) {
            b.depressed = false;
        }
    }

    public void open() {

    }

    public void close() {
    }
    public void updateOpen(float delta, boolean controllerActive) {

    }

    public void updateClose(float delta, boolean controllerActive) {

    }

    /**
     * This always returns false, so the slide never reports a held button.
     */
    public boolean checkButtonsDepressed() {
        boolean isDepressed = false;

        return isDepressed;
    }

    @Override
    public boolean justTouched() {
        boolean localJustTouched = false;
        if (Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            // libGDX input y runs top-down while drawing runs bottom-up, so y is flipped. For
            // example, screen height 1000 and touch y 200 give 800.
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if (this.bounds.contains(lastTouch.x, lastTouch.y)) {
                localJustTouched = true;
            }
        }
        return localJustTouched;
    }

    public boolean checkInput() {
        boolean justClicked = false;
        // A new touch arms the slide only if it lands inside bounds, but any touch sets
        // screenWasTouched.
        if (Gdx.input.justTouched()) {

            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            if (this.bounds.contains(lastTouch.x, lastTouch.y)) {
                this.depressed = true;
            }

            this.screenWasTouched = true;
        } else if (Gdx.input.isTouched()) {

            // While the finger stays down, only the last position is tracked, so a drag out of
            // bounds before release cancels the click.
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            this.screenWasTouched = true;
        } else if (screenWasTouched) {

            if (this.depressed && this.bounds.contains(lastTouch.x, lastTouch.y)) {

                this.depressed = true;
                justClicked = true;
                // The last touch moves to -99, -99. The early return skips clearing the flags, so
                // on the next untouched frame this point normally falls outside bounds and both
                // flags are cleared.
                lastTouch.x = -99f;
                lastTouch.y = -99f;
                // register touch has dispatched and was clicked.
                if (sound != null && this.engine.userPrefs.isSoundOn()) {
                    sound.play();
                }
                return justClicked;
            }

            this.depressed = false;
            this.screenWasTouched = false;
        }
        return justClicked;
    }


    public float getTextScalar() {
        return textScalar;
    }

    /**
     * A new scalar takes effect at the next render, without any relayout.
     */
    public void setTextScalar(float textScalar) {
        this.textScalar = textScalar;
    }

}
