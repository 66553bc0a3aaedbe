/*
 * Hosts the asset uploader's image editor inside a pane, with a strip of three buttons (crop,
 * rotate, submit) across the top edge of the slide. init must run first: it creates the buttons
 * and the rectangles that updateUi later only resizes with set. updateUi sizes the slide to the
 * parent pane's scroller and lays out the strip. render draws the editor and then overlays the
 * strip and buttons. updateInput sends button presses to the uploader and passes touches on to the
 * editor only when no button used them.
 */
package com.briradex.engine.ui.slides;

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

public class SlideImageUploaded extends SlideBase {

    public Rectangle avatarBounds;
    public Rectangle friendButtonBounds;

    float postingAge;
    float postingOverlayAlpha;
    boolean addingPost;

    public UserCG user;

    Button rotateLeft;
    Button okay;
    Button crop;

    boolean userIsSelf;

    Color friendAddColor;
    Color friendRemoveColor;
    Color topColor;

    Sprite pencilSprite;

    boolean enteringMessage;
    InputField textField;
    float textFieldHeight;
    boolean isGrayedOut;

    float keyboardHeight;


    public SlideImageUploaded(EngineController engine) {
        super(engine);

    }

    public void init(float marginX, float marginY, float width, Pane pane) {
        // Takes the signed-in user's own record from the initializer.
        this.user = engine.initializer.getSelf();

        this.title = "";

        setParentPane(pane);
        // The height comes from the pane's draw bounds, and subtracting it from marginY puts the
        // slide's top edge at marginY.
        float height = pane.drawBounds.height;
        float marginTop = marginY - height;

        marginBounds.set(marginX, marginTop, width, height);

        // Zero inner margins make drawBounds identical to marginBounds, both here and in updateUi.
        this.marginX = 0;
        this.marginY = 0;

        depressed = false;
        buttons = new ArrayList<>();

        this.drawBounds.set(marginX + this.marginX, marginTop + this.marginY, width - this.marginX * 2, height - this.marginY * 2);
        bounds.set(drawBounds);
        // This is a square whose side is 90% of the slide height. updateUi replaces it with a 0.28
        // * mindim square anchored near the top.
        avatarBounds = new Rectangle(this.drawBounds.x + this.drawBounds.width*0.02f, this.drawBounds.y + this.drawBounds.height * 0.05f,  this.drawBounds.height * 0.90f,  this.drawBounds.height * 0.90f );
        shadowBounds = new Rectangle(0,0,0,0);

        float buttonHeight = 0.1f;
        float buttonWidth = 0.25f;

        float buttonY = 0.05f;

        float iconSpacer = engine.mindim * (0.02f);

        topColor = Color.valueOf("e6e7e7");

        // All three buttons start at the same spot, 0.25 * mindim by 0.1 * mindim. updateUi moves
        // and resizes them before they are drawn in their final layout.
        okay = new Button(engine, this.drawBounds.x + this.drawBounds.width * 0.84f, this.drawBounds.y + this.drawBounds.height * buttonY, engine.mindim * buttonWidth, engine.mindim * buttonHeight, false);
        okay.setIcon(engine.game.assetProvider.challengeCompleted);
        okay.setIconShrinker(0.10f);
        okay.setColor(new Color(0,0.6f,0,1));
        okay.setColorDepressed(new Color(0.5f,0.5f,0.5f,1));
        okay.setWobbleReact(true);
        okay.setLabel("Submit");
        okay.setSound(engine.game.assetProvider.buttonSound);

        rotateLeft = new Button(engine, this.drawBounds.x + this.drawBounds.width * 0.84f, this.drawBounds.y + this.drawBounds.height * buttonY, engine.mindim * buttonWidth, engine.mindim * buttonHeight, false);
        rotateLeft.setTopIcon(engine.game.assetProvider.rotate);
        rotateLeft.setExtraIconSpacer(iconSpacer);
        rotateLeft.setIconShrinker(0.03f);
        rotateLeft.setColor(new Color(0.1f, 0.1f, 0.9f, 1));
        rotateLeft.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1));
        rotateLeft.setWobbleReact(true);
        rotateLeft.setLabel("rotate");
        rotateLeft.setSound(engine.game.assetProvider.buttonSound);
        rotateLeft.setTextAlignment(1);//center

        this.crop = new Button(engine, this.drawBounds.x + this.drawBounds.width * 0.84f, this.drawBounds.y + this.drawBounds.height * buttonY, engine.mindim * buttonWidth, engine.mindim * buttonHeight, false);
        crop.setTexture(engine.game.assetProvider.pane);
        crop.setTopIcon(engine.game.assetProvider.crop);
        crop.setIconColor(Color.WHITE);
        crop.setExtraIconSpacer(iconSpacer);
        crop.setIconShrinker(0.03f);
        crop.setColor(Color.valueOf("c7e7f8"));
        crop.setColorDepressed(new Color(0.5f,0.5f,0.5f,1));
        crop.setWobbleReact(true);
        crop.setLabel("crop");
        crop.setSound(engine.game.assetProvider.buttonSound);
        crop.setTextAlignment(1);

    }

    public void updateUi(float marginX, float marginY, float parentWidth, float alpha) {
        this.modAlpha = alpha;

        // Width, height and top are read from the parent pane's scroller rather than from the
        // parentWidth and marginY arguments, so the slide follows the scroller's area.
        float idealWidth = parentPane.parentScroller.drawBounds.width;
        float height = parentPane.parentScroller.drawBounds.height;
        float marginTop = parentPane.parentScroller.drawBounds.y;


        marginBounds.set(marginX, marginTop, idealWidth, height);

        drawBounds.set(marginX + this.marginX, marginTop + this.marginY, idealWidth - this.marginX * 2, height - this.marginY * 2);
        bounds.set(drawBounds);

        // The shadow is 1.3% wider and 11.7% taller than drawBounds, centred on it. For a 1000 x
        // 500 drawBounds it is 1013 x 558.5, shifted 6.5 left and 29.25 down.
        float shadowWidth = drawBounds.width * 1.013f;
        float shadowHeight = drawBounds.height * 1.117f;
        shadowBounds.set(drawBounds.x - (shadowWidth - drawBounds.width) * 0.5f, drawBounds.y - (shadowHeight - drawBounds.height) * 0.5f, shadowWidth, shadowHeight);
        // The square is anchored to the top of marginBounds. Its top lies 0.02 * mindim below that
        // top edge, since 0.3 - 0.28 = 0.02.
        avatarBounds.set(drawBounds.x + engine.mindim*0.02f, marginBounds.y + marginBounds.height - engine.mindim *(0.3f), engine.mindim *(0.28f), engine.mindim *(0.28f));

        fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height );
        // The strip is 0.15 * mindim tall, and its bottom sits that far below the top of
        // fullBounds. render reads the same value.
        subTabHeight = engine.mindim*(0.15f);

        // From left to right the strip holds crop at 1% to 21%, rotate at 21% to 41% and submit at
        // 59% to 95%. Submit is 0.8 of the strip height, so it keeps a gap above it. With a width
        // of 1000 these spans are 10–210, 210–410 and 590–950.
        okay.set(fullBounds.x + fullBounds.width * 0.59f, fullBounds.y + fullBounds.height * 1f - subTabHeight, fullBounds.width * 0.36f, subTabHeight * 0.8f);
        rotateLeft.set(fullBounds.x + fullBounds.width * 0.21f, fullBounds.y + fullBounds.height * 1f -subTabHeight, fullBounds.width * 0.20f, subTabHeight);
        crop.set(fullBounds.x + fullBounds.width * 0.01f, fullBounds.y + fullBounds.height * 1f -subTabHeight, fullBounds.width * 0.20f, subTabHeight);
    }

    /**
     * Written by updateUi and read by render. It stays 0 until updateUi has run, so the strip has
     * no height before then.
     */
    float subTabHeight;

    public void render(SpriteBatch batch, float delta) {


        // The editor is drawn first so the strip and buttons painted after it land on top.
        engine.assetUploader.renderEditor(batch, marginBounds, delta);

        // Tints the pane texture with topColor and fades it with the slide alpha to form the strip
        // background.
        batch.setColor(topColor.r, topColor.g, topColor.b,modAlpha*1f);
        batch.draw(engine.game.assetProvider.pane, fullBounds.x, fullBounds.y + fullBounds.height*1f-subTabHeight, fullBounds.width, subTabHeight);

        // Resets the tint to white so the button draws that follow don't inherit topColor.
        batch.setColor(1,1,1, modAlpha*1f);



        float fontFactor = 0.45f;

        // The font colour is shared state and is set before each label. Submit's label uses 0.45
        // grey. Rotate and crop both use the 0.25 grey set below, because crop does not set its
        // own.
        engine.game.assetProvider.fontMain.setColor(fontFactor, fontFactor, fontFactor, modAlpha*1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * (0.95f));
        okay.renderWithAlpha(batch, delta, modAlpha);
        okay.renderText(batch,engine.game.assetProvider.fontMain, 0.51f, engine.game.assetProvider.fontScaleMedium);

        fontFactor = 0.25f;

        engine.game.assetProvider.fontMain.setColor(fontFactor, fontFactor, fontFactor, modAlpha*1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * (0.95f));
        rotateLeft.renderWithAlpha(batch, delta, modAlpha);
        rotateLeft.renderText(batch,engine.game.assetProvider.fontMain, 0.19f, engine.game.assetProvider.fontScaleXXSmall);

        crop.renderWithAlpha(batch, delta, modAlpha);
        crop.renderText(batch,engine.game.assetProvider.fontMain, 0.19f, engine.game.assetProvider.fontScaleXXSmall);

    }

    /**
     * checkInput is called on every button each frame, with no early return, so each button
     * updates its own press state even when another one fired.
     */
    public void updateInput() {
        boolean touched = false;
        if (okay.checkInput()) {
            engine.assetUploader.onSelectionFinished();
            touched = true;
        }
        if (rotateLeft.checkInput()) {
            engine.assetUploader.onRotatePressed(false);
            touched = true;
        }
        if (crop.checkInput()) {
            touched = true;
        }

        // editor input only runs while no button holds or took the touch
        if (okay.depressed || rotateLeft.depressed || touched) {

        } else {
            engine.assetUploader.updateEditorInput();
        }
    }

    @Override
    public void onOpenClicked() {
    }
}
