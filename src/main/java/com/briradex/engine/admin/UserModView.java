/*
 * Runs the moderation panel that lists users by flag count and lets an admin select them, ban them
 * or delete them and their reports. The panel is built in two steps: the constructor makes the
 * user lists, and init builds every button, so init must run before render or updateInput. Each
 * frame, render draws the panel and places each grid avatar's input bounds, and updateInput reads
 * the mouse and sends the chosen action to engine.actionResolver. The grid comes in through
 * scheduleGridUpdate. selectedUsers is rebuilt from it whenever the selection changes, and a
 * right-click menu acts on its first entry.
 */
package com.briradex.engine.admin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController.FlagType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.elements.Button;

import java.util.ArrayList;
import java.util.List;

public class UserModView {

	/**
	 * Side length of one grid avatar, set in init to 7% of engine.mindim; the grid spacing and the
	 * selection marker size are both derived from it.
	 */
	float gridAvatarWidth;

	EngineController engine;
	AdminController admin;

	Button deleteUser;
	Button deleteUserYes;
	Button deleteUserNo;
	/**
	 * While true, the deleteUser button is replaced by the Yes/No confirmation pair, both when
	 * drawing and when reading input.
	 */
	boolean deleteUserOpen;


	Button search;
	Button selectAll;
	Button topFlagsPicture;
	Button topFlagsExplicit;
	Button topFlagsRude;
	Button topFlagsAll;
	Button last;
	Button next;
	/**
	 * Select-all state, flipped on each press of selectAll and applied to every grid user at once;
	 * it is not reset by paging or flag changes.
	 */
	boolean allSelected;

	List<InputField> inputFields;
	/**
	 * Set by schedulefieldClears and checked at the start of each render.
	 */
	boolean fieldClearScheduled;

	Button banUUID;
	Button banIMEI;
	Button banEmail;

	/**
	 * Zero-based page index sent with each lookup; render shows it plus one, so page 0 appears as
	 * "page: 1".
	 */
	int currentPage;

	/**
	 * menuVisible gates the whole right-click menu, and menuBanVisible shows the ban column inside
	 * it; hideMenu resets all three together.
	 */
	boolean menuVisible;
	boolean menuBanVisible;
	boolean menuBanCheckVisible;
	
	/**
	 * Flag category whose counts are shown in the grid and sent with lookups and report deletes;
	 * init sets it to GENERAL, for which paging is refused and no count is drawn.
	 */
	AdminController.FlagType focusFlagType;

	/**
	 * Right-click menu area; a left press outside it closes the menu.
	 */
	Rectangle menuBounds;
	Button menuFocus;
	Button menuBan;
	Button menuBanIMEI;
	Button menuBanUUID;
	Button menuBanEmail;
	Button menuDeletePic;
	Button menuDeleteReport;
	Button menudeleteAllReports;

	/**
	 * Grid users whose selected state is true, kept in grid order by updateSelectedList, so get(0)
	 * is the earliest selected avatar in the grid.
	 */
	List<UserCGAdmin> selectedUsers;
	/**
	 * Current page of users, replaced wholesale by scheduleGridUpdate and iterated by both render
	 * and updateInput.
	 */
	List<UserCGAdmin> gridUsers;


	/**
	 * Only the two user lists are made here, so scheduleGridUpdate and updateSelectedList work at
	 * once, while every button stays null until init runs.
	 */
	public UserModView(EngineController engine, AdminController admin) {
		this.engine = engine;
		this.admin = admin;
		gridUsers = new ArrayList<UserCGAdmin>();
		selectedUsers = new ArrayList<UserCGAdmin>();
	}

