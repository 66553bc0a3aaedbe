/*
 * Callbacks a Scroller invokes for input updates and for rendering, receiving its total and
 * viewable content heights.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface ScrollerListener {
	public void onScrollerUpdateInput(Scroller scroller, float delta);
	public void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float totalHeight, float viewableHeight);

}
