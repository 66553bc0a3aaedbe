/*
 * Builds and lays out a profile slide for one user, with the username as title, the avatar, the
 * about text and friend, like, message and report buttons. init must run first, since it creates
 * the bounds, colours and buttons that the later calls read. updateUi then places everything each
 * pass from the parent scroller's draw bounds and refreshes the friend button from user.isFriend.
 * render draws the frame, title, avatar and about text using the alpha stored by updateUi.
 * checkInput turns a press that starts and ends inside bounds into a single true result, and
 * cancelTouch clears that pressed state.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;
import java.util.Iterator;

public class SlideAbout extends SlideBase {

    boolean isGrayedOut;

    //POSITIONING
    public Rectangle avatarBounds;
    /**
     * Set once in init to 7% of the engine width by the full engine height, at the origin.
     */
    public Rectangle friendButtonBounds;
    public Button friendButton;
    public Button likeButton;
    public Button messageButton;
    public Button reportButton;


    //DATA ELEMENTS
    public UserCG user;

    /**
     * Orange ("ffa800") used by updateFriendButtonDisplay while the user is already a friend;
     * friendAddColor is the green used otherwise.
     */
    Color friendRemoveColor;
    public Color friendAddColor;


    public SlideAbout(EngineController engine) {
        super(engine);
    }


    /**
     * The y passed in is treated as the top edge: the pane's draw height is subtracted so the
     * rectangles grow upward from the bottom, e.g. y=800 with pane height 200 gives a slide
     * spanning 600 to 800.
     */
    public void init(UserCG user, float x, float y, float width, Pane pane) {
        float height;

        //UI
        this.user = user;
        this.title = user.username;
        setParentPane(pane);
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;

        //POSITIONING
        height = pane.drawBounds.height;
        y -= height;

        marginBounds.set(x, y, width, height);
        // Both margin factors are zero, so drawBounds equals marginBounds; raising them would
        // inset drawBounds by marginX and marginY on every side.
        marginX = width * 0.00f;
        marginY = height * 0.00f;
        depressed = false;
        buttons = new ArrayList<>();
        drawBounds.set(marginX+x, marginY+y, width - marginX*2, height - marginY*2);
        bounds.set(drawBounds);
        // Square of 90% of the slide height, inset 2% of width and 5% of height; updateUi replaces
        // this with a size based on mindim.
        avatarBounds = new Rectangle(drawBounds.x+drawBounds.width*0.02f,drawBounds.y+drawBounds.height*0.05f,drawBounds.height*0.90f,drawBounds.height*0.90f);
        shadowBounds = new Rectangle(0,0,0,0);
        friendAddColor = new Color(0,0.7f,0,1);
        friendRemoveColor = Color.valueOf("ffa800");



        //FRIEND BUTTON
        friendButtonBounds = new Rectangle(0,0,engine.width* 0.07f, engine.height);
        // The friend, like and message buttons all start at the same spot; updateUi moves them to
        // 67%, 34% and 1% of the width.
        friendButton = new Button(
                engine,
                drawBounds.x+drawBounds.width*0.84f, drawBounds.y+drawBounds.height*0.05f,
                engine.mindim*0.25f, engine.mindim*0.1f,
                false
        );
        friendButton.setTexture(engine.game.assetProvider.buttonShaded);
        // Only the icon follows isFriend here; the label and colour below are always the add
        // versions until updateUi calls updateFriendButtonDisplay.
        if(!user.isFriend) {
            friendButton.setIcon(engine.game.assetProvider.addFriend);
        } else {
            friendButton.setIcon(engine.game.assetProvider.removeFriend);
        }
        friendButton.setIconShrinker(0.12f);
        friendButton.setColor(new Color(0,0.7f,0,1));
        friendButton.setColorDepressed(new Color(0,0.5f,0,1));
        friendButton.setWobbleReact(true);
        friendButton.setLabel("Add Me");
        friendButton.setSound(engine.game.assetProvider.buttonSound);

        //LIKEE BUTTON
        likeButton = new Button(
                engine,
                drawBounds.x+drawBounds.width*0.84f, drawBounds.y+drawBounds.height*0.05f,
                engine.mindim*0.25f, engine.mindim*0.1f,
                false
        );
        likeButton.setTexture(engine.game.assetProvider.buttonShaded);
        likeButton.setIcon(engine.game.assetProvider.happyFace);
        likeButton.setIconShrinker(0.12f);
        likeButton.setColor(new Color(0.7f,0.7f,0,1));
        likeButton.setColorDepressed(new Color(0.5f,0.5f,0,1));
        likeButton.setWobbleReact(true);
        likeButton.setLabel("Like Me");
        likeButton.setSound(engine.game.assetProvider.buttonSound);


        //MESSAGE BUTTON
        messageButton = new Button(
                engine,
                drawBounds.x+drawBounds.width*0.84f, drawBounds.y+drawBounds.height*0.05f,
                engine.mindim*0.25f, engine.mindim*0.1f,
                false
        );
        messageButton.setTexture(engine.game.assetProvider.buttonShaded);
        messageButton.setIcon(engine.game.assetProvider.mailProf);
        messageButton.setIconShrinker(0.12f);
        messageButton.setColor(new Color(0,0.7f,0.7f,1));
        messageButton.setColorDepressed(new Color(0,0.5f,0.5f,1));
        messageButton.setWobbleReact(true);
        messageButton.setLabel("Msg Me");
        messageButton.setSound(engine.game.assetProvider.buttonSound);


        //REPORT BUTTON
        reportButton = new Button(
                engine,
                drawBounds.x+drawBounds.width*0.84f, drawBounds.y+drawBounds.height*0.05f,
                engine.mindim*0.095f, engine.mindim*0.08f,
                true
        );
        reportButton.setTexture(engine.game.assetProvider.reportProf);
        reportButton.setColor(new Color(1f,1f,1f,1));
        reportButton.setColorDepressed(new Color(1f,1f,1f,1));
        reportButton.setWobbleReact(true);
        reportButton.setSound(engine.game.assetProvider.buttonSound);
    }


    /**
     * The width and y arguments are overwritten from the parent scroller's draw bounds, so only x
     * and modAlpha from the caller are used; modAlpha is kept for render.
     */
    @Override
    public void updateUi(float x, float y, float width, float modAlpha) {
        float height;
        float shadowBoundsWidth;
        float shadowBoundsHeight;

        //ANIMATION
        this.modAlpha = modAlpha;

        //POSITION TRFORMS
        width = parentPane.parentScroller.drawBounds.width;
        height = parentPane.parentScroller.drawBounds.height;
        y = parentPane.parentScroller.drawBounds.y;
        marginBounds.set(x, y, width, height);
        drawBounds.set(marginX + x, marginY + y, width - marginX * 2, height - marginY * 2);
        bounds.set(drawBounds);
        // The shadow is 1.3% wider and 11.7% taller, centred on drawBounds, e.g. 1000x200 gives
        // 1013x223.4 shifted by 6.5 and 11.7.
        shadowBoundsWidth = drawBounds.width * 1.013f;
        shadowBoundsHeight = drawBounds.height * 1.117f;
        shadowBounds.set(drawBounds.x - (shadowBoundsWidth - drawBounds.width) * 0.5f, drawBounds.y - (shadowBoundsHeight - drawBounds.height) * 0.5f, shadowBoundsWidth, shadowBoundsHeight);
        // Avatar becomes a 0.12*mindim square whose right edge sits 0.01*mindim inside the slide's
        // right edge, starting at 53% of the height.
        avatarBounds.set(drawBounds.x + drawBounds.width - engine.mindim * 0.13f, drawBounds.y + drawBounds.height * 0.53f, engine.mindim * 0.12f, engine.mindim * 0.12f);
        fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);

        friendButton.set(drawBounds.x + drawBounds.width * 0.67f, drawBounds.y + drawBounds.height * 0.34f);
        likeButton.set(drawBounds.x + drawBounds.width * 0.34f, drawBounds.y + drawBounds.height * 0.34f);
        messageButton.set(drawBounds.x + drawBounds.width * 0.01f, drawBounds.y + drawBounds.height * 0.34f);
        // Uses the avatar width just set above, so this line must stay after the avatarBounds
        // update.
        reportButton.set(drawBounds.x + avatarBounds.getWidth() + drawBounds.width * 0.06f, drawBounds.y + drawBounds.height * 0.64f);

        //BUTTON DISPLAYS
        updateFriendButtonDisplay();
    }


    /**
     * Called on every updateUi, so a change to user.isFriend shows on the next layout pass; the
     * pressed colour stays the dark green set in init in both states.
     */
    public void updateFriendButtonDisplay() {
        if(!user.isFriend) {
            friendButton.setIcon(engine.game.assetProvider.addFriend);
            friendButton.setLabel("Add Me");
            friendButton.setColor(friendAddColor);
        } else {
            friendButton.setIcon(engine.game.assetProvider.removeFriend);
            friendButton.setLabel("Remove");
            friendButton.setColor(friendRemoveColor);
        }
    }


    @Override
    public void render(SpriteBatch batch, float time) {

        //FRAME BG
        batch.setColor(0.2f,0.2f,0.2f,1*modAlpha);
        // The background covers the lower 70% of the slide, and the underline sits at that 70%
        // line, 0.7% of mindim thick.
        batch.draw(engine.game.assetProvider.pane,marginBounds.x,marginBounds.y,marginBounds.width,marginBounds.height*0.7f);
        batch.setColor(0.5f,0.5f,0.5f,1*modAlpha);
        batch.draw(engine.game.assetProvider.underline,marginBounds.x,marginBounds.y+marginBounds.height*0.70f,marginBounds.width,0.007f*engine.mindim);
        batch.setColor(1,1,1,1*modAlpha);

        //TITLE
        engine.game.assetProvider.fontMain.setColor(0,0,0,1*modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium*0.95f);
        // Title baseline is placed 1.34 avatar heights above the avatar's bottom, wrapping within
        // 90% of the width.
        engine.game.assetProvider.fontMain.draw(batch, title, drawBounds.x+drawBounds.width*0.04f, avatarBounds.y+avatarBounds.height*1.34f , drawBounds.width*0.9f, 10, true);

        //AVATAR
        user.avatar.render(batch, time, avatarBounds.x, avatarBounds.y, avatarBounds.width);

        //TEXT
        engine.game.assetProvider.fontMain.setColor(1,1,1,1*modAlpha);

        //ABOUT
        engine.game.assetProvider.fontMain.setColor(1,1,0,1*modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge*0.95f);
        // Concatenation with "" turns a null about field into the text "null" instead of failing;
        // alignment 1 centres each wrapped line within the middle 70% of the width.
        engine.game.assetProvider.fontMain.draw(batch, ""+user.about,marginBounds.x+marginBounds.width*0.15f, marginBounds.y+marginBounds.height*0.65f , marginBounds.width*0.7f, 1, true);
    }



    /**
     * No opening animation; the slide stays where updateUi put it.
     */
    @Override
    public void updateOpen(float friction, boolean firstLoop) {

    }



    @Override
    public void updateClose(float friction, boolean firstLoop) {

    }



    @Override
    public boolean checkButtonsDepressed() {

        // Always reports that no button is held, whatever the buttons' own states.
        return false;
    }


    @Override
    public void onOpenClicked() {

    }


    @Override
    public void updateInput() {

    }




    /**
     * Calls close and then clears the pressed flag on the slide and on every entry in the buttons
     * list that init created.
     */
    @Override
    public void cancelTouch() {
        Iterator<Button> buttonIter;
        Button button;

        close();
        depressed = false;
        buttonIter = buttons.iterator();
        while (buttonIter.hasNext()) {
            button = buttonIter.next();
            button.depressed = false;
       }
    }


    @Override
    public void open() {

    }


    @Override
    public void close() {

    }


    @Override
    public boolean justTouched() {
        if( Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            // Input y counts down from the top, so it is flipped to libGDX's upward y, e.g. height
            // 1000 and getY 300 give 700.
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if (bounds.contains(lastTouch.x, lastTouch.y)) {
                return true;
            }

        }
        return false;
    }


    @Override
    public boolean checkInput() {
        // Three phases per frame: a new touch inside bounds sets depressed, a held touch keeps
        // updating lastTouch, and the first frame without a touch ends the gesture.
        if( Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if (bounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;

            }
            screenWasTouched = true;
        } else if(Gdx.input.isTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched = true;
        } else if(screenWasTouched) {
            // A click counts only if the press began inside bounds and the last held position is
            // still inside.
            if ((depressed) && bounds.contains(lastTouch.x, lastTouch.y)  ) { //released over the slide that was pressed
                depressed = true;
                // screenWasTouched stays true, so the next frame re-enters this branch; parking
                // lastTouch at -99 keeps it out of bounds so that frame takes the reset path
                // instead of clicking twice.
                lastTouch.x  = -99;
                lastTouch.y = -99;
                // The sound plays only when one is set and the user's preferences have sound on.
                if (sound != null) if (engine.userPrefs.isSoundOn()) sound.play();
                return true;
            } else {
                // A release outside bounds, or one that never started inside, clears both flags so
                // the next touch starts a fresh gesture.
                depressed = false;
                screenWasTouched = false;
            }
        }
        return false;
    }





}