	/**
	 * Resets the view state and rebuilds every button from the current engine.width, engine.height
	 * and engine.mindim, so calling it again after a resize lays the panel out afresh.
	 */
	public void init() {
		gridAvatarWidth = engine.mindim * 0.07f;

		inputFields = new ArrayList<InputField>();
		allSelected = false;
		menuVisible = false;
		menuBanVisible = false;
		menuBanCheckVisible = false;

		currentPage = 0;


		// initMenu must run before any right click, because openRightClickMenu calls set on
		// menuBounds and the menu buttons it creates.
		initMenu();



		search = new Button(engine, engine.width * 0.7f, engine.height * 0.41f, engine.width * 0.2f, engine.height * 0.08f, false);
		search.setTexture(engine.game.assetProvider.buttonShaded);
		search.setIconShrinker(0.2f);
		search.setColor(new Color(0.1f, 1f, 0.1f, 1f));
		search.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		search.setWobbleReact(true);
		search.setLabel("search");
		search.setSound(engine.game.assetProvider.buttonSound);
		search.setTextAlignment(1);



		// The delete button sits directly above the BAN EMAIL button, which also starts at 0.59 of
		// the width.
		deleteUser = new Button(engine, engine.width * 0.59f, engine.height * 0.09f, engine.width * 0.20f, engine.height * 0.05f, false);
		deleteUser.setTexture(engine.game.assetProvider.buttonShaded);
		deleteUser.setIconShrinker(0.2f);
		deleteUser.setColor(new Color(1f, 0.1f, 0.1f, 1f));
		deleteUser.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		deleteUser.setWobbleReact(true);
		deleteUser.setLabel("DELETE USER");
		deleteUser.setSound(engine.game.assetProvider.buttonSound);
		deleteUser.setTextAlignment(1);

		// Yes and No split the delete button's own area: each takes 45% of its width and 80% of
		// its height, with No at the left edge and Yes starting at 55%, leaving a 10% gap between
		// them; with a 200 px wide delete button, No spans 0–90 and Yes 110–200.
		deleteUserYes = new Button(engine, deleteUser.drawBounds.x + (deleteUser.drawBounds.width * 0.55f), deleteUser.drawBounds.y, deleteUser.drawBounds.width * 0.45f, deleteUser.drawBounds.height * 0.80f, false);
		deleteUserYes.setTexture(engine.game.assetProvider.buttonShaded);
		deleteUserYes.setIconShrinker(0.2f);
		deleteUserYes.setColor(new Color(1f, 0.1f, 0.1f, 1f));
		deleteUserYes.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		deleteUserYes.setWobbleReact(true);
		deleteUserYes.setLabel("DELETE");
		deleteUserYes.setSound(engine.game.assetProvider.buttonSound);
		deleteUserYes.setTextAlignment(1);


		deleteUserNo = new Button(engine, deleteUser.drawBounds.x + (deleteUser.drawBounds.width * 0f), deleteUser.drawBounds.y, deleteUser.drawBounds.width * 0.45f, deleteUser.drawBounds.height * 0.80f, false);
		deleteUserNo.setTexture(engine.game.assetProvider.buttonShaded);
		deleteUserNo.setIconShrinker(0.2f);
		deleteUserNo.setColor(new Color(0.1f, 0.1f, 0.9f, 1f));
		deleteUserNo.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		deleteUserNo.setWobbleReact(true);
		deleteUserNo.setLabel("Nah");
		deleteUserNo.setSound(engine.game.assetProvider.buttonSound);
		deleteUserNo.setTextAlignment(1);

		
		// The four flag filters form one row at 0.05, 0.16, 0.27 and 0.38 of the width, each 0.1
		// wide, so neighbours are 0.01 apart; updateInput treats them as a radio group.
		topFlagsPicture = new Button(engine, engine.width * 0.05f, engine.height * 0.88f, engine.width * 0.1f, engine.height * 0.05f, false);
		topFlagsPicture.setTexture(engine.game.assetProvider.buttonShaded);
		topFlagsPicture.setIconShrinker(0.2f);
		topFlagsPicture.setColor(Color.WHITE);
		topFlagsPicture.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		topFlagsPicture.setWobbleReact(true);
		topFlagsPicture.setLabel("picture");
		topFlagsPicture.setSound(engine.game.assetProvider.buttonSound);
		topFlagsPicture.setTextAlignment(1);
		topFlagsPicture.setTogglable(true);

		
		topFlagsExplicit = new Button(engine, engine.width * 0.16f, engine.height * 0.88f, engine.width * 0.1f, engine.height * 0.05f, false);
		topFlagsExplicit.setTexture(engine.game.assetProvider.buttonShaded);
		topFlagsExplicit.setIconShrinker(0.2f);
		topFlagsExplicit.setColor(Color.WHITE);
		topFlagsExplicit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		topFlagsExplicit.setWobbleReact(true);
		topFlagsExplicit.setLabel("explicit");
		topFlagsExplicit.setSound(engine.game.assetProvider.buttonSound);
		topFlagsExplicit.setTextAlignment(1);
		topFlagsExplicit.setTogglable(true);
		
		topFlagsRude = new Button(engine, engine.width * 0.27f, engine.height * 0.88f, engine.width * 0.1f, engine.height * 0.05f, false);
		topFlagsRude.setTexture(engine.game.assetProvider.buttonShaded);
		topFlagsRude.setIconShrinker(0.2f);
		topFlagsRude.setColor(Color.WHITE);
		topFlagsRude.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		topFlagsRude.setWobbleReact(true);
		topFlagsRude.setLabel("rude");
		topFlagsRude.setSound(engine.game.assetProvider.buttonSound);
		topFlagsRude.setTextAlignment(1);
		topFlagsRude.setTogglable(true);
		
		topFlagsAll = new Button(engine, engine.width * 0.38f, engine.height * 0.88f, engine.width * 0.1f, engine.height * 0.05f, false);
		topFlagsAll.setTexture(engine.game.assetProvider.buttonShaded);
		topFlagsAll.setIconShrinker(0.2f);
		topFlagsAll.setColor(Color.WHITE);
		topFlagsAll.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		topFlagsAll.setWobbleReact(true);
		topFlagsAll.setLabel("all");
		topFlagsAll.setSound(engine.game.assetProvider.buttonSound);
		topFlagsAll.setTextAlignment(1);
		topFlagsAll.setTogglable(true);
	


		// Second row under the filters, using the same x steps: select all, last and next.
		selectAll = new Button(engine, engine.width * 0.05f, engine.height * 0.82f, engine.width * 0.1f, engine.height * 0.05f, false);
		selectAll.setTexture(engine.game.assetProvider.buttonShaded);
		selectAll.setIconShrinker(0.2f);
		selectAll.setColor(Color.WHITE);
		selectAll.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		selectAll.setWobbleReact(true);
		selectAll.setLabel("select all");
		selectAll.setSound(engine.game.assetProvider.buttonSound);
		selectAll.setTextAlignment(1);

		last  = new Button(engine, engine.width * 0.16f, engine.height * 0.82f, engine.width * 0.1f, engine.height * 0.05f, false);
		last.setTexture(engine.game.assetProvider.buttonShaded);
		last.setIconShrinker(0.2f);
		last.setColor(Color.WHITE);
		last.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		last.setWobbleReact(true);
		last.setLabel("last");
		last.setSound(engine.game.assetProvider.buttonSound);
		last.setTextAlignment(1);
		
		next  = new Button(engine, engine.width * 0.27f, engine.height * 0.82f, engine.width * 0.1f, engine.height * 0.05f, false);
		next.setTexture(engine.game.assetProvider.buttonShaded);
		next.setIconShrinker(0.2f);
		next.setColor(Color.WHITE);
		next.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		next.setWobbleReact(true);
		next.setLabel("next");
		next.setSound(engine.game.assetProvider.buttonSound);
		next.setTextAlignment(1);

		
		
		// Ban buttons form a bottom row at 0.59, 0.72 and 0.85 of the width, each 0.12 wide;
		// render greys them out and updateInput ignores them until their conditions hold.
		banUUID = new Button(engine, engine.width* 0.85f, engine.height * 0.03f, engine.width * 0.12f, engine.height * 0.05f, false);
		banUUID.setTexture(engine.game.assetProvider.buttonShaded);
		banUUID.setIconShrinker(0.2f);
		banUUID.setColor(new Color(1f, 0.1f, 0.1f, 1f));
		banUUID.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		banUUID.setWobbleReact(true);
		banUUID.setLabel("BAN UUID");
		banUUID.setSound(engine.game.assetProvider.buttonSound);
		banUUID.setTextAlignment(1);

		banIMEI = new Button(engine, engine.width* 0.72f, engine.height * 0.03f, engine.width * 0.12f, engine.height * 0.05f, false);
		banIMEI.setTexture(engine.game.assetProvider.buttonShaded);
		banIMEI.setIconShrinker(0.2f);
		banIMEI.setColor(new Color(1f, 0.1f, 0.1f, 1f));
		banIMEI.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		banIMEI.setWobbleReact(true);
		banIMEI.setLabel("BAN IMEI");
		banIMEI.setSound(engine.game.assetProvider.buttonSound);
		banIMEI.setTextAlignment(1);

		banEmail = new Button(engine, engine.width* 0.59f, engine.height * 0.03f, engine.width * 0.12f, engine.height * 0.05f, false);
		banEmail.setTexture(engine.game.assetProvider.buttonShaded);
		banEmail.setIconShrinker(0.2f);
		banEmail.setColor(new Color(1f, 0.1f, 0.1f, 1f));
		banEmail.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		banEmail.setWobbleReact(true);
		banEmail.setLabel("BAN EMAIL");
		banEmail.setSound(engine.game.assetProvider.buttonSound);
		banEmail.setTextAlignment(1);


				
		float textFieldX = engine.width * 0.63f;
		
		float scale = engine.game.assetProvider.fontScaleXSmall;

		for(InputField f : inputFields) {
			f.setFontScale(scale);
			f.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		}
		
		
		
		// GENERAL has no case in render's switch and is refused by next and last, so no counts
		// show until a filter is picked.
		focusFlagType = FlagType.GENERAL;
		
		// All four filters start with depressed false; after the first filter press only the
		// chosen one stays false.
		topFlagsPicture.depressed = false;
		topFlagsExplicit.depressed = false;
		topFlagsRude.depressed = false;
		topFlagsAll.depressed = false;

	}

