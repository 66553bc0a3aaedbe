/*
 * Admin screen for writing one push notification and sending it either to every user or to a
 * comma-separated list of user ids, with running delivery counts. The owner calls updateInput and
 * render each frame. render runs init on the first frame, which builds the Send button, the
 * checkbox and three input fields and resets every counter. updateInput polls the fields, and any
 * text change runs evaluateFields, which caches the text, picks the target type and decides
 * whether Send appears. Pressing Send starts a worker thread running lookupAndPush, which hands
 * ALL sends to engine.actionResolver or routes each selected user's message to a Kindle or Android
 * push call, while the public on* callbacks bump the counters render draws.
 */
package com.briradex.engine.admin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.ui.elements.Button;

import java.util.ArrayList;
import java.util.List;

public class MassPushView {

    EngineController engine;
    AdminController admin;

    Button signUpFacebook;
    Button signUpEmail;
    Button newLoginsButton;
    /**
     * Flipped by the checkbox through toggleNewLogins and passed only to the ALL-target push;
     * sends to selected ids do not read it.
     */
    public boolean onlyNoLogins;

    /**
     * While false, render calls init, and init sets it true, so setup runs once for this instance.
     */
    boolean initiated = false;
    InputField emailField;

    InputField userIdField;
    /**
     * The three *Content strings are the field text as last seen by evaluateFields.
     * checkFieldsForChange compares live text against them to spot edits, and sendPush copies the
     * title and message copies into every outgoing message.
     */
    String userIdFieldContent;

    InputField titleField;
    String titleFieldContent;

    InputField messageField;
    String messageFieldContent;

    Button submit;

    /**
     * True only when the target is not INVALID, title and message are both non-empty and neither
     * contains '#'. It gates both drawing and polling of the Send button.
     */
    boolean sendable;
    public TargetType targetType;
    /**
     * ALL when the id field reads "all" in any letter case, SELECTED when at least one id parses
     * from it, INVALID otherwise.
     */
    public enum TargetType {
        ALL,
        SELECTED,
        INVALID
    }

    /**
     * messagesSent rises with each Kindle or Android acceptance callback, totalMessages holds the
     * number of ids parsed for SELECTED, and notEnoughInfoCount rises inside sendPush.
     */
    int messagesSent;
    int totalMessages;
    int normalUserMessageCount;
    int guestUserMessageCount;
    int kindleUserMessageCount;
    int androidUserMessageCount;
    int denialCount;
    int notEnoughInfoCount;

    int chunkSize = 3000;
    int currentChunk;
    int totalChunks;

    /**
     * processing is true while a send runs, but processStarted stays true until the next init, so
     * render shows FINISHED once processing clears.
     */
    boolean processing;
    boolean processStarted;
    boolean errorBadCharater;
    boolean usernameTokenDetected;

    public MassPushView(EngineController engine, AdminController adminController) {
        this.engine = engine;
        admin = adminController;
    }

    public void init() {
        initiated = true;
        usernameTokenDetected = false;
        onlyNoLogins = false;

        sendable = false;
        messagesSent = 0;
        totalMessages = 0;
        normalUserMessageCount = 0;
        guestUserMessageCount = 0;
        kindleUserMessageCount = 0;
        androidUserMessageCount = 0;
        denialCount = 0;
        notEnoughInfoCount = 0;
        currentChunk = 0;
        totalChunks = 1;

        userIdFieldContent = "";
        titleFieldContent = "";
        messageFieldContent = "";
        processing = false;
        processStarted = false;

        // fontMain is shared, so its scale is global state that render sets again before each
        // piece of text.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // Positions and sizes are fractions of the screen, so on a 1000x600 screen Send sits at
        // (510, 12) and measures 200x48.
        submit = new Button(engine, engine.width * 0.51f, engine.height * 0.02f, engine.width * 0.2f, engine.height * 0.08f, false);
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setColor(new Color(0.7f, 0.0f, 0.0f, 1.0f));
        submit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        submit.setWobbleReact(true);
        submit.setLabel("Send");
        submit.setSound(engine.game.assetProvider.buttonSound);

        // Both sides use width*0.04f, so the checkbox stays square whatever the aspect ratio.
        newLoginsButton = new Button(engine, engine.width * 0.2f, engine.height * 0.40f, engine.width*0.04f, engine.width*0.04f, true);
        newLoginsButton.setTexture(engine.game.assetProvider.checkNo);
        newLoginsButton.setColor(new Color(1.0f,1.0f,1.0f,1.0f));
        newLoginsButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
        newLoginsButton.setWobbleReact(true);
        newLoginsButton.setSound(engine.game.assetProvider.buttonSound);

        userIdField = new InputField(engine);
        // The fields are stacked from the top at 79%, 64% and 49% of screen height: user ids, then
        // title, then message.
        userIdField.set(engine.width * 0.1f, engine.height*0.79f, engine.width*0.8f, engine.mindim*0.12f);
        userIdField.setPlaceholderContent("user id's with commas, or type 'all'");
        userIdField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        userIdField.setMaxChars(300);
        userIdField.setTopPadding(engine.mindim*0.05f);

        messageField = new InputField(engine);
        messageField.set(engine.width * 0.1f, engine.height*0.49f, engine.width*0.8f, engine.mindim*0.12f);
        messageField.setPlaceholderContent("message -- tokens: [username]");
        messageField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        messageField.setMaxChars(300);
        messageField.setTopPadding(engine.mindim*0.05f);

        titleField = new InputField(engine);
        titleField.set(engine.width * 0.1f, engine.height*0.64f, engine.width*0.8f, engine.mindim*0.12f);
        titleField.setPlaceholderContent("title -- tokens: [username]");
        titleField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        titleField.setTopPadding(engine.mindim*0.05f);

        // Starts INVALID, so Send stays hidden until evaluateFields sees a usable target.
        targetType = TargetType.INVALID;

        open();
    }

