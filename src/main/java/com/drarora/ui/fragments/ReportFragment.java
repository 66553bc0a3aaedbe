/*
 * Runs a popup that reports a user, thread or post for one of three mutually exclusive reasons,
 * and for a user target also blocks or unblocks them. init builds every button once with
 * placeholder bounds, and open then resets the selection and lays the buttons out for the screen
 * orientation and the report target. render draws the panel each frame and hides the Report button
 * until a reason is ticked. updateInput checks the controls in a fixed order and stops at the
 * first one that acts. The three reason flags and somethingChecked are shared state, and
 * updateCheckButtons must run after any change to the flags to keep them and the checkbox textures
 * in step.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.elements.Button;

public class ReportFragment extends PopupFragmentBase {

	/**
	 * Kind of content being reported. THREAD and POST get a shorter panel with no block prompt or
	 * Block button.
	 */
	public enum ReportTarget {
		USER,
		THREAD,
		POST
	}
	
	/**
	 * Set in open and read again at the start of every render, so drawing follows the transition
	 * manager's current value.
	 */
	ReportTarget target;
	
	Button banner;
	Button report;
	Button block;
	
	Button close;
	
	/**
	 * Reason flags. At most one is true at a time, because each handler clears the other two when
	 * it turns its own flag on.
	 */
	boolean checkRudePressed;
	boolean checkPicturePressed;
	boolean checkExplicitPressed;
	
	Button checkPicture;
	Button checkExplicit;
	Button checkRude;
	
	/**
	 * Cached OR of the three reason flags, recomputed only in updateCheckButtons. It gates both
	 * drawing and input of the Report button.
	 */
	boolean somethingChecked;
	
	public ReportFragment(EngineController engine_, EngineController.FragmentStateType type_) {
		super(engine_, type_);
	}
	
	@Override
	public void init() {
		super.init();
		
		// Every button starts at the unit placeholder rectangle (0, 0, 1, 1); open sets the real
		// positions and sizes before anything is drawn.
		banner = new Button(this.engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
		banner.setTexture(engine.game.assetProvider.reviewBanner);
		banner.setIcon(engine.game.assetProvider.roomHome);
		banner.setIconShrinker(0.2f);
		banner.setIgnoreIconForText(false);
		banner.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		banner.setWobbleReact(true);
		banner.setTextAlignment(1);
		banner.setSound(engine.game.assetProvider.buttonSound);
		
		report = new Button(this.engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
		report.setColor(new Color(1.0f, 0.3f, 0.3f, 1.0f));
		report.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1.0f));
		report.setTexture(engine.game.assetProvider.buttonShaded);
		report.setIcon(engine.game.assetProvider.reportProf);
		report.setIconShrinker(0.13f);
		report.setWobbleReact(true);
		report.setTextAlignment(1);
		report.setLabel("Report");
		report.setSound(engine.game.assetProvider.buttonSound);
		
		block = new Button(this.engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
		block.setColor(new Color(1.0f, 0.3f, 0.3f, 1.0f));
		block.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1.0f));
		block.setTexture(engine.game.assetProvider.buttonShaded);
		block.setIcon(engine.game.assetProvider.blockFriend);
		block.setIconShrinker(0.13f);
		block.setWobbleReact(true);
		block.setTextAlignment(1);
		block.setLabel("Block");
		block.setSound(engine.game.assetProvider.buttonSound);
				
		close = new Button(this.engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		checkPicture = new Button(this.engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
		checkPicture.setTexture(engine.game.assetProvider.checkNo);
		checkPicture.setColor(Color.WHITE);
		checkPicture.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		checkPicture.setWobbleReact(true);
		checkPicture.setSound(engine.game.assetProvider.buttonSound);
		
		checkExplicit = new Button(this.engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
		checkExplicit.setTexture(engine.game.assetProvider.checkNo);
		checkExplicit.setColor(Color.WHITE);
		checkExplicit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		checkExplicit.setWobbleReact(true);
		checkExplicit.setSound(engine.game.assetProvider.buttonSound);
		
		checkRude = new Button(this.engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
		checkRude.setTexture(engine.game.assetProvider.checkNo);
		checkRude.setColor(Color.WHITE);
		checkRude.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		checkRude.setWobbleReact(true);
		checkRude.setSound(engine.game.assetProvider.buttonSound);
		
	}
	
	@Override
	public void open(boolean animate) {
		super.open(animate);	

		// Fetched before layout because the panel height depends on the target.
		target = engine.transitionManager.getReportTarget();
		
		// Cleared on each open so a selection from an earlier session does not carry over;
		// updateCheckButtons at the end of open resets the textures to match.
		checkRudePressed = false;
		checkPicturePressed = false;
		checkExplicitPressed = false;
		
		somethingChecked = false;
		
		// Base unit for the header row, at 7.8% of the smaller screen dimension. For example,
		// mindim 1080 gives 84.24, which sets the banner height and, at 0.9 times, the close
		// button's size.
		float lineWidth = engine.mindim * 0.078f;
		
		if(engine.landscape == false) {
			// Portrait: the panel is 90% wide with its bottom at 22% and height 62%, so its top is
			// at 84%. Thread and post replace this with a 43% panel from 42%, so the top stays
			// near the same place at 85%.
			this.currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.62f);
			if(target == ReportTarget.THREAD || target == ReportTarget.POST) {
				this.currentBounds.set(engine.width * 0.05f, engine.height * 0.42f, engine.width * 0.9f, engine.height * 0.43f);
			}
			banner.set(currentBounds.x + currentBounds.width * 0.23f, currentBounds.y + currentBounds.height * 1.0f - 1.1f * lineWidth, currentBounds.width * 0.57f, lineWidth, true);
			
			report.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.37f, currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
			block.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
		
			// Puts the close button in the top-right corner, inset by one lineWidth from the right
			// edge and 0.95 lineWidth from the top.
			close.set(currentBounds.x + currentBounds.width * 1.0f - lineWidth, currentBounds.y + currentBounds.height * 1.0f - 0.95f * lineWidth, 0.9f * lineWidth, lineWidth * 0.9f, true);
		} else {
			// Landscape: the panel is centred at half the screen width. The user panel runs from
			// 12% to 93% of the height, and the thread/post panel from 32% to 93%, so both share
			// the same top edge.
			this.currentBounds.set(engine.width * 0.25f, engine.height * 0.12f, engine.width * 0.5f, engine.height * 0.81f);
			if(target == ReportTarget.THREAD || target == ReportTarget.POST) {
				this.currentBounds.set(engine.width * 0.25f, engine.height * 0.32f, engine.width * 0.5f, engine.height * 0.61f);
			}
			// The banner width here comes from mindim rather than from the panel width, unlike in
			// portrait.
			banner.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 1.0f - 1.1f * lineWidth, engine.mindim * 0.59f, lineWidth, true);
			
			report.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.36f, currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
			block.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
		
			close.set(currentBounds.x + currentBounds.width * 1.0f - lineWidth, currentBounds.y + currentBounds.height * 1.0f - 0.95f * lineWidth, 0.9f * lineWidth, lineWidth * 0.9f, true);
		}
		
		// The checkboxes sit 65% of the way across the panel. Width and height are both 7% of the
		// panel height so the boxes stay square. The rows are at 68%, 60% and 52%, eight points
		// apart.
		float boxStartX = currentBounds.x + currentBounds.width * 0.65f;
		float boxHeight = 0.07f * currentBounds.height;
		float boxWidth = 0.07f * currentBounds.height;
		checkPicture.set(boxStartX, currentBounds.y + currentBounds.height * 0.68f, boxHeight, boxWidth, true);
		checkExplicit.set(boxStartX, currentBounds.y + currentBounds.height * 0.6f, boxHeight, boxWidth, true);
		checkRude.set(boxStartX, currentBounds.y + currentBounds.height * 0.52f, boxHeight, boxWidth, true);
		
		close.setWobbleReact(true);
		banner.setWobbleReact(true);
		report.setWobbleReact(true);
		block.setWobbleReact(true);
		
		updateCheckButtons();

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
	public void render(SpriteBatch batch, float deltaTime) {
		super.render(batch, deltaTime);

		target = engine.transitionManager.getReportTarget();
		
		batch.begin();
		
		batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);
		batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		
		// With no Block button below it, Report is moved down to 13% of the panel height. This
		// runs every frame and overrides the y set in open.
		if(target == ReportTarget.THREAD || target == ReportTarget.POST) {
			report.setY(currentBounds.y + currentBounds.height * 0.13f);
		} 
		
		// Report is drawn only after a reason is ticked. updateInput tests the same flag, so the
		// hidden button cannot be pressed.
		if(somethingChecked) {
			report.render(batch, deltaTime);
			report.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		}
		
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		close.render(batch, deltaTime);
		checkPicture.render(batch, deltaTime);
		checkExplicit.render(batch, deltaTime);
		checkRude.render(batch, deltaTime);
		
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
		// Each caption fills a box half the panel width that ends 2% of the panel width left of
		// its checkbox. It is right-aligned and wraps, with its top at 69% of the box height.
		engine.game.assetProvider.fontMain.draw(batch, "Inappropriate Picture?", checkPicture.drawBounds.x - currentBounds.width * 0.52f, checkPicture.drawBounds.y + checkPicture.drawBounds.height * 0.69f, currentBounds.width * 0.5f, Align.top | Align.right, true);
		engine.game.assetProvider.fontMain.draw(batch, "Sexually Explicit?", checkExplicit.drawBounds.x - currentBounds.width * 0.52f, checkExplicit.drawBounds.y + checkExplicit.drawBounds.height * 0.69f, currentBounds.width * 0.5f, Align.top | Align.right, true);
		engine.game.assetProvider.fontMain.draw(batch, "Rude?", checkRude.drawBounds.x - currentBounds.width * 0.52f, checkRude.drawBounds.y + checkRude.drawBounds.height * 0.69f, currentBounds.width * 0.5f, Align.top | Align.right, true);
				
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.82f);
		// The question matches the target. If the target is none of the three values, no question
		// is drawn.
		if(target == ReportTarget.USER) {
			engine.game.assetProvider.fontMain.draw(batch, "Do you want to report this user for bad behavior?", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.89f, currentBounds.width * 0.9f, Align.center, true);
		} else if (target == ReportTarget.THREAD) {
			engine.game.assetProvider.fontMain.draw(batch, "Do you want to report this thread?", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.89f, currentBounds.width * 0.9f, Align.center, true);
		} else if (target == ReportTarget.POST) {
			engine.game.assetProvider.fontMain.draw(batch, "Do you want to report this post?", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.89f, currentBounds.width * 0.9f, Align.center, true);
		}
		
		// The block prompt and Block button are drawn only for a user target, and updateInput
		// handles Block only in the same case.
		if(target == ReportTarget.USER) {
			engine.game.assetProvider.fontMain.draw(batch, "Do you want to block this user from messaging you?", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.34f, currentBounds.width * 0.9f, Align.center, true);
			block.render(batch, deltaTime);
			block.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		}
		
		batch.end();
	}
	
	@Override
	public void updateInput(float deltaTime) {
		super.updateInput(deltaTime);
		
		// Each control that handles the touch clears this flag so that the later controls are not
		// tested, so one frame triggers at most one action.
		boolean proceed = true;
		
		// Close uses the wide hit test and is checked first, so it takes priority over every other
		// control.
		if(close.checkInputWide()) {
			close();
			proceed = false;
		}
		
		if(proceed) {
			// The banner's press result is ignored, and proceed stays true, so the controls below
			// are still checked.
			if(banner.checkInput()) {
				
			}
		}
		
		if(proceed) {
			if(somethingChecked && report.checkInput()) {
			
				// The reason string comes from the first set flag in the order picture ("image"),
				// explicit ("language") and rude ("behavior"). Because the flags are exclusive and
				// somethingChecked is true here, one flag decides it.
				if(target == ReportTarget.USER) {
					String type = "";
					
					if(checkPicturePressed) {
						type = "image";
					} else if(checkExplicitPressed) {
						type = "language";
					} else if(checkRudePressed) {
						type = "behavior";
					}
					
					// The popup is not closed after sending, so the selection stays visible.
					engine.netManager.reportUser(engine.state.focusUser, type);
					proceed = false;
				} else if(target == ReportTarget.THREAD) {
					String type = "";
					
					if(checkPicturePressed) {
						type = "image";
					} else if(checkExplicitPressed) {
						type = "language";
					} else if(checkRudePressed) {
						type = "behavior";
					}
					
					// Threads and posts are taken from the wall manager's current focus, while
					// users come from engine.state.
					engine.netManager.reportThread(engine.wallManager.getFocusWallThread(), type);
					proceed = false;
				} else if(target == ReportTarget.POST) {
					String type = "";
					
					if(checkPicturePressed) {
						type = "image";
					} else if(checkExplicitPressed) {
						type = "language";
					} else if(checkRudePressed) {
						type = "behavior";
					}
					
					engine.netManager.reportPost(engine.wallManager.getFocusWallPost(), type);
					proceed = false;
				}
			}
		}
		
		if(proceed) {
			
			// Toggles the block based on the user's isBlocked flag. The local blocked list is
			// changed only when needed, so an add never creates a duplicate and a remove never
			// misses. The server call is followed by a refresh of the blocked list, and then the
			// local flag is flipped.
			if(target == ReportTarget.USER && block.checkInput()) {
				UserCG who = engine.state.focusUser;
				
				if(who.isBlocked == false) {
					if(engine.initializer.getSelf().blocked.contains(who) == false) {
						engine.initializer.getSelf().blocked.add(who);
					}
					
					engine.netManager.blockUser(who);
					engine.netManager.getBlocked(engine.initializer.getSelf(), false);
					who.setIsBlocked(true);
				} else {
					if(engine.initializer.getSelf().blocked.contains(who)) {
						engine.initializer.getSelf().blocked.remove(who);
					}
					
					engine.netManager.unblockUser(who);
					engine.netManager.getBlocked(engine.initializer.getSelf(), false);
					who.setIsBlocked(false);
				} 
				
				// Runs after the flag flip, so the button now offers the opposite action.
				updateBlockButtonDisplay();
				proceed = false;
			}
			
		}
		
		if(proceed) {
			// The checkboxes are tested in the order picture, explicit, rude, and the first hit
			// wins for this frame.
			if(checkPicture.checkInput()) {
				onCheckPicturePressed();
				proceed = false;
			}
			
			if(proceed) {
				if(checkExplicit.checkInput()) {
					onCheckExplicitPressed();
					proceed = false;
				}
				
				if(proceed) {
					if(checkRude.checkInput()) {
						onCheckRudePressed();
					}
				}
			}
		}
		
	}
	
	/**
	 * Toggle. Turning rude on clears the others; for example, picture on and then rude pressed
	 * leaves only rude set. Turning it off leaves all flags false, which hides Report again.
	 */
	private void onCheckRudePressed() {
		checkRudePressed = !checkRudePressed;
		
		if(checkRudePressed) {
			checkExplicitPressed = false;
			checkPicturePressed = false;
		}
		
		updateCheckButtons();
	}
	
	/**
	 * Same toggle rule as the rude handler, applied to the explicit flag.
	 */
	private void onCheckExplicitPressed() {
		checkExplicitPressed = !checkExplicitPressed;

		if(checkExplicitPressed) {
			checkRudePressed = false;
			checkPicturePressed = false;
		}
		
		updateCheckButtons();
	}

	/**
	 * Same toggle rule, applied to the picture flag. Unlike the other two handlers, this one is
	 * public.
	 */
	public void onCheckPicturePressed() {
		checkPicturePressed = !checkPicturePressed;

		if(checkPicturePressed) {
			checkExplicitPressed = false;
			checkRudePressed = false;
		}
		
		updateCheckButtons();
	}
	
	/**
	 * The single place where somethingChecked and the three checkbox textures are derived from the
	 * flags, so any code that changes a flag must call it afterwards.
	 */
	private void updateCheckButtons() {
		if(checkPicturePressed || checkExplicitPressed || checkRudePressed) {
			somethingChecked = true;
		} else {
			somethingChecked = false;
		}
		
		if(checkPicturePressed) {
			checkPicture.setTexture(engine.game.assetProvider.checkYes);
		} else {
			checkPicture.setTexture(engine.game.assetProvider.checkNo);
		}
		
		if(checkExplicitPressed) {
			checkExplicit.setTexture(engine.game.assetProvider.checkYes);
		} else {
			checkExplicit.setTexture(engine.game.assetProvider.checkNo);
		}
		
		if(checkRudePressed) {
			checkRude.setTexture(engine.game.assetProvider.checkYes);
		} else {
			checkRude.setTexture(engine.game.assetProvider.checkNo);
		}
	}

	/**
	 * Shows the action that is currently available for the focused user. A user who is not blocked
	 * gets "Block" with the block icon, and a blocked user gets "Unblock" with the add-friend
	 * icon.
	 */
	public void updateBlockButtonDisplay() {
		if(engine.state.focusUser.isBlocked == false) {
			block.setIcon(engine.game.assetProvider.blockFriend);
			block.setLabel("Block");
		} else {
			block.setIcon(engine.game.assetProvider.addFriend);
			block.setLabel("Unblock");
		}
	}
	
}
