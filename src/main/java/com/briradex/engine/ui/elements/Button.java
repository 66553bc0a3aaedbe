/*
 * A touchable, animated UI button for a libGDX SpriteBatch scene. It keeps three rectangles:
 * bounds for hit tests and wobble math, originalBounds as the rest position, and drawBounds as the
 * size actually drawn this frame, which the wobble methods rebuild from bounds and re-centre on
 * it. Each frame a caller polls checkInput (or checkInputWide or justTouched), which reads
 * Gdx.input and updates depressed, then calls a render variant. The render variant advances
 * timers, re-places icons through sizeIcon and sizeTopIcon, and draws glitter, background, icons,
 * overlays, underline and bubble in that order. Text is drawn by the separate renderText and
 * renderScaledText calls, except in renderAuto, which draws the label itself. The label layout
 * (layout, fontScale, textRenderHeight) must be computed by sizeLabel or getOptimalTextSize before
 * auto placement or scaled text can use it.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.Draggable;

import java.util.Random;

public class Button implements Draggable
{

    /**
     * Turned on only by setGlitterer, which also supplies the glitterer; when true, every render
     * path draws the glitterer behind the button.
     */
    boolean glitters;
    Glitterer glitterer;

    /**
     * Controller that gives access to the bubble guide, the main font, sound playback and the
     * minimum font scale used by adjustFontScaleNonDegenerative.
     */
    EngineController game;

    public String label;

    /**
     * Base tint for background and overlay. The released-state icon drawing reads color.a without
     * a null check, so color must be set before any icon is drawn.
     */
    public Color color;
    public Color fontColor;
    /**
     * Tint for the depressed state; when null the depressed branch falls back to color.
     */
    Color colorDepressed;
    /**
     * Tint used only for the overlay texture; when null the overlay uses color.
     */
    Color overlayColor;
    /**
     * Replaces the default white icon tint. In the depressed state, without it, icons inherit
     * whatever tint the batch last had.
     */
    public Color iconColor;
    TextureRegion mTexture;
    TextureRegion mDepressedTexture;
    TextureRegion mOverlayTexture;
    TextureRegion mDepressedOverlayTexture;
    TextureRegion icon;
    /**
     * Set by setIcon. It decides whether text is pushed right of the icon and whether the wobble
     * methods re-place the icon.
     */
    boolean hasIcon;
    /**
     * When true, the renderText variants skip the icon offset and give the text the full draw
     * width.
     */
    boolean ignoreIconForText;

    TextureRegion topIcon;
    boolean hasTopIcon;
    /**
     * Width divided by height of the top icon region, used by sizeTopIcon to derive its width.
     */
    float topIconAspectRatio;

    /**
     * Width divided by height of the icon region; a 64x32 region gives 2, so the icon is drawn
     * twice as wide as tall.
     */
    float iconAspectRatio;

    /**
     * Hit-test rectangle and the base that every wobble mode scales from; checkInputWide enlarges
     * it only for the duration of one checkInput call.
     */
    public Rectangle bounds;
    /**
     * Rectangle actually drawn. It equals bounds after set, and is rebuilt each frame from bounds
     * while a wobble mode is active.
     */
    public Rectangle drawBounds;
    /**
     * Rest rectangle; renderTweened adds its offsets to this, so repeated tween calls do not
     * accumulate.
     */
    Rectangle originalBounds;

    /**
     * Icon placement, recomputed from drawBounds by sizeIcon; it starts with zero size until the
     * first sizeIcon.
     */
    Rectangle iconBounds;
    Rectangle topIconBounds;

    /**
     * Scratch copy that checkInputWide uses to restore bounds after its enlarged hit test.
     */
    Rectangle holderBounds;

    /**
     * Bubble fetched from the bubble guide in registerWithBubble; it is drawn only when hasBubble
     * is true.
     */
    Bubble bubble;
    boolean hasBubble;

    /**
     * For a plain button, true while a press that began inside bounds is held. For a toggle
     * button, it is the on state.
     */
    public boolean depressed;
    /**
     * Last touch in y-up screen coordinates. It is parked at (-99,-99) after a click so the
     * following release check fails for any bounds that do not contain that point.
     */
    Vector2 lastTouch;
    /**
     * Marks that a touch sequence is in progress, so the release branch of checkInput runs only
     * once per sequence.
     */
    boolean screenWasTouched;
    boolean wobbler;
    boolean wobbleReacter;
    boolean wobbleAttracter;
    /**
     * Reset at the start of every checkInput and set only while a held touch is inside bounds;
     * wobbleReact advances its phase only then.
     */
    boolean touchInBounds;
    boolean shrunkenOverlay;
    boolean keepImageAspectRatio;
    /**
     * Fraction of the icon's height inset from each side; 0.1 removes 10% top and bottom, and 0.5
     * collapses the icon to zero size.
     */
    float iconShrinker;
    /**
     * Seconds the current press has been held, accumulated in checkInput and reset on release;
     * wobbleReact grows the button with it.
     */
    float depressedAge;

    /**
     * When true, sizeIcon sizes the icon from the label layout and centres icon and text together
     * instead of pinning the icon to the left edge.
     */
    boolean autoPlacement;


    public Color getUnderlineColor()
    {
        return underlineColor;
    }

    public void setUnderlineColor(Color underlineColor)
    {
        this.underlineColor = underlineColor;
    }

    /**
     * Tint for the underline strip; when null the strip keeps the batch's current tint.
     */
    Color underlineColor;

    /**
     * Drawn as a strip over the bottom 12% of drawBounds, only for toggle buttons in the on state.
     */
    TextureRegion underline;

    /**
     * Inset area used for text fitting and scaled text. The constructor insets 5% at the sides and
     * 8% at the bottom, while both set overloads inset 10% at the sides and keep the top edge
     * flush.
     */
    Rectangle paddedBounds;
    /**
     * Where renderAuto draws the label. Only the auto-placement branch of sizeIcon moves it after
     * construction.
     */
    Rectangle textBounds;

    /**
     * Gives each button a random starting wobble phase in [0, 6.283).
     */
    Random generator;

    /**
     * Wobble amplitudes as fractions of the size. The defaults are 0.4% of width and 1.5% of
     * height; wobbleReact decays them toward zero.
     */
    float wobbleIntensityX;
    float wobbleIntensityY;
    /**
     * Amplitudes copied into the active intensities on every click and by setWobbleReact and
     * setWobbleAttract.
     */
    float wobbleReactIntensityX;
    float wobbleReactIntensityY;
    /**
     * Phase in radians of the cosine and sine size oscillation.
     */
    float wobbleAge;
    /**
     * Slower phase that gates the attract wobble; each 2π of it is one attract cycle.
     */
    float wobbleAttractAge;
    /**
     * Multiplier on the attract wobble, ranging from 0 to 0.16.
     */
    float wobbleAttractIntensity;
    int wobbleAttractCycleCounter;
    /**
     * Period, in attract cycles, of the attract wobble; with 5, one cycle in five wobbles.
     */
    int wobbleAttractCycles;
    /**
     * Previous attract phase modulo 2π; a smaller new value means the phase wrapped and a cycle
     * ended.
     */
    float lastWobbleAttractModValue =0;
    /**
     * Seconds since the last registered click; it is reset to 0 on a click and grows by delta on
     * each render.
     */
    float touchedAge;

    int textAlign;
    /**
     * Vertical gap between the top of paddedBounds and the top of the text, set by
     * getOptimalTextSize to centre the text.
     */
    float textRenderHeight;
    /**
     * Extra horizontal gap added to the icon and text positions; sizeTopIcon also lowers the top
     * icon by this amount.
     */
    float extraIconSpacer;

    /**
     * Leaves every field at its Java default, so the rectangles, layout and generator are null
     * until they are assigned.
     */
    public Button() {};


    /**
     * Starts every rectangle as a copy of (x, y, width, height), except the two icon rectangles,
     * which have zero size. keepImageAspectRatio is only stored here and first takes effect in
     * setTexture or set.
     */
    public Button(EngineController g, float x, float y, float width, float height, boolean keepImageAspectRatio)
    {
        bounds = new Rectangle(x,y,width,height);
        game = g;
        // For a 200x100 button at (0,0) this gives (10, 8, 180, 84).
        paddedBounds = new Rectangle(x + width * 0.05f, y + height * 0.08f, width * 0.9f, height *0.84f);
        textRenderHeight = 0f;
        textBounds = new Rectangle(x,y,width,height);
        drawBounds = new Rectangle(x,y,width,height);
        holderBounds = new Rectangle(x,y,width,height);
        originalBounds = new Rectangle(x,y,width,height);
        iconBounds = new Rectangle(x,y,0,0);
        topIconBounds = new Rectangle(x, y, 0f, 0f);
        depressed = false;
        lastTouch = new Vector2(0,0);
        screenWasTouched = false;
        wobbler = false;
        wobbleReacter = false;
        wobbleAttracter = false;
        shrunkenOverlay = false;
        hasTopIcon = false;
        hasBubble = false;
        this.keepImageAspectRatio = keepImageAspectRatio;
        iconShrinker = 0;
        depressedAge = 0;
        label = "label not set";
        generator = new Random();
        wobbleIntensityX = 0.004f;
        wobbleIntensityY = 0.015f;
        wobbleReactIntensityX =0.14f;
        wobbleReactIntensityY = 0.14f;
        // Random start phase in about one full turn of 2π radians.
        wobbleAge = generator.nextFloat() * 6.283f;
        wobbleAttractAge = 0;
        textAlign = Align.center;
        // fontScale keeps this value until getOptimalTextSize replaces it; only renderScaledText
        // applies it.
        fontScale = 100f;
        extraIconSpacer = 0;
        wobbleAttractCycleCounter = 0;
        lastWobbleAttractModValue = 0.0f;
        // Starts at 10 seconds, as if the last click were long past.
        touchedAge = 10f;
        wobbleAttractCycles = 5;
        glitters = false;
        // Shared white constant; renderAuto only reads its r, g and b, and setFontColor replaces
        // the reference.
        fontColor = Color.WHITE;
        layout = new GlyphLayout();
    }


    /**
     * Only renderAuto reads fontColor.
     */
    public void setFontColor(Color fontColor)
    {
        this.fontColor = fontColor;
    }

    /**
     * Moves only the three main rectangles; paddedBounds, iconBounds and textBounds keep their old
     * positions until something recomputes them.
     */
    public void set(float x, float y)
    {
        bounds.x = x;
        bounds.y = y;
        drawBounds.x = x;
        drawBounds.y = y;
        originalBounds.x = x;
        originalBounds.y = y;
    }

    /**
     * Also enables glitter drawing, so the glitterer passed here must be non-null for rendering to
     * work.
     */
    public void setGlitterer(Glitterer glitterer)
    {
        this.glitterer = glitterer;
        glitters = true;
    }

    public void setY(float y)
    {
        bounds.y = y;
        drawBounds.y = y;
        originalBounds.y = y;
    }

    /**
     * Resets all geometry and re-places the icon. For set(0,0,200,100) with an iconShrinker of 0
     * and a square icon, paddedBounds becomes (20,8,160,92) and the icon becomes 90x90 at (6 +
     * extraIconSpacer, 5).
     */
    public void set(float x, float y, float width, float height)
    {
        bounds.set(x, y, width, height);
        originalBounds.set(x, y, width, height);
        drawBounds.set(x, y, width, height);
        paddedBounds.set(x + width * 0.1f, y + height * 0.08f, width * 0.8f, height *0.92f);
        if(icon != null) iconAspectRatio = (float)icon.getRegionWidth()/(float)icon.getRegionHeight();
        sizeIcon(iconShrinker);
    }

    /**
     * When keeping the aspect ratio, the height passed in is replaced by width times the texture's
     * height/width. A 128x64 region and a width of 200 give a height of 100; with no texture the
     * ratio is 1, so the button becomes square.
     */
    public void set(float x, float y, float width, float height, boolean keepImageAspectRatio)
    {
        this.keepImageAspectRatio = keepImageAspectRatio;
        float imgAspectRatio = 1f;
        if(mTexture != null)
        {
            imgAspectRatio = (float)mTexture.getRegionHeight()/ (float)mTexture.getRegionWidth();
        }
        if(this.keepImageAspectRatio)
        {
            height = width * imgAspectRatio;
        }
        bounds.set(x, y, width, height);
        originalBounds.set(x, y, width, height);
        drawBounds.set(x, y, width, height);
        paddedBounds.set(x + width * 0.1f, y + height * 0.08f, width * 0.8f, height *0.92f);
        if(icon != null) iconAspectRatio = (float)icon.getRegionWidth()/(float)icon.getRegionHeight();
        sizeIcon(iconShrinker);

    }

    /**
     * The region is dereferenced, so it must be non-null. The aspect ratio is computed before
     * sizeIcon because sizeIcon uses it.
     */
    public void setIcon(TextureRegion t)
    {
        icon = t;
        hasIcon =true;
        iconAspectRatio = (float)icon.getRegionWidth()/(float)icon.getRegionHeight();
        sizeIcon(iconShrinker);
    }

    /**
     * Must be non-null. sizeTopIcon places it in the top 60% of the height, centred horizontally.
     */
    public void setTopIcon(TextureRegion t)
    {
        topIcon = t;
        hasTopIcon =true;
        topIconAspectRatio = (float)topIcon.getRegionWidth()/(float)topIcon.getRegionHeight();
        sizeTopIcon(iconShrinker);
    }


    /**
     * Registers first and then fetches the bubble for the same type and id. The render and text
     * methods then draw it over bounds every frame.
     */
    public void registerWithBubble(BubbleGuide.BubbleType bubbleType, int id)
    {
        hasBubble = true;
        game.bubbleGuide.registerButton(bubbleType, this, id);
        bubble = game.bubbleGuide.getBubble(bubbleType, id);
    }

    /**
     * Stores the reference itself; renderWithColor and renderWithAlpha temporarily change the
     * components of this same instance.
     */
    public void setColor(Color c)
    {
        color = c;
    }

    public void setIconColor(Color c)
    {
        iconColor = c;
    }

    /**
     * Takes a libGDX Align constant; every label draw and layout in this class uses it.
     */
    public void setTextAlignment(int a)
    {
        textAlign = a;
    }


    public void setColorDepressed(Color c)
    {
        colorDepressed = c;
    }

    /**
     * Shifts the three main rectangles; the icons follow on the next sizeIcon, which the wobble
     * methods call each frame.
     */
    public void translateX(float x)
    {
        bounds.x += x;
        originalBounds.x += x;
        drawBounds.x += x;
    }

    public void setWobbleable(boolean w)
    {
        wobbler = w;
    }

    /**
     * Copies the react amplitudes into the active intensities even when w is false, so the first
     * reaction starts at full amplitude and then decays.
     */
    public void setWobbleReact(boolean w)
    {
        wobbleReacter = w;
        wobbleIntensityX = wobbleReactIntensityX;
        wobbleIntensityY = wobbleReactIntensityY;
    }

    /**
     * The attract wobble multiplies these amplitudes by at most 0.16; with the default 0.14 this
     * gives a peak of about 2.2% of the size.
     */
    public void setWobbleAttract(boolean w)
    {
        wobbleAttracter = w;
        wobbleIntensityX = wobbleReactIntensityX;
        wobbleIntensityY = wobbleReactIntensityY;
    }



    /**
     * Sets the idle wobble together with its width and height amplitudes.
     */
    public void setWobbleable(boolean w, float ix, float iy)
    {
        wobbler = w;
        wobbleIntensityX = ix;
        wobbleIntensityY = iy;
    }

    public void setLabel(String str)
    {
        label = str;
    }

    /**
     * Only the third argument reaches sizeLabel as the applied font scale.
     */
    public void setLabel(String str, BitmapFont fnt, float scale)
    {
        label = str;
        sizeLabel(scale, fnt, scale);
    }

    /**
     * Only maxTextSize is applied. The scale is set on the font's data, so it stays in effect for
     * later draws with the same font. The label is laid out within paddedBounds.width without
     * wrapping, and layout.width and layout.height then feed auto placement.
     */
    public void sizeLabel(float scale, BitmapFont fnt, float maxTextSize)
    {
        fnt.getData().setScale(maxTextSize);
        layout.setText(fnt, label+"", Color.WHITE, paddedBounds.width, textAlign, false);
    }

    /**
     * Stores its result in fontScale and textRenderHeight instead of returning it. It starts at
     * 80% of scale and shrinks by 3% per try until the width fits, up to 70 tries: scale 1 tries
     * 0.8, then 0.776, then about 0.753. If nothing fits, fontScale ends near 0.095 and
     * textRenderHeight is left unchanged.
     */
    public void getOptimalTextSize(float scale, BitmapFont fnt)
    {
        fontScale = scale * 0.8f;
        for(int c3 = 0; c3 < 70; c3++)
        {
            fnt.getData().setScale(fontScale);
            layout.setText(fnt,label + "",Color.WHITE,paddedBounds.width,textAlign,false);
            if(layout.width > paddedBounds.width)
            {
                fontScale *= 0.97f;
            }
            else
            {
                // Half of the vertical slack: a padded height of 84 and a layout height of 30 give
                // a gap of 27 at the top.
                textRenderHeight = (paddedBounds.height - layout.height) * 0.5f;
                break;
            }
        }
    }

    /**
     * When on, the overlay is inset 17% on the left, right and bottom and is 49% tall; on a
     * 100x100 button it covers (17,17,66,49).
     */
    public void setShrunkenOverlay(boolean s)
    {
        shrunkenOverlay = s;
    }

    /**
     * The texture must be non-null. With keepImageAspectRatio, only bounds and originalBounds get
     * the new height; drawBounds and paddedBounds keep theirs until a wobble method or set
     * recomputes them.
     */
    public void setTexture(TextureRegion t)
    {
        mTexture = t;
        float imgAspectRatio = (float)mTexture.getRegionHeight()/ (float)mTexture.getRegionWidth();
        if(keepImageAspectRatio)
        {
            bounds.height = bounds.width * imgAspectRatio;
            originalBounds.height = bounds.width * imgAspectRatio;
        }
    }

    Sound sound;

    /**
     * Played at volume 0.25 through playSound whenever checkInput registers a click.
     */
    public void setSound(Sound s)
    {
        sound = s;
    }

    public void setDepressedTexture(TextureRegion t)
    {
        mDepressedTexture = t;
    }


    public void setOverlayTexture(TextureRegion t)
    {
        mOverlayTexture = t;
    }


    public void setDepressedOverlay(TextureRegion t)
    {
        mDepressedOverlayTexture = t;
    }

    /**
     * Switches checkInput to toggle behaviour and enables the underline. setTogglable only ever
     * turns it on.
     */
    boolean toggler;


    public void setTogglable(boolean t)
    {
        if(t) toggler = true;
    }

    /**
     * Flips only depressed; unlike doToggle it does not park lastTouch, restart the react wobble
     * or reset touchedAge.
     */
    public void toggle()
    {
        if(depressed)
        {
            depressed = false;
        }
        else
        {
            depressed = true;
        }
    }


    /**
     * Overwrites the components of the Color instance held in color for one render and then
     * restores them, so any other holder of that instance sees the temporary tint during the call.
     */
    public void renderWithColor(Color c, SpriteBatch sb, float delta)
    {
        float oR = color.r;
        float oG = color.g;
        float oB = color.b;
        float oA = color.a;
        color.set(c.r, c.g, c.b, c.a);
        render(sb, delta);
        color.set(oR, oG, oB, oA);
    }

    /**
     * Same save-and-restore as renderWithColor, changing only the alpha.
     */
    public void renderWithAlpha(SpriteBatch sb, float delta, float alpha)
    {
        float oR = color.r;
        float oG = color.g;
        float oB = color.b;
        float oA = color.a;
        color.set(color.r, color.g, color.b, alpha);
        render(sb, delta);
        color.set(oR, oG, oB, oA);
    }


    /**
     * The textures get the passed alpha, while the label is drawn with the colour's original alpha
     * oA, because renderAuto receives oA.
     */
    public void renderAutoWithAlpha(SpriteBatch sb, float delta, float alpha)
    {
        float oR = color.r;
        float oG = color.g;
        float oB = color.b;
        float oA = color.a;
        color.set(color.r, color.g, color.b, alpha);
        renderAuto(sb, delta, oA);
        color.set(oR, oG, oB, oA);
    }


    /**
     * Same drawing as render plus the label. It differs in the depressed state: the full-size
     * overlay is not drawn, only the shrunken one. The bubble is drawn before the label, so the
     * text lands on top.
     */
    public void renderAuto(SpriteBatch sb, float delta, float alpha)
    {
        // Timers and wobble run before any drawing, so this frame's drawBounds and icon rectangles
        // are used.
        touchedAge += delta;
        if(wobbler) wobble(delta);
        if(wobbleReacter) wobbleReact(delta);
        if(wobbleAttracter) wobbleAttract(delta);

        if (!depressed)
        {
            // Glitter is drawn first so it sits behind the texture, centred at 44% of the height
            // while released.
            if(glitters)
                glitterer.draw(sb, delta,
                        drawBounds.x + drawBounds.width * 0.5f,
                        drawBounds.y + drawBounds.height  * 0.44f);
            if (color != null)
            {
                sb.setColor(color);
            }

            if (mTexture != null)
            {
                sb.draw(mTexture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            }

            // Icons default to a white tint carrying the button's alpha, so they fade with the
            // button but are not colour-tinted.
            if (icon != null)
            {
                sb.setColor(1,1,1,color.a);

                if (iconColor != null)
                {
                    sb.setColor(iconColor);
                }
                sb.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
            }

            if (topIcon != null)
            {
                sb.setColor(1,1,1,color.a);

                if (iconColor != null)
                {
                    sb.setColor(iconColor);
                }
                sb.draw(topIcon, topIconBounds.x, topIconBounds.y, topIconBounds.width, topIconBounds.height);
            }

            // Resets the tint after the icons so the overlay is not drawn in the icon colour.
            if(overlayColor != null)
            {
                sb.setColor(overlayColor);
            }
            else
            if (color != null)
            {
                sb.setColor(color);
            }

            if(shrunkenOverlay)
            {
                if (mOverlayTexture != null)
                    sb.draw(mOverlayTexture, drawBounds.x + drawBounds.width * 0.17f, drawBounds.y + drawBounds.height*0.17f, drawBounds.width *(1f-0.17f * 2f), drawBounds.height * (1f-0.17f*3f));
            }
            else
            {
                if (mOverlayTexture != null)
                    sb.draw(mOverlayTexture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            }

        }
        else
        {


            // While pressed, the glitter runs 7 times faster and sits higher, at 64% of the
            // height.
            if(glitters)
                glitterer.draw(sb, 7f * delta,
                        drawBounds.x + drawBounds.width * 0.5f,
                        drawBounds.y + drawBounds.height  * 0.64f);

            if (colorDepressed != null)
            {
                sb.setColor(colorDepressed);
            }
            else
            {
                if (color != null)
                {
                    sb.setColor(color);
                }
            }

            if (mDepressedTexture != null)
            {
                sb.draw(mDepressedTexture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            }
            else
            {
                if (mTexture != null)
                {
                    sb.draw(mTexture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
                }
            }


            if (icon != null)
            {
                if (iconColor != null)
                {
                    sb.setColor(iconColor);
                }
                sb.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
            }


            if (topIcon != null)
            {
                if (iconColor != null)
                {
                    sb.setColor(iconColor);
                }
                sb.draw(topIcon, topIconBounds.x, topIconBounds.y, topIconBounds.width, topIconBounds.height);
            }




            // The depressed tint is reapplied because drawing the icons may have left the icon
            // colour on the batch.
            if (colorDepressed != null)
            {
                sb.setColor(colorDepressed);
            }
            else
            {
                if (color != null)
                {
                    sb.setColor(color);
                }
            }

            if(mDepressedOverlayTexture != null)
            {
                sb.draw(mDepressedOverlayTexture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            }

            if(shrunkenOverlay)
            {
                if(overlayColor != null)
                {
                    sb.setColor(overlayColor);
                }
                else
                if (color != null)
                {
                    sb.setColor(color);
                }
                if (mOverlayTexture != null)
                    sb.draw(mOverlayTexture, drawBounds.x + drawBounds.width * 0.17f, drawBounds.y + drawBounds.height*0.17f, drawBounds.width *(1f-0.17f * 2f), drawBounds.height * (1f-0.17f*3f));

            }

            // The underline marks the on state of a toggle button as a strip 12% of the height
            // along the bottom edge.
            if(toggler && underline != null)
            {
                if(underlineColor != null)
                {
                    sb.setColor(underlineColor);
                }
                sb.draw(underline,
                        drawBounds.x,
                        drawBounds.y,
                        drawBounds.width,
                        drawBounds.height * 0.12f);
            }

        }

        // The bubble uses bounds rather than drawBounds, so it does not wobble with the button.
        if(hasBubble)
        {
            bubble.draw(
                    sb,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height,
                    delta);
        }
        // The label takes fontColor's RGB with the alpha argument. It is drawn from the top edge
        // of textBounds, because BitmapFont.draw treats y as the top of the text.
        game.game.assetProvider.fontMain.setColor(fontColor.r, fontColor.g, fontColor.b, alpha);
        game.game.assetProvider.fontMain.draw(sb, label, textBounds.x, textBounds.y + textBounds.height, textBounds.width, textAlign, false);


    }

    /**
     * Draws the button without any text; callers pair it with a renderText or renderScaledText
     * call. In the depressed state, an overlay is drawn at full size unless shrunkenOverlay is
     * set.
     */
    public void render(SpriteBatch sb, float delta)
    {
        touchedAge += delta;
        if(wobbler) wobble(delta);
        if(wobbleReacter) wobbleReact(delta);
        if(wobbleAttracter) wobbleAttract(delta);

        if (!depressed)
        {
            if(glitters)
                glitterer.draw(sb, delta,
                        drawBounds.x + drawBounds.width * 0.5f,
                        drawBounds.y + drawBounds.height  * 0.44f);
            if (color != null)
            {
                sb.setColor(color);
            }

            if (mTexture != null)
            {
                sb.draw(mTexture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            }

            if (icon != null)
            {
                sb.setColor(1,1,1,color.a);
                if (iconColor != null)
                {
                    sb.setColor(iconColor);
                }
                sb.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
            }

            if (topIcon != null)
            {
                sb.setColor(1,1,1,color.a);
                if (iconColor != null)
                {
                    sb.setColor(iconColor);
                }
                sb.draw(topIcon, topIconBounds.x, topIconBounds.y, topIconBounds.width, topIconBounds.height);
            }

            if(overlayColor != null)
            {
                sb.setColor(overlayColor);
            }
            else
            if (color != null)
            {
                sb.setColor(color);
            }

            if(shrunkenOverlay)
            {
                if (mOverlayTexture != null)
                    sb.draw(mOverlayTexture, drawBounds.x + drawBounds.width * 0.17f, drawBounds.y + drawBounds.height*0.17f, drawBounds.width *(1f-0.17f * 2f), drawBounds.height * (1f-0.17f*3f));
            }
            else
            {
                if (mOverlayTexture != null)
                    sb.draw(mOverlayTexture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            }

        }
        else
        {


            if(glitters)
                glitterer.draw(sb, 7f * delta,
                        drawBounds.x + drawBounds.width * 0.5f,
                        drawBounds.y + drawBounds.height  * 0.64f);

            if (colorDepressed != null)
            {
                sb.setColor(colorDepressed);
            }
            else
            {
                if (color != null)
                {
                    sb.setColor(color);
                }
            }

            if (mDepressedTexture != null)
            {
                sb.draw(mDepressedTexture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            }
            else
            {
                if (mTexture != null)
                {
                    sb.draw(mTexture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
                }
            }


            if (icon != null)
            {
                if (iconColor != null)
                {
                    sb.setColor(iconColor);
                }
                sb.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
            }


            if (topIcon != null)
            {
                if (iconColor != null)
                {
                    sb.setColor(iconColor);
                }
                sb.draw(topIcon, topIconBounds.x, topIconBounds.y, topIconBounds.width, topIconBounds.height);
            }




            if (colorDepressed != null)
            {
                sb.setColor(colorDepressed);
            }
            else
            {
                if (color != null)
                {
                    sb.setColor(color);
                }
            }

            if(mDepressedOverlayTexture != null)
            {
                sb.draw(mDepressedOverlayTexture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            }

            if(shrunkenOverlay)
            {
                if(overlayColor != null)
                {
                    sb.setColor(overlayColor);
                }
                else
                if (color != null)
                {
                    sb.setColor(color);
                }
                if (mOverlayTexture != null)
                    sb.draw(mOverlayTexture, drawBounds.x + drawBounds.width * 0.17f, drawBounds.y + drawBounds.height*0.17f, drawBounds.width *(1f-0.17f * 2f), drawBounds.height * (1f-0.17f*3f));

            }
            else
            {
                if(overlayColor != null)
                {
                    sb.setColor(overlayColor);
                }
                else
                if (color != null)
                {
                    sb.setColor(color);
                }

                if (mOverlayTexture != null)
                    sb.draw(mOverlayTexture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);

            }


            if(toggler && underline != null)
            {
                if(underlineColor != null)
                {
                    sb.setColor(underlineColor);
                }
                sb.draw(underline,
                        drawBounds.x,
                        drawBounds.y,
                        drawBounds.width,
                        drawBounds.height * 0.12f);
            }

        }

        if(hasBubble)
        {

            bubble.draw(
                    sb,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height,
                    delta);
        }
    }

    /**
     * Draws only the bubble, for callers that draw the button themselves.
     */
    public void renderBubble(SpriteBatch sb, float delta)
    {

        if(hasBubble)
        {

            bubble.draw(
                    sb,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height,
                    delta);
        }
    }


    /**
     * Uses the font's current scale. The line is vertically centred: with a height of 100 and a
     * line height of 40, the text top is placed at y + 70. With an icon, the text starts past the
     * icon width plus 5% of the width plus the extra spacer.
     */
    public void renderText(SpriteBatch sb, BitmapFont f, String str)
    {
        float xOffset = 0f;
        if(hasIcon && !ignoreIconForText)
        {
            xOffset = iconBounds.width + drawBounds.width * 0.05f + extraIconSpacer;
        }
        float yOffset = (drawBounds.height - f.getLineHeight()) * 0.5f + f.getLineHeight();

        if (!ignoreIconForText)
        {
            // The wrap width shrinks by the icon width, but it is not reduced by the 5% gap or the
            // spacer.
            f.draw(sb, str, drawBounds.x + xOffset, drawBounds.y + yOffset, drawBounds.width - iconBounds.width, textAlign, false);
        }
        else
        {
            f.draw(sb, str, drawBounds.x + xOffset, drawBounds.y + yOffset, drawBounds.width, textAlign, false);
        }
        if(hasBubble)
        {

            bubble.draw(
                    sb,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height,
                    Gdx.graphics.getDeltaTime());
        }
    }

    /**
     * Here yOffset is a fraction of the height for the text top; 0.7 on a 100-tall button puts the
     * top at y + 70.
     */
    public void renderText(SpriteBatch sb, BitmapFont f, String str, float yOffset)
    {
        float xOffset = 0f;
        if(hasIcon && !ignoreIconForText)
        {
            xOffset = iconBounds.width + drawBounds.width * 0.05f + extraIconSpacer;
        }


        if (!ignoreIconForText)
        {
            f.draw(sb, str, drawBounds.x + xOffset, drawBounds.y + drawBounds.height * yOffset, drawBounds.width - iconBounds.width, textAlign, false);
        }
        else
        {
            f.draw(sb, str, drawBounds.x + xOffset, drawBounds.y + drawBounds.height * yOffset, drawBounds.width, textAlign, false);
        }
        if(hasBubble)
        {

            bubble.draw(
                    sb,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height,
                    Gdx.graphics.getDeltaTime());
        }
    }

    /**
     * Font scale found by getOptimalTextSize and applied by renderScaledText.
     */
    float fontScale;

    /**
     * Applies fontScale and draws the label inside paddedBounds, lowered by textRenderHeight, so
     * the text sits vertically centred as measured by getOptimalTextSize.
     */
    public void renderScaledText(SpriteBatch sb, BitmapFont f)
    {
        f.getData().setScale(fontScale);
        f.draw(sb, label, paddedBounds.x, paddedBounds.y + paddedBounds.height * 1f - textRenderHeight, paddedBounds.width, textAlign, false);
        if(hasBubble)
        {

            bubble.draw(
                    sb,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height,
                    Gdx.graphics.getDeltaTime());
        }
    }


    /**
     * Scratch value clamped by adjustFontScaleNonDegenerative before it is applied to the font.
     */
    float potentialTextScale;
    /**
     * Shared layout written by sizeLabel and getOptimalTextSize; auto placement in sizeIcon reads
     * its width and height.
     */
    GlyphLayout layout;

    /**
     * Without an icon, the scale follows the wobble: scale × (1 + (bounds.x − drawBounds.x) × 0.5
     * / bounds.x). With bounds.x = 100 and drawBounds.x = 98, this gives scale × 1.01. The
     * bounds.x check avoids dividing by zero. Both branches clamp the result to the minimum scale.
     */
    public void renderText(SpriteBatch sb, BitmapFont f, float yOffset, float scale)
    {
        if(hasIcon && !ignoreIconForText)
        {
            float xOffset = iconBounds.width + drawBounds.width * 0.05f + extraIconSpacer;
            potentialTextScale = scale;
            adjustFontScaleNonDegenerative();
            f.getData().setScale(potentialTextScale);
            f.draw(sb, label, drawBounds.x + xOffset, drawBounds.y + drawBounds.height * yOffset, drawBounds.width - iconBounds.width, textAlign, false);
        }
        else
        {
            float modifiedScale = bounds.x != 0f ? scale * (1f+(bounds.x - drawBounds.x) * 0.5f/ bounds.x) : scale;
            potentialTextScale = modifiedScale;
            adjustFontScaleNonDegenerative();
            f.getData().setScale(potentialTextScale);
            f.draw(sb, label, drawBounds.x + 0f , drawBounds.y + drawBounds.height * yOffset, drawBounds.width, textAlign, false);
        }
        if(hasBubble)
        {

            bubble.draw(
                    sb,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height,
                    Gdx.graphics.getDeltaTime());
        }
    }


    /**
     * Raises potentialTextScale to at least 60% of the asset provider's extra-extra-small font
     * scale, so the text never shrinks below that floor.
     */
    public void adjustFontScaleNonDegenerative()
    {
        if(potentialTextScale < game.game.assetProvider.fontScaleXXSmall * 0.6f)
        {
            potentialTextScale = game.game.assetProvider.fontScaleXXSmall * 0.6f ;
        }
    }




    /**
     * Same wobble-driven scale as renderText with a scale, but without the minimum clamp. The wrap
     * width is always reduced by the icon width, whatever ignoreIconForText is.
     */
    public void renderText(SpriteBatch sb, BitmapFont f, float yOffset, float scale, float xOffset)
    {
        float modifiedScale = bounds.x != 0f ? scale * (1f+(bounds.x - drawBounds.x) * 0.5f/ bounds.x) : scale;
        f.getData().setScale(modifiedScale);
        f.draw(sb, label, drawBounds.x + xOffset, drawBounds.y + drawBounds.height * yOffset, drawBounds.width - iconBounds.width, textAlign, false);
        if(hasBubble)
        {

            bubble.draw(
                    sb,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height,
                    Gdx.graphics.getDeltaTime());
        }
    }


    /**
     * The phase advances 6 rad/s while released and 0.7 rad/s while pressed. Width and height
     * swing by cos and sin of the phase and are re-centred on bounds. For a width of 200 and an
     * amplitude of 0.004, the width ranges from 199.2 to 200.8 and x shifts by ±0.4. The icons are
     * re-placed because they derive from drawBounds.
     */
    public void wobble(float delta)
    {
        if(!depressed)
        {
            wobbleAge += 6f * delta;
        }
        else
        {
            wobbleAge += 0.7f * delta;
        }

        drawBounds.width = bounds.width + (float)(Math.cos(wobbleAge) * bounds.width * wobbleIntensityX);
        drawBounds.height = bounds.height + (float)(Math.sin(wobbleAge) * bounds.height * wobbleIntensityY);
        drawBounds.x = bounds.x + (bounds.width - drawBounds.width) * 0.5f;
        drawBounds.y = bounds.y + (bounds.height - drawBounds.height) * 0.5f;
        if(hasIcon)
        {
            sizeIcon(iconShrinker);
        }
        if(hasTopIcon)
        {
            sizeTopIcon(iconShrinker);
        }
    }


    /**
     * The attract phase grows 4 rad/s, so one cycle lasts about 1.57 s. The size wobble, at 11
     * rad/s, is scaled by wobbleAttractIntensity, which is non-zero only in the selected cycle.
     */
    public void wobbleAttract(float delta)
    {

        wobbleAttractAge += 4f * delta;
        if(!depressed)
        {
            wobbleAge += 11f * delta;
        }
        else
        {
            wobbleAge += 0.7f * delta;
        }

        // count completed attract cycles; only one cycle out of every wobbleAttractCycles wobbles
        float currentModValue = wobbleAttractAge % MathUtils.PI2;
        // The phase only grows, so a drop in its modulo marks a wrap. Going from 6.2 to 6.36 takes
        // the modulo from 6.2 to about 0.077, and one cycle is counted.
        if(currentModValue < lastWobbleAttractModValue)
        {
            wobbleAttractCycleCounter ++;
        }
        lastWobbleAttractModValue = currentModValue;

        // With 5 cycles, counts of 1, 6, 11 and so on wobble. A value of 1 makes this test never
        // true, and 0 throws ArithmeticException.
        if(wobbleAttractCycleCounter % wobbleAttractCycles == 1)
        {
            // 0.08 × (1 − cos) rises from 0 to 0.16 and back within the cycle, so the wobble fades
            // in and out with no jump.
            wobbleAttractIntensity = (0.08f * (((float)Math.cos(wobbleAttractAge) * -1f)+ 1f));
        }
        else
        {
            wobbleAttractIntensity = 0.0f;
        }

        drawBounds.width = bounds.width + (float)(Math.cos(wobbleAge) * bounds.width * (wobbleIntensityX * wobbleAttractIntensity));
        drawBounds.height = bounds.height + (float)(Math.sin(wobbleAge) * bounds.height * (wobbleIntensityY * wobbleAttractIntensity));
        drawBounds.x = bounds.x + (bounds.width - drawBounds.width) * 0.5f;
        drawBounds.y = bounds.y + (bounds.height - drawBounds.height) * 0.5f;
        if(hasIcon)
        {
            sizeIcon(iconShrinker);
        }
        if(hasTopIcon)
        {
            sizeTopIcon(iconShrinker);
        }
    }

    /**
     * While a plain button is held, it grows by 0.75 per second held, up to 1.1×, reaching the cap
     * after about 0.133 s, with a 5% wobble whose phase moves only while the touch stays inside.
     * Otherwise the phase runs at 17.7 rad/s while the amplitudes decay, 0.14 reaching 0 after
     * about 0.78 s on X and 0.67 s on Y.
     */
    public void wobbleReact(float delta)
    {
        float maxDepressedScale = 1.1f;
        if(depressed && !toggler)
        {
            if(touchInBounds)
            {
                wobbleAge += 4.7f * delta;
            }
            float modifiedWidth = depressedAge * 0.75f + 1f;
            float modifiedHeight = 1f + depressedAge * 0.75f;
            if(modifiedWidth > maxDepressedScale)
                modifiedWidth = maxDepressedScale;

            if(modifiedHeight > maxDepressedScale)
                modifiedHeight = maxDepressedScale;

            drawBounds.width = bounds.width * modifiedWidth + (float)(Math.cos(wobbleAge) * bounds.width * modifiedWidth * 0.05f);
            drawBounds.height = bounds.height * modifiedHeight + (float)(Math.sin(wobbleAge) * bounds.height * modifiedHeight * 0.05f);
            drawBounds.x = bounds.x + (bounds.width - drawBounds.width) * 0.5f;
            drawBounds.y = bounds.y + (bounds.height - drawBounds.height) * 0.5f;
        }
        else
        {
            wobbleAge += 17.7f * delta;
            if(wobbleIntensityX > 0)
            {
                wobbleIntensityX -= 0.18f * delta;
                if(wobbleIntensityX < 0f)
                {
                    wobbleIntensityX = 0f;
                }
            }


            if(wobbleIntensityY > 0)
            {
                wobbleIntensityY -= 0.21f * delta;
                if(wobbleIntensityY < 0f)
                {
                    wobbleIntensityY = 0f;
                }
            }

            drawBounds.width = bounds.width + (float)(Math.cos(wobbleAge) * bounds.width * wobbleIntensityX);
            drawBounds.height = bounds.height + (float)(Math.sin(wobbleAge) * bounds.height * wobbleIntensityY);
            // For toggle buttons, drawBounds.x keeps its current value, so the width change
            // extends from the left edge instead of the centre.
            if(!toggler)
            {
                drawBounds.x = bounds.x + (bounds.width - drawBounds.width) * 0.5f;
            }
            drawBounds.y = bounds.y + (bounds.height - drawBounds.height) * 0.5f;
        }
        if(hasIcon)
        {
            sizeIcon(iconShrinker);
        }
        if(hasTopIcon)
        {
            sizeTopIcon(iconShrinker);
        }
    }




    public float getWobbleReactIntensityX()
    {
        return wobbleReactIntensityX;
    }

    /**
     * Takes effect only when a click, setWobbleReact or setWobbleAttract next copies it into the
     * active intensity.
     */
    public void setWobbleReactIntensityX(float w)
    {
        wobbleReactIntensityX = w;
    }


    public float getWobbleReactIntensityY() {
        return wobbleReactIntensityY;
    }

    public void setWobbleReactIntensityY(float wobbleReactIntensityY) {
        this.wobbleReactIntensityY = wobbleReactIntensityY;
    }

    /**
     * The icon moves only on the next sizeIcon, which the wobble methods call each frame.
     */
    public void setExtraIconSpacer(float s)
    {
        extraIconSpacer = s;
    }

    public void sizeIcon()
    {
        sizeIcon(iconShrinker);
    }

    /**
     * Auto placement sizes the icon to the label height. For drawBounds (0,0,200,60), a 100x20
     * layout and a square icon: the spacer is 6, the icon sits at (44,20) at 20x20, and the text
     * box starts at x 76, y 16. Otherwise the icon fills 90% of the height, left-aligned, and
     * shrinkAmount s insets it: with height 100, s = 0.1 and aspect 2, the icon is 144x72 at y +
     * 14.
     */
    public void sizeIcon(float shrinkAmount)
    {
        if(autoPlacement)
        {
            iconBounds.setHeight(layout.height);
            if(hasIcon)
                iconBounds.setWidth(iconBounds.height  * iconAspectRatio);
            else
                iconBounds.setWidth(0);

            textBounds.width = layout.width;
            float iconSpacer = drawBounds.width * 0.03f;
            float centered = drawBounds.x + (drawBounds.width- textBounds.width) * 0.5f - iconSpacer;
            iconBounds.setPosition(centered, drawBounds.y + (drawBounds.height - layout.height) * 0.5f);
            float centeredTextX = centered + iconBounds.width;
            textBounds.set(centeredTextX + iconSpacer * 2f, iconBounds.y - (layout.height * 0.2f), textBounds.width, layout.height);


        }
        else
        {
            iconBounds.set(drawBounds.x + drawBounds.width * 0.03f + extraIconSpacer,
                    drawBounds.y + drawBounds.height * 0.05f + drawBounds.height * 0.9f * shrinkAmount,
                    drawBounds.height * 0.9f * iconAspectRatio - drawBounds.height * 0.9f * shrinkAmount * iconAspectRatio * 2f,
                    drawBounds.height * 0.9f - drawBounds.height * 0.9f * shrinkAmount * 2f);


        }
    }

    /**
     * Its height is 60% of drawBounds height times (1 − iconShrinker). It is centred horizontally,
     * with its top at the top of drawBounds lowered by extraIconSpacer; with a height of 100 and
     * aspect 1.5 it is 90x60 at y + 40.
     */
    public void sizeTopIcon(float shrinkAmount)
    {
        float elHeight = drawBounds.height * 0.6f * (1f-iconShrinker);
        float elWidth = topIconAspectRatio * elHeight;
        topIconBounds.set(
                drawBounds.x + (drawBounds.width) * 0.5f - elWidth * 0.5f,
                drawBounds.y + (drawBounds.height - extraIconSpacer) - elHeight,
                elWidth,
                elHeight);
    }

    /**
     * Reports only a touch that begins inside bounds on this frame. It converts Gdx's top-left
     * input y to y-up by subtracting from the screen height, and leaves depressed alone.
     */
    public boolean justTouched()
    {

        boolean touched = false;
        if (Gdx.input.justTouched())
        {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if (bounds.contains(lastTouch.x, lastTouch.y))
            {
                touched = true;
            }
        }
        return touched;
    }

    /**
     * Doubles bounds around its centre for one checkInput call, so (100,100,50,20) becomes
     * (75,90,100,40), and then restores it. Both the press and the release test use the enlarged
     * area.
     */
    public boolean checkInputWide()
    {
        holderBounds.set(bounds.x,bounds.y,bounds.width,bounds.height);
        bounds.x -= bounds.width * 0.5f;
        bounds.y -= bounds.height * 0.5f;
        bounds.width *= 2f;
        bounds.height *= 2f;
        boolean wasTouched = checkInput();
        bounds.set(holderBounds.x,holderBounds.y,holderBounds.width,holderBounds.height);
        return wasTouched;
    }


    /**
     * Plain buttons: a press inside sets depressed, held frames track position and depressedAge,
     * and the first frame after the touch ends returns true if the last held point was inside. On
     * that frame depressed and screenWasTouched stay set, and the parked lastTouch makes the next
     * call clear them. Toggle buttons flip and report on the press itself.
     */
    public boolean checkInput()
    {
        boolean wasTouched = false;
        touchInBounds = false;
        if(!toggler)
        {
            if (Gdx.input.justTouched())
            {
                lastTouch.x = Gdx.input.getX();

                lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
                if (bounds.contains(lastTouch.x, lastTouch.y))
                {

                    depressed = true;
                }

                screenWasTouched = true;
            }
            else
            if (Gdx.input.isTouched())
            {
                lastTouch.x = Gdx.input.getX();
                lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
                screenWasTouched = true;
                if (bounds.contains(lastTouch.x, lastTouch.y))
                {
                    touchInBounds = true;
                }
                else
                {
                    touchInBounds = false;
                }
                // depressedAge grows on every held frame, even for a press that began outside;
                // wobbleReact reads it only while depressed.
                depressedAge += Gdx.graphics.getDeltaTime();
            }
            else
            if (screenWasTouched)
            {
                // The release test uses the last held position, because lastTouch is not updated
                // once the touch has ended.
                if (depressed)
                {
                    if (bounds.contains(lastTouch.x, lastTouch.y))
                    {
                        depressed = true;
                        lastTouch.x = -99;
                        lastTouch.y = -99;
                        if(wobbleReacter)
                        {
                            wobbleIntensityX = wobbleReactIntensityX;
                            wobbleIntensityY = wobbleReactIntensityY;
                        }
                        wasTouched = true;
                        if(sound != null)
                        {
                            playSound();
                        }
                        touchedAge = 0f;
                        // the release state is cleared on the next call, once lastTouch is out of bounds
                        return wasTouched;
                    }
                }
                depressed = false;
                depressedAge = 0;
                screenWasTouched = false;
            }
        }
        else
        {
            if(Gdx.input.justTouched())
            {
                lastTouch.x = Gdx.input.getX();
                lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
                if (bounds.contains(lastTouch.x, lastTouch.y))
                {

                    if(!depressed)
                    {
                        depressed = true;


                    }
                    else
                    {
                        depressed = false;
                    }
                    lastTouch.x = -99;
                    lastTouch.y = -99;
                    if(wobbleReacter)
                    {
                        wobbleIntensityX = wobbleReactIntensityX;
                        wobbleIntensityY = wobbleReactIntensityY;
                    }
                    wasTouched = true;
                    if(sound != null)
                    {
                        playSound();
                    }
                    touchedAge = 0f;
                }
            }
        }

        return wasTouched;
    }


    /**
     * Plays through the asset provider at volume 0.25; sound must have been set.
     */
    public void playSound()
    {
        game.game.assetProvider.playSound(sound, 0.25f);
    }

    /**
     * Does everything a toggle press does except play the sound and report the click.
     */
    public void doToggle()
    {
        if(!depressed)
        {
            depressed = true;
        }
        else
        {
            depressed = false;
        }

        lastTouch.x = -99;
        lastTouch.y = -99;
        if(wobbleReacter)
        {
            wobbleIntensityX = wobbleReactIntensityX;
            wobbleIntensityY = wobbleReactIntensityY;
        }
        touchedAge = 0f;
    }


    /**
     * Offsets from originalBounds, so calling it every frame with a changing offset does not
     * drift. bounds stays at the offset position, so hit tests follow the tween. paddedBounds is
     * moved for text, but iconBounds waits for sizeIcon.
     */
    public void renderTweened(SpriteBatch sb, float delta, float xOffset, float yOffset)
    {
        bounds.x = originalBounds.x + xOffset;
        bounds.y = originalBounds.y + yOffset;
        drawBounds.x = bounds.x;
        drawBounds.y = bounds.y;
        paddedBounds.x = bounds.x + bounds.width * 0.1f;
        paddedBounds.y = bounds.y + bounds.height * 0.08f;
        render(sb, delta);
    }


    /**
     * These Draggable methods are empty, so select, drag and deselect calls leave the button
     * unchanged.
     */
    @Override
    public void select() {

    }

    @Override
    public void dragTo(float x, float y) {

    }

    @Override
    public void deselect() {

    }

    public float getIconShrinker() {
        return iconShrinker;
    }

    /**
     * Not applied at once; the next sizeIcon or sizeTopIcon, from set, setIcon or a wobble method,
     * uses it.
     */
    public void setIconShrinker(float iconShrinker) {
        this.iconShrinker = iconShrinker;
    }

    public Color getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(Color overlayColor) {
        this.overlayColor = overlayColor;
    }

    public float getWobbleAttractAge() {
        return wobbleAttractAge;
    }

    /**
     * Moves the attract phase; the cycle counter changes only when the next modulo value falls
     * below the previous one.
     */
    public void setWobbleAttractAge(float wobbleAttractAge) {
        this.wobbleAttractAge = wobbleAttractAge;
    }

    public int getWobbleAttractCycles() {
        return wobbleAttractCycles;
    }

    public void setWobbleAttractCycles(int wobbleAttractCycles) {
        this.wobbleAttractCycles = wobbleAttractCycles;
    }

    public void setIgnoreIconForText(boolean i)
    {
        this.ignoreIconForText = i;
    }

    public TextureRegion getUnderline() {
        return underline;
    }

    public void setUnderline(TextureRegion underline) {
        this.underline = underline;
    }

    /**
     * Returns the live rectangle; changes to it last only until the next sizeIcon overwrites it.
     */
    public Rectangle getIconBounds()
    {
        return iconBounds;
    }

    /**
     * Stores the caller's rectangle itself, so later sizeIcon calls write into that same object.
     */
    public void setIconBounds(Rectangle iconBounds)
    {
        this.iconBounds = iconBounds;
    }

    public float getExtraIconSpacer() {
        return extraIconSpacer;
    }

    /**
     * Applies from the next sizeIcon. Auto mode reads the shared layout, so sizeLabel or
     * getOptimalTextSize must run first, or the icon gets the height of an empty layout.
     */
    public void setAutoPlacement(boolean autoPlacement) {
        this.autoPlacement = autoPlacement;
    }
}
