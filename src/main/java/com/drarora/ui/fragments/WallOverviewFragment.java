/*
 * Wall browser built on TabbedFragmentBase with four tab buttons and four scrollers added in
 * matching order. A CardTable draws the thread cards for the top and favourites tabs. Data moves
 * in two steps: loadContents sends the request for the tab just applied, and the on... methods
 * take the server's lists and fill the card table or add post slides to the liked or thread pane.
 * Paging goes through the wall manager's thread indexes. Input is checked in a fixed order: tabs,
 * then close, then the tab's own buttons, then the table or scroller.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.CardTable;
import com.briradex.engine.ui.elements.Pane;
import com.briradex.engine.ui.elements.Scroller;

import java.util.List;

/**
 * The wall screen's content, below the room header bar. Tabs: top threads of the focused room
 * group and favourite threads, both as pages of thread cards, and liked posts; a hidden fourth tab
 * lists the posts of the thread whose card was tapped. Each tab asks the server for its content
 * when it is shown (the wall opening schedules tab1, so that is the first thread request).
 */
public class WallOverviewFragment extends TabbedFragmentBase {

	// Posts are listed whole, not paged; the same span the post replies use.
	static final int POSTS_PAGE_END = 150;

	public Button tab1;
	Button favTab, likedTab, threadTab;
	/**
	 * In the same order as the tabs: top, favourites, liked, thread.
	 */
	Scroller topScroller, favScroller, likedScroller, threadScroller;
	Pane likedPane, threadPane;
	CardTable cardTable;
	/**
	 * The area between the bottom buttons and the tab strip, shared by the card table and all four
	 * scrollers.
	 */
	Rectangle tableBounds;
	Button previous, next, newTopic, newPost;

	public WallOverviewFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		tab1 = tabButton("Top");
		favTab = tabButton("Favorites");
		likedTab = tabButton("Liked");
		// No label: the thread's name appears as the pane title instead (see loadContents).
		threadTab = tabButton("");
		tabs.add(tab1);
		tabs.add(favTab);
		tabs.add(likedTab);
		tabs.add(threadTab);

		topScroller = new Scroller(engine);
		favScroller = new Scroller(engine);
		likedScroller = new Scroller(engine);
		threadScroller = new Scroller(engine);
		scrollers.add(topScroller);
		scrollers.add(favScroller);
		scrollers.add(likedScroller);
		scrollers.add(threadScroller);
		likedPane = new Pane(engine);
		threadPane = new Pane(engine);

		cardTable = new CardTable(engine);
		tableBounds = new Rectangle(0f, 0f, 1f, 1f);

