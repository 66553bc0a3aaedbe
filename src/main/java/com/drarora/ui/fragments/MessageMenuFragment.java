/*
 * Shows a single mail-profile button in a bar along the top edge of the screen; tapping it opens
 * the messages fragment. init creates the button and registers it with the bubble guide. open
 * sizes and places it for the current orientation, render draws it, and updateInput handles the
 * tap.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.elements.Button;

public class MessageMenuFragment extends FragmentBase {

    // buttons
    Button menu;

    public MessageMenuFragment(EngineController initEngine, EngineController.FragmentStateType type) {
        super(initEngine, type);
    }

    @Override
    public void init() {
        super.init();

        menu = new Button(engine, 0f, 0f, 1f, 1f, true);
        menu.setIcon(engine.game.assetProvider.mailProf);
        menu.setColor(new Color(1f, 1f, 1f, 1f));
        menu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        // On a screen whose mindim is 1000, the adjustButton call two lines down moves this entry
        // by -20 and -10.
        menu.setWobbleable(true, 0.013f, 0.02f);
        menu.registerWithBubble(BubbleGuide.BubbleType.MESSAGE_MENU, -1);
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.MESSAGE_MENU, -1, engine.mindim * -0.02f, engine.mindim * -0.01f, 0f, 0f);
    }

    @Override
    public void open(boolean fromFragment) {
        super.open(fromFragment);

        // The bar is 7.8% of mindim high, and y = height - barHeight puts its top edge on the top
        // of the screen. On a 1000x2000 portrait screen, barHeight is 78 and width is 120, so the
        // bounds are (765, 1922, 120, 78) and the right edge sits at 88.5% of the width.
        float barHeight = (engine.mindim * 0.078f);

        if (engine.landscape) {
            float width = engine.width * 0.06f;
            currentBounds.set(engine.width * 0.945f - width, (engine.height * 1f) - barHeight, width, barHeight);
            menu.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height, false);
        }
        else {
            float width = engine.width * 0.12f;
            currentBounds.set(engine.width * 0.885f - width, (engine.height * 1f) - barHeight, width, barHeight);
            menu.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height, false);
        }

        // Runs last, once currentBounds and the button have their new layout.
        setInputBounds();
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
        // The base class renders first, outside this method's begin/end pair.
        super.render(batch, delta);
        batch.begin();
        batch.setColor(1f, 1f, 1f, 0.7f);

        batch.setColor(1f, 1f, 1f, 0.3f);

        menu.render(batch, delta);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        if (menu.checkInput()) {

            // Each tap that checkInput reports asks the game to open the messages fragment.
            engine.game.openFragment(EngineController.FragmentStateType.MESSAGES, true);

        }
    }
}
