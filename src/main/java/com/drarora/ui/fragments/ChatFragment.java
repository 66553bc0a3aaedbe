/*
 * Runs the room chat panel. init styles the field and send button and lays them out. open lays
 * them out again and rebuilds the scroller from the room's current chats, while addChatMessage
 * appends live lines and trims the oldest. Each frame, render syncs enteringMessage with the
 * field's focus and moves the field and button together. updateInput then routes touches in a
 * fixed order: the send button, a tap outside to dismiss, the field, and finally the scroller, but
 * only while the field is idle.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

/**
 * The current room's chat: a scroller of chat lines over the room and a text field with a send
 * button. In portrait the lines take the top half and the field sits above the ad; in landscape
 * both take the left half. Room events arrive while loading, so the content calls do nothing
 * until init has run; open() then loads everything the room already holds.
 */
public class ChatFragment extends FragmentBase {

	// Oldest lines are dropped past this many, so a busy room does not grow the pane forever.
	static final int MAX_CHAT_LINES = 80;

	Pane chatPane;
	InputField textField;
	Button chat;
	float textFieldHeight;
	float restFieldY;
	boolean enteringMessage;

	public ChatFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
		chatPane = new Pane(engine);
		textField = new InputField(engine);
		chat = new Button(engine, 0, 0, 1, 1, true);
	}

	@Override
	public void init() {
		super.init();

		textField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		textField.setPlaceholderContent("Say something to the room");
		textField.setMaxChars(165);

		chat.setTexture(engine.game.assetProvider.chatChat);
		chat.setColor(new Color(1f, 1f, 1f, 1f));
		chat.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		chat.setWobbleReact(true);
		chat.setSound(engine.game.assetProvider.buttonSound);

		setBounds();
	}

	private void setBounds() {
		// Sizes come from the smaller screen side. At mindim 1080 the field is 118.8 high and the
		// bar 84.24, so on a 1080x1920 portrait screen the lines span y 960 up to 1835.76.
		textFieldHeight = engine.mindim * 0.11f;
		float barHeight = engine.mindim * 0.078f;
		if (engine.landscape) {
			currentBounds.set(0f, textFieldHeight, engine.width * 0.5f, engine.height - textFieldHeight);
			restFieldY = 0f;
			textField.set(engine.width * 0.005f, restFieldY, engine.width * 0.49f, textFieldHeight);
		}
		else {
			// The lines fill the top half below the room header bar; the home stage sits between
			// them and the field.
			currentBounds.set(0f, engine.height * 0.5f, engine.width, engine.height * 0.5f - barHeight);
			restFieldY = engine.getAdHeight();
			textField.set(engine.width * 0.01f, restFieldY, engine.width * 0.98f, textFieldHeight);
		}
		textField.setTopPadding(engine.mindim * 0.03f);
		// The button sits at 89% of the field's width, is 80% of the field's height and starts 10%
		// above its bottom, so it is vertically centred in the field.
		chat.set(textField.getX() + textField.getBounds().width * 0.89f, textField.getY() + textFieldHeight * 0.1f, textFieldHeight * 0.8f, textFieldHeight * 0.8f, true);
		// Runs after the field and button have their final bounds.
		setInputBounds();
	}

	@Override
	public void open(boolean topmost) {
		super.open(topmost);
		// Layout is recomputed on every open because orientation and ad height are read from the
		// engine each time.
		setBounds();
		loadContents();
	}

	@Override
	public void close() {
		super.close();
		if (enteringMessage) {
			removeKeyboardFocus();
		}
	}

	/**
	 * Rebuilds the pane from the messages the current room holds and jumps to the newest line.
	 */
	@Override
	public void loadContents() {
		if (!initialized) {
			return;
		}
		scroller.clear();
		scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
		scroller.initChatPane(chatPane, "", engine.roomManager.getCurrentChats(), engine.specializer.getRandomColor());
		scroller.addPane(chatPane);
		chatPane.setBackgroundVisibility(false);
		// A rebuilt pane starts at its newest line, whatever scroll position it had before.
		scroller.scrollToMax();
		scroller.setHasManualScrollToken(true);
		// Makes the next render call scroller.updateUi.
		setUiUpdateScheduled(true);
	}

	/**
	 * While closed (on the wall) lines are not queued: open() reloads them all from the room.
	 */
	public void addChatMessage(ChatMessage message) {
		if (!initialized || fullyClosed) {
			return;
		}
		scroller.addChatSlide(chatPane, message);
		// With 80 lines in the pane, adding the 81st removes the first slide and brings the count
		// back to 80.
		if (chatPane.getSlides().size() > MAX_CHAT_LINES) {
			scroller.removeChatSlide(chatPane, chatPane.getSlides().get(0));
		}
		scroller.scrollToMaxUnlessManualScrollMode();
	}

	/**
	 * The room's messages were already reloaded by the room manager; a new room starts at its
	 * newest line.
	 */
	public void joinRoom() {
		if (!initialized) {
			return;
		}
		scroller.scrollToMax();
	}

	public float getTextFieldHeight() {
		return textFieldHeight;
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		if (uiUpdateScheduled) {
			scroller.updateUi();
		}
		enteringMessage = textField.isHasFocus();

		// While typing, the field rises to the middle of the screen, above the soft keyboard.
		textField.setY(enteringMessage ? (int) engine.height / 20 * 10 : restFieldY);
		// Only y changes, so the button keeps its place along the field and follows it up or down.
		chat.set(chat.bounds.x, textField.getY() + textFieldHeight * 0.1f);

		batch.begin();
		scroller.render(batch, delta, 0f, 1f);
		batch.setColor(1f, 1f, 1f, 1f);
		textField.render(batch, engine.game.assetProvider.fontMain, delta);
		chat.render(batch, delta);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

		// The send button submits only while the keyboard is up.
		if (chat.checkInput() && enteringMessage) {
			validateAndSubmit();
		}

		// A tap above the raised field, other than on the send button, puts the keyboard away.
		if (enteringMessage && Gdx.input.justTouched() && !chat.depressed
				&& engine.height - Gdx.input.getY() > textField.getHeight() + textField.getY()) {
			// Screen y from getY counts down from the top, hence engine.height - getY to compare
			// against the field's top edge. A press on the send button itself is excluded.
			removeKeyboardFocus();
			engine.bindInput();
			return;
		}

		// Touches on the field are the chat's, not the room stage's underneath it.
		if (Gdx.input.isTouched() && textField.getBounds().contains(Gdx.input.getX(), engine.height - Gdx.input.getY())) {
			engine.bindInput();
		}

		boolean fieldHandled = textField.updateInput(Gdx.graphics.getDeltaTime(), false);
		if (textField.wasSubmitFired()) {
			validateAndSubmit();
		}
		if (textField.isHasFocus()) {
			enteringMessage = true;
			engine.bindInput();
		}
		// While the field handled the input or has focus, the scroller gets none, so typing does
		// not scroll the chat.
		if (fieldHandled || enteringMessage) {
			return;
		}
		scroller.updateInput(delta);
	}

	/**
	 * Sends the field's text to the current room. The text stays in the field when the net
	 * manager refuses it (posting too fast), so it can be sent again.
	 */
	public void validateAndSubmit() {
		String message = textField.getContent();
		// Blank or whitespace-only text is never sent.
		if (message.trim().length() > 0) {
			if (engine.netManager.addChat(message, false)) {
				textField.setContent("");
				// The platform's copy of the input is cleared as well as the field.
				engine.actionResolver.setInputContentsFromApp("");
			}
		}
	}

	public void removeKeyboardFocus() {
		textField.removeFocus(false);
		enteringMessage = false;
		Gdx.input.setOnscreenKeyboardVisible(false);
	}

	/**
	 * Back first puts away the keyboard; otherwise it is left to the screen stack.
	 */
	@Override
	public boolean onBackPressed() {
		if (enteringMessage) {
			// Back discards the draft, unlike a tap outside, which keeps it.
			textField.setContent("");
			removeKeyboardFocus();
			return true;
		}
		return false;
	}
}
