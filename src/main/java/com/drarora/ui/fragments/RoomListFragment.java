/*
 * Shows a tabbed room panel with three tabs, each tied to its own scroller and pane: an empty
 * filtered list, every room set as sorted by the room manager, and the user's favorites. open
 * sizes the panel for the screen orientation, lays out the tabs and close button, rebuilds the
 * active tab's pane and asks the network manager for a fresh room group overview. Each frame,
 * updateInput gives tab presses first claim on input, then the close button, then the active
 * scroller. render draws the tabs in their own batch pass on top of the base fragment.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;
import com.briradex.engine.ui.elements.Scroller;

import java.util.ArrayList;

/**
 * Relies on inherited state: tabs, scrollers, the active scroller, currentBounds, close,
 * tabHeight, closeHeight, firstOpen and initialized all come from TabbedFragmentBase.
 */
public class RoomListFragment extends TabbedFragmentBase {

    Pane roomListPane; //Our own favorites.
    Pane favoritesListPane; //All room sets.
    Pane filteredListPane; //Not in use yet.

    Button tab1; //For filtered.
    Button tab2; //For all.
    Button tab3; //For user favorites.

    Scroller scroller1; //For filtered.
    Scroller scroller2; //For all.
    Scroller scroller3; //For user favorites.

    /**
     * The inherited isInMainStack flag is set right after the base constructor, so it holds from
     * construction on.
     */
    public RoomListFragment(EngineController engine, EngineController.FragmentStateType state) {
        super(engine, state);
        isInMainStack = true;
    }

    @Override
    public void init() {
        // Base initialization runs before anything here creates buttons or adds to the inherited
        // tabs and scrollers collections.
        super.init();
        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);
        scroller3 = new Scroller(engine);

