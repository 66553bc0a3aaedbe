/*
 * Shows a full-height pane for starting a private message to one user: a header with the user's
 * name and avatar above a divider, a message field, and a send button. init builds the elements
 * once, and updateUi lays them out from the parent scroller's bounds. render then moves the field
 * and button each frame depending on whether the field has focus, and updateInput routes taps to
 * the field, the send button or keyboard dismissal. The enteringMessage flag, copied from the
 * field's focus at the start of each render, drives both that layout and the dimming overlay;
 * attemptSubmission checks the length before handing the text to the network manager.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlideNewPrivateMessageThread extends SlideBase {
    public UserCG user;
    public Rectangle avatarBounds;

    public Rectangle friendButtonBounds;
    float dividerY;

    Button chat;

    float textFieldHeight;
    InputField textField;

    Color friendAddColor;
    Color friendRemoveColor;
    boolean isGrayedOut;

    Sprite pencilSprite;
    /**
     * Opacity of the full-screen dimming overlay, derived from postingAge (seconds the field has
     * held focus); both return to zero whenever focus is lost.
     */
    float postingOverlayAlpha;
    float postingAge;
    boolean addingPost;
    float age;

    boolean enteringMessage;

    float chatYTweener;
    float chatXTweener;
    /**
     * Send button appearance progress from 0 to 1, which also raises the button by up to its own
     * width.
     */
    float chatXAlpha;

    float chatOpenWobbleIntensity;
    /**
     * Lets the opening wobble fire once per focus session; cleared when focus is lost.
     */
    boolean chatHasWobbled;

    /**
     * Space reserved at the bottom of the screen, recomputed on every render.
     */
    int keyboardHeight;

    public SlideNewPrivateMessageThread (EngineController e) {
        super(e);
    }

    public void init (UserCG user, float x1, float y1, float width, Pane parentPane) {
        this.user = user;
        this.title = "" + user.getTrimmedUsername();
        setParentPane(parentPane);
        this.isOpen = false;
        this.opening = false;
        this.closing = false;
        this.openAge = 0.0f;
        wobbleIntensity = 0.0f;
        float height = parentPane.drawBounds.height;

        // Callers pass the top edge; subtracting the height turns y1 into the bottom edge a
        // Rectangle expects, so the slide extends downward.
        y1 -= height;

        this.marginBounds.set(x1, y1, width, height);
        this.marginX = 0.0f * width;
        this.marginY = 0.00f * height;
        this.depressed = false;
        this.buttons = new ArrayList<Button>();
        this.drawBounds.set(x1 + marginX, y1 + marginY, width - marginX * 2.0f, height - marginY * 2.0f);
        this.bounds.set(this.drawBounds);

        // Provisional avatar layout; updateUi replaces it with a square sized from engine.mindim.
        avatarBounds = new Rectangle(
            drawBounds.x + drawBounds.width * 0.02f,
            drawBounds.y + drawBounds.height * 0.05f,
            drawBounds.height * 0.9f,
            drawBounds.height * 0.9f);

        this.shadowBounds = new Rectangle(0.0f, 0.0f, 0.0f, 0.0f);

        friendAddColor = new Color(0f, 0.7f, 0f, 1.0f);
        friendRemoveColor = Color.valueOf("ffa800");

        friendButtonBounds = new Rectangle(0.0f, 0.0f, engine.width * 0.07f, engine.height);

        enteringMessage = false;
        pencilSprite = new Sprite(engine.game.assetProvider.pencil);
        pencilSprite.setSize(engine.mindim * 0.13f, engine.mindim * 0.13f);
        postingAge = 0.0f;

        postingOverlayAlpha = 0.0f;
        addingPost = false;

        // Height the field is actually drawn at: render applies it every frame, overriding the
        // 0.28 * mindim height set in updateUi.
        textFieldHeight = engine.mindim * 0.33f;

        // post field
        textField = new InputField(engine);
        textField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        textField.set(
            engine.width * 0.1f,
            engine.height * 0.65f,
            engine.width * 0.8f,
            engine.width * 0.1f);
        textField.setPlaceholderContent("message");
        // Same 345-character limit that attemptSubmission checks.
        textField.setMaxChars(345);

        dividerY = 0.0f;

        // chat button
        chat = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        chat.setTexture(engine.game.assetProvider.chatChat);
        chat.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        chat.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        chat.setWobbleReact(true);
        chat.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void updateUi(float offsetX, float offsetY, float parentPaneWidth, float overscrollAlpha) {
        updateOverscrollAlpha(overscrollAlpha);

        // The slide fills the scroller viewport vertically and ignores offsetY, so only x follows
        // the scroll offset.
        float width = parentPane.parentScroller.drawBounds.width;
        float height = parentPane.parentScroller.drawBounds.height;
        float y1 = parentPane.parentScroller.drawBounds.y;

        this.marginBounds.set(offsetX, y1, width, height);
        this.drawBounds.set(offsetX + marginX, y1 + marginY,
            width - marginX * 2.0f, height - marginY * 2.0f);
        this.bounds.set(this.drawBounds);

        // Shadow is 1.3% wider and 11.7% taller than drawBounds and centred on it; a 1000x500 area
        // gives a 1013x558.5 shadow shifted by 6.5 and 29.25.
        shadowBounds.set(
            drawBounds.x - (drawBounds.width * 1.013f - drawBounds.width) * 0.5f,
            drawBounds.y - (drawBounds.height * 1.117f - drawBounds.height) * 0.5f,
            drawBounds.width * 1.013f,
            drawBounds.height * 1.117f);

        dividerY = marginBounds.y + marginBounds.height - engine.mindim * 0.22f;

        // Avatar is a 0.16 * mindim square centred vertically on the divider line, which sits 0.22
        // * mindim below the top edge.
        avatarBounds.set(
            marginBounds.x + marginBounds.width * 0.03f,
            dividerY - engine.mindim * 0.16f * 0.5f,
            engine.mindim * 0.16f,
            engine.mindim * 0.16f);

        fullBounds.set(
            marginBounds.x,
            marginBounds.y,
            marginBounds.width,
            marginBounds.height);

        float fieldHeight = engine.mindim * 0.28f;
        // The field hangs under the avatar with a gap of 4% of its own height.
        textField.set(
            marginBounds.x + marginBounds.width * 0.1f,
            avatarBounds.getY() - fieldHeight * 1.04f,
            marginBounds.width * 0.8f,
            fieldHeight);

        chat.set(
            textField.getBounds().x + textField.getBounds().width * 0.89f,
            textField.getBounds().y + textField.getBounds().height * 0.01f,
            textFieldHeight * 0.26f, textFieldHeight * 0.26f, true);
    }

    @Override
    public void render(SpriteBatch batch, float age) {
        // enteringMessage follows focus here, so focus changes made in updateInput show up in the
        // next render.
        if (textField.isHasFocus()) {
            enteringMessage = true;
        } else {
            enteringMessage = false;
        }

        // header divider line
        batch.setColor(0.5f, 0.5f, 0.5f, modAlpha * 1.0f);
        batch.draw(engine.game.assetProvider.underline, marginBounds.x, dividerY, marginBounds.width, engine.mindim * 0.006f);

        // tinted area below the divider
        batch.setColor(0.0f, 1.0f, 1.0f, 0.2f * modAlpha);
        // Tint spans from the slide's bottom edge up to the divider; drawBounds.x equals
        // marginBounds.x because marginX is zero.
        batch.draw(engine.game.assetProvider.pane, drawBounds.x, marginBounds.y, marginBounds.width, dividerY - marginBounds.y);

        batch.setColor(1.0f, 1.0f, 1.0f, modAlpha * 1.0f);

        engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, modAlpha * 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.85f);
        // The title's top sits one line height above the divider so a single line rests on it,
        // starting just right of the avatar and wrapping within 70% of the width.
        engine.game.assetProvider.fontMain.draw(batch, title,
            avatarBounds.x + avatarBounds.width * 1.1f,
            dividerY + engine.game.assetProvider.fontMain.getLineHeight(),
            marginBounds.width * 0.7f,
            10, true);

        // avatar
        batch.setColor(1.0f, 1.0f, 1.0f, modAlpha * 1.0f);
        user.avatar.render(
            batch, age,
            avatarBounds.x, avatarBounds.y,
            avatarBounds.width);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, modAlpha * 1.0f);
        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, modAlpha * 1.0f);

        if (engine.landscape) {
            if (enteringMessage) {
                // While typing, reserves half the screen height truncated to a multiple of 10: a
                // height of 1925 gives 1925 / 20 = 96, times 10 = 960.
                keyboardHeight = ((int) engine.height / 20) * 10;
                textField.setHeight(textFieldHeight * 1.0f);
            } else {
                keyboardHeight = 0;
                textField.setHeight(textFieldHeight * 1.0f);
            }
        } else {
            if (enteringMessage) {
                keyboardHeight = ((int) engine.height / 20) * 10;
                textField.setHeight(textFieldHeight * 1.0f);
            } else {
                // Portrait without focus reserves only the ad height; landscape without focus
                // reserves nothing.
                keyboardHeight = 0 + engine.getAdHeight();
                textField.setHeight(textFieldHeight * 1.0f);
            }
        }


        // With focus, the field moves up so its top edge is 0.26 * mindim below the screen top;
        // otherwise it returns under the avatar.
        if (enteringMessage) {
            textField.setY(engine.height - engine.mindim * 0.26f - textFieldHeight);
        } else {
            textField.setY(avatarBounds.y - engine.mindim * 0.02f - textFieldHeight);
        }

        // chat
        if (enteringMessage) {
            // age acts as the frame delta here: the button reaches full size after 0.2 seconds of
            // typing, then the wobble starts at 1 and decays to 0 within 0.25 seconds.
            chatXAlpha += age * 5.0f;
            if (chatXAlpha > 1.0f) {
                chatXAlpha = 1.0f;

                // wobble only once per activation
                if (!chatHasWobbled) {
                    chatOpenWobbleIntensity = 1.0f;
                    chatHasWobbled = true;
                }

            }

            chatOpenWobbleIntensity -= age * 4;
            if (chatOpenWobbleIntensity < 0.0f) {
                chatOpenWobbleIntensity = 0.0f;
            }
        } else {
            // Shrinks faster than it grows (about 0.17 seconds) and re-arms the wobble for the
            // next focus session.
            chatXAlpha -= age * 6.0f;
            chatHasWobbled = false;
            chatOpenWobbleIntensity = 0.0f;
            if (chatXAlpha < 0.0f) {
                chatXAlpha = 0.0f;
            }
        }

        chatYTweener = chatXAlpha * chat.bounds.getWidth();
        chatXTweener = 0.0f;

        // The button's top sits 10% of its height below the field's top edge, plus the raise from
        // chatYTweener.
        chat.set(
            textField.getBounds().x + textField.getBounds().width * 0.89f + chatXTweener,
            textField.getY() + textField.getHeight() - chat.bounds.getHeight() * 1.1f + chatYTweener);

        // posting overlay
        if (enteringMessage) {
            postingAge += age;
            // Opacity climbs by 3 per second and is pinned at 0.8 once it passes 0.84; for
            // example, postingAge 0.29 gives 0.87, stored as 0.8.
            postingOverlayAlpha = postingAge * 3.0f;
            if (postingOverlayAlpha > 0.84f) {
                postingOverlayAlpha = 0.8f;
            }
            batch.setColor(0.3f, 0.3f, 0.3f, postingOverlayAlpha);
            // Dims the whole screen; the field and button are drawn afterwards, so they stay on
            // top.
            batch.draw(engine.game.assetProvider.pane, 0.0f, 0.0f, engine.width, engine.height);

            // The pencil sweeps up to 40% of the screen width either side of centre on a sine with
            // a period of about 2.1 seconds, rocking up to 15 degrees.
            if (addingPost) {
                pencilSprite.setPosition(
                    engine.width * 0.5f - pencilSprite.getWidth() * 0.5f + (float) Math.sin(postingAge * 3.0f) * engine.width * 0.4f,
                    engine.height * 0.7f);
                pencilSprite.setRotation((float) Math.cos(postingAge * 15.0f) * 15.0f);
                pencilSprite.draw(batch, postingOverlayAlpha * 1.2f);

                engine.game.assetProvider.fontMain.setColor(0.6f, 0.6f, 0.6f, postingOverlayAlpha * 1.3f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
                engine.game.assetProvider.fontMain.draw(batch, "posting...", engine.width * 0.1f, engine.height * 0.87f, engine.width * 0.8f, 1, true);
            }
        } else {
            postingAge = 0.0f;
            postingOverlayAlpha = 0.0f;
        }

        // Resets the tint so the overlay's grey does not carry into the field and button.
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        textField.render(batch, engine.game.assetProvider.fontMain, age);

        if (enteringMessage) {
        }

        chat.render(batch, age);
    }

    @Override
    public void onOpenClicked() {

    }

    @Override
    public void updateInput() {
        boolean somethingChanged = false;

        // checkInput runs first, so the button registers a press even when not typing; submission
        // happens only while typing.
        if (chat.checkInput() && enteringMessage) {
            attemptSubmission();
            // Focus is dropped even when validation rejected the text; enteringMessage catches up
            // on the next render.
            textField.removeFocus(false);
            engine.bindInput();

            engine.actionResolver.trackEvent("button press", "pm fragment", "submit message");
        }

        // Gdx reports touch y from the top, so engine.height - getY converts it to bottom-up; only
        // touches above the field's top edge dismiss the keyboard, and a pressed send button is
        // excluded so the submit tap is not lost.
        if (enteringMessage && Gdx.input.justTouched() && !chat.depressed &&
            engine.height - Gdx.input.getY() > textField.getHeight() + textField.getY()) {
            // hide the keyboard if we're touching something other than the text field
            removeKeyboardFocus();
            Gdx.input.setOnscreenKeyboardVisible(false);

            engine.bindInput();
        } else {

            if (textField.updateInput(Gdx.graphics.getDeltaTime(), false)) {
                somethingChanged = true;
            }

            // Keyboard submit action: focus is dropped before validation, so any alert appears
            // with the keyboard closed.
            if (textField.wasSubmitFired()) {
                removeKeyboardFocus();

                attemptSubmission();

                engine.bindInput();
            }

            if (textField.isHasFocus()) {
                enteringMessage = true;

                engine.bindInput();
            }

            if (chat.depressed) {
                engine.bindInput();
            }

            if (!somethingChanged && enteringMessage) {
            }
        }
    }

    public void addingPostDone() {
        // Stops the pencil animation and closes the keyboard, which also resets the overlay on the
        // next render.
        addingPost = false;
        removeKeyboardFocus();
    }

    public boolean onBackPressed() {
        boolean consumed = false;

        // Back acts only while typing, where it discards the draft and returns true; otherwise it
        // returns false.
        if (enteringMessage) {
            textField.setContent("");
            removeKeyboardFocus();
            consumed = true;
        }

        return consumed;
    }

    public void removeKeyboardFocus() {
        textField.removeFocus(false);
        // Cleared at once so the rest of this frame's input handling no longer treats the field as
        // active.
        enteringMessage = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    public void attemptSubmission() {
        // Lengths below 2 or above 345 only raise an alert and leave the text in the field; a
        // 400-character draft reports "Your message: 400".
        if (textField.getContent().length() < 2) {
            engine.alertManager.alert("Messges must be at least 2 characters!");
        } else if (textField.getContent().length() > 345) {
            engine.alertManager.alert("Max length: 345 characters.\nYour message: " + textField.getContent().length());
        } else {
            // The waiting overlay appears only when sendPrivateMessage returns true; the field's
            // text is not cleared here.
            if (engine.netManager.sendPrivateMessage(textField.getContent(), this.user)) {
                engine.startWaitingOverlay("Sending message...");
            }
        }
    }
}
