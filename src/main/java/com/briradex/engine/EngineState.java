/*
 * Holds the state of one engine screen: its EngineStateType, the user in focus, the current input
 * intent, an age and the ScreenBase it is bound to.
 */
package com.briradex.engine;

import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.ScreenBase;

public class EngineState {

	/**
	 * Null until setBaseGroup() is called, so getScreen() returns null before then.
	 */
	private ScreenBase screenBase;
	public EngineController.EngineStateType stateType;
	public InputIntentType inputIntentType;
	public UserCG focusUser;
	public float age;

	public enum InputIntentType {
		PICKING_USER_FOR_PRIVATE_MESSAGE,
		WHATEVS
	}

	public EngineState (EngineController.EngineStateType type, UserCG focusUser) {
		this.stateType = type;
		// Every state starts with the WHATEVS intent; PICKING_USER_FOR_PRIVATE_MESSAGE is only set
		// later through setInputIntentType().
		inputIntentType = InputIntentType.WHATEVS;
		this.focusUser = focusUser;
		age = 0;
	}

	public void setType (EngineController.EngineStateType stateType) {
		this.stateType = stateType;
	}

	public void setFocusUser(UserCG focusUser) {
		this.focusUser = focusUser;
	}

	public ScreenBase getScreen() {
		return screenBase;
	}

	public void setBaseGroup(ScreenBase baseGroup) {
		this.screenBase = baseGroup;
	}

	public InputIntentType getInputIntentType() {
		return inputIntentType;
	}

	public void setInputIntentType(InputIntentType intentType) {
		this.inputIntentType = intentType;
	}

}
