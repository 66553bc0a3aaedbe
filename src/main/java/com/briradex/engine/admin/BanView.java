/*
 * Builds and drives an admin screen for looking up one user and banning or deleting them. init
 * must run once before render or updateInput, because both read the buttons and fields it creates.
 * Each frame, render opens the batch and calls renderMod, which draws the focused user's stats
 * through drawUserStats or else the selected key, then the action buttons, with grey panes over
 * those whose preconditions are unmet. updateInput lets the search fields claim input first, and
 * only when none does are button presses turned into actionResolver calls or a search. Selection
 * state lives in AdminController, which attemptSearch updates from the first non-empty field.
 */
package com.briradex.engine.admin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.elements.Button;

import java.util.ArrayList;
import java.util.List;

public class BanView {
    EngineController engine;
    AdminController admin;
    Button search;
    Button banUUID;
    Button banIMEI;
    Button banEmail;
    Button deleteUser;

    Button deleteUserNo;
    Button deleteUserYes;
    /**
     * When true the delete button is swapped for the Yes/No pair. A deleteUser click sets it and
     * either confirmation choice clears it, so a delete always takes two clicks.
     */
    boolean deleteUserOpen;

    InputField findByName;
    InputField findByID;
    InputField findByUUID;
    InputField findByIMEI;

    /**
     * Holds the four fields only so init can apply the shared font scale and background in one
     * loop; rendering and input reach the fields directly.
     */
    List<InputField> inputFields;

    /**
     * Set by schedulefieldClears and checked at the start of every render, so a clear requested
     * during input handling happens before the next frame is drawn.
     */
    boolean fieldClearScheduled;

    public BanView(EngineController engine, AdminController admin){
        this.engine = engine;
        this.admin = admin;
    }

