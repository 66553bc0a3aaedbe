/*
 * Turns key events into pending text and a backspace count that an input field drains each update.
 * Every method that touches either one is synchronized on the instance, so an append from
 * addToBuffer and a drain never interleave. All non-typing events return false, so they pass on to
 * other processors.
 */
package com.briradex.engine.input;

import com.badlogic.gdx.InputProcessor;

/**
 * Collects typed text for the focused InputField (the desktop keyboard, or text the platform
 * hands over through addToBuffer). The field drains it once per update.
 */
public class MyInputProcessor implements InputProcessor {

	StringBuilder buffer;
	/**
	 * Pending backspaces are counted apart from the text, so the field can delete characters it
	 * already holds.
	 */
	int deletions;

	public MyInputProcessor() {
		buffer = new StringBuilder();
		deletions = 0;
	}

	/**
	 * Returns everything typed since the last call and empties the buffer.
	 */
	public synchronized String getBuffer() {
		String out = buffer.toString();
		buffer.setLength(0);
		return out;
	}

	/**
	 * Consumes one pending backspace; true while any remain.
	 */
	public synchronized boolean getDeletion() {
		// Three backspaces typed make the next three calls return true and the fourth return
		// false.
		if (deletions > 0) {
			deletions--;
			return true;
		}
		return false;
	}

	public synchronized void addToBuffer(String input) {
		buffer.append(input);
	}

	@Override
	public synchronized boolean keyTyped(char character) {
		if (character == '\b') {
			deletions++;
			return true;
		}
		// Enter is read by InputField as a submit key, so line breaks and other control
		// characters never reach the text.
		if (character >= 32 && character != 127) {
			buffer.append(character);
			return true;
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
