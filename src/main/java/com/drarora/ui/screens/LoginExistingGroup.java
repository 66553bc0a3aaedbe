/*
 * Login screen for existing accounts, with username and password fields, a submit button and a
 * Facebook sign-in button. init() builds the widgets with provisional positions, then calls
 * open(), which places them in a column centered on screen and sized from mindim. Each frame the
 * username field takes input before the password field, and its result is passed to the password
 * field's update. The Facebook button is checked before submit, so at most one of the two acts per
 * frame. Submission rejects the username "guest" locally and otherwise hands the credentials to
 * the network manager.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.elements.Button;

public class LoginExistingGroup extends ScreenBase{

	Button signUpFacebook;
	Button submit;
	
	InputField inputUsernameField;
	InputField inputPasswordField;
	
	public LoginExistingGroup(EngineController engine) {
		super(engine);
		game = engine;
	}

	/**
	 * Holds the same EngineController given to super. The code uses it and the inherited engine
	 * interchangeably.
	 */
	EngineController game;

	@Override
	public void init() {

		Color login0 = game.specializer.specializedColors.get(0);
		Color login1 = game.specializer.specializedColors.get(1);
		
		// These positions and sizes are replaced by the layout in open(), which init() calls at
		// its end.
		submit = new Button(game, game.width * 0.25f, game.height * 0.42f, game.width * 0.5f, game.height * 0.1f, false);
		submit.setTexture(game.game.assetProvider.buttonShaded);
		submit.setColor(login1);
		submit.setColorDepressed(new Color(0f, 0.35f, 0f, 1f));
		submit.setWobbleReact(true);
		submit.setLabel( "Login");
		submit.setSound(game.game.assetProvider.buttonSound);
		
		signUpFacebook = new Button(game, game.width * 0.1f, game.height * 0.74f, game.width * 0.8f, game.height * 0.12f, false);
		signUpFacebook.setTexture(game.game.assetProvider.buttonShaded);
		signUpFacebook.setIcon(game.game.assetProvider.friendsFacebook);
		signUpFacebook.setIconShrinker(0.2f);
		signUpFacebook.setColor(new Color(0.3f, 0.63f, 1f, 1f));
		signUpFacebook.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		signUpFacebook.setWobbleReact(true);
		signUpFacebook.setLabel("Facebook Sign-in");
		signUpFacebook.setSound(game.game.assetProvider.buttonSound);
		signUpFacebook.setTextAlignment(Align.center);
		
		inputUsernameField = new InputField(game);
		inputUsernameField.setBackgroundTextureRegion(game.game.assetProvider.buttonShaded);
		inputUsernameField.set(game.width * 0.1f, game.height * 0.65f, game.width * 0.8f, game.width * 0.1f);
		inputUsernameField.setPlaceholderContent("username");
		// The username is limited to 28 characters and the password (below) to 18.
		inputUsernameField.setMaxChars(28);
		inputUsernameField.setNormalFontColor(new Color(0,0,0,1));
		inputUsernameField.setPlaceholderFontColor(new Color(0,0,0,0.4f));
		
		inputPasswordField = new InputField(game);
		inputPasswordField.setBackgroundTextureRegion(game.game.assetProvider.buttonShaded);
		inputPasswordField.set(game.width * 0.1f, game.height * 0.55f, game.width * 0.8f, game.width * 0.1f);
		// Turns on password mode for this field.
		inputPasswordField.setPasswordField(true);
		inputPasswordField.setPlaceholderContent("password");
		inputPasswordField.setMaxChars(18);
		inputPasswordField.setNormalFontColor(new Color(0,0,0,1));
		inputPasswordField.setPlaceholderFontColor(new Color(0,0,0,0.4f));
		
		open();
	}
	
	@Override
	public void open(){
		game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);
		
		// Layout example with mindim 1000 and height 1600: buttonsHeight is 1280, buttonSize 120
		// and stride 144. That puts Facebook at y=1280, username at 1092.8, password at 948.8 and
		// submit at 704. Fields are 880 wide and buttons 704, all centered horizontally.
		float buttonsHeight = (engine.height * 0.80f);
		float buttonSize = (engine.mindim * 0.1200f);
		float buttonStride = buttonSize * 1.2f;
		float buttonsWidth = (engine.mindim * 0.88f);

		// The two branches differ only in the fields' top padding.
		if(game.landscape){
			submit.set(game.width * 0.5f - buttonsWidth * 0.4f, buttonsHeight - buttonStride * 4f, buttonsWidth * 0.8f, buttonSize * 1.14f, false);
			signUpFacebook.set(game.width * 0.5f - buttonsWidth * 0.4f, buttonsHeight - buttonStride * 0f, buttonsWidth * 0.8f, buttonSize * 1.14f, false);
			inputUsernameField.set(game.width * 0.5f - buttonsWidth * 0.5f, buttonsHeight - buttonStride * 1.3f, buttonsWidth, buttonSize);
			inputPasswordField.set(game.width * 0.5f - buttonsWidth * 0.5f, buttonsHeight - buttonStride * 2.3f, buttonsWidth, buttonSize);
			inputUsernameField.setTopPadding(game.mindim * 0.035f);
			inputPasswordField.setTopPadding(game.mindim * 0.035f);
		}else{
			submit.set(game.width * 0.5f - buttonsWidth * 0.4f, buttonsHeight - buttonStride * 4f, buttonsWidth * 0.8f, buttonSize * 1.14f, false);
			signUpFacebook.set(game.width * 0.5f - buttonsWidth * 0.4f, buttonsHeight - buttonStride * 0f, buttonsWidth * 0.8f, buttonSize * 1.14f, false);
			inputUsernameField.set(game.width * 0.5f - buttonsWidth * 0.5f, buttonsHeight - buttonStride * 1.3f, buttonsWidth, buttonSize);
			inputPasswordField.set(game.width * 0.5f - buttonsWidth * 0.5f, buttonsHeight - buttonStride * 2.3f, buttonsWidth, buttonSize);
			inputUsernameField.setTopPadding(game.mindim * 0.04f);
			inputPasswordField.setTopPadding(game.mindim * 0.04f);
		}
		
		// Wobble is turned on again on every open.
		signUpFacebook.setWobbleReact(true);
		submit.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		batch.begin();
		game.game.drawRegistrationBackground(batch, delta);
		
		batch.setColor(1f, 1f, 1f, 1f);

		submit.render(batch, delta);
		
		game.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		submit.renderText(batch, game.game.assetProvider.fontMain, 0.63f, game.game.assetProvider.fontScaleMedium);
		signUpFacebook.render(batch, delta);
		signUpFacebook.renderText(batch, game.game.assetProvider.fontMain, 0.62f, game.game.assetProvider.fontScaleMedium);
		batch.setColor(1f, 1f, 1f, 1f);
		
		// The password field is drawn before the username field.
		inputPasswordField.render(batch, game.game.assetProvider.fontMain, delta);
		inputUsernameField.render(batch, game.game.assetProvider.fontMain, delta);
		
		batch.end();
		
		// Leaves the main font at the small scale after drawing.
		game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);
	}

	@Override
	public void updateInput(float delta) {
		// Uses the frame delta from Gdx.graphics instead of the delta parameter.
		boolean parentConsumed = inputUsernameField.updateInput(Gdx.graphics.getDeltaTime(), false);
		inputPasswordField.updateInput(Gdx.graphics.getDeltaTime(), parentConsumed);

		// Because of the else-if, submit is not checked in a frame where the Facebook button
		// fires. The waiting overlay starts right after the sign-up request.
		if(signUpFacebook.checkInput()){
			game.actionResolver.signUpFacebook();
			engine.startWaitingOverlay("connecting to facebook...");
		}else if(submit.checkInput()){
			// Hides the on-screen keyboard before sending.
			Gdx.input.setOnscreenKeyboardVisible(false);
			attemptSubmission();
		}
	}
	
	public void attemptSubmission(){
		// An exact, case-sensitive match, so only "guest" itself is rejected with an alert and
		// nothing is sent.
		if(inputUsernameField.getContent().equals("guest")){
			game.alertManager.alert("The username guest is already taken");
		}else{
			game.netManager.loginSfsExistingEmail(inputUsernameField.getContent(), inputPasswordField.getContent(), false);
		}
	}

	@Override
	public void close() {
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void dispose() {
		
	}

}