    public void render(SpriteBatch batch, float deltaTime) {

        // Lazy setup on the first frame, before anything is drawn.
        if (!initiated) {
            init();
        }

        batch.begin();
        // Sets the batch tint to 70% opacity before the button, checkbox and fields are drawn.
        batch.setColor(1, 1, 1, 0.7f);



        // Drawn only when sendable, which matches updateInput polling it only in that case.
        if(sendable) {
            submit.render(batch, deltaTime);
            engine.game.assetProvider.fontMain.setColor(1,1,1,1);
            submit.renderText(batch, engine.game.assetProvider.fontMain, 0.79f, engine.game.assetProvider.fontScaleMedium);
        }


        float col1x = engine.width*0.05f;
        float col2x = engine.width*0.20f;
        float col3x = engine.width*0.75f;

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        engine.game.assetProvider.fontMain.setColor(0.9f, 0.9f, 0.9f, 1);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        engine.game.assetProvider.fontMain.draw(batch, "Title: ", col1x, engine.height * 0.35f, engine.width * 0.8f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Message: ", col1x, engine.height * 0.28f, engine.width * 0.8f, Align.topLeft, true);

        engine.game.assetProvider.fontMain.setColor(0.0f, 1.0f, 0.0f, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        // The green previews show the cached text from evaluateFields, not the live field text.
        engine.game.assetProvider.fontMain.draw(batch, titleFieldContent, col2x, engine.height*0.37f, engine.width*0.45f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        engine.game.assetProvider.fontMain.draw(batch, messageFieldContent, col2x, engine.height*0.28f, engine.width*0.45f, Align.topLeft, true);

        if (usernameTokenDetected) {
            engine.game.assetProvider.fontMain.setColor(0.3f, 0.3f, 1.0f, 1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
            engine.game.assetProvider.fontMain.draw(batch, "*username token detected", col2x, engine.height*0.12f, engine.width*0.45f, Align.topLeft, true);
        }

        if (errorBadCharater) {
            engine.game.assetProvider.fontMain.setColor(1.0f, 0.3f, 0.3f, 1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
            engine.game.assetProvider.fontMain.draw(batch, "*error, cannot user '#' character", col2x, engine.height*0.08f, engine.width*0.45f, Align.topLeft, true);
        }

        engine.game.assetProvider.fontMain.setColor(0.5f,0,0,1);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall*0.8f);
        // Prints the enum name, for example "Target: SELECTED".
        engine.game.assetProvider.fontMain.draw(batch, "Target: "+this.targetType, col3x, engine.height*0.37f, engine.width*0.8f, Align.topLeft, true);

        // Neither flag set means no send yet. processing means the worker is running.
        // processStarted alone means a send has ended.
        if (!processing && !processStarted) {
            engine.game.assetProvider.fontMain.draw(batch, "Waiting for input", col3x, engine.height*0.33f, engine.width*0.8f, Align.topLeft, true);
        } else if (processing) {
            engine.game.assetProvider.fontMain.draw(batch, "Processing...", col3x, engine.height*0.33f, engine.width*0.8f, Align.topLeft, true);
        } else if (processStarted) {
            engine.game.assetProvider.fontMain.draw(batch, "FINISHED", col3x, engine.height*0.33f, engine.width*0.8f, Align.topLeft, true);
        }

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        engine.game.assetProvider.fontMain.draw(batch, "Total Sent : ", col3x, engine.height*0.23f, engine.width*0.8f, Align.topLeft, true);
        // Each count is right-aligned in a box 22% of the width wide starting at col3x, so numbers
        // end at the same x. On a 1000-wide screen that is 750 + 220 = 970.
        engine.game.assetProvider.fontMain.draw(batch, ""+messagesSent, col3x, engine.height*0.23f, engine.width*0.22f, Align.topRight, true);

        engine.game.assetProvider.fontMain.draw(batch, "Kindle       : ", col3x, engine.height*0.20f, engine.width*0.8f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, ""+kindleUserMessageCount, col3x, engine.height*0.20f, engine.width*0.22f, Align.topRight, true);

        engine.game.assetProvider.fontMain.draw(batch, "Android      : ", col3x, engine.height*0.17f, engine.width*0.8f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, ""+androidUserMessageCount, col3x, engine.height*0.17f, engine.width*0.22f, Align.topRight, true);

        engine.game.assetProvider.fontMain.draw(batch, "Denials      : ", col3x, engine.height*0.14f, engine.width*0.8f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, ""+denialCount, col3x, engine.height*0.14f, engine.width*0.22f, Align.topRight, true);

        engine.game.assetProvider.fontMain.draw(batch, "Invalid Info : ", col3x, engine.height*0.11f, engine.width*0.8f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, ""+notEnoughInfoCount, col3x, engine.height*0.11f, engine.width*0.22f, Align.topRight, true);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        engine.game.assetProvider.fontMain.setColor(0.7f, 0.7f, 0.7f, 1);
        engine.game.assetProvider.fontMain.draw(batch, "SNS Mass Push Messager", 0.05f * engine.width, 0.98f * engine.height, 0.8f * engine.width, Align.topLeft, true);

        newLoginsButton.render(batch, deltaTime);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall*0.9f);
        // The checkbox label turns green while the filter is on.
        if(onlyNoLogins){
            engine.game.assetProvider.fontMain.setColor(0.5f, 1f, 0.5f, 1);
        }else{
            engine.game.assetProvider.fontMain.setColor(0.9f, 0.9f, 0.9f, 1);
        }
        engine.game.assetProvider.fontMain.draw(batch, "Only send to users who have not logged in today", 0.25f * engine.width, 0.45f * engine.height, 0.8f * engine.width, Align.topLeft, true);

        // Fields are drawn last so they sit above everything drawn earlier this frame.
        userIdField.render(batch, engine.game.assetProvider.fontMain, deltaTime);
        titleField.render(batch, engine.game.assetProvider.fontMain, deltaTime);
        messageField.render(batch, engine.game.assetProvider.fontMain, deltaTime);

        batch.end();
    }

    /**
     * Flag and checkbox texture change together so the box always shows the current filter; init
     * resets both to unchecked.
     */
    public void toggleNewLogins(){
        if(!onlyNoLogins){
            newLoginsButton.setTexture(engine.game.assetProvider.checkYes);
            onlyNoLogins = true;
        }else{
            newLoginsButton.setTexture(engine.game.assetProvider.checkNo);
            onlyNoLogins = false;
        }
    }

    public void updateInput() {

        // Fields are checked before Send is polled so sendable reflects this frame's text.
        checkFieldsForChange();

        if(newLoginsButton.checkInput()){
            toggleNewLogins();
        }

        if (sendable) {
            if (submit.checkInput() && !processing) {
                // Sending runs off the render thread so the lookup and pushes do not stall frames.
                // Presses while a send is running are ignored.
                processing = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        lookupAndPush();
                    }
                }).start();

            }
        }
    }

