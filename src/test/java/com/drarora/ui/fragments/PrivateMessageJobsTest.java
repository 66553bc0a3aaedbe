/*
 * Exercises the private message screens against a scripted chat server, from a signed-in start
 * with one other user already in the room. Each job taps the UI, answers the request the app sent
 * with app.reply, and checks both the request parameters and what the panes show. The pm field is
 * set when the messages fragment is opened and is read by onTab, checkButton and the pane checks,
 * so it has to be assigned before those run. messages turns row arrays into the server's indexed
 * msg_* payload, and slides and titles filter a pane's contents by slide class.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briradex.android.AppRunner;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.slides.SlideChat;
import com.briradex.engine.ui.slides.SlideNewPrivateMessageThread;
import com.briradex.engine.ui.slides.SlidePrivateMessage;
import com.briradex.engine.ui.slides.SlidePrivateMessageThread;
import com.briradex.engine.ui.slides.SlideSetting;
import com.briradex.engine.ui.slides.SlideUser;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.User;
import standin.ChatServer;

/** Private messages from the signed-in start: overview, thread, delete, settings, sending, live alerts. */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageJobsTest
{
	/**
	 * User ids used as from and to in message rows and as the expected other_id in requests; SELF
	 * matches the id passed to startSignedIn.
	 */
	static final int SELF = 42, ALICE = 7, BOB = 9, CAROL = 11;

	AppRunner app;
	PrivateMessagesFragment pm;
	User alice;

	@Test
	public void overviewListsThreadsViewsOneDeletesOneAndChangesSettings()
	{
		start();
		openMessages();
		app.reply("Messaging.getOverview", messages(
			row("hello there", ALICE, SELF, 100L, "alice", false),
			row("see you", SELF, BOB, 101L, "bob", true)));
		List<SlidePrivateMessageThread> threads = slides(pm.messageOverviewPane.slideBases, SlidePrivateMessageThread.class);
		assertEquals(2, threads.size());
		// The second row, whose msg_t (2000 against 1000) and id are both larger, is listed first,
		// and each title is the message text followed by " ... ".
		assertEquals("see you ... ", threads.get(0).title);
		assertEquals("hello there ... ", threads.get(1).title);

		// view alice's thread: it is marked viewed and fetched into the thread tab
		tapSlide(threads.get(1));
		// The app first sends setThreadViewed and then requests the thread, and only the getThread
		// reply fills the thread tab.
		app.tap(threads.get(1).extraButtonTR);
		assertEquals(ALICE, app.await("Messaging.setThreadViewed").params.getInt("other_id").intValue());
		app.reply("Messaging.getThread", messages(row("hello there", ALICE, SELF, 100L, null, true)));
		onTab(pm.tab3);
		assertEquals(List.of("hello there"), titles(pm.messagePane.slideBases, SlidePrivateMessage.class));

		// delete bob's conversation from the overview
		app.tap(pm.tab1);
		onTab(pm.tab1);
		// Back on the overview, index 0 is again the thread with user 9.
		SlidePrivateMessageThread bob = slides(pm.messageOverviewPane.slideBases, SlidePrivateMessageThread.class).get(0);
		tapSlide(bob);
		app.tap(bob.extraButtonBR);
		confirm("Are you sure you want to erase your corresponsence history with that user?");
		// reply answers the request and returns the Extension the app sent, so its other_id can be
		// checked afterwards.
		ChatServer.Extension delete = app.reply("$Messaging.deleteCor", "success", true);
		assertEquals(BOB, delete.params.getInt("other_id").intValue());
		assertEquals("Messages have been deleted.", app.alert());

		// settings: notifications off at once, the two filters after their confirmations
		app.tap(pm.settingsTab);
		// The settings tab is detected by the scroller switching to settingsScroller, within 2000
		// ms.
		assertTrue(app.runUntil(() -> pm.scroller == pm.settingsScroller, 2000));
		app.tap(checkButton(PrefType.PM_NOTIFICATION));
		// The notification toggle goes straight to the general prefs file with no confirmation;
		// reading it with a default of true makes a missing key fail too.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", 0)
			.getBoolean(PrefType.PM_NOTIFICATION.name(), true));
		app.tap(checkButton(PrefType.PM_DISABLED));
		confirm("Disable all private messaging? You will not receive any private messages, even from friends.");
		// assertPref reads the latest updateUserPref request, so each check has to follow its own
		// confirmation before the next toggle sends another.
		assertPref(PrefType.PM_DISABLED);
		assertEquals("Private messaging has been disabled.", app.alert());
		app.tap(checkButton(PrefType.PM_FROM_FRIENDS_ONLY));
		confirm("This setting makes it so that you only get messages from people on your friends list.  Are you sure?");
		assertPref(PrefType.PM_FROM_FRIENDS_ONLY);
		assertEquals("You now only receive private messages from friends", app.alert());
	}

	@Test
	public void sendFromAChatLineShowsInTheThreadAndANewConversationGoesThroughThePicker()
	{
		start();
		// The friends list is answered up front with users 9 and 11 under the indexed username_
		// and friend_id_ keys; the picker later filters these.
		app.reply("$Social.getFriends", "success", true,
			"username_0", "bob", "friend_id_0", BOB, "avatar_path_0", "generic/generic3", "auth_type_0", "email",
			"username_1", "carol", "friend_id_1", CAROL, "avatar_path_1", "generic/generic4", "auth_type_1", "email");
		app.reply("Messaging.getOverview", messages(row("hello there", ALICE, SELF, 100L, "alice", true)));

		// alice's chat line -> Message -> her thread (it has messages) -> type and send
		ChatServer.say(alice, "anyone here?");
		SlideChat line = chatLine("anyone here?");
		tapSlide(line);
		app.tap(line.extraButtonTR);
		// This path opens the fragment without openMessages, so pm is taken here.
		pm = app.game().privateMessagesFragment;
		onTab(pm.tab3);
		app.reply("Messaging.getThread", messages(row("hello there", ALICE, SELF, 100L, null, true)));
		app.typeInto(pm.textField, "hi alice");
		// Typing into the field sends the message, and reply both answers sendMes and returns the
		// request the app made.
		ChatServer.Extension sent = app.reply("Messaging.sendMes", "success", true);
		assertEquals(ALICE, sent.params.getInt("other_id").intValue());
		assertEquals("hi alice", sent.params.getUtfString("msg"));
		assertEquals("Message sent!", app.alert());
		// After a successful send the app fetches the same user's thread again, and this two-row
		// reply is what fills the pane.
		ChatServer.Extension thread = app.reply("Messaging.getThread", messages(
			row("hello there", ALICE, SELF, 100L, null, true), row("hi alice", SELF, ALICE, 102L, null, true)));
		assertEquals(ALICE, thread.params.getInt("other_id").intValue());
		assertEquals(List.of("hello there", "hi alice"), titles(pm.messagePane.slideBases, SlidePrivateMessage.class));

		// a new conversation: new message -> friend picker, searched -> compose -> send
		app.tap(pm.tab1);
		onTab(pm.tab1);
		app.tap(pm.newMessageThread);
		onTab(pm.tab4);
		app.typeInto(pm.friendsPane.searchField, "car");
		// Typing "car" narrows filteredSlides to the one friend whose name matches.
		List<SlideUser> found = slides(pm.friendsPane.filteredSlides, SlideUser.class);
		assertEquals(List.of("carol"), titles(pm.friendsPane.filteredSlides, SlideUser.class));
		tapSlide(found.get(0));
		onTab(pm.tab5);
		SlideNewPrivateMessageThread compose = slides(pm.newThreadPane.slideBases, SlideNewPrivateMessageThread.class).get(0);
		app.typeInto(ReflectionHelpers.getField(compose, "textField"), "hello carol");
		// This send comes within two seconds of the earlier one, so it is refused at once and the
		// overlay is not left up.
		assertEquals("You must wait longer between sending private messages", app.alert());
		assertFalse(app.engine().overlayActive);
		pauseTwoSeconds();
		// An empty string is typed to trigger the send again after the wait, and only the
		// recipient of the request that follows is checked.
		app.typeInto(ReflectionHelpers.getField(compose, "textField"), "");
		sent = app.reply("Messaging.sendMes", "success", true);
		assertEquals(CAROL, sent.params.getInt("other_id").intValue());
		assertEquals("Message sent!", app.alert());
		// the thread fetched after sending is carol's, and the fragment is back on the overview
		assertEquals(CAROL, app.await("Messaging.getThread").params.getInt("other_id").intValue());
		onTab(pm.tab1);
	}

	@Test
	public void aThreadRejectsShortMessagesShowsTheServersRefusalAndHoldsTheTwoSecondRule()
	{
		start();
		openMessages();
		app.reply("Messaging.getOverview", messages(row("hello there", ALICE, SELF, 100L, "alice", true)));
		SlidePrivateMessageThread thread = slides(pm.messageOverviewPane.slideBases, SlidePrivateMessageThread.class).get(0);
		tapSlide(thread);
		app.tap(thread.extraButtonTR);
		onTab(pm.tab3);

		app.typeInto(pm.textField, "a");
		// One character is below the two-character minimum, so no sendMes request leaves the app.
		assertEquals("Posts must be between 2 and 345 characters.", app.alert());
		assertNull(ChatServer.lastExtension("Messaging.sendMes"));

		app.typeInto(pm.textField, "hi");
		// A refused send shows the server's usrMsg text as the alert.
		app.reply("Messaging.sendMes", "success", false, "usrMsg", "alice only takes messages from friends");
		assertEquals("alice only takes messages from friends", app.alert());

		app.typeInto(pm.textField, "hi again");
		// The refused send still starts the two-second wait, so the third send is blocked locally
		// and only one sendMes request was ever made.
		assertEquals("You must wait longer between sending private messages", app.alert());
		assertEquals(1, AppRunner.countRequests("Messaging.sendMes"));
	}

	@Test
	public void aMessageArrivingWhileOpenFloatsAndItsTapOpensTheThread()
	{
		start();
		// A pushed newMsgAlrt shows the floater without any fetch; the floater's fields are
		// private and read by reflection.
		ChatServer.push("Messaging.newMsgAlrt", messages(row("are you there?", ALICE, SELF, 200L, "alice", false)));
		app.run(300);
		Object floater = app.engine().pmFloater;
		assertTrue(ReflectionHelpers.<Boolean>getField(floater, "visible"));
		assertEquals("are you there?", ReflectionHelpers.<PrivateMessage>getField(floater, "message").getMessage());

		// Tapping the floater's drawn area opens the messages fragment on the thread tab and
		// fetches that sender's thread.
		app.tapCentre(ReflectionHelpers.getField(floater, "drawBounds"));
		pm = app.game().privateMessagesFragment;
		onTab(pm.tab3);
		ChatServer.Extension fetch = app.reply("Messaging.getThread", messages(row("are you there?", ALICE, SELF, 200L, null, false)));
		assertEquals(ALICE, fetch.params.getInt("other_id").intValue());
		assertEquals(List.of("are you there?"), titles(pm.messagePane.slideBases, SlidePrivateMessage.class));
	}

	// ---- helpers ----

	void start()
	{
		app = AppRunner.startSignedIn("tester", SELF);
		alice = app.addUserToRoom("alice", ALICE);
	}

	/** The two-second rule between private messages runs on the wall clock, which looper time does not move. */
	static void pauseTwoSeconds()
	{
		// An interrupt becomes an AssertionError, so the test fails instead of going on before the
		// two seconds are up.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	void onTab(Button tab)
	{
		// Waits up to 2000 ms for the tab to take focus, then runs another 1000 ms so its panes
		// settle before they are read.
		assertTrue(app.runUntil(() -> pm.getFocusTab() == tab, 2000));
		app.run(1000);
	}

	void openMessages()
	{
		app.tap(app.game().messageMenuFragment.menu);
		pm = app.game().privateMessagesFragment;
		// Either flag is accepted because the tap may leave the fragment still animating open.
		assertTrue(pm.fullyOpen || pm.opening);
	}

	static Object[] row(String text, int from, int to, long id, String otherName, boolean viewed)
	{
		// The slot order is fixed as text, from id, to id, message id, the other user's name or
		// null, and the viewed flag, and messages reads the slots by these positions.
		return new Object[] {text, from, to, id, otherName, viewed};
	}

	/** msg_* keys as the server sends them; a row with an other user's name also carries the avatar keys. */
	static ISFSObject messages(Object[]... rows)
	{
		SFSObject o = new SFSObject();
		// A slot holding the wrong type fails with a ClassCastException when cast below.
		for (int i = 0; i < rows.length; i++) {
			o.putUtfString("msg_" + i, (String) rows[i][0]);
			o.putInt("msg_fu_" + i, (Integer) rows[i][1]);
			o.putInt("msg_tu_" + i, (Integer) rows[i][2]);
			o.putLong("msg_id_" + i, (Long) rows[i][3]);
			// msg_t does not come from the row but is 1000 ms times (i + 1), so row 0 gets 1000
			// and row 1 gets 2000 and later rows are always newer.
			o.putLong("msg_t_" + i, 1000L * (i + 1));
			// The name and avatar keys are left out when the name is null, as in the thread
			// replies.
			if (rows[i][4] != null) {
				o.putUtfString("msg_un_" + i, (String) rows[i][4]);
				o.putUtfString("msg_av_" + i, "generic/generic2");
			}
			o.putBool("msg_viewed_" + i, (Boolean) rows[i][5]);
		}
		return o;
	}

	static <T> List<T> slides(List<SlideBase> all, Class<T> type)
	{
		List<T> out = new ArrayList<>();
		// Pane order is kept and slides of other classes are dropped, so indexes refer to the
		// filtered list.
		for (SlideBase s : all) if (type.isInstance(s)) out.add(type.cast(s));
		return out;
	}

	static List<String> titles(List<SlideBase> all, Class<? extends SlideBase> type)
	{
		List<String> out = new ArrayList<>();
		for (SlideBase s : slides(all, type)) out.add(s.title);
		return out;
	}

	void tapSlide(SlideBase s)
	{
		app.tapCentre(s.bounds);
		app.run(500);
	}

	SlideChat chatLine(String text)
	{
		ChatFragment chat = app.game().chatFragment;
		// The line may appear some frames after ChatServer.say, so this polls up to 2000 ms before
		// scanning for the first slide with exactly that title.
		assertTrue(app.runUntil(() -> titles(chat.chatPane.slideBases, SlideChat.class).contains(text), 2000));
		for (SlideChat s : slides(chat.chatPane.slideBases, SlideChat.class)) if (s.title.equals(text)) return s;
		throw new AssertionError();
	}

	/** The GENERAL popup shows this question; yes is tapped and the popup closes. */
	void confirm(String question)
	{
		GeneralFragment general = app.awaitOpen(FragmentStateType.GENERAL);
		// The popup's exact text is compared before acting, so a different question fails the job.
		assertEquals(question, general.currentMessage);
		// The interstitial is waited out before yep is tapped, and the 1000 ms run lets the popup
		// close.
		app.waitOutInterstitial();
		app.tap(general.yep);
		app.run(1000);
	}

	Button checkButton(PrefType type)
	{
		for (SlideSetting s : slides(pm.settingsPane.slideBases, SlideSetting.class))
			if (ReflectionHelpers.getField(s, "type") == type) return ReflectionHelpers.getField(s, "checkButton");
		throw new AssertionError("no setting " + type);
	}

	void assertPref(PrefType type)
	{
		ChatServer.Extension pref = ChatServer.lastExtension("$General.updateUserPref");
		assertEquals(type.name(), pref.params.getUtfString("prefTypeName"));
		// Only the most recent updateUserPref is checked, for the type's name and an active flag
		// of true.
		assertTrue(pref.params.getBool("prefActive"));
	}
}
