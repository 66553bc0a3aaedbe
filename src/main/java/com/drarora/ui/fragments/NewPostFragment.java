/*
 * A popup form for writing a post with an optional picture. init builds the banner, attach, submit
 * and close buttons and the message field, and open lays them out for the current orientation and
 * hides any picture preview. render copies the field's focus into enteringMessage every frame, and
 * updateInput reads that value on the next input pass. While typing, a tap above the field drops
 * focus; otherwise the submit button or the field's own submit action runs validateAndSubmit. The
 * close and attach buttons respond only when the field neither took the input nor has focus.
 * onPicSelected turns on the preview, and addingPostDone ends a submission.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

public class NewPostFragment extends PopupFragmentBase {

    // buttons
    Button banner, uploadPicture, submit, close;

    // forms
    InputField messageField;

    /**
     * This is refreshed from the field's focus in render, so updateInput sees the value from the
     * last rendered frame.
     */
    boolean enteringMessage;
    /**
     * True from a valid submission until addingPostDone is called.
     */
    boolean addingPost;

    /**
     * False after each open and close, and true after onPicSelected; while true, render draws the
     * chosen picture.
     */
    boolean showSelectedPic;

    /**
     * Set to false and empty in init and passed to submitNewWallPost as they are.
     */
    boolean imageAdded;
    String imagePath;

    public NewPostFragment(EngineController initEngine, EngineController.FragmentStateType type) {
        super(initEngine, type);
    }

    @Override
    public void init() {
        super.init();

        // Each button's position and size here are overwritten in open.
        banner = new Button(engine, 0f, 0f, 1f, 1f, false);
        banner.setTexture(engine.game.assetProvider.reviewBanner);
        banner.setIcon(engine.game.assetProvider.roomHome);
        banner.setIconShrinker(0.2f);
        banner.setIgnoreIconForText(false);
        banner.setColor(new Color(1f, 1f, 1f, 1f));
        banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        banner.setWobbleReact(true);
        banner.setTextAlignment(Align.center);
        banner.setSound(engine.game.assetProvider.buttonSound);

        uploadPicture = new Button(engine, 0f, 0f, 1f, 1f, false);
        uploadPicture.setColor(new Color(1f, 0.3f, 0.3f, 1f));
        uploadPicture.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1f));
        uploadPicture.setTopIcon(engine.game.assetProvider.uploadPicture);
        uploadPicture.setIconShrinker(0.01f);
        uploadPicture.setWobbleReact(true);
        uploadPicture.setTextAlignment(Align.center);
        uploadPicture.setLabel("Attach Picture");
        uploadPicture.setSound(engine.game.assetProvider.buttonSound);
        uploadPicture.setExtraIconSpacer(engine.mindim * 0.02f);

        submit = new Button(engine, 0f, 0f, 1f, 1f, false);
        submit.setColor(engine.specializer.getSpecializedColor(2));
        submit.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1f));
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setIcon(engine.game.assetProvider.editIcon);
        submit.setIconShrinker(0.13f);
        submit.setWobbleReact(true);
        submit.setTextAlignment(Align.center);
        submit.setIgnoreIconForText(true);
        submit.setLabel("Post");
        submit.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        messageField = new InputField(engine);
        messageField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        messageField.set(engine.width * 0.10f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
        messageField.setPlaceholderContent("Message");
        // This limit matches the 345-character upper bound checked in validateAndSubmit.
        messageField.setMaxChars(345);
        messageField.setNormalFontColor(new Color(0f, 0f, 0f, 1f));
        messageField.setPlaceholderFontColor(new Color(0f, 0f, 0f, 0.4f));

        imageAdded = false;
        imagePath = "";

        background = engine.game.assetProvider.pane;
        setBanner("Add Post", Colors.get("banner"));
    }

    @Override
    public void open(boolean fromFragment) {
        super.open(fromFragment);

        // Reset on every open, so a picture chosen during an earlier visit is not shown.
        showSelectedPic = false;

        float barHeight = (engine.mindim * 0.078f);

        if (engine.landscape) {
            // On a 2000x1000 landscape screen (mindim 1000, barHeight 78), the popup is (400, 500,
            // 1200, 460), and the close button is a 70.2 square at x 1522, y 885.9 in the
            // top-right corner.
            currentBounds.set(engine.width * 0.2f, engine.height * 0.5f, engine.width * 0.6f, engine.height * 0.46f);
            banner.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + (currentBounds.height * 1.0f) - (1.1f * barHeight), engine.mindim * 0.59f, barHeight, true);
            submit.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + (currentBounds.height * 0.06f), currentBounds.width * 0.4f, engine.mindim * 0.11f, false);
            close.set(currentBounds.x + currentBounds.width * 1.0f - barHeight, currentBounds.y + (currentBounds.height * 1f) - (barHeight * 0.95f), barHeight * 0.9f, barHeight * 0.9f, true);
            messageField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + (currentBounds.height * 0.370f), currentBounds.width * 0.9f, engine.mindim * 0.18f);
            uploadPicture.set(currentBounds.x + (currentBounds.width * 0.09f), currentBounds.y + (currentBounds.height * 0.06f), engine.mindim * 0.14f, engine.mindim * 0.14f, false);
        }
        else {
            // On a 1000x2000 portrait screen, the popup is (50, 1000, 900, 960), submit is 540
            // wide at x 230, y 1057.6, and the upload square is 225 at x 396.5, y 1163.2.
            currentBounds.set(engine.width * 0.05f, engine.height * 0.5f, engine.width * 0.9f, engine.height * 0.48f);
            banner.set(currentBounds.x + currentBounds.width * 0.23f, currentBounds.y + (currentBounds.height * 1.0f) - (1.1f * barHeight), currentBounds.width * 0.57f, barHeight, true);
            submit.set(currentBounds.x + currentBounds.width * 0.20f, currentBounds.y + (currentBounds.height * 0.06f), currentBounds.width * 0.6f, engine.mindim * 0.11f, false);
            close.set(currentBounds.x + currentBounds.width * 1.0f - barHeight, currentBounds.y + (currentBounds.height * 1f) - (barHeight * 0.95f), barHeight * 0.9f, barHeight * 0.9f, true);
            messageField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + (currentBounds.height * 0.540f), currentBounds.width * 0.9f, currentBounds.height * 0.27f);
            uploadPicture.set(currentBounds.x + currentBounds.width * 0.385f, currentBounds.y + (currentBounds.height * 0.170f), currentBounds.width * 0.25f, currentBounds.width * 0.25f, false);
        }

        // The font scale and padding are set after the layout, on each open.
        float fontScale = engine.game.assetProvider.fontScaleSmall * 1.2f;
        messageField.setTopPadding(engine.mindim * 0.04f);
        messageField.setFontScale(fontScale);
        close.setWobbleReact(true);
        banner.setWobbleReact(true);
        uploadPicture.setWobbleReact(true);
        submit.setWobbleReact(true);

        // Each open clears the scheduled flag for a post-feature picture upload.
        engine.assetUploader.setPostFeaturePicUploadScheduled(false);
        sizeBanner();
    }

    @Override
    public void close() {
        super.close();

        showSelectedPic = false;
        messageField.setContent("");
    }


    @Override
    public void preload() {
        super.preload();
    }


    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        if (messageField.isHasFocus()) {
            enteringMessage = true;
        }
        else {
            enteringMessage = false;
        }

        batch.begin();
        batch.setColor(1f, 1f, 1f, 0.7f);

        // fontMain is shared, so its colour and scale are set again before each piece of text is
        // drawn.
        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        uploadPicture.render(batch, delta);
        uploadPicture.renderText(batch, engine.game.assetProvider.fontMain, 0.24f, engine.game.assetProvider.fontScaleXSmall);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        submit.render(batch, delta);
        submit.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
        close.render(batch, delta);

        batch.setColor(1f, 1f, 1f, 1f);
        messageField.render(batch, engine.game.assetProvider.fontMain, delta);
        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
        // fontMain is left at 0.92 of the medium scale after the field draws.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.92f);

        if (showSelectedPic) {
            batch.setColor(1f, 1f, 1f, 1f);

            // keep the selected picture's aspect ratio at the upload button's height
            float drawHeight = (uploadPicture.bounds.height);
            // A 800x600 texture at a height of 225 gives a width of 300; on the portrait layout
            // above it is centred at x = 50 + (900 - 300) / 2 = 350, level with the upload
            // button's bottom.
            float drawWidth = drawHeight * engine.assetUploader.getDestPicTexture().getWidth() / engine.assetUploader.getDestPicTexture().getHeight();
            batch.draw(engine.assetUploader.getDestPicTexture(), currentBounds.x + ((currentBounds.width - drawWidth) * 0.5f), uploadPicture.bounds.y + (uploadPicture.bounds.height * 0f), drawWidth, drawHeight);
        }

        batch.end();
    }

    /**
     * Ends a submission: it clears addingPost and drops the field's focus and the on-screen
     * keyboard.
     */
    public void addingPostDone() {
        addingPost = false;
        removeKeyboardFocus();
    }

    /**
     * This drops the field's focus, clears enteringMessage and hides the on-screen keyboard, so
     * the next updateInput takes the normal branch.
     */
    public void removeKeyboardFocus() {
        messageField.removeFocus(false);

        enteringMessage = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    public void validateAndSubmit() {

        // trigger add post
        removeKeyboardFocus();
        String content = messageField.getContent();
        // The length limits are inclusive: "Hi!" (3 characters) and an empty field trigger the
        // alert, while 5 to 345 characters submit.
        if (content.length() >= 5 && content.length() <= 345) {
            addingPost = true;

            // The post goes to the wall thread that has focus, and a waiting overlay covers the
            // screen until something dismisses it.
            engine.netManager.submitNewWallPost(content, engine.wallManager.getFocusWallThread(), imageAdded, imagePath);
            engine.startWaitingOverlay("Submitting new thread...");

            Gdx.input.setOnscreenKeyboardVisible(false);
            removeKeyboardFocus();
        }
        else {
            engine.alertManager.alert("Message must be between 5 and 345 characters.");
        }
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // getY counts down from the top, so engine.height minus it gives a bottom-up y. In the
        // portrait layout the field's top is at 1518.4 + 259.2 = 1777.6, so a touch at getY 100 on
        // a 2000-high screen (1900) drops focus.
        if (enteringMessage && Gdx.input.justTouched() && (engine.height - Gdx.input.getY() > messageField.getHeight() + messageField.getY())) {
            // clicked off the keyboard
            removeKeyboardFocus();
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
        else {

            boolean clicked = false;

            // Submit is checked before the field and before the focus gate, so it works even while
            // the field is taking input.
            if (submit.checkInput()) {
                validateAndSubmit();
            }

            boolean isInputInterceptedByForm = false;
            isInputInterceptedByForm = messageField.updateInput(Gdx.graphics.getDeltaTime(), false);

            // A submit action from the field itself goes through the same length check.
            if (messageField.wasSubmitFired()) {
                validateAndSubmit();
            }

            // let's not propagate input here at all if we just got input into a form.
            if (!isInputInterceptedByForm && !enteringMessage) {

                if (!clicked) {
                    // The wide hit test applies only to close, and closing also empties the
                    // message field.
                    if (close.checkInputWide()) {
                        close();
                        clicked = true;
                    }
                }

                // if no added clicks, see if input was against page
                if (!clicked) {
                    // A tap on the banner has no effect.
                    if (banner.checkInput()) {
                        // do nothing
                    }

                    if (!clicked) {
                        if (uploadPicture.checkInput()) {
                            // Asks for upload rights for a post-feature picture; the preview
                            // appears only once onPicSelected is called.
                            engine.netManager.checkUploadRights(AssetCacher.PhotoType.POST_FEATURE);
                            clicked = true;
                        }

                        if (!clicked) {
                            if (!submit.checkInput()) {
                                // do nothing
                            }
                            else {
                                clicked = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns on the preview; render then draws the texture held by assetUploader.
     */
    public void onPicSelected() {
        showSelectedPic = true;
    }
}