		previous = iconButton(engine.game.assetProvider.backArrowLeft);
		next = iconButton(engine.game.assetProvider.slideArrowRight);
		newTopic = iconButton(engine.game.assetProvider.newTopic);
		newPost = iconButton(engine.game.assetProvider.pencilColored);
	}

	private Button tabButton(String label) {
		Button tab = new Button(engine, 0f, 0f, 1f, 1f, true);
		tab.setUnderline(engine.game.assetProvider.underline);
		tab.setUnderlineColor(underlineColor);
		tab.setColor(new Color(1f, 1f, 1f, 1f));
		tab.setWobbleReact(true);
		tab.setLabel(label);
		tab.setSound(engine.game.assetProvider.buttonSound);
		tab.setTogglable(true);
		return tab;
	}

	private Button iconButton(TextureRegion texture) {
		Button button = new Button(engine, 0f, 0f, 1f, 1f, true);
		button.setTexture(texture);
		button.setColor(new Color(1f, 1f, 1f, 1f));
		button.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		button.setWobbleReact(true);
		button.setSound(engine.game.assetProvider.buttonSound);
		return button;
	}

	@Override
	public void open(boolean animated) {
		super.open(animated);

		// Everything below the room header bar; the tab strip runs along the top.
		float barHeight = engine.mindim * 0.078f;
		// Full width, with the header bar's height (the same mindim * 0.078 formula) taken off the
		// top.
		currentBounds.set(0f, 0f, engine.width, engine.height - barHeight);
		float top = currentBounds.y + currentBounds.height;
		close.set(currentBounds.x + currentBounds.width - tabHeight, top - closeHeight - 0.5f * (tabHeight - closeHeight), closeHeight, closeHeight, true);
		tab1.set(currentBounds.x + currentBounds.width * 0.02f, top - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);
		favTab.set(currentBounds.x + currentBounds.width * 0.32f, top - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);
		likedTab.set(currentBounds.x + currentBounds.width * 0.62f, top - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);

		// Page arrows in the bottom corners, the new topic / new post button between them.
		float buttonSize = engine.mindim * 0.13f;
		float navY = currentBounds.y + engine.mindim * 0.02f;
		previous.set(currentBounds.x + currentBounds.width * 0.03f, navY, buttonSize, buttonSize, true);
		next.set(currentBounds.x + currentBounds.width * 0.97f - buttonSize, navY, buttonSize, buttonSize, true);
		// newTopic is 1.3 arrow sizes wide and centred: x = (width - 1.3 * size) / 2. For example,
		// width 1000 and size 100 give x = 435.
		newTopic.set(currentBounds.x + (currentBounds.width - buttonSize * 1.3f) * 0.5f, navY, buttonSize * 1.3f, buttonSize * 1.3f, true);
		// newPost takes the same spot. render and updateInput use newTopic only on the card tabs
		// and newPost only on the thread tab, so they never show together.
		newPost.set(newTopic.bounds.x, navY, buttonSize * 1.3f, buttonSize * 1.3f, true);

		// The table starts 0.02 * mindim above the taller centre button, not above the arrows.
		float tableY = navY + buttonSize * 1.3f + engine.mindim * 0.02f;
		// The height runs up to the bottom of the tab strip.
		tableBounds.set(currentBounds.x, tableY, currentBounds.width, top - tabHeight - tableY);
		for (Scroller s : scrollers) {
			s.init(tableBounds.x, tableBounds.y, tableBounds.width, tableBounds.height);
		}
		// The card table is reopened with the same tableBounds the scrollers just got.
		resizeCardTable();
		setInputBounds();
	}

	/**
	 * Runs on every applied tab change (also when the same tab is scheduled again, as the wall
	 * opening does with tab1) and asks for that tab's content.
	 */
	@Override
	public void loadContents() {
		super.loadContents();
		if (scroller == topScroller) {
			// Only sends the request; the cards are filled by onNewWallThreads, not here.
			engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), engine.wallManager.getThreadIndex());
		}
		else if (scroller == favScroller) {
			engine.netManager.getFavThreads(engine.wallManager.getFavThreadIndex());
		}
		else if (scroller == likedScroller) {
			// The liked pane is cleared and retitled first; onFavThreadPosts then adds the
			// requested posts to it.
			resetPane(likedPane, "Liked posts");
			engine.netManager.getLikedPosts(0, POSTS_PAGE_END);
		}
		else if (scroller == threadScroller) {
			// No request is made here. viewThread has already asked for the thread's posts, and
			// onNewThreadPosts adds them to threadPane.
			resetPane(threadPane, engine.wallManager.getFocusWallThread().getName());
		}
	}

	private void resetPane(Pane pane, String title) {
		// Works on the current scroller, so it must only run from loadContents after the tab
		// change has set that scroller.
		scroller.clear();
		scroller.init(tableBounds.x, tableBounds.y, tableBounds.width, tableBounds.height);
		// Each reset gives the pane a new random colour.
		scroller.initBlankPane(pane, title, engine.specializer.getRandomColor());
		scroller.addPane(pane);
		pane.setBackgroundVisibility(false);
	}

	/**
	 * A page past the last thread comes back empty; the previous page is asked for again. The
	 * table lays its cards out only while asked to, so a page arriving after its opening asks.
	 */
	public void onNewWallThreads(List<WallThread> threads) {
		// For example, a page at index 3 that comes back empty makes the manager page back instead
		// of showing it. At index 0, an empty list still reaches the table.
		if (threads.isEmpty() && engine.wallManager.getThreadIndex() > 0) {
			engine.wallManager.pagePreviousThreads();
		}
		else if (scroller == topScroller) {
			cardTable.onNewWallThreads(threads, engine.wallManager.getLastWallThreadPageDirection());
			cardTable.keepUpdatingUI();
		}
	}

	public void onFavWallThreads(List<WallThread> threads) {
		// The same rule for favourites, with their own index and page direction.
		if (threads.isEmpty() && engine.wallManager.getFavThreadIndex() > 0) {
			engine.wallManager.pagePreviousFavThreads();
		}
		else if (scroller == favScroller) {
			cardTable.onNewWallThreads(threads, engine.wallManager.getLastFavThreadPageDirection());
			cardTable.keepUpdatingUI();
		}
	}

	public void onNewThreadPosts(List<WallPost> posts) {
		for (WallPost post : posts) {
			// Posts are appended to whatever threadPane holds; only resetPane on the thread tab
			// empties it.
			threadScroller.addWallPostSlide(threadPane, post);
		}
		// Laid out now and again on the next frame: a slide's first layout counts as scrolling
		// (SlideBase.probablyScrolling), and only a second one lets the posts take taps.
		threadScroller.updateUi();
	}

	public void onFavThreadPosts(List<WallPost> posts) {
		for (WallPost post : posts) {
			// Adds to the liked pane; unlike onNewThreadPosts, it does not ask for a layout
			// update.
			likedScroller.addWallPostSlide(likedPane, post);
		}
	}

	/**
	 * The responses reach their post's slide through its listener; only the layout is redone.
	 */
	public void onNewPostResponses(List<WallResponse> responses) {
		// Only schedules the layout, on whichever tab is current.
		scroller.scheduleUiUpdate();
	}

	/**
	 * A thread card was tapped: its posts are requested and shown on the hidden thread tab.
	 */
	public void viewThread() {
		// The request goes out before the tab change is scheduled. loadContents for the thread tab
		// then resets the pane without asking again.
		engine.netManager.getTopPosts(engine.wallManager.getFocusWallThread(), 0, POSTS_PAGE_END);
		scheduleTabChange(threadTab);
	}

	public void resizeCardTable() {
		// Reopens the card table at tableBounds; open calls this after recomputing them.
		cardTable.open(tableBounds.x, tableBounds.y, tableBounds.width, tableBounds.height);
	}

	public void clearWallCardTable() {
		cardTable.clear();
	}

	private boolean showsCards() {
		// True for the two tabs whose content is the card table; the liked and thread tabs show
		// their scrollers instead.
		return scroller == topScroller || scroller == favScroller;
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		batch.setColor(1f, 1f, 1f, 1f);
		// Card tabs draw the table and its three buttons, the thread tab draws only the new post
		// button, and the liked tab draws neither.
		if (showsCards()) {
			cardTable.render(batch, delta, 0f, 1f);
			// Resets any tint the table left on the batch before the buttons draw.
			batch.setColor(1f, 1f, 1f, 1f);
			previous.render(batch, delta);
			next.render(batch, delta);
			newTopic.render(batch, delta);
		}
		else if (scroller == threadScroller) {
			newPost.render(batch, delta);
		}
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		// The thread tab stays hidden; it is reached only through viewThread().
		for (int i = 0; i < 3; i++) {
			tabs.get(i).render(batch, delta);
			tabs.get(i).renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.80f);
		}
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

		boolean handled = false;
		// Only the three visible tabs are polled, so the thread tab cannot be picked by touch.
		for (int i = 0; i < 3; i++) {
			if (tabs.get(i).checkInput()) {
				scheduleTabChange(tabs.get(i));
				handled = true;
			}
		}
		// Same as the back key: out of a thread to its cards, otherwise back to the room.
		if (!handled && close.checkInputWide()) {
			engine.transitionManager.onBackPressed();
			handled = true;
		}
		// A tab or close press ends input for this frame, so the same touch cannot also hit a page
		// arrow or a card.
		if (handled) {
			return;
		}

		if (showsCards()) {
			boolean top = scroller == topScroller;
			// One action per frame: previous, next and new topic come first, and the table sees
			// input only when none of them fired.
			if (previous.checkInput()) {
				if (top) engine.wallManager.pagePreviousThreads();
				else engine.wallManager.pagePreviousFavThreads();
			}
			else if (next.checkInput()) {
				if (top) engine.wallManager.pageForwardThreads();
				else engine.wallManager.pageForwardFavThreads();
			}
			else if (newTopic.checkInput()) {
				engine.game.openFragment(EngineController.FragmentStateType.NEW_THREAD, true);
			}
			else {
				cardTable.updateInput(delta);
			}
		}
		else if (scroller == threadScroller && newPost.checkInput()) {
			engine.game.openFragment(EngineController.FragmentStateType.NEW_POST, true);
		}
		else {
			scroller.updateInput(delta);
		}
	}

	/**
	 * Back leaves a thread for the card tab it was opened from; elsewhere it is left to the screen
	 * stack, which goes back to the room.
	 */
	@Override
	public boolean onBackPressed() {
		if (scroller == threadScroller) {
			// goBackTab returns to the previous tab; returning true tells the caller that back was
			// handled here.
			goBackTab();
			return true;
		}
		return false;
	}
}
