/*
 * Shows the sign-in entry screen: a tinted registration backdrop, a logo, and buttons for email
 * registration, Facebook sign-up and logging into an existing account. init builds every widget
 * and then calls open, which lays them out for the current orientation and applies the specializer
 * colors. Each frame, render advances the opening or closing tween in tweenerX and draws the
 * widgets inside one batch begin/end, and updateInput turns taps into screen transitions, a
 * Facebook sign-up call and tracking events. Reviewer mode hides and disables the register and
 * login buttons.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Glitterer;

public class LoginMainGroup extends ScreenBase {
    /**
     * Kept as the concrete EngineController so every method can read screen size, orientation,
     * assets, the specializer and the managers from it.
     */
    EngineController engine;

    Button register;
    Button mainRegister;
    Button mainFacebookConnect;
    Button signUpFacebook;
    Button loginExisting;
    Button playAsGuest;
    Button logo;
    Button loadingIcon;
    Sprite bgRegistration;

    Color bgColor;

    Color specialColor1;
    Color specialColor2;

    TextureRegion background;

    public LoginMainGroup(EngineController engine) {
        super(engine);
        this.engine = engine;

        // age drives the drifting background in drawSpecializedBackground, so each new screen
        // starts that motion from phase zero.
        age = 0;
    }

    /**
     * Must run after init, because it dereferences the buttons and the sprite that init creates.
     * It reads engine.width, engine.height and engine.landscape anew each time, so calling it
     * again after a size or orientation change lays the screen out again.
     */
    public void open() {
        super.open();

        // Landscape puts the action buttons in the right half and the logo in the left. Portrait
        // stacks them in full-width columns.
        if (engine.landscape) {
            loginExisting.set(engine.width*0.72f, engine.height*0.02f, engine.width*0.24f, engine.mindim*0.1f, false);
            register.set(engine.width*0.55f, engine.height*0.42f, engine.width*0.4f, engine.mindim*0.15f, false);
            signUpFacebook.set(engine.width*0.55f, engine.height*0.62f, engine.width*0.4f, engine.mindim*0.15f, false);
            logo.set(engine.width*0.11f, engine.height*0.34f, engine.width*0.31f, 0.15f*engine.mindim, true);

            // for rotation, unlike label batch drawing, positions and sizes need to specified as if no rotation

            bgRegistration.setPosition(engine.width * 0.5f - engine.height * 0.5f, engine.height * 0.5f - engine.width * 0.5f);
            // Width and height are swapped because the sprite is rotated a quarter turn
            // afterwards. With width 1920 and height 1080, the position is (420, -420) and the
            // size is 1080x1920, so the centre is (960, 540), and the -90 rotation turns it into a
            // 1920x1080 cover of the screen.
            bgRegistration.setSize(engine.height, engine.width);
            // The origin must be the centre so the rotation pivots about the screen centre. It is
            // set after setSize because it uses the new width and height.
            bgRegistration.setOrigin(bgRegistration.getWidth() * 0.5f, bgRegistration.getHeight() * 0.5f);
            // rotate it to left then since we are in landscape
            bgRegistration.setRotation(-90);

            loadingIcon.set(engine.width * 0.35f, engine.height * 0.7f, engine.width * 0.3f, engine.mindim * 0.12f, false);
        } else {
            loginExisting.set(engine.width*0.72f, engine.height*0.02f, engine.width*0.24f, engine.mindim*0.1f, false);
            register.set(engine.width*0.15f, engine.height*0.26f, engine.width*0.7f, engine.mindim*0.15f, false);
            signUpFacebook.set(engine.width*0.15f, engine.height*0.4f, engine.width*0.7f, engine.mindim*0.15f, false);
            logo.set(engine.width*0.25f, engine.height*0.61f, engine.width*0.5f, 0.15f*engine.mindim, true);

            // Rotation is reset to 0 because an earlier landscape open may have left the sprite at
            // -90.
            bgRegistration.setRotation(0);
            bgRegistration.setPosition(0,0);
            bgRegistration.setSize(engine.width, engine.height);
            bgRegistration.setOrigin(bgRegistration.getWidth() * 0.5f, bgRegistration.getHeight() * 0.5f);

            loadingIcon.set(engine.width * 0.2f, engine.height * 0.7f, engine.width * 0.6f, engine.mindim * 0.12f, false);
        }

        signUpFacebook.setWobbleReact(true);
        register.setWobbleReact(true);
        loginExisting.setWobbleReact(true);
        logo.setWobbleReact(true);


        // The specializer must hold entries at indices 0 and 1, otherwise this lookup fails on
        // every open.
        specialColor1 = engine.specializer.specializedColors.get(0);
        specialColor2 = engine.specializer.specializedColors.get(1);


        // This runs on each open, so it replaces the colors init gave register and loginExisting.
        register.setColor(specialColor2);
        loginExisting.setColor(specialColor2);
        playAsGuest.setColor(specialColor2);
    }

    public void close() {
        super.close();
    }

    /**
     * Only the guest button's label changes. Its position, and whether it is drawn, are untouched.
     */
    public void setReviewerVersion(boolean on) {
        if (on) {
            playAsGuest.setLabel("Play");
        } else {
            playAsGuest.setLabel("Play as Guest");
        }
    }
    /**
     * The constructor does not call this, so the owner must call init once before render or
     * updateInput. bgColor is captured here only, so later changes to game.backgroundColor are not
     * seen.
     */
    public void init() {
        bgColor = engine.game.backgroundColor;

        // These constructor bounds are provisional, because open repositions loginExisting, logo,
        // register, signUpFacebook and loadingIcon. playAsGuest is not repositioned by open and
        // keeps its constructor geometry.
        loginExisting = new Button(this.engine, engine.width * 0.72f, engine.height * 0.04f, engine.width * 0.24f, engine.height * 0.1f, false);
        loginExisting.setTexture(this.engine.game.assetProvider.buttonShaded);
        loginExisting.setColor(new Color(1, 1, 1, 1));
        loginExisting.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        loginExisting.setWobbleReact(true);
        loginExisting.setLabel("Login");
        loginExisting.setSound(engine.game.assetProvider.buttonSound);

        logo = new Button(this.engine, engine.width * 0.72f, engine.height * 0.04f, engine.width * 0.27f, engine.height * 0.1f, true);
        logo.setTexture(this.engine.game.assetProvider.logoEntry);
        logo.setColor(new Color(1, 1, 1, 1));
        logo.setColorDepressed(new Color(1, 1, 1, 1));
        logo.setWobbleReact(true);
        // The Glitterer receives the logo button it decorates.
        logo.setGlitterer(new Glitterer(engine, logo));

        register = new Button(this.engine, engine.width * 0.55f, engine.height * 0.42f, engine.width * 0.4f, engine.height * 0.15f, false);
        register.setTexture(this.engine.game.assetProvider.buttonShaded);
        register.setIcon(engine.game.assetProvider.mailProf);
        register.setIconShrinker(0.17f);
        register.setExtraIconSpacer(engine.mindim * 0.02f);

        register.setColor(engine.specializer.getSpecializedColor(1));
        register.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1));
        register.setWobbleReact(true);
        register.setLabel("Register");
        register.setSound(engine.game.assetProvider.buttonSound);
        register.setTextAlignment(1);
        register.setIgnoreIconForText(true);

        playAsGuest = new Button(this.engine, engine.width * 0.25f, engine.height * 0.37f, engine.width * 0.5f, engine.height * 0.15f, false);
        playAsGuest.setTexture(this.engine.game.assetProvider.buttonShaded);
        playAsGuest.setColor(new Color(1, 1, 1, 1));
        playAsGuest.setColorDepressed(new Color(0.5f, 0.5f,0.5f, 1));
        playAsGuest.setWobbleReact(true);
        playAsGuest.setLabel("Play as Guest");
        playAsGuest.setSound(engine.game.assetProvider.buttonSound);

        background = engine.game.assetProvider.bgGeneralCut;

        signUpFacebook = new Button(this.engine, engine.width*0.55f, engine.height*0.62f, engine.width*0.4f, engine.height*0.12f, false);
        signUpFacebook.setTexture(this.engine.game.assetProvider.buttonShaded);
        signUpFacebook.setIcon(engine.game.assetProvider.friendsFacebook);
        signUpFacebook.setIconShrinker(0.19f);
        signUpFacebook.setExtraIconSpacer(engine.mindim * 0.04f);
        signUpFacebook.setColor(engine.specializer.getSpecializedColor(0));
        signUpFacebook.setColorDepressed(new Color(0, 0, 0.35f, 1));
        signUpFacebook.setWobbleReact(true);
        signUpFacebook.setLabel("Facebook");
        signUpFacebook.setSound(engine.game.assetProvider.buttonSound);
        signUpFacebook.setTextAlignment(1);
        signUpFacebook.setIgnoreIconForText(true);

        // The sprite first covers the whole screen unrotated, and open then resizes or rotates it
        // for the orientation.
        bgRegistration = new Sprite(engine.game.assetProvider.registrationBG);
        bgRegistration.setPosition(0,0);
        bgRegistration.setSize(engine.width, engine.height);

        loadingIcon = new Button(this.engine, 0, 0, engine.mindim * 0.35f, engine.mindim * 0.12f, false);
        loadingIcon.setTexture(this.engine.game.assetProvider.buttonShaded);
        loadingIcon.setColor(engine.specializer.getSpecializedColor(2));
        loadingIcon.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        // The loading button wobbles by attraction for two cycles instead of reacting to touch
        // like the other buttons.
        loadingIcon.setWobbleAttract(true);
        loadingIcon.setWobbleAttractCycles(2);
        loadingIcon.setIcon(engine.game.assetProvider.phoneIcon);
        loadingIcon.setIconShrinker(0.06f);
        loadingIcon.setTextAlignment(1);
        loadingIcon.setLabel("Syncing...");

        // The backdrop tint uses index 3, so the specializer must also supply indices 2 and 3 for
        // init to succeed.
        bgRegistration.setColor(engine.specializer.getSpecializedColor(3));


        // Calling open here applies orientation layout and colors right after the widgets exist.
        open();
    }

    /**
     * Advances by 0.4 per second of delta, which slows the background drift.
     */
    float age;
    public void drawSpecializedBackground(SpriteBatch batch, float delta) {
        age += (0.4f)*delta;

        batch.disableBlending();
        batch.setColor(bgColor);

        // subAge swings between 0.005 and 0.025 of mindim. With mindim 1000 the range is 5 to 25
        // pixels.
        float subAge = engine.mindim*0.015f+(float)Math.cos(age*0.75f)* engine.mindim*0.01f;

        // The offset along each axis runs from -2*subAge to 0, and the size grows by 2*subAge. The
        // texture therefore always covers its region while circling: the right half in landscape,
        // and the lower half in y in portrait.
        if (engine.landscape) {
            batch.draw(engine.game.assetProvider.bgGeneralCut, -1.0f* subAge +(float)Math.cos(age)*subAge + engine.width * 0.5f, -1.0f* subAge +(float)Math.sin(age)*subAge, engine.width*0.5f + subAge *2.0f, engine.height*1f + subAge *2.0f);
        } else {
            batch.draw(engine.game.assetProvider.bgGeneralCut, -1.0f* subAge +(float)Math.cos(age)*subAge, -1.0f* subAge +(float)Math.sin(age)*subAge, engine.width * 1f + subAge *2.0f, engine.height*0.5f + subAge *2.0f);
        }
        batch.enableBlending();
    }

    /**
     * Begins and ends the batch itself, so it must be called outside the begin/end pair that
     * render opens. loginParentAlpha is passed through to fade the icon with its parent.
     */
    public void renderLoadingIcon(SpriteBatch batch, float delta, float loginParentAlpha) {
        batch.begin();
        loadingIcon.renderWithAlpha(batch, delta, loginParentAlpha);
        loadingIcon.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleSmall);
        batch.end();
    }
    /**
     * Covers the whole screen opaquely with a fixed tint. Blending is turned back on afterwards so
     * later sprites still blend.
     */
    public void drawTexturedBackground(SpriteBatch batch, float delta) {
        batch.disableBlending();
        batch.setColor(1f,0.5f,0.95f,1f);
                        batch.draw(engine.game.assetProvider.tabbedFragmentBG, 0,0,engine.width,engine.height);
        batch.enableBlending();
    }
    /**
     * The sprite draws with its own tint from init and its own rotation from open, with blending
     * off because it is an opaque backdrop.
     */
    public void drawRegistrationBackground(SpriteBatch batch, float delta) {
        batch.disableBlending();
        bgRegistration.draw(batch);
        batch.enableBlending();
    }

    /**
     * The caller must not have begun the batch, since this method opens and closes it. The tween
     * advances before drawing so this frame already uses the new tweenerX.
     */
    public void render(SpriteBatch batch, float delta) {
        if (opening) {
            updateOpen(delta);
        }
        else if (closing) {
            updateClose(delta);
        }


        batch.begin();

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        drawRegistrationBackground(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        batch.setColor(1, 1, 1, 1);
        batch.setColor(specialColor2);
        // Register and login are skipped in reviewer mode, which matches updateInput ignoring
        // their taps.
        if (!engine.isReviewerMode()) {
            register.render(batch, delta);
            register.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium*1.1f);
        }
        if (!engine.isReviewerMode()) {
            loginExisting.render(batch, delta);
            loginExisting.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleSmall);
        }

        signUpFacebook.render(batch, delta);
        signUpFacebook.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium*1.1f);


        logo.render(batch, delta);

        // Leaves the shared main font at medium scale for whatever draws after this screen.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        batch.end();
    }

    /**
     * wobbleIntensity is -0.19*ln(1.6*openAge), which is positive until openAge reaches 0.625 s.
     * When it turns negative, tweenerX snaps to 0 and opening ends. At openAge 0.1 the intensity
     * is about 0.35, which is scaled by a fast cosine.
     */
    public void updateOpen(float delta) {
        openAge += delta;

        wobbleIntensity = (float)Math.log(openAge*1.6f) * -0.19f;

        tweenerX = 0-(float)Math.cos(openAge*15.0f)*engine.width*0.5f*wobbleIntensity;
        if (wobbleIntensity < 0) {
            tweenerX = 0;
            opening = false;
        }
    }

    /**
     * Moves tweenerX three screen widths per second and clamps it at one width. Starting from 0,
     * closing ends after about a third of a second.
     */
    public void updateClose(float delta) {
        tweenerX += engine.width*delta*3;
        if (tweenerX > engine.width) {
            tweenerX = engine.width;
            closing = false;
        }
    }

    /**
     * Each button is tested on its own, so several actions could fire in the same frame.
     * checkInput is evaluated before the reviewer test, so it still runs in reviewer mode, and
     * only the actions are suppressed.
     */
    public void updateInput(float delta) {
        if (register.checkInput() && !engine.isReviewerMode()) {

            // A user already authenticated through Facebook skips the login-type choice and goes
            // straight home.
            if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK) {
                engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
            } else {
                engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_TYPE, false);
            }

            engine.actionResolver.trackEvent("Registration", "(spec app) Email Reg", "");
        }
        if (signUpFacebook.checkInput() && !engine.isReviewerMode()) {
            engine.actionResolver.signUpFacebook();
            // The waiting overlay is shown right after the sign-up call is started, and nothing on
            // this screen clears it.
            engine.startWaitingOverlay("connecting to facebook...");
            engine.actionResolver.trackEvent("Registration", "(spec app) Facebook Reg", "");
        }
        if (loginExisting.checkInput() && !engine.isReviewerMode()) {

            // The current authorization is cleared before moving to the existing-account login.
            engine.connectionManager.deAuthorizeUser();

            engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_EXISTING, false);
            engine.actionResolver.trackEvent("Registration", "(spec app) Login Existing", "");
        }
        // Logo taps are polled but trigger no action.
        if (logo.checkInput()) {

        }
    }
}
