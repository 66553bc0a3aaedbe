/*
 * Draws a tabbed screen: a background, the focused scroller, a coloured top bar, and the close and
 * expand buttons. When the tab changes, it slides and crossfades between the old and new
 * scrollers. A tab change is requested through scheduleTabChange and applied only at the end of
 * render by checkTabSwitch. checkTabSwitch updates every tab's pressed state, records the previous
 * tab and focuses the scroller with the same index as the new tab. The tabAlpha, tabAge,
 * tabDirection and tabSwitching fields are shared by render, checkTabSwitch and updateTabSwitch to
 * drive the animation.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Extended by any fragment that uses tabbed navigation
 */
public class TabbedFragmentBase extends FragmentBase {
    /**
     * Tabs and scrollers are paired by index: the tab at position n shows the scroller at position
     * n, if that scroller exists.
     */
    public List<Button> tabs;
    protected Button focusTab;
    protected Button lastTab;
    /**
     * Tab requested by scheduleTabChange; the next checkTabSwitch applies it and resets this to
     * null.
     */
    public Button scheduledFocusButton;
    public Color navColor;
    public Color underlineColor;
    protected TextureRegion bgTex;
    public float tabHeight;
    public float closeHeight;
    /**
     * Crossfade progress from 0 to 1; the incoming scroller is drawn with this alpha and the
     * outgoing one with its complement.
     */
    float tabAlpha;
    float tabAlphaPeaking;
    float tabAge;
    /**
     * Either 1 or -1, set by checkTabSwitch from where the previously pressed tab sits relative to
     * the new one.
     */
    float tabDirection;
    boolean tabSwitching;
    boolean tabSwitchJustFinished;
    /**
     * Length of the tab crossfade in seconds.
     */
    float tabTime;
    public List<Scroller> scrollers;
    protected Scroller lastScroller;
    public Button close;
    public Button expand;
    public boolean closeVisible;
    protected boolean topBarVisible;
    protected boolean currentlyExpanded;
    protected boolean expandable;

    public TabbedFragmentBase(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }

