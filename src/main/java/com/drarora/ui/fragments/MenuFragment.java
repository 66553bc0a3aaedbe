/*
 * A slide-out menu: one menu button that opens and closes a column of four icon buttons. init
 * builds the buttons and resets the animation state, open positions them for the current
 * orientation, and updateInput turns a tap on the menu button into a call to unpack() or pack().
 * render advances whichever animation is running by the frame delta, then draws. Pack and unpack
 * each track age, duration and progress in their own fields, and starting either one zeroes both
 * sets.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.elements.Button;

import java.util.ArrayList;
import java.util.List;

// primary slide-out menu

public class MenuFragment extends FragmentBase {

    // buttons
    Button menu;
    /**
     * The four buttons are created in init in the order home, sign, mail, people; open stacks them
     * below the menu button in that order.
     */
    List<Button> popoutButtons;

    /**
     * Progress is the elapsed seconds divided by the duration, and the animation finishes at 1 or
     * more; pack lasts 0.18 s, so at a frame delta of about 0.0167 s it ends on the 11th frame.
     */
    float packAge;
    float packTime;
    float packAlpha;

    /**
     * Unpack lasts 0.30 s; at a frame delta of 0.016 s it ends on the 19th frame, because 0.30 /
     * 0.016 = 18.75.
     */
    float unpackAge;
    float unpackTime;
    float unpackAlpha;

    /**
     * The pack state flags: after init exactly one of isPacked/isUnpacked is true. unpack clears
     * isPacked, but pack never clears isUnpacked, so once both animations have finished, both
     * flags stay true.
     */
    boolean isPacking;
    boolean isUnpacking;
    boolean isPacked;
    boolean isUnpacked;

    /**
     * The buttons only exist after init, so init must run before open, render or updateInput use
     * them.
     */
    public MenuFragment(EngineController initEngine, EngineController.FragmentStateType type) {
        super(initEngine, type);
    }

    @Override
    public void init() {
        super.init();

        popoutButtons = new ArrayList<Button>();

        for (int x = 0; x < 4; x++) {
            // The position and size given here are overwritten when open calls set; the loop index
            // alone picks each button's texture.
            Button addButton = new Button(engine, 0f, 0f, 1f, 1f, true);
            if (x == 0) {
                addButton.setTexture(engine.game.assetProvider.home);
            }
            else if (x == 1) {
                addButton.setTexture(engine.game.assetProvider.sign);
            }
            else if (x == 2) {
                addButton.setTexture(engine.game.assetProvider.mail);
            }
            else if (x == 3) {
                addButton.setTexture(engine.game.assetProvider.people);
            }
            addButton.setColor(new Color(1f, 1f, 1f, 1f));
            addButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
            addButton.setWobbleReact(true);
            addButton.setSound(engine.game.assetProvider.buttonSound);

            popoutButtons.add(addButton);
        }

        menu = new Button(engine, 0f, 0f, 1f, 1f, true);
        menu.setTexture(engine.game.assetProvider.nineDot);
        menu.setColor(new Color(1f, 1f, 1f, 1f));
        menu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        menu.setWobbleReact(true);
        menu.setSound(engine.game.assetProvider.buttonSound);

        // initialize pack/unpack anim properties
        isPacked = true;
        isUnpacked = false;
        isUnpacking = false;
        isPacking = false;

        unpackAge = 0f;
        unpackTime = 0.30f;
        unpackAlpha = 0f;

        packAge = 0f;
        packTime = 0.18f;
        packAlpha = 0f;
    }

    /**
     * Restarts the unpack animation from zero and cancels any pack in progress. It also clears
     * isPacked.
     */
    public void unpack() {
        isUnpacking = true;
        isPacking = false;
        isPacked = false;

        unpackAge = 0f;
        unpackAlpha = 0f;

        // Both timer sets are zeroed, so whichever animation runs next starts from age 0.
        packAge = 0f;
        packAlpha = 0f;
    }

    /**
     * Starts packing and cancels any unpack; isPacked stays false until updatePack finishes.
     */
    public void pack() {
        isPacking = true;
        isUnpacking = false;

        unpackAge = 0f;
        unpackAlpha = 0f;

        packAge = 0f;
        packAlpha = 0f;
    }

    public void updatePack(float delta) {
        // Progress is not clamped, so it can pass 1; with a delta of 0.05 the ages are 0.05, 0.10,
        // 0.15 and 0.20, and only the fourth call (about 1.11) marks the menu packed.
        packAge += delta;
        packAlpha = packAge / packTime;
        if (packAlpha >= 1f) {
            isPacking = false;
            isPacked = true;
        }
    }

    public void updateUnpack(float delta) {
        // With a delta of 0.125 the ages are 0.125, 0.25 and 0.375, so the third call gives 1.25
        // and ends the unpack.
        unpackAge += delta;
        unpackAlpha = unpackAge / unpackTime;
        if (unpackAlpha >= 1f) {
            isUnpacking = false;
            isUnpacked = true;
        }
    }

    @Override
    public void open(boolean fromFragment) {
        super.open(fromFragment);

        // On a 1000x2000 portrait screen the bounds become (10, 1830, 120, 180) and the menu
        // button (12.4, 1831.8, 96, 162).
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.44f, engine.height * 0.90f, engine.width * 0.06f, engine.height * 0.09f);
            menu.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.70f, currentBounds.height * 0.9f, true);
        }
        else {
            currentBounds.set(engine.width * 0.01f, engine.height * 0.915f, engine.width * 0.12f, engine.height * 0.09f);
            menu.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.80f, currentBounds.height * 0.9f, true);
        }

        // The first popout sits exactly on the menu button, and each later one is 1.6 menu heights
        // lower; with a height of 162 the offsets are 0, 259.2, 518.4 and 777.6.
        float poff = 0f;
        for (Button bt : popoutButtons) {
            float btw = menu.bounds.width;
            float bth = menu.bounds.height;
            bt.set(menu.bounds.x, menu.bounds.y - (menu.bounds.height * poff * 1.6f), btw, bth, true);
            poff += 1f;
        }

        menu.setWobbleReact(true);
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

        // Both pack() and unpack() clear the other's running flag, so at most one animation
        // advances in a frame.
        if (isUnpacking) {
            updateUnpack(delta);
        }
        else if (isPacking) {
            updatePack(delta);
        }

        batch.begin();
        batch.setColor(1f, 1f, 1f, 0.7f);


        batch.setColor(1f, 1f, 1f, 0.3f);

        menu.render(batch, delta);

        // The popouts appear as soon as unpack() clears isPacked and stay until updatePack sets it
        // again.
        if (!isPacked) {
            for (Button bt : popoutButtons) {
                bt.renderWithAlpha(batch, delta, 1f);
            }
        }

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // A tap while an animation runs still follows isPacked/isUnpacked. Since unpack clears
        // isPacked, a tap after a full open chooses pack().
        if (menu.checkInput()) {
            if (isPacked) {
                unpack();
            }
            else if (isUnpacked) {
                pack();
            }
        }

    }

}