	/**
	 * Builds the right-click menu buttons with placeholder 1×1 bounds at the origin;
	 * openRightClickMenu places them at the cursor each time the menu opens. The first five use
	 * colour c1, and the three ban buttons use the reddish c2 so the ban column stands apart.
	 */
	private void initMenu() {
		menuBounds = new Rectangle(0, 0, engine.mindim * 0.2f, engine.mindim * 0.35f);
		Color c1 = new Color(0.92f, 0.92f, 0.92f ,1f);
		Color c2 = new Color(1.0f, 0.9f, 0.9f ,1f);

		menuFocus = new Button(engine, 0, 0, 1, 1, false);
		menuFocus.setTexture(engine.game.assetProvider.button);
		menuFocus.setIconShrinker(0.2f);
		menuFocus.setColor(c1);
		menuFocus.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		menuFocus.setWobbleReact(true);
		menuFocus.setLabel("Focus");
		menuFocus.setSound(engine.game.assetProvider.buttonSound);
		menuFocus.setTextAlignment(10);

		menuBan = new Button(engine, 0, 0, 1, 1, false);
		menuBan.setTexture(engine.game.assetProvider.button);
		menuBan.setIconShrinker(0.2f);
		menuBan.setColor(c1);
		menuBan.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		menuBan.setWobbleReact(true);
		menuBan.setLabel("Ban");
		menuBan.setSound(engine.game.assetProvider.buttonSound);
		menuBan.setTextAlignment(10);


		menuDeletePic = new Button(engine, 0, 0, 1, 1, false);
		menuDeletePic.setTexture(engine.game.assetProvider.button);
		menuDeletePic.setIconShrinker(0.2f);
		menuDeletePic.setColor(c1);
		menuDeletePic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		menuDeletePic.setWobbleReact(true);
		menuDeletePic.setLabel("Delete Picture");
		menuDeletePic.setSound(engine.game.assetProvider.buttonSound);
		menuDeletePic.setTextAlignment(10);


		menuDeleteReport = new Button(engine, 0, 0, 1, 1, false);
		menuDeleteReport.setTexture(engine.game.assetProvider.button);
		menuDeleteReport.setIconShrinker(0.2f);
		menuDeleteReport.setColor(c1);
		menuDeleteReport.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		menuDeleteReport.setWobbleReact(true);
		menuDeleteReport.setLabel("Delete Report");
		menuDeleteReport.setSound(engine.game.assetProvider.buttonSound);
		menuDeleteReport.setTextAlignment(10);


		menudeleteAllReports = new Button(engine, 0, 0, 1, 1, false);
		menudeleteAllReports.setTexture(engine.game.assetProvider.button);
		menudeleteAllReports.setIconShrinker(0.2f);
		menudeleteAllReports.setColor(c1);
		menudeleteAllReports.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		menudeleteAllReports.setWobbleReact(true);
		menudeleteAllReports.setLabel("Delete All Reports");
		menudeleteAllReports.setSound(engine.game.assetProvider.buttonSound);
		menudeleteAllReports.setTextAlignment(10);


		menuBanIMEI = new Button(engine, 0, 0, 1, 1, false);
		menuBanIMEI.setTexture(engine.game.assetProvider.button);
		menuBanIMEI.setIconShrinker(0.2f);
		menuBanIMEI.setColor(c2);
		menuBanIMEI.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		menuBanIMEI.setWobbleReact(true);
		menuBanIMEI.setLabel("Ban IMEI");
		menuBanIMEI.setSound(engine.game.assetProvider.buttonSound);
		menuBanIMEI.setTextAlignment(10);


		menuBanUUID = new Button(engine, 0, 0, 1, 1, false);
		menuBanUUID.setTexture(engine.game.assetProvider.button);
		menuBanUUID.setIconShrinker(0.2f);
		menuBanUUID.setColor(c2);
		menuBanUUID.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		menuBanUUID.setWobbleReact(true);
		menuBanUUID.setLabel("Ban UUID");
		menuBanUUID.setSound(engine.game.assetProvider.buttonSound);
		menuBanUUID.setTextAlignment(10);


		menuBanEmail = new Button(engine, 0, 0, 1, 1, false);
		menuBanEmail.setTexture(engine.game.assetProvider.button);
		menuBanEmail.setIconShrinker(0.2f);
		menuBanEmail.setColor(c2);
		menuBanEmail.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		menuBanEmail.setWobbleReact(true);
		menuBanEmail.setLabel("Ban Email");
		menuBanEmail.setSound(engine.game.assetProvider.buttonSound);
		menuBanEmail.setTextAlignment(10);

	}

