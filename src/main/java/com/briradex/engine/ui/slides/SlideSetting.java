/*
 * Lays out and draws one settings row for a PrefType: a shadowed panel with the preference title
 * and, at the right, a checkbox for a togglable preference or an arrow for one that is not. init
 * builds the geometry and both buttons once, updateUi recomputes positions on each layout pass
 * along with a fade factor, and render draws using that factor. updateInput turns a checkbox press
 * into a preference change, sometimes through a confirmation fragment, and a press on the rest of
 * the row into onOpenClicked. checkSettingsGraphics keeps the checkbox image and isChecked in line
 * with the stored preference.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlideSetting extends SlideBase {

    public int exp;
    public int rank;
    public Rectangle checkBounds;
    boolean isGrayedOut;
    /**
     * Mirrors the stored value of a togglable preference as last read by checkSettingsGraphics; it
     * stays false for other types.
     */
    boolean isChecked;
    boolean isCheckable;
    Button checkButton;
    PrefType type;
    Button itemIcon;
    Rectangle textBounds;

    public SlideSetting(EngineController engine) {
        super(engine);
    }

    public void init(PrefType pref, int index, float x, float y, float width, Pane parentPane) {
        type = pref;
        title = pref.getTitle();
        isCheckable = pref.getTogglable();
        this.setParentPane(parentPane);
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;
        // Example with width 1000: the row is 160 tall, marginX 40 and marginY 12.8, so the panel
        // inside is 920 by 134.4.
        float height = width * 0.16f;

        y -= height;
        marginBounds.set(x, y, width, height);
        marginX = width * 0.04f;
        marginY = height * 0.08f;
        depressed = false;
        buttons = new ArrayList<Button>();
        drawBounds.set(x + marginX, y + marginY, width - marginX * 2f, height - marginY * 2f);
        bounds.set(drawBounds);
        checkBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.02f), drawBounds.y + (drawBounds.height * 0.05f), drawBounds.height * 0.9f, drawBounds.height * 0.9f);
        shadowBounds = new Rectangle(0, 0, 0, 0);
        // textBounds starts with zero height, which updateUi adds to the row height.
        textBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.16f), 0, width * 0.88f, 0);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        sound = engine.game.assetProvider.buttonSound;
        TextureRegion tReg = engine.game.assetProvider.slideArrowRight;
        float arrowHeight = drawBounds.height * .3f;
        // The arrow keeps its texture's aspect ratio at 30% of the panel height.
        float aspect = ((float) tReg.getRegionWidth() / (float) tReg.getRegionHeight());
        itemIcon = new Button(engine, drawBounds.x + (drawBounds.width * 0.87f), drawBounds.y + (drawBounds.height * 0.2f), arrowHeight * aspect, arrowHeight, false);
        itemIcon.setTexture(tReg);
        itemIcon.setColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        itemIcon.setWobbleReact(true);
        itemIcon.setLabel(" ");
        itemIcon.setSound(engine.game.assetProvider.buttonSound);
        checkButton = new Button(engine, drawBounds.x + (drawBounds.width * 0.87f), drawBounds.y + (drawBounds.height * 0.1f),
                drawBounds.height * 0.8f, drawBounds.height * 0.8f, false);
        checkButton.setTexture(engine.game.assetProvider.checkNo);
        checkButton.setColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        checkButton.setWobbleReact(true);
        checkButton.setLabel(" ");
        checkButton.setSound(engine.game.assetProvider.buttonSound);
        color = Colors.get("buttonBlue");
        // Sets the checkbox image and isChecked from the stored preference before the first
        // render.
        checkSettingsGraphics();
    }

    @Override
    public void lockOpen() {
    }

    @Override
    public void updateUi(float x, float y, float width, float modAlpha) {
        this.modAlpha = modAlpha;
        // The row height grows with textBounds.height; with the zero height init gives it, width
        // 1000 makes a row 140 tall, less than the 160 init used.
        float height = width * 0.14f + textBounds.height;
        y -= height;
        marginBounds.set(x, y, width, height);
        drawBounds.set(x + marginX, y + marginY, width - marginX * 2f, height - marginY * 2f);
        bounds.set(drawBounds);
        float sBoundsWidth = drawBounds.width * 1.013f;
        float sBoundsHeight = drawBounds.height * 1.117f;
        // The shadow is 1.3% wider and 11.7% taller than the panel and centred on it: a 920 by 100
        // panel gets a 931.96 by 111.7 shadow starting 5.98 to the left and 5.85 below it.
        shadowBounds.set(drawBounds.x - ((sBoundsWidth - drawBounds.width) * .5f), drawBounds.y - ((sBoundsHeight - drawBounds.height) * .5f), sBoundsWidth, sBoundsHeight);
        // The check square is recomputed from the panel width here, 12% of it per side, not from
        // the height as in init.
        checkBounds.set(drawBounds.x + (drawBounds.width * 0.03f), drawBounds.y + (drawBounds.height * 0.03f), drawBounds.width * 0.12f, drawBounds.width * 0.12f);
        textBounds.setY(drawBounds.y + (drawBounds.height * 0.62f));
        textBounds.setX(drawBounds.x + (drawBounds.width * 0.08f));
        itemIcon.set(drawBounds.x + (drawBounds.width * 0.93f), drawBounds.y + (drawBounds.height * 0.3f));
        checkButton.set(drawBounds.x + (drawBounds.width * 0.88f), drawBounds.y + (drawBounds.height * 0.01f));
        fullBounds.set(marginBounds.x, this.extraDrawBounds.y, marginBounds.width, marginBounds.height + this.extraDrawBounds.height);
    }

    @Override
    public void render(SpriteBatch batch, float dt) {
        batch.setColor(color);
        if (depressed) {
            batch.setColor(this.depressedColor);
        }
        // Only this last setColor counts for the shadow draw, so the shadow is always this fixed
        // blue, faded by modAlpha.
        batch.setColor(0.2f, 0.28f, 0.96f, 1 * modAlpha);
        batch.draw(engine.game.assetProvider.slideShadow, shadowBounds.x,
                shadowBounds.y,
                shadowBounds.width,
                shadowBounds.height);
        // Exactly one of the two buttons is drawn, chosen by isCheckable from the preference.
        if (isCheckable) {
            checkButton.renderWithAlpha(batch, dt, modAlpha);
        } else {
            itemIcon.renderWithAlpha(batch, dt, modAlpha);
        }
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1 * modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        // The title is wrapped to 80% of the text box width; alignment 10 includes the left flag
        // of libGDX Align.
        engine.game.assetProvider.fontMain.draw(batch, title, textBounds.x, getTextY(engine.game.assetProvider.fontMain) + drawBounds.y, textBounds.width * 0.8f, 10, true);
    }

    @Override
    public void onOpenClicked() {
        // Only SIGN_OUT does more than play the click sound: it asks for confirmation in the
        // general fragment rather than signing out here.
        if (type == PrefType.SIGN_OUT) {
            engine.fragmentManager.setGeneralFramentMessage("Are you sure you want to sign out?");
            engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.SIGN_OUT);
            engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
        }
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    public void checkSettingsGraphics() {
        // Non-togglable types are left untouched, keeping their checkNo image and isChecked false.
        if (type.getTogglable() == true) {
            if (engine.userPrefs.getTogglableSetting(type) == true) {
                this.checkButton.setTexture(engine.game.assetProvider.checkYes);
                isChecked = true;
            } else {
                this.checkButton.setTexture(engine.game.assetProvider.checkNo);
                isChecked = false;
            }
        }
    }

    @Override
    public void updateInput() {
        // checkButton is polled even on rows that do not draw it; the togglable test below keeps
        // such rows from changing a setting.
        if (checkButton.checkInput()) {
            if (type.getTogglable() == true) {
                // Turning PM_DISABLED or PM_FROM_FRIENDS_ONLY on goes through a confirmation
                // fragment and does not toggle here; turning either off toggles at once and shows
                // an alert.
                if (type == PrefType.PM_DISABLED) {
                    if (isChecked == false) {
                        engine.fragmentManager.setGeneralFramentMessage("Disable all private messaging? You will not receive any private messages, even from friends.");
                        engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DISABLE_PMS_ARE_YOU_SURE);
                        engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                    } else {
                        engine.userPrefs.toggleSetting(type);
                        engine.alertManager.alert("Private messaging has been enabled.");
                    }
                } else if (type == PrefType.PM_FROM_FRIENDS_ONLY) {
                    if (isChecked == false) {
                        engine.fragmentManager.setGeneralFramentMessage("This setting makes it so that you only get messages from people on your friends list.  "
                                + "Are you sure?");
                        engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.PMS_FROM_FRIENDS_ONLY_ARE_YOU_SURE);
                        engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                    } else {
                        engine.userPrefs.toggleSetting(type);
                        engine.alertManager.alert("Private message friend filter removed");
                    }
                } else {
                    engine.userPrefs.toggleSetting(type);
                }
            }
            // Re-reads the stored value so the image follows the change; when a confirmation was
            // opened instead, nothing has changed yet and the image stays as it was.
            checkSettingsGraphics();
        }
        // The row counts as clicked only while checkButton is not pressed, so a press held on the
        // checkbox does not also open the row.
        if (checkInput() && !checkButton.depressed) {
            onOpenClicked();
        }
    }

}
