/*
 * Changes screens with a fade through black. transitionTo starts a 0.35 s transition, update
 * advances it each frame and calls doTransition at the halfway point, where the old screen closes,
 * the new one opens and the back stack of EngineState entries is updated. render draws the fade
 * overlay. update also runs a modal interstitial-ad overlay that freezes regular logic while
 * shown, and acts on a scheduled private-message deep link once the user is official.
 * onBackPressed uses the stack to choose the previous screen. init must run first because it
 * creates the stack.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.List;

public class TransitionManager {
        // states
        protected EngineController.EngineStateType engineStateNext;

        public boolean interstitialJustShown;
        // util
        EngineController engine;
        ReportFragment.ReportTarget reportTarget;
        // graphics
        public TextureRegion screenTex;
        /**
         * Back stack with the most recent entry last, capped at 100 entries.
         */
        public List<EngineState> states;
        public boolean showingInterstitialScreen;
        public UserCG focusUserNext;
        /**
         * Seconds of regular updates, reset to zero by pause.
         */
        float appAge;
        /**
         * Seconds since the last transitionTo; it keeps growing after the fade ends.
         */
        float transitionAge;
        /**
         * Progress through the transition; it can exceed 1.
         */
        float transitionAlpha;
        /**
         * Overlay opacity, rising from 0 to 1 over the first half and falling back to 0 over the
         * second.
         */
        float transitionAlphaPeaking;
        float transitionTime;
        float interstitialAdAge;
        float interstitialMaxAge;
        boolean isBackTransistion;
        boolean inStateTransition;
        boolean transitionPeaked;
        boolean madeInterstitialRequest;
        private float interstitialScreenAge;
        /**
         * Starts at 12, so the fourth call of checkInterstitialShow, when the counter is 15, shows
         * the first ad, and every fifteenth call after that shows another.
         */
        private int normalInterStitialCounter;
        private int guestInterStitialCounter;

        /**
         * Deep-link flags set by schedulePMView and cleared by checkDeepLink.
         */
        boolean deeplinkTransitionScheduled;
        boolean threadTransitionScheduled;
        int scheduledThreadId;

        public TransitionManager (EngineController originGameFront) {
            engine = originGameFront;
        }

        /**
         * Only records the request; checkDeepLink acts on it in a later update once the user is
         * official.
         */
        public void schedulePMView(int userId) {
            deeplinkTransitionScheduled = true;
            threadTransitionScheduled = true;
            scheduledThreadId = userId;
        }

        /**
         * The stack must exist before updateStateStack, which pushes the current engine state
         * unless it is LOGIN_WAIT.
         */
        public void init() {
            states = new ArrayList<EngineState>();

            updateStateStack(false);
            inStateTransition = false;
            transitionPeaked = false;
            isBackTransistion = false;
            showingInterstitialScreen = false;
            madeInterstitialRequest = false;
            interstitialJustShown = false;

            transitionTime = 0.35f;
            transitionAge = 0;
            transitionAlpha = 0;
            transitionAlphaPeaking = 0;
            appAge = 0;

            interstitialMaxAge = 400;
            interstitialAdAge = 384;
            guestInterStitialCounter = 0;
            normalInterStitialCounter = 12;
            interstitialScreenAge = 0;
        }

        public void initAssets() {
            // Region stretched over the whole screen and tinted black during fades.
            screenTex = engine.game.assetProvider.atlas.findRegion("backgrounds/crumple");
        }

        /**
         * Sets the engine state's type directly, with no fade, stack update or screen events.
         */
        public void setState(EngineController.EngineStateType newStateType) {
            engine.state.setType(newStateType);
        }

        /**
         * Switches immediately to NONE through doTransition, with no fade.
         */
        public void setNoneState() {
            engineStateNext = EngineController.EngineStateType.NONE;
            doTransition();
        }

        /**
         * Does nothing when the target equals the current state. Otherwise it resets the timers,
         * and update performs the switch at the halfway point. The preload hook runs only for
         * forward moves.
         */
        public void transitionTo(EngineController.EngineStateType newStateType, boolean isBack) {

            if (newStateType != engine.state.stateType) {
                engine.game.onScreenTransition(newStateType);
                Gdx.app.log("GUM", "transitionTo:" + newStateType.name());
                engineStateNext = newStateType;
                isBackTransistion = isBack;
                inStateTransition = true;
                transitionPeaked = false;

                transitionAge = 0;
                transitionAlpha = 0;
                transitionAlphaPeaking = 0;

                if (!isBack) {
                    onPreload(newStateType);
                }
            }
        }

        /**
         * Draws only while a transition runs, using the current overlay opacity.
         */
        public void render(SpriteBatch batch, float delta) {
            if (inStateTransition) {
                // draw in state transition zones

                batch.begin();

                batch.setColor(0f, 0f, 0f, transitionAlphaPeaking);
                batch.draw(screenTex, 0, 0, engine.width, engine.height);

                batch.end();
            }
        }

        /**
         * While the interstitial overlay shows, only its timer advances, so any fade in progress
         * is frozen until the overlay ends.
         */
        public void update(float delta) {
            if (showingInterstitialScreen) {
                // modal for ads

                interstitialScreenAge += delta;

                // The overlay closes after 2.5 s whether or not an ad appeared.
                if (interstitialScreenAge > 2.5f) {
                    setInterstitialFinished();
                }

                // Waits about 0.11 s so the overlay draws before the ad is requested.
                // showInterstitialAd clears the flag, so this request runs once for each overlay.
                if (interstitialScreenAge > 0.11f) {
                    if (!madeInterstitialRequest) {
                        engine.actionResolver.showInterstitialAd();
                        madeInterstitialRequest = true;
                    }
                }
            } else {
                // regular logic

                checkDeepLink();

                // These timers advance on every regular update, even when no transition is
                // running.
                engine.state.age += delta;
                appAge += delta;
                transitionAge += delta;
                transitionAlpha = transitionAge / transitionTime;
                // Past full progress, the fade is over and the overlay is hidden.
                if (transitionAlpha > 1) {
                    inStateTransition = false;
                    transitionAlphaPeaking = 0;
                }

                // Trace with transitionTime 0.35: at 0.0875 s the opacity is 0.0875/0.175 = 0.5.
                // Past 0.175 s doTransition runs once, and at 0.2625 s the opacity is 1 -
                // 0.0875/0.175 = 0.5. After init transitionPeaked is also false, so the first
                // 0.175 s of updates trigger a doTransition even without transitionTo.
                if (transitionAlpha > 0.5) {
                    if (!transitionPeaked) {
                        doTransition();
                    }
                    transitionAlphaPeaking = 1 - ((transitionAge - transitionTime * 0.5f) / (transitionTime * 0.5f));
                } else {
                    transitionAlphaPeaking = transitionAge / (transitionTime * 0.5f);
                }

                // Clamps opacity to the range 0 to 1.
                if (transitionAlphaPeaking > 1) {
                    transitionAlphaPeaking = 1;
                } else if (transitionAlphaPeaking < 0) {
                    transitionAlphaPeaking = 0;
                }
            }
        }

        /**
         * Waits until the user is official, then clears both flags first so the deep link is
         * handled once: it focuses the scheduled user's thread and opens the PM overview.
         */
        public void checkDeepLink() {
            if(deeplinkTransitionScheduled) {
                if(engine.connectionManager.isOFFICIAL_USER()) {
                    // clear out the flag
                    deeplinkTransitionScheduled = false;
                    if(threadTransitionScheduled) {
                        threadTransitionScheduled = false;


                        engine.privateMessageManager.setFocusPrivateMessageThread(scheduledThreadId);
                        engine.game.openPMOverview();



                        if(engine.state.stateType == EngineController.EngineStateType.LOGIN_WAIT) {
                            // do nothing wait for transition
                        }

                        if(!inStateTransition) {
                        } else {

                        }

                    }
                }
            }
        }

        /**
         * Screen close events always run. The state switch, focus user, colors, open events and
         * stack update run only when no interstitial shows. In that case transitionPeaked stays
         * false, so update calls this again after the overlay ends.
         */
        public void doTransition() {

            if (engineStateNext == null) {
                engineStateNext = EngineController.EngineStateType.LOGIN_WAIT;
            }

            Gdx.app.log("GUM", "transitionManager doTransition:" + engineStateNext.name());

            logStateStack();
            doGroupCloseEvents();

            if (!showingInterstitialScreen) {
                transitionPeaked = true;

                // checkRedirect always returns false here, so the state is always set.
                boolean redirected = checkRedirect();
                if (!redirected) {
                    setEngineState(engineStateNext);
                }

                Gdx.app.log("GUM", "transitionManager doTransition for real:" + engine.state.stateType);

                // focusUserNext is not cleared here, so it is applied on each later transition
                // until it is replaced.
                if (focusUserNext != null) {
                    setFocusUser(focusUserNext);
                }

                engine.specializer.setColorsBasedOnStateSeed();

                doGroupOpenEvents();

                // Runs after the new state is set, so any pushed entry records the new state and
                // its focus user.
                updateStateStack(isBackTransistion);
            }
        }

        /**
         * Sets the state type and takes the base group from the game's screen for that type.
         */
        public void setEngineState(EngineController.EngineStateType toState) {
            engine.state.stateType = toState;

            engine.state.setBaseGroup(engine.game.getScreen(toState));
        }

        /**
         * Applies only to official users. The modulo test runs before the increment; see the
         * counter field for the resulting order.
         */
        public boolean checkInterstitialShow() {

            if (engine.connectionManager.isOFFICIAL_USER()) {
                if (normalInterStitialCounter % 15 == 0) {
                    showInterstitialAd();
                }
                normalInterStitialCounter++;
            }

            return showingInterstitialScreen;
        }

        /**
         * Resetting the request flag lets the next overlay request an ad again.
         */
        public void setInterstitialFinished() {
            showingInterstitialScreen = false;
            interstitialJustShown = true;
            madeInterstitialRequest = false;
        }

        /**
         * Does nothing for ad-free users. Resetting the age restarts both the 0.11 s request delay
         * and the 2.5 s timeout.
         */
        public void showInterstitialAd() {

            if (!engine.userPrefs.getShouldBeAdFree()) {
                Gdx.app.log("GUM", "transitionManager showing interstitial");
                showingInterstitialScreen = true;
                madeInterstitialRequest = false;

                interstitialScreenAge = 0;
                engine.setOverlayTitle("loading Ad...");
                engine.setOverlayMessage("Click on Ad Free on the right menu to remove ads!");
            }
        }

        /**
         * Ad-free users always get hidden ads, whatever visible is.
         */
        public void setAdVisibility(boolean visible) {
            if (!engine.userPrefs.getShouldBeAdFree()) {
                engine.actionResolver.setAdVisibility(visible);
            } else {
                engine.actionResolver.setAdVisibility(false);
            }
        }

        public boolean checkRedirect() {
            return false;
        }

        public void doGroupCloseEvents() {
            trackScreenClose();

            engine.state.getScreen().close();
        }

        public void onPreload(EngineController.EngineStateType nextState) {
        }

        /**
         * Reports the screen name for tracking and shows the ad only on HOME.
         */
        public void doGroupOpenEvents() {
            Gdx.app.log("GUM", "TransitionManager doGroupOpenEvents()");
            engine.actionResolver.trackScreen(engine.state.stateType.name());

            if (engine.state.stateType == EngineController.EngineStateType.HOME) {
                setAdVisibility(true);
            } else {
                setAdVisibility(false);
            }

            engine.state.getScreen().open();

        }

        private void trackScreenClose() {
        }

        public String getTopTitle(EngineController.EngineStateType stateType) {
            return " ";
        }

        /**
         * Pushes the current state unless the move is back, the state is LOGIN_WAIT, or the state
         * already matches the top entry (with more than one entry) or the entry below the top.
         * With stack [HOME, PROFILE] and current HOME, nothing is pushed. With stack [HOME] and
         * current HOME, the push happens, giving [HOME, HOME].
         */
        public void updateStateStack(boolean isBack) {
            boolean push = true;
            if (isBack) {
                push = false;
            }

            if (engine.state.stateType == EngineController.EngineStateType.LOGIN_WAIT) {
                push = false;
            }

            if (states.size() > 0) {
                EngineState stateOld = states.get(states.size() - 1);
                if (engine.state.stateType == stateOld.stateType) {
                    if (push) {
                        if (states.size() > 1) {
                            push = false;
                        }
                    }
                }
            }

            if (states.size() > 1) {
                EngineState state2Old = states.get(states.size() - 2);
                if (engine.state.stateType == state2Old.stateType) {
                    if (push) {
                        if (states.size() > 1) {
                            push = false;
                        }
                    }
                }
            }

            if (push) {
                EngineState toAdd = new EngineState(engine.state.stateType, engine.state.focusUser);
                states.add(toAdd);
            }

            // Drops the oldest entry to keep the cap.
            if (states.size() > 100) {
                states.remove(0);
            }
        }

        /**
         * Handles back in this order: the external transaction overlay, the right fragment, the
         * fragment manager, then the state stack. With an empty stack, or only one entry left, it
         * opens the EXIT fragment.
         */
        public void onBackPressed() {
            logStateStack();
            engine.game.assetProvider.playSound(engine.game.assetProvider.backSound, 0.25f);

            if (engine.connectionManager.isOFFICIAL_USER()) {
                // filter out the sign up login wall process
                removeLoginStates();
            }


            if (engine.connectionManager.attemptingExternalUITransaction) {
                engine.connectionManager.removeTransactionOverlay();
            } else if (engine.rightFragment.visible) {
                engine.rightFragment.close();
            } else {
                boolean handled = engine.fragmentManager.onBackPressed();

                if (!handled) {
                    if (states.size() > 0) {
                        engine.game.onBackPressed();

                        // for back transitions; go to the second recent state


                        EngineState stateNext = states.get(states.size() - 1);
                        // When the top entry is the current screen, the entry below it is the
                        // target. For example, with stack [HOME, PROFILE] and current PROFILE, the
                        // target is HOME and the stack becomes [HOME].
                        if (engine.state.stateType == stateNext.stateType && states.size() > 1) {
                            EngineState state2Old = states.get(states.size() - 2);
                            stateNext = state2Old;
                        }

                        // Passing isBack makes the later stack update skip the push, and no
                        // preload runs.
                        transitionTo(stateNext.stateType, true);
                        setFocusUserNext(stateNext.focusUser);

                        // this needs to come after transition
                        if (states.size() > 1) {
                            states.remove(states.size() - 1);
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.EXIT, false);
                        }
                    } else {
                        engine.game.openFragment(EngineController.FragmentStateType.EXIT, false);
                    }
                }
            }
        }

        public void clearStates() {
            states.clear();
        }

        /**
         * Collects matches first and removes them afterwards, because removing inside the for-each
         * loop would throw ConcurrentModificationException.
         */
        public void removeLoginStates() {
            List<EngineState> removeOrder = new ArrayList<EngineState>();
            for (EngineState es : states) {
                if (es.stateType == EngineController.EngineStateType.LOGIN_MAIN ||
                        es.stateType == EngineController.EngineStateType.LOGIN_TYPE ||
                        es.stateType == EngineController.EngineStateType.LOGIN_EXISTING ||
                        es.stateType == EngineController.EngineStateType.AVATAR_BIRTHDAY ||
                        es.stateType == EngineController.EngineStateType.USERNAME_SELECTION) {

                    removeOrder.add(es);
                }
            }

            for (EngineState esRemove : removeOrder) {
                if (states.contains(esRemove)) {
                    states.remove(esRemove);
                }
            }
        }

        /**
         * Stops all music and restarts the app-age timer.
         */
        public void pause() {
            engine.game.assetProvider.stopAllMusic();
            appAge = 0;
        }

        public void logStateStack() {
            Gdx.app.log("GUM", "****STATES*******");
            int i = 0;
            for (EngineState s : states) {
                Gdx.app.log("GUM", "-----_________" + i);
                Gdx.app.log("GUM", "State " + i + ": " + s.stateType.name());
                // Entries with a null focusUser log as null.
                Gdx.app.log("GUM", "User " + i + ": " + (s.focusUser != null ? s.focusUser.username : null));


                i++;
            }
            Gdx.app.log("GUM", "****END*******");
        }

        /**
         * Takes effect at the next doTransition midpoint, not immediately.
         */
        public void setFocusUserNext(UserCG user) {
            this.focusUserNext = user;
        }

        private void setFocusUser(UserCG user) {
            engine.state.focusUser = user;
        }

        public EngineController.EngineStateType getEngineStateNext() {
            return engineStateNext;
        }

        public void setEngineStateNext(EngineController.EngineStateType engineStateNext) {
            this.engineStateNext = engineStateNext;
        }

        public void setReportTarget(ReportFragment.ReportTarget targetToReport) {
            reportTarget = targetToReport;
        }

        public ReportFragment.ReportTarget getReportTarget() {
            return reportTarget;
        }
}
