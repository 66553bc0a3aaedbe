/*
 * Lays out and draws one reply under a wall post. init measures the reply text and the creator's
 * username with the shared main font to fix a total height. updateUI then places the background,
 * shadow, avatar, username and text rectangles hanging down from a given top y, and render draws
 * them each frame while sliding them in from the right. init must run before updateUI, because
 * updateUI reads textHeight and the heights measured in init; getHeight lets the caller stack
 * replies by adding a vertical margin.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.slides.SlideWallPost;

public class PostResponseSubSlide {
    WallResponse response;
    Rectangle drawBounds, marginBounds, shadowBounds, textBounds, usernameBounds, avatarBounds;
    float avSize, marginY, textScale;
    float textHeight;
    EngineController engine;
    SlideWallPost parentSlide;
    float age, ageTween;

    public PostResponseSubSlide(EngineController engine) {
        this.engine = engine;
        drawBounds = new Rectangle(0,0,1,1);
        marginBounds = new Rectangle(0,0,1,1);
        shadowBounds = new Rectangle(0,0,1,1);
        textBounds = new Rectangle(0,0,1,1);
        usernameBounds = new Rectangle(0,0,1,1);
        avatarBounds = new Rectangle(0,0,1,1);
    }

    public void init(WallResponse response, SlideWallPost parentSlide) {
        this.response = response;
        this.parentSlide = parentSlide;
        marginY = engine.mindim * .02f;
        avSize = engine.mindim * .05f;

        float textWidth = engine.mindim * .7f;
        float usernameWidth = engine.mindim * .7f;
        // The x given here is provisional, because updateUI resets x and y of both rectangles;
        // only the widths and the heights measured below carry over.
        textBounds = new Rectangle(drawBounds.x + drawBounds.width * .37f, 0, textWidth, 0);
        usernameBounds = new Rectangle(drawBounds.x + drawBounds.width * .09f, 0, usernameWidth, 0);
        GlyphLayout layout = new GlyphLayout();
        textScale = engine.game.assetProvider.fontScaleSmall * .8f;
        // Scale is state held on the shared font, so it is set before measuring, to the same value
        // render sets before drawing, so measured and drawn heights match.
        engine.game.assetProvider.fontMain.getData().setScale(textScale);
        layout.setText(engine.game.assetProvider.fontMain, response.getContent(), Color.WHITE, textWidth, 8, true);
        textBounds.height = layout.height;

        // This fixed height stays when there is no creator or username, or the font or initial
        // assets are not ready.
        usernameBounds.height = engine.mindim * .03f;
        if( response.getCreator() != null &&
                response.getCreator().username != null &&
                response.getCreator().username.length() > 0 && engine.game.assetProvider.fontMain != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            engine.game.assetProvider.fontMain.getData().setScale(textScale);
            layout.setText(engine.game.assetProvider.fontMain, response.getCreator().username, Color.WHITE, usernameWidth, 8, true);
            usernameBounds.height = layout.height;
        }

        // With mindim 1000, a 30 px username and 60 px of wrapped text, the height is 30 + 60 + 40
        // = 130.
        textHeight = usernameBounds.height + textBounds.height + engine.mindim * .04f;

    }

    public void updateUI(float x, float y, float width) {
        float margin = engine.mindim * .06f;
        // y is the top edge and the box extends downward by textHeight; the left side is indented
        // by margin and the width shrinks by the same amount.
        drawBounds.set(x+margin, y - textHeight, width - margin, textHeight);

        // The shadow is 1.3% wider and 11.7% taller, centred on drawBounds: a 500 px wide box
        // gives 506.5 px, shifted left by 3.25 px.
        float tempW = drawBounds.width * 1.013f;
        float tempH = drawBounds.height * 1.117f;
        shadowBounds.set(drawBounds.x - (tempW - drawBounds.width) * .5f,
                drawBounds.y - (tempH - drawBounds.height) * .5f,
                tempW, tempH);

        avatarBounds.set(drawBounds.x + drawBounds.width * .005f,
                drawBounds.y + drawBounds.height - avSize * 1.1f, avSize, avSize);

        usernameBounds.setX(avatarBounds.x + avatarBounds.width + engine.mindim * .01f);
        usernameBounds.setY(drawBounds.y + drawBounds.height - usernameBounds.height - engine.mindim * .008f);

        textBounds.setX(avatarBounds.x + avatarBounds.width + engine.mindim * .01f);
        // The text sits under the username with a gap of .022 mindim below the top edge, against
        // .008 for the username.
        textBounds.setY(drawBounds.y + drawBounds.height - usernameBounds.height - textBounds.height - engine.mindim * .022f);
    }

    public float getHeight() {
        float total = drawBounds.height + marginY * 2.f;
        return total;
    }

    public synchronized void render(SpriteBatch batch, float delta, float alpha, float tweenAmount, float overallIdx) {
        age += delta;
        // age builds up over render calls, so for the first .2 s ageTween falls from .2 to 0,
        // adding up to .08 mindim of extra rightward offset that eases the reply into place.
        ageTween = .2f - age;
        if( ageTween < 0f ) {
            ageTween = 0f;
        }
        // At tweenAmount 0 each reply is pushed right by overallIdx times .1 mindim, so later
        // replies start further out; at 1 this offset is gone.
        float xOffs = (1f - tweenAmount) * overallIdx * engine.mindim * .1f;
        xOffs += ageTween * engine.mindim * .4f;
        alpha *= tweenAmount;

        // MATTE
        batch.setColor(1f,1f,1f, 1f * alpha);
        batch.draw(engine.game.assetProvider.buttonShaded, shadowBounds.x + xOffs, shadowBounds.y, shadowBounds.width, shadowBounds.height);

        engine.game.assetProvider.fontMain.setColor(.1f,.1f,.1f,1f * alpha);
        engine.game.assetProvider.fontMain.getData().setScale(textScale);
        // The passed y is the top of the box because the text is drawn top-left aligned and wraps
        // down into textBounds.
        engine.game.assetProvider.fontMain.draw(batch, "" + response.getContent(), textBounds.x + xOffs, textBounds.y + textBounds.height, 1f * textBounds.width,
                Align.topLeft, true);

        engine.game.assetProvider.fontMain.setColor(0f,.6f,1f,1f * alpha);
        engine.game.assetProvider.fontMain.draw(batch, "" + (response.getCreator() != null ? response.getCreator().username : ""), usernameBounds.x + xOffs,
                usernameBounds.y + usernameBounds.height, 1f * usernameBounds.width,
                Align.topLeft, true);

        batch.setColor(1f,1f,1f,1 * alpha);
        if( response.getCreator() != null && response.getCreator().avatar != null ) {
            // Only x gets the slide offset; the avatar is drawn only when the creator has one.
            response.getCreator().avatar.render(batch, delta, avatarBounds.x + xOffs, avatarBounds.y, avatarBounds.width);
        }
    }
}