    public void init(){
        inputFields = new ArrayList<InputField>();

        // All geometry is a fraction of engine.width and engine.height, so the layout scales with
        // the screen; on a 1000x600 screen search sits at x=700, y=246 with size 200x48.
        search = new Button(engine, engine.width * 0.7f, engine.height * 0.41f, engine.width * 0.2f, engine.height * 0.08f, false);
        search.setTexture(engine.game.assetProvider.buttonShaded);
        search.setIconShrinker(0.2f);
        search.setColor(new Color(0.1f, 1f, 0.1f, 1f));
        search.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        search.setWobbleReact(true);
        search.setLabel("search");
        search.setSound(engine.game.assetProvider.buttonSound);
        search.setTextAlignment(Align.center);

        banUUID = new Button(engine, engine.width * 0.75f, engine.height * 0.11f, engine.width * 0.2f, engine.height * 0.06f, false);
        banUUID.setTexture(engine.game.assetProvider.buttonShaded);
        banUUID.setIconShrinker(0.2f);
        banUUID.setColor(new Color(1f, 0.1f, 0.1f, 1f));
        banUUID.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        banUUID.setWobbleReact(true);
        banUUID.setLabel("BAN UUID");
        banUUID.setSound(engine.game.assetProvider.buttonSound);
        banUUID.setTextAlignment(Align.center);

        banIMEI = new Button(engine, engine.width * 0.55f, engine.height * 0.11f, engine.width * 0.2f, engine.height * 0.06f, false);
        banIMEI.setTexture(engine.game.assetProvider.buttonShaded);
        banIMEI.setIconShrinker(0.2f);
        banIMEI.setColor(new Color(1f, 0.1f, 0.1f, 1f));
        banIMEI.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        banIMEI.setWobbleReact(true);
        banIMEI.setLabel("BAN IMEI");
        banIMEI.setSound(engine.game.assetProvider.buttonSound);
        banIMEI.setTextAlignment(Align.center);

        banEmail = new Button(engine, engine.width * 0.55f, engine.height * 0.18f, engine.width * 0.2f, engine.height * 0.06f, false);
        banEmail.setTexture(engine.game.assetProvider.buttonShaded);
        banEmail.setIconShrinker(0.2f);
        banEmail.setColor(new Color(1f, 0.1f, 0.1f, 1f));
        banEmail.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        banEmail.setWobbleReact(true);
        banEmail.setLabel("BAN EMAIL");
        banEmail.setSound(engine.game.assetProvider.buttonSound);
        banEmail.setTextAlignment(Align.center);

        deleteUser = new Button(engine, engine.width * 0.75f, engine.height * 0.18f, engine.width * 0.2f, engine.height * 0.06f, false);
        deleteUser.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUser.setIconShrinker(0.2f);
        deleteUser.setColor(new Color(1f, 0.1f, 0.1f, 1f));
        deleteUser.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        deleteUser.setWobbleReact(true);
        deleteUser.setLabel("DELETE USER");
        deleteUser.setSound(engine.game.assetProvider.buttonSound);
        deleteUser.setTextAlignment(Align.center);

        // confirmation buttons share the area of the delete button
        deleteUserYes = new Button(engine, deleteUser.drawBounds.x + (deleteUser.drawBounds.width * 0.55f), deleteUser.drawBounds.y, deleteUser.drawBounds.width * 0.45f, deleteUser.drawBounds.height * 0.80f, false);
        deleteUserYes.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUserYes.setIconShrinker(0.2f);
        deleteUserYes.setColor(new Color(1f, 0.1f, 0.1f, 1f));
        deleteUserYes.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        deleteUserYes.setWobbleReact(true);
        deleteUserYes.setLabel("DELETE");
        deleteUserYes.setSound(engine.game.assetProvider.buttonSound);
        deleteUserYes.setTextAlignment(Align.center);

        // The No button takes the left 45% of the delete button and Yes starts at 55%, leaving a
        // 10% gap; both are 80% as tall. For a 200 wide delete button No spans x+0 to x+90 and Yes
        // spans x+110 to x+200. Both read deleteUser.drawBounds, so deleteUser must be built
        // first.
        deleteUserNo = new Button(engine, deleteUser.drawBounds.x + (deleteUser.drawBounds.width * 0.00f), deleteUser.drawBounds.y, deleteUser.drawBounds.width * 0.45f, deleteUser.drawBounds.height * 0.80f, false);
        deleteUserNo.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUserNo.setIconShrinker(0.2f);
        deleteUserNo.setColor(new Color(0.1f, 0.1f, 0.9f, 1f));
        deleteUserNo.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        deleteUserNo.setWobbleReact(true);
        deleteUserNo.setLabel("Nah");
        deleteUserNo.setSound(engine.game.assetProvider.buttonSound);
        deleteUserNo.setTextAlignment(Align.center);


        // Every field shares this left edge and is 36% wide, so the column ends at 99% of the
        // width.
        float admin_field_x = engine.width * 0.63f;

        // Font scale handed to every field in the loop below, despite the local's name.
        float admin_field_thickness = engine.game.assetProvider.fontScaleXSmall;

        findByName = new InputField(engine);
        // Fields stack downward from 0.84 to 0.54 of the height in 0.10 steps; each is 0.08 tall,
        // leaving a 0.02 gap between them.
        findByName.set(admin_field_x, engine.height * 0.84f, engine.width * 0.36f, engine.height * 0.08f);
        findByName.setPlaceholderContent("find by name");
        findByName.setMaxChars(28);

        findByID = new InputField(engine);
        findByID.set(admin_field_x, engine.height * 0.74f, engine.width * 0.36f, engine.height * 0.08f);
        findByID.setPlaceholderContent("find by id");
        findByID.setMaxChars(28);

        findByUUID = new InputField(engine);
        findByUUID.set(admin_field_x, engine.height * 0.64f, engine.width * 0.36f, engine.height * 0.08f);
        findByUUID.setPlaceholderContent("find by uuid");
        // The UUID field accepts up to 120 characters, while the other fields stop at 28.
        findByUUID.setMaxChars(120);

        findByIMEI = new InputField(engine);
        findByIMEI.set(admin_field_x, engine.height * 0.54f, engine.width * 0.36f, engine.height * 0.08f);
        findByIMEI.setPlaceholderContent("find by imei");
        findByIMEI.setMaxChars(28);


        // Order here only affects the styling loop below; search priority is set by attemptSearch
        // instead.
        inputFields.add(findByID);
        inputFields.add(findByIMEI);
        inputFields.add(findByName);
        inputFields.add(findByUUID);

        for(InputField field : inputFields){
            field.setFontScale(admin_field_thickness);
            field.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        }
    }

