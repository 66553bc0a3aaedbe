/*
 * Shows one private message as a slide in a list. init lays out the bounds once and measures the
 * wrapped message text. updateUi recomputes the layout whenever the list positions the slide.
 * render draws the shadow, text and sender avatar with a fade-and-slide-in tween, and updateInput
 * toggles an expandable extra area whose button opens the sender's profile. Received messages get
 * a right-side avatar and right-aligned text; sent ones go left. init must run before updateUi or
 * render, since it creates textBounds, shadowBounds and extraButtonTL.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlidePrivateMessage extends SlideBase {
    /**
     * Seconds accumulated by render since init reset it to 0.
     */
    float age;
    /**
     * Offsets added to every drawn position; they shrink to 0 as tweenAlpha reaches 1.
     */
    float tweenedX, tweenedY;
    /**
     * Entry progress from 0 to 1, raised by 4 per second in render, so the entry animation lasts a
     * quarter second.
     */
    float tweenAlpha;
    public PrivateMessage post;
    public Rectangle avatarBounds;
    Rectangle textBounds;
    Rectangle usernameBounds;
    public int rank;
    /**
     * Chooses text alignment and avatar side in updateUi and render.
     */
    boolean wasReceived;
    public int exp;
    boolean isGrayedOut;

    public SlidePrivateMessage(EngineController engine){
        super(engine);
    }

    /**
     * y is the top edge: height is 0.16 of width, so width 500 gives height 80, and y moves down
     * by 80. The margins then become 10 horizontally and 4.8 vertically.
     */
    public void init (PrivateMessage post, int rank, float x, float y, float width, Pane pane) {
        this.post = post;
        this.title = post.getMessage();
        setParentPane(pane);
        this.rank = rank;

        // wasReceived is set here on every init: true when the sender is not the self user object.
        wasReceived = post.getFromUser() != engine.initializer.getSelf();

        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;
        float height = width * 0.16f;
        y = y - height;

        age = 0;
        tweenedX = 0;
        tweenedY = 0;
        tweenAlpha = 0;

        marginBounds.set(x, y, width, height);
        marginX = width * 0.02f;
        marginY = height * 0.06f;
        depressed = false;
        buttons = new ArrayList<Button>();
        drawBounds.set(x + marginX, y + marginY, width - marginX * 2f, height - marginY * 2f);
        bounds.set(drawBounds);

        avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.008f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);
        shadowBounds = new Rectangle(0, 0, 0, 0);

        float messageWidth = width * 0.65f;

        textBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.15f, 0, messageWidth, 0);
        usernameBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.09f, 0, width * 0.25f, 0);

        // Measured at the same font scale and wrap width that render uses, so textBounds.height
        // matches the drawn lines; the shared font's scale is left changed.
        GlyphLayout glyphLayout = new GlyphLayout();
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
        glyphLayout.setText(engine.game.assetProvider.fontMain, post.getMessage(), Color.WHITE, messageWidth, Align.left, true);
        textBounds.height = glyphLayout.height;
        usernameBounds.height = height;
        sound = engine.game.assetProvider.buttonSound;

        //Now lets take care of extra bounds
        extraTargetHeight = drawBounds.height * 1f;
        // The extra area sits below the card, indented by 14% of its width plus the margin.
        // extraDrawBounds starts with zero height at the card's bottom, so the area begins
        // collapsed.
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * 0.86f - marginX * 2, extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

        initExtra();
    }

    /**
     * The button is sized from extraDrawBounds, which still has zero height here; updateUi sets
     * its real size on every layout.
     */
    public void initExtra(){
        //Extra buttons
        TextureRegion buttonTex = engine.game.assetProvider.buttonShaded;
        extraButtonTL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.30f, false);
        extraButtonTL.setIcon(engine.game.assetProvider.viewProfile);
        if (buttonTex != null) extraButtonTL.setTexture(buttonTex);
        extraButtonTL.setColor(new Color(1, 1, 1, 1));
        extraButtonTL.setIconShrinker(0.16f);
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel("View Profile");
        extraButtonTL.setTextAlignment(Align.center);
        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);
        buttons.add(extraButtonTL);
    }

    public void lockOpen(){

    }

    /**
     * Height is 0.035·mindim plus text height plus both margins, floored at 0.134·mindim. With
     * mindim 1000, text 40 and marginY 4.8: 35 + 40 + 9.6 = 84.6, raised to 134.
     */
    public void updateUi (float x, float y, float width, float spacer) {
        updateOverscrollAlpha(spacer);
        // The incoming spacer only drives the overscroll fade; this slide's own spacer is zeroed.
        setSpacer(0);

        float messageSlideHeight = engine.mindim * 0.035f + textBounds.height + marginY * 2;

        //Account for min slide height
        float minSlideHeight = 0.134f * engine.mindim;
        if (messageSlideHeight < minSlideHeight) messageSlideHeight = minSlideHeight;

        float top = y;
        y = y - messageSlideHeight;

        marginBounds.set(x, y, width, messageSlideHeight);
        drawBounds.set(x + marginX, y + marginY, width - marginX * 2f, marginBounds.height - marginY * 2f);
        marginBounds.set(x, y, width, messageSlideHeight);
        bounds.set(drawBounds);

        // Shadow is 1.3% wider and 11.7% taller than the card, centred on it: width 480 gives
        // 486.24, offset 3.12 to the left.
        float shWid = drawBounds.width * 1.013f;
        float shWid2 = shWid - drawBounds.width;
        float shHei = drawBounds.height * 1.117f;
        float shHei2 = shHei - drawBounds.height;
        shadowBounds.set(drawBounds.x - shWid2 * 0.5f, drawBounds.y - shHei2 * 0.5f, shWid, shHei);

        //Now lets take care of extra bounds
        extraTargetHeight = engine.mindim * 0.10f;
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * 0.86f - marginX * 2, extraTargetHeight);
        // Open or close steps get a zero delta here, while render passes the frame delta; when
        // neither is running, only y follows the new target and the current height is kept.
        if (opening) {
            updateOpen(0,  false);
        }
        else if (closing) {
            updateClose(0,  false);
        }
        else {
            //Keep the extra area aligned with the current layout
            extraDrawBounds.y = extraTargetBounds.y;
        }
        // The button takes 81% of the current extra height, so it grows and shrinks with the area.
        float buttonHeight = extraDrawBounds.height*0.81f;
        extraButtonTL.set(extraDrawBounds.x + extraDrawBounds.width * 0.01f, extraDrawBounds.y + extraDrawBounds.height * 0.06f,
                extraDrawBounds.width * 0.48f, buttonHeight);

        // Lifts only the drawn card by the extra height; bounds was copied before this shift, and
        // the avatar and text use y rather than drawBounds.y.
        drawBounds.setY(drawBounds.getY() + extraDrawBounds.height);
        float size = engine.mindim * 0.078f;

        // Avatar is top-aligned, its top 0.1·size below the card's upper edge; with mindim 1000
        // the size is 78.
        if (wasReceived){
            avatarBounds.set(x + (drawBounds.width*0.985f) - size, y + drawBounds.height + marginY - size*1.1f, size, size);
        }else{
            avatarBounds.set(x + drawBounds.width*0.045f, y + drawBounds.height + marginY - size*1.1f, size, size);
        }
        // Centres the text vertically by splitting the spare card height evenly above and below.
        float remainder = drawBounds.height - textBounds.height;
        remainder *= 0.5f;
        textBounds.setY(y + marginY + remainder);
        usernameBounds.setY(drawBounds.y + engine.mindim * 0.01f);

        // Covers the slide plus the extra area hanging below it.
        fullBounds.set(marginBounds.x, marginBounds.y - extraDrawBounds.height, marginBounds.width, marginBounds.height + extraDrawBounds.height);
    }

    @Override
    public void render (SpriteBatch batch, float delta) {
        // Animation steps advance by the frame delta before anything is drawn.
        if (opening) {
            updateOpen(delta,true);
        }
        else if (closing) {
            updateClose(delta,true);
        }

        age += delta;
        tweenAlpha += 4f * delta;
        if (tweenAlpha > 1) tweenAlpha = 1;

        // Landscape slides enter from up and to the right, portrait from down and to the right.
        // Portrait with mindim 1000 at tweenAlpha 0.5 gives offsets 25 and −115.
        if (engine.landscape) {
            tweenedX = 0 + engine.mindim * 0.29f * (1 - tweenAlpha);
            tweenedY = 0 + engine.mindim * 0.08f * (1 - tweenAlpha);
        }
        else {
            tweenedX = 0 + engine.mindim * 0.05f * (1 - tweenAlpha);
            tweenedY = 0 - engine.mindim * 0.23f * (1 - tweenAlpha);
        }
        if (isOpen) {
            batch.setColor(1, 1, 1, 0.15f * tweenAlpha * modAlpha);

            if (!locked) {
                batch.draw(engine.game.assetProvider.button, extraDrawBounds.x + tweenedX, extraDrawBounds.y + tweenedY, extraDrawBounds.width, extraDrawBounds.height);
            }

            // Extra-area text fades in with how far the area is open: height 50 of target 100
            // gives 0.5.
            float alphaModifier = extraDrawBounds.height / extraTargetBounds.height;
            if (alphaModifier > 1) alphaModifier = 1;

            engine.game.assetProvider.fontMain.setColor(0, 0, 0, alphaModifier * tweenAlpha * modAlpha);

            batch.setColor(1, 1, 1, 1 * tweenAlpha* modAlpha);
            extraButtonTL.renderWithAlpha(batch, delta, tweenAlpha* modAlpha);
            extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
        }

        batch.setColor(1, 1, 1,  1 * tweenAlpha * modAlpha);
        batch.draw(engine.game.assetProvider.slideShadow, shadowBounds.x, shadowBounds.y, shadowBounds.width, shadowBounds.height);

        batch.setColor(1, 1, 1, 1 * tweenAlpha * modAlpha);
        engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1 * tweenAlpha * modAlpha);
        // Same scale as the measurement in init, so wrapping matches textBounds.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
        // Received messages align to the top-right of the text box, sent ones to the top-left.
        if (wasReceived){
            engine.game.assetProvider.fontMain.draw(batch, title, tweenedX + textBounds.x, tweenedY + textBounds.y + textBounds.height, textBounds.width * 1f, Align.topRight, true);
        }else{
            engine.game.assetProvider.fontMain.draw(batch, title, tweenedX + textBounds.x, tweenedY + textBounds.y + textBounds.height, textBounds.width * 1f, Align.topLeft, true);
        }
        engine.game.assetProvider.fontMain.setColor(0, 0.6f,1, 1 * tweenAlpha * modAlpha);
        // The avatar is drawn only when the sender has one.
        if (post.getFromUser().avatar != null)post.getFromUser().avatar.render(batch, delta, avatarBounds.x + tweenedX, avatarBounds.y + tweenedY, avatarBounds.width );
    }

    @Override
    public void updateInput () {
        // A tap on the slide toggles it; the tracked label records the opening flag after the
        // toggle.
        if (checkInput()) {
            onOpenClicked();
            engine.actionResolver.trackEvent("Main-Message", "Expand Message", "Expanding:" + opening);
        }

        // The profile button responds only while open. It sets the focus user in both the
        // transition manager and state before opening the profile, then collapses the slide.
        if (isOpen) {
            if (extraButtonTL.checkInput()) {
                engine.transitionManager.setFocusUserNext(post.getFromUser());
                engine.state.setFocusUser(post.getFromUser());
                engine.game.openProfile();
                close();
                engine.actionResolver.trackEvent("Main-Message", "PM > View Profile", "");
            }
        }
    }

    @Override
    public void open(){
        // Locked slides never open; wobble reaction is re-enabled on each open.
        if (locked) return;
        super.open();
        extraButtonTL.setWobbleReact(true);
    }
}
