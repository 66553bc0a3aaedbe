/*
 * Shows a full-screen photo-editor screen with one tab whose scroller holds a single
 * uploaded-image pane. open requests the focus user's profile info, lays out the screen, rebuilds
 * the pane through loadContents, initialises the scrollers and selects the tab. loadContents
 * rebuilds the pane only while scroller1 is the active scroller, and setRequestFinished calls it
 * again when a request completes. Input goes to the tabs, then the close button, then the active
 * scroller. After the screen has fully closed, the uploader's editing cache is cleared.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;
import com.briradex.engine.ui.elements.Scroller;

public class ImageEditorFragment extends TabbedFragmentBase
{
    Scroller      scroller1;

    Button        tab1;

    Pane          imageUploadedPane;

    public ImageEditorFragment(EngineController engine,
                               EngineController.FragmentStateType stateType)
    {
        super(engine, stateType);
        // Marks this fragment as part of the main fragment stack.
        this.isInMainStack = true;
    }

    @Override
    public void init()
    {
        super.init();

        this.scroller1               = new Scroller(this.engine);

        this.tab1 = new Button(this.engine, 0,0,1,1, true);
        this.tab1.setUnderline(this.engine.game.assetProvider.underline);
        this.tab1.setUnderlineColor(this.underlineColor);
        this.tab1.setColor(new Color(1f, 1f, 1f, 1f));
        this.tab1.setWobbleReact(true);
        this.tab1.setLabel("Photo Editor");
        this.tab1.setSound(this.engine.game.assetProvider.buttonSound);
        this.tab1.setTogglable(true);
        this.tab1.setTextAlignment(10);

        this.tabs.add(this.tab1);

        this.scrollers.add(this.scroller1);

        // Created once and re-added to the scroller each time loadContents rebuilds it.
        this.imageUploadedPane = new Pane(this.engine);
    }

    @Override
    public void updateOpen(float deltaTime)
    {
        super.updateOpen(deltaTime);
    }

    @Override
    public void updateClose(float deltaTime)
    {
        super.updateClose(deltaTime);
    }

    @Override
    public void open(boolean doAnimation)
    {
        super.open(doAnimation);

        // Asks for the focus user's profile info on every open; setRequestFinished reloads the
        // contents when a request completes.
        this.engine.netManager.getProfileInfo(this.engine.state.focusUser, false);

        // The first open schedules the tab change here as well as at the end of open.
        if (this.firstOpen) {this.scheduleTabChange(this.tab1); this.firstOpen = false;}

        if (this.engine.landscape)
        {
            this.currentBounds.set(this.engine.width * 0.0f, this.engine.height * 0.0f, this.engine.width * 1.0f, this.engine.height * 1.0f);
            this.close.set(this.currentBounds.x + this.currentBounds.width * 1.0f - this.tabHeight, this.currentBounds.y + this.currentBounds.height * 1.0f - (this.tabHeight * 0.90f), this.tabHeight * 0.8f, this.tabHeight * 0.8f, true);
        }
        else
        {
            // In portrait the screen starts above the ad area; for a 1600-high screen with a
            // 100-high ad, y=100 and height=1500.
            this.currentBounds.set(this.engine.width * 0.0f, (this.engine.height * 0.0f) + this.engine.getAdHeight(), this.engine.width * 1.0f, this.engine.height * 1.0f - this.engine.getAdHeight());
            this.close.set(this.currentBounds.x + this.currentBounds.width * 1.0f - this.tabHeight, this.currentBounds.y + this.currentBounds.height * 1.0f - (this.tabHeight * 0.90f), this.tabHeight * 0.8f, this.tabHeight * 0.8f, true);
        }

        this.tab1.set(        this.currentBounds.x + this.currentBounds.width * 0.02f, this.currentBounds.y + this.currentBounds.height * 1.00f - this.tabHeight, this.currentBounds.width * 0.31f, this.engine.mindim * 0.1f, false);

        this.close.setWobbleReact(true);

        // Runs before the scroller loop below re-initialises the scrollers.
        this.loadContents();

        // Scrollers fill the screen below the tab row, so their height is the screen height minus
        // tabHeight.
        for (Scroller s : this.scrollers) {s.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, (this.currentBounds.height * 1.0f) - this.tabHeight);}
        this.scheduleTabChange(this.tab1);

        this.scroller.updateUi();
    }

    @Override
    public void loadContents()
    {
        // Does nothing unless the active scroller is scroller1, the only scroller this screen
        // adds.
        if (this.scroller == this.scroller1)
        {
            // Clearing first keeps repeated calls (from open and setRequestFinished) from adding
            // the pane twice.
            this.scroller.clear();
            this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width,(this.currentBounds.height * 1.0f) - this.tabHeight);
            this.scroller.initImageUploadedPane(this.imageUploadedPane);
            this.scroller.addPane(this.imageUploadedPane);
            this.imageUploadedPane.setBackgroundVisibility(false);
            this.imageUploadedPane.setPaddingYTop(this.engine.mindim * 0.14f);
        }
    }

    @Override
    public void close()
    {
        super.close();
    }

    public void onFullyClosed()
    {
        this.engine.assetUploader.clearEdittingCache(false);
    }

    @Override
    public void preload()
    {
        super.preload();
    }

    @Override
    public void render(SpriteBatch spriteBatch, float deltaTime)
    {
        super.render(spriteBatch, deltaTime);
        // The background color is set again on every frame.
        this.setBgColor(Color.valueOf("262626"));


        spriteBatch.begin();

        this.engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        for (Button b : this.tabs)
        {
            b.render(spriteBatch, deltaTime);
            b.renderText(spriteBatch, this.engine.game.assetProvider.fontMain, 0.55f, this.engine.game.assetProvider.fontScaleMedium * 0.8f);
        }

        spriteBatch.end();
    }

    @Override
    public void updateInput(float deltaTime)
    {
        super.updateInput(deltaTime);

        boolean passThroughInput = true;
        // A tab press schedules that tab and keeps the close button and scroller from also
        // handling this frame's input.
        for (Button b : this.tabs)
        {
            if (b.checkInput())
            {
                this.scheduleTabChange(b);
                passThroughInput = false;
            }
        }

        if (passThroughInput)
        {
            if (this.close.checkInputWide())
            {
                this.close();
                passThroughInput = false;
            }

            if (passThroughInput)
            {
                // Scrolling is switched off on every frame before the scroller gets its input.
                this.scroller1.setScrollable(false);
                this.scroller.updateInput(deltaTime);
            }
        }
    }

    @Override
    public void setRequestFinished()
    {
        super.setRequestFinished();
        this.loadContents();
    }
}
