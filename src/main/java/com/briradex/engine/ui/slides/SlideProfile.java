/*
 * Builds and runs a scrolling profile panel for one user. init creates the avatar area and the
 * friend, Like, message, karma, report and camera buttons. For the engine's own user only, it also
 * creates an editable 'about' field with an edit button and a hidden tap target over the avatar.
 * updateUi lays everything out from the parent scroller's bounds, render draws it and keeps the
 * edit mode in step with the field's focus, and updateInput turns taps into network calls, alerts
 * and fragment changes. init must run first, since it creates every button the other methods use.
 * The flags enteringMessage and addingPost are shared by render, updateInput and the submit
 * helpers to place the field and drive the 'posting...' overlay.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlideProfile extends SlideBase
{
    /**
     * Square avatar area, rebuilt on each updateUi; the background, title, button row and
     * report/camera buttons are all placed relative to it.
     */
    public Rectangle avatarBounds;

    public Rectangle friendButtonBounds;
    /**
     * Colours swapped in by updateFriendButtonDisplay: green while the button offers Add, orange
     * while it offers Remove.
     */
    Color friendAddColor;
    Color friendRemoveColor;

    public Button likeButton;
    public Button reportButton;
    public Button messageButton;
    public Button karmaButton;
    public Button friendButton;
    public Button uploadImage;
    public Button avtarPlaceholder;

    /**
     * Profile being shown; its isFriend flag, about text, like and friend counts and avatar are
     * read on every frame.
     */
    public UserCG user;

    /**
     * Created only when the profile is the engine's own user; every use in updateUi, render and
     * updateInput sits under a userIsSelf check.
     */
    InputField textField;
    Button editAbout;

    Sprite pencilSprite;

    /**
     * Height left for the about field below the button row, worked out in updateUi and reused by
     * render to place the field in landscape.
     */
    float textFieldHeight;
    /**
     * Bottom y of the about field, chosen each frame in render from the orientation and whether
     * the field is being edited.
     */
    float keyboardHeight;
    /**
     * Seconds since editing began and the overlay alpha derived from them; both go back to zero
     * whenever editing stops.
     */
    float postingAge;
    float postingOverlayAlpha;

    boolean isGrayedOut;
    boolean userIsSelf;
    /**
     * enteringMessage follows the about field's focus; addingPost is set by a valid submit and
     * cleared by addingPostDone.
     */
    boolean enteringMessage;
    boolean addingPost;

    public SlideProfile(EngineController en)
    {
        super(en);
    }

    /**
     * The y argument is the slide's top edge, and the slide takes the pane's full height below it:
     * with y = 800 and a pane height of 600 the slide spans 200 to 800.
     */
    public void init(UserCG u, float x, float y, float w, Pane p)
    {
        user = u;
        title = user.username;

        setParentPane(p);
        // Identity comparison with the engine's own user object, so a different object for the
        // same account is treated as another user.
        if(user == engine.initializer.getSelf())
            userIsSelf = true;

        // Reset the inherited open state so a reused slide starts closed and without wobble.
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0.0f;
        wobbleIntensity = 0;

        enteringMessage = false;
        // Pencil drawn in the 'posting...' overlay, sized from the shorter screen side and greyed.
        pencilSprite = new Sprite(engine.game.assetProvider.pencil);
        pencilSprite.setSize(engine.mindim * 0.13f, engine.mindim * 0.13f);
        pencilSprite.setColor(0.6f, 0.6f, 0.6f, 1.0f);
        postingAge = 0;
        postingOverlayAlpha = 0;
        addingPost = false;

        float h = p.drawBounds.height;
        y -= h;

        marginBounds.set(x, y, w, h);

        // Margins are zero, so drawBounds and bounds come out equal to marginBounds.
        marginX = 0.00f * w;
        marginY = 0.00f * h;

        depressed = false;

        buttons = new ArrayList<Button>();

        drawBounds.set(marginX + x, y + marginY, w - marginX * 2.0f, h - marginY * 2.0f);
        bounds.set(drawBounds);

        // Provisional square avatar, 90% of the slide height, inset 2% of the width; updateUi
        // replaces it with a size based on the shorter screen side.
        avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.90f, drawBounds.height * 0.90f);

        shadowBounds = new Rectangle(0,0,0,0);

        friendAddColor = new Color(0,0.7f,0,1);
        friendRemoveColor =  Color.valueOf("ffa800");

        friendButtonBounds = new Rectangle(0,0,engine.width * 0.07f, engine.height);

        // Every button starts at the same provisional spot; updateUi moves and resizes them, so
        // only the styling set here lasts.
        friendButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * 0.25f, engine.mindim * 0.1f, false);
        friendButton.setTexture(engine.game.assetProvider.buttonShaded);
        // Icon chosen from the current friend state; updateFriendButtonDisplay later redoes this
        // together with the label and colour.
        if(user.isFriend == false)
            friendButton.setIcon(engine.game.assetProvider.addFriend);
        else
            friendButton.setIcon(engine.game.assetProvider.removeFriend);

        friendButton.setIconShrinker(0.12f);
        friendButton.setColor(new Color(0, 0.7f, 0, 1));
        friendButton.setColorDepressed(new Color(0, 0.5f, 0, 1));
        friendButton.setWobbleReact(true);
        friendButton.setLabel("Add");
        friendButton.setSound(engine.game.assetProvider.buttonSound);

        likeButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * 0.25f, engine.mindim * 0.1f, false);
        likeButton.setTexture(engine.game.assetProvider.buttonShaded);
        likeButton.setIcon(engine.game.assetProvider.happyFace);
        likeButton.setIconShrinker(0.12f);
        likeButton.setColor(new Color(0.7f, 0.7f, 0, 1));
        likeButton.setColorDepressed(new Color(0.5f, 0.5f, 0, 1));
        likeButton.setWobbleReact(true);
        likeButton.setLabel("Like");
        likeButton.setSound(engine.game.assetProvider.buttonSound);

        messageButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * 0.25f, engine.mindim * 0.1f, false);
        messageButton.setTexture(engine.game.assetProvider.buttonShaded);
        messageButton.setIcon(engine.game.assetProvider.mailProf);
        messageButton.setIconShrinker(0.12f);
        messageButton.setColor(new Color(0, 0.7f, 0.7f, 1));
        messageButton.setColorDepressed(new Color(0, 0.5f, 0.5f, 1));
        messageButton.setWobbleReact(true);
        messageButton.setLabel("Msg Me");
        messageButton.setSound(engine.game.assetProvider.buttonSound);

        karmaButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * 0.25f, engine.mindim * 0.1f, false);
        karmaButton.setTexture(engine.game.assetProvider.buttonShaded);
        karmaButton.setIcon(engine.game.assetProvider.karma);
        karmaButton.setIconShrinker(0.12f);
        karmaButton.setColor(new Color(0.9f, 0.1f, 0.5f, 1));
        karmaButton.setColorDepressed(new Color(0, 0.5f, 0.5f, 1));
        karmaButton.setWobbleReact(true);
        // Empty label so the karma button shows only its icon, which updateUi centres.
        karmaButton.setLabel("");
        karmaButton.setSound(engine.game.assetProvider.buttonSound);

        // Report and camera buttons get the same spot beside the avatar; render and updateInput
        // use the report button for other users and the camera for the own profile.
        reportButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * 0.095f, engine.mindim * 0.08f, true);
        reportButton.setTexture(engine.game.assetProvider.reportProf);
        reportButton.setColor(new Color(1.0f, 1.0f, 1.0f, 1));
        reportButton.setColorDepressed(new Color(1.0f, 1.0f, 1.0f, 1));
        reportButton.setWobbleReact(true);
        reportButton.setSound(engine.game.assetProvider.buttonSound);

        uploadImage = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * 0.105f, engine.mindim * 0.09f, true);
        uploadImage.setTexture(engine.game.assetProvider.camera);
        uploadImage.setColor(new Color(1.0f, 1.0f, 1.0f, 1));
        uploadImage.setColorDepressed(new Color(1.0f, 1.0f, 1.0f, 1));
        uploadImage.setWobbleReact(true);
        uploadImage.setSound(engine.game.assetProvider.buttonSound);

        if(userIsSelf)
        {
            textField = new InputField(engine);
            textField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
            textField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
            textField.setPlaceholderContent("edit 'about'");
            // 345 matches the length limit checked in validateAndSubmit.
            textField.setMaxChars(345);
            textField.setNormalFontColor(new Color(0.0f, 0.0f, 0.0f, 1));
            textField.setPlaceholderFontColor(new Color(0,0,0, 0.4f));
            // Starts from the stored about text; render puts this text back on every frame the
            // field lacks focus.
            textField.setContent(user.about);

            // A 1x1 size is only a starting value; updateUi sets its real bounds next to the about
            // field.
            editAbout = new Button(engine, 0,0,1,1, true);
            editAbout.setTexture(engine.game.assetProvider.editIcon);
            editAbout.setColor(Color.WHITE);
            editAbout.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
            editAbout.setWobbleReact(true);
            editAbout.setSound(engine.game.assetProvider.buttonSound);


            // Tap target laid over the avatar in updateUi; render never draws it, but updateInput
            // checks it to offer a picture upload.
            avtarPlaceholder = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * 0.25f, engine.mindim * 0.1f, false);

            avtarPlaceholder.setSound(engine.game.assetProvider.buttonSound);
        }

    }

    @Override
    public void updateUi(float x, float y, float w, float alpha)
    {
        modAlpha = alpha;

        w = parentPane.parentScroller.drawBounds.width;
        float h = parentPane.parentScroller.drawBounds.height;
        y = parentPane.parentScroller.drawBounds.y;
        marginBounds.set(x, y, w, h);

        drawBounds.set(marginX + x, y + marginY, w - marginX * 2.0f, h - marginY * 2.0f);
        bounds.set(drawBounds);

        // Shadow is 1.3% wider and 11.7% taller, centred on the slide: for 1000x600 it is
        // 1013x670.2, shifted left 6.5 and down 35.1.
        float shW = drawBounds.width * 1.013f;
        float shH = drawBounds.height * 1.117f;
        shadowBounds.set(drawBounds.x - (shW-drawBounds.width) * 0.5f, drawBounds.y - (shH-drawBounds.height) * 0.5f, shW, shH);

        // Avatar sits in the top-left corner, a square of 0.28 of the shorter screen side whose
        // top edge is 0.02 of that side below the slide's top.
        avatarBounds.set(drawBounds.x + engine.mindim * 0.02f, marginBounds.y + marginBounds.height - engine.mindim * 0.30f, engine.mindim * 0.28f, engine.mindim * 0.28f);
        if(userIsSelf)
            avtarPlaceholder.set(avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);

        fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);



            // Button row just under the avatar: message at 1% of the width taking 30%, then like,
            // friend and karma at 34%, 56% and 78% taking 20% each. The gap uses each button's
            // current height, which is 0.1 of the shorter side before the first layout and 0.09
            // after.
            friendButton.set(drawBounds.x + drawBounds.width * 0.56f, avatarBounds.y - friendButton.bounds.height * 1.12f, drawBounds.width * 0.20f, engine.mindim * 0.09f);

            likeButton.set(drawBounds.x + drawBounds.width * 0.34f, avatarBounds.y - likeButton.bounds.height * 1.12f, drawBounds.width * 0.20f, engine.mindim * 0.09f);

            karmaButton.set(drawBounds.x + drawBounds.width *0.78f, avatarBounds.y - karmaButton.bounds.height * 1.12f, drawBounds.width * 0.20f, engine.mindim * 0.09f);

            messageButton.set(drawBounds.x + drawBounds.width * 0.01f, avatarBounds.y - messageButton.bounds.height * 1.12f, drawBounds.width * 0.30f, engine.mindim * 0.09f);


        // Centres the karma icon: a 200-wide button with a 60-wide icon gets a spacer of 100 - 30
        // = 70.
        karmaButton.setExtraIconSpacer(karmaButton.drawBounds.width * 0.5f - karmaButton.getIconBounds().width * 0.5f);


            // Both placed 6% of the width right of the avatar and centred on its height; the
            // report button's height is used for both.
            reportButton.set(drawBounds.x + avatarBounds.getWidth() + drawBounds.width * 0.06f, avatarBounds.y + avatarBounds.height * 0.5f - reportButton.bounds.height * 0.5f);

            uploadImage.set(drawBounds.x + avatarBounds.getWidth() + drawBounds.width * 0.06f, avatarBounds.y + avatarBounds.height * 0.5f - reportButton.bounds.height * 0.5f);



        // Space from the button row's bottom down to the slide's bottom, less 1% of the slide
        // height.
        textFieldHeight = friendButton.bounds.y - marginBounds.y - marginBounds.height * 0.01f;

        if(userIsSelf)
        {
            // Capped at 0.28 of the shorter screen side so a tall slide does not give a huge
            // field.
            if (textFieldHeight > engine.mindim * 0.28f)
                textFieldHeight = engine.mindim * 0.28f;
            // The y set here is overridden in render from keyboardHeight on every frame.
            textField.set(marginBounds.x + marginBounds.width * 0.05f, (friendButton.bounds.y - textFieldHeight) + marginBounds.height * 0.02f, marginBounds.width * 0.90f, textFieldHeight);
            textField.setTopPadding(engine.mindim * 0.04f);
            float scale = engine.game.assetProvider.fontScaleSmall * 1.20f;
            textField.setFontScale(scale);

            // Edit button sits at 91% across the field, 13% of its width wide; render moves it to
            // the field's top on each frame.
            editAbout.set(textField.getBounds().x + textField.getBounds().width * 0.91f, textField.getBounds().y, textField.getBounds().width * 0.13f, 1, true);
        }

        // Keeps the friend button's icon, label and colour in step with isFriend after every
        // relayout.
        updateFriendButtonDisplay();

    }

    /**
     * Picks the friend button's icon, label and colour from isFriend; called on each layout and
     * after the button toggles friendship.
     */
    public void updateFriendButtonDisplay()
    {
        if(user.isFriend == false)
        {
            friendButton.setIcon(engine.game.assetProvider.addFriend);
            friendButton.setLabel("Add");
            friendButton.setColor(friendAddColor);
        }
        else
        {
            friendButton.setIcon(engine.game.assetProvider.removeFriend);
            friendButton.setLabel("Remove");
            friendButton.setColor(friendRemoveColor);
        }
    }

    /**
     * Opening and closing need no work here; this slide has no open or close animation of its own.
     */
    @Override
    public void open()
    {

    }

    @Override
    public void close()
    {

    }

    @Override
    public void updateOpen(float delta, boolean engineOpenSlide)
    {

    }

    @Override
    public void updateClose(float delta, boolean engineCloseSlide)
    {

    }

    @Override
    public void render(SpriteBatch batch, float delta)
    {
        // Focus on the field switches on edit mode; losing it discards unsubmitted edits by
        // reloading the stored about text.
        if (userIsSelf)
        {
            if (textField.isHasFocus())
                enteringMessage = true;
            else {
                textField.setContent(user.about);
                enteringMessage = false;
            }
        }



        batch.setColor(0.2f, 0.2f, 0.2f, modAlpha * 1.0f);
        // Dark background from the slide's bottom up to the avatar's vertical centre, so the upper
        // half of the avatar stands out from it.
        batch.draw(engine.game.assetProvider.pane, marginBounds.x, marginBounds.y, marginBounds.width, (avatarBounds.y + avatarBounds.height * 0.5f) - marginBounds.y);

        batch.setColor(0.5f, 0.5f, 0.5f, modAlpha * 1.0f);
        batch.draw(engine.game.assetProvider.underline, marginBounds.x, (marginBounds.y + (avatarBounds.y + avatarBounds.height * 0.5f)), marginBounds.width, 0.007f * engine.mindim);

        batch.setColor(1.0f, 1.0f, 1.0f, modAlpha * 1.0f);
        engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, modAlpha * 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
        // Username to the right of the avatar, starting near its top and wrapping within 90% of
        // the slide width.
        engine.game.assetProvider.fontMain.draw(batch, title, avatarBounds.x + avatarBounds.width * 1.08f, avatarBounds.y + avatarBounds.height * 0.94f, drawBounds.width * 0.9f, Align.topLeft, true);


            // Avatar is drawn square, so only its width is passed.
            user.avatar.render(batch, delta, avatarBounds.x, avatarBounds.y, avatarBounds.width);
            friendButton.renderWithAlpha(batch, delta, modAlpha);
            likeButton.renderWithAlpha(batch, delta, modAlpha);
            messageButton.renderWithAlpha(batch, delta, modAlpha);
            // Report button for other users, camera button for the own profile.
            if (userIsSelf == false)
                reportButton.renderWithAlpha(batch, delta, modAlpha);
        else
            uploadImage.renderWithAlpha(batch, delta, modAlpha);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, modAlpha * 1.0f);
        // White labels drawn after all button bodies so they sit on top.
        friendButton.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
        likeButton.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
        messageButton.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);


        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0.0f, modAlpha * 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge * 0.95f);
        // Large count drawn 1.92 button heights above the like button's base with its caption at
        // 1.27, giving a number over a caption above the button.
        engine.game.assetProvider.fontMain.draw(batch, "" + user.getLikeCount(), likeButton.bounds.x + likeButton.bounds.width * 0.0f, likeButton.bounds.y + likeButton.bounds.height * 1.92f, likeButton.bounds.width * 1.0f, Align.center, true);
        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0.0f, modAlpha * 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.95f);
        engine.game.assetProvider.fontMain.draw(batch, "Likes", likeButton.bounds.x + likeButton.bounds.width * 0.0f, likeButton.bounds.y + likeButton.bounds.height * 1.27f, likeButton.bounds.width * 1.0f, Align.center, true);


        engine.game.assetProvider.fontMain.setColor(0.0f, 1.0f, 0.0f, modAlpha * 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge * 0.95f);
        engine.game.assetProvider.fontMain.draw(batch, "" + user.getFriendCount(), friendButton.bounds.x + friendButton.bounds.width * 0.0f, friendButton.bounds.y + friendButton.bounds.height * 1.92f, friendButton.bounds.width * 1.0f, Align.center, true);
        engine.game.assetProvider.fontMain.setColor(0.0f, 1.0f, 0.0f, modAlpha * 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.95f);
        engine.game.assetProvider.fontMain.draw(batch, "Friends", friendButton.bounds.x + friendButton.bounds.width * 0.0f, friendButton.bounds.y + friendButton.bounds.height * 1.27f, friendButton.bounds.width * 1.0f, Align.center, true);


        if(userIsSelf)
        {
            // While editing, the field rises to about half the screen height to clear the
            // keyboard; otherwise it rests above the ad area in portrait or below the button row
            // in landscape.
            if (engine.landscape)
            {
                if (enteringMessage)
                    keyboardHeight = ((int)engine.height / 20) * 10;
                else
                    keyboardHeight = friendButton.bounds.y - textFieldHeight;
            }
            else
            {
                if (enteringMessage)
                {
                    keyboardHeight = ((int)engine.height / 20) * 10;
                }
                else
                {
                    keyboardHeight = engine.getAdHeight() + 0;
                }
            }

            // Landscape offsets from the slide's bottom; portrait uses the value as a screen y
            // directly.
            if (engine.landscape)
                textField.setY(marginBounds.y + keyboardHeight);
            else
                textField.setY(keyboardHeight + 0);

            // Keeps the edit button against the field's top edge, inset by a tenth of its own
            // height.
            editAbout.setY(textField.getY() + textField.getHeight() - editAbout.bounds.getHeight() * 1.1f);

            if (enteringMessage)
            {
                // Overlay alpha rises at three per second from the start of editing and is held at
                // 0.8 once it passes 0.84.
                postingAge += delta;
                postingOverlayAlpha = postingAge * 3;
                if (postingOverlayAlpha > 0.84f)
                    postingOverlayAlpha = 0.8f;

                // Render posting background
                batch.setColor(0.3f, 0.3f, 0.3f, postingOverlayAlpha);
                batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);

                if (addingPost)
                {
                    // Render posting sprite
                    pencilSprite.setPosition((engine.width * 0.5f - pencilSprite.getWidth() * 0.5f) + (float) Math.sin(postingAge * 3) * (engine.width * 0.40f), engine.height * 0.7f);
                    pencilSprite.setRotation(((float) Math.cos(postingAge * 15.0f)) * 15.0f);

                    pencilSprite.draw(batch, postingOverlayAlpha * 1.2f);

                    // Render posting text
                    engine.game.assetProvider.fontMain.setColor(0.6f, 0.6f, 0.6f, postingOverlayAlpha * 1.3f);
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
                    engine.game.assetProvider.fontMain.draw(batch, "posting...", engine.width * 0.1f, engine.height * 0.87f, engine.width * 0.8f, Align.center, true);
                }
            }
            else
            {
                // Resetting here makes the next edit fade the overlay in from zero.
                postingAge = 0.0f;
                postingOverlayAlpha = 0.0f;
            }


            // Full white and opaque, so the about field and edit button do not follow modAlpha.
            batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

            textField.render(batch, engine.game.assetProvider.fontMain, delta);
            if (enteringMessage)
            {

            }

            editAbout.render(batch, delta);
        }
        else
        {
            // Other users' about text is read-only and centred just below the button row.
            engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, modAlpha * 1.0f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
            engine.game.assetProvider.fontMain.draw(batch, "" + user.about, marginBounds.x + marginBounds.width * 0.05f, friendButton.bounds.y - marginBounds.height * 0.03f, marginBounds.width * 0.90f, Align.center, true);
        }
    }

    @Override
    public void onOpenClicked()
    {

    }

    /**
     * Ends the 'posting...' state after a submit and drops keyboard focus.
     */
    public void addingPostDone()
    {
        addingPost = false;
        removeKeyboardFocus();

    }

    /**
     * Uses textField, so it belongs to the own profile; it leaves edit mode and hides the
     * on-screen keyboard.
     */
    public void removeKeyboardFocus()
    {
        textField.removeFocus(false);
        enteringMessage = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    @Override
    public void updateInput()
    {
        if (userIsSelf)
        {
            if (enteringMessage)
            {
                if (Gdx.input.justTouched())
                {
                    // A touch above the text field dismisses the keyboard
                    if (engine.height - Gdx.input.getY() > textField.getHeight() + textField.getY())
                    {
                        removeKeyboardFocus();
                        Gdx.input.setOnscreenKeyboardVisible(false);
                        // Returning stops the dismissing touch from reaching any other button this
                        // frame.
                        return;
                    }
                }
            }

            // The edit button submits only while editing; otherwise a tap on it does nothing here.
            if (editAbout.checkInput() && enteringMessage)
            {
                validateAndSubmit();
                textField.removeFocus(false);
            }

            // Returns whether a key was typed this frame; submit and focus are read from the field
            // afterwards.
            boolean typed = textField.updateInput(Gdx.graphics.getDeltaTime(), false);
            if (textField.wasSubmitFired())
            {
                removeKeyboardFocus();
                validateAndSubmit();
            }
            if (textField.isHasFocus())
                enteringMessage = true;
            // While typing or editing, the avatar, friend, like, message and camera buttons are
            // skipped.
            if (typed || enteringMessage)
                return;

            // Tapping the avatar opens the general fragment with an upgrade message for picture
            // upload.
            if(avtarPlaceholder.checkInput())
            {
                engine.fragmentManager.setGeneralFramentMessage("Upgrade your chat in order to upload a profile picture.");
                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD);
                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
            }
        }


        // Toggles friendship: the own user's friends list is updated locally, then the server is
        // told and the list is refetched.
        if(friendButton.checkInput())
        {
            if(user.isFriend == false)
            {
                // contains check keeps the user from being added to the list twice.
                if(engine.initializer.getSelf().friends.contains(user) == false)
                    engine.initializer.getSelf().friends.add(user);
                engine.netManager.addFriend(user, false);
                engine.netManager.getFriends(engine.initializer.getSelf(), false);
                user.setIsFriend(true);
                engine.alertManager.alert(user.username + " added as a friend.");
            }
            else
            {
                if(engine.initializer.getSelf().friends.contains(user) == true)
                    engine.initializer.getSelf().friends.remove(user);
                engine.netManager.removeFriend(user, false);
                engine.netManager.getFriends(engine.initializer.getSelf(), false);
                user.setIsFriend(false);
                engine.alertManager.alert(user.username + " removed from friend list.");
            }
            // Refresh the button and relayout the whole scroller so the friend count and colours
            // update at once.
            updateFriendButtonDisplay();
            parentPane.parentScroller.updateUi();
        }
        else if(likeButton.checkInput())
        {
            engine.netManager.updateLikingUser(user, true);
        }
        else if(karmaButton.checkInput())
        {

        }
        else if(messageButton.checkInput())
        {
            // Sets the focus user for the message screen, then closes the profile fragment.
            engine.state.setFocusUser(user);
            engine.game.onSendUserPrivateMessageClicked(user);
            engine.game.closeFragment(EngineController.FragmentStateType.PROFILE);
        }


        // Report is only offered on other users' profiles and the camera only on the own profile,
        // matching what render draws.
        if(userIsSelf == false)
        {
            if(reportButton.checkInput())
            {
                engine.state.setFocusUser(user);
                engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
            }
        }
        else
        {
            if(uploadImage.checkInput())
            {
                engine.fragmentManager.setGeneralFramentMessage("Upgrade your chat in order to upload a profile picture.");
                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD);
                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
            }
        }

    }

    public void validateAndSubmit()
    {
        // A valid length sets addingPost, sends the text through netManager and leaves edit mode;
        // otherwise only an alert is shown.
        String about = textField.getContent();

        // 345 is the same limit set on the field in init.
        if (about.length() >= 0 && about.length() <= 345)
        {
            addingPost = true;
            engine.netManager.setAboutUser(about);
            Gdx.input.setOnscreenKeyboardVisible(false);
            removeKeyboardFocus();
        }
        else
        {
            engine.alertManager.alert("About must be between 0 and 345 characters.");
        }
    }

    @Override
    public void cancelTouch()
    {
        close();
        depressed = false;
        for(Button b : buttons)
        {
            b.depressed = false;
        }
    }

    @Override
    public boolean justTouched() {
        boolean clicked = false;
        if(Gdx.input.justTouched())
        {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if(bounds.contains(lastTouch.x, lastTouch.y))
            {
                clicked = true;
            }
        }
        return clicked;
    }

    @Override
    public boolean checkButtonsDepressed()
    {
        return false;
    }

    @Override
    public boolean checkInput()
    {
        boolean clicked = false;
        if(Gdx.input.justTouched())
        {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if(bounds.contains(lastTouch.x, lastTouch.y))
            {
                depressed = true;
            }
            screenWasTouched = true;
        }
        else if(Gdx.input.isTouched())
        {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched = true;
        }
        else if(screenWasTouched)
        {
            if(depressed)
            {
                if(bounds.contains(lastTouch.x, lastTouch.y))
                {
                    depressed = true;
                    clicked = true;
                    // Moving lastTouch to -99,-99 makes the containment test fail on the next idle
                    // frame, which resets depressed and screenWasTouched so the click fires once.
                    lastTouch.x = -99;
                    lastTouch.y = -99;
                    if(sound != null && engine.userPrefs.isSoundOn() == true)
                    {
                        sound.play();
                    }
                }
                else
                {
                    // Released outside the slide: cancel the press without a click.
                    depressed = false;
                    screenWasTouched = false;
                }
            }
            else
            {
                depressed = false;
                screenWasTouched = false;
            }
        }
        return clicked;
    }

}
