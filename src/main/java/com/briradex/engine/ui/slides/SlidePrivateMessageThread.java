/*
 * Shows one private-message thread as an expandable list slide. init picks the other participant
 * by checking whether the message came from self, shortens the preview text, sets the starting
 * geometry and has initExtra build four action buttons. Every frame, updateUi rebuilds the layout
 * from the measured text heights, and render slides the item into place before drawing the shadow,
 * the expanded panel, the preview, a "from"/"to" label and the avatar. updateInput either toggles
 * the panel or runs one of the actions: profile, conversation, block/unblock or delete
 * confirmation. init must run before the other methods, which use the fields it sets without null
 * checks.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlidePrivateMessageThread extends SlideBase {

    /**
     * The participant who is not the local user; init reads it from the message's recipient or
     * sender.
     */
    UserCG otherUser;

    /**
     * True when self did not send the message; render uses it to choose the "from " or "to "
     * prefix.
     */
    boolean wasReceived;

    public PrivateMessage post;
    public int rank;
    public int exp;

    public Rectangle avatarBounds;

    Rectangle textBounds;
    Rectangle usernameBounds;

    /**
     * tweenedX and tweenedY are entry offsets that render shrinks to zero as tweenAlpha climbs
     * from 0 to 1.
     */
    float tweenedX;
    float tweenedY;
    float tweenAlpha;

    /**
     * Covers the unshifted slide bounds and hosts the guide bubble registered for this thread's
     * other user; render draws its bubble, and its input is never checked here.
     */
    Button buttonForBubble;

    public SlidePrivateMessageThread(EngineController engine) {
        super(engine);
    }

    boolean isGrayedOut;
    /**
     * Accumulated in render; nothing shown here reads it.
     */
    float age;
    /**
     * The sender is compared to self by reference (==), so self must be the same object the
     * message holds for an outgoing message to count as sent.
     */
    public void init(PrivateMessage post, int rank, float x, float top, float width, Pane parent) {
        this.post = post;
        this.title = post.getMessage();

        if (post.getFromUser()==engine.initializer.getSelf()) {
            otherUser = post.getToUser();
            wasReceived = false;
        } else {
            wasReceived = true;
            otherUser = post.getFromUser();
        }

        // Messages longer than 18 characters are cut to 15 characters, and every title then gets "
        // ... " appended. A 30-character message shows its first 15 characters plus the suffix,
        // while an 18-character one is kept whole plus the suffix.
        int maxChars = 18;
        if (title.length()>maxChars) {
            title = title.substring(0, maxChars - 3);
        }

        title += " ... ";

        this.setParentPane(parent);
        this.rank = rank;
        if (post.getFromUser()!=engine.initializer.getSelf()) {
            wasReceived = true;
        }

        // Resets the open/close animation state, so a slide that init sets up again always starts
        // collapsed.
        this.isOpen = false;
        this.opening = false;
        this.closing = false;
        this.openAge = 0;
        this.wobbleIntensity = 0;

        // Starting height is 16% of width; for width 500 that gives height 80, marginX 10 and
        // marginY 11.2, so drawBounds is 480 by 57.6. marginY stays fixed afterwards, because
        // updateUi reuses it without recomputing it.
        float aspectY = 0.16f;
        float height = width * aspectY;
        float y = top - height;
        age = 0f;
        tweenedX = 0f;
        tweenedY = 0f;
        tweenAlpha = 0f;
        this.marginBounds.set(x, y, width, height);
        this.marginX = width*0.02f;
        this.marginY = height*0.14f;
        this.depressed = false;

        this.buttons = new ArrayList<Button>();

        this.drawBounds.set(marginX + x, y + marginY, width - marginX * 2, height - marginY * 2);
        this.bounds.set(drawBounds);

        // The avatar is a square 90% of the draw height, inset slightly from the left and bottom
        // edges.
        avatarBounds = new Rectangle(drawBounds.x + drawBounds.width*0.008f, drawBounds.y + drawBounds.height*0.05f, drawBounds.height*0.9f, drawBounds.height*0.9f);
        shadowBounds = new Rectangle(0, 0, 0, 0);
        textBounds = new Rectangle(drawBounds.x + drawBounds.width*0.19f, 0, width*0.61f, 0);
        usernameBounds = new Rectangle(drawBounds.x + drawBounds.width*0.18f, 0, width*0.66f, 0);

        // Initialize text bounds
        GlyphLayout tempLayout = new GlyphLayout();
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
        tempLayout.setText(engine.game.assetProvider.fontMain, post.getMessage(), Color.WHITE, textBounds.width, Align.left, true);
        textBounds.height = tempLayout.height;
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
        // A fixed sample string laid out without wrapping gives a single-line height for the
        // username row.
        tempLayout.setText(engine.game.assetProvider.fontMain, "shouldn't wrap", Color.WHITE, usernameBounds.width, Align.left, false);
        usernameBounds.height = tempLayout.height;

        this.sound = engine.game.assetProvider.buttonSound;

        // The panel's target area sits below the slide, and its drawn area starts at zero height
        // at the slide's bottom edge, so the panel grows downward as it opens.
        this.extraTargetHeight = drawBounds.height * 2;
        this.extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width*0.14f, drawBounds.y - extraTargetHeight, drawBounds.width*0.86f-marginX*2, extraTargetHeight);
        this.extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0f);

        initExtra();

        buttonForBubble = new Button(engine, bounds.x, bounds.y, bounds.width, bounds.height, false);
        buttonForBubble.setColor(new Color(1, 1, 1, 1f));
        buttonForBubble.registerWithBubble(BubbleGuide.BubbleType.SPECIFIC_MESSAGE_THREAD, otherUser.id);

        // With zero padding, adjustButton receives zero offsets for this thread's bubble.
        final float buttonPadding = 0f;
        this.engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.SPECIFIC_MESSAGE_THREAD, otherUser.id, engine.width*buttonPadding,engine.height*buttonPadding,0,0);
    }

    @Override
    public void initExtra() {
        TextureRegion texDefault = engine.game.assetProvider.buttonShaded;

        // View Profile button
        extraButtonTL = new Button(engine,
                extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                extraDrawBounds.width * 0.44f,
                extraDrawBounds.height * 0.3f, false);
        extraButtonTL.setIcon(engine.game.assetProvider.personOnline);
        if (texDefault != null) extraButtonTL.setTexture(texDefault);
        extraButtonTL.setColor(new Color(1, 1, 1, 1f));
        extraButtonTL.setIconShrinker(0.16f);
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel("View Profile");
        extraButtonTL.setTextAlignment(1);
        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

        // View PM button
        texDefault = engine.game.assetProvider.mailProf;
        TextureRegion texDefault2 = engine.game.assetProvider.buttonShaded;
        extraButtonTR = new Button(engine,
                extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                extraDrawBounds.width * 0.44f,
                extraDrawBounds.height * 0.3f, false);
        if (texDefault != null) extraButtonTR.setIcon(texDefault);
        if (texDefault2 != null) extraButtonTR.setTexture(texDefault2);
        extraButtonTR.setColor(new Color(1, 1, 1, 1f));
        extraButtonTR.setIconShrinker(0.19f);
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("View Message");
        extraButtonTR.setTextAlignment(1);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        // Block button
        texDefault = engine.game.assetProvider.blockFriend;
        TextureRegion texClicked = engine.game.assetProvider.buttonShaded;
        extraButtonBL = new Button(engine,
                extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                extraDrawBounds.width * 0.47f,
                extraDrawBounds.height * 0.3f, false);
        if (texDefault != null) extraButtonBL.setIcon(texDefault);
        if (texClicked != null) extraButtonBL.setTexture(texClicked);
        extraButtonBL.setIconShrinker(0.16f);
        extraButtonBL.setColor(new Color(1, 1, 1, 1));
        extraButtonBL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBL.setWobbleReact(true);
        extraButtonBL.setLabel("Block");
        extraButtonBL.setTextAlignment(1);
        extraButtonBL.setSound(engine.game.assetProvider.buttonSound);

        // Erase button
        texDefault = engine.game.assetProvider.xmark;
        texClicked = engine.game.assetProvider.buttonShaded;
        extraButtonBR = new Button(engine,
                extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                extraDrawBounds.width * 0.47f,
                extraDrawBounds.height * 0.3f, false);
        if (texDefault != null) extraButtonBR.setIcon(texDefault);
        if (texClicked != null) extraButtonBR.setTexture(texClicked);
        extraButtonBR.setColor(new Color(1, 1, 1, 1));
        extraButtonBR.setIconShrinker(0.19f);
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Delete");
        extraButtonBR.setTextAlignment(1);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
        buttons.add(extraButtonBR);
        buttons.add(extraButtonBL);

        updateBlockButtonDisplay();
    }

    /**
     * Deliberately empty; this slide does nothing extra when locked open.
     */
    @Override
    public void lockOpen() {

    }

    @Override
    public void updateUi(float x, float top, float width, float delta) {
        updateOverscrollAlpha(delta);

        setSpacer(0);

        float height = engine.mindim*0.01f + textBounds.height + usernameBounds.height + marginY*2;
        if (height < engine.mindim*0.154f) {
            height = engine.mindim*0.154f;
        }
        float y = top - height;

        this.marginBounds.set(x, y, width, height);
        this.drawBounds.set(marginX + x, y + marginY, width - marginX * 2, height - marginY * 2);
        // This second set repeats the first, so marginBounds keeps y = top - height. fullBounds below is
        // built from this final value.
        this.marginBounds.set(x, y, width, height);
        this.bounds.set(drawBounds);

        // The shadow is 1.3% wider and 11.7% taller than drawBounds and centred on it.
        float shadowAspect = 1.117f;
        shadowBounds.set(
                drawBounds.x - ((drawBounds.width*1.013f)-drawBounds.width) *0.5f,
                drawBounds.y - ((drawBounds.height*shadowAspect)-drawBounds.height)*0.5f,
                drawBounds.width*1.013f, drawBounds.height*shadowAspect);

        // Replaces the target height set in init with 18% of mindim, so the panel size follows the
        // screen rather than the slide.
        extraTargetHeight = engine.mindim*0.18f;
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width*0.14f, drawBounds.y - extraTargetHeight, drawBounds.width*0.86f-marginX*2, extraTargetHeight);

        // While an animation runs, this recomputes the panel with zero delta and false, whereas
        // render advances it with the real delta and true. When the slide is idle, the panel's y
        // is pinned to its target.
        if (this.opening) {
            updateOpen(0.0f, false);
        } else if (this.closing) {
            updateClose(0.0f, false);
        } else {
            this.extraDrawBounds.y = extraTargetBounds.y;
        }

        // Lays the buttons out in a 2×2 grid: each is 48% of the panel width and 49% of its
        // height, with columns at 1% and 51% and rows at 6% and 56%.
        float buttonExtraSmall = 0.49f;

        // View Profile Button
        extraButtonTL.set(
                extraDrawBounds.x + extraDrawBounds.width * 0.01f,
                extraDrawBounds.y + extraDrawBounds.height * 0.56f,
                extraDrawBounds.width * 0.48f, extraDrawBounds.height * buttonExtraSmall
        );

        // View PM Button
        extraButtonTR.set(
                extraDrawBounds.x + extraDrawBounds.width * 0.51f,
                extraDrawBounds.y + extraDrawBounds.height * 0.56f,
                extraDrawBounds.width * 0.48f, extraDrawBounds.height * buttonExtraSmall
        );

        // Block Button
        extraButtonBL.set(
                extraDrawBounds.x + extraDrawBounds.width * 0.01f,
                extraDrawBounds.y + extraDrawBounds.height * 0.06f,
                extraDrawBounds.width * 0.48f, extraDrawBounds.height * buttonExtraSmall
        );

        // Erase Button
        extraButtonBR.set(
                extraDrawBounds.x + extraDrawBounds.width * 0.51f,
                extraDrawBounds.y + extraDrawBounds.height * 0.06f,
                extraDrawBounds.width * 0.48f, extraDrawBounds.height * buttonExtraSmall
        );

        // Raises drawBounds by the panel's current height. bounds was copied before this shift, so
        // the click area and bubble button keep the unshifted position, while the avatar and text
        // use the raised one. A 180-high panel lifts them by 180.
        drawBounds.setY(drawBounds.getY()+extraDrawBounds.height);

        buttonForBubble.set(bounds.x, bounds.y, bounds.width, bounds.height);

        float avatarSize = engine.mindim * 0.088f;
        // x comes from x plus 4.5% of the draw width, not from drawBounds.x. The top sits 15% of
        // the avatar size below the raised top of drawBounds.
        avatarBounds.set(drawBounds.width*0.045f + x, y + marginY + drawBounds.height * 1.0f - avatarSize * 1.15f, avatarSize, avatarSize);

        usernameBounds.setY(drawBounds.y + drawBounds.height - engine.mindim*0.014f - textBounds.height);
        textBounds.setY(drawBounds.y + drawBounds.height - engine.mindim*0.014f);

        // Spans the slide together with whatever height the panel currently has below it.
        fullBounds.set(marginBounds.x, marginBounds.y - extraDrawBounds.height, marginBounds.width, marginBounds.height + extraDrawBounds.height);
    }


    @Override
    public void render(SpriteBatch batch, float delta) {
        if (this.opening) {
            updateOpen(delta, true);
        } else if (this.closing) {
            updateClose(delta, true);
        }

        age += delta;
        tweenAlpha += delta * 4;
        if (tweenAlpha>1f) {
            tweenAlpha = 1f;
        }

        // The entry starts offset by 0.29·mindim right and 0.08·mindim up in landscape, or by
        // 0.05·mindim right and 0.23·mindim down in portrait. Both offsets go to zero as
        // tweenAlpha reaches 1.
        if (this.engine.landscape) {
            tweenedX = 0+((1f-tweenAlpha)*engine.mindim*0.29f);
            tweenedY = 0+((1f-tweenAlpha)*engine.mindim*0.08f);
        } else {
            tweenedX = 0+((1f-tweenAlpha)*engine.mindim*0.05f);
            tweenedY = 0-((1f-tweenAlpha)*engine.mindim*0.23f);
        }

        batch.setColor(0.0f, 0.5f, 0.9f, 1 * tweenAlpha * modAlpha);
        batch.draw(engine.game.assetProvider.slideShadow, shadowBounds.x, shadowBounds.y, shadowBounds.width, shadowBounds.height);

        // The panel is drawn only while open, and its dark background is skipped when the slide is
        // locked. The buttons are drawn without the tween offsets.
        if (isOpen) {
            batch.setColor(0.1f, 0.1f, 0.1f, 0.35f*tweenAlpha * modAlpha);
            if (!locked) batch.draw(engine.game.assetProvider.button, extraDrawBounds.x + tweenedX, extraDrawBounds.y + tweenedY, extraDrawBounds.width, extraDrawBounds.height);

            // Button labels fade in with the panel's growth; a panel at 90 of its 180 target
            // height gives labels half alpha.
            float vAlpha = extraDrawBounds.height/extraTargetBounds.height;
            if (vAlpha>1.0) vAlpha = 1.0f;
            engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, vAlpha * tweenAlpha * modAlpha);

            batch.setColor(1.0f, 1.0f, 1.0f, tweenAlpha * modAlpha);
            extraButtonTL.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
            extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);

            extraButtonTR.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
            extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);

            extraButtonBR.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
            extraButtonBR.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);

            extraButtonBL.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
            extraButtonBL.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
        }

        batch.setColor(1.0f, 1.0f, 1.0f, tweenAlpha * modAlpha);
        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, tweenAlpha * modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
        // The title is drawn at textBounds.x but positioned vertically from avatarBounds, so the y
        // values set in updateUi for textBounds and usernameBounds do not affect where render
        // draws these strings.
        engine.game.assetProvider.fontMain.draw(batch, title, textBounds.x + tweenedX, tweenedY + avatarBounds.y + avatarBounds.height*0.88f, textBounds.width*1f, Align.topLeft, true);

        // The direction label is drawn green. It is skipped when the other user or their username
        // is null, and the avatar is skipped when it is null.
        engine.game.assetProvider.fontMain.setColor(0.0f, 1.0f, 0.0f, tweenAlpha * modAlpha);
        if (otherUser != null) {
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
            if (otherUser.username != null) {
                if (wasReceived) {
                    engine.game.assetProvider.fontMain.draw(batch, "from " + otherUser.getTrimmedUsername(), usernameBounds.x + tweenedX, tweenedY + avatarBounds.y + engine.mindim*0.03f, usernameBounds.width*1f, Align.topLeft, true);
                } else {
                    engine.game.assetProvider.fontMain.draw(batch, "to " + otherUser.getTrimmedUsername(), usernameBounds.x + tweenedX, tweenedY + avatarBounds.y + engine.mindim*0.03f, usernameBounds.width*1f, Align.topLeft, true);
                }
            }
            if (otherUser.avatar != null) {
                otherUser.avatar.render(batch, delta, avatarBounds.x + tweenedX, avatarBounds.y + tweenedY, avatarBounds.width);
            }
        }

        buttonForBubble.renderBubble(batch, delta);
    }

    @Override
    public void onOpenClicked() {
        if (isOpen) {
            this.close();
        } else {
            this.open();
        }

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        engine.actionResolver.trackEvent("Main-Message", "Expand Message Thread", "expanding:" + opening);
    }

    @Override
    public void updateInput() {
        if (checkInput()) {
            this.onOpenClicked();
        }

        if (isOpen) {
            if (extraButtonTL.checkInput()) {
                engine.state.setFocusUser(otherUser);
                engine.game.openProfile();
                this.close();
                engine.actionResolver.trackEvent("Main-Message", "Thread > View Profile", "pm thread slide: view profile");
            } else if (extraButtonTR.checkInput()) {
                engine.state.setFocusUser(otherUser);
                engine.game.onSendUserPrivateMessageClicked(otherUser);
                engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, otherUser.id);
                engine.netManager.setUserCorrespondenceViewed(otherUser);
                this.close();
                engine.actionResolver.trackEvent("Main-Message", "Thread > View PM", "pm thread slide: view pm");
            } else if (extraButtonBL.checkInput()) {
                this.blockPressed();
                this.close();
                engine.actionResolver.trackEvent("Main-Message", "Thread > Block", "blocked:"+otherUser.isBlocked);
            } else if (extraButtonBR.checkInput()) {
                engine.privateMessageManager.setFocusPrivateMessageThread(otherUser.id);
                engine.fragmentManager.setGeneralFramentMessage("Are you sure you want to erase your corresponsence history with that user?");
                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DELETE_CORRESPONDENCE);
                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, otherUser.id);
                engine.actionResolver.trackEvent("Main-Message", "Thread > Delete", "");
            }
        }
    }

    /**
     * Toggles on otherUser.isBlocked. It updates self's local blocked list, with a contains check
     * so the list gets no duplicates and removal happens only when present. It then sends the
     * block or unblock, requests the blocked list again, flips the flag and relabels the button.
     */
    public void blockPressed() {
        if (!otherUser.isBlocked) {

            if (!engine.initializer.getSelf().blocked.contains(otherUser)) {
                engine.initializer.getSelf().blocked.add(otherUser);
            }

            engine.netManager.blockUser(otherUser);
            engine.netManager.getBlocked(engine.initializer.getSelf(), false);

            otherUser.setIsBlocked(true);

        } else {

            if (engine.initializer.getSelf().blocked.contains(otherUser)) {
                engine.initializer.getSelf().blocked.remove(otherUser);
            }

            engine.netManager.unblockUser(otherUser);
            engine.netManager.getBlocked(engine.initializer.getSelf(), false);

            otherUser.setIsBlocked(false);

        }

        updateBlockButtonDisplay();
    }

    /**
     * The button shows the action a press would take: "Block" with the block icon while unblocked,
     * "Unblock" with the add-friend icon once blocked.
     */
    public void updateBlockButtonDisplay() {
        if (!otherUser.isBlocked) {
            extraButtonBL.setIcon(engine.game.assetProvider.blockFriend);
            extraButtonBL.setLabel("Block");
        } else {
            extraButtonBL.setIcon(engine.game.assetProvider.addFriend);
            extraButtonBL.setLabel("Unblock");
        }
    }


    @Override
    public void open() {
        updateBlockButtonDisplay();
        if (!locked) {
            super.open();
            extraButtonTL.setWobbleReact(true);
            extraButtonTR.setWobbleReact(true);
            extraButtonBL.setWobbleReact(true);
            extraButtonBR.setWobbleReact(true);
        }
    }
}
