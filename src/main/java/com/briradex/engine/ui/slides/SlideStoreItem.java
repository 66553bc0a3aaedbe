/*
 * A store entry slide that lays itself out inside a pane, draws a blue-tinted shadow, then either
 * a check button or an item icon, and then the item's name. A completed tap opens a general
 * fragment that offers an upgrade. init must run before updateUi, render or updateInput, because
 * it creates the rectangles and buttons those methods reuse. updateUi recomputes every bound from
 * the pane position each time it is called, so it should run before render in each frame.
 * isCheckable decides which of the two buttons is drawn.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.StoreItem;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlideStoreItem extends SlideBase {

    StoreItem item;
    public int exp;
    public int rank;
    public Rectangle checkBounds;
    Rectangle textBounds;
    Button checkButton, itemIcon;

    /**
     * isCheckable makes render draw checkButton in place of itemIcon.
     */
    boolean isCheckable, isChecked, isGrayedOut;


    public SlideStoreItem(EngineController engine) {
        super(engine);
    }


    public void init(StoreItem item, float marginXY, float yPosition, float width, Pane parentPane, int id) {

        this.item = item;
        this.title = item.getName();

        setParentPane(parentPane);

        // all slides hidden by default.
        this.isOpen = false;
        this.opening = false;
        this.closing = false;
        this.openAge = 0;
        this.wobbleIntensity = 0f;

        // Initial height is 16% of the width. For example, width 500 gives height 80, marginX 20
        // and marginY 6.4, so drawBounds is 460 by 67.2.
        float height = width * 0.16f;

        // yPosition is the top edge, so the height is subtracted to get the bottom-left origin
        // that libGDX rectangles use.
        float yPos = yPosition - height;
        float xPos = marginXY;

        this.marginBounds.set(xPos, yPos, width, height);
        this.marginX = width * 0.04f;
        this.marginY = height * 0.08f;

        this.depressed = false;
        this.buttons = new ArrayList<Button>();
        this.drawBounds.set(marginX + xPos, yPos + marginY, width - marginX*2, height - marginY*2);
        this.bounds.set(drawBounds);
        this.checkBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.02f), drawBounds.y + (drawBounds.height * 0.05f), drawBounds.height * .9f, drawBounds.height * .9f);
        this.shadowBounds = new Rectangle(0,0,0,0);

        // textBounds starts with zero y and zero height, and updateUi later fills in x and y.
        // While its height stays zero, updateUi's layout height is just width * 0.14.
        this.textBounds = new Rectangle(drawBounds.x + (drawBounds.width * .16f),0, width*0.88f, 0);

        // The scale is set on the shared main font, so it affects any later draw with that font
        // until render sets the small scale again.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        this.sound = engine.game.assetProvider.buttonSound;

        // The icon is 80% of the draw height tall, and its width keeps the buttonStore texture's
        // aspect ratio.
        itemIcon = new Button(engine, drawBounds.x + (drawBounds.width * 0.87f), drawBounds.y + (drawBounds.height * .12f), (drawBounds.height * 0.8f) * ((float) engine.game.assetProvider.buttonStore.getRegionWidth() / engine.game.assetProvider.buttonStore.getRegionHeight()), drawBounds.height * 0.8f, false);
        itemIcon.setTexture(engine.game.assetProvider.buttonStore);
        itemIcon.setColor(new Color(0.1f, 1f, 0.1f, 1.0f));
        itemIcon.setIcon(item.getImage());
        itemIcon.setIconShrinker(0.05f);
        itemIcon.setExtraIconSpacer(engine.mindim * 0.01f);
        itemIcon.setWobbleReact(true);
        itemIcon.setLabel(" ");
        itemIcon.setSound(engine.game.assetProvider.buttonSound);

        checkButton = new Button(engine, drawBounds.x + (drawBounds.width * 0.87f), drawBounds.y + (drawBounds.height * .1f), drawBounds.height * .8f, drawBounds.height * .8f, false);
        checkButton.setTexture(engine.game.assetProvider.checkNo);
        checkButton.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        checkButton.setWobbleReact(true);
        checkButton.setLabel(" ");
        checkButton.setSound(engine.game.assetProvider.buttonSound);

        checkSettingsGraphics();

    }

    @Override
    public void lockOpen() {

    }


    public void updateUi(float leftX, float fromTopY, float width, float modAlpha) {
        this.modAlpha = modAlpha;

        // updateUi uses 14% of the width instead of init's 16%, so the slide's height changes on
        // its first update. For example, width 500 gives 70 plus the text height. marginX and
        // marginY keep their values from init.
        float height = (width * 0.14f) + textBounds.height;
        float yPos = fromTopY - height;
        float xPos = leftX;
        this.marginBounds.set(xPos, yPos, width, height);
        this.drawBounds.set(marginX + xPos, yPos + marginY, width - marginX*2, height - marginY*2);
        this.bounds.set(drawBounds);

        float tempWidth = drawBounds.width * 1.013f;
        float tempHeight = drawBounds.height * 1.117f;
        // The shadow is 1.3% wider and 11.7% taller than drawBounds and is centred on it. For
        // example, width 460 gives tempWidth 465.98, shifted left by about 2.99.
        this.shadowBounds.set(drawBounds.x + (-(tempWidth - drawBounds.width) * 0.5f), drawBounds.y + (-(tempHeight - drawBounds.height) * 0.5f), tempWidth, tempHeight);
        this.checkBounds.set(drawBounds.x + (drawBounds.width * 0.03f), drawBounds.y + (drawBounds.height * 0.05f), drawBounds.width * 0.12f, drawBounds.width * 0.12f);
        this.textBounds.setY(drawBounds.y + (drawBounds.height * 0.56f));
        this.textBounds.setX(drawBounds.x + (drawBounds.width * 0.22f));

        // The icon sits near the left edge and the check button at 88% across. Both are placed
        // from fractions of drawBounds.
        this.itemIcon.set(drawBounds.x + (drawBounds.width * 0.05f), drawBounds.y + (drawBounds.height * .03f));
        this.checkButton.set(drawBounds.x + (drawBounds.width * 0.88f), drawBounds.y + (drawBounds.height * .1f));

        // fullBounds starts at extraDrawBounds' y and is tall enough to cover both the slide
        // margin box and the extra drawn area.
        this.fullBounds.set(this.marginBounds.x, this.extraDrawBounds.y, this.marginBounds.width, this.marginBounds.height + this.extraDrawBounds.height);

    }


    public void render(SpriteBatch batch, float delta) {

        batch.setColor(this.color);
        if (depressed) {
            batch.setColor(this.depressedColor);
        }
        // This colour is the one used for the shadow, whose alpha is scaled by modAlpha so it
        // fades with the pane.
        batch.setColor(0.2f,0.28f,0.96f,1f * modAlpha);
        batch.draw(engine.game.assetProvider.slideShadow, shadowBounds.x, shadowBounds.y, shadowBounds.width, shadowBounds.height);



        if (isCheckable) {
            checkButton.renderWithAlpha(batch, delta, modAlpha);
        }
        else {

            itemIcon.renderWithAlpha(batch, delta, modAlpha);
        }

        engine.game.assetProvider.fontMain.setColor(1,1,1,1f * modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        // The title is drawn top-left aligned and wraps at 80% of textBounds' width. Its y is
        // offset from drawBounds by getTextY for the current font.
        engine.game.assetProvider.fontMain.draw(batch, this.title, textBounds.x, drawBounds.y + getTextY(engine.game.assetProvider.fontMain), textBounds.width*0.8f, Align.topLeft, true);

    }

    @Override
    public void onOpenClicked() {
        // The fragment type and message are set before openFragment, so the general fragment opens
        // already holding them.
        engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_IAPS);
        engine.fragmentManager.setGeneralFramentMessage("Would you like to upgrade this app to remove banner ads?");
        engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }



    public void checkSettingsGraphics() {

    }



    /**
     * A click reported by the inherited checkInput on this slide triggers the upgrade prompt.
     */
    public void updateInput() {
        if (checkInput()) {
            onOpenClicked();
        }
    }



}
