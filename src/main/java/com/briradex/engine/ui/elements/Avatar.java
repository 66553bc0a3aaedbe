/*
 * Shows one user's avatar and moves it around a room. It draws an AvatarImage either freely or
 * beside a name tag, detects taps on its hit area, and runs a squash-and-stretch wobble. In the
 * room, setPos is called each frame with the user's latest position. A changed position becomes a
 * new target through onNewMoveCommand, clamped inside the home stage, and pos then eases toward
 * that target. renderInRoom draws at pos and applies the wobble. checkInput tests touches against
 * avatarBounds as last set by renderInRoom, renderSideRight or setInputBounds.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;

public class Avatar {
    public UserCG userCG;

    /**
     * Rectangle handed to the image when drawing; in the room, wobbleReact derives it from
     * avatarBounds.
     */
    public Rectangle avatarDrawBounds;
    /**
     * Hit area read by checkInput, and the unwobbled base from which wobbleReact builds the draw
     * bounds.
     */
    public Rectangle avatarBounds;
    public Rectangle badgeBounds;
    public Rectangle textBounds;
    public Rectangle fullBounds;
    EngineController engine;
    public boolean alignLeft;
    private AvatarImage avatarImage;
    float wobbleIntensityX; //The intensity of a 'wobble' after a resize
    float wobbleIntensityY; //The intensity of a 'wobble' after a resize
    float wobbleReactIntensityX; // the intensity of the wobble when the avatar is touched
    float wobbleReactIntensityY; // the intensity of the wobble when the avatar is touched
    float wobbleAge; //the age of a 'wobble' after a resize
    float textPadding;
    /**
     * Height divided by width for every avatar rectangle.
     */
    float baseAspectRatio;
    /**
     * Last raw position passed to setPos; a different value starts a new move, and onResize
     * replays it.
     */
    float lastX;
    float lastY;
    boolean walking;
    Vector2 lastTouch;
    boolean screenWasTouched;
    boolean depressed;
    boolean wobbleReacter; // whether or not this avatar should react to touch input
    float badgeKnownAge;
    /**
     * Current centre of the avatar in the room.
     */
    Vector2 pos;
    Vector2 lastPos;
    /**
     * Destination in stage coordinates, clamped by onNewMoveCommand.
     */
    Vector2 targetPos;
    Vector2 vec;
    float speed;
    float moveAlpha; // the alpha for interpolating between move targets
    ParticleEffect behindNumberEffect;
    Color aqua;
    /**
     * Avatar width in the room, refreshed from the game on each renderInRoom.
     */
    float avWidth;
    boolean hasHadRandomPosSet;
    /**
     * Username cut to at most 15 characters, or null until a non-empty username is available.
     */
    String roomDisplayName;

    public Avatar(EngineController engine) {
        this.engine = engine;
        avatarDrawBounds = new Rectangle(0, 0, 0, 0);
        avatarBounds = new Rectangle(0, 0, 0, 0);
        badgeBounds = new Rectangle(0, 0, 0, 0);
        textBounds = new Rectangle(0, 0, 0, 0);
        fullBounds = new Rectangle(0, 0, 0, 0);
        alignLeft = false;
        this.textPadding = this.engine.width * 0.01f;

        // starting positions
        this.baseAspectRatio = 1f;
        // A first setPos call counts as a new move only if it differs from this screen-centre
        // position.
        this.lastX = this.engine.width * 0.5f;
        this.lastY = this.engine.height * 0.5f;
        this.walking = true;

        // input related
        this.lastTouch = new Vector2(0, 0);
        this.screenWasTouched = false;
        this.depressed = false;
        this.wobbleReacter = true;

        this.badgeKnownAge = 0f;
        this.pos = new Vector2(this.engine.width * 0.5f, this.engine.height * 0.5f);
        this.lastPos = new Vector2(this.engine.width * 0.5f, this.engine.height * 0.5f);
        this.targetPos = new Vector2(0f, 0f);
        this.vec = new Vector2(0f, 0f);
        this.speed = 0f;
        this.moveAlpha = 0f;
        this.avWidth = this.engine.mindim * 0.095f;
    }

    public void init(UserCG userCG) {
        this.userCG = userCG;
        this.moveAlpha = 0f;
        this.checkRoomDisplayName();
        wobbleIntensityX = 0.008f;
        wobbleIntensityY = 0.025f;
        this.wobbleReactIntensityX = 0.29f;
        this.wobbleReactIntensityY = 0.29f;
        // 6.283 is about two pi, so the wobble starts at a random phase within one full cycle.
        wobbleAge = engine.generator.nextFloat() * 6.283f; // start the wobble randomly

        // balloon/effect hell
        this.behindNumberEffect = new ParticleEffect(this.engine.game.assetProvider.behindNumberEffect);
        aqua = new Color(Color.valueOf("49de49"));
        // Advances the particle effect by one second before it is first drawn.
        this.behindNumberEffect.update(1f);
    }

    public void checkRoomDisplayName()
    {
        // Filled in only once. A 20-character username keeps its first 15 characters, while a null
        // or empty one leaves the field null so a later call can try again.
        if (this.roomDisplayName == null)
        {
            if (this.userCG != null && this.userCG.username != null && this.userCG.username.length() > 0)
            {
                this.roomDisplayName = this.userCG.username;
                if (roomDisplayName.length() > 15)
                {
                    this.roomDisplayName = roomDisplayName.substring(0, 15);
                }
            }
        }
    }

    public void setImage(AvatarImage avatarImage) {
        this.avatarImage = avatarImage;
    }

    /**
     * Draws without wobble and leaves avatarBounds untouched, so checkInput sees this layout only
     * after setInputBounds is called.
     */
    public void render(SpriteBatch batch, float delta, float x, float y, float width) {
        avatarDrawBounds.set(x, y, width, baseAspectRatio * width);

        if (this.avatarImage != null) {
            // Needs userCG to be set, which init does.
            this.avatarImage.render(batch, delta, this.avatarDrawBounds, this.userCG.getShouldAddBorder());
        }
    }

    public void setInputBounds(float x, float y, float width) {
        avatarBounds.set(x, y, width, baseAspectRatio * width);
    }

    /**
     * Hit area and draw area are the same rectangle here, so there is no wobble. The full
     * username, not the truncated one, is drawn centred and wrapped in a box at xTag with width
     * wTag, just below the avatar's bottom edge.
     */
    public void renderSideRight(SpriteBatch batch, float delta, float x, float y, float width, float xTag, float wTag) {
        avatarBounds.set(x, y, width, baseAspectRatio * width);
        avatarDrawBounds.set(x, y, width, baseAspectRatio * width);
        if (this.avatarImage != null) {
            this.avatarImage.render(batch, delta, this.avatarDrawBounds, this.userCG.getShouldAddBorder());
        }
        this.textBounds.set(xTag, this.avatarDrawBounds.y - this.avatarDrawBounds.height * 0.02f, wTag, this.avatarDrawBounds.height * 0.16f);
        batch.setColor(1, 1, 1, 1f);
        this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleSmall * 1.1f);
        this.engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        this.engine.game.assetProvider.fontMain.draw(batch, this.userCG.username, this.textBounds.x, this.textBounds.y, this.textBounds.width, 1, true);
    }

    // checks if this avatar was just touched by the user
    // call this each frame while the user is navigating the room
    public boolean checkInput() {
        boolean touched = false;

        // Touch y counts down from the top while drawing y counts up, so the touch is flipped
        // against the screen height.
        if (Gdx.input.justTouched()) {
            this.lastTouch.x = Gdx.input.getX();
            this.lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            if (this.avatarBounds.contains(this.lastTouch.x, this.lastTouch.y)) {
                this.depressed = true;
            }

            this.screenWasTouched = true;
        } else if (Gdx.input.isTouched()) {
            this.lastTouch.x = Gdx.input.getX();
            this.lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            this.screenWasTouched = true;
        } else if (this.screenWasTouched) {
            if (this.depressed && this.avatarBounds.contains(this.lastTouch.x, this.lastTouch.y)) {
                touched = true;
                this.depressed = true;
                // Moving lastTouch off screen sends the next frame into the else branch when the
                // bounds do not cover (-99, -99). That branch clears depressed and
                // screenWasTouched, so a tap is reported once.
                this.lastTouch.x = -99f;
                this.lastTouch.y = -99f;

                // react as if glass were pressed
                if(this.wobbleReacter) {
                    // Jumps the wobble straight to its tap strength; wobbleReact then lets it die
                    // down.
                    this.wobbleIntensityX = this.wobbleReactIntensityX;
                    this.wobbleIntensityY = this.wobbleReactIntensityY;
                }
                this.engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.4f);
            } else {
                this.depressed = false;
                this.screenWasTouched = false;
            }
        }

        return touched;
    }

    /**
     * Zeroes the wobble so that wobbleReact builds it up again from nothing in the first part of
     * the cycle.
     */
    public void doWobble() {
        this.wobbleIntensityX = 0f;
        this.wobbleIntensityY = 0f;

        this.wobbleAge = 0f;
    }

    // makes it wobble like jell-o
    public void wobbleReact(float delta) {
        // wobbleAge is a phase in radians that grows by 8.7 per second, so after a reset to zero
        // the build-up below lasts about 0.11 s at 2.75 intensity per second.
        float speed = 8.7f;
        this.wobbleAge += speed * delta;

        // buildup time for wobble
        if (this.wobbleAge < 1f) {
            this.wobbleIntensityX = this.wobbleIntensityX + delta * 2.75f;
            this.wobbleIntensityY = this.wobbleIntensityY + delta * 2.75f;
        } else if (this.wobbleAge < 3f) {
            if (this.wobbleIntensityX > 0f) {
                this.wobbleIntensityX = this.wobbleIntensityX - delta * 0.4f;
                if (this.wobbleIntensityX < 0f) {
                    this.wobbleIntensityX = 0f;
                }
            }
            if (this.wobbleIntensityY > 0f) {
                this.wobbleIntensityY = this.wobbleIntensityY - delta * 0.4f;
                if (this.wobbleIntensityY < 0f) {
                    this.wobbleIntensityY = 0f;
                }
            }
        } else {
            if (this.wobbleIntensityX > 0f) {
                this.wobbleIntensityX = this.wobbleIntensityX - delta * 0.12f;
                if (this.wobbleIntensityX < 0f) {
                    this.wobbleIntensityX = 0f;
                }
            }
            if (this.wobbleIntensityY > 0f) {
                this.wobbleIntensityY = this.wobbleIntensityY - delta * 0.12f;
                if (this.wobbleIntensityY < 0f) {
                    this.wobbleIntensityY = 0f;
                }
            }
        }

        // Width follows the cosine and height the sine of the phase, so one stretches while the
        // other squashes; at intensity 0.29 and phase 0 the width is 1.29 times the base and the
        // height is unchanged.
        this.avatarDrawBounds.width = this.avatarBounds.width + (float) (Math.cos(-this.wobbleAge) * this.avatarBounds.width * this.wobbleIntensityX);
        this.avatarDrawBounds.height = this.avatarBounds.height + (float) (Math.sin(-this.wobbleAge) * this.avatarBounds.height * this.wobbleIntensityY);
        // The width change is split evenly on both sides and y is kept, so the image stays
        // horizontally centred with its bottom edge fixed.
        this.avatarDrawBounds.x = this.avatarBounds.x + (this.avatarBounds.width - this.avatarDrawBounds.width) * 0.5f;
        this.avatarDrawBounds.y = this.avatarBounds.y;
    }

    public void onNewMoveCommand(float x, float y)
    {
        // Restarting moveAlpha also restarts the sway applied in wobbleWalk.
        this.moveAlpha = 0f;
        this.targetPos.x = this.engine.game.getXStageTransformed(x);
        this.targetPos.y = this.engine.game.getYStageTransformed(y);

        // bounding
        if (this.targetPos.x < this.engine.game.getHomeStage().getBounds().x + this.avWidth * 0.5f) {
            // Keeps the centre half an avatar width inside the home stage; with bounds x 0, width
            // 1000 and avWidth 100, the target x stays between 50 and 950. The vertical clamp uses
            // the same width-based margin.
            this.targetPos.x = this.engine.game.getHomeStage().getBounds().x + this.avWidth * 0.5f;
        } else if (this.targetPos.x > this.engine.game.getHomeStage().getBounds().x + this.engine.game.getHomeStage().getBounds().width - this.avWidth * 0.5f) {
            this.targetPos.x = this.engine.game.getHomeStage().getBounds().x + this.engine.game.getHomeStage().getBounds().width - this.avWidth * 0.5f;
        }
        if (this.targetPos.y < this.engine.game.getHomeStage().getBounds().y + this.avWidth * 0.5f) {
            this.targetPos.y = this.engine.game.getHomeStage().getBounds().y + this.avWidth * 0.5f;
        } else if (this.targetPos.y > this.engine.game.getHomeStage().getBounds().y + this.engine.game.getHomeStage().getBounds().height - this.avWidth * 0.5f) {
            this.targetPos.y = this.engine.game.getHomeStage().getBounds().y + this.engine.game.getHomeStage().getBounds().height - this.avWidth * 0.5f;
        }
    }

    // call this every frame with the avatar's latest position
    public void setPos(double newX, double newY) {
        // check if this is a new position
        if (this.lastX != (float) newX || this.lastY != (float) newY)
        {
            // A changed position sets a new target; an unchanged position while the avatar is
            // standing returns before any movement.
            this.onNewMoveCommand((float)newX, (float)newY);
        }
        else if (!this.walking)
        {
            // don't update if we were not walking!
            return;
        }

        // save state
        this.lastX = (float) newX;
        this.lastY = (float) newY;

        // did we get there? (<1/500th of a screen)
        if (this.pos.dst(this.targetPos) < this.engine.mindim * 0.002f) {
            // Snapping to the target and clearing walking lets the next unchanged setPos return
            // early.
            this.pos.x = this.targetPos.x;
            this.pos.y = this.targetPos.y;
            this.walking = false;
        } else {
            // Uses the frame time from Gdx rather than a passed-in delta.
            float delta = Gdx.graphics.getDeltaTime();
            // moveAlpha reaches 1 after half a second of walking.
            this.moveAlpha += delta * 2f;
            if (this.moveAlpha > 1f) {
                this.moveAlpha = 1f;
            }

            // now work out the moving vector
            float dx = this.targetPos.x - this.pos.x;
            float dy = this.targetPos.y - this.pos.y;

            // this is the maximum allowable speed
            float maxDX = this.engine.mindim * 0.25f; // maximum velocity and angular velocity adheres to minDim

            this.walking = true;
            // Velocity per second equals the remaining distance, so the avatar slows as it closes
            // in: 100 units away it moves at 100 per second, about 1.7 per frame at 60 fps.
            this.vec.set(dx * 1.f, dy * 1.f);

            // cap dx and dy that they can only move so FAST
            if (Math.abs(this.vec.x) > maxDX) {
                if (this.vec.x < 0) {
                    this.vec.x = maxDX * -1f;
                } else {
                    this.vec.x = maxDX;
                }
            }
            if (Math.abs(this.vec.y) > maxDX) {
                if (this.vec.y < 0) {
                    this.vec.y = maxDX * -1f;
                } else {
                    this.vec.y = maxDX;
                }
            }

            // wobble the vector for a realistic walk cycle
            this.wobbleWalk(this.vec, delta);

            this.pos.x = this.pos.x + this.vec.x * delta;
            this.pos.y = this.pos.y + this.vec.y * delta;
        }

        this.lastPos.set(this.pos);
    }

    private void wobbleWalk(Vector2 vec, float delta) {
        // Turns the velocity by cos(moveAlpha)*20 degrees, 20 at the start of a move and about
        // 10.8 once moveAlpha is 1, so the path bends to one side.
        float a = (float)Math.cos(this.moveAlpha) * 20f;
        this.vec.rotate(a);
    }

    public void onResize() {
        // Replaying the last raw position reruns the stage transform and the clamp against the
        // current stage bounds.
        this.onNewMoveCommand(this.lastX, this.lastY);
    }

    public void renderInRoom(SpriteBatch batch, float delta) {
        this.avWidth = this.engine.game.getDefaultAvatarWidth();

        // The first room render sends a random point inside the home stage bounds through setPos,
        // so avatars start scattered before any real position arrives.
        if (!this.hasHadRandomPosSet) {
            this.setPos(this.engine.game.getHomeStage().getBounds().x + this.engine.game.getHomeStage().getBounds().width * this.engine.generator.nextFloat(), this.engine.game.getHomeStage().getBounds().y + this.engine.game.getHomeStage().getBounds().height * this.engine.generator.nextFloat());
            this.hasHadRandomPosSet = true;
        }

        // after all that, don't draw them if they're off screen!
        if (this.pos.x < 0f - avWidth || this.pos.x > this.engine.width) {
            // Only x is tested: an avatar more than its width left of zero, or right of the screen
            // width, gets neither new bounds nor a draw.
            return;
        }

        // avatarBounds is centred on pos; wobbleReact then replaces every field of the draw bounds
        // set on the next line.
        this.avatarBounds.set(this.pos.x - avWidth * 0.5f, this.pos.y - avWidth * 0.5f * this.baseAspectRatio, avWidth, avWidth * this.baseAspectRatio);
        this.avatarDrawBounds.set(this.pos.x, this.pos.y, avWidth, avWidth * this.baseAspectRatio);

        this.wobbleReact(delta);

        if (this.avatarImage != null) {
            this.avatarImage.render(batch, delta, this.avatarDrawBounds, this.userCG.getShouldAddBorder());
        }

        // do text
        this.textBounds.set(this.avatarDrawBounds.x - this.avatarDrawBounds.width * 0.3f, this.avatarDrawBounds.y - this.avatarDrawBounds.height * 1.f, avWidth * 1.6f, this.avatarDrawBounds.height * 0.98f);
        // The name box above is 1.6 avatar widths wide and starts 0.3 image widths left of the
        // image, which roughly centres it; its top sits at the image's bottom edge minus 2% of the
        // image height.
        batch.setColor(1, 1, 1, 1f);
        this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXSmall);
        this.engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        // A missing name is looked up again, and no name is drawn this frame.
        if (this.roomDisplayName == null) {
            this.checkRoomDisplayName();
        }
        else {
            this.engine.game.assetProvider.fontMain.draw(batch, "" + this.roomDisplayName, this.textBounds.x, this.textBounds.y + this.textBounds.height, this.textBounds.width, 1, true);
        }
    }

    public boolean isWalking()
    {
        return this.walking;
    }

    public void setWalking(boolean walking)
    {
        this.walking = walking;
    }
}
