/*
 * Shows a popup with one banner button that displays the current room's name and occupancy and,
 * when pressed, opens the room list fragment. init builds the button with placeholder bounds, and
 * open sizes the popup and places the button for landscape or portrait. render draws the button
 * and its text each frame, and updateInput reacts to presses. init must run before open, render or
 * updateInput, because all three dereference roomLabel.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

public class UpdateVersionFragment extends PopupFragmentBase {

	Button roomLabel;	

	public UpdateVersionFragment(EngineController e, EngineController.FragmentStateType fst) {
		super(e, fst);
	}

	@Override
	public void init() {
		super.init();
		
		// These bounds are only placeholders; open replaces them with the real position and size
		// on every call.
		roomLabel = new Button(engine, 0.f, 0.f, 1.f, 1.f, false);
		roomLabel.setTexture(engine.game.assetProvider.reviewBanner);
		roomLabel.setIcon(engine.game.assetProvider.roomHome);
		roomLabel.setIconShrinker(0.2f);
		roomLabel.setIgnoreIconForText(false);
		roomLabel.setColor(new Color(1.f, 1.f, 1.f, 1.f));
		roomLabel.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.f));
		roomLabel.setWobbleReact(true);
		roomLabel.setTextAlignment(Align.center);
		roomLabel.setSound(engine.game.assetProvider.buttonSound);

	}

	@Override
	public void open(boolean force) {
		super.open(force);
		
		// The footer band height scales with the shorter screen side, for example 78 units when
		// mindim is 1000.
		float footerHeight = 0.078f * engine.mindim;
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
			// Coordinates are absolute, offset by currentBounds.x and y;
			// the banner's top edge sits on the popup's top edge.
			roomLabel.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 1.f-footerHeight, 1.f * engine.mindim * 0.59f, footerHeight, false);
		} 
		else {
			// In portrait the popup takes 90% of the width with a 5% margin on each side, and runs
			// from 22% to 80% of the height.
			currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
			// The banner spans 23% to 80% of the popup width. As in landscape, its y is the popup
			// top minus footerHeight, so its top edge meets the popup top.
			roomLabel.set(currentBounds.x + currentBounds.width * 0.23f, currentBounds.y + currentBounds.height * 1.f-footerHeight, currentBounds.width * 0.57f, footerHeight, false);
		}
		
		roomLabel.setWobbleReact(true);
		
	}
	

	@Override
	public void close() {
		super.close();

	}

	@Override
	public void preload() {
		super.preload();
	}
	
	@Override
	public void render(SpriteBatch sb, float frameTime) {
		sb.begin();
			sb.setColor(1.f, 1.f, 1.f, 0.7f);
			sb.setColor(1.f, 1.f, 1.f, 0.7f);
			
			engine.game.assetProvider.fontMain.setColor(1.f, 1.f, 1.f, 1.f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
			roomLabel.render(sb, frameTime);
			
			engine.game.assetProvider.fontMain.setColor(1.f, 1.f, 1.f, 1.f);
			// Text is drawn only when there is a current room and its getRoomSfs() result is
			// non-null, because the capacity is read from that object; the label reads like "Lobby
			// 3/20".
			if (engine.roomManager.getCurrentRoom() != null) {
				if (engine.roomManager.getCurrentRoom().getRoomSfs() != null) {
					roomLabel.renderText(sb, engine.game.assetProvider.fontMain, engine.roomManager.getCurrentRoom().getName() + " " + engine.roomManager.getCurrentRoom().getUserCount() + "/" + engine.roomManager.getCurrentRoom().getRoomSfs().getCapacity(), 0.71f * 1.f);
				}
			} 
		sb.end();
	}

	@Override
	public void updateInput(float frameTime) {
		super.updateInput(frameTime);
		
		if (roomLabel.checkInput()) {
			engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
		}

	}




}
