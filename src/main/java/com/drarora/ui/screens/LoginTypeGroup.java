/*
 * A sign-up screen with username, email and password fields, a Facebook sign-in button and a Next
 * button. Its fields are checked every frame, and Next can store the registration and move to the
 * avatar birthday step. render first calls updateNameCheck, which checks email and password
 * locally and sends the username to netManager once the text has stayed the same for nameCheckTMax
 * seconds; the reply comes back through setUsernameAvailability. usernameIsAvailable,
 * usernameTaken, usernameCheckInProgress, emailValid and pwValid are shared by these methods and
 * decide whether Next is drawn and whether a tap on it is acted on. init must run before open,
 * render or updateInput, because it creates every widget they use and calls open itself.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.elements.Button;

public class LoginTypeGroup extends ScreenBase {
	EngineController engine;
	Button signUpFacebook;
	Button signUpEmail;
	Button submit;
	float textY;
	InputField inputUsernameField;
	InputField inputEmailField;
	InputField inputPasswordField;
	boolean emailValid;
	boolean pwValid;
	/**
	 * Every setUsernameAvailability call overwrites this, and updateNameCheck forces it false each
	 * frame while the name is shorter than 4 or longer than 28 characters.
	 */
	boolean usernameIsAvailable;
	/**
	 * Changes only when a server reply for the last name sent is accepted, so a local reset after
	 * an edit keeps the previous reply's verdict.
	 */
	boolean usernameTaken;
	Sprite spinner;
	/**
	 * Set when the username is edited or sent, and cleared only by an accepted server reply; while
	 * it is true the spinner replaces the username mark and Next is hidden.
	 */
	boolean usernameCheckInProgress;
	String welcomeString;
	String availabilityMessage;
	boolean initialized;
	float t;
	Button usernameCheck;
	Button emailCheck;
	Button pwCheck;
	/**
	 * The name most recently sent for checking. It is cleared to "" on every edit so the same text
	 * can be sent again, and replies for any other name are dropped.
	 */
	String lastCheckedUsername;
	/**
	 * Seconds since the last edit or send; nameCheckTMax, set to 1.1 in init, is the wait before a
	 * name is sent.
	 */
	float nameCheckT;
	float nameCheckTMax;
	/**
	 * Username text seen at the end of the previous frame, used to spot edits.
	 */
	String lastFrameUsername;
	String lastFrameEmail;
	String lastFramePw;
	
	public LoginTypeGroup(EngineController engine) {
		super(engine);
		this.engine = engine;
	}
	
	@Override
	public void init() {
		initialized = true;
		Color colorGreenish = engine.specializer.specializedColors.get(0);
		Color colorReddish = engine.specializer.specializedColors.get(1);

		// These bounds are placeholders; open, which init calls last, sets the final size and
		// position for the current orientation.
		submit = new Button(engine, engine.width * .2f, engine.height * .17f, engine.width * .6f, engine.height * .12f, false);
		submit.setTexture(engine.game.assetProvider.buttonShaded);
		submit.setColor(colorReddish);
		submit.setColorDepressed(new Color(.4f - .05f, .4f - .05f, .4f - .05f, 1));
		submit.setWobbleReact(true);
		submit.setLabel("Next");
		submit.setSound(engine.game.assetProvider.buttonSound);
		
		// The three mark buttons start as red x-marks, which matches the validity flags being set
		// false further down.
		usernameCheck = new Button(engine, engine.width * .2f, engine.height * .17f, engine.width * .6f, engine.height * .12f, true);
		usernameCheck.setTexture(engine.game.assetProvider.xmark);
		usernameCheck.setWobbleReact(true);
		usernameCheck.setSound(engine.game.assetProvider.buttonSound);
		usernameCheck.setColor(Color.RED);
		
		emailCheck = new Button(engine, engine.width * .2f, engine.height * .17f, engine.width * .6f, engine.height * .12f, true);
		emailCheck.setTexture(engine.game.assetProvider.xmark);
		emailCheck.setWobbleReact(true);
		emailCheck.setSound(engine.game.assetProvider.buttonSound);
		emailCheck.setColor(Color.RED);
		
		pwCheck = new Button(engine, engine.width * .2f, engine.height * .17f, engine.width * .6f, engine.height * .12f, true);
		pwCheck.setTexture(engine.game.assetProvider.xmark);
		pwCheck.setWobbleReact(true);
		pwCheck.setSound(engine.game.assetProvider.buttonSound);
		pwCheck.setColor(Color.RED);

		signUpFacebook = new Button(engine, engine.width * .1f, engine.height * .74f - engine.height * .1f * 0f, engine.width * .8f, engine.height * .12f, false);
		signUpFacebook.setTexture(engine.game.assetProvider.buttonShaded);
		signUpFacebook.setIcon(engine.game.assetProvider.friendsFacebook);
		signUpFacebook.setIconShrinker(.2f);
		signUpFacebook.setExtraIconSpacer(engine.mindim * .1f);
		signUpFacebook.setColor(new Color(.3f, .63f, 1, 1));
		signUpFacebook.setColorDepressed(new Color(.4f - .05f, .4f - .05f, .4f - .05f, 1));
		signUpFacebook.setWobbleReact(true);
		signUpFacebook.setLabel("Facebook Sign-in");
		signUpFacebook.setSound(engine.game.assetProvider.buttonSound);
		signUpFacebook.setTextAlignment(1);
		
		inputUsernameField = new InputField(engine);
		inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		inputUsernameField.set(engine.width * .1f, engine.height * .56f, engine.width * .5f, engine.mindim * .14f);
		inputUsernameField.setPlaceholderContent("username");
		// 28 matches the upper username limit used in updateNameCheck, setUsernameAvailability and
		// validateAndSubmit.
		inputUsernameField.setMaxChars(28);
		inputUsernameField.setNormalFontColor(new Color(0,0,0,1));
		inputUsernameField.setPlaceholderFontColor(new Color(0,0,0,.4f));
		
		inputEmailField = new InputField(engine);
		inputEmailField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		inputEmailField.set(engine.width * .1f, engine.height * .44f, engine.width * .5f, engine.mindim * .14f);
		inputEmailField.setPlaceholderContent("email");
		inputEmailField.setNormalFontColor(new Color(0,0,0,1));
		inputEmailField.setPlaceholderFontColor(new Color(0,0,0,.4f));
		inputEmailField.setFont(engine.game.assetProvider.fontMain);
		// The field is prefilled from connectionManager's device email. If that text is non-empty,
		// the first updateNameCheck finds it different from lastFrameEmail ("") and marks the
		// field right away.
		inputEmailField.setContent(engine.connectionManager.getDeviceEmail());
		
		inputPasswordField = new InputField(engine);
		inputPasswordField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		inputPasswordField.set(engine.width * .1f, engine.height * .32f, engine.width * .5f, engine.mindim * .14f);
		inputPasswordField.setPasswordField(true);
		inputPasswordField.setPlaceholderContent("password");
		// 18 matches the upper password limit checked in updateNameCheck and validateAndSubmit.
		inputPasswordField.setMaxChars(18);
		inputPasswordField.setNormalFontColor(new Color(0,0,0,1));
		inputPasswordField.setPlaceholderFontColor(new Color(0,0,0,.4f));
		
		pwValid = false;
		emailValid = false;
		usernameIsAvailable = false;
		usernameTaken = false;
		usernameCheckInProgress = false;
		
		welcomeString = "";
		availabilityMessage = "";
		
		spinner = new Sprite (engine.game.assetProvider.glitter);
		spinner.setColor(Color.GREEN);
		spinner.setSize(engine.mindim * .05f, engine.mindim * .05f);
		
		lastCheckedUsername = "";
		lastFrameUsername ="";
		lastFrameEmail ="";
		lastFramePw ="";
		
		nameCheckTMax = 1.1f;
		
		open();
	}
	
	/**
	 * Called once per frame from render. The name is sent only after it has stayed unedited for a
	 * full interval, so typing does not trigger a request per keystroke.
	 */
	private void updateNameCheck(float delta)
	{
		nameCheckT += delta;
		t += delta;
		if(nameCheckT >= nameCheckTMax)
		{
			// Subtracting rather than zeroing keeps the overshoot: nameCheckT 1.15 with a max of
			// 1.1 leaves 0.05.
			nameCheckT -= nameCheckTMax;
			// The same username is not sent twice in a row unless the text was edited in between;
			// the reply is expected to arrive through setUsernameAvailability with check set to true.
			if(!inputUsernameField.getContent().equals(lastCheckedUsername))
			{
				engine.netManager.checkUsernameAvailability(inputUsernameField.getContent(), false);
				lastCheckedUsername = inputUsernameField.getContent();
				usernameCheckInProgress = true;
			}
		}
		// This runs after the send block. If an edit lands in the same frame the timer fires,
		// lastCheckedUsername is cleared here, the reply for the name just sent is dropped, and
		// the name is sent again after another full 1.1 s.
		if(!lastFrameUsername.equals(inputUsernameField.getContent()))
		{
			setUsernameAvailability(inputUsernameField.getContent(), false, false);
			usernameCheckInProgress = true;
			lastCheckedUsername = "";
			nameCheckT = 0;
		}
		// A length rule that overrides any server reply. A 3-character name stays unavailable even
		// if the server said it was free.
		if(inputUsernameField.getContent().length() < 4)
		{
			usernameIsAvailable = false;
		}
		else if(inputUsernameField.getContent().length() > 28)
		{
			usernameIsAvailable = false;
		}
		lastFrameUsername = inputUsernameField.getContent();
		if(!lastFrameEmail.equals(inputEmailField.getContent()))
		{
			if(inputEmailField.getContent().contains("@") && inputEmailField.getContent().contains("."))
			{
				emailCheck.setTexture(engine.game.assetProvider.challengeCompleted);
				emailCheck.setColor(Color.GREEN);
				emailValid = true;
			}
			else
			{
				emailCheck.setTexture(engine.game.assetProvider.xmark);
				emailCheck.setColor(Color.RED);
				emailValid = false;
			}
		}
		if(!lastFramePw.equals(inputPasswordField.getContent()))
		{
			// Same 6 to 18 range that validateAndSubmit enforces: 5 characters gives a red x, 6 a
			// green check.
			if(inputPasswordField.getContent().length() >= 6 && inputPasswordField.getContent().length() <= 18)
			{
				pwCheck.setTexture(engine.game.assetProvider.challengeCompleted);
				pwCheck.setColor(Color.GREEN);
				pwValid = true;
			}
			else
			{
				pwCheck.setTexture(engine.game.assetProvider.xmark);
				pwCheck.setColor(Color.RED);
				pwValid = false;
			}
		}
	}
	
	/**
	 * Called with check false for a local reset on every edit, and with check true once a server
	 * answer arrives for the name last sent; only the latter changes usernameTaken and ends the
	 * spinner.
	 */
	public void setUsernameAvailability(String username, boolean isAvailable, boolean check)
	{
		// Drops a reply whose name does not match the trimmed last-sent name. If "alice" was sent
		// and the user then typed "alice2", lastCheckedUsername is "" and the late reply for
		// "alice" is ignored.
		if(check == true && !lastCheckedUsername.trim().equals(username))
		{
			return;
		}
		usernameIsAvailable = isAvailable;
		if(check == true)
		{
			usernameCheckInProgress = false;
			usernameTaken = !isAvailable;
		}
		// Green needs both no taken verdict and a length of 4 to 28. On a local reset
		// usernameTaken still holds the last reply's value, so a name the server called taken
		// keeps its red x until a new reply arrives.
		if(!usernameTaken)
		{
			if(inputUsernameField.getContent().length() >= 4 && inputUsernameField.getContent().length() <= 28)
			{
				usernameCheck.setTexture(engine.game.assetProvider.challengeCompleted);
				usernameCheck.setColor(Color.GREEN);
			}
			else
			{
				usernameCheck.setTexture(engine.game.assetProvider.xmark);
				usernameCheck.setColor(Color.RED);
			}
		}
		else
		{
			usernameCheck.setTexture(engine.game.assetProvider.xmark);
			usernameCheck.setColor(Color.RED);
		}
	}
	
	@Override
	public void open() {
		super.open();
		// Sets the small font scale as the baseline; render also ends by restoring it.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		float scaleY = engine.game.assetProvider.fontScaleSmall * 1f;
		float buttonHeight = engine.mindim * .12f;
		// Rows are spaced 1.2 button heights apart. The fields sit 1.5, 2.5 and 3.5 steps below
		// textY and Next sits at 4.8. With mindim 1000, buttonHeight is 120, a step is 144, and
		// the username field sits at textY - 216.
		float buttonHeightOffsetAlter = buttonHeight * 1.2f;
		float textWidth = engine.mindim * .88f;
		// In landscape the fields are centred at textWidth (0.88 mindim) wide with larger text. In
		// portrait they start at 5% of the width and span 80% of it.
		if(engine.landscape)
		{
			textY = engine.height * .8f;
			submit.set(engine.width * .35f, textY - 4.8f * buttonHeightOffsetAlter, engine.width * .3f, buttonHeight * 1.2f, false);
			signUpFacebook.set(engine.width * .5f - textWidth * .5f, textY + engine.mindim * .02f, textWidth, buttonHeight * 1.2f, false);
			inputUsernameField.set(engine.width * .5f - textWidth * .5f, textY - 1.5f * buttonHeightOffsetAlter, textWidth, buttonHeight);
			inputEmailField.set(engine.width * .5f - textWidth * .5f, textY - 2.5f * buttonHeightOffsetAlter, textWidth, buttonHeight);
			inputPasswordField.set(engine.width * .5f - textWidth * .5f, textY - 3.5f * buttonHeightOffsetAlter, textWidth, buttonHeight);
			signUpFacebook.setIconShrinker(.12f);
			signUpFacebook.setExtraIconSpacer(engine.mindim * .04f);
			signUpFacebook.setIgnoreIconForText(true);
			inputUsernameField.setTopPadding(engine.mindim * .04f);
			inputPasswordField.setTopPadding(engine.mindim * .04f);
			inputEmailField.setTopPadding(engine.mindim * .04f);
			inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleSmall * 1.2f);
			inputPasswordField.setFontScale(engine.game.assetProvider.fontScaleSmall * 1.2f);
			inputEmailField.setFontScale(engine.game.assetProvider.fontScaleSmall * 1.2f);
		}
		else
		{
			textY = engine.height * .72f;
			submit.set(engine.width * .2f, textY- 4.8f * buttonHeightOffsetAlter, engine.width * .6f, buttonHeight * 1.2f, false);
			signUpFacebook.set(engine.width * .5f - textWidth * .5f, textY + engine.mindim * .02f, textWidth, buttonHeight * 1.2f, false);
			inputUsernameField.set(engine.width * .05f, textY - 1.5f * buttonHeightOffsetAlter, engine.width * .8f, buttonHeight);
			inputEmailField.set(engine.width * .05f, textY- 2.5f * buttonHeightOffsetAlter, engine.width * .8f, buttonHeight);
			inputPasswordField.set(engine.width * .05f, textY- 3.5f * buttonHeightOffsetAlter, engine.width * .8f, buttonHeight);
			signUpFacebook.setIconShrinker(.2f);
			signUpFacebook.setExtraIconSpacer(engine.mindim * .02f);
			signUpFacebook.setIgnoreIconForText(false);
			inputUsernameField.setTopPadding(engine.mindim * .05f);
			inputPasswordField.setTopPadding(engine.mindim * .05f);
			inputEmailField.setTopPadding(engine.mindim * .05f);
			inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleSmall * .98f);
			inputPasswordField.setFontScale(engine.game.assetProvider.fontScaleSmall  * .98f);
			inputEmailField.setFontScale(engine.game.assetProvider.fontScaleSmall  * .98f);
		}
		// Each mark is a square as tall as its field, placed right of the field after a gap of 1%
		// of the field's width. It must run after the fields are placed above.
		usernameCheck.set(inputUsernameField.getBounds().x + inputUsernameField.getBounds().width * 1.01f, inputUsernameField.getBounds().y, inputUsernameField.getBounds().height, inputUsernameField.getBounds().height, true);
		emailCheck.set(inputEmailField.getBounds().x + inputEmailField.getBounds().width * 1.01f, inputEmailField.getBounds().y, inputEmailField.getBounds().height, inputEmailField.getBounds().height, true);
		pwCheck.set(inputPasswordField.getBounds().x + inputPasswordField.getBounds().width * 1.01f, inputPasswordField.getBounds().y, inputPasswordField.getBounds().height, inputPasswordField.getBounds().height, true);
		// The spinner copies the username mark's drawn bounds and rotates about its centre, so it
		// appears exactly where the mark would.
		spinner.setSize(usernameCheck.drawBounds.width, usernameCheck.drawBounds.height);
		spinner.setPosition(usernameCheck.drawBounds.x, usernameCheck.drawBounds.y);
		spinner.setOrigin(spinner.getWidth() * .5f, spinner.getHeight() * .5f);
		signUpFacebook.setWobbleReact(true);
		submit.setWobbleReact(true);
	}
	
	@Override
	public void render(SpriteBatch batch, float delta) {
		// State is updated before drawing, so this frame already shows the latest text's validity.
		updateNameCheck(delta);
		batch.begin();
		engine.game.drawRegistrationBackground(batch, delta);
		batch.setColor(1,1,1,.7f);
		// The same five-part test that updateInput applies to a tap, so Next is drawn only when
		// tapping it would be acted on.
		if(usernameIsAvailable && usernameTaken == false && usernameCheckInProgress == false && emailValid && pwValid)
		{
			submit.render(batch, delta);
			engine.game.assetProvider.fontMain.setColor(1,1,1,1);
			submit.renderText(batch, engine.game.assetProvider.fontMain, .66f, engine.game.assetProvider.fontScaleLarge);

		}
		if(usernameCheckInProgress)
		{
			spinner.draw(batch, 1);
			// A negative angle turns the sprite clockwise at 300 degrees per second.
			spinner.rotate(-300 * delta);
		}
		else
		{
			batch.setColor(1,1,1,1);
			usernameCheck.render(batch, delta);
		}
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		signUpFacebook.render(batch, delta);
		signUpFacebook.renderText(batch, engine.game.assetProvider.fontMain, .62f, engine.game.assetProvider.fontScaleMedium);
		engine.game.assetProvider.fontMain.setColor(0.3f,0.3f,0.3f,1);
		// fontMain's scale is shared state: large for "Or" and the message, medium for the fields,
		// and small again at the end to match open.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
		if(engine.landscape)
		{
			engine.game.assetProvider.fontMain.draw(batch, "Or", engine.width * .1f, textY, engine.width*.8f, 1, true);
		}
		else
		{
			engine.game.assetProvider.fontMain.draw(batch, "Or", engine.width * .1f, textY, engine.width*.8f, 1, true);
		}
		batch.setColor(1,1,1,1);
		emailCheck.render(batch, delta);
		pwCheck.render(batch, delta);
		if(engine.landscape)
		{
			engine.game.assetProvider.fontMain.draw(batch, availabilityMessage, engine.width * .1f, .53f * engine.height, engine.width*.8f, 1, true);
		}
		else
		{
			engine.game.assetProvider.fontMain.draw(batch, availabilityMessage, engine.width * .1f, .5f * engine.height, engine.width*.8f, 1, true);
		}
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		batch.setColor(1,1,1,1);
		// The input fields are drawn last so they sit above the other elements.
		inputEmailField.render(batch, engine.game.assetProvider.fontMain, delta);
		inputPasswordField.render(batch, engine.game.assetProvider.fontMain, delta);
		inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta);
		batch.end();
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
	}
	@Override
	public void updateInput(float delta)
	{
		// once a field has taken the input, the following fields are told so
		boolean inputTaken = false;
		// Uses Gdx.graphics.getDeltaTime() rather than the delta parameter. The fields are polled
		// in the order username, password, email, and each is told whether an earlier one has
		// already taken the input.
		if(inputUsernameField.updateInput(Gdx.graphics.getDeltaTime(), false))
		{
			inputTaken = true;
		}
		if(inputPasswordField.updateInput(Gdx.graphics.getDeltaTime(), inputTaken))
		{
			inputTaken = true;
		}
		if(inputEmailField.updateInput(Gdx.graphics.getDeltaTime(), inputTaken))
		{
			inputTaken = true;
		}
		// Facebook is checked first, and the else-if means submit is not polled in a frame when
		// Facebook fires.
		if(signUpFacebook.checkInput())
		{
			engine.actionResolver.signUpFacebook();
			engine.startWaitingOverlay("connecting to facebook...");
		}
		else if(submit.checkInput())
		{
			// The tap is acted on only under the same condition that makes render draw the button.
			if(usernameIsAvailable && usernameTaken == false && usernameCheckInProgress == false && emailValid && pwValid)
			{
				Gdx.input.setOnscreenKeyboardVisible(false);
				validateAndSubmit();
			}
		}
		
	}
	@Override
	public void close()
	{
		super.close();
		// Clears Gdx's input processor when the screen closes.
		Gdx.input.setInputProcessor(null);
	}
	@Override
	public void dispose() {
	}
	
	public void validateAndSubmit()
	{
		// The username is trimmed here but not in updateNameCheck's length test. "abc " counts as
		// 4 characters there but 3 here, so it fails with the length alert.
		String usernameContent = inputUsernameField.getContent().trim();
		if(usernameContent.length() >= 4 && usernameContent.length() <= 28)
		{
			if(inputPasswordField.getContent().length() >= 6 && inputPasswordField.getContent().length() <= 18)
			{
				if(inputEmailField.getContent().contains("@") && inputEmailField.getContent().contains("."))
				{
					// When isOFFICIAL_USER() returns true, the method ends with neither an alert
					// nor a transition.
					if(!engine.connectionManager.isOFFICIAL_USER())
					{
						// usernameTaken reflects the last accepted server reply, not a fresh
						// check.
						if(usernameTaken)
						{
							engine.alertManager.alert("Username is already taken");
						}
						else
						{
							// Stores the trimmed name with the raw email and password as an EMAIL
							// registration, then moves to the AVATAR_BIRTHDAY state.
							engine.netManager.storeAccountReg(usernameContent, inputEmailField.getContent(), inputPasswordField.getContent(), ConnectionManager.AuthType.EMAIL, false, "none");
							engine.transitionManager.transitionTo(EngineController.EngineStateType.AVATAR_BIRTHDAY, false);
						}
					}
				}
				else
				{
					engine.alertManager.alert("Please enter a valid email adress -- this is necessary in case you forget your password.");
				}
			}
			else
			{
				engine.alertManager.alert("Password must be between 6 and 18 characters.");
			}
		}
		else
		{
			engine.alertManager.alert("Username must be between 4 and 28 characters.");
		}
	}
	
	/**
	 * Becomes true on the first init and is not reset anywhere in this class.
	 */
	public boolean hasBeenInitialized()
	{
		return initialized;
	}
}