    /**
     * Synchronized on this instance together with evaluateFields, so field text and the cached
     * copies are updated as one step.
     */
    public synchronized void checkFieldsForChange() {
        boolean force = false;

        // once a field has consumed input, the following fields are told so
        boolean updated     = userIdField.updateInput(Gdx.graphics.getDeltaTime(), false);
        if (updated) { force = true; }

        updated             = titleField.updateInput(Gdx.graphics.getDeltaTime(), force);
        // The title passes on its own update or the user-id one, so the message field gets true if
        // either earlier field took input.
        if (!updated) { updated = force; }

        updated             = messageField.updateInput(Gdx.graphics.getDeltaTime(), updated);

        // Any difference calls evaluateFields, which refreshes all three caches. That means at
        // most one evaluation per frame and none on frames with no edits.
        if (!userIdField.getContent().equals(userIdFieldContent)) {
            evaluateFields();

        } else if (!titleField.getContent().equals(titleFieldContent)) {
            evaluateFields();

        } else if (!messageField.getContent().equals(messageFieldContent)) {
            evaluateFields();

        }
    }

    public synchronized void evaluateFields() {

        Gdx.app.log("GUM", "MassPushView.evaluateFields");

        userIdFieldContent = userIdField.getContent();
        titleFieldContent = titleField.getContent();
        messageFieldContent = messageField.getContent();

        // A '#' in title or message sets the error flag, which also keeps sendable false below.
        if (titleFieldContent.contains("#")) {
            errorBadCharater = true;

        } else if (messageFieldContent.contains("#")) {
            errorBadCharater = true;

        } else {
            errorBadCharater = false;
        }

        // Case-insensitive, so "ALL" or "All" also target everyone.
        if (userIdFieldContent.equalsIgnoreCase("all")) {
            targetType = TargetType.ALL;

        } else if (userIdFieldContent.contains(",") || userIdFieldContent.matches(".*\\d.*")){
            targetType = TargetType.SELECTED;
            List<Integer> userIds = new ArrayList<Integer>();
            userIds = parseOutIds(userIdFieldContent);
            totalMessages = userIds.size();
            if (totalMessages < 1) {
                targetType = TargetType.INVALID;
            }

        } else {
            targetType = TargetType.INVALID;
            totalMessages = 0;

        }

        // The previous value is kept so the wobble fires only when Send first becomes available,
        // not on every edit.
        boolean wasSendable = sendable;

        if (targetType != TargetType.INVALID && titleFieldContent.length() > 0 && messageFieldContent.length() > 0 &&
           !errorBadCharater) {
            sendable = true;

        } else {
            sendable = false;
        }

        if (!wasSendable && sendable) {
            submit.setWobbleReact(true);
        }

        // Only the three exact spellings that substituteTokens replaces are detected. "[UserName]"
        // is neither detected nor replaced.
        usernameTokenDetected = false;

        if (messageFieldContent.contains("[Username]")) {
            usernameTokenDetected = true;

        } else if (messageFieldContent.contains("[username]")) {
            usernameTokenDetected = true;

        } else if (messageFieldContent.contains("[USERNAME]")) {
            usernameTokenDetected = true;

        } else if (titleFieldContent.contains("[Username]")) {
            usernameTokenDetected = true;

        } else if (titleFieldContent.contains("[username]")) {
            usernameTokenDetected = true;

        } else if (titleFieldContent.contains("[USERNAME]")) {
            usernameTokenDetected = true;

        }
    }

