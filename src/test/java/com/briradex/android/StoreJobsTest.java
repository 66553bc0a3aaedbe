/*
 * After a signed-in start, checks that billing setup and the inventory query logged success
 * without an alert dialog, and that nothing was granted. It also checks that the banner AdView
 * loaded and is visible, that the interstitial is marked loaded, and that "Ad Free" in the side
 * menu opens a Play store link for this application id.
 */
package com.briradex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.briradex.drarora.android.BuildConfig;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** At start: Play billing setup and inventory against the billing stand-in, the banner and interstitial; "Ad Free". */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest
{
	@Test
	public void billingAndAdsAtStartAndAdFreeOpensTheStoreLink()
	{
		AppRunner app = AppRunner.startSignedIn("tester", 42);
		List<String> logged = new ArrayList<String>();
		// The billing code logs under the tag "GUM"; only the messages are kept for the contains
		// checks.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GUM")) logged.add(item.msg);
		assertTrue(logged.contains("Setup successful. Querying inventory."));
		assertTrue(logged.contains("Query inventory was successful."));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no billing complaint
		assertFalse(app.engine().userPrefs.getShouldBeAdFree()); // unpaid: nothing granted

		// The banner is found by type anywhere under the decor view, not by id.
		AdView banner = find(app.activity.getWindow().getDecorView(), AdView.class);
		assertTrue(banner.loadCount() > 0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// interstitialLoaded is private in the activity and is read by reflection.
		assertTrue(ReflectionHelpers.<Boolean>getField(app.activity, "interstitialLoaded"));

		app.tapSideMenu("Ad Free");
		Intent store = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		Uri link = store.getData();
		assertEquals("play.google.com", link.getHost());
		assertEquals(BuildConfig.APPLICATION_ID, link.getQueryParameter("id"));
		// The referrer names the side menu the link was opened from.
		assertEquals("RIGHT_MENU", link.getQueryParameter("referrer"));
	}

	/**
	 * Depth-first search that returns the first view of this type in child order, the root
	 * included, or null when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type)
	{
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