	/**
	 * Places the menu so its top-left corner is at the cursor and it hangs downward, in y-up
	 * screen coordinates. Example with mindim 1000: rowWidth 190, buttonHeight 40, menuHeight 250,
	 * menu width 2.2×190 = 418. Clicking at (300, 800) gives bounds (300, 550, 418, 250). Both
	 * columns start from y 550 + 237.5 = 787.5, leftX is 300 + 20.9 = 320.9, and the ban column
	 * sits at 320.9 + 228 = 548.9.
	 */
	private void openRightClickMenu(float screenX, float screenY) {
		menuVisible = true;
		
		float rowWidth = engine.mindim * 0.19f;
		float buttonHeight = engine.mindim * 0.04f;
		float offsetY = engine.mindim * 0.0f;
		float offsetX = engine.mindim * 0.0f;
		
		float menuHeight = engine.mindim * 0.25f;
		
		menuBounds.set(screenX, screenY - menuHeight, 2.2f * rowWidth, menuHeight);

		float upperY = menuBounds.y + menuBounds.height * 0.95f;
		float midleftY = menuBounds.y + menuBounds.height * 0.95f;
		float leftX = menuBounds.x + menuBounds.width * 0.05f;
		float finalBanX = leftX + rowWidth * 1.2f;

		// Left column stacks downward one buttonHeight at a time: with the numbers above the five
		// buttons land at y 747.5, 707.5, 667.5, 627.5 and 587.5, all inside the 550–800 bounds.
		float currentY = midleftY - buttonHeight - offsetY;
		menuFocus.set(leftX + offsetX, currentY, rowWidth, buttonHeight, false);
		currentY = currentY - buttonHeight - offsetY;
		// Rows below Focus are nudged right by 0.7% of mindim, 7 px at mindim 1000.
		menuBan.set(leftX + engine.mindim * 0.007f + offsetX, currentY, rowWidth, buttonHeight, false);

		currentY = currentY - buttonHeight - offsetY;
		menuDeletePic.set(leftX + engine.mindim * 0.007f + offsetX, currentY, rowWidth, buttonHeight, false);

		currentY = currentY - buttonHeight - offsetY;
		menuDeleteReport.set(leftX + engine.mindim * 0.007f + offsetX, currentY, rowWidth, buttonHeight, false);

		currentY = currentY - buttonHeight - offsetY;
		menudeleteAllReports.set(leftX + engine.mindim * 0.007f + offsetX, currentY, rowWidth, buttonHeight, false);

//		right column

		currentY = upperY - buttonHeight - offsetY;
		// The ban column restarts from the top edge, so Ban IMEI lines up with Focus, and the
		// three ban buttons sit in the right half of the 418 px wide menu.
		menuBanIMEI.set(finalBanX + offsetX, currentY, rowWidth, buttonHeight, false);

		currentY = currentY - buttonHeight - offsetY;
		menuBanUUID.set(finalBanX + offsetX, currentY, rowWidth, buttonHeight, false);

		currentY = currentY - buttonHeight - offsetY;
		menuBanEmail.set(finalBanX + offsetX, currentY, rowWidth, buttonHeight, false);

	}

	/**
	 * Only makes the ban column visible; the menu itself stays open so one of the three ban
	 * buttons can be pressed.
	 */
	private void openMenuBan() {
		menuBanVisible = true;
	}

	private void openMenuBanCheck() {
		menuBanCheckVisible = true;
	}

	/**
	 * Clears all three menu flags at once, so reopening the menu never shows the ban column until
	 * Ban is pressed again.
	 */
	public void hideMenu() {
		menuVisible = false;
		menuBanVisible = false;
		menuBanCheckVisible = false;
	}

