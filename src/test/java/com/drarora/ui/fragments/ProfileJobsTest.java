/*
 * Drives the profile flows from the room as signed-in user 42: opening a profile, liking, editing
 * About, adding and removing a friend, blocking and unblocking, reporting, and the upload prompt.
 * start puts user 7 in the room and answers the avatar info request, so the engine holds a UserCG
 * for that user, and later checks compare it by identity. Each flow taps the UI, answers the
 * request the app made with app.reply, and checks the sent params, the alert and the cached user
 * state. A profile slide is only filled once replyProfile answers the profile request.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.briradex.android.AppRunner;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.slides.SlideChat;
import com.briradex.engine.ui.slides.SlideProfile;
import com.briradex.engine.ui.slides.SlideUser;
import com.briradex.engine.ui.slides.SlideUserBlocked;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import sfs2x.client.entities.User;
import standin.ChatServer;

/** Profiles, likes, About, friends, blocking, reporting a user and the upload prompt, from the room as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest
{
	/**
	 * Name of the profile fetch, used both to answer it and to look up the last such request.
	 */
	static final String PROFILE = "$Users.getProfileInfo";

	AppRunner app;
	User bobInRoom;
	UserCG bob;

	/** Signed in as tester (42) in "DubSmash 1", with bob (7) standing away from my own avatar. */
	void start()
	{
		app = AppRunner.startSignedIn("tester", 42);
		double myX = ChatServer.clientUser().getVariable("x").getDoubleValue();
		// The other user goes to the far side from the client's own x, for example 0.85 when x is
		// 0.3 and 0.15 when x is 0.7, at mid height.
		bobInRoom = ChatServer.addUser("DubSmash 1", "bob", 7, false, myX < 0.5 ? 0.85 : 0.15, 0.5);
		app.run(500);
		// This reply is what lets initializer.getUser(7) below return a user with the replied
		// username.
		app.reply("$Users.getAvatarInfo", "success", true, "user_id", 7, "un", "bob", "avatar_path", "generic/generic3", "tag", "", "auth_type", "EMAIL");
		bob = app.engine().initializer.getUser(7);
		assertEquals("bob", bob.username);
	}

	/** Room avatar -> popup -> View Profile. */
	ProfileFragment openProfileFromPopup(UserCG user)
	{
		app.tapAvatar(user);
		app.tap(app.<AvatarPopupFragment>awaitOpen(FragmentStateType.AVATAR_POPUP).viewProfile);
		return app.awaitOpen(FragmentStateType.PROFILE);
	}

	/** Side menu -> my own avatar. */
	ProfileFragment openOwnProfile()
	{
		app.openSideMenu();
		app.tapAvatar(app.engine().initializer.getSelf());
		return app.awaitOpen(FragmentStateType.PROFILE);
	}

	void replyProfile(int id, String un, int friends, int likes, String about)
	{
		// Only the passed fields vary, and the avatar path, tag and auth type are the same in
		// every profile reply.
		app.reply(PROFILE, "success", true, "user_id", id, "un", un, "avatar_path", "generic/generic3", "tag", "",
			"auth_type", "EMAIL", "friend_count", friends, "likes_count", likes, "about", about);
	}

	SlideProfile slide(ProfileFragment profile)
	{
		// The profile pane holds one SlideProfile, at index 0.
		return (SlideProfile) profile.profilePane.getSlides().get(0);
	}

	/** Side menu -> Friends. */
	FriendsFragment openFriends()
	{
		app.tapSideMenu("Friends");
		return app.awaitOpen(FragmentStateType.FRIENDS);
	}

	@Test
	public void viewAProfileFromAChatLine()
	{
		start();
		ChatServer.say(bobInRoom, "hello");
		app.run(1000);
		// The newest chat line is the last SlideChat in the pane, which reduce finds by always
		// keeping the later element.
		SlideChat line = (SlideChat) app.<ChatFragment>fragment(FragmentStateType.CHAT).chatPane.getSlides().stream()
			.filter(s -> s instanceof SlideChat).reduce((first, last) -> last).get();
		app.tapCentre(line.bounds);
		app.run(500);
		// Tapping the line first shows its buttons, and the top-left one opens the profile.
		app.tap(line.extraButtonTL);
		ProfileFragment profile = app.awaitOpen(FragmentStateType.PROFILE);
		assertEquals(7, (int) ChatServer.lastExtension(PROFILE).params.getInt("user_id"));
		replyProfile(7, "bob", 3, 5, "I like chess");

		SlideProfile shown = slide(profile);
		// assertSame shows that the profile slide uses the engine's cached UserCG, which the reply
		// fields are then read from.
		assertSame(bob, shown.user);
		assertEquals("bob", shown.title);
		assertEquals("generic/generic3", shown.user.avatarPath);
		assertEquals(3, shown.user.getFriendCount());
		assertEquals(5, shown.user.getLikeCount());
		assertEquals("I like chess", shown.user.about);
	}

	@Test
	public void likeAUserFetchesTheProfileAgain()
	{
		start();
		ProfileFragment profile = openProfileFromPopup(bob);
		replyProfile(7, "bob", 3, 5, "I like chess");

		app.tap(slide(profile).likeButton);
		// The like sends other_id 7 and likes true; the app then fetches the profile again, and
		// the reply with 6 likes replaces the shown 5.
		ChatServer.Extension like = app.reply("$Social.updateLiking", "success", true);
		assertEquals(7, (int) like.params.getInt("other_id"));
		assertTrue(like.params.getBool("likes"));
		replyProfile(7, "bob", 3, 6, "I like chess");
		assertEquals(6, slide(profile).user.getLikeCount());
	}

	/** My own profile's About field, as the soft keyboard fills it. */
	void typeAbout(SlideProfile mine, String text)
	{
		app.typeInto(ReflectionHelpers.getField(mine, "textField"), text);
	}

	@Test
	public void editMyAbout()
	{
		start();
		ProfileFragment profile = openOwnProfile();
		replyProfile(42, "tester", 0, 0, "");

		typeAbout(slide(profile), "Chess and tea");
		// The about text is sent as typed, and the cached self user's about is checked after the
		// profile reply that follows.
		assertEquals("Chess and tea", app.reply("$Users.setAbout", "success", true).params.getUtfString("about"));
		assertEquals("'About' updated successfully", app.alert());
		replyProfile(42, "tester", 0, 0, "Chess and tea");
		assertEquals("Chess and tea", app.engine().initializer.getSelf().about);
	}

	@Test
	public void aboutOver345CharactersIsRejectedAndAServerFailureIsShown()
	{
		start();
		ProfileFragment profile = openOwnProfile();
		replyProfile(42, "tester", 0, 0, "");

		// 346 characters is one past the 345 limit, and it is refused before any setAbout request
		// is sent.
		typeAbout(slide(profile), new String(new char[346]).replace('\0', 'a'));
		assertEquals("About must be between 0 and 345 characters.", app.alert());
		assertNull(ChatServer.lastExtension("$Users.setAbout"));

		typeAbout(slide(profile), "Chess");
		// A false success flag gives the generic error alert.
		app.reply("$Users.setAbout", "success", false);
		assertEquals("Error setting 'about'", app.alert());
	}

	@Test
	public void myAvatarOnMyProfileOpensTheUpgradePromptAndTheStore()
	{
		start();
		ProfileFragment profile = openOwnProfile();
		replyProfile(42, "tester", 0, 0, "");

		// On one's own profile the avatar area opens the upgrade prompt, and its bigYes starts a
		// VIEW intent on the store link with a fixed suffix.
		app.tap(slide(profile).avtarPlaceholder);
		GeneralFragment prompt = app.awaitOpen(FragmentStateType.GENERAL);
		assertEquals("Upgrade your chat in order to upload a profile picture.", app.engine().fragmentManager.getGeneralFragmentMessage());
		app.tap(prompt.bigYes);
		Intent store = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Constants.getStoreLink() + "DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD", store.getDataString());
	}

	@Test
	public void addAFriendFromThePopupAndRemoveThemFromTheFriendsList()
	{
		start();
		app.tapAvatar(bob);
		app.tap(app.<AvatarPopupFragment>awaitOpen(FragmentStateType.AVATAR_POPUP).addAsFriend);
		assertEquals("bob added as a friend.", app.alert());
		// The request carries both the own id 42 and the friend id 7.
		ChatServer.Extension add = app.await("$Social.addFriend");
		assertEquals(42, (int) add.params.getInt("id"));
		assertEquals(7, (int) add.params.getInt("friendId"));
		assertTrue(ChatServer.buddies("tester").contains("bob"));
		// This friends list reply is what fills the Friends pane opened below.
		app.reply("$Social.getFriends", "success", true, "username_0", "bob", "friend_id_0", 7, "avatar_path_0", "generic/generic3", "auth_type_0", "EMAIL");

		app.tap(app.game().avatarPopupFragment.close);
		FriendsFragment friends = openFriends();
		// The friend's row sits at index 1 of the pane.
		SlideUser row = (SlideUser) friends.friendsPane.getSlides().get(1);
		assertSame(bob, row.user);
		app.tapCentre(row.bounds);
		app.run(500);
		app.tap(row.extraButtonTL);
		ProfileFragment profile = app.awaitOpen(FragmentStateType.PROFILE);
		replyProfile(7, "bob", 1, 0, "");
		// The friend button reads Remove for a user already on the friends list.
		assertEquals("Remove", slide(profile).friendButton.label);
		app.tap(slide(profile).friendButton);
		assertEquals("bob removed from friend list.", app.alert());
		assertEquals(7, (int) app.await("$Social.removeFriend").params.getInt("friendId"));
		// Removal empties both the server's buddy list and the self user's friends.
		assertTrue(ChatServer.buddies("tester").isEmpty());
		assertTrue(app.engine().initializer.getSelf().friends.isEmpty());
	}

	@Test
	public void blockFromThePopupAndUnblockFromTheBlockedList()
	{
		start();
		app.tapAvatar(bob);
		app.tap(app.<AvatarPopupFragment>awaitOpen(FragmentStateType.AVATAR_POPUP).block);
		assertEquals(7, (int) app.reply("$Social.blockUser", "success", true).params.getInt("blocked_id"));
		assertEquals("User blocked from messaging you.", app.alert());
		// The getBlocked reply is followed by the cached user being marked blocked.
		app.reply("$Social.getBlocked", "success", true, "username_0", "bob", "blocked_id_0", 7, "avatar_path_0", "generic/generic3", "auth_type_0", "EMAIL");
		assertTrue(bob.isBlocked);

		app.tap(app.game().avatarPopupFragment.close);
		FriendsFragment friends = openFriends();
		app.tap(friends.tab2);
		app.run(500);
		SlideUserBlocked row = (SlideUserBlocked) friends.blockedPane.getSlides().get(1);
		assertSame(bob, row.user);
		app.tap(row.remove);
		GeneralFragment confirm = app.awaitOpen(FragmentStateType.GENERAL);
		assertEquals("Are you sure you want to unblock this user?", app.engine().fragmentManager.getGeneralFragmentMessage());
		// The count of getBlocked requests so far is saved before confirming, so the wait below
		// can see the app fetch the blocked list again after unblocking.
		int fetched = AppRunner.countRequests("$Social.getBlocked");
		app.tap(confirm.yep);
		assertEquals(7, (int) app.reply("$Social.unblockUser", "success", true).params.getInt("blocked_id"));
		assertEquals("User unblocked, now allowed to message you.", app.alert());
		assertTrue(app.runUntil(() -> AppRunner.countRequests("$Social.getBlocked") > fetched, 1000));
		assertTrue(app.engine().initializer.getSelf().blocked.isEmpty());
		// An empty getBlocked reply answers that refetch before the screen is left.
		app.reply("$Social.getBlocked", "success", true);
		app.pressBack();
		app.tapAvatar(bob);
		// The popup button reading Block again shows the user is no longer treated as blocked.
		assertEquals("Block", app.<AvatarPopupFragment>awaitOpen(FragmentStateType.AVATAR_POPUP).block.label);
	}

	@Test
	public void reportAUserFromTheProfile()
	{
		start();
		ProfileFragment profile = openProfileFromPopup(bob);
		replyProfile(7, "bob", 0, 0, "");
		app.tap(slide(profile).reportButton);
		ReportFragment report = app.awaitOpen(FragmentStateType.REPORT);

		app.tap(report.report);
		app.run(500);
		// With no reason checked, tapping report sends nothing.
		assertNull(ChatServer.lastExtension("$Mod.report"));
		app.tap(report.checkRude);
		app.tap(report.report);
		ChatServer.Extension sent = app.reply("$Mod.report", "success", true);
		assertEquals(7, (int) sent.params.getInt("otherId"));
		// The rude box maps to flagType behavior; the picture box in the next job maps to image.
		assertEquals("behavior", sent.params.getUtfString("flagType"));
		assertEquals("User reported", app.alert());
	}

	@Test
	public void aReportWithinAnHourOfTheLastIsRejected()
	{
		start();
		ProfileFragment profile = openProfileFromPopup(bob);
		replyProfile(7, "bob", 0, 0, "");
		app.tap(slide(profile).reportButton);
		ReportFragment report = app.awaitOpen(FragmentStateType.REPORT);
		app.tap(report.checkPicture);
		app.tap(report.report);
		// A refusal carrying timeRejected gives the one-hour wait message.
		assertEquals("image", app.reply("$Mod.report", "success", false, "timeRejected", 1L).params.getUtfString("flagType"));
		assertEquals("Report failed, you must wait 1 hour between requests", app.alert());
	}
}
