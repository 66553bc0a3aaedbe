/*
 * Renders and animates one thread card on a wall table and turns touches on it into actions. init
 * builds the sprites and buttons once, setSize and setCenter place the card, and activate binds a
 * WallThread and starts the open animation. The per-frame methods are updateInput, updateUIChange
 * and render. updateUIChange advances at most one of the open, expand, contract or leave
 * animations, then derives every bounds rectangle and button position from center and the animated
 * size, and render draws from those rectangles. While an animation is moving the card calls
 * table.keepUpdatingUI, and deActivate clears all state so the card can be reused for another
 * thread.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.WallThread;

public class ThreadCard implements Cloneable {

    // associated objects
    EngineController engine;

    /**
     * Owning table; its pageDirection sets which way the card slides while opening and leaving,
     * and keepUpdatingUI is called while any animation is still moving.
     */
    public CardTable table;

    // the thread associated with this card
    public WallThread thread;

    /**
     * Only an active card updates, renders or takes input; activate sets it and deActivate clears
     * it.
     */
    boolean active;
    /**
     * Middle of the card in screen pixels; bounds is rebuilt around it in updateUIChange, so
     * moving the card means calling setCenter, not editing bounds.
     */
    public Vector2 center;
    /**
     * Last touch point in y-up screen coordinates; starts at -1,-1 and is parked at -99,-99 after
     * a tap so the release is reported once.
     */
    Vector2 lastTouch;

    // animations
    float rot;
    /**
     * Seconds since the wobble started; open resets it to 0, and the wobble stops once it reaches
     * 0.78.
     */
    float rotAge;
    /**
     * Random phase in [0, 6.28), picked once in init, so cards opened together do not wobble in
     * step.
     */
    float rotRandomer;

    // header image
    Sprite topSprite;

    // footer image
    Sprite bottomSprite;

    // star button to bookmark this thread
    Button star;

    // popup menu button
    Button more;

    /**
     * These three appear in the strip below the card, and are drawn and take input only while
     * expandAlpha is above 0.
     */
    Button report;
    Button share;
    Button view;

    /**
     * Current animated size; updateSlideZoom, updateOpen and updateLeave set it as a fraction of
     * the target size.
     */
    float width;
    float height;

    /**
     * Full size from setSize; width and height are scaled from it during animations.
     */
    float targetWidth;
    float targetHeight;

    /**
     * Visibility of the button strip from 0 to 1, used both as the buttons' draw alpha and as the
     * gate for their input.
     */
    float expandAlpha;

    // bounding boxes for hit tests
    public Rectangle bounds;
    /**
     * Strip below the card whose top edge is bounds.y; its y and height are driven by the expand
     * and contract animations.
     */
    public Rectangle expandBounds;
    public Rectangle titleBounds;
    /**
     * Half-transparent black band behind the title, wider than the card on each side while the
     * card wobbles.
     */
    public Rectangle titleBg;


    // whether the wall screen has detected a touch
    boolean screenWasTouched;

    // touch state of this card
    boolean touchInBounds;
    /**
     * True from a press that starts inside bounds until checkInput handles the release.
     */
    boolean depressed;
    float touchedAge;
    float depressedAge;

    boolean opening;
    boolean expanding;
    boolean isExpanded;
    boolean contracting;
    /**
     * A quarter of targetHeight, set in setSize.
     */
    float expandTargetHeight;
    float expandAge;

    boolean isOpen;
    float openAlpha;
    float openAge;
    /**
     * Length of the open animation in seconds, 0.3 from init.
     */
    float openTime;

    boolean leaving;
    /**
     * Leave progress; updateLeave drives it as three times the elapsed seconds.
     */
    float leaveAlpha;
    float leaveAge;
    Color color;
    Color tweenColor;
    /**
     * hasImage is set as soon as the thread has a feature image object, even one still loading;
     * imageAssignedToSprite is set once its region is copied into topSprite, which stops
     * checkImageAssigned from doing it again.
     */
    boolean hasImage;
    boolean imageAssignedToSprite;

    /**
     * Only allocates the reusable vectors and colours; sprites, rectangles and buttons come from
     * init, which must run before any update, render or input call.
     */
    public ThreadCard(EngineController engine, CardTable table) {
        this.engine = engine;
        this.table = table;

        this.center = new Vector2(0, 0);
        this.lastTouch = new Vector2(-1, -1);
        this.color = new Color();
        this.tweenColor = new Color();

    }

    public void setCenter(float x, float y) {
        this.center.set(x, y);
    }

    /**
     * Builds the sprites, placeholder 1x1 rectangles and the five buttons from assetProvider
     * textures; their real positions are set by updateUIChange.
     */
    public void init() {
        this.active = false;
        bottomSprite = new Sprite(engine.game.assetProvider.cardBottom);
        topSprite = new Sprite(engine.game.assetProvider.cardTop);
        bounds = new Rectangle(0, 0, 1, 1);
        expandBounds = new Rectangle(0, 0, 1, 1);
        titleBounds = new Rectangle(0, 0, 1, 1);
        titleBg = new Rectangle(0, 0, 1, 1);
        openTime = 0.3f;

        rot = 0;
        rotRandomer = engine.generator.nextFloat() * 6.28f;

        // star buttons
        star = new Button(engine, 0, 0, 1, 1, true);
        {
            star.setTexture(engine.game.assetProvider.starEmpty);
            star.setColor(Color.WHITE);
            star.setWobbleReact(true);
            star.setSound(engine.game.assetProvider.buttonSound);
            // Before the first activate thread is null, so this call leaves the empty-star texture
            // set above.
            updateStarButtonDisplay();
        }

        more = new Button(engine, 0, 0, 1, 1, true);
        {
            more.setColor(Color.WHITE);
            more.setIcon(engine.game.assetProvider.moreDots);
            more.setWobbleReact(true);
            more.setSound(engine.game.assetProvider.buttonSound);
            more.setExtraIconSpacer(engine.mindim * 0.018f);
        }

        // The three strip buttons share the same shaded look; only icon, label and, for view, icon
        // colour differ.
        report = new Button(engine, 0, 0, 1, 1, true);
        {
            report.setTexture(engine.game.assetProvider.buttonShaded);
            report.setColor(Color.WHITE);
            report.setWobbleReact(true);
            report.setSound(engine.game.assetProvider.buttonSound);
            report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));

            report.setIcon(engine.game.assetProvider.reportProf);
            report.setIconShrinker(0.16f);
            report.setExtraIconSpacer(engine.mindim * -0.000f);

            report.setLabel("Report");
            report.setTextAlignment(Align.center);

        }

        share = new Button(engine, 0, 0, 1, 1, true);
        {
            share.setTexture(engine.game.assetProvider.buttonShaded);
            share.setColor(Color.WHITE);
            share.setWobbleReact(true);
            share.setSound(engine.game.assetProvider.buttonSound);
            share.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));

            share.setIcon(engine.game.assetProvider.shareIcon);
            share.setIconShrinker(0.16f);
            share.setExtraIconSpacer(engine.mindim * -0.000f);

            share.setLabel("Share");
            share.setTextAlignment(Align.center);

        }

        view = new Button(engine, 0, 0, 1, 1, true);
        {
            view.setTexture(engine.game.assetProvider.buttonShaded);
            view.setColor(Color.WHITE);
            view.setWobbleReact(true);
            view.setSound(engine.game.assetProvider.buttonSound);
            view.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));

            view.setIcon(engine.game.assetProvider.slideArrowRight);
            view.setIconShrinker(0.16f);
            view.setIconColor(Color.BLUE);
            view.setExtraIconSpacer(engine.mindim * -0.000f);

            view.setLabel("View");
            view.setTextAlignment(Align.center);

        }
        hasImage = false;
        imageAssignedToSprite = false;

    }


    /**
     * Toggles the favourite flag: sends the new state through netManager, sets it on the local
     * thread, then swaps the star texture. thread is read without a null check, so this needs an
     * active card.
     */
    public void starPressed() {
        // check star pressed

        if (!thread.isFavorite()) {
            engine.netManager.setFavoriteThread(thread, true);
            thread.setFavorite(true);
        } else {
            engine.netManager.setFavoriteThread(thread, false);
            thread.setFavorite(false);
        }

        updateStarButtonDisplay();

    }

    /**
     * Does nothing when no thread is bound; otherwise shows the full or empty star to match
     * isFavorite.
     */
    public void updateStarButtonDisplay() {
        if (thread != null) {
            if (!thread.isFavorite()) {
                star.setTexture(engine.game.assetProvider.starEmpty);
            } else {
                star.setTexture(engine.game.assetProvider.starFull);
            }
        }
    }

    /**
     * Resets the card through deActivate so no expansion, leave state or feature image of the
     * previous thread carries over, then binds the new thread, tints the header with its colour
     * and starts the open animation.
     */
    public void activate(WallThread thread) {
        // if we were active before, clear the current contents of the card
        deActivate();

        this.thread = thread;
        this.active = true;

        // add color and star stuff


        this.color.set(Color.valueOf(thread.getColorHex()));
        topSprite.setColor(this.color);
        tweenColor.set(color);

        updateStarButtonDisplay();

        // deActivate left leaveAlpha at 1; it goes back to 0 for the fresh card.
        leaveAge = 0.0f;
        leaving = false;
        leaveAlpha = 0.0f;


        checkImageAssigned();
        open();

    }

    /**
     * Runs on activate and on every render, so an image that finishes loading later is picked up;
     * the tint switches to white so the image shows in its own colours.
     */
    private void checkImageAssigned() {
        if (active) {
            if (!imageAssignedToSprite && thread != null && thread.getThreadFeatureImage() != null) {
                hasImage = true;

                if (thread.getThreadFeatureImage().isLoaded) {
                    topSprite.setRegion(thread.getThreadFeatureImage().getRegion());
                    topSprite.setColor(Color.WHITE);
                    imageAssignedToSprite = true;
                }

            }

        }
    }

    /**
     * Chooses the header tint each frame: the thread colour until the image region is assigned, a
     * blend while the image's alpha is below 1, and plain white once it is fully shown. Cards
     * without a feature image keep the tint set in activate.
     */
    private void fadeInImage(float delta) {
        if (hasImage && thread != null) {
            if (!imageAssignedToSprite) {
                topSprite.setColor(color);
            } else {
                if (thread.getThreadFeatureImage() == null) {
                    topSprite.setColor(color);
                } else if (thread.getThreadFeatureImage().getAlpha() < 1.0f) {
                    tweenColor = color;
                    tweenColor.add(1.0f, 1.0f, 1.0f, thread.getThreadFeatureImage().getAlpha());
                    topSprite.setColor(tweenColor);
                } else {
                    topSprite.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                }
            }
        }
    }

    /**
     * Starts the open animation from zero size and restarts the wobble; isOpen stays false until
     * updateOpen passes openTime.
     */
    public void open() {
        this.opening = true;
        this.openAge = 0.0f;
        this.rot = 0.0f;
        this.rotAge = 0.0f;
        this.isOpen = false;

        updateStarButtonDisplay();

    }

    /**
     * Starts dropping the button strip; progress is advanced by updateExpand.
     */
    public void expand() {
        this.expandAge = 0.0f;
        this.expanding = true;
        this.contracting = false;
        this.isExpanded = false;
        this.expandAlpha = 0.0f;
    }

    /**
     * Starts closing the strip from full visibility; also called after report, share or view is
     * tapped.
     */
    public void contract() {
        this.expandAge = 0.0f;
        this.expanding = false;
        this.contracting = true;
        this.isExpanded = false;
        this.expandAlpha = 1.0f;
    }


    /**
     * Advances at most one animation per call, checked in the order opening, expanding,
     * contracting, leaving, so a card still opening does not start expanding or leaving until the
     * open is done. Then it rebuilds every rectangle and button position from center and the
     * current size.
     */
    public void updateUIChange(float delta, float animPercentage, float animAlpha) {

        if (active) {
            // handle updating open/close

            if (opening) updateOpen(delta);
            else if (expanding) updateExpand(delta);
            else if (contracting) updateContract(delta);
            else if (leaving) updateLeave(delta);
            // end open/close

            float adjustedDrawX = (engine.width * animPercentage * 0.5f);


            // A zero animAlpha leaves the size alone; any other value rescales the card, though
            // the leave and open branches below override it.
            if (animAlpha != 0.0f) {
                updateSlideZoom(animAlpha);
            }

            float adjustedDrawY = 0;  // up and down movement

            // Leaving shrinks as leaveAlpha rises and slides up to 0.35 of the screen width in
            // pageDirection; opening grows with openAlpha and slides in from the opposite side,
            // e.g. openAlpha 0.5 on a 1000 wide screen with pageDirection 1 gives an offset of
            // -175.
            if (leaving) {
                updateSlideZoom(1.0f - leaveAlpha);
                adjustedDrawY = ((0.0f + leaveAlpha) * engine.width * 0.35f) * (table.pageDirection);
            } else if (opening) {
                updateSlideZoom(openAlpha);
                adjustedDrawY = ((1.0f - openAlpha) * engine.width * -0.35f) * (table.pageDirection);
            }

            // Card rectangle in y-up coordinates, centred on center plus the slide offsets.
            bounds.set(adjustedDrawX + (center.x - (width * 0.5f)),
                    adjustedDrawY + (center.y - (height * 0.5f)),
                    width, height);

            // footer takes the lower part of the card, header the rest
            bottomSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height * 0.29054f);
            topSprite.setBounds(bounds.x, bounds.y + ((bounds.height) * 0.29054f), bounds.width, bounds.height * 0.70946f);


            // Damped wobble: the amplitude is 13 degrees times rotFade, which falls linearly from
            // 0.78 to 0, so the swing starts near 10 degrees and is halved at rotAge 0.39.
            rotAge += delta;
            float rotFade = (0.78f - rotAge);
            if (rotFade <= 0f) rotFade = 0;
            if (rotAge < 0.78f) {
                rot = ((float) Math.cos((rotAge + rotRandomer) * 18) * 13 * rotFade);


                // Keeps the table redrawing until the wobble has settled.
                table.keepUpdatingUI();
            } else {
                rot = 0f;
            }

            // The title band sticks out past the card by 12% of its width times rotFade on each
            // side and narrows to the card width as the wobble ends; the title text is inset 4% on
            // each side.
            float nameBlackwashOffset = rotFade * bounds.width * 0.12f;
            float nameBlackwashStartOffset = bounds.width * 0.04f;

            // update title text bounds
            titleBounds.set(bounds.x + nameBlackwashStartOffset,
                    bounds.y + (bounds.height * 0.45f),
                    bounds.width - (nameBlackwashStartOffset * 2f),
                    bounds.height * 0.30f);

            // update title blackwash
            titleBg.set(
                    bounds.x - nameBlackwashOffset,
                    titleBounds.y,
                    bounds.width + (nameBlackwashOffset * 2f),
                    titleBounds.height
            );

            // update button bounds
            star.set(bounds.x + (bounds.width * 0.7f), bounds.y + (bounds.height * 0.73f), bounds.width * 0.28f, bounds.height * 0.28f, true);
            // more sits in the footer's bottom-right corner, reaching 1% past the card's right
            // edge, while the star covers the header's top-right.
            more.set(bounds.x + (bounds.width * 0.82f), bounds.y + (bounds.height * 0.03f), bounds.width * 0.19f, bounds.height * 0.23f, false);

            // update expanded button bounds

            expandBounds.x = bounds.x;
            // Re-placed every frame, even with the strip hidden, so the buttons follow the card as
            // it slides; only x is synced here because y and height belong to the expand and
            // contract animations.
            updateExtraButtons(delta);

            // rotate
            bottomSprite.setRotation(rot);
            topSprite.setRotation(rot);

        }

    }

    /**
     * Draws in a fixed order: footer, header, title band, strip buttons, texts and avatar, then
     * star and more on top. It reads the rectangles from updateUIChange. fontMain and the batch
     * colour are shared, so each draw sets colour and scale first.
     */
    public void render(SpriteBatch batch, float delta, float animPercentage, float animAlpha) {

        if (active) {
            // The image may have loaded since the last frame, so assignment and tint are checked
            // here too.
            checkImageAssigned();
            fadeInImage(delta);

            // draw the footer
            bottomSprite.draw(batch);

            // draw the header
            topSprite.draw(batch);

            // draw a blackwash over the title

            batch.setColor(0.0f, 0.0f, 0.0f, 0.5f);

            // The pane texture drawn with the 50% black batch colour darkens the title area.
            batch.draw(
                    engine.game.assetProvider.pane,
                    titleBg.x, titleBg.y, titleBg.width, titleBg.height
            );

            // extraneous buttons
            if (expandAlpha > 0f) {

                // draw expansion buttons

                float magicScaleModifier = 0.55f;

                // Reset to white so the buttons are not darkened by the band colour.
                batch.setColor(Color.WHITE);
                // Label text fades with the strip by using expandAlpha as its alpha.
                engine.game.assetProvider.fontMain.setColor(0.05f, 0.05f, 0.05f, 1f * expandAlpha);

                report.renderWithAlpha(batch, delta, expandAlpha);
                report.renderText(batch, engine.game.assetProvider.fontMain, magicScaleModifier, engine.game.assetProvider.fontScaleXXSmall * 0.98f);

                share.renderWithAlpha(batch, delta, expandAlpha);
                share.renderText(batch, engine.game.assetProvider.fontMain, magicScaleModifier, engine.game.assetProvider.fontScaleXXSmall * 0.98f);

                view.renderWithAlpha(batch, delta, expandAlpha);
                view.renderText(batch, engine.game.assetProvider.fontMain, magicScaleModifier, engine.game.assetProvider.fontScaleXXSmall * 0.98f);

            }

            // Text and avatar only appear above 80% of the target width, so they are hidden for
            // most of the open animation; with openTime 0.3 they show from 0.24 s.
            if (width > targetWidth * 0.80f) {

                // draw title
                engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.90f);

                // BitmapFont.draw takes y as the top of the text, so 0.9 of the title height puts
                // the centred, wrapped title near the top of titleBounds.
                engine.game.assetProvider.fontMain.draw(
                        batch,
                        thread.getName(),
                        titleBounds.x,
                        titleBounds.y + (titleBounds.height * 0.9f),
                        titleBounds.width,
                        Align.center,
                        true
                );

                engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.4f, 1.0f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.8f);

                // The creator line and the counters sit in the footer to the right of the avatar,
                // which spans 2% to 22% of the width.
                engine.game.assetProvider.fontMain.draw(
                        batch,
                        "by " + thread.getCreator().getTrimmedUsername(),

                        bounds.x + (bounds.width * 0.25f),
                        bounds.y + (bounds.height * 0.28f),
                        bounds.width * 0.73f,
                        Align.topLeft,
                        true
                );

                // draw number of comments, upvote stars

                engine.game.assetProvider.fontMain.setColor(0.0f, 0.6f, 0.0f, 1.0f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);

                // Post count starts at 30% of the width and like count at 50%, both near the
                // bottom edge.
                engine.game.assetProvider.fontMain.draw(
                        batch,
                        "" + thread.getPostCount(),

                        bounds.x + (bounds.width * 0.3f),
                        bounds.y + (bounds.height * 0.09f),
                        bounds.width,
                        Align.topLeft,
                        true
                );

                engine.game.assetProvider.fontMain.setColor(0.6f, 0.6f, 0.0f, 1.0f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);

                engine.game.assetProvider.fontMain.draw(
                        batch,
                        "" + thread.getLikeCount(),

                        bounds.x + (bounds.width * 0.5f),
                        bounds.y + (bounds.height * 0.09f),
                        bounds.width,
                        Align.topLeft,
                        true
                );


                // draw avatar
                batch.setColor(Color.WHITE);
                thread.getCreator().avatar.render(batch, delta,
                        bounds.x + (bounds.width * 0.02f), bounds.y + (bounds.height * 0.08f), bounds.width * 0.20f);
            }


            // Reset after the avatar so star and more are drawn untinted.
            batch.setColor(Color.WHITE);


            // render star button
            star.render(batch, delta);

            // render popup menu button
            more.render(batch, delta);
        }

    }


    /**
     * Sets size as a fraction of the target: 0.5 halves both sides.
     */
    private void updateSlideZoom(float slideZoomPercent) {
        width = (targetWidth * slideZoomPercent);
        height = (targetHeight * slideZoomPercent);
    }

    /**
     * Linear open: openAge is clamped at openTime, so the last step lands exactly on openAlpha 1
     * and full size. With delta 0.1 and openTime 0.3 the first call gives openAlpha 0.333 and a
     * third of the target size. Finishing also clears any leave state.
     */
    private void updateOpen(float delta) {
        openAge += delta;
        if (openAge > openTime) {
            opening = false;
            isOpen = true;
            this.openAge = openTime;

            leaveAlpha = 0.0f;
            leaving = false;
            leaveAge = 0f;
        }
        openAlpha = openAge / openTime;
        width = openAlpha * targetWidth;
        height = openAlpha * targetHeight;

        table.keepUpdatingUI();
    }

    /**
     * Drops the strip with a damped cosine: dripper, ln(1.9 × age) × -0.17, is positive until age
     * reaches about 0.526 s and shrinks toward zero, so the strip swings around its full height in
     * smaller swings. After one 0.016 s frame dripper is about 0.59 and the strip is about 42%
     * open. Once dripper turns negative the strip snaps to full height and isExpanded is set.
     */
    private void updateExpand(float delta) {
        expandAge += delta;
        float dripper = (float) Math.log(expandAge * 1.9f) * -0.17f;

        expandBounds.y = (bounds.y - expandTargetHeight)
                + ((float) Math.cos(expandAge * 15f) * (expandTargetHeight * dripper));

        expandBounds.height = bounds.y - expandBounds.y;
        expandBounds.width = bounds.width;
        expandBounds.x = bounds.x;

        // A downward swing makes the height exceed the target, so alpha is capped at 1.
        expandAlpha = expandBounds.height / expandTargetHeight;
        if (expandAlpha > 1) expandAlpha = 1f;

        if (dripper < 0f) {
            // finish expanding
            expandBounds.y = (bounds.y - expandTargetHeight);
            expandBounds.height = bounds.y - expandBounds.y;
            expanding = false;
            expandAlpha = 1f;
            isExpanded = true;
        }

        updateExtraButtons(delta);
        table.keepUpdatingUI();

    }

    /**
     * Lays the three buttons side by side in the strip, each 36% of its width and 58% of its
     * height starting 26% up; left edges at -3%, 34% and 71% leave 1% gaps, with view reaching 7%
     * past the right edge.
     */
    private void updateExtraButtons(float delta) {
        float buttonHeight = expandBounds.height * 0.58f;

        //report
        float posX = expandBounds.x - (expandBounds.width * 0.03f);
        float posY = expandBounds.y + (expandBounds.height * 0.26f);
        float spacing = expandBounds.width * 0.36f;

        report.set(posX, posY, spacing, buttonHeight, false);
        share.set(expandBounds.x + (expandBounds.width * 0.34f), posY, spacing, buttonHeight, false);
        view.set(expandBounds.x + (expandBounds.width * 0.71f), posY, spacing, buttonHeight, false);

    }

    /**
     * Raises the strip's bottom edge by twice the card height per second; with the strip a quarter
     * of targetHeight and the card at full size it closes in about 0.125 s. Once the height goes
     * below zero the closed state is restored.
     */
    private void updateContract(float delta) {
        expandAge += delta;

        expandBounds.y = (expandBounds.y += bounds.height * delta * 2f);
        expandBounds.height = bounds.y - expandBounds.y;
        expandAlpha = expandBounds.height / expandTargetHeight;
        if (expandBounds.height < 0f) {
            // 	finished contracting
            expanding = false;
            contracting = false;
            expandBounds.height = 0f;
            expandBounds.y = bounds.y;
            isExpanded = false;
            expandAge = 0f;
            expandAlpha = 0f;
        }
        table.keepUpdatingUI();
        updateExtraButtons(delta);
    }

    /**
     * leaveAlpha is three times the elapsed seconds; past 1, about a third of a second, deActivate
     * clears the card and its thread. While leaving is still true, updateUIChange replaces the
     * size set here through updateSlideZoom.
     */
    private void updateLeave(float delta) {

        leaveAge += delta;
        leaveAlpha = leaveAge * 3f;

        if (leaveAlpha > 1f) {
            // de-activate and hide this card
            deActivate();
        }

        width = (leaveAlpha * targetWidth);
        height = (leaveAlpha * targetHeight);

        table.keepUpdatingUI();

    }

    /**
     * Routes one frame of touch input by priority: star, then more, then the strip buttons while
     * expandAlpha is above 0, then a tap on the card itself. Holding the star blocks everything
     * else and holding more blocks the card tap, so one touch does not act on two layers.
     */
    public void updateInput(float delta) {// if active
        if (active) {

            if (star.checkInput()) {
                starPressed();
            } else if (!star.depressed) {

                if (this.more.checkInput()) {
                // if expand / contract clicked
                morePressed();
            } else {

                if (this.expandAlpha > 0f) {
                    if (this.report.checkInput()) {
                        // Report focuses this thread, sets the report target to THREAD and opens
                        // the REPORT fragment before closing the strip.
                        engine.wallManager.setFocusWallThread(this.thread);
                        engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.THREAD);
                        engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);

                        this.contract();
                    }

                    // Share only closes the strip.
                    if (this.share.checkInput()) {
                        this.contract();
                    }

                    // View opens the thread as a card tap does, then closes the strip.
                    if (this.view.checkInput()) {
                        engine.wallManager.setFocusWallThread(this.thread);
                        engine.wallManager.onThreadClicked();

                        this.contract();
                    }

                }

                if (!this.more.depressed) {
                    // A tap on the card focuses this thread, tells the wall manager it was clicked
                    // and plays the button sound at quarter volume.
                    if (this.checkInput()) {

                        // tell the wall manager that we were touched
                        engine.wallManager.setFocusWallThread(this.thread);
                        engine.wallManager.onThreadClicked();

                        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.25f);
                    }
                }
            }
            }
        }
    }

    /**
     * Expands when the strip is closed and not expanding, contracts when fully expanded, and
     * ignores taps while expanding; a tap while contracting starts a new expand, since contracting
     * leaves both flags false.
     */
    private void morePressed() {
        if (!isExpanded && !expanding) {
            expand();
        } else if (isExpanded) {
            contract();
        }
        table.keepUpdatingUI();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns the card to an empty, inactive state: every animation flag and age is cleared,
     * leaveAlpha stays at 1, the header gets the plain card region back only once the initial
     * assets are loaded, and the thread reference is dropped. activate calls it first and
     * updateLeave at the end of a leave.
     */
    void deActivate() {
        leaveAlpha = 1.0f;
        leaving = false;
        leaveAge = 0f;
        opening = false;
        isOpen = false;
        this.openAge = 0.0f;
        this.openAlpha = 0.0f;
        expanding = false;
        contracting = false;
        isExpanded = false;
        expandAge = 0f;
        expandAlpha = 0f;
        this.active = false;
        hasImage = false;
        imageAssignedToSprite = false;
        if (engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            topSprite.setRegion(engine.game.assetProvider.cardTop);
        }
        thread = null;
    }

    /**
     * Stores the full size the animations scale toward; the strip is a quarter of the height, so a
     * card 400 high gets a 100 high strip. Takes effect on the next updateUIChange.
     */
    public void setSize(float width, float height) {
        this.targetWidth = width;
        this.targetHeight = height;
        this.expandTargetHeight = targetHeight * 0.25f;
    }

    /**
     * Tap detection across frames: a press starting inside bounds sets depressed; while held, the
     * point and depressedAge are updated; on the first frame without a touch it returns true only
     * if the press began inside and the last point is still inside. Input y is flipped to y-up to
     * match bounds.
     */
    public boolean checkInput() {

        boolean held = true;     // return for button held action
        touchInBounds = false;

        if (Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = (Gdx.graphics.getHeight() - Gdx.input.getY());

            if (bounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;
            }

            screenWasTouched = true;
        } else if (Gdx.input.isTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = (Gdx.graphics.getHeight() - Gdx.input.getY());

            screenWasTouched = true;

            if (bounds.contains(lastTouch.x, lastTouch.y)) {
                touchInBounds = true;
            } else {
                touchInBounds = false;
            }

            depressedAge += Gdx.graphics.getDeltaTime();
        } else if (screenWasTouched) {

            if (depressed && bounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;
                // Parking the point off screen sends the next untouched frame into the reset
                // branch, so each tap is reported once.
                lastTouch.x = -99f;
                lastTouch.y = -99f;
                this.touchedAge = 0.0f;
                return held;
            } else {
                depressed = false;
                depressedAge = 0.0f;
                screenWasTouched = false;
            }
        }

        return false;
    }

    /**
     * Starts the shrink and slide-out; updateLeave recomputes leaveAlpha from leaveAge, and only
     * runs once opening, expanding and contracting are all false.
     */
    public void leave() {
        leaveAge = 0f;
        leaving = true;
        leaveAlpha = 1f;
    }

}