	/**
	 * Draws the whole panel in one batch. The order matters: the filters and counters first, then
	 * the grid, the ban and delete buttons, the grey "select a user" panes over any disabled
	 * button, and the menu last so it covers everything. fontMain is shared by every draw, so each
	 * block sets its own colour and scale instead of relying on what was set before.
	 */
	public void render(SpriteBatch batch, float delta) {

		if(fieldClearScheduled) clearInputFields();

		batch.begin();

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
		
		// renderMod does not begin or end the batch itself, so it has to be called here, between
		// begin and end.
		renderMod(batch, delta);


//draw the user grid, 8 avatars per row
		int currentGridIndex = 0;
		// Cells fill left to right, eight per row, and rows go downward from 0.69 of the height.
		// Example with mindim 1000, width 1920 and height 1080: gridW 70, textX 54, column step
		// 124, row step 93.1; index 10 is column 2, row 1, so x = 57.6 + 248 = 305.6 and y = 745.2
		// − 93.1 = 652.1.
		for(UserCGAdmin gu : gridUsers) {

			// The font is reset on every pass because the flag count drawn below switches it to
			// green at XSmall scale.
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.65f);
			
			float textX = engine.mindim * 0.054f;

			float startx = engine.width * 0.03f;
			float gridW = gridAvatarWidth;

			float currentX = startx + (textX + gridW) * (currentGridIndex % 8);
			float currentY = engine.height * 0.69f - (gridW * 1.33f) * (currentGridIndex / 8);


			batch.setColor(Color.WHITE);
			// Input bounds are set here during drawing, so an avatar's checkInput in updateInput
			// uses where it was last drawn, and an avatar that has never been drawn has no placed
			// bounds.
			gu.user.avatar.setInputBounds(currentX, currentY, gridW);
			gu.user.avatar.render(batch, delta, currentX, currentY, gridW);
	
			// The username is wrapped in a box 0.08 of mindim wide just below the avatar; halign 1
			// is libGDX Align.center.
			engine.game.assetProvider.fontMain.draw(batch, gu.user.username, currentX, currentY - (engine.mindim * 0.005f), engine.mindim * 0.08f, 1, true);

			// The index is incremented before the count is drawn, but the count only uses currentX
			// and currentY, which were computed with the old index.
			currentGridIndex++;
			
			
			
			String flagString = "";
			
			// Picks the count that matches the active filter; GENERAL and any other unlisted type
			// fall to default and leave the string empty, so nothing is drawn.
			switch(focusFlagType) {
			
			case PICTURE:
				flagString = "" + gu.flags_pic;
				break;
				
			case EXPLICIT:
				flagString = "" + gu.flags_expl;
				break;
				
			case RUDE:
				flagString = "" + gu.flags_rude;
				break;
				
			case ALL:
				flagString = "" + gu.flags_all;
				break;
				
			default:
				
				break;
			
			
			}
			
			
			engine.game.assetProvider.fontMain.setColor(Color.GREEN);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);

			// The count is drawn just right of the avatar, starting at 1.05 of its width and at
			// half its height.
			engine.game.assetProvider.fontMain.draw(batch, flagString, currentX + gridW * 1.05f, currentY + gridW * 0.5f, engine.mindim * 0.08f, 10, true);
			


			// The check mark is 1.4 times the avatar size and shifted back by 0.2 of it on each
			// axis, so it frames the avatar evenly: with gridW 70 it is a 98 px square starting 14
			// px left of and below the avatar.
			if(gu.isSelected()) {
				batch.setColor(Color.GREEN);
				batch.draw(engine.game.assetProvider.checkNo, currentX - gridW * 0.2f, currentY - gridW * 0.2f, gridW * 1.4f, gridW * 1.4f);
			}


		} 

		engine.game.assetProvider.fontMain.setColor(Color.YELLOW);


		
		banUUID.render(batch, delta);
		banUUID.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
		banIMEI.render(batch, delta);
		banIMEI.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
		banEmail.render(batch, delta);
		banEmail.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

