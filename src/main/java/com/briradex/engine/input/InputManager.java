/*
 * Keeps one focused InputField and relays platform keyboard events to it. setInputFocus pushes the
 * field's text and password flag out through the engine's ActionResolver. Text-change and Enter
 * callbacks go to whichever field holds focus, and removeInputFocus releases that field.
 */
package com.briradex.engine.input;

import com.briradex.engine.EngineController;

public class InputManager {
	EngineController engine;
	InputField currentFocussedInputField;
	
	public InputManager(EngineController engine) {
		this.engine = engine;
	}
	
	public void init() {
		
	}
	
	public void setInputFocus(InputField inputField) {
		
		// The soft keyboard is requested on every call, even when focus does not change.
		engine.actionResolver.requestSoftkeyFocus(inputField.isPasswordField);
		
		// The content is sent again when the field differs from the current one or reports no
		// focus, so a field that lost focus gets its text restored.
		if(currentFocussedInputField != inputField || !inputField.hasFocus) {
			currentFocussedInputField = inputField;
			engine.actionResolver.setInputContentsFromApp(inputField.getContent());
			engine.actionResolver.requestSoftkeyFocus(inputField.isPasswordField);
		}
		
	}
	
	public void onFocusTextChanged(String text) {

	}
	
	public void beforeFocusTextChanged (CharSequence s, int start, int count, int after) {
	}
	
	public void onFocusTextChanged (CharSequence s, int start, int before, int count) {
		if(currentFocussedInputField != null) {
			currentFocussedInputField.onFocusTextChanged(s.toString(), start, before, count);
		}
	}
	
	public void removeInputFocus(InputField inputField) {
		
		// Only the field that holds focus can clear it, so a late remove call from a different
		// field leaves the current focus alone.
		if(currentFocussedInputField == inputField) {
			currentFocussedInputField = null;
		}
		
	}
	
	public void onEnterPressed() {
		if(currentFocussedInputField != null) {
			currentFocussedInputField.submit();
		}
	}
	
}
