/*
 * Shows one phone contact as a row in a scrolling list, with the contact's name and a check box
 * reflecting its selection. Tapping the row toggles the contact's isSelected flag and swaps the
 * check texture, so the PhoneContact object holds the selection and the slide only mirrors it.
 * open, close and lockOpen do nothing, and updateUi lays rows out at a height proportional to the
 * pane width.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlidePhoneContact extends SlideBase {
    public PhoneContact user;
    public Rectangle avatarBounds;

    public Button checkButton;
    boolean isGrayedOut;

    public SlidePhoneContact (EngineController e) {
        super(e);
    }

    /**
     * Contact slides never lock open.
     */
    @Override
    public void lockOpen() {
    }

    public void init (PhoneContact user, float x1, float y1, float width, Pane parentPane, int paneCount) {
        this.user = user;
        this.title = user.name;
        setParentPane(parentPane);
        this.isOpen = false;
        this.opening = false;
        this.closing = false;
        this.openAge = 0.0f;
        wobbleIntensity = 0.0f;
        // Row height is 16% of the width; margins are fixed here and reused by updateUi. A width
        // of 1000 gives height 160, marginX 40, marginY 12.8 and a 920 by 134.4 draw area.
        float height = width * 0.16f;

        y1 -= height;

        this.marginBounds.set(x1, y1, width, height);
        this.marginX = width * 0.04f;
        this.marginY = height * 0.08f;
        this.depressed = false;
        this.buttons = new ArrayList<Button>();
        this.drawBounds.set(x1 + marginX, y1 + marginY, width - marginX * 2.0f, height - marginY * 2.0f);
        this.bounds.set(this.drawBounds);

        avatarBounds = new Rectangle(
            drawBounds.x + drawBounds.width * 0.02f,
            drawBounds.y + drawBounds.height * 0.05f,
            drawBounds.height * 0.9f,
            drawBounds.height * 0.9f);

        this.shadowBounds = new Rectangle(0.0f, 0.0f, 0.0f, 0.0f);

        this.sound = engine.game.assetProvider.buttonSound;

        checkButton = new Button(engine, drawBounds.x + drawBounds.width * 0.87f, drawBounds.y + drawBounds.height * 0.1f, drawBounds.height * 0.8f, drawBounds.height * 0.8f, false);
        // The starting texture follows the model's current selection, so a rebuilt row shows an
        // existing choice.
        checkButton.setTexture(user.isSelected ? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
        checkButton.setColor(new Color(0.0f, 0.0f, 0.0f, 1.0f));
        checkButton.setWobbleReact(true);
        checkButton.setLabel(" ");
        checkButton.setSound(engine.game.assetProvider.buttonSound);

    }

    @Override
    public void updateUi(float offsetX, float offsetY, float parentPaneWidth, float overscrollAlpha) {
        updateOverscrollAlpha(overscrollAlpha);

        // When locked, the row shrinks to 2% of the width: 1000 gives 20 instead of 160.
        float height = 0.16f * parentPaneWidth;
        if (locked) {
            height = 0.02f * parentPaneWidth;
        }

        // offsetY arrives as the row's top edge and becomes its bottom.
        offsetY -= height;

        this.marginBounds.set(offsetX, offsetY, parentPaneWidth, height);
        this.drawBounds.set(offsetX + marginX, offsetY + marginY, parentPaneWidth - marginX * 2.0f, height - marginY * 2.0f);
        this.bounds.set(this.drawBounds);

        shadowBounds.set(
            drawBounds.x - (drawBounds.width * 1.013f - drawBounds.width) * 0.5f,
            drawBounds.y - (drawBounds.height * 1.117f - drawBounds.height) * 0.5f,
            drawBounds.width * 1.013f,
            drawBounds.height * 1.117f);

        avatarBounds.set(
            drawBounds.x + drawBounds.width * 0.02f,
            drawBounds.y + drawBounds.height * 0.05f,
            drawBounds.height * 0.9f,
            drawBounds.height * 0.9f);

        checkButton.set(
            drawBounds.x + drawBounds.width * 0.88f,
            drawBounds.y + drawBounds.height * 0.1f);

        // fullBounds takes the shadow rectangle, which is slightly larger than drawBounds.
        fullBounds.set(
            shadowBounds.x,
            shadowBounds.y,
            shadowBounds.width,
            shadowBounds.height);
    }

    @Override
    public void render(SpriteBatch batch, float age) {
        // shadow and background
        batch.setColor(1.0f, 1.0f, 1.0f, modAlpha * 1.0f);
        if (depressed) {
            // A pressed row swaps the faded white tint for depressedColor, which does not include
            // modAlpha.
            batch.setColor(depressedColor);
        }
        batch.draw(engine.game.assetProvider.buttonShaded, shadowBounds.x, shadowBounds.y, shadowBounds.width, shadowBounds.height);

        engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, modAlpha * 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        engine.game.assetProvider.fontMain.draw(batch, title,
            drawBounds.x + drawBounds.width * 0.08f,
            drawBounds.y + drawBounds.height * 0.6f,
            drawBounds.width * 0.8f,
            10, true);

        // The check box fades together with the row through modAlpha.
        checkButton.renderWithAlpha(batch, age, modAlpha * 1.0f);
    }

    @Override
    public void onOpenClicked() {
        // The selection state is read from and written to the PhoneContact, not kept on the slide.
        if (user.isSelected) {
            engine.actionResolver.trackEvent("Main-Friends", "Phone Contact", "Deselected");
            deSelect();
        } else {
            engine.actionResolver.trackEvent("Main-Friends", "Phone Contact", "Selected");
            select();
        }

    }

    public void select () {
        this.user.isSelected = true;
        this.checkButton.setTexture(engine.game.assetProvider.checkYes);
    }

    public void deSelect () {
        this.user.isSelected = false;
        this.checkButton.setTexture(engine.game.assetProvider.checkNo);
    }

    @Override
    public void updateInput () {
        // The row's own hit test drives toggling; checkButton's input is not polled here.
        if (checkInput()) {
            onOpenClicked();
        }
    }

    // Tapping toggles selection instead of opening or closing the slide.
    @Override
    public void open() {
    }

    /**
     * open and close are both empty, so the row never expands.
     */
    @Override
    public void close() {
    }
}
