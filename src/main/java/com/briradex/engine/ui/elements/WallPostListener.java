/*
 * Declares one callback, onResponsesLoaded, for when responses have loaded.
 */
package com.briradex.engine.ui.elements;

public interface WallPostListener {

    public void onResponsesLoaded();

}
