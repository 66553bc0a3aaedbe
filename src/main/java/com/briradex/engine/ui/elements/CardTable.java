/*
 * Lays out a grid of thread cards inside a rectangle and switches between two fixed pools of cards
 * when a new page arrives. init creates maxCards cards for each pool. cards is the pool showing
 * the current page and leavingCards is the pool animating out. open works out the square card size
 * and the grid, sends the page size to netManager and positions both pools. onNewWallThreads makes
 * the current cards leave, swaps the pools and fills the new current pool from the list. render,
 * updateInput, onNewWallThreads and clear are synchronized on the table, so they never run at the
 * same time.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.WallThread;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class CardTable {
	
	boolean initialized;
	
	EngineController engine;
	
	/**
	 * cards and leavingCards always point at cardSet1 and cardSet2, one each, in either order.
	 */
	List<ThreadCard> cards;
	List<ThreadCard> leavingCards;
	
	List<ThreadCard> cardSet1;
	List<ThreadCard> cardSet2;
	
	public float pageDirection;
	
	float openTime;
	
	int maxCards; 
	
	float width;
	float openAge;
	float openAlpha;
	
	float targetWidth;
	
	boolean opening;
	boolean isOpen;
	boolean hasBeenOpened;
	
	int rows;
	int columns;
	
	int currentPageCards;
	
	float cardWidth;
	float cardHeight;
	
	Rectangle bounds;
	
	Vector2 center;
	
	ListIterator<ThreadCard> renderIterator;
	
	/**
	 * needsUiUpdate gates the per-card updateUIChange calls. updateRequestedThisTick keeps
	 * needsUiUpdate set past the end of the frame in which keepUpdatingUI was called.
	 */
	boolean needsUiUpdate;
	boolean updateRequestedThisTick;
	
	public CardTable(EngineController engine) {
		this.engine = engine;
		this.init();
	}

	public void init() {
		initialized = true;
		maxCards = 16;
		openTime = 0.4f;
		this.pageDirection = 1f;
		cards = new ArrayList<ThreadCard>();
		cardSet1 = new ArrayList<ThreadCard>();
		cardSet2 = new ArrayList<ThreadCard>();
		bounds = new Rectangle(0,0,1,1);
		for (int i=0; i< maxCards; i++) {
			ThreadCard newThreadCard = new ThreadCard(engine, this);
			newThreadCard.init();
			cardSet1.add(newThreadCard);
			
			newThreadCard = new ThreadCard(engine, this);
			newThreadCard.init();
			cardSet2.add(newThreadCard);
		}
		cards = cardSet1;
		leavingCards = cardSet2;
	}
	
	public void open(float x, float y, float width, float height) {
		
		hasBeenOpened = true;
		
		bounds.set(x,y, width, height);
		
		SmartLog.log("setting table: ");
		SmartLog.log("setting table x,y: " + x + "," + y);
		SmartLog.log("setting table w,h: " + width + "," + height);
		
		float ratio = bounds.width / bounds.height;
		
		// Cards are square: 31% of the shorter side, or 47.5% when the aspect ratio is beyond
		// 1.95:1 in either direction. Example: 1000x400 has ratio 2.5, so cardWidth is 190, which
		// gives 2 rows and 5 columns.
		cardWidth = Math.min(bounds.width, bounds.height) * 0.31f;
		if (ratio > 1.95f || ratio < 1f / 1.95f) {
			cardWidth = Math.min(bounds.width, bounds.height) * 0.475f;
		} 
		cardHeight = cardWidth;
		
		// Only 96% of each side counts toward fitting cards, which leaves a margin; width and
		// height are equal, so the swapped use of cardWidth and cardHeight gives the same result.
		rows = (int) Math.floor(bounds.height * 0.96f / cardWidth);
		columns = (int) Math.floor(bounds.width * 0.96f / cardHeight);
		
		SmartLog.log("setting rows: " + rows);
		SmartLog.log("setting columns: " + columns);
		
		// Example: a 5x4 grid holds 20 cells, but the page is capped at the 16 cards in a pool.
		currentPageCards = Math.min(rows * columns, maxCards);
		// The page size sent to the network matches the number of visible cells, capped at the
		// number of cards in a set.
		engine.netManager.setWallPageSize(currentPageCards);
		
		opening = true;
		openAge = 0;
		isOpen = false;
		needsUiUpdate = true;
		this.openCards();
	}
	
	private void openCards() {
	
		
		// The leftover space is split into columns+1 (or rows+1) equal gaps, so the edges and the
		// space between cards are spaced alike.
		float cardsWidthSlack = bounds.width - cardWidth * columns;
		float cardsHeightSlack = bounds.height - cardHeight * rows;
		
		float cardColSpaceSlack = cardsWidthSlack / (columns + 1);
		float cardRowSpaceSlack = cardsHeightSlack / (rows + 1);
		
		int i = 0;
		// Cards are placed by index, row by row from the top-left. Indices beyond rows*columns
		// carry on into rows below the bounds.
		for(ThreadCard thisCard : cardSet1) {
			
			float x = bounds.x + cardWidth * (0.5f) + cardColSpaceSlack + (i % columns) * (cardWidth + cardColSpaceSlack);
			float y = (bounds.y + bounds.height) - cardHeight * (0.5f) - cardRowSpaceSlack - (i / columns) * (cardHeight + cardRowSpaceSlack);
			thisCard.setCenter(x , y);
			thisCard.setSize(cardWidth, cardHeight);
			
			SmartLog.log("setting card: " + i);
			SmartLog.log("setting card x,y: " + x + "," + y);
			SmartLog.log("setting card w,h: " + cardWidth + "," + cardHeight);
			
			
			thisCard.open();  //HERE is where card starts opening
			
			i++;
		}
		
		i = 0;
		for(ThreadCard thisCard : cardSet2) {
			
			float x = bounds.x + cardWidth * (0.5f) + cardColSpaceSlack + (i % columns) * (cardWidth + cardColSpaceSlack);
			float y = (bounds.y + bounds.height) - cardHeight * (0.5f) - cardRowSpaceSlack - (i / columns) * (cardHeight + cardRowSpaceSlack);
			thisCard.setCenter(x , y);
			thisCard.setSize(cardWidth, cardHeight);
			
			SmartLog.log("setting card: " + i);
			SmartLog.log("setting card x,y: " + x + "," + y);
			SmartLog.log("setting card w,h: " + cardWidth + "," + cardHeight);
			
			
			thisCard.open();  //HERE is where card starts opening
			
			i++;
		}
	}

	public synchronized void render(SpriteBatch batch, float delta, float zoomOutAmount, float opacity) {
		
		// While the table is opening, every card gets a UI update each frame.
		if (opening) {
			updateOpen(delta);
			needsUiUpdate = true;
		}
		
		// Any opacity other than 1 also forces card updates that frame.
		if (opacity != 1) {
			needsUiUpdate = true;
		}
		
		if (needsUiUpdate) {
			for(ThreadCard thisCard : cards) {
				thisCard.updateUIChange(delta, zoomOutAmount, opacity);
			}
			for(ThreadCard thisCard : leavingCards) {
				thisCard.updateUIChange(delta, zoomOutAmount, opacity);
			}
		}
		
		// Current cards are drawn from last to first, and the leaving cards are drawn after them,
		// on top.
		renderIterator = cards.listIterator(cards.size());
		
		while(renderIterator.hasPrevious()) {
			ThreadCard thisCard = renderIterator.previous();
			thisCard.render(batch, delta, zoomOutAmount, opacity);
		}
		
		for(ThreadCard thisCard : leavingCards) {
			thisCard.render(batch, delta, zoomOutAmount, opacity);
		}
		
		// Per-card updates stop only when the table is fully opaque, done opening and
		// keepUpdatingUI was not called this frame.
		if (opacity == 1f && !opening && !updateRequestedThisTick) {
			needsUiUpdate = false;
		}
		
		updateRequestedThisTick = false;
	}

	private void updateOpen(float delta) {
		openAge += delta;
		if (openAge > openTime ) {
			opening = false;
			isOpen = true;
			openAge = openTime;
		}
		
		// openAlpha goes from 0 to 1 over openTime (0.4 s); at 0.2 s, width is 0.14*mindim.
		openAlpha = openAge / openTime;
		width = openAlpha * engine.mindim * 0.28f;
		
	}

	public synchronized void updateInput(float delta) {

		if (Gdx.input.justTouched()) {
			SmartLog.log("CardTable detects touch down");
			
			
		}
		for(ThreadCard thisCard : cards) {
			thisCard.updateInput(delta);
		}
		
		for(ThreadCard thisCard : leavingCards) {		
		
		}
	}
	
	public synchronized void onNewWallThreads(List<WallThread> wallThreads, float pageDirection) {
		
		this.pageDirection = pageDirection;
		
		int i = 0;
		// Each current card starts leaving before the pools trade roles.
		for(ThreadCard thisCard : cards) {
			thisCard.leave();
			i++;
		}
		
		if (cards == cardSet1) {
			cards = cardSet2;
			leavingCards = cardSet1;
		} else {
			cards = cardSet1;
			leavingCards = cardSet2;
		}
		
		i = 0;
		
		// The new pool is filled in list order. Cards with no entry are deactivated, and list
		// entries beyond the pool size are ignored. Example: 3 threads activate the first 3 cards
		// and deactivate the other 13.
		for(ThreadCard thisCard : cards) {
			if (i < wallThreads.size()) {
				thisCard.activate(wallThreads.get(i));
			} else {
				thisCard.deActivate();;
			}
			i++;
		}
	}

	public int getCurrentPageCards() {
		return currentPageCards;
	}

	public void setCurrentPageCards(int currentThreads) {
		this.currentPageCards = currentThreads;
	}

	public void keepUpdatingUI() {
		needsUiUpdate = true;
		updateRequestedThisTick = true;
	}

	public synchronized void clear() {
		// Does nothing before the first open, because the grid and bounds are only set there.
		// After that, it returns the pools to their init roles and reruns openCards so every card
		// opens again.
		if (initialized && this.hasBeenOpened) {
			for(ThreadCard thisCard : cardSet1) {
				thisCard.deActivate();
			}
			for(ThreadCard thisCard : cardSet2) {
				thisCard.deActivate();
			}
		
			cards = cardSet1;
			leavingCards = cardSet2;
			this.openCards();
		}
	}

	
}
