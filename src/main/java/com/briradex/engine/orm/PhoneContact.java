/*
 * Holder for one contact's name and number, with a selection flag.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;

/**
 * One phone number from the device's contacts; isSelected marks it for an SMS invite.
 */
public class PhoneContact {

    EngineController engine;
    public String name;
    public String number;
    public boolean isSelected;

    public PhoneContact(EngineController engine) {
        this.engine = engine;
    }

    public void init(String name, String number) {
        this.name = name;
        this.number = number;
        // init clears the flag, so an instance reused for another contact starts unselected.
        this.isSelected = false;
    }
}
