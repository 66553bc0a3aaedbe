/*
 * Shows one reusable modal popup whose text and buttons depend on the general-fragment state type
 * and message held by the fragment manager. open lays out the popup and its buttons for landscape
 * or portrait and resets the agreement check box. scaleText fits the message into a fixed text
 * area by shrinking the shared main font. render draws the button set that matches the current
 * state, then the message. updateInput runs the matching action: unblocking a user, deleting
 * message history, signing out, changing private-message settings, opening a download link, or
 * starting an image request once the terms check box is ticked.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

public class GeneralFragment extends PopupFragmentBase
{
    Button        close;
    Button        banner;
    Button        yep;
    Button        naw;
    Button        checkButton;
    Button        bigYes;

    /**
     * Area the message is wrapped and drawn in, recomputed from currentBounds on every scaleText
     * call.
     */
    Rectangle     textRenderBounds;
    /**
     * Font scale that makes the wrapped message fit textRenderBounds; render applies it again just
     * before drawing the message, because the shared font's scale is changed for the buttons
     * first.
     */
    float         textFontScale;
    /**
     * Reused layout, used only to measure the wrapped message height while scaleText searches for
     * a scale that fits.
     */
    GlyphLayout   bounds;
    /**
     * Copy of the message last fitted by scaleText; render compares it with the fragment manager's
     * message to detect a change and refit.
     */
    String        currentMessage;
    /**
     * Local state of the terms check box, reset to false on every open; the stored preference is
     * kept equal to it whenever the box is clicked.
     */
    boolean       isChecked;

    public GeneralFragment(EngineController engine,
                           EngineController.FragmentStateType stateType)
    {
        super(engine, stateType);
    }

    @Override
    public void init()
    {
        super.init();

        // Buttons are created with placeholder 0,0,1,1 bounds; open gives them their real
        // positions and sizes.
        this.banner  = new Button(this.engine, 0,0,1,1, false);
        this.banner.setTexture(this.engine.game.assetProvider.reviewBanner);
        this.banner.setIcon(this.engine.game.assetProvider.roomHome);
        this.banner.setIconShrinker(0.2f);
        this.banner.setIgnoreIconForText(false);
        this.banner.setColor(new Color(1f, 1f, 1f, 1f));
        this.banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        this.banner.setWobbleReact(true);
        this.banner.setTextAlignment(1);
        this.banner.setSound(this.engine.game.assetProvider.buttonSound);

        this.yep     = new Button(this.engine, 0,0,1,1, false);
        this.yep.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.yep.setColor(Colors.get("buttonBlue"));
        this.yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        this.yep.setWobbleReact(true);
        this.yep.setTextAlignment(1);
        this.yep.setLabel("yes");
        this.yep.setSound(this.engine.game.assetProvider.buttonSound);


        this.naw     = new Button(this.engine, 0,0,1,1, false);
        this.naw.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.naw.setColor(Colors.get("buttonBlue"));
        this.naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        this.naw.setWobbleReact(true);
        this.naw.setTextAlignment(1);
        this.naw.setLabel("no");
        this.naw.setSound(this.engine.game.assetProvider.buttonSound);

        this.bigYes     = new Button(this.engine, 0,0,1,1, false);
        this.bigYes.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.bigYes.setColor(Colors.get("buttonBlue"));
        this.bigYes.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        this.bigYes.setWobbleReact(true);
        this.bigYes.setTextAlignment(1);
        this.bigYes.setLabel("yes");
        this.bigYes.setSound(this.engine.game.assetProvider.buttonSound);

        this.checkButton = new Button(this.engine, 0,0,1,1, false);
        this.checkButton.setTexture(this.engine.game.assetProvider.checkNo);
        this.checkButton.setColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        this.checkButton.setWobbleReact(true);
        this.checkButton.setLabel(" ");
        this.checkButton.setSound(this.engine.game.assetProvider.buttonSound);


        this.close = new Button(this.engine, 0,0,1,1, true);
        this.close.setTexture(this.engine.game.assetProvider.xmark);
        this.close.setColor(new Color(1f, 1f, 1f, 1f));
        this.close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        this.close.setWobbleReact(true);
        this.close.setSound(this.engine.game.assetProvider.buttonSound);

        this.bounds          = new GlyphLayout();
        this.textRenderBounds = new Rectangle(0, 0, 1, 1);
        this.textFontScale   = 1.0f;
        // Starting with an empty string keeps render's equals call from failing on null before
        // scaleText has run.
        this.currentMessage  = "";
    }

    @Override
    public synchronized void open(boolean doAnimation)
    {
        super.open(doAnimation);

        // Close button and banner sizes come from the smaller screen dimension so they keep their
        // proportions in both orientations.
        float buttonHeight = this.engine.mindim * 0.078f;
        if (this.engine.landscape)
        {
            // Popup takes the middle 60% of the width in landscape; for a 1000x600 screen this
            // gives x=200, y=72, width=600, height=468, so yep starts at 230 and naw at 530, each
            // 240 wide.
            this.currentBounds.set(this.engine.width * 0.2f, this.engine.height * 0.12f, this.engine.width * 0.6f, this.engine.height * 0.78f);
            this.banner.set(this.currentBounds.x + this.currentBounds.width *  0.55f, this.currentBounds.y + this.currentBounds.height * 1.0f - (buttonHeight * 1.1f), this.engine.mindim *0.59f, buttonHeight, true);
            this.yep.set(this.currentBounds.x    + this.currentBounds.width *  0.05f, this.currentBounds.y + this.currentBounds.height * 0.20f, this.currentBounds.width * 0.4f, this.engine.mindim * 0.14f, false);
            this.naw.set(this.currentBounds.x    + this.currentBounds.width *  0.55f, this.currentBounds.y + this.currentBounds.height * 0.20f, this.currentBounds.width * 0.4f, this.engine.mindim * 0.14f, false);
            this.close.set(this.currentBounds.x  + this.currentBounds.width * 1.0f - buttonHeight, this.currentBounds.y + this.currentBounds.height * 1.0f - (buttonHeight * 0.95f), buttonHeight * 0.9f, buttonHeight * 0.9f, true);
            this.bigYes.set(this.currentBounds.x + this.currentBounds.width *  0.25f, this.currentBounds.y + this.currentBounds.height * 0.20f, this.currentBounds.width * 0.5f, this.engine.mindim * 0.14f, false);
        }
        else
        {
            // Portrait popup spans 90% of the width and 58% of the height, starting 22% up the
            // screen.
            this.currentBounds.set(this.engine.width * 0.05f, this.engine.height * 0.22f, this.engine.width * 0.90f, this.engine.height * 0.58f);
            this.banner.set(this.currentBounds.x + this.currentBounds.width *  0.23f, this.currentBounds.y + this.currentBounds.height * 1.0f - (buttonHeight * 1.1f), this.currentBounds.width * 0.57f, buttonHeight, true);
            this.yep.set(this.currentBounds.x    + this.currentBounds.width *  0.05f, this.currentBounds.y + this.currentBounds.height * 0.20f, this.currentBounds.width * 0.4f, this.engine.mindim * 0.14f, false);
            this.naw.set(this.currentBounds.x    + this.currentBounds.width *  0.55f, this.currentBounds.y + this.currentBounds.height * 0.20f, this.currentBounds.width * 0.4f, this.engine.mindim * 0.14f, false);
            this.close.set(this.currentBounds.x  + this.currentBounds.width * 1.0f - buttonHeight, this.currentBounds.y + this.currentBounds.height * 1.0f - (buttonHeight * 0.95f), buttonHeight * 0.9f, buttonHeight * 0.9f, true);
            this.bigYes.set(this.currentBounds.x + this.currentBounds.width *  0.25f, this.currentBounds.y + this.currentBounds.height * 0.20f, this.currentBounds.width * 0.5f, this.engine.mindim * 0.14f, false);
        }

        // The check box's position depends only on currentBounds, so it is set once after either
        // orientation branch.
        this.checkButton.set(this.currentBounds.x + this.currentBounds.width *  0.57f, this.currentBounds.y + this.currentBounds.height * 0.38f, this.engine.mindim * 0.11f, this.engine.mindim * 0.11f, false);
        // The texture is reset here as well, so the check box always matches isChecked.
        this.checkButton.setTexture(this.engine.game.assetProvider.checkNo);
        // Every open starts unticked, even if the stored agreement preference is already true; the
        // toggle logic in updateInput reconciles the two on the first click.
        this.isChecked = false;

        // Runs after currentBounds is set, because the text area is derived from it.
        this.scaleText();

        this.close.setWobbleReact(true);
        this.banner.setWobbleReact(true);
        this.yep.setWobbleReact(true);
        this.naw.setWobbleReact(true);
    }

    private synchronized void scaleText()
    {
        // Concatenating with an empty string means currentMessage is never null (a null message
        // becomes the text "null").
        this.currentMessage   = this.engine.fragmentManager.getGeneralFragmentMessage() + "";
        this.textFontScale    = this.engine.game.assetProvider.fontScaleXLarge;
        // Text area is inset 15% on each side and runs from 40% to 87% of the popup height, above
        // the yes/no buttons at 20%.
        this.textRenderBounds.set(this.currentBounds.x + this.currentBounds.width * 0.15f, this.currentBounds.y + this.currentBounds.height * 0.40f, this.currentBounds.width * 0.70f, this.currentBounds.height * 0.47f);

        // The disclaimer state starts from a smaller scale than the usual extra-large one.
        if (this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER)
        {
            this.textFontScale    = this.engine.game.assetProvider.fontScaleMedium * 0.85f;
        }

        this.engine.game.assetProvider.fontMain.getData().setScale(this.textFontScale);

        // The 8 is the libGDX left alignment value; alignment does not change the wrapped height
        // measured here.
        this.bounds.setText(this.engine.game.assetProvider.fontMain, this.currentMessage, Color.WHITE, this.textRenderBounds.width, 8, true);
        // shrink the font until the wrapped message fits the text area
        int iterations = 0;
        // Each pass shrinks the scale by 30% and measures again, for at most 20 passes; a starting
        // scale of 1.0 becomes 0.7, then 0.49, then 0.343. If the text still does not fit after 20
        // passes, it is left at the last scale.
        while (this.bounds.height > this.textRenderBounds.height && iterations++ < 20)
        {
            this.textFontScale *= 0.7f;
            this.engine.game.assetProvider.fontMain.getData().setScale(this.textFontScale);
            this.bounds.setText(this.engine.game.assetProvider.fontMain, this.currentMessage, Color.WHITE, this.textRenderBounds.width, 8, true);
        }
    }

    @Override
    public void close()
    {
        super.close();
    }

    @Override
    public void preload()
    {
        super.preload();
    }

    @Override
    public synchronized void render(SpriteBatch spriteBatch, float deltaTime)
    {
        super.render(spriteBatch, deltaTime);

        // Refits the text whenever the fragment manager's message changes while the popup is
        // showing.
        if (!this.currentMessage.equals(this.engine.fragmentManager.getGeneralFragmentMessage())) {this.scaleText();}

        spriteBatch.begin();

        spriteBatch.setColor(1f, 1f, 1f, 0.7f);
        spriteBatch.setColor(1f, 1f, 1f, 0.7f);

        // The two download and upgrade states show only the wide bigYes button with a fixed label,
        // not yes and no.
        if (    this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD ||
                this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UPGRADE_APP)
        {
            this.engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleMedium);
            this.bigYes.render(spriteBatch, deltaTime);
            this.bigYes.renderText(spriteBatch, this.engine.game.assetProvider.fontMain, "Upgrade Now!", 0.65f);
        }
        else if (this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER)
        {
            this.engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleSmall);
            this.engine.game.assetProvider.fontMain.draw(spriteBatch, "I agree", this.currentBounds.x, this.checkButton.bounds.y + this.checkButton.bounds.height * 0.55f, this.currentBounds.width *  0.55f, Align.right, true);
            this.checkButton.render(spriteBatch, deltaTime);
            this.bigYes.render(spriteBatch, deltaTime);
            this.bigYes.renderText(spriteBatch, this.engine.game.assetProvider.fontMain, "Continue", 0.65f);
        }
        else
        {
            this.engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleSmall);

            // Every other state uses the generic yes and no buttons with the labels set in init.
            this.yep.render(spriteBatch, deltaTime);
            this.yep.renderText(spriteBatch, this.engine.game.assetProvider.fontMain, 0.64f, this.engine.game.assetProvider.fontScaleLarge);
            this.naw.render(spriteBatch, deltaTime);
            this.naw.renderText(spriteBatch, this.engine.game.assetProvider.fontMain, 0.64f, this.engine.game.assetProvider.fontScaleLarge);
        }

        this.engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        this.close.render(spriteBatch, deltaTime);
        this.engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        // Restores the fitted scale last, because the button branches above left the shared font
        // at a button scale.
        this.engine.game.assetProvider.fontMain.getData().setScale(this.textFontScale);
        this.engine.game.assetProvider.fontMain.draw(spriteBatch, this.currentMessage, this.textRenderBounds.x, this.textRenderBounds.y + this.textRenderBounds.height  *  1.0f, this.textRenderBounds.width, Align.center, true);

        spriteBatch.end();
    }

    @Override
    public synchronized void loadContents()
    {
        super.loadContents();
        this.scaleText();
    }

    @Override
    public void updateInput(float deltaTime)
    {
        super.updateInput(deltaTime);

        boolean passThroughInput = true;

        // The close button is checked first; a hit there closes the popup and blocks every other
        // button this frame.
        if (this.close.checkInputWide()){this.close(); passThroughInput = false;}
        if (passThroughInput)
        {
            // Banner input is polled but has no effect.
            if (this.banner.checkInput())
            {

            }
            if (this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER)
            {
                if (this.checkButton.checkInput())
                {
                    // The agreement is stored as a toggle in user preferences, which is toggled
                    // only when needed so that it follows the check box and isChecked.
                    this.isChecked = !this.isChecked;
                    // The preference is a toggle, not a setter, so it is flipped only when it
                    // differs from isChecked. Example: the stored value is already true and
                    // isChecked starts false; the first click makes isChecked true, which matches,
                    // so nothing is toggled.
                    if (this.engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_PROFILE_PIC_TERMS) != this.isChecked)
                    {
                        this.engine.userPrefs.toggleSetting(PrefType.AGREED_TO_PROFILE_PIC_TERMS);
                    }
                    if (this.isChecked)
                    {
                        this.checkButton.setTexture(this.engine.game.assetProvider.checkYes);
                    }
                    else
                    {
                        this.checkButton.setTexture(this.engine.game.assetProvider.checkNo);
                    }
                    passThroughInput = false;
                }
                // Continue works only after the terms box is ticked in this opening of the popup;
                // otherwise an alert is shown and the popup stays open.
                if (this.bigYes.checkInput())
                {
                    if (this.isChecked)
                    {
                        this.close();

                        // Requested after close so that the image request follows the popup being
                        // dismissed.
                        this.engine.assetCacher.scheduleGetLocalImageUrlRequest();
                    }
                    else
                    {
                        this.engine.alertManager.alert("You must agree to upload terms first!");
                    }
                    passThroughInput = false;
                }
            }

            if (passThroughInput)
            {
                if (this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD ||
                        this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UPGRADE_APP)
                {
                    if (this.bigYes.checkInput())
                    {
                        this.engine.actionResolver.goToDownloadLink(this.engine.fragmentManager.getGeneralFragmentStateType().name());
                    }
                    // In the download and upgrade states input stops here even without a click, so
                    // yes and no never react in those states.
                    passThroughInput = false;
                }
                if (passThroughInput)
                {
                    if (this.yep.checkInput())
                    {
                        // The popup closes on any yes press; the state checks below then pick the
                        // action, and states not listed only close.
                        this.close();
                        if (this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UNBLOCK_ARE_YOU_SURE)
                        {
                            this.engine.netManager.unblockUser(this.engine.state.focusUser);
                            // Removes the user from the local blocked list only if present, so the
                            // local list and flag match the unblock request without waiting for a
                            // reply.
                            if (this.engine.initializer.getSelf().blocked.contains(this.engine.state.focusUser)) {this.engine.initializer.getSelf().blocked.remove(this.engine.state.focusUser);}
                            this.engine.state.focusUser.setIsBlocked(false);
                        }
                        else if (this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_IAPS)
                        {
                            this.engine.actionResolver.goToDownloadLink(null);
                        }
                        else if (this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DELETE_CORRESPONDENCE)
                        {
                            // The waiting overlay is started before the delete request is sent.
                            this.engine.startWaitingOverlay("Deleting message history...");
                            this.engine.netManager.deleteCorrespondenceHistory(this.engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
                        }
                        else if (this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.SIGN_OUT)
                        {
                            this.engine.connectionManager.signOut();
                        }
                        else if (this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DISABLE_PMS_ARE_YOU_SURE)
                        {
                            this.engine.userPrefs.toggleSetting(PrefType.PM_DISABLED);
                            this.engine.game.onPrivateMessagesDisabled();
                            this.engine.alertManager.alert("Private messaging has been disabled.");
                        }
                        else if (this.engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.PMS_FROM_FRIENDS_ONLY_ARE_YOU_SURE)
                        {
                            this.engine.userPrefs.toggleSetting(PrefType.PM_FROM_FRIENDS_ONLY);
                            this.engine.game.onPrivateMessagesDisabled();
                            this.engine.alertManager.alert("You now only receive private messages from friends");
                        }
                    }
                    else if (passThroughInput)
                    {
                        if (this.naw.checkInput())
                        {
                            // In the disclaimer state, no never closes the popup; that state is
                            // left through close or Continue.
                            if (this.engine.fragmentManager.getGeneralFragmentStateType() != EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER)
                            {
                                this.close();
                            }
                        }
                    }
                }
            }
        }
    }
}