// delete user		
		if(deleteUserOpen) {

			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
			engine.game.assetProvider.fontMain.draw(batch, "you sure? permanent delete", deleteUser.bounds.x, deleteUser.bounds.y + (deleteUser.bounds.height * 1.2f), deleteUser.bounds.width, 1, true);
			engine.game.assetProvider.fontMain.setColor(Color.WHITE);
			
			
			

			deleteUserNo.render(batch, delta);
			deleteUserNo.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

			deleteUserYes.render(batch, delta);
			deleteUserYes.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

		} else {

			deleteUser.render(batch, delta);
			deleteUser.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

		}
		
		// These panes are drawn after the buttons so they cover them. BAN UUID needs
		// admin.uuidSelected, while the other three need admin.focusUser; updateInput applies the
		// same conditions, so a covered button also does nothing.
		if(admin.uuidSelected == false) {
			batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
			batch.draw(engine.game.assetProvider.pane, banUUID.bounds.x, banUUID.bounds.y, banUUID.bounds.width , banUUID.bounds.height);

			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
			engine.game.assetProvider.fontMain.draw(batch, "you must select a USER to ban", banUUID.bounds.x, banUUID.bounds.y + (banUUID.bounds.height * 0.70f), banUUID.bounds.width, 1, true);
		}
		if(admin.focusUser == null) {
			batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
			batch.draw(engine.game.assetProvider.pane, banIMEI.bounds.x, banIMEI.bounds.y, banIMEI.bounds.width , banIMEI.bounds.height);

			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
			engine.game.assetProvider.fontMain.draw(batch, "you must select an USER to ban", banIMEI.bounds.x, banIMEI.bounds.y + (banIMEI.bounds.height * 0.70f), banIMEI.bounds.width, 1, true);
		}
		
		if(admin.focusUser == null) {
			batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
			batch.draw(engine.game.assetProvider.pane, banEmail.bounds.x, banEmail.bounds.y, banEmail.bounds.width , banEmail.bounds.height);

			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
			engine.game.assetProvider.fontMain.draw(batch, "you must select an USER to ban", banEmail.bounds.x, banEmail.bounds.y + (banEmail.bounds.height * 0.70f), banEmail.bounds.width, 1, true);
		}

		if(admin.focusUser == null) {
			batch.setColor(0.2f, 0.2f, 0.2f, 0.9f);
			batch.draw(engine.game.assetProvider.pane, deleteUser.bounds.x, deleteUser.bounds.y, deleteUser.bounds.width , deleteUser.bounds.height);

			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
			engine.game.assetProvider.fontMain.draw(batch, "you must select a USER to delete", deleteUser.bounds.x, deleteUser.bounds.y + (deleteUser.bounds.height * 0.70f), deleteUser.bounds.width, 1, true);
		}




		// The menu is drawn last, inside the same begin/end, so it sits above the grid and the
		// buttons.
		renderMenu(batch, delta);


		batch.end();



	}
	
	
	/**
	 * Draws the menu background and its five main buttons when the menu is open, and the three ban
	 * buttons only after Ban has set menuBanVisible. The black font here is left in place for the
	 * rest of the frame, but the next render resets it before use.
	 */
	private void renderMenu(SpriteBatch batch, float delta) {

		if(menuVisible) {

			batch.setColor(Color.WHITE);
			batch.draw(engine.game.assetProvider.pane, menuBounds.x, menuBounds.y, menuBounds.width, menuBounds.height);


			engine.game.assetProvider.fontMain.setColor(Color.BLACK);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

			menuFocus.render(batch, delta);
			menuFocus.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
			
			menuBan.render(batch, delta);
			menuBan.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
			
			menuDeletePic.render(batch, delta);
			menuDeletePic.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
			
			menuDeleteReport.render(batch, delta);
			menuDeleteReport.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
			
			menudeleteAllReports.render(batch, delta);
			menudeleteAllReports.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
			


			if(menuBanVisible) {
				menuBanIMEI.render(batch, delta);
				menuBanIMEI.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

				menuBanUUID.render(batch, delta);
				menuBanUUID.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

				menuBanEmail.render(batch, delta);
				menuBanEmail.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

			}


		}

	}


	private void clearInputFields() {
		
	}

	/**
	 * Draws the filter row, the paging row and two status lines in the bottom-left corner. It
	 * expects the batch to be already begun, as render does.
	 */
	public void renderMod(SpriteBatch batch, float delta) {
		
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
		

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

		engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);
		

		topFlagsRude.render(batch, delta);
		topFlagsRude.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

		topFlagsPicture.render(batch, delta);
		topFlagsPicture.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

		topFlagsExplicit.render(batch, delta);
		topFlagsExplicit.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
		
		topFlagsAll.render(batch, delta);
		topFlagsAll.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
		

		
		selectAll.render(batch, delta);
		selectAll.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

		last.render(batch, delta);
		last.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

		next.render(batch, delta);
		next.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

		
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
		// Both status lines share y at 4% of the height; the count is the size of selectedUsers,
		// and the page is shown one-based.
		engine.game.assetProvider.fontMain.draw(batch, "users selected: " + selectedUsers.size(), 0.05f * engine.width, 0.04f * engine.height, engine.width * 0.25f, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "page: " + (currentPage + 1), engine.width * 0.25f, 0.04f * engine.height, engine.width * 0.25f, 10, true );
		
		
	}

	/**
	 * Writes the focused user's details as a column at 5% of the width, going down from 0.89 of
	 * the height. It reads admin.focusUser directly, so that must be non-null when this is called.
	 */
	private void drawUserStats(SpriteBatch batch, float delta) {
		
		
		
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f);
		
		
		engine.game.assetProvider.fontMain.draw(batch, "Username: " + admin.focusUser.username, 0.05f * engine.width, 0.89f * engine.height, 0.55f *engine.width, 10, true );
		// Same y as the username line, but with halign 18 instead of 10, so libGDX places the ID
		// at the right side of the 0.55-wide box instead of the left.
		engine.game.assetProvider.fontMain.draw(batch, "Game ID: " + admin.focusUser.id, 0.05f * engine.width, 0.89f * engine.height, 0.55f *engine.width, 18, true );
		
		engine.game.assetProvider.fontMain.draw(batch, "Last UUID: " + admin.focusUser.uuid, 0.05f * engine.width, 0.83f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "Last IMEI: " + admin.focusUser.imei, 0.05f * engine.width, 0.80f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "LAST IP: " + admin.focusUser.ip, 0.05f * engine.width, 0.77f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "Last Login: " + admin.focusUser.last_login, 0.05f * engine.width, 0.74f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "Created at: " + admin.focusUser.create_time, 0.05f * engine.width, 0.71f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "Flags: " + admin.focusUser.flagCount, 0.05f * engine.width, 0.68f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "Unique Flags: " + admin.focusUser.uniqueFlagCount, 0.05f * engine.width, 0.65f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "Reg App: " + admin.focusUser.regAppName, 0.05f * engine.width, 0.61f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "version " + admin.focusUser.regAppVersion, 0.05f * engine.width, 0.58f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "Last App: " + admin.focusUser.lastAppName, 0.05f * engine.width, 0.55f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "version " + admin.focusUser.lastAppVersion, 0.05f * engine.width, 0.52f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "Email: " + admin.focusUser.email, 0.05f * engine.width, 0.48f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "Facebook id: " + admin.focusUser.facebook_id, 0.05f * engine.width, 0.45f * engine.height, 0.55f *engine.width, 10, true );
		engine.game.assetProvider.fontMain.draw(batch, "Locale: " + admin.focusUser.locale, 0.05f * engine.width, 0.42f * engine.height, 0.55f *engine.width, 10, true );
		
		
					

	}

	/**
	 * Handles input once per frame, in priority order. A right press only opens or moves the menu.
	 * Otherwise a left press outside the open menu closes it. Then input goes either to the menu
	 * alone or to the panel alone. Because the menu is closed before the visibility check, the
	 * same left click that closes it is also handled by the panel in that frame.
	 */
	public void updateInput(float delta) {

		if(Gdx.input.isTouched() && Gdx.input.isButtonPressed(Buttons.RIGHT)) {
			// libGDX reports input y from the top of the screen, so it is flipped against the
			// screen height to match the y-up drawing coordinates; holding the button keeps moving
			// the menu to the cursor each frame.
			openRightClickMenu(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY() );
		} else {
			if(Gdx.input.isButtonPressed(Buttons.LEFT) && menuVisible) {
				if(menuBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY()) == false) {
					hideMenu();
				}
			}

			if(menuVisible) {

				updateInputMenu(delta);

			} else {


//				mod panel specific input
				if(admin.focusUser != null) {
					// Deleting needs two presses: the first opens the confirmation, and the next
					// frames read only the Yes and No buttons until one closes it.
					if(deleteUserOpen) {
						if(deleteUserYes.checkInput()) {
							// admin.focusUser.id must be a decimal int string, or Integer.parseInt
							// throws NumberFormatException.
							engine.actionResolver.adminDeleteUser(Integer.parseInt(admin.focusUser.id) );
							deleteUserOpen = false;
						} 
						if(deleteUserNo.checkInput()) {
							deleteUserOpen = false;
						} 
						
					} else {
						if(deleteUser.checkInput()) {

							Gdx.app.log("GUM", "Delete pressed, opening confirmation");
							deleteUserOpen = true;
							
						} 
					}
				}
				
				if(admin.uuidSelected) {
					if(admin.focusUser != null) {
						if(banUUID.checkInput()) {					
							engine.actionResolver.adminBanUserUuid( admin.focusUser );
						} 
					}
				}
				
				if(admin.focusUser != null) {
					if(banIMEI.checkInput()) {					
						engine.actionResolver.adminBanUserImei( admin.focusUser );
					} 
				}
				
				
				if(admin.userIDSelected) {
					if(deleteUser.checkInput()) {					
					} 
				}

				// Each filter press starts over: the selection is cleared, the page goes back to
				// 0, a lookup for page 0 of that type is sent, and the chosen button gets
				// depressed false while the other three get true.
				if(topFlagsPicture.checkInput()) {
					clearSelectedList();
					currentPage = 0;

					focusFlagType  = FlagType.PICTURE;
					engine.actionResolver.adminTopUserFlagsLookup(focusFlagType, currentPage);
					
					topFlagsPicture.depressed = false;
					topFlagsExplicit.depressed = true;
					topFlagsAll.depressed = true;
					topFlagsRude.depressed = true;

					
				}
				
				if(topFlagsExplicit.checkInput()) {
					clearSelectedList();
					currentPage = 0;

					focusFlagType  = FlagType.EXPLICIT;
					engine.actionResolver.adminTopUserFlagsLookup(focusFlagType,  currentPage );

					topFlagsPicture.depressed = true;
					topFlagsExplicit.depressed = false;
					topFlagsAll.depressed = true;
					topFlagsRude.depressed = true;
					
					

				}

				
				if(topFlagsRude.checkInput()) {
					clearSelectedList();
					currentPage = 0;

					focusFlagType  = FlagType.RUDE;
					engine.actionResolver.adminTopUserFlagsLookup(focusFlagType,  currentPage  );

					topFlagsPicture.depressed = true;
					topFlagsExplicit.depressed = true;
					topFlagsAll.depressed = true;
					topFlagsRude.depressed = false;

				}

				
				if(topFlagsAll.checkInput()) {
					clearSelectedList();
					currentPage = 0;

					focusFlagType  = FlagType.ALL;
					engine.actionResolver.adminTopUserFlagsLookup(focusFlagType,  currentPage  );

					topFlagsPicture.depressed = true;
					topFlagsExplicit.depressed = true;
					topFlagsAll.depressed = false;
					topFlagsRude.depressed = true;

				}

				
				
				// Applies the new state to every user on the current grid, then rebuilds
				// selectedUsers so the counter and the menu actions see the change.
				if(selectAll.checkInput()) {
					allSelected = !allSelected;

					for(UserCGAdmin gu : gridUsers) {
						gu.setSelected(allSelected);
					}

					updateSelectedList();

				}
				
				// Paging needs a chosen filter. next only increments the page, with no upper limit
				// checked here, clears the selection and requests that page.
				if(next.checkInput()) {

					if(focusFlagType == FlagType.GENERAL) {
						engine.alertManager.alert("select a flag type first");
						
					} else {

						currentPage++;
						clearSelectedList();
						engine.actionResolver.adminTopUserFlagsLookup(focusFlagType, currentPage);
					}

				}
				
				// last refuses to go below page 0, so the index never turns negative; otherwise it
				// decrements the page, clears the selection and requests that page.
				if(last.checkInput()) {
					
					if(focusFlagType == FlagType.GENERAL) {
						engine.alertManager.alert("select a flag type first");
					} else if(currentPage <= 0) {
						engine.alertManager.alert("no previous pages, you are on the first");
					} else {
						currentPage--;
						clearSelectedList();
						engine.actionResolver.adminTopUserFlagsLookup(focusFlagType, currentPage);
					}

				}
				
				if(admin.uuidSelected) {
					if(admin.focusUser != null) {
						if(banUUID.checkInput()) {					
							engine.actionResolver.adminBanUserUuid( admin.focusUser );
						} 
					}
				}
				
				if(admin.focusUser != null) {
					if(banIMEI.checkInput()) {					
						engine.actionResolver.adminBanUserImei( admin.focusUser );
					} 
					if(banEmail.checkInput()) {					
						engine.actionResolver.adminBanUserEmail( admin.focusUser );
					} 
				}

//				check the grid last
				for(UserCGAdmin gu : gridUsers) {
					if(gu.user.avatar.checkInput()) {
						gu.setSelected(!gu.isSelected());
						updateSelectedList();
					}
				}

			}

		}
	}
	
	/**
	 * Unselects every listed user, then rebuilds the list from the grid. After a
	 * scheduleGridUpdate this clears users from the old grid, and the rebuilt list reflects only
	 * selections on the current grid.
	 */
	private void clearSelectedList() {
		for(UserCGAdmin u : selectedUsers) {
			u.setSelected(false);
		}
		
		updateSelectedList();
	}

	/**
	 * Builds the list from scratch on every call, so it never holds duplicates and always follows
	 * grid order.
	 */
	private void updateSelectedList() {
		selectedUsers.clear();

		for(UserCGAdmin u : gridUsers) {
			if(u.isSelected()) {
				selectedUsers.add(u);
			}
		}
	}
	

	/**
	 * Handles the open menu. Focus and the per-user actions use selectedUsers.get(0), the first
	 * selected user in grid order, and do nothing when nothing is selected. Focus, Delete Picture
	 * and the ban buttons close the menu; Ban, Delete Report and Delete All Reports leave it open.
	 */
	private void updateInputMenu(float delta) {
		if(menuFocus.checkInput()) {
			if(selectedUsers.size() > 0) {
				UserCGAdmin u = selectedUsers.get(0);
				if(u != null) {
					// idUpdate receives the user id as a string built by concatenation.
					admin.idUpdate("" + u.user.id);
				}
			}
			hideMenu();
		}
		if(menuBan.checkInput()) {
			openMenuBan();

		} 
		if(menuDeletePic.checkInput()) {
			if(selectedUsers.size() > 0) {
				UserCGAdmin u = selectedUsers.get(0);
				if(u != null) {
					engine.actionResolver.adminDeletePic(u.user.id);
				} else {
					engine.alertManager.alert("No user selected!");
				}
			}
			hideMenu();
		} 


		// The ban column is read only while it is visible, so its buttons cannot fire before Ban
		// has been pressed.
		if(menuBanVisible) {
			if(menuBanIMEI.checkInput()) {
				if(selectedUsers.size() > 0) {
					UserCGAdmin u = selectedUsers.get(0);
					if(u != null) {
						// idUpdate is called first with the selected id, and only then is
						// engine.adminController.focusUser passed to the ban call.
						admin.idUpdate("" + u.user.id);
						engine.actionResolver.adminBanUserImei( engine.adminController.focusUser );
					}
				}
				hideMenu();
			} 
			if(menuBanEmail.checkInput()) {
				if(selectedUsers.size() > 0) {
					UserCGAdmin u = selectedUsers.get(0);
					if(u != null) {
						admin.idUpdate("" + u.user.id);
						engine.actionResolver.adminBanUserEmail( engine.adminController.focusUser );
					}
				}
				hideMenu();
			} 
			if(menuBanUUID.checkInput()) {
				if(selectedUsers.size() > 0) {
					UserCGAdmin u = selectedUsers.get(0);
					if(u != null) {
						admin.idUpdate("" + u.user.id);
						engine.actionResolver.adminBanUserUuid( engine.adminController.focusUser );
					}
				}
				hideMenu();
			} 

		}

	
		if(menuDeleteReport.checkInput()) {
			if(selectedUsers.size() > 0) {
				// The thread is given a snapshot of the selection, not the list that the UI keeps
				// updating.
				final List<UserCGAdmin> fSelectedUsers = new ArrayList<UserCGAdmin>(selectedUsers);
				if(fSelectedUsers != null) {
					// deleteReport runs off the render thread, so one remote call per selected
					// user does not hold up a frame.
					new Thread(new Runnable() {
						public void run() {

							deleteReport(fSelectedUsers);
						}
					}).start();
				}
			}
		}
		
		if(menudeleteAllReports.checkInput()) {
			// The filter type is captured when the button is pressed, so changing the filter
			// before the thread runs does not change which type is sent.
			final FlagType fFlagType = focusFlagType;
			
			new Thread(new Runnable() {
				public void run() {


					engine.actionResolver.adminDeleteReport(fFlagType, -99);

				}
			}).start();
		}
	}

	
	/**
	 * Sends one report delete per user in the given list. It reads focusFlagType when the thread
	 * runs, not when Delete Report was pressed.
	 */
	protected void deleteReport(List<UserCGAdmin> fSelectedUsers) {
		
		for(UserCGAdmin u : fSelectedUsers) {
			engine.actionResolver.adminDeleteReport(focusFlagType, u.user.id);
		}
	}

	/**
	 * Sets the flag that render checks at the start of the next frame.
	 */
	public void schedulefieldClears() {
		fieldClearScheduled = true;
	}

	/**
	 * Replaces the grid by reference, not by copy. selectedUsers is not rebuilt here, so it still
	 * holds the previous users until the next selection change, filter change or page change
	 * rebuilds it.
	 */
	public void scheduleGridUpdate(List<UserCGAdmin> gridUpdate) {
		gridUsers = gridUpdate;
	}
}
