/*
 * Drives the signed-in app through AppRunner under Robolectric and checks settings, sound, the
 * back button, the review prompt and server toasts end to end. Each test starts from
 * AppRunner.startSignedIn, taps UI elements through the runner, advances frames with run, and
 * reads private state such as checkButton, isChecked and the SoundPool's played list through
 * ReflectionHelpers. Persistence and the review prompt are tested with restart, which hands back a
 * new runner whose game must show what the earlier run stored. Requests the app sent are read back
 * from ChatServer.extensions.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;

import com.badlogic.gdx.Gdx;
import com.briradex.android.AppRunner;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.drarora.GameProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.ChatServer;

/** Settings that last across starts, sound effects, Android's back, the review prompt and server toasts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest
{
	@Test
	public void settingsTogglesAndPmConfirmationsLastAcrossStarts()
	{
		AppRunner app = start();
		SettingsFragment settings = app.game().settingsFragment;
		app.tapSideMenu("Settings");
		assertTrue(settings.fullyOpen);
		// Each general row's check button is tapped once; the check after restart expects all
		// three false, so these toggles must be stored.
		for (SlideBase row : settings.general.slideBases) app.tap(check(row)); // Music, Vibration, Sound effects off

		// The second tab holds the social rows; 500 ms of frames let the tab switch finish before
		// its rows are tapped.
		app.tap(settings.tab2); app.run(500);
		app.tap(check(settings.social.slideBases.get(0))); // PM notifications off
		app.tap(check(settings.social.slideBases.get(1))); // disable PMs asks first
		app.run(500);
		assertTrue(app.game().generalFragment.fullyOpen);
		assertEquals("Disable all private messaging? You will not receive any private messages, even from friends.",
			app.engine().fragmentManager.getGeneralFragmentMessage());
		// Declining with naw leaves the disable-PM row unchecked, so all three social rows read
		// false, including the notification row turned off just before.
		app.tap(app.game().generalFragment.naw); app.run(500);
		assertEquals(List.of(false, false, false), checked(settings.social.slideBases));
		// Tapping the row again brings the same confirmation back, and this time it is accepted
		// with yep.
		app.tap(check(settings.social.slideBases.get(1)));
		app.run(500);
		app.tap(app.game().generalFragment.yep); app.run(500);
		assertEquals("Private messaging has been disabled.", app.alert());
		app.tap(settings.tab2); app.run(500);
		app.tap(check(settings.social.slideBases.get(2))); // PMs from friends only, confirmed
		// this fourth fragment opening brings the interstitial's "loading Ad..." screen
		app.run(500); // the ad shows while that screen is still up
		// Both the engine's interstitial flag and the activity's private showingInterstitialAd
		// field must be set; waitOutInterstitial then lets the ad pass so the friends-only
		// confirmation can be answered.
		assertTrue(app.engine().transitionManager.showingInterstitialScreen);
		assertTrue(ReflectionHelpers.<Boolean>getField(app.activity, "showingInterstitialAd"));
		app.waitOutInterstitial();
		app.tap(app.game().generalFragment.yep); app.run(500);
		assertEquals("You now only receive private messages from friends", app.alert());
		// serverGot scans every recorded request, so both preference updates must have been sent
		// with prefActive true, in any order.
		assertTrue(serverGot("PM_DISABLED", true));
		assertTrue(serverGot("PM_FROM_FRIENDS_ONLY", true));

		// restart returns a new runner, so the checks below pass only if the first run stored the
		// toggles.
		AppRunner second = app.restart();
		SettingsFragment settings2 = second.game().settingsFragment;
		second.tapSideMenu("Settings");
		assertEquals(List.of(false, false, false), checked(settings2.general.slideBases));
		second.tap(settings2.tab2); second.run(500);
		assertEquals(List.of(false, true, true), checked(settings2.social.slideBases));
	}

	@Test
	public void soundEffectsPlayAtTheirVolumeAndStopWhenTurnedOff()
	{
		// Signed in without start's added user, so the first recorded sound is the one played when
		// friend enters.
		AppRunner app = AppRunner.startSignedIn("tester", 42);
		List<ShadowSoundPool.Playback> played = played();
		// Sounds from sign-in are dropped so the volume list starts at the room entry.
		played.clear();
		app.addUserToRoom("friend", 7);
		app.tapSideMenu("Settings");
		// someone enters the room (0.4), the side menu opens (0.45), its item is tapped (0.25)
		assertEquals(List.of(0.4f, 0.45f, 0.25f), volumes(played).subList(0, 3));

		app.tap(check(app.game().settingsFragment.general.slideBases.get(2))); // Sound effects off
		// Cleared after sound effects go off, so any sound from the entry, the tab tap or the back
		// press would show up in the list.
		played.clear();
		app.addUserToRoom("other", 8);
		app.tap(app.game().settingsFragment.tab2);
		app.pressBack();
		assertEquals(List.of(), volumes(played));
	}

	@Test
	public void backClosesMenuThenFragmentThenPopsScreensThenAsksToExit()
	{
		AppRunner app = start();
		GameProvider game = app.game();
		app.openSideMenu();
		// The first back press hides the side menu, which is the engine's right fragment, and
		// nothing else.
		app.pressBack();
		assertFalse(app.engine().rightFragment.visible);

		app.tapSideMenu("Settings");
		app.pressBack();
		assertFalse(app.engine().fragmentManager.getOpenFragments().contains(game.settingsFragment));

		// openWallFromBoard moves the engine to the wall state; 1000 ms of frames let the change
		// finish.
		app.openWallFromBoard();
		app.run(1000);
		assertEquals(EngineStateType.WALL, app.state());
		// Back from the wall returns to HOME with the chat fragment open, without yet offering to
		// exit.
		app.pressBack();
		assertEquals(EngineStateType.HOME, app.state());
		assertTrue(game.chatFragment.fullyOpen);
		assertFalse(game.exitFragment.fullyOpen);

		// Back on HOME with nothing left to close opens the exit fragment; yep then finishes the
		// activity.
		app.pressBack();
		assertTrue(game.exitFragment.fullyOpen);
		app.tap(game.exitFragment.yep);
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void reviewPromptOnTheSecondOpenOfALaterStartAndRateOpensTheRatingLink()
	{
		AppRunner first = start();
		openSettingsTwice(first);
		assertFalse(first.game().reviewFragment.fullyOpen); // never on a first install

		// A restart counts as a later start, where the second opening of settings shows the
		// prompt.
		AppRunner second = first.restart();
		openSettingsTwice(second);
		assertTrue(second.game().reviewFragment.fullyOpen);
		second.tap(second.game().reviewFragment.rate);
		// rate starts an ACTION_VIEW intent whose data is the market details URI built from the
		// app's own package name, and the prompt closes.
		Intent rating = shadowOf(second.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rating.getAction());
		assertEquals("market://details?id=" + second.activity.getPackageName(), rating.getDataString());
		assertFalse(second.game().reviewFragment.fullyOpen);
	}

	@Test
	public void reviewPromptNeverStopsItOnLaterStarts()
	{
		// start().restart() goes straight to a later start, where the prompt shows on the second
		// settings open.
		AppRunner second = start().restart();
		openSettingsTwice(second);
		second.tap(second.game().reviewFragment.never);
		assertFalse(second.game().reviewFragment.fullyOpen);

		// After never, a third start's second open shows settings itself and no prompt.
		AppRunner third = second.restart();
		openSettingsTwice(third);
		assertFalse(third.game().reviewFragment.fullyOpen);
		assertTrue(third.game().settingsFragment.fullyOpen);
	}

	@Test
	public void serverToastShowsAsAlert()
	{
		AppRunner app = AppRunner.startSignedIn("tester", 42);
		// push sends an unasked $General.toastResponse; its tst_msg text must reach app.alert
		// within 300 ms of frames.
		ChatServer.push("$General.toastResponse", AppRunner.sfs("tst_msg", "Server maintenance at noon"));
		app.run(300);
		assertEquals("Server maintenance at noon", app.alert());
	}

	private static AppRunner start()
	{
		// Signed-in runner as tester (42) with friend (7) already in the room.
		AppRunner app = AppRunner.startSignedIn("tester", 42);
		app.addUserToRoom("friend", 7);
		return app;
	}

	private static Button check(SlideBase row)
	{
		// Each settings row keeps its toggle in a private checkButton field.
		return ReflectionHelpers.getField(row, "checkButton");
	}

	private static List<Boolean> checked(List<SlideBase> rows)
	{
		List<Boolean> out = new ArrayList<Boolean>();
		// Reads each row's private isChecked in list order, so the result lines up with the rows.
		for (SlideBase row : rows) out.add(ReflectionHelpers.<Boolean>getField(row, "isChecked"));
		return out;
	}

	private static boolean serverGot(String pref, boolean active)
	{
		// True when any recorded $General.updateUserPref request names pref in prefTypeName with
		// prefActive equal to active; its place among other requests does not matter.
		for (ChatServer.Extension e : ChatServer.extensions()) {
			if (e.cmd.equals("$General.updateUserPref") && pref.equals(e.params.getUtfString("prefTypeName"))
				&& e.params.getBool("prefActive") == active) return true;
		}
		return false;
	}

	/** The sounds libGDX handed to Android's SoundPool (all placeholder sounds share one id here). */
	private static List<ShadowSoundPool.Playback> played()
	{
		// Gdx.audio keeps the Android SoundPool in a private soundPool field; the shadow's
		// playedSounds list is returned itself, so clearing it drops recorded playbacks.
		SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
		return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
	}

	private static List<Float> volumes(List<ShadowSoundPool.Playback> played)
	{
		List<Float> out = new ArrayList<Float>();
		// Only leftVolume is read; the tests tell sounds apart by volume.
		for (ShadowSoundPool.Playback p : played) out.add(p.leftVolume);
		return out;
	}

	private static void openSettingsTwice(AppRunner app)
	{
		// The back press closes settings between the two taps, so the second tap is a new opening.
		app.tapSideMenu("Settings");
		app.pressBack();
		app.tapSideMenu("Settings");
	}
}
