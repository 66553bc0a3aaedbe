/*
 * Wraps a WallPostAdmin around the normal wall post slide. init passes its wall post to the
 * parent. render draws a flag count and a selection mark on top of the parent's drawing.
 * updateInput replaces the parent's handling with a selection toggle.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.ui.elements.Pane;

/**
 * A flagged wall post in the moderation view: drawn like SlideWallPost, with the count for the
 * view's flag type in its top right corner (none for GENERAL, as in the view's grid). A tap
 * selects or unselects it; the post's own like, report and reply buttons do nothing here.
 */
public class SlideWallPostAdmin extends SlideWallPost {

	public WallPostAdmin postAdmin;
	AdminController.FlagType flagType;

	public SlideWallPostAdmin(EngineController engine) {
		super(engine);
	}

	public void init(WallPostAdmin postAdmin, AdminController.FlagType flagType, int rank, float x, float y, float width, Pane parentPane) {
		this.postAdmin = postAdmin;
		this.flagType = flagType;
		super.init(postAdmin.wallPost, rank, x, y, width, parentPane);
	}

	@Override
	public synchronized void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);

		// Stays empty for any flag type the switch does not list, so nothing visible is drawn.
		String text = "";
		switch (flagType) {
			case PICTURE:
				text = "" + postAdmin.flags_pic;
				break;
			case EXPLICIT:
				text = "" + postAdmin.flags_expl;
				break;
			case RUDE:
				text = "" + postAdmin.flags_rude;
				break;
			case ALL:
				text = "" + postAdmin.flags_all;
				break;
		}
		engine.game.assetProvider.fontMain.setColor(Color.GREEN);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
		// The text box starts at 78% of the slide's width and is 20% wide, right-aligned, so the
		// number ends at 98% of the width, just below the top margin.
		engine.game.assetProvider.fontMain.draw(batch, text, drawBounds.x + drawBounds.width * 0.78f, drawBounds.y + drawBounds.height - marginY, drawBounds.width * 0.2f, Align.right, false);

		if (postAdmin.isSelected()) {
			batch.setColor(Color.GREEN);
			// The mark is 1.4 times the avatar's size and is shifted back by 0.2 of it on each
			// axis, which centres it on the avatar: 0.2 + 1 + 0.2 = 1.4.
			batch.draw(engine.game.assetProvider.checkNo, avatarBounds.x - avatarBounds.width * 0.2f, avatarBounds.y - avatarBounds.height * 0.2f, avatarBounds.width * 1.4f, avatarBounds.height * 1.4f);
			batch.setColor(Color.WHITE);
		}
	}

	@Override
	public void updateInput() {
		if (probablyScrolling) {
			// The press is cleared so that a drag which turns into a scroll does not toggle the
			// post when it is released.
			depressed = false;
		}
		else if (checkInput()) {
			postAdmin.setSelected(!postAdmin.isSelected());
		}
	}
}
