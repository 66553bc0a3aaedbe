/*
 * Implements a vertically scrolling list of panes for a libGDX screen: the initXxxPane methods
 * fill a pane with slides built from data, and addPane stacks panes top-down. Each frame,
 * updateInput turns touch drags into scroll momentum or an eased target, and render lazily
 * re-measures layout through updateUi, which positions every visible pane from scrollY and sums
 * scrollHeight. Slides added after setup from other threads are queued in slidesToAdd and
 * slidesToRemove and applied inside updateUi under the object lock. When the user drags well away
 * from the bottom, a round token button fades in; tapping it jumps back to the bottom through
 * doScrollToMax.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.GraphUserNq;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.StoreItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.slides.SlideAbout;
import com.briradex.engine.ui.slides.SlideChat;
import com.briradex.engine.ui.slides.SlideGraphUser;
import com.briradex.engine.ui.slides.SlideImageUploaded;
import com.briradex.engine.ui.slides.SlideNewPrivateMessageThread;
import com.briradex.engine.ui.slides.SlidePhoneContact;
import com.briradex.engine.ui.slides.SlidePrivateMessage;
import com.briradex.engine.ui.slides.SlidePrivateMessageThread;
import com.briradex.engine.ui.slides.SlideProfile;
import com.briradex.engine.ui.slides.SlideRoomGroup;
import com.briradex.engine.ui.slides.SlideSetting;
import com.briradex.engine.ui.slides.SlideStoreItem;
import com.briradex.engine.ui.slides.SlideText;
import com.briradex.engine.ui.slides.SlideUser;
import com.briradex.engine.ui.slides.SlideUserBlocked;
import com.briradex.engine.ui.slides.SlideWallPost;
import com.briradex.engine.ui.slides.SlideWallPostAdmin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Scroller{

	EngineController engine;

	public Rectangle drawBounds;											// Scroller's two dimensional area
	
	public Rectangle wrapperBounds;

	public Rectangle startBounds;

	public Color color;

	/**
	 * Touch points are stored in bottom-origin coordinates, computed as engine.height minus the
	 * raw input y.
	 */
	public Vector2 touchDown;												// For swiping scroller pane up/down

	public Vector2 touchLast;

	public Vector2 touchCurrent;

	public String title;

	public float paddingX;

	public float paddingY;

	/**
	 * Panes are laid out in list order, the first one at the top of drawBounds.
	 */
	List<Pane> panes;

	/**
	 * Pending slide changes, applied and removed per pane in checkForModification.
	 */
	List<PaneSlideWrapper> slidesToAdd;

	List<PaneSlideWrapper> slidesToRemove;

	/**
	 * Current scroll offset. 0 shows the top of the content, and it goes negative as content moves
	 * up, down to scrollMax, which is the floor.
	 */
	public float scrollY;

	/**
	 * Scroll position that the easing in updateScroll moves scrollY toward, clamped so it never
	 * exceeds 0.
	 */
	public float targetY;

	/**
	 * Maximum pixels that will be culled from bottom of the content to be scrolled including bottom div.
	 */
	public float scrollMax;

	/**
	 * Seconds spent in token scroll mode, reset to 0 whenever the mode is started or left.
	 */
	float tokenScrollModeAge;

	/**
	 * Fade level of the token button, 0 hidden to 1 fully shown, changed at 3 per second by
	 * updateTokenScrollMode.
	 */
	float tokenScrollModeAlpha;

	/**
	 * During setup this holds the summed height of the panes added so far, which decides where the
	 * next pane starts; updateUi reuses it as a running y cursor that starts at scrollY.
	 */
	public float paneYPosFromTop;
	/**
	 * The last* fields are snapshots taken each render while paneYPosFromTop is a number, used to
	 * restore state after a NaN.
	 */
	public float lastPaneYPosFromTop;

	public float scrollHeight; 												// The full amount needed to scroll the length

	public float lastScrollHeight;

	public float lastScrollY;

	public float lastTargetY;

	public float lastScrollMax;

	public boolean isTouched;

	public float touchAge;

	public float touchSpeed;

	public float touchDist;

	public float scrollMomentum;

	boolean overScrollActive;

	public float fontSize;

	public float overScrollMax;

	/**
	 * Set through setHasManualScrollToken; render, updateInput and updateUi only touch the token
	 * and its sprite while this is true.
	 */
	boolean hasManualScrollToken;

	Button manualScrollToken;

	ScrollerListener renderListener;

	boolean soundPlayed;

	private boolean scrollToMaxScheduled;

	private boolean forceScrollToMaxScheduled;

	private boolean hasRenderListener;

	boolean isManuallyScrolling;

	boolean isStillInTokenScrollingMode;

	boolean shouldFreezeScrollBecauseTouch;

	private float modAlpha = 1f;
	boolean uiInitMeasuered;
	boolean overlayInputGrabbed;
	Sprite tokenSprite;
	private boolean uiUpdateScheduled;
	boolean scrollBound;

	/**
	 * Fraction of the view height kept in view at the bottom when scrolling to max. 0.99 leaves
	 * about 1% of the height empty below the last pane.
	 */
	float maxScrollLandscape = .99f;

	float maxScrollPortrait = .99f;

	boolean scrollTargetSet = false;

	/**
	 * scrollTargetSet and scrollTargetAchieved together mark an easing run started by setScroll
	 * and finished inside updateScroll.
	 */
	boolean scrollTargetAchieved = true;


	public Scroller(EngineController engine){
		this.engine = engine;
		drawBounds = new Rectangle(0,0,0,0);
		touchDown = new Vector2(0,0);
		touchLast = new Vector2(0,0);
		touchCurrent = new Vector2(0,0);
		panes = new ArrayList<Pane>();

		slidesToAdd = new ArrayList<PaneSlideWrapper>();

		slidesToRemove = new ArrayList<PaneSlideWrapper>();

		scrollY = 0;
		targetY = 0;

		scrollMax = 0;
		tokenScrollModeAge = 0f;
		tokenScrollModeAlpha = 0f;
		soundPlayed = false;
		scrollToMaxScheduled = false;
		forceScrollToMaxScheduled = false;
		isManuallyScrolling = false;
		isStillInTokenScrollingMode = false;
		shouldFreezeScrollBecauseTouch = false;
		modAlpha = 1f;
	}


	public void grabOverlayInput(){
		overlayInputGrabbed = true;
	}

	public void setScrollable(boolean scrollable){
		this.scrollable = scrollable;
	}

	/**
	 * Resets scroll and touch state and drops every pane. Because uiUpdateScheduled is set, the
	 * next render re-measures the layout; slide queues are left as they are.
	 */
	public synchronized void clear(){
		scrollY = 0;
		targetY = 0;
		scrollTargetSet = false;
		scrollTargetAchieved = true;
		// Overscroll allowance is 10% of the view height, for example 100 px for a 1000 px view.
		overScrollMax = drawBounds.height * 0.1f;
		paneYPosFromTop = 0;
		scrollHeight = 0;
		touchDown.set(0,0);
		touchLast.set(0,0);
		touchCurrent.set(0,0);
		isTouched = false;
		touchAge = 0;
		touchSpeed = 0;
		scrollMomentum = 0;
		touchDist = 0;
		uiInitMeasuered = false;
		uiUpdateScheduled = true;
		scrollBound = false;

		overScrollActive = false;
		panes.clear();
		cancelTokenScrollMode();
	}

	/**
	 * Sets the view area and resets layout and touch state, re-enabling scrolling; unlike clear,
	 * it keeps panes and the scroll offset.
	 */
	public void init(float x, float y, float width, float height){
		drawBounds.set(x,y,width,height);
		overScrollMax = drawBounds.height * 0.1f;
		paneYPosFromTop = 0;
		scrollHeight = 0;
		scrollable = true;
		touchDown.set(0,0);
		touchLast.set(0,0);
		touchCurrent.set(0,0);
		isTouched = false;
		touchAge = 0;
		touchSpeed = 0;
		scrollMomentum = 0;
		touchDist = 0;
		uiInitMeasuered = false;
		uiUpdateScheduled = true;
		scrollBound = false;

		overScrollActive = false;
	}

	/**
	 * Set the bounds of the scroller window.
	 * @param x desired x position
	 * @param y desired y position
	 * @param width desired width
	 * @param height desired height
	 */
	public void set(float x, float y, float width, float height){
		drawBounds.set(x,y,width,height);
	}

	/**
	 * Add a pane
	 */
	public synchronized void addPane(Pane pane){
		// Null panes are ignored. Otherwise the pane's current height is added to paneYPosFromTop,
		// so the next initXxxPane call places its pane directly below this one.
		if(pane != null){
			panes.add(pane);
			paneYPosFromTop += pane.drawBounds.height;
		}
	}

	/**
	 * Every initXxxPane method follows the same order: bind the pane to this scroller, then place
	 * its top just below the panes already added with a height of 0, then build slides at the
	 * pane's x, y and width and add them directly. Only addPane adds the pane to the scroller.
	 */
	public void initPane(Pane pane, String text, List<String> details, Color color){
		pane.init( this);
		pane.setTitle(text);
		pane.setColor(color);
		// Top edge minus the summed heights of earlier panes; for example, with a 1000 px tall
		// view at y 0 and 300 px already added, the pane starts at y 700.
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);
		for (String detail : details) {
			SlideBase slide = new SlideBase(engine);
			slide.init(detail, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(slide);
		}
	}

	public void initBlankPane(Pane pane, String text, Color color){
		pane.init( this);
		pane.setTitle(text);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);
	}

	public void initFriendsPane(Pane pane, String text, List<UserCG> details, Color color){

		pane.init( this);
		pane.setTitle(text);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);

		SlideText slideTitle = new SlideText(engine);
		slideTitle.init(text, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
		pane.addSlide(slideTitle);

		for (UserCG detail : details) {
			SlideUser userSlide = new SlideUser(engine);
			userSlide.init(detail, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(userSlide);
		}
	}

	public void initBlockedPane(Pane pane, String text, List<UserCG> details, Color color){

		pane.init( this);
		pane.setTitle(text);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);

		SlideText slideTitle = new SlideText(engine);
		slideTitle.init(text, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
		pane.addSlide(slideTitle);

		for (UserCG detail : details) {
			SlideUserBlocked userSlide = new SlideUserBlocked(engine);
			userSlide.init(detail, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(userSlide);
		}
	}

	public void initPane(Pane pane, String text, List<RoomGroupCG> details, Color color, int currentUsersCount, long activeThreshold, boolean landscape){

		pane.init(this);
		pane.setTitle(text);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);

		for (RoomGroupCG detail : details) {
			SlideRoomGroup roomGroupSlide = new SlideRoomGroup(engine);
			roomGroupSlide.init(detail, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(roomGroupSlide);
		}
	}

	public void initPane(Pane pane, String text, List<PrefType> details, Color color, int currentUsersCount, int size, int max){

		pane.init(this);
		pane.setTitle(text);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);

		int i = 0;
		for (PrefType detail : details) {
			SlideSetting roomGroupSlide = new SlideSetting(engine);
			// Settings slides receive a 1-based position, so the first entry gets 1.
			roomGroupSlide.init(detail, i+1, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(roomGroupSlide);
			i++;
		}
	}

	public void initPane(Pane pane, String text, List<GraphUserNq> details, Color color, int currentUsersCount, float activeThreshold){

		SmartLog.log("Scroller initPane facebookFriends");

		pane.init(this);
		pane.setTitle(text);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);

		// A null list leaves the pane with no slides instead of throwing, as in the phone contact
		// and store panes.
		if (details != null) {
			int paneIndex = 0;
			for (GraphUserNq detail : details) {
				SlideGraphUser roomGroupSlide = new SlideGraphUser(engine);
				roomGroupSlide.init(detail, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, paneIndex);
				pane.addSlide(roomGroupSlide);
				paneIndex++;
			}
		}
	}

	public void initPane(Pane pane, String text, List<PhoneContact> details, Color color, int currentUsersCount, long activeThreshold){

		pane.init(this);
		pane.setTitle(text);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);

		int paneIndex = 0;

		if (details != null) {
			for (PhoneContact detail : details) {
				SlidePhoneContact roomGroupSlide = new SlidePhoneContact(engine);
				roomGroupSlide.init(detail, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, paneIndex);
				pane.addSlide(roomGroupSlide);
				paneIndex++;
			}
		}
	}

	public void initStorePane(Pane pane, List<StoreItem> items){

		pane.init(this);
		pane.setTitle("");
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);

		if (items != null) {
			int paneIndex = 0;
			for (StoreItem detail : items) {
				SlideStoreItem roomGroupSlide = new SlideStoreItem(engine);
				roomGroupSlide.init(detail, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane,paneIndex);
				pane.addSlide(roomGroupSlide);
				paneIndex++;
			}
		}
	}

	/**
	 * Builds a single-slide page: the slide is created against the zero-height placement, then the
	 * pane is stretched to cover the whole view and drag scrolling is turned off. The image, about
	 * and new-thread panes work the same way.
	 */
	public void initProfilePane(Pane pane, UserCG userCG){

		pane.init(this);
		pane.setTitle("");
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);


		SlideProfile slideProfile = new SlideProfile(engine);
		slideProfile.init(userCG, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
		pane.addSlide(slideProfile);

		pane.setBounds(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		setScrollable(false);
	}

	public void initImageUploadedPane(Pane pane){

		pane.init(this);
		pane.setTitle("");
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);


		SlideImageUploaded slideProfile = new SlideImageUploaded(engine);
		slideProfile.init(pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
		pane.addSlide(slideProfile);

		pane.setBounds(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		setScrollable(false);
	}

	public void initAboutPane(Pane pane, UserCG userCG){

		pane.init(this);
		pane.setTitle("");
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);


		SlideAbout slideProfile = new SlideAbout(engine);
		slideProfile.init(userCG, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
		pane.addSlide(slideProfile);

		pane.setBounds(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		setScrollable(false);
	}

	/**
	 * Scroller has lazy update - ui measurement only runs when first needed or when an update is scheduled.
	 */
	public synchronized void render(SpriteBatch batch, float delta, float modAlpha, float scale){



		variableNaNCheck();

		this.modAlpha = modAlpha;

		updateTokenScrollMode(delta);

		// scheduleUiUpdate also sets uiInitMeasuered, so after the first frame only
		// uiUpdateScheduled triggers a measurement.
		if(!uiInitMeasuered || uiUpdateScheduled){
			updateUi();
			uiInitMeasuered = true;
			uiUpdateScheduled = false;
		}

		// A scheduled scroll-to-max waits while a drag or momentum is in progress and then runs on
		// a later frame.
		if(scrollToMaxScheduled && !isManuallyScrolling){
			doScrollToMax();
		}

		for (Pane pane : panes) {
			if(pane.isVisible()){
				pane.render(batch, delta, modAlpha,scale);
			}
		} 

		if(hasRenderListener){
			renderListener.onScrollerRenderCall(this, batch, delta, modAlpha, scale);
		}

		if(hasManualScrollToken){
			if(tokenScrollModeAlpha > 0f){
				manualScrollToken.renderWithAlpha(batch, delta, tokenScrollModeAlpha);
				tokenSprite.draw(batch, tokenScrollModeAlpha);
			}
		}
	}

	/**
	 * Only paneYPosFromTop is tested. Because the position fields are derived from one another in
	 * updateUi, a NaN there means the whole layout state is rolled back to the last frame's
	 * snapshot.
	 */
	public void variableNaNCheck(){
		if(Float.isNaN(paneYPosFromTop)){
			onFloatNan();
		}else{
			lastPaneYPosFromTop = paneYPosFromTop;
			lastScrollY = scrollY;
			lastTargetY = targetY;
			lastScrollHeight = scrollHeight;
			lastScrollMax = scrollMax;
		}
	}

	/**
	 * Restores the snapshot from variableNaNCheck and forces a fresh layout pass on the next
	 * render.
	 */
	public void onFloatNan(){
		SmartLog.log("Scroller onFloatNaN()");
		scrollY = lastScrollY;
		targetY = lastTargetY;
		scrollHeight = lastScrollHeight;
		scrollMax = lastScrollMax;
		paneYPosFromTop = lastPaneYPosFromTop;
		scheduleUiUpdate();
	}

	/**
	 * Update current user active element also
	 */
	public synchronized void updateInput(float delta){

		shouldFreezeScrollBecauseTouch = true;

		overlayInputGrabbed = false;
		// A tap on the token jumps to the bottom and ends this call before the listener, scrolling
		// and panes see the input. A touch that is held inside the token but not yet a hit also
		// returns early, so it cannot start a drag.
		if(hasManualScrollToken){
			if(manualScrollToken.checkInput()){
				SmartLog.log("HIT!" + System.currentTimeMillis());
				scrollBound = false;
				isManuallyScrolling = false;
				isTouched = false;
				scrollMomentum = 0;
				cancelTokenScrollMode();
				doScrollToMax();
				scheduleUiUpdate();
				shouldFreezeScrollBecauseTouch = true;
				overlayInputGrabbed = true;
				return;
			}else{
				if(Gdx.input.isTouched() && manualScrollToken.drawBounds.contains(Gdx.input.getX(), engine.height -Gdx.input.getY())){
					engine.bindInput();
					return;
				}
			}
		}

		if(hasRenderListener){
			renderListener.onScrollerUpdateInput(this, delta);
		}

		if(!overlayInputGrabbed){

			shouldFreezeScrollBecauseTouch = false;


			if(!shouldFreezeScrollBecauseTouch){
				updateScroll(delta);
			}

			// Once a drag has crossed the bind threshold, panes stop receiving input until the
			// finger lifts, so a swipe does not also count as a tap on a slide.
			if(!scrollBound){
				for (Pane pane : panes) {
					if(pane.isVisible()){
						pane.updateInput();
					}
				} 
			}
		}
	}


	boolean scrollable;


	/**
	 * Marks the current touch as a scroll gesture; updateScroll clears scrollBound again when the
	 * touch ends.
	 */
	public void bindInputToScroll(){

		if(!scrollBound){
			for (Pane pane : panes) {
			} 
		}

		scrollBound = true;
		isManuallyScrolling = true;
	}

	public void scrollToMax(){
		scrollToMaxScheduled = true;
	}

	/**
	 * Skipped while the token is showing, meaning the user has scrolled away from the bottom, so
	 * newly arriving content does not pull the view down.
	 */
	public void scrollToMaxUnlessManualScrollMode(){
		if(!isStillInTokenScrollingMode){
			scrollToMaxScheduled = true;
		}
	}

	/**
	 * Measures first so scrollHeight is current, then sets the floor. For example, with 3000 px of
	 * content in a 1000 px portrait view, scrollMax = -3000 + 990 = -2010, which leaves the last
	 * pane's bottom 10 px above the view bottom.
	 */
	private synchronized void doScrollToMax(){
		SmartLog.log("Scroller doScrollToMax()");
		updateUi();

		if(engine.landscape){
			scrollMax = scrollHeight * -1 + drawBounds.height * maxScrollLandscape;
		}else{
			scrollMax = scrollHeight * -1 + drawBounds.height * maxScrollPortrait;
		}

		// forceScrollToMaxScheduled is not reset here or in clear, so after one forceScrollToMax
		// call every later scroll-to-max jumps instead of easing.
		if(forceScrollToMaxScheduled){
			forceSetScroll(scrollMax);
		}else{
			setScroll(scrollMax);
		}

		scrollToMaxScheduled = false;
		// A second measurement applies the offset that forceSetScroll may have just changed.
		updateUi();
	}

	public synchronized void scrollToMin(){
		setScroll(0);
		updateUi();
	}

	/**
	 * Sets a scroll target that the scroll position moves toward gradually
	 * @param y
	 */
	public void setScroll(float y){
		// Targets above 0 are clamped to 0, the top. The actual move happens gradually in
		// updateScroll.
		targetY = y;
		if (targetY > 0) targetY = 0;
		scrollTargetSet = true;
		scrollTargetAchieved = false;
	}

	/**
	 * Use this if there are significant update state changes so that scrolling lerp does not mess up results
	 * @param y
	 */
	public void forceSetScroll(float y){
		// Moves scrollY at once and clears any easing run, so updateScroll has nothing left to
		// ease toward.
		targetY = y;
		if (targetY > 0) targetY = 0;
		scrollY = targetY;
		scrollTargetSet = false;
		scrollTargetAchieved = true;
	}

	public void forceScrollToMax(){
		forceScrollToMaxScheduled = true;
	}

	/**
	 * Handle input and scroll updating within the updateInput() call
	 */
	public void updateScroll(float delta){

		if(scrollable){
			if(Gdx.input.isTouched() && !isTouched && drawBounds.contains(Gdx.input.getX(), engine.height -Gdx.input.getY())){
				isTouched = true;
				touchDown.set(Gdx.input.getX(), engine.height -Gdx.input.getY());
				touchLast.set(Gdx.input.getX(), engine.height -Gdx.input.getY());
				touchCurrent.set(Gdx.input.getX(), engine.height -Gdx.input.getY());
				soundPlayed = false;
				isManuallyScrolling = true;
			}else if(Gdx.input.isTouched() && isTouched){
				touchCurrent.set(Gdx.input.getX(), engine.height -Gdx.input.getY());

				// Finger movement up the screen gives a negative speed, which lowers scrollY, so
				// the content follows the finger.
				touchSpeed = touchLast.y - touchCurrent.y;
				touchDist += touchSpeed;

				scrollMomentum =  touchSpeed;

				// The drag counts as a scroll once its total distance passes 4% of the smaller
				// screen side times the display density, for example 43.2 px for mindim 1080 at
				// density 1.
				if(Math.abs(touchDist)>engine.mindim * 0.04f * Gdx.graphics.getDensity()){
					bindInputToScroll();
				}

				// The token appears when scrollY is more than 30% of mindim above the floor. With
				// mindim 1000 and scrollMax -2010, that means any scrollY above -1710.
				float tokenThresholdPixels = engine.mindim * 0.3f;
				if(scrollY > tokenThresholdPixels + scrollMax){
					startTokenScrollMode();
				}

				touchLast.set(touchCurrent.x, touchCurrent.y);
			}else{
				if(isTouched){
					engine.bindInput();
				}
				isTouched = false;
				scrollBound = false;
				touchDist = 0;
				touchSpeed = 0;
				// Momentum decays by 8% per call and is zeroed below engine.height*0.001*delta.
				// For example, 10 px of momentum with height 1000 and delta 0.016 stops after
				// about 77 calls.
				scrollMomentum *= 0.92f;
				if(Math.abs(scrollMomentum) < engine.height * 0.001f * (delta)){
					scrollMomentum = 0;
					isManuallyScrolling = false;
				}else{
					isManuallyScrolling = true;
					// While momentum is still moving the view, the target follows scrollY so that
					// a pending easing run does not pull against the fling.
					targetY = scrollY;
				}
			}

			if(Math.abs(touchDist)>engine.mindim * 0.000015f * Gdx.graphics.getDensity()  || scrollBound){
				engine.bindInput();
			}

			// Also runs when scrollY is above 0, so the clamp below pulls an over-scrolled view
			// back to the top even with no momentum.
			float containmentOverflow = scrollY - 0;
			if(Math.abs(scrollMomentum) > 0f || containmentOverflow > 0f){

				if(!soundPlayed){
					engine.game.assetProvider.playSound(engine.game.assetProvider.scrollSound);
					soundPlayed = true;
				}

				scrollY += scrollMomentum;
				// The floor used during drags keeps 80% of the view height in view instead of the
				// maxScroll fractions. With 3000 px of content in a 1000 px view it is -2200,
				// leaving the last pane's bottom 200 px above the view bottom.
				scrollMax = scrollHeight * -1 + drawBounds.height * 0.8f;

				isManuallyScrolling = true;

				// Reaching the floor stops the fling and hides the token, since the view is back
				// at the bottom.
				if(scrollY < scrollMax){
					scrollY = scrollMax;
					scrollMomentum = 0;
					isManuallyScrolling = false;
					cancelTokenScrollMode();
				}
				if(scrollY > 0){
					scrollY = 0;
				}

				if(targetY > 0){
					targetY = 0;
				}
				updateUi();
			}

			// ease toward a target set by setScroll()
			if(!isStillInTokenScrollingMode && targetY != scrollY && scrollTargetSet && !scrollTargetAchieved){
				if(Math.abs(targetY - scrollY) < engine.mindim * 0.0005f){
					targetY = scrollY;
					scrollTargetSet = false;
					scrollTargetAchieved = true;
				}else{
					scrollY = ((targetY-scrollY) * 0.06f + scrollY);
				}
				updateUi();
			}
		}
	}

	/**
	 * The token is 10% of mindim in size and slides in from the right by (1 - alpha) of that size,
	 * growing with alpha while it fades. At full alpha only the position is updated. The arrow
	 * sprite fills the middle of the button and rotates from 0 to -90 degrees as alpha goes from 0
	 * to 1.
	 */
	private void updateTokenScrollModeUi(){
		if(hasManualScrollToken){
			float offsetX = (1f - tokenScrollModeAlpha) * engine.mindim * 0.1f;
			float size = engine.mindim * 0.1f;
			if(tokenScrollModeAlpha < 1f && tokenScrollModeAlpha > 0f){
					manualScrollToken.set(offsetX + ((drawBounds.x + drawBounds.width * 0.97f) - size), drawBounds.y + engine.mindim * 0.14f, engine.mindim * 0.002f + (size * tokenScrollModeAlpha), engine.mindim * 0.002f + (size * tokenScrollModeAlpha), false);
			}else if (tokenScrollModeAlpha >= 1f){
				manualScrollToken.set(offsetX +((drawBounds.x + drawBounds.width * 0.97f) - size), drawBounds.y + engine.mindim * 0.14f);
			}
			if(tokenSprite != null){
				tokenSprite.setBounds(manualScrollToken.drawBounds.x + (manualScrollToken.drawBounds.width * 0.25f), manualScrollToken.drawBounds.y + (manualScrollToken.drawBounds.width * 0.2f), manualScrollToken.drawBounds.width * 0.5f, manualScrollToken.drawBounds.height * 0.6f);
				tokenSprite.setOrigin(tokenSprite.getWidth() * 0.5f, tokenSprite.getHeight() * 0.5f);
				tokenSprite.setRotation(0f + (tokenScrollModeAlpha * -90f));
			}
		}
	}

	private void updateTokenScrollMode(float delta){
		if(isStillInTokenScrollingMode){
			tokenScrollModeAge += delta;
			if(hasManualScrollToken){
				// The wobble is triggered once, on the frame where alpha crosses 1, which is about
				// a third of a second after the mode starts.
				if(tokenScrollModeAlpha < 1f && tokenScrollModeAlpha + (delta * 3f) > 1){
					manualScrollToken.setWobbleReact(true);
				}
			}
			tokenScrollModeAlpha += delta * 3f;
			if(tokenScrollModeAlpha > 1f){
				tokenScrollModeAlpha = 1f;
			}
		}else{
			tokenScrollModeAge = 0f;
			tokenScrollModeAlpha -= delta * 3f;
			if(tokenScrollModeAlpha < 0f){
				tokenScrollModeAlpha = 0f;
			}
		}
		updateTokenScrollModeUi();
	}

	private void startTokenScrollMode(){
		isStillInTokenScrollingMode = true;
		tokenScrollModeAge = 0f;
	}

	private void cancelTokenScrollMode(){
		isStillInTokenScrollingMode = false;
		tokenScrollModeAge = 0f;
	}

	/**
	 * Re-lays out the panes from the current offset. Each visible pane's top is placed at the view
	 * top minus the running cursor, which starts at scrollY, and scrollHeight becomes the sum of
	 * the visible pane heights. Hidden panes take no space and do not count toward the height.
	 */
	public synchronized void updateUi(){
		engine.devManager.registerScrollerUIUpdate();
		paneYPosFromTop = scrollY;
		scrollHeight = 0;
		for (Pane pane : panes) {
			// Applying queued slide changes before updateUi on each pane means the measured height
			// already includes them.
			checkForModification(pane);
			if(pane.isVisible()){
				pane.updateUi(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop, 0, 1);
				paneYPosFromTop += pane.drawBounds.height;
				scrollHeight += pane.drawBounds.height;
			}
		} 

		if(hasManualScrollToken){
			updateTokenScrollModeUi();
		}
	}

	/**
	 * Allows ui elements to be modified by threads without having to be synced for proper rendering
	 */
	public synchronized void checkForModification(Pane pane){
		// Slides queued by addSlide/removeSlide are applied here, inside updateUi, so the pane
		// lists change only while this object's lock is held and never during a pane's own
		// iteration in render. Entries for the given pane are taken off the queues once applied.
		if(!slidesToAdd.isEmpty() || !slidesToRemove.isEmpty()){
			// Adds are applied before removes, so a slide queued both ways for the same pane is
			// first added and then passed to removeSlide.
			for (Iterator<PaneSlideWrapper> it = slidesToAdd.iterator(); it.hasNext();) {
				PaneSlideWrapper paneSlideWrapper = it.next();
				if(paneSlideWrapper.getPane() == pane){
					pane.addSlide(paneSlideWrapper.getSlide());
					it.remove();
				}
			}

			for (Iterator<PaneSlideWrapper> it = slidesToRemove.iterator(); it.hasNext();) {
				PaneSlideWrapper paneSlideWrapper = it.next();
				if(paneSlideWrapper.getPane() == pane){
					pane.removeSlide(paneSlideWrapper.getSlide());
					it.remove();
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Pane> getPanes() {
		return panes;
	}

	public void initChatPane(Pane pane, String text, List<ChatMessage> details, Color color){

		if(pane != null){
			pane.init( this);
			pane.setTitle(text);
			pane.setColor(this.color);
			pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);

			int i = 0;
			for (ChatMessage detail : details) {
				SlideChat chatSlide = new SlideChat(engine);
				chatSlide.init(detail, i+1, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
				pane.addSlide(chatSlide);
				i++;
			}
		}
	}

	public void initPrivateMessagePane(Pane pane, String text, List<PrivateMessage> details, Color color){

		if(pane != null){
			pane.init( this);
			pane.setTitle("");
			pane.setColor(this.color);
			pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);

			SlideText slideTitle = new SlideText(engine);
			slideTitle.init(text, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(slideTitle);

			int i = 0;
			for (PrivateMessage detail : details) {
				SlidePrivateMessage privateMessageSlide = new SlidePrivateMessage(engine);
				privateMessageSlide.init(detail, i+1, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
				pane.addSlide(privateMessageSlide);
				i++;
			}
		}
	}

	public void initPrivateMessageOverviewPane(Pane pane, String text, List<PrivateMessage> details, Color color){

		if(pane != null){
			pane.init( this);
			pane.setTitle(text);
			pane.setColor(this.color);
			pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);

			int i = 0;
			for (PrivateMessage detail : details) {
				SlidePrivateMessageThread privateMessageSlide = new SlidePrivateMessageThread(engine);
				privateMessageSlide.init(detail, i+1, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
				pane.addSlide(privateMessageSlide);
				i++;
			}
		}
	}

	/**
	 * The slide is built right away but only queued; it appears in the pane on the next updateUi
	 * call. A NullPointerException thrown while building the slide is logged and the message is
	 * dropped.
	 */
	public synchronized void addChatSlide(Pane pane, ChatMessage chatMessage){
		if(pane != null && chatMessage != null){
			try{
				SlideChat chatSlide = new SlideChat(engine);
				chatSlide.init(chatMessage, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
				addSlide(pane, chatSlide);
			}catch(NullPointerException ex){
				SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
				SmartLog.logError("scroller", ex);
			}
		}
	}

	public synchronized void addWallPostSlide(Pane pane, WallPost wallPost){
		if(pane != null && wallPost != null){
			try{
				SlideWallPost slideWallPost = new SlideWallPost(engine);
				slideWallPost.init(wallPost, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
				addSlide(pane, slideWallPost);
			}catch(NullPointerException ex){
				SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
				SmartLog.logError("scroller", ex);
			}
		}
	}

	public synchronized void addWallPostSlideAdmin(Pane pane, WallPostAdmin wallPost, AdminController.FlagType flagType){
		if(pane != null && wallPost != null){
			try{
				SlideWallPostAdmin slideWallPost = new SlideWallPostAdmin(engine);
				slideWallPost.init(wallPost, flagType, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
				addSlide(pane, slideWallPost);
			}catch(NullPointerException ex){
				SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
				SmartLog.logError("scroller", ex);
			}
		}
	}

	public synchronized void removeChatSlide(Pane pane, SlideBase base){
		if(pane != null && base != null){
			try{
				removeSlide(pane, base);
			}catch(NullPointerException ex){
				SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
				SmartLog.logError("scroller", ex);
			}
		}
	}

	public synchronized void addPrivateMessageThreadSlide(Pane pane, PrivateMessage privateMessage){
		if(pane != null && privateMessage != null){
			SmartLog.log("Scroller addChatSlide ");
			try{
				SlidePrivateMessageThread privateMessageSlide = new SlidePrivateMessageThread(engine);
				privateMessageSlide.init(privateMessage, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
				addSlide(pane, privateMessageSlide);
			}catch(NullPointerException ex){
				SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
			}
			SmartLog.log("Scroller addChatSlide finished");
			scheduleUiUpdate();
		}
	}

	public synchronized void addPrivateMessageSlide(Pane pane, PrivateMessage privateMessage){
		if(pane != null && privateMessage != null){
			SmartLog.log("Scroller addPrivateMessageSlide message id: " + privateMessage.getId());
			try{
				SlidePrivateMessage privateMessageSlide = new SlidePrivateMessage(engine);
				privateMessageSlide.init(privateMessage, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
				addSlide(pane, privateMessageSlide);
				// Called right after queuing, before checkForModification has added the new slide
				// to the pane.
				pane.checkSlideOverflow();
			}catch(NullPointerException ex){
				SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
			}
			SmartLog.log("Scroller addChatSlide finished");
			scheduleUiUpdate();
		}
	}

	/**
	 * Setting uiInitMeasuered as well means render's lazy check runs only because of the scheduled
	 * flag.
	 */
	public void scheduleUiUpdate(){
		uiUpdateScheduled = true;
		uiInitMeasuered = true;
	}

	/**
	 * Queues the change instead of touching the pane, so the pane's slide list is only changed
	 * inside updateUi.
	 */
	private synchronized void addSlide(Pane pane, SlideBase slide){
		SmartLog.log("Scroller addSlide ");
		PaneSlideWrapper paneSlideWrapper = new PaneSlideWrapper(pane, slide);
		slidesToAdd.add(paneSlideWrapper);
		scheduleUiUpdate();
	}

	private synchronized void removeSlide(Pane pane, SlideBase slide){
		PaneSlideWrapper paneSlideWrapper = new PaneSlideWrapper(pane, slide);
		slidesToRemove.add(paneSlideWrapper);
		scheduleUiUpdate();
	}

	public float getModAlpha() {
		return modAlpha;
	}

	public void setModAlpha(float modAlpha) {
		this.modAlpha = modAlpha;
	}

	public void initNewPrivateMessageThreadPane(Pane pane, UserCG userCG, String text, Color color){
		pane.init(this);
		pane.setTitle( "");
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0, drawBounds.width, 0);

		SlideNewPrivateMessageThread slideProfile = new SlideNewPrivateMessageThread(engine);
		slideProfile.init(userCG, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
		pane.addSlide(slideProfile);

		pane.setBounds(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		setScrollable(false);
	}

	public float getMaxScrollLandscape() {
		return maxScrollLandscape;
	}

	public void setMaxScrollLandscape(float maxScrollLandscape) {
		this.maxScrollLandscape = maxScrollLandscape;
	}

	public float getMaxScrollPortrait() {
		return maxScrollPortrait;
	}

	public void setMaxScrollPortrait(float maxScrollPortrait) {
		this.maxScrollPortrait = maxScrollPortrait;
	}

	public boolean isHasManualScrollToken() {
		return hasManualScrollToken;
	}

	/**
	 * The button and arrow sprite are created on the first call, even if false is passed, and
	 * reused after that.
	 */
	public void setHasManualScrollToken(boolean hasManualScrollToken) {
		this.hasManualScrollToken = hasManualScrollToken;
		if(manualScrollToken == null){
			manualScrollToken = new Button(engine, 0,0,1,1, false);
			manualScrollToken.setTexture(engine.game.assetProvider.circle);
			manualScrollToken.setColor(Color.CYAN);
			manualScrollToken.setWobbleReact(true);
			manualScrollToken.setSound(engine.game.assetProvider.buttonSound);
			tokenSprite = new Sprite(engine.game.assetProvider.arrowBrown);
		}
	}

	public ScrollerListener getRenderListener() {
		return renderListener;
	}

	/**
	 * From then on, render calls the listener after drawing the panes, and updateInput calls it
	 * before scroll handling.
	 */
	public void setRenderListener(ScrollerListener renderListener) {
		this.renderListener = renderListener;
		hasRenderListener = true;
	}

}
