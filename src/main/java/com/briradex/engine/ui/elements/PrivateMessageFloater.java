/*
 * Shows a short-lived popup for an incoming private message. newMessage stores the message and
 * makes it visible. size measures the sender name and message text to fit the panel height and to
 * place the avatar and close button. render advances age to fade and slide the panel in, wobble
 * it, then fold it into a spinning mail sprite and hide it after maxAge. updateInput closes the
 * popup on the close button, and on a tap on the panel it also opens the sender's thread. init
 * must run first because it creates the rectangles and lastTouch; render wraps its own
 * batch.begin/end, so it must be called outside an open batch.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrivateMessage;

public class PrivateMessageFloater {
    float age, maxAge, paddingTop, alpha, enlargeRatio, yTweener, titleFontSize, messageFontSize;
    float tweenTime, tweenTimeRatio, avWidth, wobbleTweenAge, wobbleTweenIntensity;
    boolean visible, sized;
    EngineController engine;
    Rectangle drawBounds, avBounds;
    Color bgColor, topColor;
    PrivateMessage message;
    Button close;
    Sprite foldingSprite;
    boolean screenWasTouched, depressed, touchInBounds;
    Vector2 lastTouch;

    public PrivateMessageFloater(EngineController engine) {
        this.engine = engine;
    }

    public void init() {
        visible = false;
        age = 0;
        yTweener = 0f;
        wobbleTweenAge = 0f;
        wobbleTweenIntensity = 1f;
        sized = false;
        alpha = 0f;
        // The lifetime is 4.5 s with a .35 s fade at each end; tweenTimeRatio, about 2.857, turns
        // seconds of fade into alpha.
        maxAge = 4.5f;
        tweenTime = .35f;
        enlargeRatio = 1.3f;
        tweenTimeRatio = 1f / (tweenTime);
        message = null;
        lastTouch = new Vector2(0,0);

        drawBounds = new Rectangle(0,0,1,1);
        avBounds = new Rectangle(0,0,1,1);

        titleFontSize = engine.game.assetProvider.fontScaleSmall * 1.1f;
        messageFontSize = engine.game.assetProvider.fontScaleSmall * 1.0f;
        resize();
    }

    public void resize() {
        avWidth = engine.mindim * .08f;
        if( engine.landscape ) {
            // In landscape the panel is centred at 40% of the width, in portrait at 70%; the
            // height here is only a placeholder until size measures the text.
            drawBounds.set(engine.width * .3f, engine.mindim * .7f, engine.width * .4f, engine.mindim * .2f);
        } else {
            drawBounds.set(engine.width * .15f, engine.height * .8f, engine.width * .7f, engine.mindim * .2f);
        }

        if( visible ) {
            size();
        }
    }

    public void render(SpriteBatch batch, float delta) {
        if( visible ) {
            age += delta;
            if( age > maxAge ) {
                visible = false;
            } else {
                // With a lifetime of 4.5 s, age 4.3 gives alpha 2.857 × .2 ≈ .571 on the way out,
                // and age .1 gives ≈ .286 on the way in.
                if( age > maxAge - tweenTime ) {
                    alpha = tweenTimeRatio * (maxAge - age);
                } else if( age < tweenTime ) {
                    alpha = tweenTimeRatio * age;
                } else {
                    alpha = 1f;
                }
                // While fading, the panel is offset by up to .17 mindim, shrinking to 0 as alpha
                // reaches 1.
                yTweener = (1f - alpha) * engine.mindim * .17f;

                // The wobble runs only at full alpha; its intensity falls from 1 to 0 in about .37
                // s (1 / 2.7), swinging at 9 rad/s with an amplitude of .05 mindim.
                if( alpha == 1f ) {
                    wobbleTweenAge += delta;
                    wobbleTweenIntensity -= 2.7f * delta;
                    if( wobbleTweenIntensity < 0f ) {
                        wobbleTweenIntensity = 0f;
                    }
                    yTweener = (float)Math.sin(wobbleTweenAge * 9) * engine.mindim * -0.05f * wobbleTweenIntensity;
                }
                float useYTweener = yTweener;
                // Outside the closing fade the horizontal shift is zeroed, so the fade-in moves
                // only vertically while the fade-out moves both ways.
                if( age < maxAge - tweenTime ) {
                    useYTweener = 0f;
                }
                // Each call after the first measurement costs nothing, because the sized flag
                // makes it skip.
                size();

                batch.begin();
                // The full panel is drawn until the closing fade brings alpha to .65, which is
                // about .2275 s (.65 × .35) before the end; after that the folding sprite replaces
                // it.
                if( age < maxAge - tweenTime || alpha > .65f ) {

                    batch.setColor(0, 0, 0, alpha * .5f);
                    batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + useYTweener,
                            drawBounds.y + yTweener - engine.mindim * .04f, drawBounds.width, .04f * engine.mindim);
                    // The body fills the panel below the header strip of height paddingTop, and
                    // the header is drawn in the same colour at 70% brightness.
                    batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
                    batch.draw(engine.game.assetProvider.pane, drawBounds.x + useYTweener, drawBounds.y + yTweener,
                            drawBounds.width, drawBounds.height - paddingTop);
                    batch.setColor(bgColor.r * .7f, bgColor.g * .7f, bgColor.b * .7f, alpha);
                    batch.draw(engine.game.assetProvider.pane, drawBounds.x + useYTweener,
                            drawBounds.y + drawBounds.height - paddingTop + yTweener,
                            drawBounds.width, paddingTop);

                    batch.setColor(1f, 1f, 1f, .15f * alpha);
                    batch.draw(engine.game.assetProvider.crescent, drawBounds.x + useYTweener,
                            drawBounds.y + drawBounds.height - paddingTop * .5f + yTweener,
                            drawBounds.width, paddingTop * .5f);

                    batch.setColor(1f, 1f, 1f, alpha);
                    engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, alpha);

                    engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);
                    engine.game.assetProvider.fontMain.draw(batch, message.getFromUser().username,
                            drawBounds.x + drawBounds.width * .05f + useYTweener,
                            drawBounds.y + drawBounds.height - paddingTop * .2f + yTweener, drawBounds.width * .9f, Align.left, true);

                    engine.game.assetProvider.fontMain.getData().setScale(messageFontSize);
                    // The message text starts at 25% of the width, leaving the left part for the
                    // avatar.
                    engine.game.assetProvider.fontMain.draw(batch, message.getMessage(), drawBounds.x + drawBounds.width * .25f + useYTweener,
                            drawBounds.y + drawBounds.height - paddingTop * 1.7f + yTweener, drawBounds.width * .71f, Align.left, true);

                    if( message.getFromUser().avatar != null ) {
                        message.getFromUser().avatar.render(batch, delta, avBounds.x + useYTweener, avBounds.y + yTweener, avBounds.width);
                    }
                    if (close != null) {
                        // The close button follows the animated offsets each frame; its square
                        // size was set in size.
                        close.set(drawBounds.x + drawBounds.width - paddingTop * enlargeRatio + useYTweener,
                                drawBounds.y + drawBounds.height - paddingTop * enlargeRatio + yTweener);
                        close.render(batch, delta);
                    }
                } else {
                    // progress runs from 0 at alpha .65 to 1 at alpha 0, so alpha .325 gives .5.
                    float progress = 1 - alpha / .65f;

                    float yPush;
                    if( engine.landscape ) {
                        // The sprite drifts right by up to 1.6 panel widths in landscape or .8 in
                        // portrait, while shrinking and turning up to 280 degrees.
                        yPush = drawBounds.width * progress * 1.6f + useYTweener;
                    } else {
                        yPush = drawBounds.width * progress * .8f + useYTweener;
                    }

                    if (foldingSprite != null) {
                        foldingSprite.setBounds(drawBounds.x + yPush, drawBounds.y + yTweener, drawBounds.width * (1f - progress), drawBounds.height * (1f - progress));
                        foldingSprite.setOrigin(foldingSprite.getWidth() * .5f, foldingSprite.getHeight() * .5f);
                        foldingSprite.draw(batch, .1f + .6f * alpha);
                        // Rotation is set after drawing, so each frame shows the angle from the
                        // previous frame.
                        foldingSprite.setRotation(progress * 280f);
                    }
                }

                batch.end();
            }
        }
    }

    public void newMessage(PrivateMessage message) {
        if( bgColor == null ) {
            // The background colour is fetched once, on the first message.
            bgColor = engine.specializer.getSpecializedColor(2);
        }

        // These are built once; if the assets are not loaded yet, close stays null and render and
        // input skip it until a later message finds them ready.
        if( close == null && engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            close = new Button(engine, 0, 0, 1f, 1f, true);
            close.setTexture(engine.game.assetProvider.xmark);
            close.setColor(new Color(1f, 1f, 1f, 1f));
            close.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
            close.setWobbleReact(true);
            close.setSound(engine.game.assetProvider.buttonSound);

            foldingSprite = new Sprite(engine.game.assetProvider.mail);
            foldingSprite.setColor(Color.WHITE);
        }

        this.message = message;
        visible = true;
        // Clearing sized makes size measure again for the new text.
        sized = false;
        age = 0f;
        wobbleTweenAge = 0f;
        wobbleTweenIntensity = 1f;
        alpha = 1f;
        size();
    }

    public void size() {
        // Nothing is measured until the font exists and the message has a sender and text; after
        // that, sized blocks any repeat.
        if( !sized && message != null && message.getFromUser() != null && message.getMessage() != null && engine.game.assetProvider.fontMain != null ) {
            engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);
            GlyphLayout layout = new GlyphLayout();
            layout.setText(engine.game.assetProvider.fontMain, message.getFromUser().username,
                    Color.WHITE,
                    drawBounds.width * .9f, 8, true);
            // The header is 1.7 times the height of the wrapped username.
            paddingTop = layout.height * 1.7f;

            float paddingScaled = paddingTop * 2.15f;

            engine.game.assetProvider.fontMain.getData().setScale(messageFontSize);
            layout.setText(engine.game.assetProvider.fontMain, message.getMessage(),
                    Color.WHITE,
                    drawBounds.width * .71f, 8, true);
            drawBounds.height = layout.height + paddingScaled;
            // Example: with paddingTop 30, paddingScaled is 64.5 and the minimum is 51.6 + avWidth
            // (80 at mindim 1000) = 131.6, so 40 px of text giving 104.5 is raised to 131.6.
            if (drawBounds.height < paddingScaled * .8f + avWidth * 1f) {
                drawBounds.height = paddingScaled * .8f + avWidth * 1f;
            }
            // The top edge is pinned .14 mindim below the screen top, replacing the y set by
            // resize.
            drawBounds.setY(engine.height - engine.mindim * .14f - drawBounds.height);
            avBounds.set(drawBounds.x + drawBounds.width * .02f, drawBounds.y + drawBounds.height - paddingTop * 1.3f - avWidth, avWidth, avWidth);

            if (close != null) {
                close.set(drawBounds.x + drawBounds.width - paddingTop * enlargeRatio,
                        drawBounds.y + drawBounds.height - paddingTop * enlargeRatio,
                        paddingTop * enlargeRatio, paddingTop * enlargeRatio, true);
            }

            sized = true;
        }
    }

    public void updateInput() {
        if( visible ) {
            if (close != null && close.checkInput()) {
                // Setting age to the start of the closing fade dismisses the popup with its usual
                // fade-out.
                age = maxAge - tweenTime;
            }
            // While the close button is held, returning here keeps the same press from also
            // counting as a tap on the panel.
            if (close != null && close.depressed) {
                return;
            }
            if (checkInput()) {
                age = maxAge - tweenTime;
                engine.game.openPMThread(message.getFromUser().id);
            }
        }

        // This check runs whether or not the popup is visible, and calls bindInput only while
        // alpha is exactly 1 and a touch is on the panel.
        if( (Gdx.input.isTouched() || Gdx.input.justTouched()) &&
                drawBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY()) ) {
            if( alpha == 1f ) {
                // HIT!
                engine.bindInput();
            }
        }
    }


    /**
     * Reports a completed tap: it returns true on the first frame with no touch after a press that
     * began inside drawBounds, as long as the last touch point is still inside. Moving lastTouch
     * to -99,-99 makes the next idle frame fail the contains test, which clears depressed and
     * screenWasTouched.
     */
    public boolean checkInput() {
        boolean ret = false;
        touchInBounds = false;
        if( Gdx.input.justTouched() ) {
            lastTouch.x = (float)Gdx.input.getX();
            // Input y counts down from the top while drawing counts up from the bottom, so y is
            // flipped against the screen height.
            lastTouch.y = (float)Gdx.graphics.getHeight() - Gdx.input.getY();
            if (drawBounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;
            }
            screenWasTouched = true;
        } else if( Gdx.input.isTouched() ) {
            lastTouch.x = (float)Gdx.input.getX();
            lastTouch.y = (float)Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched = true;
            if (drawBounds.contains(lastTouch.x, lastTouch.y)) {
                touchInBounds = true;
            } else {
                touchInBounds = false;
            }
        } else if( screenWasTouched ) {
            if( depressed ) {
                if( drawBounds.contains(lastTouch.x, lastTouch.y)) {
                    depressed = true;
                    lastTouch.set(-99,-99);
                    return true;
                }
            }
            depressed = false;
            screenWasTouched = false;
            ret = false;
        }

        return ret;
    }
}
