/*
 * Runs a popup form for creating a new wall thread, with a title, a message, a picture upload
 * button and a colour picker. init builds the buttons and both input fields once. open then lays
 * them out for landscape or portrait, so init must run before open. Each frame, render draws the
 * controls and updateInput routes touches to them. validateAndSubmit checks the text lengths and
 * hands the thread to engine.netManager. colorIndex and threadColor are shared by init,
 * changeColor, open and the submit call, and onPicSelected turns on the picture preview that
 * render draws.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

public class NewThreadFragment extends PopupFragmentBase {

    Button uploadPicture;
    Button colorLeft;
    Button colorRight;
    Button submit;
    Button banner;
    Button close;
    Button chooseColor;

    /**
     * Set to true when a submission is sent and back to false by addingPostDone, so it is only
     * true while a post is in flight.
     */
    boolean addingPost;

    InputField titleField;
    InputField messageField;
    /**
     * Passed with the submission together with imagePath; init sets it to false and sets imagePath
     * to an empty string.
     */
    boolean imageAdded;
    String imagePath;

    /**
     * True while either input field has keyboard focus. render and updateInput both recompute it,
     * and while it is true updateInput ignores the close, colour, upload and banner buttons.
     */
    boolean enteringMessage;
    /**
     * Reset to false in both open and close, and set to true only by onPicSelected, so a picture
     * preview never carries over from one opening of the popup to the next.
     */
    boolean showSelectedPic;

    /**
     * Index into engine.specializer's ordered colour list; changeColor wraps it at both ends, and
     * threadColor always holds the colour at this index.
     */
    int colorIndex;
    Color threadColor;

    public NewThreadFragment(EngineController engine, EngineController.FragmentStateType state){
        super(engine, state);
    }



    public void init() {

        super.init();

        banner = new Button(engine, 0, 0, 1f, 1f, false);
        banner.setTexture(engine.game.assetProvider.reviewBanner);
        banner.setIcon(engine.game.assetProvider.roomHome);
        banner.setIconShrinker(0.2f);
        banner.setIgnoreIconForText(false);
        banner.setColor(new Color(1f, 1f, 1f, 1f));
        banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        banner.setWobbleReact(true);
        banner.setTextAlignment(Align.center);
        banner.setSound(engine.game.assetProvider.buttonSound);

        uploadPicture = new Button(engine, 0, 0, 1f, 1f, false);
        uploadPicture.setColor(new Color(1f, 1f, 1f, 1f));
        uploadPicture.setColorDepressed(new Color(0.35f, 0.85f, 0.35f, 1f));
        uploadPicture.setTexture(engine.game.assetProvider.uploadPicture);
        uploadPicture.setWobbleReact(true);
        uploadPicture.setSound(engine.game.assetProvider.buttonSound);

        // The starting colour is drawn at random with the list size as the bound, so each new form
        // can begin on a different colour.
        colorIndex = engine.generator.nextInt(engine.specializer.getColorListSize());
        threadColor = engine.specializer.getOrderedColor(colorIndex);


        chooseColor = new Button(engine, 0, 0, 1f, 1f, false);
        chooseColor.setColor(new Color(1f, 0.3f, 0.3f, 1f));
        chooseColor.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1f));
        chooseColor.setTexture(engine.game.assetProvider.buttonStore);
        chooseColor.setWobbleReact(true);
        chooseColor.setTextAlignment(Align.center);
        chooseColor.setSound(engine.game.assetProvider.buttonSound);


        // colorLeft and colorRight are the arrow buttons that step through the colour list; open
        // places them on either side of chooseColor.
        colorLeft = new Button(engine, 0, 0, 1f, 1f, true);
        colorLeft.setTexture(engine.game.assetProvider.circle);
        colorLeft.setColor(Color.valueOf("f340aa"));
        colorLeft.setWobbleReact(true);
        colorLeft.setSound(engine.game.assetProvider.buttonSound);
        colorLeft.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        colorLeft.setIconShrinker(0.16f);
        colorLeft.setExtraIconSpacer(engine.mindim * 0.02f);

        colorRight = new Button(engine, 0, 0, 1f, 1f, true);
        colorRight.setTexture(engine.game.assetProvider.circle);
        colorRight.setColor(Color.valueOf("f340aa"));
        colorRight.setWobbleReact(true);
        colorRight.setSound(engine.game.assetProvider.buttonSound);
        colorRight.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        colorRight.setIconShrinker(0.16f);
        colorRight.setExtraIconSpacer(engine.mindim * 0.02f);

        submit = new Button(engine, 0, 0, 1f, 1f, false);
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

        close = new Button(engine, 0, 0, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // The bounds given here are only initial values; open overwrites them for the current
        // orientation.
        titleField = new InputField(engine);
        titleField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        titleField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width*0.5f, engine.mindim * 0.14f);
        titleField.setPlaceholderContent("Title");
        // The 145-character cap matches the upper title bound checked in validateAndSubmit.
        titleField.setMaxChars(145);
        titleField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        titleField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
        titleField.setBackgroundColor(Color.DARK_GRAY);

        messageField = new InputField(engine);
        messageField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        messageField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width*0.5f, engine.mindim * 0.14f);
        messageField.setPlaceholderContent("Message");
        // The 345-character cap matches the upper message bound checked in validateAndSubmit.
        messageField.setMaxChars(345);
        messageField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        messageField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
        messageField.setBackgroundColor(Color.DARK_GRAY);



        imageAdded = false;
        imagePath = "";
        background = engine.game.assetProvider.pane;


        setBanner("Create New Tile", Colors.get("banner"));


    }

    public void open(boolean animate){

        super.open(animate);

        showSelectedPic = false;

        // Size unit for the banner height and the close button; for example, a mindim of 1000
        // gives 78, so the close button is 70.2 square.
        float fixedWidth = engine.mindim * 0.078f;
        float colorButtonLength;

        if (engine.landscape){

            // Landscape panel: on a 1920x1080 screen this gives x=384, y=561.6, width 1152 and
            // height 496.8, in the upper middle of the screen.
            currentBounds.set(engine.width * 0.2f, engine.height*0.52f, engine.width*0.6f, engine.height*0.46f);


            banner.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 1f - fixedWidth * 1.1f,
                    engine.mindim*0.59f, fixedWidth, true);


            submit.set(currentBounds.x + currentBounds.width *0.67f, currentBounds.y + currentBounds.height *0.56f,
                    currentBounds.width*0.3f, engine.mindim * 0.11f, false);

            close.set(currentBounds.x + currentBounds.width * 1f - fixedWidth, currentBounds.y + currentBounds.height * 1f - fixedWidth*0.95f,
                    fixedWidth * 0.9f, fixedWidth * 0.9f, true);

            // The picture and colour tiles are 30% taller than they are wide; in landscape they
            // scale with the panel width, while the arrow size scales with mindim.
            float chooserSize = currentBounds.width * 0.07f;
            colorButtonLength = engine.mindim * 0.03f;


            uploadPicture.set(currentBounds.x + currentBounds.width * 0.09f, currentBounds.y + currentBounds.height * .56f,
                    chooserSize,
                    chooserSize * 1.3f, true);
            chooseColor.set(currentBounds.x + currentBounds.width * 0.41f, currentBounds.y + currentBounds.height * .56f,
                    chooserSize,
                    chooserSize * 1.3f, true);

            titleField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * .32f,
                    currentBounds.width * 0.9f, engine.mindim * 0.1f);

            messageField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * .02f,
                    currentBounds.width * 0.9f, currentBounds.height * 0.27f);

        }

        else{

            // Portrait panel: on a 1080x1920 screen this gives x=54, y=825.6, width 972 and height
            // 998.4.
            currentBounds.set(engine.width * 0.05f, engine.height*0.43f, engine.width*0.9f, engine.height*0.52f);


            banner.set(currentBounds.x + currentBounds.width * 0.23f, currentBounds.y + currentBounds.height * 1f - fixedWidth * 1.1f,
                    currentBounds.width*0.57f, fixedWidth, true);

            submit.set(currentBounds.x + currentBounds.width *0.2f, currentBounds.y + currentBounds.height *0.06f,
                    currentBounds.width*0.6f, engine.mindim * 0.11f, false);

            close.set(currentBounds.x + currentBounds.width * 1f - fixedWidth, currentBounds.y + currentBounds.height * 1f - fixedWidth*0.95f,
                    fixedWidth * 0.9f, fixedWidth * 0.9f, true);

            float chooserSize = currentBounds.width * 0.18f;
            colorButtonLength = currentBounds.width * 0.05f;


            uploadPicture.set(currentBounds.x + currentBounds.width * 0.19f, currentBounds.y + currentBounds.height * 0.66f,
                    chooserSize,
                    chooserSize * 1.3f, true);
            chooseColor.set(currentBounds.x + currentBounds.width * 0.61f, currentBounds.y + currentBounds.height * 0.66f,
                    chooserSize,
                    chooserSize * 1.3f, true);

            titleField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * .5f,
                    currentBounds.width * 0.9f, engine.mindim * 0.1f);

            messageField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * .22f,
                    currentBounds.width * 0.9f, currentBounds.height * 0.27f);


        }



        // The arrows are placed relative to chooseColor's bounds, so this must come after both
        // branches have set them. Example: with chooseColor at x=500, width=100, height=130 and an
        // arrow length of 30, colorLeft sits at x=469 and colorRight at x=610, both raised 50
        // above chooseColor's y to centre them vertically.
        colorLeft.set(chooseColor.bounds.x - chooseColor.bounds.width * 0.01f - colorButtonLength, chooseColor.bounds.y +
                ((chooseColor.bounds.height - colorButtonLength) * 0.5f), colorButtonLength, colorButtonLength, false);
        colorRight.set(chooseColor.bounds.x + chooseColor.bounds.width * 1.1f, chooseColor.bounds.y +
                ((chooseColor.bounds.height - colorButtonLength) * 0.5f), colorButtonLength, colorButtonLength, false);



        titleField.setTopPadding(engine.mindim * 0.04f);
        float fontScale = engine.game.assetProvider.fontScaleSmall * 1.2f;
        titleField.setFontScale(fontScale);
        messageField.setTopPadding(engine.mindim * 0.04f);
        messageField.setFontScale(fontScale);

        // Reapplies the current colour, since init set a fixed red tint on this button before the
        // colour index was known.
        chooseColor.setColor(threadColor);
        close.setWobbleReact(true);
        banner.setWobbleReact(true);
        uploadPicture.setWobbleReact(true);
        chooseColor.setWobbleReact(true);
        submit.setWobbleReact(true);

        // Clears any pending thread-feature picture upload flag each time the form opens.
        engine.assetUploader.setThreadFeaturePicUploadScheduled(false);

        sizeBanner();
    }





    /**
     * Moves through the colour list and wraps at both ends. With 8 colours, index 0 with -1
     * becomes 7, and index 7 with +1 becomes 0. The chooseColor tint is then updated to match.
     */
    private void changeColor(int increment){

        colorIndex += increment;

        if (colorIndex < 0){
            colorIndex = engine.specializer.getColorListSize() - 1;
        }

        if (colorIndex >= engine.specializer.getColorListSize()){
            colorIndex = 0;
        }

        threadColor = engine.specializer.getOrderedColor(colorIndex);

        chooseColor.setColor(threadColor);

    }



    /**
     * Clears both text fields and the preview flag, but keeps colorIndex, so the next opening
     * starts on the last chosen colour.
     */
    public void close(){

        super.close();

        showSelectedPic = false;
        messageField.setContent("");
        titleField.setContent("");

    }

    public void preload(){

        super.preload();

    }

    /**
     * Draws in order: upload and colour tiles, arrows, submit with its label, close, the two
     * fields, then the "Or" captions and any selected picture on top.
     */
    public void render(SpriteBatch batch, float delta){

        super.render(batch, delta);

        if (titleField.isHasFocus() || messageField.isHasFocus()){
            enteringMessage = true;
        }

        else{
            enteringMessage = false;

        }

        batch.begin();

        batch.setColor(1f,1f,1f, 0.7f);




        batch.setColor(1f,1f,1f, 0.7f);

        // Dark text colour for anything drawn before the submit label, which switches the font to
        // white.
        engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f, 1f);


        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);


        uploadPicture.render(batch, delta);

        chooseColor.render(batch, delta);

        colorLeft.render(batch, delta);

        colorRight.render(batch, delta);


        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        submit.render(batch, delta);

        submit.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);


        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        close.render(batch, delta);

        batch.setColor(1f,1f,1f, 1f);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        titleField.render(batch, engine.game.assetProvider.fontMain, delta);
        messageField.render(batch, engine.game.assetProvider.fontMain, delta);


        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.92f);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.82f);


        // Landscape draws a single "Or" between the upload and colour tiles. Portrait also draws
        // the captions below the tiles, placed a little under the upload tile's bottom edge.
        if (engine.landscape) {

            engine.game.assetProvider.fontMain.draw(batch, "Or", currentBounds.x + currentBounds.width * 0.25f, chooseColor.bounds.y
                    + chooseColor.bounds.height * 0.74f, currentBounds.width * 0.1f, Align.center, true);

        } else {

            engine.game.assetProvider.fontMain.draw(batch, "Or", currentBounds.x + currentBounds.width * 0.45f, chooseColor.bounds.y
                    + chooseColor.bounds.height * 0.74f, currentBounds.width * 0.1f, Align.center, true);

            engine.game.assetProvider.fontMain.draw(batch, "Upload Picture",
                    uploadPicture.bounds.x, uploadPicture.bounds.y - uploadPicture.bounds.height * 0.06f, uploadPicture.bounds.width * 1f, Align.center, false);

            engine.game.assetProvider.fontMain.draw(batch, "Or",
                    chooseColor.bounds.x, uploadPicture.bounds.y - chooseColor.bounds.height * 0.06f, chooseColor.bounds.width * 1f, Align.center, false);


        }

        // The selected picture is drawn as a square, its width equal to the upload tile's width,
        // anchored at the tile's bottom-left corner and covering it.
        if (showSelectedPic) {
            batch.setColor(1f, 1f, 1f, 1f);
            Texture tex = engine.assetUploader.getDestPicTexture();
            batch.draw(tex, uploadPicture.bounds.x, uploadPicture.bounds.y + uploadPicture.bounds.height * 0f, uploadPicture.bounds.width * 1f,
                    uploadPicture.bounds.width * 1f);

        }

        batch.end();
    }




    /**
     * Clears the in-flight flag and drops keyboard focus once the submission has been handled.
     */
    public void addingPostDone(){
        addingPost = false;

        removeKeyboardFocus();
    }

    /**
     * Removes focus from both fields, clears enteringMessage and hides the onscreen keyboard, so
     * the buttons respond again on the next updateInput.
     */
    public void removeKeyboardFocus(){

        titleField.removeFocus(false);
        messageField.removeFocus(false);
        enteringMessage = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }


    /**
     * The title is checked before the message, so only one alert shows at a time. Example: the
     * title "Hi" (2 characters) passes, but the message "Test" (4 characters) fails and raises the
     * message alert. If both are valid, the thread is sent with the focused room group, the image
     * fields and threadColor, and a waiting overlay is shown.
     */
    public void validateAndSubmit(){

        removeKeyboardFocus();

        String parsedTitle = titleField.getContent();
        String parsedMessage = messageField.getContent();


        if (parsedTitle.length() >= 2 && parsedTitle.length() <= 145){


            if (parsedMessage.length() >= 5 && parsedMessage.length() <= 345){

                addingPost = true;

                engine.netManager.submitNewWallThread(parsedTitle, parsedMessage, engine.wallManager.getFocusRoomGroup(),
                        imageAdded, imagePath, threadColor);
                engine.startWaitingOverlay("Submitting new thread...");

                Gdx.input.setOnscreenKeyboardVisible(false);
                removeKeyboardFocus();
            }

            else{
                engine.alertManager.alert("Message must be between 5 and 345 characters.");

            }

        }

        else{

            engine.alertManager.alert("Title must be between 2 and 145 characters.");
        }

    }


    /**
     * Handles input for one frame. While typing, a touch above the title field closes the
     * keyboard; otherwise submit and the fields are checked first, and the other buttons only when
     * no field is busy or focused.
     */
    @Override
    public void updateInput(float delta) {

        super.updateInput(delta);

        boolean fieldIsBusy = false;


        // A touch above the title field while typing dismisses the keyboard
        if (enteringMessage && Gdx.input.justTouched() && engine.height - Gdx.input.getY() > titleField.getHeight() + titleField.getY()){

            removeKeyboardFocus();
            Gdx.input.setOnscreenKeyboardVisible(false);
        }




        else {

            // Submit is checked here whether or not a field has focus, so the post button works
            // while the keyboard is open.
            if (submit.checkInput()) {
                validateAndSubmit();
            }

            if (titleField.updateInput(Gdx.graphics.getDeltaTime(), false)) {
                fieldIsBusy = true;
            }

            // fieldIsBusy from the title field is passed in so the message field knows the input
            // was already taken this frame.
            if (messageField.updateInput(Gdx.graphics.getDeltaTime(), fieldIsBusy)) {
                fieldIsBusy = true;

            }

            // Lets the keyboard's submit action on the message field post the thread, just like
            // the button.
            if (messageField.wasSubmitFired()){
                validateAndSubmit();
            }

            if (titleField.isHasFocus() || messageField.isHasFocus()) {
                enteringMessage = true;

            }


            // The handled flag makes the first matching button win, so a single touch triggers at
            // most one action among close, the arrows, upload and the colour tile.
            if (!fieldIsBusy && !enteringMessage) {

                boolean handled = false;

                if (!handled) {
                    if (close.checkInputWide()) {
                        handled = true;
                        close();
                    }
                }

                if (!handled) {
                    // The banner is polled for its press animation and sound only; it does not set
                    // handled, so later buttons are still checked.
                    if (banner.checkInput()) {

                    }
                }


                if (!handled) {
                    if (colorLeft.checkInputWide()) {
                        handled = true;
                        changeColor(-1);
                    }
                }

                if (!handled) {
                    if (colorRight.checkInputWide()) {
                        handled = true;
                        changeColor(1);
                    }
                }

                // Upload and the colour tile are skipped while either arrow is held down, so a
                // press on an arrow cannot also trigger them.
                if (!handled && !colorLeft.depressed && !colorRight.depressed) {
                    if (uploadPicture.checkInput()) {

                        handled = true;
                        // Starts the thread-feature photo flow by asking netManager for upload
                        // rights; the picture is reported back later through onPicSelected.
                        engine.netManager.checkUploadRights(AssetCacher.PhotoType.THREAD_FEATURE);
                    }

                    if (!handled) {
                        if (chooseColor.checkInput()) {
                            handled = true;
                        }
                    }

                    if (!handled) {
                        if (submit.checkInput()) {

                        }
                    }
                }


            }
        }

    }


    /**
     * Called from outside once a picture has been chosen; render then draws engine.assetUploader's
     * destination texture over the upload tile until the next open or close.
     */
    public void onPicSelected(){
        showSelectedPic = true;
    }



}
