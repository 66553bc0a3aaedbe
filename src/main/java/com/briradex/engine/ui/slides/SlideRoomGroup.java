/*
 * Builds and drives one collapsible list row for a room group: the group name with its user count,
 * a star that toggles the group as a favorite, a plus/minus icon, and, when expanded, one button
 * per room that joins that room. init sizes the row, measures the wrapped title and creates the
 * icon buttons, then initExtra builds the room buttons. Each frame updateUi recomputes the layout
 * from the given position and width, render advances the open or close animation and draws, and
 * updateInput routes touches with the star checked first. Opening syncs rooms and requests counts
 * from the network manager, and closing unsubscribes from the group.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlideRoomGroup extends SlideBase {

    public int rank, exp;
    public RoomGroupCG roomGroup;
    /**
     * Its width is fixed in init and its height comes from the wrapped title, while its x and y
     * are set on every updateUi pass.
     */
    Rectangle textBounds;
    public Rectangle avatarBounds;
    boolean isGrayedOut;
    Button itemIcon;
    Button star;

    public SlideRoomGroup(EngineController input) {
        super(input);
    }

    public void init(RoomGroupCG roomGroupInput, float x, float y, float width, Pane parentPaneInput) {

        roomGroup = roomGroupInput;
        title = roomGroup.getName();
        setParentPane(parentPaneInput);

        float scalar = 0.16f;
        isOpen = false;
        opening = closing = false;
        openAge = 0.0f;
        wobbleIntensity = 0.0f;
        // The row hangs downward from y, and its height is a fixed fraction of the width: a width
        // of 1000 gives a 160-tall row from y-160 to y.
        marginBounds.set(x, y-width*scalar, width, width*scalar);

        // With a width of 1000, marginX is 20 and marginY is 12.8, so the draw area is 960 wide
        // and 134.4 tall.
        marginX = width*0.02f;
        marginY = width*scalar*0.08f;

        depressed = false;

        buttons = new ArrayList<Button>();

        drawBounds.set(x+marginX, y+marginY-width*scalar, width-marginX*2f, width*scalar-marginY*2f);
        bounds.set(drawBounds);

        avatarBounds = new Rectangle(drawBounds.x + drawBounds.width*0.02f, drawBounds.y + drawBounds.height*0.05f, drawBounds.height*0.9f, drawBounds.height*0.9f);
        shadowBounds = new Rectangle(0,0,0,0);
        textBounds = new Rectangle(drawBounds.x + drawBounds.width*0.1f, 0, width*0.73f, 0);

        GlyphLayout glyphLayout = new GlyphLayout();

        // The font is scaled to the same small scale render uses, so the measured height matches
        // what is later drawn.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        // The title wraps at textBounds.width, and the resulting height drives the row height in
        // updateUi.
        glyphLayout.setText(engine.game.assetProvider.fontMain, title, Color.WHITE, textBounds.width, Align.left, true);
        textBounds.height = glyphLayout.height;

        sound = engine.game.assetProvider.buttonSound;

        extraTargetHeight = drawBounds.height*1f;

        extraTargetBounds.set(
                drawBounds.x + marginX + drawBounds.width*0.14f,
                drawBounds.y - extraTargetHeight,
                drawBounds.width*0.86f - marginX*2f,
                extraTargetHeight
        );

        // The room list starts collapsed: zero height, at the row's bottom edge.
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0.0f);

        TextureRegion temp = engine.game.assetProvider.plus;
        float heightTemp = drawBounds.height*0.4f;
        // The width keeps the texture's aspect ratio: a 64x32 region with a height of 40 gives a
        // width of 80.
        float widthTemp = (heightTemp)*((float)temp.getRegionWidth()/(float)temp.getRegionHeight());
        itemIcon = new Button(engine, drawBounds.x + drawBounds.width*0.87f, drawBounds.y + drawBounds.height*0.1f, widthTemp, heightTemp, true);
        itemIcon.setTexture(temp);
        itemIcon.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        itemIcon.setIconShrinker(-0.3f);
        itemIcon.setWobbleReact(true);
        itemIcon.setLabel(" ");
        itemIcon.setSound(engine.game.assetProvider.buttonSound);

        temp = engine.game.assetProvider.starEmpty;
        heightTemp = drawBounds.height*0.4f;
        widthTemp = (heightTemp)*((float)temp.getRegionWidth()/(float)temp.getRegionHeight());
        // The star starts at the same spot as itemIcon, and updateUi moves it to 67% of the row
        // width.
        star = new Button(engine, drawBounds.x + drawBounds.width*0.87f, drawBounds.y + drawBounds.height*0.1f, widthTemp, heightTemp, true);
        star.setTexture(temp);
        star.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        star.setIconShrinker(-0.3f);
        star.setWobbleReact(true);
        star.setLabel(" ");
        star.setSound(engine.game.assetProvider.buttonSound);

        // Sets the star texture from the group's current favorite flag before the first draw.
        updateStarButtonDisplay();

        // Replaces the empty list created above with one button per room.
        initExtra();

    }

    /**
     * Toggles the favorite in three places in order: the local favorites list, the network
     * request, and the group's own flag. The contains checks keep the list free of duplicates and
     * skip removing a missing entry.
     */
    public void starPressed() {
        if (!roomGroup.isFavorite()) {
            //favorite it
            if (!engine.initializer.getSelf().favorites.contains(roomGroup)) {
                engine.initializer.getSelf().favorites.add(roomGroup);
            }
            engine.netManager.setFavoriteRoomGroup(roomGroup, true);
            roomGroup.setFavorite(true);
        } else {
            //unfavorite it
            if (engine.initializer.getSelf().favorites.contains(roomGroup)) engine.initializer.getSelf().favorites.remove(roomGroup);
            engine.netManager.setFavoriteRoomGroup(roomGroup, false);
            roomGroup.setFavorite(false);
        }
        updateStarButtonDisplay();
    }

    public void updateStarButtonDisplay() {
        if (!roomGroup.isFavorite()) {
            star.setTexture(engine.game.assetProvider.starEmpty);
        } else {
            star.setTexture(engine.game.assetProvider.starFull);
        }
    }

    @Override
    public void initExtra() {
        Button temp;
        buttons = new ArrayList<Button>();
        // Buttons are created in room order, so button i pairs with room i. Render and input rely
        // on that pairing. These positions are provisional because updateUi repositions every
        // button.
        for (RoomCG room : roomGroup.getRooms()) {
            temp = new Button(
                    engine,
                    extraDrawBounds.x + extraDrawBounds.width*0.02f,
                    extraDrawBounds.y + extraDrawBounds.height*0.52f,
                    extraDrawBounds.width*0.47f,
                    extraDrawBounds.height*0.3f,
                    true
            );
            temp.setIcon(engine.game.assetProvider.arrowBrown);
            temp.setIconShrinker(0.15f);
            temp.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
            temp.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
            temp.setWobbleReact(true);
            temp.setLabel(room.getName() + " (" + room.getUserCount() + ")");
            temp.setTextAlignment(Align.top | Align.left);
            temp.setSound(engine.game.assetProvider.buttonSound);
            buttons.add(temp);
        }
    }

    @Override
    public void lockOpen() {

    }

    @Override
    public void updateUi(float x, float y, float width, float delta) {

        // The row height is the wrapped text height plus 4% of mindim plus both margins: text 30
        // and mindim 800 give 30 + 32 + 2*marginY.
        updateOverscrollSafe(delta);

        setSpacer(0.0f);

        float scalar = 0.04f;
        float height = textBounds.height + engine.mindim*scalar + marginY*2f;

        marginBounds.set(x, y-height, width, height);

        drawBounds.set(x+marginX, y+marginY-height, width-marginX*2f, height-marginY*2f);

        marginBounds.set(x, y, width, height);
        bounds.set(drawBounds);
        // The shadow is drawBounds enlarged by 1.3% in width and 11.7% in height and kept
        // centered: a width of 960 becomes 972.48, and x shifts left by 6.24.
        shadowBounds.set(
                drawBounds.x - (drawBounds.width*1.013f-drawBounds.width)*0.5f,
                drawBounds.y - (drawBounds.height*1.117f-drawBounds.height)*0.5f,
                drawBounds.width*1.013f,
                drawBounds.height*1.117f
        );

        float subButtonSize = 0.08f;
        // Each room reserves 8% of mindim, so 3 rooms with a mindim of 800 need 192 units below
        // the row.
        extraTargetHeight = buttons.size()*(engine.mindim*subButtonSize);

        extraTargetBounds.set(
                drawBounds.x + marginX + drawBounds.width*0.14f,
                drawBounds.y - extraTargetHeight,
                drawBounds.width*0.86f - marginX*2f,
                extraTargetHeight
        );

        extraDrawBounds.x = extraTargetBounds.x;

        // During an animation the inherited update is called with zero delta so the layout follows
        // the current animation state. Render advances it with the frame delta. When idle, the
        // list snaps to its target y.
        if (opening) updateOpen(0.0f, false);
        else if (closing) updateClose(0.0f, false);
        else extraDrawBounds.y = extraTargetBounds.y;

        // The height is rebuilt from the button rows below, so it grows and shrinks with
        // openAlpha.
        extraDrawBounds.height = 0.0f;

        float index = 0;
        // Rows stack upward from extraDrawBounds.y, each openAlpha*8% of mindim tall. With
        // openAlpha 0.5 and a mindim of 800, rows are 32 tall at offsets 0, 32 and 64, less 4, and
        // the height sums to 96.
        for (Button button : buttons) {
            button.set(
                    (extraDrawBounds.x + extraDrawBounds.width*0.04f),
                    (extraDrawBounds.y-engine.mindim*0.005f + (openAlpha)*(engine.mindim*subButtonSize)*index),
                    (extraDrawBounds.width*0.38f),
                    (openAlpha)*(engine.mindim*subButtonSize)
            );
            extraDrawBounds.height += ((openAlpha)*(engine.mindim*subButtonSize));
            index++;
        }

        float avatarScalar = engine.mindim*0.09f;
        avatarBounds.set(drawBounds.x + drawBounds.width*0.002f, drawBounds.y + drawBounds.height - avatarScalar, avatarScalar, avatarScalar);

        textBounds.setY(drawBounds.y + engine.mindim*0.03f);
        textBounds.setX(drawBounds.x + drawBounds.width*0.1f);

        // While open and not closing, the plus/minus icon sits higher in the row.
        if (isOpen && !closing) {
            itemIcon.set(drawBounds.x + drawBounds.width*-0.01f, drawBounds.y + drawBounds.height*0.34f);
        } else {
            itemIcon.set(drawBounds.x + drawBounds.width*-0.01f, drawBounds.y + drawBounds.height*0.06f);
        }

        star.set(drawBounds.x + drawBounds.width*0.67f, drawBounds.y + drawBounds.height*0.1f);

        // Covers the margin area plus the expanded room list and the shadow below it.
        fullBounds.set(marginBounds.x, shadowBounds.y-extraDrawBounds.height, marginBounds.width, marginBounds.height+extraDrawBounds.height);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        // The animation is advanced here by the frame delta before anything is drawn.
        if (opening) updateOpen(delta, true);
        else if (closing) updateClose(delta, true);

        if (isOpen) {

            //shadow color
            batch.setColor(0f, 0f, 0f, 0.45f*modAlpha);

            // Room text fades in with the list: the current height over the target height, capped
            // at 1. For example, 96/192 gives half alpha.
            float baseScaler = (extraDrawBounds.height/extraTargetBounds.height);
            float colorAlpha = baseScaler > 1.0f ? 1.0f : baseScaler;

            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, (1.0f)*colorAlpha*modAlpha);

            int index = 0;
            for (Button button : buttons) {
                // Stops if the group now has fewer rooms than buttons, so no index runs past the
                // room list.
                if (index >= roomGroup.getRooms().size()) break;
                // Labels are rebuilt every frame so user counts stay current after the count
                // request made on open.
                button.setLabel(roomGroup.getRooms().get(index).getName() + " (" + roomGroup.getRooms().get(index).getUserCount() + ")");
                button.renderWithAlpha(batch, delta, modAlpha);
                button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleSmall);
                index++;
            }
        }

        batch.setColor(color);
        if (depressed) {
            batch.setColor(depressedColor);
        }
        itemIcon.renderWithAlpha(batch, delta, modAlpha);

        star.renderWithAlpha(batch, delta, modAlpha);

        engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, (1.0f)*modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.draw(batch, title + " (" + roomGroup.getUserCount(isOpen) + ")", textBounds.x, textBounds.y + textBounds.height - engine.height*0.007f, textBounds.width*1f, Align.top | Align.left, true);

        //reset font color
        engine.game.assetProvider.fontMain.setColor(0.3f, 0.38f, 1.0f, 1.0f);
    }

    @Override
    public void updateInput() {
        // The star takes priority: when it handles the press, neither the row toggle nor the room
        // buttons see this pass. While the star is held, the row does not toggle either.
        if (star.checkInput()) {
            starPressed();
        } else {
            if (!star.depressed) {
                if (checkInput()) onOpenClicked();

                if (isOpen) {
                    int index = 0;
                    for (Button button : buttons) {
                        if (index >= roomGroup.getRooms().size()) break;
                        if (button.checkInput()) {
                            //join room
                            engine.netManager.joinRoom(roomGroup.getRooms().get(index), roomGroup);
                            //close room list fragment
                            engine.game.closeFragment(EngineController.FragmentStateType.ROOM_LIST);
                        }
                        index++;
                    }
                }
            }
        }
    }

    @Override
    public void cancelTouch() {
        // Collapses the list and clears every pressed state so nothing fires after the touch is
        // cancelled.
        close();
        depressed = false;
        for (Button button : buttons) {
            button.depressed = false;
        }
    }

    @Override
    public void open() {
        SmartLog.log("SlideRoomGroup open(), group: " + roomGroup.getName(), SmartLog.LogFocus.UI);
        // Syncs rooms before subscribing and requesting counts. The subscription is skipped when
        // the current room already belongs to this group.
        roomGroup.syncAllRooms();
        if (!(engine.roomManager.getCurrentRoom().getRoomGroup() == roomGroup)) {
            engine.netManager.subscribeToGroup(roomGroup.getName());
        }
        engine.netManager.getRoomGroupUCounts(roomGroup.getName());
        engine.game.assetProvider.playSound(engine.game.assetProvider.popupSound, 0.23f);
        // The base open runs after the network requests, and then every room button is set to
        // wobble.
        super.open();
        for (Button button : buttons) {
            button.setWobbleReact(true);
        }
        itemIcon.setTexture(engine.game.assetProvider.minus);
    }

    @Override
    public void close() {
        if (!locked) {
            // isOpen stays true while closing so render keeps drawing the list as it collapses.
            // The closing flag drives updateClose, and a locked slide ignores the call entirely.
            isOpen = true;
            opening = false;
            closing = true;
            openAge = 0.0f;
            wobbleIntensity = 1.0f;
            itemIcon.setTexture(engine.game.assetProvider.plus);
            engine.netManager.unsubscribeToGroup(roomGroup.getName());
        }
    }

}
