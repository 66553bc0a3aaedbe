/*
 * Draws one collapsible row for a scrolling list: a header with a shadow and a title, and a
 * drop-down panel holding a 2x2 grid of buttons. init lays out every rectangle from one width and
 * then calls initExtra to build the buttons. Each frame, updateUi watches for scrolling,
 * updateInput turns taps into open or close requests, and render advances the animation before
 * drawing. The open and close steps rewrite extraDrawBounds, openAlpha and fullBounds, and they
 * ask the parent scroller to lay out again. The overscroll methods read fullBounds against the
 * scroller's rectangle to set modAlpha.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;
import java.util.List;

public class SlideBase {

    public EngineController engine;
    public List<Button> buttons;
    public Pane parentPane;
    /**
     * The header rectangle inside the margins. bounds starts as a copy of it and is the rectangle
     * used for hit tests on the header.
     */
    public Rectangle drawBounds;
    public Rectangle shadowBounds;
    public Rectangle bounds;
    public Rectangle marginBounds;
    /**
     * The header plus the panel's current drawn height. It is recomputed on every animation step
     * and is read by the overscroll alpha methods.
     */
    public Rectangle fullBounds;
    /**
     * The panel's animated rectangle. It grows down from drawBounds.y toward extraTargetBounds,
     * and it has zero height when closed.
     */
    public Rectangle extraDrawBounds;
    public Rectangle extraTargetBounds;

    public Color color;
    public Color depressedColor;

    public Button extraButtonTL;
    public Button extraButtonTR;
    public Button extraButtonBL;
    public Button extraButtonBR;

    /**
     * isOpen stays true while closing, so render keeps drawing the panel until updateClose has
     * shrunk it to zero.
     */
    public boolean isOpen;
    public boolean closing;
    public boolean opening;
    public boolean probablyScrolling;

    public float openAge;
    public float wobbleIntensity;

    public TextureRegion background;
    public String title;
    /**
     * Starts at the provider's small font scale and may be lowered by getOptimalTextSize. render
     * applies it to the shared font before drawing the title.
     */
    protected float fontScale;
    public float marginX;
    public float marginY;
    public boolean depressed;
    public Sound sound;

    public float lastY;
    public float extraTargetHeight;

    /**
     * Always clamped to [0, 1] before it is multiplied into modAlpha.
     */
    float outScrollAlpha;

    public Vector2 lastTouch;
    protected Vector2 thisTouch;
    public boolean screenWasTouched;
    protected float spacer;
    public float openAlpha;

    public float modAlpha;
    /**
     * Set by lockOpen. While it is true, open and close do nothing, so the panel stays expanded.
     */
    public boolean locked;

    /**
     * Allocates the rectangles once so that init can reuse them through set. init must run before
     * render or input, because it creates buttons and sets title and parentPane.
     */
    public SlideBase(EngineController engine) {

        this.engine = engine;

        drawBounds = new Rectangle(0, 0, 0, 0);
        shadowBounds = new Rectangle(0, 0, 0, 0);
        bounds = new Rectangle(0, 0, 0, 0);
        marginBounds = new Rectangle(0, 0, 0, 0);
        fullBounds = new Rectangle(0, 0, 0, 0);
        extraDrawBounds = new Rectangle(0, 0, 0, 0);
        extraTargetBounds = new Rectangle(0, 0, 0, 0);

        color = new Color(1f, 1f, 1f, 1f);
        depressedColor = new Color(0.9f, 0.9f, 0.9f, 1f);

        background = engine.game.assetProvider.atlas.findRegion("ui/slideBg");

        lastTouch = new Vector2(0, 0);
        thisTouch = new Vector2(0, 0);
        screenWasTouched = false;

        setSpacer(0);

        openAlpha = 0;
        modAlpha = 1f;

        locked = false;

    }

    /**
     * Shrinks fontScale by 4% per try until the title fits on one unwrapped line within maxWidth,
     * giving up after 30 tries. The smallest result is 0.96^30, about 0.29 of the starting scale.
     * The shared font keeps the last measured scale, so render sets the scale again before
     * drawing.
     */
    public void getOptimalTextSize(BitmapFont font, float maxWidth) {

        GlyphLayout layout = new GlyphLayout();

        for (int i = 0; i < 30; i++) {

            font.getData().setScale(fontScale);
            layout.setText(font, title, Color.WHITE, maxWidth, Align.left, false);

            if (layout.width > maxWidth) {
                fontScale *= 0.96f;
            } else {
                break;
            }

        }

    }

    /**
     * Treats y as the top edge and places the row below it, with height 16% of width. For example,
     * width 1000 gives height 160, marginX 40 and marginY 12.8, which makes drawBounds 920 by
     * 134.4.
     */
    public void init(String title, float x, float y, float width, Pane parentPane) {

        this.title = title;
        this.setParentPane(parentPane);

        fontScale = engine.game.assetProvider.fontScaleSmall;

        // Only titles longer than 16 characters are fitted, to 53% of the engine width. Shorter
        // titles keep the small scale.
        if (title.length() > 16) {
            getOptimalTextSize(engine.game.assetProvider.fontMain, engine.width * 0.53f);
        }

        isOpen = false;
        closing = false;
        opening = false;

        openAge = 0;

        wobbleIntensity = 0;

        float height = width * 0.160f;

        y -= height;

        marginBounds.set(x, y, width, height);
        marginX = width * 0.04f;
        marginY = height * 0.08f;

        depressed = false;

        buttons = new ArrayList<Button>();

        // bounds copies drawBounds here, so header taps only count inside the margins and not on
        // the full marginBounds.
        drawBounds.set(marginX+x, y+marginY, width-(marginX*2f), height-(marginY*2f));
        bounds.set(drawBounds);

        float shadowWidth = drawBounds.width * 1.0875f;
        float shadowHeight = drawBounds.height * 1.571f;

        shadowBounds.set(drawBounds.x - shadowWidth*0.5f, drawBounds.y - shadowHeight*0.5f, shadowWidth, shadowHeight);

        // The open panel is 2.2 times the header's drawn height. It hangs directly below the
        // header and is inset by marginX on each side.
        extraTargetHeight = drawBounds.height * 2.2f;

        extraTargetBounds.set(drawBounds.x+marginX, drawBounds.y-extraTargetHeight, drawBounds.width-(marginX*2f), extraTargetHeight);
        // Starts closed: the panel has zero height at the header's bottom edge. fullBounds, set
        // just below, therefore equals marginBounds at first.
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

        sound = engine.game.assetProvider.buttonSound;

        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height+extraDrawBounds.height);

        outScrollAlpha = 1f;

        // Must come last, because initExtra sizes from extraTargetBounds and adds to the buttons
        // list created above.
        initExtra();

    }

    /**
     * Empty hook. Nothing in this class calls it.
     */
    public void wobble() { }

    /**
     * Builds four buttons in a grid. Each is 47% wide and 30% tall, with columns at 2% and 51% of
     * the width and rows at 52% and 18% of the height. The icon and texture are applied only when
     * the lookups are not null.
     */
    public void initExtra() {

        TextureAtlas.AtlasRegion regionTL = engine.game.assetProvider.atlas.findRegion("ui/buttonShaded");
        TextureRegion buttonTL = engine.game.assetProvider.button;
        // The buttons are sized from the fully open panel, since the drawn panel still has zero
        // height here.
        extraButtonTL = new Button(engine, extraTargetBounds.x + extraTargetBounds.width * 0.02f, extraTargetBounds.y + extraTargetBounds.height * 0.52f, extraTargetBounds.width * 0.47f, extraTargetBounds.height * 0.30f, false);

        if (regionTL != null) {
            extraButtonTL.setIcon(regionTL);
        }
        if (buttonTL != null) {
            extraButtonTL.setTexture(buttonTL);
        }

        extraButtonTL.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel("Play Now");
        extraButtonTL.setTextAlignment(Align.topLeft);
        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

        TextureAtlas.AtlasRegion regionTR = engine.game.assetProvider.atlas.findRegion("ui/buttonShaded");
        TextureRegion buttonTR = engine.game.assetProvider.button;
        extraButtonTR = new Button(engine, extraTargetBounds.x + extraTargetBounds.width * 0.51f, extraTargetBounds.y + extraTargetBounds.height * 0.52f, extraTargetBounds.width * 0.47f, extraTargetBounds.height * 0.30f, false);

        if (regionTR != null) {
            extraButtonTR.setIcon(regionTR);
        }
        if (buttonTR != null) {
            extraButtonTR.setTexture(buttonTR);
        }

        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Challenge");
        extraButtonTR.setTextAlignment(Align.topLeft);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        TextureAtlas.AtlasRegion regionBL = engine.game.assetProvider.atlas.findRegion("ui/buttonShaded");
        TextureRegion buttonBL = engine.game.assetProvider.button;
        extraButtonBL = new Button(engine, extraTargetBounds.x + extraTargetBounds.width * 0.02f, extraTargetBounds.y + extraTargetBounds.height * 0.18f, extraTargetBounds.width * 0.47f, extraTargetBounds.height * 0.30f, false);

        if (regionBL != null) {
            extraButtonBL.setIcon(regionBL);
        }
        if (buttonBL != null) {
            extraButtonBL.setTexture(buttonBL);
        }

        extraButtonBL.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBL.setWobbleReact(true);
        extraButtonBL.setLabel("Rankings");
        extraButtonBL.setTextAlignment(Align.topLeft);
        extraButtonBL.setSound(engine.game.assetProvider.buttonSound);

        TextureAtlas.AtlasRegion regionBR = engine.game.assetProvider.atlas.findRegion("ui/buttonShaded");
        TextureRegion buttonBR = engine.game.assetProvider.button;
        extraButtonBR = new Button(engine, extraTargetBounds.x + extraTargetBounds.width * 0.51f, extraTargetBounds.y + extraTargetBounds.height * 0.18f, extraTargetBounds.width * 0.47f, extraTargetBounds.height * 0.30f, false);

        if (regionBR != null) {
            extraButtonBR.setIcon(regionBR);
        }
        if (buttonBR != null) {
            extraButtonBR.setTexture(buttonBR);
        }

        extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Wall");
        extraButtonBR.setTextAlignment(Align.topLeft);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        // Adding them to buttons lets checkButtonsDepressed and cancelTouch reach them.
        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
        buttons.add(extraButtonBL);
        buttons.add(extraButtonBR);

    }

    /**
     * Opens and finishes the animation at once. With openAge 3, the wobble is -0.17·ln(5.7), about
     * -0.30, which is negative, so updateOpen snaps the panel to its target. The parent scroller
     * is not asked to update here. locked is set last, because open returns early once it is set.
     */
    public void lockOpen() {

        open();
        updateOpen(3f, false);
        locked = true;

    }

    /**
     * Returns an offset from the header's bottom, equal to 0.32 of its height plus half a line
     * height. For example, height 100 and line height 20 give 50 - 10 + 20 - 18 = 42.
     */
    public float getTextY(BitmapFont font) {

        return drawBounds.height * 0.5f - (font.getLineHeight() * 0.5f) + font.getLineHeight() - drawBounds.height * 0.18f;

    }

    /**
     * Fades the row by the share of fullBounds that lies inside the scroller's rectangle. For
     * example, y -50 and height 200 against a scroller bottom of 0 leave a top at 150, so alpha is
     * 150/200 = 0.75. A zero-height scroller returns early and leaves modAlpha unchanged.
     */
    public void updateOverscrollAlpha(float alpha) {

        outScrollAlpha = 1f;

        if (parentPane.parentScroller.drawBounds.height <= 0f) { return; }

        if (fullBounds.y < parentPane.parentScroller.drawBounds.y) {

            if (fullBounds.y + fullBounds.height > parentPane.parentScroller.drawBounds.y) {

                outScrollAlpha = ((fullBounds.y + fullBounds.height) - parentPane.parentScroller.drawBounds.y) / fullBounds.height;

            } else {

                outScrollAlpha = 0f;

            }

        } else {

            if (fullBounds.y + fullBounds.height > parentPane.parentScroller.drawBounds.y + parentPane.parentScroller.drawBounds.height) {

                if (fullBounds.y < parentPane.parentScroller.drawBounds.y + parentPane.parentScroller.drawBounds.height) {

                    // This branch is the overhang above the scroller's top: the part still inside
                    // is the scroller top minus y, divided by the row height.
                    outScrollAlpha = -1f * (fullBounds.y - (parentPane.parentScroller.drawBounds.y + parentPane.parentScroller.drawBounds.height)) / fullBounds.height;

                } else {

                    outScrollAlpha = 0f;

                }

            } else {

                outScrollAlpha = 1f;

            }

        }

        if (outScrollAlpha > 1f) {

            outScrollAlpha = 1f;

        } else if (outScrollAlpha < 0f) {

            outScrollAlpha = 0f;

        }

        modAlpha = outScrollAlpha*alpha;

    }

    /**
     * Works like updateOverscrollAlpha, but with a margin of 7% of engine.mindim above the
     * scroller's top. It uses the same early return, clamp and multiply into modAlpha.
     */
    public void updateOverscrollSafe(float alpha) {

        outScrollAlpha = 1f;

        float safeBounds = engine.mindim * 0.07f;

        if (parentPane.parentScroller.drawBounds.height <= 0f) { return; }

        if (fullBounds.y + fullBounds.height > parentPane.parentScroller.drawBounds.y) {

            outScrollAlpha = 1f;

        } else {

            if (fullBounds.y > parentPane.parentScroller.drawBounds.y + parentPane.parentScroller.drawBounds.height) {

                if (fullBounds.y < parentPane.parentScroller.drawBounds.y + parentPane.parentScroller.drawBounds.height + safeBounds) {

                    outScrollAlpha = (safeBounds / (fullBounds.y - (parentPane.parentScroller.drawBounds.y + parentPane.parentScroller.drawBounds.height)));

                } else {

                    outScrollAlpha = 1f;

                }

            } else {

                outScrollAlpha = 1f;

            }

        }

        if (outScrollAlpha > 1f) {

            outScrollAlpha = 1f;

        } else if (outScrollAlpha < 0f) {

            outScrollAlpha = 0f;

        }

        modAlpha = outScrollAlpha*alpha;

    }

    /**
     * Only fullBounds.y follows the move. The other rectangles keep their positions.
     */
    public void moveUi(float x, float y, float width, float height) {

        fullBounds.setY(y);

    }

    /**
     * Any change in y from the last call larger than mindim·0.00001·density counts as scrolling. A
     * row that is still, with no touch held, clears both the scrolling flag and its pressed look.
     */
    public void updateUi(float x, float y, float width, float height) {

        if (Math.abs(lastY - y) > engine.mindim * 0.00001f * Gdx.graphics.getDensity()) {

            probablyScrolling = true;

        } else {

            if (!Gdx.input.isTouched()) {

                probablyScrolling = false;
                depressed = false;

            }

        }

        lastY = y;

    }

    /**
     * The animation advances before drawing, so this frame uses the updated panel rectangle.
     */
    public void render(SpriteBatch batch, float delta) {

        if (opening) {

            updateOpen(delta, true);

        } else if (closing) {

            updateClose(delta, true);

        }

        if (isOpen) {

            // The panel is tinted black at 45% opacity. A locked row skips the panel backdrop but
            // still draws its buttons.
            batch.setColor(0, 0, 0, 0.45f);

            if (!locked) {

                batch.draw(engine.game.assetProvider.pane, extraDrawBounds.x, extraDrawBounds.y, extraDrawBounds.width, extraDrawBounds.height);

            }

            // Button label alpha follows how far the panel has opened, capped at 1 because the
            // wobble can make the panel overshoot its target height.
            float alpha = extraDrawBounds.height / extraTargetBounds.height;

            if (alpha > 1f) { alpha = 1f; }

            engine.game.assetProvider.fontMain.setColor(0,0, 0, alpha);

            extraButtonTL.render(batch, delta);
            extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
            extraButtonTR.render(batch, delta);
            extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
            extraButtonBL.render(batch, delta);
            extraButtonBL.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
            extraButtonBR.render(batch, delta);
            extraButtonBR.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);

        }

        batch.setColor(color);

        if (depressed) {
            batch.setColor(depressedColor);
        }

        // The shadow and title are drawn after the panel and buttons, so they layer over them
        // where they overlap. The batch keeps the row's color afterward.
        batch.draw(engine.game.assetProvider.slideShadow, shadowBounds.x, shadowBounds.y, shadowBounds.width, shadowBounds.height);
        engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(fontScale);
        engine.game.assetProvider.fontMain.draw(batch, title, drawBounds.x + drawBounds.width * 0.133f, drawBounds.y + drawBounds.height * 0.60f, 0.9f * drawBounds.width, Align.topLeft, true);

    }

    /**
     * Plays the button sound, then toggles: an open row, including one that is closing, gets
     * close(); a closed row gets open().
     */
    public void onOpenClicked() {

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());

        if (isOpen) {

            close();

        } else {

            open();

        }

    }

    /**
     * The header tap is checked only while no panel button is held, so pressing a button does not
     * also toggle the row.
     */
    public void updateInput( ) {

        if (!checkButtonsDepressed()) {

            if (checkInput()) {

                onOpenClicked();

            }

        }

        if (isOpen) {

            // Any panel button that fires closes the panel. Because of the else-if chain, the
            // buttons after the first one that fires are not polled this frame.
            if (extraButtonTL.checkInput()) {

                close();

            } else if (extraButtonTR.checkInput()) {

                close();

            } else if (extraButtonBL.checkInput()) {

                close();

            } else if (extraButtonBR.checkInput()) {

                close();

            }

        }

    }

    /**
     * Starts a close and clears the pressed state on the header and on every button.
     */
    public void cancelTouch() {

        close();

        depressed = false;

        for(Button button : buttons) {
            button.depressed = false;
        }

    }

    public void open() {

        if (!locked) {

            isOpen = true;
            opening = true;
            closing = false;
            openAge = 0f;
            wobbleIntensity = 1f;

        }

    }

    /**
     * isOpen stays true on purpose, so render keeps the panel visible while it slides shut.
     */
    public void close() {

       if (!locked) {

           isOpen = true;
           opening = false;
           closing = true;
           openAge = 0f;
           wobbleIntensity = 1f;

       }

    }

    /**
     * Intensity is -0.17·ln(1.9·t), which decays and turns negative once t passes about 0.526 s;
     * the panel then snaps to its target. Before that, the panel's bottom swings as cos(15t) times
     * intensity times the target height around the target. For example, at t = 0.1 the intensity
     * is about 0.28, and the bottom sits about 0.02 of the height above its target.
     */
    public void updateOpen(float delta, boolean updateParent) {

        openAge += delta;

        wobbleIntensity = (float)Math.log(openAge*1.9f) * -0.17f;

        extraDrawBounds.y = extraTargetBounds.y + (float)Math.cos(openAge*15f) * extraTargetBounds.height * wobbleIntensity;
        extraDrawBounds.height = drawBounds.y - extraDrawBounds.y;

        // On early frames a large intensity can lift the bottom above the header, which would give
        // a negative height.
        if (extraDrawBounds.height < 0f) { extraDrawBounds.height = 0f; }

        extraDrawBounds.width = extraTargetBounds.width;
        extraDrawBounds.x = extraTargetBounds.x;

        openAlpha = extraDrawBounds.height/extraTargetBounds.height;

        if (wobbleIntensity < 0f) {

            extraDrawBounds.set(extraTargetBounds);
            opening = false;
            openAlpha = 1f;

        }

        // When the cosine is negative, the panel can be taller than its target. openAlpha is
        // capped, but the rectangle keeps the overshoot, so the panel bounces.
        if (openAlpha > 1f) {
            openAlpha = 1f;
        }

        if (openAlpha < 0f) {
            openAlpha = 0f;
        }

        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height+extraDrawBounds.height);

        if (updateParent) {

            parentPane.parentScroller.updateUi();
        }

    }

    /**
     * Raises the panel's bottom by 5·delta·target height per call, so a fully open panel closes in
     * 0.2 s. For example, a height of 300 at 60 fps closes in 12 frames of 25 each.
     */
    public void updateClose(float delta, boolean updateParent) {

        if(extraDrawBounds.height > 0f) {

            extraDrawBounds.y += 5f * delta * extraTargetBounds.height;
            extraDrawBounds.height = drawBounds.y - extraDrawBounds.y;

        }

        openAlpha = extraDrawBounds.height/extraTargetBounds.height;

        // Once the panel is gone, it resets to the exact closed shape used by init, and isOpen
        // becomes false.
        if(extraDrawBounds.height <= 0f) {

            closing = false;
            isOpen = false;
            extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0f);
            openAlpha = 0f;

        }

        if (openAlpha > 1f) {
            openAlpha = 1f;
        }

        if (openAlpha < 0f) {
            openAlpha = 0f;
        }

        // These clamps pull back a panel that was closed mid-wobble while taller than its target.
        if (extraDrawBounds.height > extraTargetBounds.height) {
            extraDrawBounds.height = extraTargetBounds.height;
        }

        if (extraDrawBounds.y < extraTargetBounds.y) {
            extraDrawBounds.y = extraTargetBounds.y;
        }

        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height+extraDrawBounds.height);

        if (updateParent) {

            parentPane.parentScroller.updateUi();
        }

    }

    /**
     * Scans every button and reports whether any one of them is held.
     */
    public boolean checkButtonsDepressed() {

        boolean isDepressed = false;

        for (Button button : buttons) {

            isDepressed = button.depressed ? true : isDepressed;

        }

        return isDepressed;

    }

    /**
     * Reports only the first frame of a touch that lands inside the header. Input y is flipped
     * because input counts from the top while bounds counts from the bottom. It also overwrites
     * lastTouch.
     */
    public boolean justTouched() {

        boolean pressed = false;

        if (Gdx.input.justTouched()) {

            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight()-Gdx.input.getY();

            if (bounds.contains(lastTouch.x, lastTouch.y)) {

                pressed = true;

            }

        }

        return pressed;

    }

    /**
     * Returns true only on release, and only for a touch that started inside the header, ended
     * inside it, and moved less than 1% of mindim. With mindim 1080, that limit is 10.8 pixels.
     * The touch-down and drag frames always return false.
     */
    public boolean checkInput() {

        boolean down = true;

        if (Gdx.input.justTouched()) { // touched once

            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight()-Gdx.input.getY();

            if (bounds.contains(lastTouch.x, lastTouch.y)) {

                depressed = true;

            }

            // The start point is stored in both vectors, so a touch released without any drag
            // frame measures zero distance.
            thisTouch.x = lastTouch.x;
            thisTouch.y = lastTouch.y;
            screenWasTouched = true;

            return false;

        } else if (Gdx.input.isTouched()) { // being dragged

            thisTouch.x = Gdx.input.getX();
            thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched = true;

        } else { // finished

            if (screenWasTouched) {

                if (depressed) {

                    if (bounds.contains(thisTouch.x, thisTouch.y)) {

                        depressed = false;
                        screenWasTouched = false;

                        if (thisTouch.dst(lastTouch) < engine.mindim * 0.01f) {

                            return down;

                        } else {

                            return false;

                        }

                    } else {

                        depressed = false;

                    }

                } else {

                    depressed = false;

                }

                screenWasTouched = false;

            }

        }

        return false;

    }

    public float getSpacer() {
        return spacer;
    }

    public void setSpacer(float spacer) {
        this.spacer = spacer;
    }

    public void setParentPane(Pane parentPane) {
        this.parentPane = parentPane;
    }

    public float getModAlpha() {
        return modAlpha;
    }

    /**
     * Any value set here is replaced the next time either overscroll method gets past its
     * zero-height check.
     */
    public void setModAlpha(float modAlpha) {
        this.modAlpha = modAlpha;
    }

}