    /**
     * Runs on a worker thread. For ALL, the lookup and send are handed entirely to actionResolver.
     * For SELECTED, the ids are parsed again from the cached field text and sent one by one. If an
     * exception is thrown, processing is cleared so a later send can start.
     */
    public void lookupAndPush() {
        Gdx.app.log("GUM", "MassPushView.lookupAndPush");

        try{
            // processStarted is set before any work so render can show FINISHED after processing
            // clears.
            processStarted = true;
            processing = true;

            List<Integer> ids = new ArrayList<Integer>();
            List<PushMessage> pushList = new ArrayList<PushMessage>();
            List<PushMessage> processList = new ArrayList<PushMessage>();
            List<PushMessage> otherList = new ArrayList<PushMessage>();

            if (targetType == TargetType.ALL) {
                // The only place the not-logged-in filter is used.
                engine.actionResolver.populateUserMessagesAndPush(onlyNoLogins);

            } else if (targetType == TargetType.SELECTED) {
                ids = parseOutIds(userIdFieldContent);
                pushList = lookupUserGroup(ids);

                sendPushes(pushList);
            }
            processing = false;
        }catch (Exception e){
            e.printStackTrace();
            processing = false;
        }
    }

    /**
     * Splits on commas and removes spaces, stopping at the first entry that is not an int. "12,
     * 34,x,56" gives [12, 34], "12,,34" gives [12] and "12,34," gives [12, 34]. Text with no
     * digits gives an empty list.
     */
    public List<Integer> parseOutIds(String idsField) {
        Gdx.app.log("GUM", "MassPushView.parseOutIds");

        List<Integer> idList = new ArrayList<Integer>();

        int comma = -1;
        int start;
        String idString;
        int id;
        boolean lastId = false;

        // stops at the first entry that is not a number
        while (true) {
            try {
                start = comma + 1;
                comma = idsField.indexOf(",", start);

                // With no comma left, the rest of the string is the final entry, and lastId ends
                // the loop after it.
                if (comma < 0) {
                    comma = idsField.length();
                    lastId = true;
                }

                idString = idsField.substring(start, comma);
                idString = idString.replace(" ", "");
                // Integer.valueOf throws NumberFormatException on empty text, letters or values
                // beyond int range. The empty catch then falls to break, keeping the ids parsed so
                // far.
                id = Integer.valueOf(idString);
                idList.add(id);

                // continue moves on to the next entry. The last entry, or any failure, reaches the
                // break.
                if (!lastId) continue;

            } catch (Exception e) {}

            break;
        }

        return idList;
    }

