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
		SettingsFragment settings = game(app).settingsFragment;
		app.tapSideMenu("Settings");
		assertTrue(settings.fullyOpen);
		for (SlideBase row : settings.general.slideBases) app.tap(check(row)); // Music, Vibration, Sound effects off

		app.tap(settings.tab2); app.run(500);
		app.tap(check(settings.social.slideBases.get(0))); // PM notifications off
		app.tap(check(settings.social.slideBases.get(1))); // disable PMs asks first
		app.run(500);
		assertTrue(game(app).generalFragment.fullyOpen);
		assertEquals("Disable all private messaging? You will not receive any private messages, even from friends.",
			app.engine().fragmentManager.getGeneralFragmentMessage());
		app.tap(game(app).generalFragment.naw); app.run(500);
		assertEquals(List.of(false, false, false), checked(settings.social.slideBases));
		app.tap(check(settings.social.slideBases.get(1)));
		app.run(500);
		app.tap(game(app).generalFragment.yep); app.run(500);
		assertEquals("Private messaging has been disabled.", alert(app));
		app.tap(settings.tab2); app.run(500);
		app.tap(check(settings.social.slideBases.get(2))); // PMs from friends only, confirmed
		// this fourth fragment opening brings the interstitial's "loading Ad..." screen, which holds input 2.5 s
		assertTrue(app.runUntil(() -> !app.engine().transitionManager.showingInterstitialScreen, 3000));
		app.tap(game(app).generalFragment.yep); app.run(500);
		assertEquals("You now only receive private messages from friends", alert(app));
		assertTrue(serverGot("PM_DISABLED", true));
		assertTrue(serverGot("PM_FROM_FRIENDS_ONLY", true));

		AppRunner second = restart(app);
		SettingsFragment settings2 = game(second).settingsFragment;
		second.tapSideMenu("Settings");
		assertEquals(List.of(false, false, false), checked(settings2.general.slideBases));
		second.tap(settings2.tab2); second.run(500);
		assertEquals(List.of(false, true, true), checked(settings2.social.slideBases));
	}

	@Test
	public void soundEffectsPlayAtTheirVolumeAndStopWhenTurnedOff()
	{
		AppRunner app = AppRunner.startSignedIn("tester", 42);
		List<ShadowSoundPool.Playback> played = played();
		played.clear();
		ChatServer.addUser("DubSmash 1", "friend", 7, false, 100.0, 100.0);
		app.run(300);
		app.tapSideMenu("Settings");
		// someone enters the room (0.4), the side menu opens (0.45), its item is tapped (0.25)
		assertEquals(List.of(0.4f, 0.45f, 0.25f), volumes(played).subList(0, 3));

		app.tap(check(game(app).settingsFragment.general.slideBases.get(2))); // Sound effects off
		played.clear();
		ChatServer.addUser("DubSmash 1", "other", 8, false, 120.0, 100.0);
		app.run(300);
		app.tap(game(app).settingsFragment.tab2);
		app.activity.onBackPressed();
		app.run(1000);
		assertEquals(List.of(), volumes(played));
	}

	@Test
	public void backClosesMenuThenFragmentThenPopsScreensThenAsksToExit()
	{
		AppRunner app = start();
		GameProvider game = game(app);
		app.openSideMenu();
		back(app);
		assertFalse(app.engine().rightFragment.visible);

		app.tapSideMenu("Settings");
		back(app);
		assertFalse(app.engine().fragmentManager.getOpenFragments().contains(game.settingsFragment));

		app.reply("Rooms.getSets", "success", true, "rg_0", "DubSmash", "rg_vn_0", 3, "rg_uc_0", 10, "rg_id_0", 5, "rg_tp_0", "");
		app.tap(game.roomHeaderFragment.board);
		app.run(1000);
		assertEquals(EngineStateType.WALL, app.state());
		back(app);
		assertEquals(EngineStateType.HOME, app.state());
		assertTrue(game.chatFragment.fullyOpen);
		assertFalse(game.exitFragment.fullyOpen);

		back(app);
		assertTrue(game.exitFragment.fullyOpen);
		app.tap(game.exitFragment.yep);
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void reviewPromptOnTheSecondOpenOfALaterStartAndRateOpensTheRatingLink()
	{
		AppRunner first = start();
		openSettingsTwice(first);
		assertFalse(game(first).reviewFragment.fullyOpen); // never on a first install

		AppRunner second = restart(first);
		openSettingsTwice(second);
		assertTrue(game(second).reviewFragment.fullyOpen);
		second.tap(game(second).reviewFragment.rate);
		Intent rating = shadowOf(second.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rating.getAction());
		assertEquals("market://details?id=" + second.activity.getPackageName(), rating.getDataString());
		assertFalse(game(second).reviewFragment.fullyOpen);
	}

	@Test
	public void reviewPromptNeverStopsItOnLaterStarts()
	{
		AppRunner second = restart(start());
		openSettingsTwice(second);
		second.tap(game(second).reviewFragment.never);
		assertFalse(game(second).reviewFragment.fullyOpen);

		AppRunner third = restart(second);
		openSettingsTwice(third);
		assertFalse(game(third).reviewFragment.fullyOpen);
		assertTrue(game(third).settingsFragment.fullyOpen);
	}

	@Test
	public void serverToastShowsAsAlert()
	{
		AppRunner app = AppRunner.startSignedIn("tester", 42);
		ChatServer.push("$General.toastResponse", AppRunner.sfs("tst_msg", "Server maintenance at noon"));
		app.run(300);
		assertEquals("Server maintenance at noon", alert(app));
	}

	/** Signed in at HOME with someone else in the room, so the "nobody here" popup stays away. */
	private static AppRunner start()
	{
		AppRunner app = AppRunner.startSignedIn("tester", 42);
		ChatServer.addUser("DubSmash 1", "friend", 7, false, 100.0, 100.0);
		app.run(300);
		return app;
	}

	private static GameProvider game(AppRunner app)
	{
		return (GameProvider) app.engine().game;
	}

	private static Button check(SlideBase row)
	{
		return ReflectionHelpers.getField(row, "checkButton");
	}

	private static List<Boolean> checked(List<SlideBase> rows)
	{
		List<Boolean> out = new ArrayList<Boolean>();
		for (SlideBase row : rows) out.add(ReflectionHelpers.<Boolean>getField(row, "isChecked"));
		return out;
	}

	/** The alert on screen, or null when none shows. */
	private static String alert(AppRunner app)
	{
		boolean visible = ReflectionHelpers.getField(app.engine().alertManager, "visible");
		return visible ? ReflectionHelpers.<String>getField(app.engine().alertManager, "message") : null;
	}

	private static boolean serverGot(String pref, boolean active)
	{
		for (ChatServer.Extension e : ChatServer.extensions()) {
			if (e.cmd.equals("$General.updateUserPref") && pref.equals(e.params.getUtfString("prefTypeName"))
				&& e.params.getBool("prefActive") == active) return true;
		}
		return false;
	}

	/** The sounds libGDX handed to Android's SoundPool (all placeholder sounds share one id here). */
	private static List<ShadowSoundPool.Playback> played()
	{
		SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
		return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
	}

	private static List<Float> volumes(List<ShadowSoundPool.Playback> played)
	{
		List<Float> out = new ArrayList<Float>();
		for (ShadowSoundPool.Playback p : played) out.add(p.leftVolume);
		return out;
	}

	private static void back(AppRunner app)
	{
		app.activity.onBackPressed();
		app.run(1000);
	}

	private static void openSettingsTwice(AppRunner app)
	{
		app.tapSideMenu("Settings");
		back(app);
		app.tapSideMenu("Settings");
	}

	/** Leaves the app as a user does and starts it again on the same device. */
	private static AppRunner restart(AppRunner app)
	{
		app.activity.finish();
		app.controller.pause().stop().destroy();
		AppRunner next = new AppRunner();
		assertTrue(next.runUntil(() -> next.engine().state != null && next.state() == EngineStateType.HOME
			&& next.engine().roomManager.inValidRoom(), 20000));
		next.run(1000);
		return next;
	}
}
