/*
 * The three sources an avatar picture can have.
 */
package com.briradex.engine.orm;

/**
 * Where an avatar picture comes from: a generic one shipped with the app, the user's Facebook
 * picture, or a picture uploaded to the server.
 */
public enum AvatarType {
    GENERIC,
    FACEBOOK,
    UPLOAD
}