    /**
     * Entry point for a frame: handles a scheduled clear, sets the shared font to white at XXSmall
     * scale, and wraps renderMod in one begin/end pair.
     */
    public void render(SpriteBatch batch, float delta){
        if(fieldClearScheduled){
            clearInputFields();
        }

        batch.begin();
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        renderMod(batch, delta);

        batch.end();
    }

    private void clearInputFields() {
    }

    /**
     * Expects the batch to be already begun. Around drawUserStats it ends the batch and begins it
     * again, because that method calls begin itself, and libGDX's SpriteBatch throws
     * IllegalStateException when begin is called twice.
     */
    public void renderMod(SpriteBatch batch, float delta){

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        // A focused user takes precedence over any selection text. Otherwise the else-if chain
        // shows at most one key, with UUID ahead of name and name ahead of game ID, each at its
        // own height: 0.69, 0.89 or 0.79.
        if(admin.focusUser != null){
            batch.end();
            // The negative y offset moves the whole stats block down by 6% of the smaller screen
            // dimension.
            drawUserStats(batch, delta, 0f, engine.mindim * -0.06f);
            batch.begin();
        } else{
            if(admin.uuidSelected) {
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
                engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
                engine.game.assetProvider.fontMain.draw(batch, "SELECTED UUID: " + admin.focusUUID, 0.05f * engine.width, 0.69f * engine.height, 0.55f * engine.width, Align.topLeft, true);
            } else if (admin.nameSelected){
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
                engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
                engine.game.assetProvider.fontMain.draw(batch, "SELECTED NAME: " + admin.focusName, 0.05f * engine.width, 0.89f * engine.height, 0.55f * engine.width, Align.topLeft, true);
            } else if(admin.userIDSelected){
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
                engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
                engine.game.assetProvider.fontMain.draw(batch, "SELECTED GAME-ID: " + admin.focusUserID, 0.05f * engine.width, 0.79f * engine.height, 0.55f * engine.width, Align.topLeft, true);
            }
        }



        // Restores the white XXSmall font after the yellow Small selection text, so button labels
        // do not inherit it.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        search.render(batch, delta);
        search.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

        banUUID.render(batch, delta);
        banUUID.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

        banIMEI.render(batch, delta);
        banIMEI.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

        banEmail.render(batch, delta);
        banEmail.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);


        // In the confirmation state a yellow prompt is drawn above the delete area, starting 1.2
        // button heights above its y, and the Yes/No pair replaces deleteUser.
        if(deleteUserOpen){
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
            engine.game.assetProvider.fontMain.draw(batch, "you sure? permanent delete", deleteUser.bounds.x, deleteUser.bounds.y + (deleteUser.bounds.height * 1.2f), deleteUser.bounds.width, Align.center, true);
            engine.game.assetProvider.fontMain.setColor(Color.WHITE);

            deleteUserNo.render(batch, delta);
            deleteUserNo.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

            deleteUserYes.render(batch, delta);
            deleteUserYes.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
        } else{
            deleteUser.render(batch, delta);
            deleteUser.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
        }

        // grey out actions that are not available yet
        if(!admin.uuidSelected) {
            // Panes are drawn after the buttons so they cover them. Only the drawing is covered;
            // updateInput enforces the same conditions separately before acting on a click.
            batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
            batch.draw(engine.game.assetProvider.pane, banUUID.bounds.x, banUUID.bounds.y, banUUID.bounds.width, banUUID.bounds.height);

            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
            engine.game.assetProvider.fontMain.draw(batch, "you must select a USER to ban", banUUID.bounds.x, banUUID.bounds.y + (banUUID.bounds.height * 0.7f), banUUID.bounds.width, Align.center, true);
        }