    public List<PushMessage> lookupUserGroup(List<Integer> userIds) {

        List<PushMessage> users = new ArrayList<PushMessage>();

        // The resolver receives an empty list and the requested ids to fill it from. The returned
        // list is whatever it holds once this call returns.
        engine.actionResolver.populateRegInfoUserGroup(users, userIds);

        return users;
    }

    public void sendPushes(List<PushMessage> messages) {

        Gdx.app.log("GUM", "MassPushView.sendPushes");

        // Sends run one after another on the calling thread, which is the worker thread started
        // from updateInput.
        for (PushMessage message : messages) {
            sendPush(message);
        }
    }

    /**
     * Replaces every occurrence of the three token spellings in both message and title. For
     * username "player1", "Hi [username]" becomes "Hi player1".
     */
    public void substituteTokens(PushMessage message) {

        message.message = message.message.replace("[Username]", message.username);
        message.message = message.message.replace("[username]", message.username);
        message.message = message.message.replace("[USERNAME]", message.username);

        message.title = message.title.replace("[Username]", message.username);
        message.title = message.title.replace("[username]", message.username);
        message.title = message.title.replace("[USERNAME]", message.username);
    }

    public void sendPush(PushMessage message) {
        Gdx.app.log("GUM", "MassPushView. ***************************************** ");
        Gdx.app.log("GUM", "MassPushView.sendPush");

        // Each message gets the cached field text, replacing anything the lookup put there, before
        // tokens are filled per user.
        message.title = titleFieldContent;
        message.message = messageFieldContent;

        substituteTokens(message);

        // Null registration ids become empty strings so the length checks below cannot throw.
        if (message.toUserAdmRegId == null) {
            message.toUserAdmRegId = "";
        }

        if (message.toUserGcmRegId == null) {
            message.toUserGcmRegId = "";
        }

        Gdx.app.log("GUM", "MassPushView. message.toUserMessagingPlatform "+message.toUserMessagingPlatform);
        Gdx.app.log("GUM", "MassPushView. message.toUserGcmRegId "+message.toUserGcmRegId);
        Gdx.app.log("GUM", "MassPushView. message.toUserAdmRegId "+message.toUserAdmRegId);
        Gdx.app.log("GUM", "MassPushView. message.message "+message.message);
        Gdx.app.log("GUM", "MassPushView. message.title "+message.title);
        Gdx.app.log("GUM", "MassPushView. message.username "+message.username);
        Gdx.app.log("GUM", "MassPushView. message.other_user_id "+message.other_user_id);
        Gdx.app.log("GUM", "MassPushView. ***************************************** ");

        // Messages with toUserID below 10 are skipped with no counter changed.
        if (message.toUserID >= 10) {
            if (message.toUserMessagingPlatform == null) {
                onNotEnoughInfo();

            } else if (message.toUserMessagingPlatform.equals("KINDLE") && message.toUserAdmRegId.length() > 0) {
                Gdx.app.log("GUM", "MassPushView.sendPush kindle");
                engine.actionResolver.pushMessageKindle(message);

            } else if (message.toUserGcmRegId.length() > 0) {
                Gdx.app.log("GUM", "MassPushView.sendPush android");
                engine.actionResolver.pushMessageAndroid(message);

            } else {
                // The platform is set but there is no usable registration id.
                onNotEnoughInfo();
            }

        }
    }

    private void onNotEnoughInfo() {
        ++notEnoughInfoCount;
    }

    public void open() {
    }

    public void close() {
        // Passing null leaves libGDX with no input processor, so no events are delivered to one.
        Gdx.input.setInputProcessor(null);
    }

    public void dispose() {
    }


    /**
     * Public acceptance and denial callbacks. Apart from notEnoughInfoCount, these are the only
     * places the delivery counters rise after init.
     */
    public void onDenial() {
        ++denialCount;
        Gdx.app.log("GUM", "DENIED");
    }

    public void onKindleAccepted() {
        ++kindleUserMessageCount;
        ++messagesSent;
    }

    public void onAndroidAccepted() {
        ++androidUserMessageCount;
        ++messagesSent;
    }
}
