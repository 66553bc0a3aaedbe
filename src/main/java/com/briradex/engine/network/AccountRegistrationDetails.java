/*
 * A plain mutable holder. The constructor fills every field through set, so nothing is null before
 * real details arrive.
 */
package com.briradex.engine.network;

/**
 * Sign-up details held between the login screen and the avatar/birthday screen, where
 * NetManager.createAccountFromStoredRegDetails sends them.
 */
public class AccountRegistrationDetails {

    public String un;
    public String email;
    public String pw;
    public String facebookId;
    public ConnectionManager.AuthType authType;

    public AccountRegistrationDetails() {
        set("", "", "", ConnectionManager.AuthType.PENDING, "");
    }

    /**
     * The parameter order puts authType before facebookId, unlike the field order.
     */
    public void set(String un, String email, String pw, ConnectionManager.AuthType authType, String facebookId) {
        this.un = un;
        this.email = email;
        this.pw = pw;
        this.authType = authType;
        this.facebookId = facebookId;
    }

    public String getUn() {
        return un;
    }
}