        // Each tab starts as a 1x1 placeholder at the origin; its real position and size are set
        // in open, once the panel bounds are known.
        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1, 1, 1, 1));
        tab1.setWobbleReact(true);
        tab1.setLabel("Filtered");
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);
        tab1.setIcon(engine.game.assetProvider.filtered);
        tab1.setIconShrinker(0.12f);
        tab1.setTextAlignment(Align.topLeft);

        tab2 = new Button(engine, 0, 0, 1, 1, true);
        tab2.setUnderline(engine.game.assetProvider.underline);
        tab2.setUnderlineColor(underlineColor);
        tab2.setColor(new Color(1, 1, 1, 1));
        tab2.setWobbleReact(true);
        tab2.setLabel("All");
        tab2.setSound(engine.game.assetProvider.buttonSound);
        tab2.setTogglable(true);
        tab2.setIcon(engine.game.assetProvider.rankingGeo);
        tab2.setIconColor(Color.GREEN);
        tab2.setIconShrinker(0.12f);
        // Only this tab tints its icon green and calls sizeIcon after setting the shrink factor.
        tab2.sizeIcon();
        tab2.setTextAlignment(Align.topLeft);

        tab3 = new Button(engine, 0, 0, 1, 1, true);
        tab3.setUnderline(engine.game.assetProvider.underline);
        tab3.setUnderlineColor(underlineColor);
        tab3.setColor(new Color(1, 1, 1, 1));
        tab3.setWobbleReact(true);
        tab3.setLabel("Favorites");
        tab3.setSound(engine.game.assetProvider.buttonSound);
        tab3.setTogglable(true);
        tab3.setIcon(engine.game.assetProvider.starFull);
        tab3.setIconShrinker(0.12f);
        tab3.setTextAlignment(Align.topLeft);

        // Tabs and scrollers are added in matching order, so each tab shares its list index with
        // its own scroller.
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);

        scrollers.add(scroller1);
        scrollers.add(scroller2);
        scrollers.add(scroller3);

        // The panes are created once here and reused; loadContents clears the matching scroller
        // and adds the same pane back on every rebuild.
        roomListPane = new Pane(engine);
        filteredListPane = new Pane(engine);
        favoritesListPane = new Pane(engine);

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

        // On the first open tab1 is scheduled here and tab2 is scheduled below, so both tab alerts
        // are posted; later opens only schedule tab2.
        if (firstOpen == true) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        // Landscape uses the right half of the screen at full height, portrait the whole screen.
        // The close button sits tabHeight in from the right edge and is centred in the tab strip:
        // with height 1080, tabHeight 100 and closeHeight 60, its y is 1080 - 60 - 20 = 1000,
        // leaving 20 above and below it in the 980 to 1080 strip.
        if (engine.landscape == true) {
            currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1.0f);
            close.set(currentBounds.x + (currentBounds.width * 1.0f) - tabHeight, currentBounds.y + (currentBounds.height * 1.0f) - closeHeight - ((tabHeight - closeHeight) * 0.5f), closeHeight, closeHeight, true);
        }
        else {
            currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1.0f, engine.height * 1.0f);
            close.set(currentBounds.x + (currentBounds.width * 1.0f) - tabHeight, currentBounds.y + (currentBounds.height * 1.0f) - closeHeight - ((tabHeight - closeHeight) * 0.5f), closeHeight, closeHeight, true);
        }

        // The tabs cover 2 to 29, 30 to 48 and 50 to 85 percent of the panel width along the top
        // strip, each 80 percent of tabHeight tall, leaving the right end free for the close
        // button.
        tab1.set(currentBounds.x + (currentBounds.width * 0.02f),  currentBounds.y + (currentBounds.height * 1.0f) - tabHeight, currentBounds.width * 0.27f, tabHeight * 0.8f, false);
        tab2.set(currentBounds.x + (currentBounds.width * 0.3f),  currentBounds.y + (currentBounds.height * 1.0f) - tabHeight, currentBounds.width * 0.18f, tabHeight * 0.8f, false);
        tab3.set(currentBounds.x + (currentBounds.width * 0.5f),  currentBounds.y + (currentBounds.height * 1.0f) - tabHeight, currentBounds.width * 0.35f, tabHeight * 0.8f, false);

        close.setWobbleReact(true);

        // loadContents runs before the tab2 change is scheduled, so it rebuilds whichever scroller
        // is active at this moment.
        loadContents();
        scheduleTabChange(tab2);

        // Every scroller is then set to the area below the tab strip, replacing the full-height
        // bounds that loadContents just gave the active one.
        for (Scroller s : scrollers) {
            s.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight);
        }

        scroller.updateUi();

        //Make sure we are up-to-date.
        engine.netManager.getRoomGroupsOverview();
    }

    @Override
    public void loadContents() {
        // Nothing is rebuilt until the inherited initialized flag is true, and only the active
        // scroller's pane is rebuilt; if the active scroller is none of the three, the call does
        // nothing.
        if (initialized == true) {
            if (scroller == scroller1) {
                scroller1.clear();
                scroller1.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height);
                // The filtered pane is given a new empty list, so this tab shows no rooms.
                scroller1.initPane(filteredListPane, "", new ArrayList<>(), engine.specializer.getRandomColor(), 0, 0L, false);
                scroller1.addPane(filteredListPane);
                filteredListPane.setBackgroundVisibility(false);
                filteredListPane.setPaddingYTop(engine.mindim * 0.14f);
            }
            else if (scroller == scroller2) {
                scroller2.clear();
                scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height);
                // Entries come from the room manager's sorted list of all room sets, fetched again
                // on each rebuild.
                scroller2.initPane(favoritesListPane, "", engine.roomManager.getAndSortAllRoomSets(), engine.specializer.getRandomColor(), 0, 0L, false);
                scroller2.addPane(favoritesListPane);
                favoritesListPane.setBackgroundVisibility(false);
                favoritesListPane.setPaddingYTop(engine.mindim * 0.14f);
            }
            else if (scroller == scroller3) {
                scroller3.clear();
                scroller3.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height);
                // Entries are the favorites list of the object returned by initializer.getSelf(),
                // read at rebuild time.
                scroller3.initPane(roomListPane, "", engine.initializer.getSelf().favorites, engine.specializer.getRandomColor(), 0, 0L, false);
                scroller3.addPane(roomListPane);
                roomListPane.setBackgroundVisibility(false);
                // The top padding is 0.14 of mindim, e.g. about 151 when mindim is 1080.
                roomListPane.setPaddingYTop(engine.mindim * 0.14f);
            }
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
        // SpriteBatch.begin throws if a pass is already open, so the base render must have ended
        // its own pass before the tabs are drawn here on top of it.
        super.render(batch, delta);

        batch.begin();
        // The batch tint is set to 70 percent alpha before the tabs draw, and the main font is
        // reset to opaque white so labels do not keep a colour left from earlier text.
        batch.setColor(1, 1, 1, 0.7f);

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        for (Button b : tabs) {
            b.render(batch, delta);
            b.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }

        batch.end();
    }

    @Override
    public void scheduleTabChange(Button tabFocused) {
        super.scheduleTabChange(tabFocused);

        if (tabFocused == tab2) {
            // Each tab posts its own alert after the base class schedules the change; any other
            // button posts none.
            engine.alertManager.alert("Viewing all rooms.");
        }
        else if (tabFocused == tab1) {
            engine.alertManager.alert("Viewing filtered rooms. Filters not active yet.");
        }
        else if (tabFocused == tab3) {
            engine.alertManager.alert("Viewing your favorite rooms.");
        }
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // scrolling stays true only while nothing else has claimed this frame's input, so a tab or
        // close press keeps the scroller from handling the same touch.
        boolean scrolling = true;

        for (Button b : tabs) {
            if (b.checkInput()) {
                // Each pressed tab is reported through actionResolver.trackEvent with its label
                // before its change is scheduled.
                engine.actionResolver.trackEvent("Main-Room Group View", b.label, "");
                scheduleTabChange(b);
                scrolling = false;
            }
        }

        if (scrolling == true) {
            if (close.checkInputWide()) {
                // After closing, scrolling is cleared so the scroller gets no input in the frame
                // that closed the panel.
                close();
                scrolling = false;
            }
            if (scrolling == true) {
                scroller.updateInput(delta);
            }
        }

    }
}