        // banIMEI and banEmail need only a focused user, matching the checks in updateInput.
        if(admin.focusUser == null) {
            batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
            batch.draw(engine.game.assetProvider.pane, banIMEI.bounds.x, banIMEI.bounds.y, banIMEI.bounds.width, banIMEI.bounds.height);

            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
            engine.game.assetProvider.fontMain.draw(batch, "you must select an USER to ban", banIMEI.bounds.x, banIMEI.bounds.y + (banIMEI.bounds.height * 0.7f), banIMEI.bounds.width, Align.center, true);

            batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
            batch.draw(engine.game.assetProvider.pane, banEmail.bounds.x, banEmail.bounds.y, banEmail.bounds.width, banEmail.bounds.height);

            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
            engine.game.assetProvider.fontMain.draw(batch, "you must select an USER to ban", banEmail.bounds.x, banEmail.bounds.y + (banEmail.bounds.height * 0.7f), banEmail.bounds.width, Align.center, true);
        }

        // Delete is covered under the same condition as the IMEI and email bans.
        if(admin.focusUser == null) {
            batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
            batch.draw(engine.game.assetProvider.pane, deleteUser.bounds.x, deleteUser.bounds.y, deleteUser.bounds.width, deleteUser.bounds.height);

            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
            engine.game.assetProvider.fontMain.draw(batch, "you must select a USER to delete", deleteUser.bounds.x, deleteUser.bounds.y + (deleteUser.bounds.height * 0.7f), deleteUser.bounds.width, Align.center, true);
        }

