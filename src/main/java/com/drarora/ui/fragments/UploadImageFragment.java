/*
 * Shows a popup offering a profile picture upload. It holds a banner, a report button, an upload
 * button and a close button. init creates the buttons with placeholder bounds, and open lays them
 * out relative to currentBounds for landscape or portrait. render draws the upload and close
 * buttons and two centred lines of text inside one batch. updateInput checks the buttons in a
 * fixed order and uses a capture flag so that one press stops the later checks in that frame.
 * Pressing upload stores a message and type in the fragment manager, opens the general fragment
 * and closes this popup.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

public class UploadImageFragment extends PopupFragmentBase {

	Button report;
	Button banner;
	Button upload;
	Button close;

	public UploadImageFragment(EngineController e, EngineController.FragmentStateType fst) {
		super(e, fst);
	}

	@Override
	public void init() {
		super.init();
		
		// All four buttons start with placeholder bounds; open sets the real ones, so it must run
		// before render or updateInput.
		banner = new Button(engine, 0.f, 0.f, 1.f, 1.f, false);
		banner.setTexture(engine.game.assetProvider.reviewBanner);
		banner.setIcon(engine.game.assetProvider.roomHome);
		banner.setIconShrinker(0.2f);
		banner.setIgnoreIconForText(false);
		banner.setColor(new Color(1.f, 1.f, 1.f, 1.f));
		banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.f));
		banner.setWobbleReact(true);
		banner.setTextAlignment(Align.center);
		banner.setSound(engine.game.assetProvider.buttonSound);
		
		report = new Button(engine, 0.f, 0.f, 1.f, 1.f, false);
		report.setColor(new Color(1.f, 0.3f, 0.3f, 1.f));
		report.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1.f));
		report.setTexture(engine.game.assetProvider.buttonShaded);
		report.setIcon(engine.game.assetProvider.reportProf);
		report.setIconShrinker(0.13f);
		report.setWobbleReact(true);
		report.setTextAlignment(Align.center);
		report.setLabel("Report");
		report.setSound(engine.game.assetProvider.buttonSound);
		
		upload = new Button(engine, 0.f, 0.f, 1.f, 1.f, false);
		upload.setColor(new Color(0.3f, 0.3f, 1.f, 1.f));
		upload.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1.f));
		upload.setTexture(engine.game.assetProvider.buttonShaded);
		upload.setIcon(engine.game.assetProvider.mysteryAvatar);
		upload.setIconShrinker(0.13f);
		upload.setWobbleReact(true);
		upload.setTextAlignment(Align.center);
		upload.setIgnoreIconForText(true);
		upload.setLabel("Upload Image");
		upload.setSound(engine.game.assetProvider.buttonSound);
		
		close = new Button(engine, 0.f, 0.f, 1.f, 1.f, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1.f, 1.f, 1.f, 1.f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
	}

	@Override
	public void open(boolean force) {
		super.open(force);
		
		float footerHeight = 0.078f * engine.mindim;

		if (engine.landscape) {
			// In landscape the popup is horizontally centred at half the screen width and runs
			// from 12% to 90% of the height.
			currentBounds.set(engine.width * 0.25f, engine.height * 0.12f, engine.width * 0.5f, engine.height * 0.78f);
			
			// The banner's top edge sits 0.1 footer heights below the popup top, because y is the
			// top minus 1.1 footer heights and the height is one footer height.
			banner.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 1.f-footerHeight * 1.1f, 1.f * engine.mindim * 0.59f, footerHeight, true);
			// The report button spans 20% to 80% of the popup width and the upload button spans
			// 10% to 90%, so both are centred.
			report.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.52f, currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
			upload.set(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.28f, currentBounds.width * 0.8f, currentBounds.height * 0.14f, false);
			
			// The close square is 0.8 footer heights wide and starts one footer height left of the
			// right edge, leaving a 0.2 gap. With footerHeight 78 that gives a 62.4 square, a 15.6
			// gap on the right and 7.8 below the top.
			close.set(currentBounds.x + currentBounds.width * 1.f-footerHeight, currentBounds.y + currentBounds.height * 1.f-footerHeight * 0.9f, footerHeight * 0.8f, footerHeight * 0.8f, true);
		}
		else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);

			banner.set(currentBounds.x + currentBounds.width * 0.23f, currentBounds.y + currentBounds.height * 1.f-footerHeight * 1.1f, currentBounds.width * 0.57f, footerHeight, true);
			// In portrait the report button sits slightly higher, at 55% of the popup height
			// instead of 52%.
			report.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.55f, currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
			upload.set(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.28f, currentBounds.width * 0.8f, currentBounds.height * 0.14f, false);

			close.set(currentBounds.x + currentBounds.width * 1.f-footerHeight, currentBounds.y + currentBounds.height * 1.f-footerHeight * 0.9f, footerHeight * 0.8f, footerHeight * 0.8f, true);
		}
		
		close.setWobbleReact(true);
		banner.setWobbleReact(true);
		report.setWobbleReact(true);
		upload.setWobbleReact(true);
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
		// The base popup renders first, so the buttons and text below draw over it.
		super.render(sb, frameTime);
		
		sb.begin();
		sb.setColor(1.f, 1.f, 1.f, 0.7f);
		sb.setColor(1.f, 1.f, 1.f, 0.7f);
		
		engine.game.assetProvider.fontMain.setColor(1.f, 1.f, 1.f, 1.f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		
		upload.render(sb, frameTime);
		upload.renderText(sb, engine.game.assetProvider.fontMain, 0.64f * 1.f, engine.game.assetProvider.fontScaleMedium);
		engine.game.assetProvider.fontMain.setColor(1.f, 1.f, 1.f, 1.f);
		
		close.render(sb, frameTime);
		
		engine.game.assetProvider.fontMain.setColor(1.f, 1.f, 1.f, 1.f);
		// The explanatory text uses 90% of the medium font scale. It is wrapped inside 90% of the
		// popup width, with 5% margins, and centred.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.9f);
		
		engine.game.assetProvider.fontMain.draw(sb, "Verify your account using FB to change your profile picture.", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.79f, currentBounds.width * 0.9f, Align.center, true);
		engine.game.assetProvider.fontMain.draw(sb, "Or", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.57f, currentBounds.width * 0.9f, Align.center, true);
		
		sb.end();
	}

	@Override
	public void updateInput(float frameTime) {
		super.updateInput(frameTime);
		
		// capture stays true until a press is handled. After close is pressed the popup closes and
		// no other button is checked in that frame.
		boolean capture = true;
		if (close.checkInputWide()) {
			close();
			capture = false;		
		}
		
		if (capture) {
			// The result is ignored, so a banner press neither triggers an action nor stops the
			// later checks.
			if (banner.checkInput()) {
			}
			
		}
		
		// a press on report consumes the input so upload is not checked
		if (capture && report.checkInput()) {
			capture = false;
		}

		
		if (capture && upload.checkInput()) {
			// The message and type are stored before openFragment, so they are already set when
			// the general fragment is opened.
			engine.fragmentManager.setGeneralFramentMessage("Upgrade your chat in order to upload a profile picture.");
			engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD);
			engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);	
			// This popup closes after the general fragment opens, so only the new fragment stays
			// up.
			close();	
		}
		
	}




}
