/*
 * Runs the screen where a user picks a username, checks that it is free, and submits it. Each
 * frame, render first calls updateNameCheck, which waits until the text has been unchanged for
 * nameCheckTMax seconds and then asks netManager whether the name is available. The answer comes
 * back through setUsernameAvailability. The three flags usernameIsAvailable, usernameTaken and
 * usernameCheckInProgress are shared by render, updateInput and that callback. Together they pick
 * the status message and decide whether Save is drawn and accepted. init builds the widgets and
 * then calls open to prefill the field and lay everything out; validateAndSubmit creates the
 * account.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Glitterer;

public class UsernameSelectionGroup extends ScreenBase {
	EngineController engine;
	Button submit;
	Button banner;
	Button status;
	Button pleasePick;
	Sprite spinner;
	boolean usernameIsAvailable;
	boolean usernameTaken;
	/**
	 * Starts true in init, so Save stays hidden and the status reads "checking availability..."
	 * until an answer arrives for the current text.
	 */
	boolean usernameCheckInProgress;
	InputField inputUsernameField;
	String welcomeString;
	String availabilityMessage;
	float textTermsY;
	
	float t;
	/**
	 * nameCheckT counts seconds since the last edit or the last request sent; nameCheckTMax is the
	 * quiet period, set to 1.1 in init.
	 */
	float nameCheckT, nameCheckTMax;
	/**
	 * lastFrameUsername holds the text seen on the previous frame and is used to detect edits.
	 * lastCheckedUsername holds the last string sent to the server and is emptied on every edit,
	 * so the same text can be sent again.
	 */
	String lastFrameUsername;
	String lastCheckedUsername;

	public UsernameSelectionGroup(EngineController engine) {
		super(engine);
		this.engine = engine;
	}

	@Override
	public void init() {
		Color color = engine.specializer.specializedColors.get(0);
		Color color1 = engine.specializer.specializedColors.get(1);
		
		submit = new Button(engine, engine.width*0.2f, engine.height*0.17f, engine.width*0.6f,
				engine.height*0.12f, false);
		submit.setTexture(engine.game.assetProvider.buttonShaded);
		submit.setColor(color1);
		submit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		submit.setWobbleReact(true);
		submit.setLabel("Save");
		submit.setSound(engine.game.assetProvider.buttonSound);
		submit.setGlitterer(new Glitterer(engine, submit));
		
		banner = new Button(engine, engine.width*0.2f, engine.height*0.17f, engine.width*0.6f,
				engine.height*0.12f, true);
		banner.setTexture(engine.game.assetProvider.welcomeBanner);
		banner.setColor(Color.WHITE);
		banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		banner.setWobbleReact(true);
		banner.setSound(engine.game.assetProvider.buttonSound);
		
		pleasePick = new Button(engine, engine.width*0.2f, engine.height*0.17f, engine.width*0.6f,
				engine.height*0.12f, false);
		pleasePick.setTexture(engine.game.assetProvider.buttonSquare);
		pleasePick.setColor(Color.WHITE);
		pleasePick.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		pleasePick.setWobbleReact(true);
		pleasePick.setLabel("Please pick a Username:");
		pleasePick.setSound(engine.game.assetProvider.buttonSound);
		
		status = new Button(engine, engine.width*0.2f, engine.height*0.17f, engine.width*0.6f,
				engine.height*0.12f, false);
		status.setTexture(engine.game.assetProvider.pane);
		status.setColor(new Color(0,0,0,0.3f));
		status.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		status.setWobbleReact(true);
		status.setLabel("placeholding");
		status.setSound(engine.game.assetProvider.buttonSound);

		usernameIsAvailable = false;
		usernameTaken = false;
		usernameCheckInProgress = true;
		
		welcomeString = "";
		availabilityMessage = "";
		
		inputUsernameField = new InputField(engine);
		inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		inputUsernameField.set(engine.width*0.1f, engine.height*0.56f, engine.width*0.5f, engine.height*0.1f);
		inputUsernameField.setPlaceholderContent("username");
		// 28 is also the upper bound checked in render, updateNameCheck and validateAndSubmit.
		inputUsernameField.setMaxChars(28);
		inputUsernameField.setNormalFontColor(new Color(0,0,0,1));
		inputUsernameField.setPlaceholderFontColor(new Color(0,0,0,0.4f));
		inputUsernameField.setTextAlignment(Align.center);
		
		spinner = new Sprite(engine.game.assetProvider.glitter);
		spinner.setSize(engine.mindim*0.05f, engine.mindim*0.05f);
		
		lastCheckedUsername = "";
		lastFrameUsername = "";
		nameCheckTMax = 1.1f;
		
		textTermsY = 0;
		
		// init calls open so the widgets are placed before the first render; open repeats the
		// layout each time the screen is shown.
		open();
	}
	
	@Override
	public void open() {
		super.open();
		
		t = 0;
		nameCheckT = 0;
		
		// The font scale lives on the shared asset provider, so this screen sets it on entry and
		// restores it after drawing.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

		// lastFrameUsername is "" after init, so prefilling with a non-empty name counts as an
		// edit on the next frame and schedules a check for it.
		inputUsernameField.setContent(engine.connectionManager.getFacebook_name());
		
		if (engine.landscape) {
			// Landscape
			inputUsernameField.set(engine.width*0.25f, engine.height*0.53f, engine.width*0.5f, engine.height*0.1f);
			inputUsernameField.setTopPadding(engine.mindim*0.03f);
			
			// The other widgets are stacked relative to the input field: pleasePick sits above it
			// at y plus 1.3 field heights, and status sits below it at y minus 1.6 field heights.
			// For example, a field at y=530 with height 100 puts pleasePick at 660 and status at
			// 370. The banner then goes above pleasePick and Save below status.
			pleasePick.set(engine.width*0.2f, inputUsernameField.getBounds().y + inputUsernameField.getBounds().height*1.3f,
					engine.width*0.6f, engine.mindim*0.15f);
			status.set(engine.width*0.0f, inputUsernameField.getBounds().y - inputUsernameField.getBounds().height*1.6f,
					engine.width*1.0f, engine.mindim*0.14f);
			
			banner.set(engine.width*0.4f, pleasePick.bounds.y + pleasePick.bounds.height*1.02f,
					engine.width*0.2f, pleasePick.bounds.height, true);

			submit.set(engine.width*0.3f, status.bounds.y - engine.mindim*0.16f,
					engine.width*0.4f, engine.mindim*0.14f, false);
			
			// The height is scaled by the glitter region's aspect ratio so the sprite is not
			// stretched. The origin is centred so that rotate spins it in place at 86% of the
			// width, centred vertically in the status bar.
			spinner.setSize(engine.mindim*0.05f, engine.mindim*0.05f*
					((float)engine.game.assetProvider.glitter.getRegionHeight()/(float)engine.game.assetProvider.glitter.getRegionWidth()));
			spinner.setPosition(engine.width*0.86f-spinner.getWidth()*0.5f, status.bounds.y + status.bounds.height*0.5f-spinner.getHeight()*0.5f);
			spinner.setOrigin(spinner.getWidth()*0.5f, spinner.getHeight()*0.5f);
		} else {
			// Portrait
			inputUsernameField.set(engine.width*0.1f, engine.height*0.56f, engine.width*0.8f, engine.mindim*0.1f);
			inputUsernameField.setTopPadding(engine.mindim*0.035f);
		
			pleasePick.set(engine.width*0.02f, inputUsernameField.getBounds().y + inputUsernameField.getBounds().height*1.3f,
					engine.width*0.96f, engine.mindim*0.15f);
			status.set(engine.width*0.0f, inputUsernameField.getBounds().y - inputUsernameField.getBounds().height*1.6f,
					engine.width*1.0f, engine.mindim*0.14f);
			
			banner.set(engine.width*0.2f, pleasePick.bounds.y + pleasePick.bounds.height*1.2f,
					engine.width*0.6f, pleasePick.bounds.height, true);

			submit.set(engine.width*0.2f, status.bounds.y - engine.mindim*0.16f,
					engine.width*0.6f, engine.mindim*0.14f, false);
			
			spinner.setSize(engine.mindim*0.05f, engine.mindim*0.05f*
					((float)engine.game.assetProvider.glitter.getRegionHeight()/(float)engine.game.assetProvider.glitter.getRegionWidth()));
			spinner.setPosition(engine.width*0.86f-spinner.getWidth()*0.5f, status.bounds.y + status.bounds.height*0.5f-spinner.getHeight()*0.5f);
			spinner.setOrigin(spinner.getWidth()*0.5f, spinner.getHeight()*0.5f);
		}
		
		submit.setWobbleReact(true);
		banner.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		// The debounce runs before drawing so the flags read below match this frame's text.
		updateNameCheck(delta);
		
		batch.begin();
		
		engine.game.drawRegistrationBackground(batch, delta);
		
		batch.setColor(1,1,1,0.7f);
		
		// These are the same three conditions that updateInput checks before accepting a Save
		// press.
		if (usernameIsAvailable && !usernameTaken && !usernameCheckInProgress) {
			submit.render(batch, delta);
			engine.game.assetProvider.fontMain.setColor(1,1,1,1);
			submit.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		}
		
		engine.game.assetProvider.fontMain.setColor(0,0,0,1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		banner.render(batch, delta);
		pleasePick.render(batch, delta);
		pleasePick.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
		
		// Branch order matters: while a check is running, the length messages are not shown and
		// the field background is left as it was.
		if (usernameCheckInProgress) {
			engine.game.assetProvider.fontMain.setColor(0.7f, 0.7f, 0.25f, 1);
			availabilityMessage = "checking availability...";
		} else if (inputUsernameField.getContent().length() < 4) {
			engine.game.assetProvider.fontMain.setColor(0.7f, 0.25f, 0.25f, 1);
			availabilityMessage = "Username Too Short";
			inputUsernameField.setBackgroundColor(Color.WHITE);
		} else if (inputUsernameField.getContent().length() > 28) {
			engine.game.assetProvider.fontMain.setColor(0.7f, 0.25f, 0.25f, 1);
			availabilityMessage = "Username Too Long";
			inputUsernameField.setBackgroundColor(Color.WHITE);
		} else if (!usernameTaken) {
			engine.game.assetProvider.fontMain.setColor(0.2f, 1, 0.2f, 1);
			availabilityMessage = "Looking Good!";
			inputUsernameField.setBackgroundColor(Color.GREEN);
		} else {
			engine.game.assetProvider.fontMain.setColor(0.7f, 0.25f, 0.25f, 1);
			availabilityMessage = "Username Already Taken";
			inputUsernameField.setBackgroundColor(Color.WHITE);
		}
		status.render(batch, delta);
		status.renderText(batch, engine.game.assetProvider.fontMain, availabilityMessage, 0.65f);
		// The spinner is drawn only while checking. It turns at 300 degrees per second, and the
		// negative sign gives clockwise rotation.
		if (usernameCheckInProgress) {
			spinner.draw(batch, 1);
			spinner.rotate(-300.0f*delta);
		}
		
		inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta, engine.game.assetProvider.fontScaleSmall*1.1f);
		
		engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1);
		// textTermsY is also read by updateInput to place the tap area of the terms text, so input
		// uses the value from the last render.
		textTermsY = engine.height*0.24f;
		if (engine.landscape) {
			textTermsY = engine.height*0.14f;
		}
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
		engine.game.assetProvider.fontMain.draw(batch, engine.game.getPrivacyPolicyText(submit.label),
				engine.width*0.1f, textTermsY, engine.width*0.8f, Align.center, true);
		batch.end();
		
		// Restores the small scale after the extra-small terms text, so other screens get the
		// usual font size.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
	}
	
	/**
	 * Debounce: any edit resets the timer, so a request goes out only after nameCheckTMax seconds
	 * with no change, and never twice in a row for the same string unless it was edited between.
	 */
	private void updateNameCheck(float delta) {
		
		nameCheckT += delta;
		t += delta;

		// Subtracting instead of zeroing keeps the overshoot; at 1.15 with a maximum of 1.1, the
		// timer restarts at 0.05.
		if (nameCheckT >= nameCheckTMax) {
			nameCheckT -= nameCheckTMax;
			
			// A request goes out only when the text differs from the last string sent. Lengths are
			// not checked here, so too-short names are still sent.
			if (!inputUsernameField.getContent().equals(lastCheckedUsername)) {
				engine.netManager.checkUsernameAvailability(inputUsernameField.getContent(), false);
				lastCheckedUsername = inputUsernameField.getContent();
				usernameCheckInProgress = true;
			}
		}
		
		// An edit clears availability through setUsernameAvailability with resultKnown false. It
		// also marks a check as in progress, empties lastCheckedUsername so the new text will be
		// sent, and restarts the quiet period. Typing "abcd" and stopping therefore sends one
		// request 1.1 seconds after the last key.
		if (!lastFrameUsername.equals(inputUsernameField.getContent())) {
			setUsernameAvailability(inputUsernameField.getContent(), false, false);
			usernameCheckInProgress = true;
			lastCheckedUsername = "";
			nameCheckT = 0;
		}
		
		// An out-of-range length forces usernameIsAvailable to false, so Save stays hidden even if
		// the server reported the name as free.
		if (inputUsernameField.getContent().length() < 4) {
			usernameIsAvailable = false;
		} else if (inputUsernameField.getContent().length() > 28) {
			usernameIsAvailable = false;
		}
		
		lastFrameUsername = inputUsernameField.getContent();
	}

	@Override
	public void updateInput(float delta) {
		if (inputUsernameField.updateInput(Gdx.graphics.getDeltaTime(), false)) {
			
		}
		
		// The && is evaluated left to right, so submit.checkInput() runs every frame whatever the
		// flags are.
		if (submit.checkInput() && usernameIsAvailable && !usernameTaken && !usernameCheckInProgress) {
			Gdx.input.setOnscreenKeyboardVisible(false);
			validateAndSubmit();
			
		} else if (Gdx.input.justTouched() && Gdx.input.getY() > (engine.height - textTermsY) && Gdx.input.getY() < (engine.height - textTermsY) + engine.mindim*0.08f && Gdx.input.getX() > engine.width*0.15f
				&& Gdx.input.getX() < engine.width*0.85f ) { 
			// Gdx.input's y grows downward, so engine.height - textTermsY turns the bottom-up text
			// position into screen coordinates. For example, height 1000 and textTermsY 240 accept
			// taps from y=760 to 760 plus 0.08 of mindim, between 15% and 85% of the width.
			engine.actionResolver.goToTermsOfService();
		}
		
	}
	
	public void validateAndSubmit() {
		// The length check applies to the trimmed text, while render and updateNameCheck measure
		// the untrimmed content.
		String username = inputUsernameField.getContent().trim();

		// Validate username length
		if (username.length() >= 4 && username.length() <= 28) {
			// For an official user nothing is sent and no message is shown.
			if (!engine.connectionManager.isOFFICIAL_USER()) {
				engine.connectionManager.setUsername(username);
				// The account is created with Facebook authentication, using a password that
				// makeFacebookPassword derives from the Facebook id.
				engine.netManager.createAccount(username, engine.connectionManager.getDeviceEmail(), engine.netManager.makeFacebookPassword(engine.connectionManager.getFacebookId()), ConnectionManager.AuthType.FACEBOOK, false, engine.connectionManager.getFacebookId());
			}
		} else {
			engine.alertManager.alert("Username must be between 4 and 28 characters.");	
		}
	}

	@Override
	public void close() {
		super.close();
		// Clears libGDX's global input processor when the screen closes.
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void dispose() {
		
	}

	/**
	 * Called with resultKnown false on every edit to clear availability; only a server result with
	 * resultKnown true for the name last sent ends the check and sets usernameTaken.
	 */
	public void setUsernameAvailability(String username, boolean usernameIsAvailable, boolean resultKnown) {
		// An answer is ignored unless it is for the last name sent, after trimming. Because every
		// edit empties lastCheckedUsername, a late reply for older text is dropped and cannot mark
		// the new text.
		if (resultKnown && !lastCheckedUsername.trim().equals(username)) {
			return;
		}
		this.usernameIsAvailable = usernameIsAvailable;
		if (resultKnown) {
			usernameCheckInProgress = false;
			// taken is simply the opposite of available, and is set only when the result is known.
			usernameTaken = usernameIsAvailable ? false : true;
		}
	}
}
