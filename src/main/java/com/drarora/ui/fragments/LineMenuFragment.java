/*
 * Puts a small fragment in the top-right corner that holds only a menu button. Pressing the button
 * opens the engine's right fragment. The button is registered with the bubble guide as the menu
 * target.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.elements.Button;

public class LineMenuFragment extends FragmentBase
{
    Button menu;

    public LineMenuFragment(EngineController engine,
                            EngineController.FragmentStateType stateType)
    {
        super(engine, stateType);
    }

    @Override
    public void init()
    {
        super.init();

        this.menu = new Button(this.engine, 0,0,1,1, true);
        this.menu.setIcon(this.engine.game.assetProvider.menuIconPurp);
        this.menu.setColor(new Color(1f, 1f, 1f, 1f));
        this.menu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        this.menu.setWobbleable(true, 0.013f, 0.02f);
        // Registers the button as the menu bubble target; adjustButton then shifts the bubble's
        // anchor by small fractions of the smaller screen dimension.
        this.menu.registerWithBubble(BubbleGuide.BubbleType.MENU, -1);

        this.engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.MENU, -1, this.engine.mindim * -0.02f, this.engine.mindim * -0.01f, 0, 0);
    }

    @Override
    public void open(boolean doAnimation)
    {
        super.open(doAnimation);

        float buttonHeight = this.engine.mindim * 0.078f;
        if (this.engine.landscape)
        {
            // In landscape the button starts at 94.5% of the width and is 6% wide; in portrait it
            // starts at 88.5% and is 12% wide. It spans the top buttonHeight of the screen in both
            // cases.
            this.currentBounds.set(this.engine.width * 0.945f, this.engine.height * 1.0f - buttonHeight, this.engine.width * 0.060f, buttonHeight);
            this.menu.set(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height, false);
        }
        else
        {
            this.currentBounds.set(this.engine.width * 0.885f, this.engine.height * 1.0f - buttonHeight, this.engine.width * 0.120f, buttonHeight);
            this.menu.set(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height, false);
        }

        // Called after layout so the input area matches the new currentBounds.
        this.setInputBounds();
    }

    @Override
    public void close()
    {
        super.close();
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

        spriteBatch.begin();

        spriteBatch.setColor(1f, 1f, 1f, 0.7f);
        // The later call wins, so the batch tint in effect for the menu is 30% alpha.
        spriteBatch.setColor(1f, 1f, 1f, 0.3f);

        this.menu.render(spriteBatch, deltaTime);

        spriteBatch.end();
    }

    @Override
    public void updateInput(float deltaTime)
    {
        super.updateInput(deltaTime);

        if (this.menu.checkInput())
        {
            // Opens the engine's right fragment on each press of the menu button.
            this.engine.rightFragment.open();
        }
    }
}
