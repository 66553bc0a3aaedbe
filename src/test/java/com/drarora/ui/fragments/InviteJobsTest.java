/*
 * Drives the Invite tab of the Friends screen under Robolectric, with one job that sends an SMS
 * invite to a device contact and one that sends a Facebook game request to an invitable friend.
 * Both jobs reach the tab through openInviteTab. Both first check that pressing send with nothing
 * selected only shows an alert, and only then select one entry and check what leaves the app. The
 * nested Contacts provider answers the contact queries once it is registered under the contacts
 * authority.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.briradex.android.AppRunner;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.slides.SlideGraphUser;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.GameRequestDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Inviting friends from the Friends screen's Invite tab. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest
{
	/** The device's address book: two contacts with a phone number each. */
	public static class Contacts extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
		{
			// The contact list query gets both rows with HAS_PHONE_NUMBER set, and every other URI
			// is answered as a phone lookup for one contact.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { "1", "Zoe", "1" });
				c.addRow(new Object[] { "2", "Adam", "1" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// The contact id comes in as the first selection argument, so id "1" gets 555-0101 and
			// anything else, such as "2", gets 555-0202; a null args array would throw here.
			c.addRow(new Object[] { "1".equals(args[0]) ? "555-0101" : "555-0202" });
			return c;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	AppRunner app;

	/** Side menu -> Friends -> Invite, once someone else is in my room (alone, a popup soon offers other rooms). */
	FriendsFragment openInviteTab()
	{
		app.addUserToRoom("bob", 7);
		app.tapSideMenu("Friends");
		FriendsFragment friends = app.awaitOpen(FragmentStateType.FRIENDS);
		app.tap(friends.tab3);
		// The 500 ms run after the tab tap lets the tab switch settle before callers read the
		// panes.
		app.run(500);
		return friends;
	}

	@Test
	public void inviteAPhoneContactBySms()
	{
		// The provider is registered before the app starts, so the contact query from the SMS pane
		// is answered by Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		app = AppRunner.startSignedIn("tester", 42);
		FriendsFragment friends = openInviteTab();
		app.tap(friends.inviteFriendsSmsTab);
		app.run(500);
		assertEquals(2, friends.invitePane.getSlides().size());

		app.tap(friends.inviteFriendsSms);
		assertEquals("You must select at least one contact to invite!", app.alert());
		// getNextStartedActivity pops the next intent, so null here shows the empty send started
		// nothing.
		assertNull(shadowOf(app.activity).getNextStartedActivity());

		// Index 0 is the contact with id 2, the second row the provider returned, as the expected
		// sms:555-0202 below shows.
		SlideBase adam = friends.invitePane.getSlides().get(0);
		app.tapCentre(adam.bounds);
		app.tap(friends.inviteFriendsSms);
		Intent sms = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:555-0202", sms.getDataString());
		assertEquals("Chat with me! Get it here: " + Constants.getSharingLink(), sms.getStringExtra("sms_body"));
	}

	@Test
	public void inviteFacebookFriendsByGameRequest()
	{
		// Shared static state from earlier tests is reset and the sent request list emptied before
		// the Facebook identity and two invitable friends are set up for this start.
		AppRunner.resetStandIns();
		GameRequestDialog.getSentRequests().clear();
		FacebookSdk.setStandInIdentity("1042", "Tess");
		FacebookSdk.addStandInInvitableFriend("2001", "Ann");
		FacebookSdk.addStandInInvitableFriend("2002", "Ben");
		// The credentials are written to the auth prefs before the AppRunner is built, with a
		// facebook_id matching the identity set above.
		AppRunner.authPrefs().edit().putString("un", "tester").putInt("id", 42).putString("facebook_id", "1042").commit();
		app = new AppRunner();
		app.awaitHome();
		FriendsFragment friends = openInviteTab();
		assertEquals(2, friends.invitePane.getSlides().size());

		// After checkAll is tapped the send still reports that no friend is selected, so from the
		// starting state this tap leaves the selection empty.
		app.tap(friends.checkAll);
		app.tap(friends.inviteFriendsFacebook);
		assertEquals("You must select at least one facebook friend to invite!", app.alert());

		SlideGraphUser ann = (SlideGraphUser) friends.invitePane.getSlides().get(0);
		assertEquals("Ann", ann.user.name);
		app.tapCentre(ann.bounds);
		app.tap(friends.inviteFriendsFacebook);
		assertEquals(1, GameRequestDialog.getSentRequests().size());
		// Exactly one request is sent, and it goes only to the tapped friend, 2001.
		assertEquals("2001", GameRequestDialog.getSentRequests().get(0).getTo());
		assertEquals("Invite successful!", ShadowToast.getTextOfLatestToast());
	}
}
