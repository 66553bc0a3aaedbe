/*
 * Three calls, with dragTo taking the new x and y.
 */
package com.briradex.engine.ui.base;

/**
 * Something the user can pick up, move and let go of.
 */
public interface Draggable {

    void select();

    void dragTo(float x, float y);

    void deselect();
}