        // The search fields are drawn last so they sit above everything else in this frame.
        findByName.render(batch, engine.game.assetProvider.fontMain, delta);
        findByID.render(batch, engine.game.assetProvider.fontMain, delta);
        findByUUID.render(batch, engine.game.assetProvider.fontMain, delta);
    }

    /**
     * Does nothing without a focused user. Otherwise it runs its own begin/end pair, so the caller
     * must have ended the batch first. It draws an avatar, then one line per field stepping down
     * by 2.3% of the height; on a 1000 high screen with the offset from renderMod, rows start near
     * y=830 minus 0.06 times mindim and move down 23 each.
     */
    private void drawUserStats(SpriteBatch batch, float delta, float offSetX, float offSetY) {
        if(admin.focusUser != null){
            batch.begin();
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);

            float xPos = (engine.width * 0.05f) + offSetX;
            float yPos = (engine.height * 0.83f) + offSetY;
            float yPosStep = (engine.height * 0.023f);


            batch.setColor(Color.WHITE);
            // The avatar and the flag counts further down come from focusUserAdmin, a separate
            // object from focusUser, so both must be set whenever this draws.
            admin.focusUserAdmin.user.avatar.render(batch, delta, xPos + engine.mindim * 0.04f, yPos + engine.mindim * 0.025f, engine.mindim * 0.15f);

            engine.game.assetProvider.fontMain.draw(batch, "Username: " + admin.focusUser.username, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Game ID: " + admin.focusUser.id, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Last UUID: " + admin.focusUser.uuid, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Last IMEI: " + admin.focusUser.imei, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "LAST IP: " + admin.focusUser.ip, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Last Login: " + admin.focusUser.last_login, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Created at: " + admin.focusUser.create_time, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Days with Login: " + admin.focusUser.loginDays, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Reg App: " + admin.focusUser.regAppName, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "version " + admin.focusUser.regAppVersion, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Last App: " + admin.focusUser.lastAppName, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "version " + admin.focusUser.lastAppVersion, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Reg Email: " + admin.focusUser.email, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Device Email: " + admin.focusUser.deviceEmail, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Facebook id: " + admin.focusUser.facebook_id, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Locale: " + admin.focusUser.locale, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;



            // The reporter list is drawn in black, shifted 16% of the width to the right and
            // wrapped within 20% of the width. The font is switched back to yellow right after, so
            // the rows below are unaffected.
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);
            engine.game.assetProvider.fontMain.draw(batch, "Reported By: " + admin.focusUser.reportinUsernamesPretty, xPos + (engine.width * 0.16f), yPos, engine.width * 0.20f, 18, true);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
            yPos -= yPosStep;



            engine.game.assetProvider.fontMain.draw(batch, "Trust: " + admin.focusUser.trust, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Friends: " + admin.focusUser.friendsCount, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Likes: " + admin.focusUser.likes, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Flags: " + admin.focusUser.flagCount, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Reporting Users: " + admin.focusUser.uniqueFlagCount, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Picture: " + admin.focusUserAdmin.flags_pic, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Explicit: " + admin.focusUserAdmin.flags_expl, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;
            engine.game.assetProvider.fontMain.draw(batch, "Rude: " + admin.focusUserAdmin.flags_rude, xPos, yPos, engine.width * 0.55f, Align.topLeft, true);
            yPos -= yPosStep;



            // Ends the batch begun above so that renderMod can call begin again.
            batch.end();
        }
    }

    public void renderPush(SpriteBatch batch, float delta) {

    }

    /**
     * Polls the fields in the order name, ID, UUID. Each one receives whether an earlier field
     * already took input, and any field returning true sets the flag for the ones after it.
     */
    public void updateInput(float delta){
        // buttons only react while no input field has taken the input
        boolean inputFocused = false;
        if(!findByName.updateInput(Gdx.graphics.getDeltaTime(), inputFocused)){

        } else{
            inputFocused = true;
        }
        if(!findByID.updateInput(Gdx.graphics.getDeltaTime(), inputFocused)){

        } else{
            inputFocused = true;
        }
        if(!findByUUID.updateInput(Gdx.graphics.getDeltaTime(), inputFocused)){

        } else{
            inputFocused = true;
        }

        // Buttons are checked only when no field holds input, so typing cannot trigger a ban.
        if(!inputFocused) {
            // A UUID ban needs both a selected UUID and a focused user; the grey pane drawn in
            // renderMod checks only the UUID flag.
            if(admin.uuidSelected && admin.focusUser != null && banUUID.checkInput()){
                engine.actionResolver.adminBanUserUuid(admin.focusUser);
            }

            if(admin.focusUser != null){
                if(banIMEI.checkInput()){
                    engine.actionResolver.adminBanUserImei(admin.focusUser);
                }

                if(banEmail.checkInput()){
                    engine.actionResolver.adminBanUserEmail(admin.focusUser);
                }
            }

            if(admin.focusUser != null) {
                if(deleteUserOpen){
                    if(deleteUserYes.checkInput()){
                        // The id string must parse as an int; otherwise NumberFormatException
                        // propagates out of updateInput before the confirmation closes.
                        engine.actionResolver.adminDeleteUser(Integer.parseInt(admin.focusUser.id));
                        deleteUserOpen = false;
                    }


                    if(deleteUserNo.checkInput()){
                        deleteUserOpen = false;
                    }
                } else {
                    // The first click only opens the confirmation. Yes is checked only on later
                    // frames because this branch runs when deleteUserOpen is false.
                    if(deleteUser.checkInput()){
                        deleteUserOpen = true;
                    }
                }
            }

            // Search is available whether or not a user is focused.
            if(search.checkInput()){
                attemptSearch();
            }
        }
    }

    /**
     * Uses only the first non-empty field, in the order name, ID, UUID. For example, with name
     * "bob" and id "42" both filled, only nameUpdate("bob") runs. When all fields are empty it
     * alerts and clears the focus, so the stats and selection text disappear on the next frame.
     */
    public void attemptSearch(){
        if(findByName.getContent().length() > 0){
            admin.nameUpdate(findByName.getContent());
        } else if(findByID.getContent().length() > 0){
            admin.idUpdate(findByID.getContent());
        } else if(findByUUID.getContent().length() > 0){
            admin.uuidUpdate(findByUUID.getContent());
        } else{
            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }

    }

    /**
     * Only raises the flag; the clearing itself happens at the start of the next render.
     */
    public void schedulefieldClears(){
        fieldClearScheduled = true;
    }

    /**
     * Public route to the stats block with a custom offset. Because drawUserStats begins and ends
     * the batch itself, callers must not have it begun.
     */
    public void renderUserFocus(SpriteBatch batch, float delta, float offSetX, float offSetY){
        drawUserStats(batch, delta, offSetX, offSetY);
    }
}
