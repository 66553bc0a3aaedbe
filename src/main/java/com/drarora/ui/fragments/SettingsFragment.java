/*
 * Shows a settings panel with three tabs, General, Social and Other, each backed by its own
 * scroller, pane and list of PrefType entries built once in init. open places the panel, lays out
 * the tabs and close button, rebuilds the active tab's pane and selects the first tab on every
 * open. Input goes to the tabs first, then the close button, then the active scroller, while
 * render draws the tabs over the base fragment. The Social list can be read or replaced through
 * its getter and setter.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;
import com.briradex.engine.ui.elements.Scroller;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends TabbedFragmentBase {

    Pane general;
    Pane social;
    Pane other;

    Button tab1; //General tab.
    Button tab2; //Social tab.
    Button tab3; //Other tab.

    /**
     * Scrollers line up by index with the tabs and panes: scroller1 with general, scroller2 with
     * social, scroller3 with other.
     */
    Scroller scroller1;
    Scroller scroller2;
    Scroller scroller3;

    List<PrefType> settingsTitles;
    List<PrefType> settingsTitlesMessaging;
    List<PrefType> settingsTitlesOther;

    /**
     * The inherited isInMainStack flag is set right after the base constructor.
     */
    public SettingsFragment(EngineController engine, EngineController.FragmentStateType state) {
        super(engine, state);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();
        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);
        scroller3 = new Scroller(engine);

        // Buttons start as 1x1 placeholders; open gives them their real bounds.
        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1, 1, 1, 1));
        tab1.setWobbleReact(true);
        tab1.setLabel("General");
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);

        tab2 = new Button(engine, 0, 0, 1, 1, true);
        tab2.setUnderline(engine.game.assetProvider.underline);
        tab2.setUnderlineColor(underlineColor);
        tab2.setColor(new Color(1, 1, 1, 1));
        tab2.setWobbleReact(true);
        tab2.setLabel("Social");
        tab2.setSound(engine.game.assetProvider.buttonSound);
        tab2.setTogglable(true);

        tab3 = new Button(engine, 0, 0, 1, 1, true);
        tab3.setUnderline(engine.game.assetProvider.underline);
        tab3.setUnderlineColor(underlineColor);
        tab3.setColor(new Color(1, 1, 1, 1));
        tab3.setWobbleReact(true);
        tab3.setLabel("Other");
        tab3.setSound(engine.game.assetProvider.buttonSound);
        tab3.setTogglable(true);

        // Tabs and scrollers are added in matching order, so a tab and its scroller share a list
        // index.
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);

        scrollers.add(scroller1);
        scrollers.add(scroller2);
        scrollers.add(scroller3);

        general = new Pane(engine);
        social = new Pane(engine);
        other = new Pane(engine);

        // These lists fix which settings each tab shows and in what order: three entries for
        // General, three for Social and one, SIGN_OUT, for Other.
        settingsTitles = new ArrayList<PrefType>();
        settingsTitlesMessaging = new ArrayList<PrefType>();
        settingsTitlesOther = new ArrayList<PrefType>();

        settingsTitles.add(PrefType.MUSIC);
        settingsTitles.add(PrefType.VIBRATION);
        settingsTitles.add(PrefType.SOUND_EFFECTS);

        settingsTitlesMessaging.add(PrefType.PM_NOTIFICATION);
        settingsTitlesMessaging.add(PrefType.PM_DISABLED);
        settingsTitlesMessaging.add(PrefType.PM_FROM_FRIENDS_ONLY);

        settingsTitlesOther.add(PrefType.SIGN_OUT);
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

        // On the first open tab1 is scheduled here and again below; later opens schedule it once.
        if (firstOpen == true) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        // Landscape uses the right half of the screen at full height; portrait uses the half
        // starting at y = 0 at full width, e.g. 1080 by 960 on a 1080 by 1920 screen.
        if (engine.landscape == true) {
            currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1.0f);
            close.set(currentBounds.x + (currentBounds.width * 1.0f) - tabHeight, currentBounds.y + (currentBounds.height * 1.0f) - closeHeight - ((tabHeight - closeHeight) * 0.5f), closeHeight, closeHeight, true);
        }
        else {
            currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1.0f, engine.height * 0.5f);
            close.set(currentBounds.x + (currentBounds.width * 1.0f) - tabHeight, currentBounds.y + (currentBounds.height * 1.0f) - closeHeight - ((tabHeight - closeHeight) * 0.5f), closeHeight, closeHeight, true);
        }

        // The tabs start at 2, 32 and 62 percent of the panel width and are each 25 percent wide,
        // leaving 5 percent gaps and 13 percent at the right for the close button; their height is
        // taken from mindim, not tabHeight.
        tab1.set(currentBounds.x + (currentBounds.width * 0.02f),  currentBounds.y + (currentBounds.height * 1.0f) - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);
        tab2.set(currentBounds.x + (currentBounds.width * 0.32f),  currentBounds.y + (currentBounds.height * 1.0f) - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);
        tab3.set(currentBounds.x + (currentBounds.width * 0.62f),  currentBounds.y + (currentBounds.height * 1.0f) - tabHeight, currentBounds.width * 0.25f, engine.mindim * 0.1f, false);

        close.setWobbleReact(true);

        // loadContents rebuilds the scroller that is active before tab1 is scheduled.
        loadContents();
        scheduleTabChange(tab1);

        // All scrollers are then fitted below the tab strip, overriding the full height that
        // loadContents used.
        for (Scroller s : scrollers) {
            s.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight);
        }

        scroller.updateUi();
    }

    @Override
    public void loadContents() {
        // Nothing is rebuilt before the inherited initialized flag is set, and only the pane of
        // the active scroller is rebuilt; any other scroller value leaves all panes untouched.
        if (initialized == true) {
            if (scroller == scroller1) {
                scroller1.clear();
                scroller1.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height);
                // Each pane is filled from its tab's list at rebuild time, so a changed list shows
                // on the next rebuild.
                scroller1.initPane(general, "", settingsTitles, engine.specializer.getRandomColor(), 1, 1, 0);
                scroller1.addPane(general);
                general.setBackgroundVisibility(false);
                general.setPaddingYTop(engine.mindim * 0.14f);
            }
            else if (scroller == scroller2) {
                scroller2.clear();
                scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height);
                scroller2.initPane(social, "", settingsTitlesMessaging, engine.specializer.getRandomColor(), 1,  1, 0);
                scroller2.addPane(social);
                social.setBackgroundVisibility(false);
                social.setPaddingYTop(engine.mindim * 0.14f);
            }
            else if (scroller == scroller3) {
                scroller3.clear();
                scroller3.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height);
                scroller3.initPane(other, "", settingsTitlesOther, engine.specializer.getRandomColor(), 1,  1, 0);
                scroller3.addPane(other);
                other.setBackgroundVisibility(false);
                other.setPaddingYTop(engine.mindim * 0.14f);
            }
        }
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        // SpriteBatch.begin throws if a pass is already open, so the base render must have closed
        // its pass first.
        batch.begin();
        batch.setColor(1, 1, 1, 0.7f);

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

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

        // Tab presses here are not sent to actionResolver; any press still keeps the close button
        // and the scroller from handling input in this frame.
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
                scroller.updateInput(delta);
            }
        }

    }

    /**
     * Returns the list the Social pane is built from, so changes made to it appear the next time
     * that pane is rebuilt.
     */
    public List<PrefType> getSettingsTitlesMessaging() {
        return settingsTitlesMessaging;
    }

    /**
     * Replaces the list the Social pane is built from; init assigns a new list, so a value set
     * before init is overwritten.
     */
    public void setSettingsTitlesMessaging(List<PrefType> settingsTitlesMessaging) {
        this.settingsTitlesMessaging = settingsTitlesMessaging;
    }
}
