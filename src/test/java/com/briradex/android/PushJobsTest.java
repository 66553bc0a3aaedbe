/*
 * Checks push handling on both paths: with the build set to the KF model and ADM supported,
 * messages go to ADMMessageHandler; otherwise MessageReceivingService registers and its id reaches
 * the next logInfo request. ADM messages are built as intents with a checksum and fed straight
 * into the handler service. The tests read the posted notification by its fixed id and follow its
 * content intent back into the activity.
 */
package com.briradex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.briradex.engine.EngineController.FragmentStateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.Map;

/** Push notifications: ADM on a Kindle, GCM registration elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest
{
	static final int SELF = 42, ALICE = 7;

	@Test
	public void aKindlePmPushWhileTheAppIsAwayNotifiesAndItsTapOpensTheMessages()
	{
		AppRunner app = startOnKindle();
		// Puts the app in the background, where a push has to post a notification.
		app.controller.pause().stop();

		receive(app, "type", "pm", "user_id_other", "" + ALICE, "forceTitle", "alice", "forceMessage", "are you there?");
		Notification notification = notification(app);
		assertNotNull(notification);
		assertEquals("alice", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("are you there?", notification.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(notification.vibrate); // vibration is on by default

		// the tap starts the (singleTop) activity again with the notification's intent
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// The activity is stopped, so it is restarted before the intent is delivered and resumed
		// afterwards, as a tap would do.
		app.controller.restart();
		app.controller.newIntent(tap);
		app.controller.resume();
		app.awaitOpen(FragmentStateType.MESSAGES);
		// The pm push's user_id_other decides which thread gets the focus.
		assertEquals(ALICE, app.engine().privateMessageManager.getFocusPrivateMessageThread().getOtherUserId());
	}

	@Test
	public void aKindlePushInFrontPostsNothingAndAGeneralOneOpensOnlyTheApp()
	{
		AppRunner app = startOnKindle();
		receive(app, "type", "pm", "user_id_other", "" + ALICE, "forceTitle", "alice", "forceMessage", "are you there?");
		// While the activity is in front, the same push posts no notification.
		assertNull(notification(app));

		app.controller.pause().stop();
		receive(app, "type", "general", "forceTitle", "bob liked you!", "forceMessage", "say hi");
		Notification notification = notification(app);
		assertEquals("bob liked you!", notification.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(notification.vibrate);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// A general push carries no pm_goal, so the tap opens only the activity.
		assertFalse(tap.getBooleanExtra("pm_goal", false));
	}

	@Test
	public void gcmRegistrationStoresItsIdAndTheNextLogInfoSendsIt()
	{
		AppRunner app = AppRunner.startSignedIn("tester", SELF);
		assertFalse(app.activity.IS_KINDLE);
		// With IS_KINDLE false, the service the activity started is the GCM service.
		Intent started = shadowOf(app.activity).getNextStartedService();
		assertEquals(MessageReceivingService.class.getName(), started.getComponent().getClassName());
		// The first logInfo goes out before any registration, with an empty id.
		assertEquals("", app.await("$Account.logInfo").params.getUtfString("gcmRegId"));

		Robolectric.buildService(MessageReceivingService.class, started).create();
		SharedPreferences sns = app.activity.getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs", Context.MODE_PRIVATE);
		// Each 16 ms looper step also sleeps 20 ms of real time, so work not driven by the looper
		// gets time too; the wait lasts up to 3000 ms of looper time.
		assertTrue(app.runUntil(() -> { pauseBriefly(); return sns.getString("gcmRegId", null) != null; }, 3000));
		String id = sns.getString("gcmRegId", null);
		assertTrue(id.startsWith("gcm-"));

		// back in front, the app logs its info again, now with the id
		app.controller.pause();
		app.controller.resume();
		app.run(500);
		assertEquals(id, app.await("$Account.logInfo").params.getUtfString("gcmRegId"));
	}

	// ---- helpers ----

	/** A Kindle (Amazon, KF model) with ADM: the app picks the ADM path. */
	static AppRunner startOnKindle()
	{
		// Build values are set before the activity is created, because IS_KINDLE is read from
		// them.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTT");
		AppRunner app = AppRunner.startSignedIn("tester", SELF);
		// This must come after startSignedIn, whose resetStandIns sets ADM support back to false.
		ADM.setStandInSupported(true);
		assertTrue(app.activity.IS_KINDLE);
		assertEquals(ADMMessageHandler.class.getName(), shadowOf(app.activity).getNextStartedService().getComponent().getClassName());
		return app;
	}

	/** An ADM message as the ADM service hands it to the app's handler, with its checksum. */
	static void receive(AppRunner app, String... keysAndValues)
	{
		Map<String, String> data = new HashMap<>();
		Intent intent = new Intent(ADMMessageHandlerBase.ACTION_RECEIVE);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put(keysAndValues[i], keysAndValues[i + 1]);
			intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		}
		// The checksum is worked out over the same map that filled the extras, so it matches what
		// the handler receives.
		intent.putExtra("adm_message_md5", new ADMSampleMD5ChecksumCalculator().calculateChecksum(data));
		// Creates the handler service with this intent and delivers it once, with flags 0 and
		// startId 1.
		Robolectric.buildService(ADMMessageHandler.class, intent).create().startCommand(0, 1);
		app.run(100);
	}

	static Notification notification(AppRunner app)
	{
		NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// the app posts every push under one id: the resource id of its notification_number string
		return shadowOf(manager).getNotification(com.ChatforDubsmash.R.string.notification_number);
	}

	static void pauseBriefly()
	{
		try {
			// Real time passes here, while the looper clock does not move.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