    public void init() {
    	super.init();
		this.setBgColor(Color.WHITE);
		this.scrollers = new ArrayList<Scroller>();
		this.tabs = new ArrayList<Button>();
		tabAlpha = 0f;
		tabAlphaPeaking = 0f;
		tabAge = 0f;
		tabDirection = 1f;
		tabSwitching = false;
		tabSwitchJustFinished = false;
		tabTime = 0.17f;
		closeVisible = true;
        topBarVisible = true;

        navColor = engine.specializer.getSpecializedColor(2);
        underlineColor = engine.specializer.getSpecializedColor(1);

        close = new Button(engine, 0, 0, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // expandable has to be set before init runs, or no expand button is created.
        if(expandable) {
            expand = new Button(engine, 0, 0, 1f, 1f, true);
            expand.setTexture(engine.game.assetProvider.expand);
            expand.setColor(new Color(1f, 1f, 1f, 1f));
            expand.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
            expand.setWobbleReact(true);
            expand.setSound(engine.game.assetProvider.buttonSound);
        }
	
		bgTex = this.engine.game.assetProvider.tabbedFragmentBG;
		this.sizeTabs();
    }

	/**
	 * lastTab holds the tab focused before the latest switch, so calling this twice moves back and
	 * forth between two tabs.
	 */
	public void goBackTab()
	{
		if (lastTab!=null)
		{
			scheduleTabChange(lastTab);
		}
	}

    public void updateExpandGraphic()
    {
        if (isCurrentlyExpanded())
        {
            expand.setTexture(engine.game.assetProvider.contract);
        }
        else
        {
            expand.setTexture(engine.game.assetProvider.expand);
        }
    }

	public void sizeTabs()
	{
        
		// Bar height follows the smaller screen dimension: with mindim 1000 the bar is 95 units
		// and the close button 66.5. open recomputes both.
		this.tabHeight = engine.mindim * 0.095f;
		this.closeHeight = tabHeight * 0.7f;
	}

    public void load() {
		super.load();
    }
	
	public void open(boolean animated) {
		super.open(animated);
		this.sizeTabs();
    }
	
	public void preload() {
		super.preload();
    }
	
	public void render(SpriteBatch batch, float delta) {
    	super.render(batch, delta);
    	batch.begin();
		if(this.bgVisible) {
			batch.setColor(this.bgColor);
	    	// With blending off, the background overwrites whatever was drawn below it.
	    	batch.disableBlending();
	    	batch.draw(this.bgTex, this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height);
	    	batch.enableBlending();
		}
		if(!tabSwitching && !tabSwitchJustFinished) {
			this.scroller.render(batch, delta, 0f, 1f);
		} else {
			// The incoming scroller moves from an offset of -tabDirection to 0 while fading in; at
			// tabAlpha 0.5 and direction 1 it sits at -0.5 with alpha 0.5.
			this.scroller.render(batch, delta, (1f - tabAlpha) * tabDirection * -1f, tabAlpha);
		}
		
		if (topBarVisible)
		{
			batch.disableBlending();
			batch.setColor(this.navColor);
			batch.draw(engine.game.assetProvider.button, this.currentBounds.x, this.currentBounds.y + this.currentBounds.height * 1f - this.tabHeight, this.currentBounds.width, this.tabHeight);
			batch.enableBlending();
			batch.setColor(1f, 1f, 1f, 0.16f);
			batch.draw(engine.game.assetProvider.crescent, this.currentBounds.x, this.currentBounds.y + this.currentBounds.height * 1f - this.tabHeight * 0.3f, this.currentBounds.width, this.tabHeight * 0.3f);
			batch.setColor(1f, 1f, 1f, 0.4f);
			batch.draw(engine.game.assetProvider.tabbedFragShadow, this.currentBounds.x, this.currentBounds.y + this.currentBounds.height - this.tabHeight * 1.3f, this.currentBounds.width, this.tabHeight * 0.3f);
		}
		
		// render the previous scroller if it is still visible
		if((this.tabSwitching || this.tabSwitchJustFinished) && this.lastScroller != null) {
			// The outgoing scroller moves the other way, reaching offset tabDirection with alpha 0
			// when tabAlpha hits 1.
			this.lastScroller.render(batch, delta, this.tabAlpha * this.tabDirection, 1f - this.tabAlpha);
		}
		
		if(this.closeVisible) {
			close.render(batch, delta);
		}

        // The expand button is drawn only when not in landscape.
        if(this.expandable && !engine.landscape) {
            expand.render(batch, delta);
        }

    	batch.end();
    	
    	// check if we need to switch tabs
		checkTabSwitch(delta);
		
		// Cleared only after the switch check, so the frame in which the animation finishes still
		// draws both scrollers once at their final alpha.
		this.tabSwitchJustFinished = false;
    }
	
	public void updateInput(float delta) {
		super.updateInput(delta);
    }
	
	public void loadContents() {
		super.loadContents();
		if(this.scroller != null) {
			this.scroller.updateUi();
		}
    }
	
	public void close() {
		super.close();
	}
	
	public void dispose() {
		super.dispose();
    }

	public void checkTabSwitch(float delta) {
		// check if we are animating a switch happening
		this.updateTabSwitch(delta);
		
		// perform a scheduled switch
		if(this.scheduledFocusButton != null) {
			// pos counts up to the index of the scheduled tab, so the scroller with that index can
			// be focused.
			int pos = 0;
			boolean direction = true;
			boolean focusFound = false;
			for(Button b : this.tabs) {
				if (!b.equals(this.scheduledFocusButton)) {
					// A pressed tab met before the target means the old tab lies earlier in the
					// list, giving tabDirection -1; e.g. tabs A, B, C with A pressed and C
					// scheduled.
					if(b.depressed && !focusFound) {
						direction = false;
					}
					// Every tab is toggled, and only the scheduled one is left pressed.
					b.doToggle();
					b.depressed = false;
				} else {
					b.doToggle();
					b.depressed = true;
					
					// make sure that only our focus button is depressed
					if(b == this.focusTab) {
						focusFound = true;
						continue;
					} else {
						this.lastTab = this.getFocusTab();
						this.setFocusTab(b);
						if(this.scrollers.size() > pos) {
							this.setFocusScroller(this.scrollers.get(pos));
						}
						focusFound = true;
					}
				}
				pos++;
			}
			
			// set the direction of the scroller
			if(direction) {
				this.tabDirection = 1f;
			} else {
				this.tabDirection = -1f;
			}
			
			this.loadContents();
			this.scheduledFocusButton = null; // set to null so that we don't keep doing this
		}
	}

	private void updateTabSwitch(float delta) {
		if(this.tabSwitching) {
			this.tabAge += delta;
			// Once tabAge passes tabTime the animation ends at full alpha; with 0.17 s at 60 fps
			// that is about 11 frames.
			if(this.tabAge > this.tabTime) {
				this.tabSwitching = false;
				this.tabSwitchJustFinished = true;
				this.tabAlpha = 1f;
				this.scroller.scheduleUiUpdate();
			} else {
				this.tabAlpha = this.tabAge / this.tabTime;
			}
		}
	}

	private void setFocusScroller(Scroller scroller) {
		this.lastScroller = this.scroller;
		this.scroller = scroller;
		// While the fragment is opening, the swap is instant and no crossfade starts.
		if(!this.opening) {
			this.tabAlpha = 0f;
			this.tabAlphaPeaking = 0f;
			this.tabAge = 0f;
			this.tabSwitching = true;
		}
	}
	
	/**
	 * Only the last request made before the next render takes effect.
	 */
	public void scheduleTabChange(Button newFocus) {
		this.scheduledFocusButton = newFocus;
	}

	public Button getFocusTab() {
		return focusTab;
	}

	public void setFocusTab(Button focusTab) {
		this.focusTab = focusTab;
		this.onTabOpened();
	}
	
	public void onTabOpened() {
		
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public boolean isCurrentlyExpanded() {
		return currentlyExpanded;
	}

	public void setCurrentlyExpanded(boolean currentlyExpanded) {
		this.currentlyExpanded = currentlyExpanded;
	}

	public boolean isTopBarVisible() {
		return topBarVisible;
	}

	public void setTopBarVisible(boolean topBarVisible) {
		this.topBarVisible = topBarVisible;
	}

    public void setBgTexture(TextureRegion bgTex) {
        this.bgTex = bgTex;
    }
}
