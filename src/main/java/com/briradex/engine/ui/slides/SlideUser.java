/*
 * Lays out and draws one user row in a scrolling pane: a header with avatar and name, a friend
 * toggle button, and a panel under the header with "View Profile" and "Message" buttons that
 * slides open and shut. init binds the user and computes margins and buttons once. updateUi
 * rebuilds every rectangle from the pane's x, y, width and scroll. render advances the open or
 * close animation and draws. updateInput sends presses to the profile, to private messaging or to
 * the open toggle. init must run before updateUi, because updateUi reuses the marginX and marginY
 * that init computes.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlideUser extends SlideBase {
    /**
     * Square avatar area at the left of the header, with a side of 90% of the header's draw
     * height; updateUi sets it again in place.
     */
    public Rectangle avatarBounds;
    public Rectangle friendButtonBounds;
    public Button friendButton;
    public UserCG user;
    /**
     * Whether the user was in the current player's friends list when init ran; it picks the add or
     * remove friend texture and is never recomputed after init.
     */
    boolean isUserFriend, isGrayedOut;

    public SlideUser(EngineController controller) {
        super(controller);
    }

    /**
     * Sets up the row with its top edge at y, so the row hangs downward. With width 1000 the
     * height is 160, realY is y - 160, marginX is 40 and marginY is 12.8, which gives drawBounds
     * (x + 40, y - 147.2, 920, 134.4).
     */
    public void init(UserCG user, float x, float y, float width, Pane parentPane) {
        this.user = user;
        title = user.username;

        this.setParentPane(parentPane);

        if (engine.initializer.getSelf().friends.contains(user)) {
            isUserFriend = true;
        } else {
            isUserFriend = false;
        }

        // Names longer than 18 characters are cut to their first 17, so a 19-character name shows
        // 17 characters while an 18-character name is kept whole.
        if (title.length() > 18) {
            title = "" + title.substring(0, 17);
        }

        color = new Color(0.03f, 0.800f, 1, 1);
        // The open and close flags and the animation age are all reset, so a reused slide starts
        // closed and still.
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0f;
        wobbleIntensity = 0;
        float height = width * 0.160f;
        float realY = y - height;

        marginBounds.set(x, realY, width, height);
        marginX = width * 0.04f;
        marginY = height * 0.08f;

        depressed = false;

        buttons = new ArrayList<>();

        drawBounds.set(marginX + x, realY + marginY, width - marginX * 2, height - marginY * 2);
        bounds.set(drawBounds);

        avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * .05f,
                drawBounds.height * 0.9f,
                drawBounds.height * 0.9f);

        shadowBounds = new Rectangle(0,0,0,0);

        // The panel's target sits directly under the header, inset from the left by 14% of the
        // header width plus marginX. The drawn panel starts at the header's bottom with zero
        // height, so nothing shows until it opens.
        extraTargetHeight = drawBounds.height * 1;
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight,
                drawBounds.width * 0.86f - marginX * 2,
                extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

        friendButtonBounds = new Rectangle(0,0,engine.width * 0.07f, engine.height);

        // friend button
        friendButton = new Button(engine,
                drawBounds.x + drawBounds.width * 0.840f,
                drawBounds.y + drawBounds.height * 0.050f,
                drawBounds.width * 0.120f,
                drawBounds.height,
                true);
        // Non-friends get the add-friend icon and friends get the remove-friend icon.
        if (!isUserFriend) {
            friendButton.setTexture(engine.game.assetProvider.addFriend);
        } else {
            friendButton.setTexture(engine.game.assetProvider.removeFriend);
        }
        friendButton.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        friendButton.setColorDepressed(new Color(1, 1, 1, 1));
        friendButton.setWobbleReact(true);
        friendButton.setLabel(" ");
        friendButton.setSound(engine.game.assetProvider.buttonSound);

        sound = engine.game.assetProvider.buttonSound;

        // initExtra builds its buttons from extraDrawBounds, so that rectangle must be set first.
        // Its height is still 0 here, so the extra buttons have zero height until updateUi sizes
        // them.
        initExtra();
    }

    /**
     * Creates the two panel buttons at the same spot; updateUi later places them side by side.
     * Each gets the shaded texture only when that asset is non-null, and both are appended to
     * buttons.
     */
    @Override
    public void initExtra() {
        TextureRegion tr;
        tr = engine.game.assetProvider.buttonShaded;

        extraButtonTL = new Button(engine,
                extraDrawBounds.x + extraDrawBounds.width * 0.020f,
                extraDrawBounds.y + extraDrawBounds.height * 0.520f,
                extraDrawBounds.width * 0.470f,
                extraDrawBounds.height * 0.3f,
                false);

        extraButtonTL.setIcon(engine.game.assetProvider.viewProfile);
        if (tr != null) {
            extraButtonTL.setTexture(tr);
        }
        extraButtonTL.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        extraButtonTL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel("View Profile");
        extraButtonTL.setTextAlignment(Align.left | Align.top);

        extraButtonTL.setIconShrinker(0.15f);

        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

        tr = engine.game.assetProvider.mailProf;
        TextureRegion tr2 = engine.game.assetProvider.buttonShaded;
        extraButtonTR = new Button(engine,
                extraDrawBounds.x + extraDrawBounds.width * 0.020f,
                extraDrawBounds.y + extraDrawBounds.height * 0.520f,
                extraDrawBounds.width * 0.470f,
                extraDrawBounds.height * 0.3f,
                false);

        if (tr != null) {
            extraButtonTR.setIcon(tr);
        }
        if (tr2 != null) {
            extraButtonTR.setTexture(tr2);
        }
        extraButtonTR.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Message");
        extraButtonTR.setTextAlignment(Align.left | Align.top);

        extraButtonTR.setIconShrinker(0.15f);

        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
    }

    @Override
    public void lockOpen() {
    }

    /**
     * Lays the row out again from the pane position. Unlike init, the header is 15% of the width,
     * or 2% when locked, while marginX and marginY keep their init values. Width 1000 therefore
     * gives a 150-high row with a 124.4-high draw area.
     */
    @Override
    public void updateUi(float x, float y, float width, float masterScroll) {
        updateOverscrollAlpha(masterScroll);

        float height = width * 0.150f;

        if (locked) {
            height = width * 0.020f;
        }

        float realY = y - height;

        marginBounds.set(x, realY, width, height);

        drawBounds.set(marginX + x, realY + marginY, width - marginX * 2, height - marginY * 2);
        bounds.set(drawBounds);

        // The shadow is 1.3% wider and 11.7% taller than the draw area and centred on it: a
        // 920-wide area gives a 931.96-wide shadow shifted 5.98 to the left.
        float widthODraw = drawBounds.width * 1.013f;
        float heightODraw = drawBounds.height * 1.117f;

        shadowBounds.set(drawBounds.x - ((widthODraw - drawBounds.width) * 0.5f),
                drawBounds.y - ((heightODraw - drawBounds.height) * 0.5f),
                widthODraw,
                heightODraw);

        // Here the panel's target height comes from the engine's mindim, not from the header, so
        // it can differ from the height set in init.
        extraTargetHeight = engine.mindim * 0.100f;
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight,
                drawBounds.width * 0.86f - marginX * 2,
                extraTargetHeight);

        // During an animation, updateOpen and updateClose get a zero delta and false, so the panel
        // is placed for this layout without advancing time. Otherwise the panel's y snaps to the
        // target.
        if (opening) {
            updateOpen(0f, false);
        } else if (closing) {
            updateClose(0f, false);
        } else {
            extraDrawBounds.y = extraTargetBounds.y;
        }

        // The buttons split the panel in two: each is 48% wide and 81% tall and starts 6% up, the
        // left one at 1% and the right one at 51%. A 600-wide panel gives buttons at x + 6 and x +
        // 306, each 288 wide.
        float margin = extraDrawBounds.height * 0.810f;
        extraButtonTL.set(extraDrawBounds.x + extraDrawBounds.width * .010f, extraDrawBounds.y + extraDrawBounds.height * .060f, extraDrawBounds.width * .480f, margin);
        extraButtonTR.set(extraDrawBounds.x + extraDrawBounds.width * .510f, extraDrawBounds.y + extraDrawBounds.height * .060f, extraDrawBounds.width * .480f, margin);

        avatarBounds.set(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * .05f, drawBounds.height * 0.90f, drawBounds.height * 0.9f);

        friendButton.set(drawBounds.x + drawBounds.width * 0.840f, drawBounds.y + drawBounds.height * .100f);

        // fullBounds spans from the panel's bottom to the header's top, so it covers the header
        // plus whatever part of the panel is out.
        fullBounds.set(marginBounds.x,
                extraDrawBounds.y,
                marginBounds.width,
                marginBounds.height + extraDrawBounds.height);

        // The texture is applied again on every layout from the cached isUserFriend flag.
        if (!isUserFriend) {
            friendButton.setTexture(engine.game.assetProvider.addFriend);
        } else {
            friendButton.setTexture(engine.game.assetProvider.removeFriend);
        }
    }

    /**
     * Advances the open or close animation by delta and draws the panel buttons while open. It
     * then draws the header shadow, title and avatar over them.
     */
    @Override
    public void render(SpriteBatch spriteBatch, float delta) {
        if (opening) {
            updateOpen(delta, true);
        } else if (closing) {
            updateClose(delta, true);
        }

        if (isOpen) {
            spriteBatch.setColor(0, 0, 0, 0.45f * modAlpha);

            // Label alpha follows how far the panel has grown. At a height of 50 out of a 100-high
            // target the labels draw at half of modAlpha, and the clamp keeps them at most at
            // modAlpha.
            float sx = extraDrawBounds.height / extraTargetBounds.height;
            if (sx > 1) {
                sx = 1;
            }

            engine.game.assetProvider.fontMain.setColor(0,0,0, sx * modAlpha);

            extraButtonTL.render(spriteBatch, delta);
            extraButtonTL.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
            extraButtonTR.render(spriteBatch, delta);
            extraButtonTR.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
        }

        spriteBatch.setColor(color);
        if (depressed) {
            spriteBatch.setColor(depressedColor);
        }
        // The header shadow is drawn in a fixed blue scaled by modAlpha.
        spriteBatch.setColor(0.0f, 0.5f, 0.9f, 1 * modAlpha);
        spriteBatch.draw(engine.game.assetProvider.slideShadow, shadowBounds.x, shadowBounds.y, shadowBounds.width, shadowBounds.height);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1  * modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.950f);
        // The title starts 16% across the header, is limited to 80% of its width and wraps inside
        // that width.
        engine.game.assetProvider.fontMain.draw(spriteBatch, title, drawBounds.x + drawBounds.width * 0.16f, getTextY
                (engine.game.assetProvider.fontMain) + drawBounds.y, drawBounds.width * 0.8f, Align.left | Align.top, true);
        if (user.getStatus() == UserCG.Status.ONLINE) {
            engine.game.assetProvider.fontMain.setColor(0, 1, 0, 1  * modAlpha);
        } else {
            engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1  * modAlpha);
        }
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.950f);

        spriteBatch.setColor(1, 1, 1, 1  * modAlpha);
        // The avatar is drawn with only x, y and width given, at a white tint scaled by modAlpha.
        user.avatar.render(spriteBatch, delta, avatarBounds.x, avatarBounds.y, avatarBounds.width);
    }

    /**
     * While the engine is picking a recipient for a private message, a press passes this user to
     * the game instead of toggling the panel. The slide sound plays in every branch.
     */
    @Override
    public void onOpenClicked() {
        if (engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_PRIVATE_MESSAGE) {
            engine.game.userPickedForPrivateMessage(user);
        } else if (isOpen) {
            close();
        } else {
            open();
        }

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    /**
     * The panel buttons are polled only while the panel is open, and the right one only when the
     * left one did not fire. Each sets the focus user before its game call and closes the panel
     * after it. The row's own hit test runs after that on every call.
     */
    @Override
    public void updateInput() {
        if (isOpen) {
            if (extraButtonTL.checkInput()) {
                engine.state.setFocusUser(user);
                engine.game.openProfile();
                close();
            } else if (extraButtonTR.checkInput()) {
                engine.state.setFocusUser(user);
                engine.game.onSendUserPrivateMessageClicked(user);
                close();
            }
        }

        if (checkInput()) {
            onOpenClicked();
        }
    }
}
