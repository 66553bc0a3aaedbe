/*
 * Shows a single-tab store panel whose scroller lists the store manager's items. open asks the
 * network manager for profile information on the focused user, places the panel and its tab, fills
 * the store pane and selects the one tab. setRequestFinished rebuilds the pane once the base class
 * records a finished request, so newly arrived items appear. Input goes to the tab first, then the
 * close button, then the scroller, and scroller1 is made non-scrollable before each input update.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;
import com.briradex.engine.ui.elements.Scroller;

public class StoreFragment extends TabbedFragmentBase {

    Button tab1;
    Scroller scroller1;
    Pane profilePane;
    Pane aboutPane;

    public StoreFragment(EngineController engine, EngineController.FragmentStateType state) {
        super(engine, state);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();
        scroller1 = new Scroller(engine);

        // The underline colour comes from the asset provider's purple underline rather than the
        // inherited underlineColor.
        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(engine.game.assetProvider.purpleForUnderline);
        tab1.setColor(new Color(1, 1, 1, 1));
        tab1.setWobbleReact(true);
        tab1.setLabel("Store");
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);

        tabs.add(tab1);

        scrollers.add(scroller1);

        profilePane = new Pane(engine);
        aboutPane = new Pane(engine);
    }

    @Override
    public void updateOpen(float delta) {
        super.updateOpen(delta);
    }

    @Override
    public void updateClose(float delta) {
        super.updateClose(delta);
    }

    @Override
    public void open(boolean fromRight) {
        super.open(fromRight);

        // The profile request is sent on every open, before any layout.
        engine.netManager.getProfileInfo(engine.state.focusUser, false);

        if (firstOpen == true) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        // In portrait the panel starts above the ad area and ends at mid-screen: with height 1600
        // and an ad height of 100, y is 100 and height is 800 - 100 = 700, so the top edge lands
        // at 800.
        if (engine.landscape == true) {
            currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1.0f);
            close.set(currentBounds.x + (currentBounds.width * 1.0f) - tabHeight, currentBounds.y + (currentBounds.height * 1.0f) - closeHeight - ((tabHeight - closeHeight) * 0.5f), closeHeight, closeHeight, true);
        }
        else {
            currentBounds.set(engine.width * 0.0f, engine.height * 0.0f + engine.getAdHeight(), engine.width * 1.0f, engine.height * 0.5f - engine.getAdHeight());
            close.set(currentBounds.x + (currentBounds.width * 1.0f) - tabHeight, currentBounds.y + (currentBounds.height * 1.0f) - closeHeight - ((tabHeight - closeHeight) * 0.5f), closeHeight, closeHeight, true);
        }

        // The single tab is 20 percent of the panel width, starting 2 percent in from the left
        // edge.
        tab1.set(currentBounds.x + (currentBounds.width * 0.02f),  currentBounds.y + (currentBounds.height * 1.0f) - tabHeight, currentBounds.width * 0.2f, engine.mindim * 0.1f, false);

        close.setWobbleReact(true);

        // The pane is only rebuilt here if the active scroller is already scroller1 at this point.
        loadContents();

        for (Scroller s : scrollers) {
            s.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight);
        }

        // tab1 is scheduled on every open, after the scrollers have been sized.
        scheduleTabChange(tab1);
        scroller.updateUi();
    }

    @Override
    public void loadContents() {
        // There is no initialized check here; the pane is rebuilt whenever the active scroller is
        // scroller1, and that scroller is sized straight to the area below the tab strip.
        if (scroller == scroller1) {
            scroller1.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width,  currentBounds.height * 1.0f - tabHeight);
            scroller1.initStorePane(profilePane, engine.storeManager.getStoreItems());
            scroller1.addPane(profilePane);
            profilePane.setBackgroundVisibility(false);
            // The top padding of 0.05 of mindim is smaller than the 0.14 the settings and room
            // list panes use.
            profilePane.setPaddingYTop(engine.mindim * 0.05f);
        }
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
    public void render(SpriteBatch batch, float delta) {
        // No batch tint is set before the tabs draw, so the batch keeps whatever colour it last
        // had.
        super.render(batch, delta);

        batch.begin();
        engine.game.assetProvider.fontMain.setColor(Color.WHITE);

        for (Button b : tabs) {
            b.render(batch, delta);
            b.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean scrolling = true;

        for (Button b : tabs) {
            if (b.checkInput()) {
                scheduleTabChange(b);
                scrolling = false;
            }
        }

        if (scrolling == true) {
            if (close.checkInputWide()) {
                close();
                scrolling = false;
            }

            if (scrolling == true) {
                // scroller1 is set non-scrollable every frame, just before the active scroller
                // handles input.
                scroller1.setScrollable(false);
                scroller.updateInput(delta);
            }
        }
    }

    /**
     * After the base class handles the finished request, the store pane is rebuilt from the store
     * manager's current items.
     */
    @Override
    public void setRequestFinished() {
        super.setRequestFinished();
        loadContents();
    }
}
