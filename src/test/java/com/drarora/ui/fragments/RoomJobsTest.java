package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.android.AppRunner;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;
import com.briradex.engine.ui.slides.SlideChat;
import com.briradex.engine.ui.slides.SlideRoomGroup;
import com.drarora.ui.screens.HomeGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.User;
import standin.ChatServer;

/** Rooms, public chat, the avatar stage, the avatar popup and the alone-in-a-room popup, from the start. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest
{
	AppRunner app;
	/** Every string the app drew since the last look. */
	final List<String> drawn = new ArrayList<String>();

	// ---- jobs

	@Test
	public void browseJoinAndFavouriteARoomGroup()
	{
		start();
		app.addUserToRoom("bob", 77); // company, so no alone-popup covers the list
		app.reply("$Self.getFavRoomGroups"); // no favourites yet
		app.tapSideMenu("Rooms");
		RoomListFragment list = app.fragment(FragmentStateType.ROOM_LIST);
		answerRoomSets();
		SlideRoomGroup music = group(list, "Music");

		tapRow(music);
		assertEquals("Music", app.await("Room.getUCounts").params.getUtfString("groupName"));
		assertTrue(app.engine().connectionManager.getSfsClient().getRoomManager().containsGroup("Music"));
		app.reply("Room.getUCounts", "groupName", "Music", "r_uc_0", 0, "r_uc_1", 3);
		assertTrue(shows("Music 2 (3)"));

		app.tap(roomButton(music, "Music 1"));
		assertTrue(app.runUntil(() -> shows("Joined room Music 1"), 3000));
		assertTrue(ChatServer.getRoom("Music 1").getUserList().contains(ChatServer.clientUser()));
		assertFalse(ChatServer.getRoom("DubSmash 1").getUserList().contains(ChatServer.clientUser()));
		assertTrue(shows("Music 1 1/30"));
		app.reply("Chat.getPers", "roomName", "Music 1", "cm_u_0", 88, "cm_t_0", 1000L, "cm_c_0", "welcome to music",
			"cm_un_0", "carol", "cm_av_0", "generic/generic2", "cm_u_1", 89, "cm_t_1", 999L, "cm_c_1", "hi all",
			"cm_un_1", "dave", "cm_av_1", "generic/generic3");
		assertEquals(1, chatLines("welcome to music", "carol"));
		assertEquals(1, chatLines("hi all", "dave")); // 89 + 999 is 88 + 1000, and still two lines

		// the header opens the list again; the star makes Music a favourite
		app.tap(app.game().roomHeaderFragment.banner.roomLabel);
		answerRoomSets();
		app.tap(ReflectionHelpers.<Button>getField(group(list, "Music"), "star"));
		ChatServer.Extension update = app.reply("$Self.updateRoomGroups");
		assertEquals("Music", update.params.getUtfString("rg_n"));
		assertTrue(update.params.getBool("rg_f"));
		assertEquals(8, (int) update.params.getInt("rg_id"));
		app.reply("$Self.getFavRoomGroups", "rg_n_0", "Music", "rg_id_0", 8);
		app.tap(list.tab3);
		app.run(500);
		assertEquals(1, list.roomListPane.slideBases.size());
		assertEquals("Music", list.roomListPane.slideBases.get(0).title);
	}

	@Test
	public void publicChatGoesThroughTheServerAndShowsOnce() throws InterruptedException
	{
		start();
		User bob = meet("bob", 77);
		User eve = app.addUserToRoom("eve", 66);
		app.reply("$Social.getBlocked", "success", true, "username_0", "eve", "blocked_id_0", 66, "avatar_path_0", "generic/generic1",
			"auth_type_0", "email");
		ChatFragment chat = app.game().chatFragment;

		Rectangle field = chat.textField.getBounds();
		app.tapAt(field.x + field.width * 0.3f, field.y + field.height * 0.5f);
		app.type("hello room");
		app.tap(chat.chat);
		assertEquals("hello room", ChatServer.lastPublicMessage());
		assertEquals(1, chatLines("hello room", "tester"));

		// within two seconds the next line is refused and stays in the field
		app.type("second line");
		app.pressEnter();
		assertTrue(shows("You must wait longer between chat message posts"));
		assertEquals("hello room", ChatServer.lastPublicMessage());
		assertEquals("second line", chat.textField.getContent());
		Thread.sleep(2000); // the rule counts wall-clock time
		app.pressEnter();
		assertEquals("second line", ChatServer.lastPublicMessage());

		ChatServer.say(bob, "hi from bob");
		ChatServer.say(bob, "and again"); // in the same millisecond
		ChatServer.say(eve, "blocked spam");
		app.run(500);
		assertEquals(1, chatLines("hi from bob", "bob"));
		assertEquals(1, chatLines("and again", "bob"));
		assertEquals(0, chatLines("blocked spam", "eve"));

		// away to another room and back: the chat reloads the room's lines, each once
		joinFromList("DubSmash", "DubSmash 2");
		joinFromList("DubSmash", "DubSmash 1");
		assertEquals(1, chatLines("hello room", "tester"));
		assertEquals(1, chatLines("second line", "tester"));
		assertEquals(1, chatLines("hi from bob", "bob"));
		assertEquals(0, chatLines("blocked spam", "eve"));
	}

	@Test
	public void tapOnTheStageMovesMyAvatarAndOtherUsersMoveTheirs()
	{
		start();
		User bob = app.addUserToRoom("bob", 77);
		Rectangle stage = ((HomeGroup) app.engine().state.getScreen()).getHomeStage().getBounds();

		app.tapAt(stage.x + stage.width * 0.25f, stage.y + stage.height * 0.5f);
		assertEquals(0.25, ChatServer.clientUser().getVariable("x").getDoubleValue(), 0.01);
		assertEquals(0.5, ChatServer.clientUser().getVariable("y").getDoubleValue(), 0.01);
		UserCG me = app.engine().initializer.getSelf();
		assertTrue(app.runUntil(() -> near(me.avatar.avatarBounds, stage.x + stage.width * 0.25f, stage.y + stage.height * 0.5f), 20000));

		ChatServer.setVariable(bob, "x", 0.8);
		ChatServer.setVariable(bob, "y", 0.6);
		UserCG bobCG = app.engine().initializer.getUser(77);
		assertTrue(app.runUntil(() -> near(bobCG.avatar.avatarBounds, stage.x + stage.width * 0.8f, stage.y + stage.height * 0.6f), 20000));
	}

	@Test
	public void avatarPopupActsOnTheTappedUser()
	{
		start();
		meet("bob", 77);
		UserCG bob = app.engine().initializer.getUser(77);
		AvatarPopupFragment popup = app.game().avatarPopupFragment;

		openPopup(bob);
		assertTrue(popup.fullyOpen);
		assertTrue(shows("bob"));
		app.tap(popup.addAsFriend);
		assertTrue(shows("bob added as a friend."));
		assertEquals(77, (int) app.await("$Social.addFriend").params.getInt("friendId"));
		assertTrue(ChatServer.buddies("tester").contains("bob"));
		app.tap(popup.block);
		assertEquals(77, (int) app.await("$Social.blockUser").params.getInt("blocked_id"));
		assertTrue(app.engine().initializer.getSelf().getBlocked().contains(bob));

		app.tap(popup.viewProfile);
		app.awaitOpen(FragmentStateType.PROFILE);
		assertEquals(77, (int) app.await("$Users.getProfileInfo").params.getInt("user_id"));
		backUntilClosed(FragmentStateType.PROFILE);

		openPopup(bob);
		app.tap(popup.message);
		app.awaitOpen(FragmentStateType.MESSAGES);
		assertEquals(77, (int) app.await("Messaging.getThread").params.getInt("other_id"));
		backUntilClosed(FragmentStateType.MESSAGES);

		openPopup(bob);
		app.tap(popup.report);
		ReportFragment report = app.awaitOpen(FragmentStateType.REPORT);
		app.tap(report.checkRude);
		app.tap(report.report);
		ChatServer.Extension sent = app.await("$Mod.report");
		assertNotNull("Report sends a report of the tapped user", sent);
		assertEquals(77, (int) sent.params.getInt("otherId"));
		assertEquals("behavior", sent.params.getUtfString("flagType"));
	}

	@Test
	public void aloneInARoomForFourSecondsShowsTheNoUsersPopup()
	{
		start(); // a second after joining
		FragmentBase popup = app.fragment(FragmentStateType.NO_USERS_IN_ROOM);
		app.run(2500);
		assertFalse(popup.opening || popup.fullyOpen);
		assertTrue(app.runUntil(() -> popup.fullyOpen, 2000));
		assertTrue(shows("Nobody else is in this room right now. Try a busier one!"));

		app.tap(((NoUsersInRoomFragment) popup).dontShow);
		app.run(800);
		assertFalse(popup.fullyOpen);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", 0)
			.getBoolean("NO_USERS_POPUP", true));
	}

	// ---- the rules those jobs rest on

	@Test
	public void joiningAFullOrVanishedRoomFallsBackToTheDefaultRoom()
	{
		start();
		app.addUserToRoom("bob", 77);
		ChatServer.setRoomFull("Music 1", true); // roomJoinError 20
		ChatServer.setRoomGone("Music 2", true); // roomJoinError 22
		for (String room : new String[] {"Music 1", "Music 2"})
		{
			tapRoomInList("Music", room);
			assertTrue(room, app.runUntil(() -> drawn.contains("Joined room DubSmash 1"), 3000));
			assertTrue(drawn.contains("Attempting to join default room"));
			assertTrue(ChatServer.getRoom("DubSmash 1").getUserList().contains(ChatServer.clientUser()));
			assertTrue(shows("DubSmash 1 2/30"));
		}
	}

	@Test
	public void noUsersPopupStaysAwayOnceTurnedOff()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", 0).edit()
			.putBoolean("NO_USERS_POPUP", false).commit();
		start();
		FragmentBase popup = app.fragment(FragmentStateType.NO_USERS_IN_ROOM);
		app.run(6000);
		assertFalse(popup.fullyOpen || popup.opening);
	}

	// ---- helpers

	/** Signed in at HOME in "DubSmash 1", recording the text the app draws. */
	private void start()
	{
		app = AppRunner.startSignedIn("tester", 42);
		AssetProviderBase assets = app.engine().game.assetProvider;
		BitmapFont font = assets.fontMain;
		assets.fontMain = new BitmapFont(font.getData(), font.getRegions(), font.usesIntegerPositions())
		{
			@Override
			public GlyphLayout draw(Batch batch, CharSequence str, float x, float y)
			{
				drawn.add(str.toString());
				return super.draw(batch, str, x, y);
			}

			@Override
			public GlyphLayout draw(Batch batch, CharSequence str, float x, float y, float targetWidth, int halign, boolean wrap)
			{
				drawn.add(str.toString());
				return super.draw(batch, str, x, y, targetWidth, halign, wrap);
			}

			@Override
			public GlyphLayout draw(Batch batch, CharSequence str, float x, float y, int start, int end, float targetWidth, int halign, boolean wrap)
			{
				drawn.add(str.toString());
				return super.draw(batch, str, x, y, start, end, targetWidth, halign, wrap);
			}
		};
	}

	/** Another user enters my room, and the server tells the app who it is. */
	private User meet(String name, int id)
	{
		User user = app.addUserToRoom(name, id);
		app.reply("$Users.getAvatarInfo", "success", true, "user_id", id, "un", name, "avatar_path", "generic/generic3", "tag", "",
			"auth_type", "email");
		return user;
	}

	/** Whether the next frames draw this text. */
	private boolean shows(String text)
	{
		drawn.clear();
		app.run(50);
		return drawn.contains(text);
	}

	/** Once the room list is open, the server lists two groups of two rooms. */
	private void answerRoomSets()
	{
		app.awaitOpen(FragmentStateType.ROOM_LIST);
		app.reply("Rooms.getSets", "rg_0", "DubSmash", "rg_vn_0", 2, "rg_uc_0", 1, "rg_id_0", 7,
			"rg_1", "Music", "rg_vn_1", 2, "rg_uc_1", 3, "rg_id_1", 8);
		app.run(500);
	}

	private SlideRoomGroup group(RoomListFragment list, String name)
	{
		for (SlideBase slide : list.favoritesListPane.slideBases)
		{
			if (slide.title.equals(name)) return (SlideRoomGroup) slide;
		}
		throw new AssertionError("no room group " + name + " in the list");
	}

	/** A tap on a room group's row, left of its star: it opens or closes the row. */
	private void tapRow(SlideRoomGroup group)
	{
		app.tapAt(group.bounds.x + group.bounds.width * 0.3f, group.bounds.y + group.bounds.height * 0.5f);
		app.run(1000);
	}

	private Button roomButton(SlideRoomGroup group, String room)
	{
		for (int i = 0; i < group.roomGroup.getRooms().size(); i++)
		{
			if (group.roomGroup.getRooms().get(i).getName().equals(room)) return group.buttons.get(i);
		}
		throw new AssertionError("no room " + room + " in " + group.title);
	}

	/** Opens the room list from the room header's banner and taps a room of a group. */
	private void tapRoomInList(String groupName, String room)
	{
		RoomListFragment list = app.game().roomListFragment;
		assertTrue(app.runUntil(() -> !list.closing, 1000));
		app.tap(app.game().roomHeaderFragment.banner.roomLabel);
		answerRoomSets();
		SlideRoomGroup group = group(list, groupName);
		tapRow(group);
		drawn.clear();
		app.tap(roomButton(group, room));
	}

	private void joinFromList(String groupName, String room)
	{
		tapRoomInList(groupName, room);
		assertTrue(app.runUntil(() -> drawn.contains("Joined room " + room), 3000));
	}

	/** How many lines of my chat show this message from this user. */
	private int chatLines(String message, String username)
	{
		Pane pane = app.game().chatFragment.chatPane;
		int n = 0;
		for (SlideBase slide : pane.slideBases)
		{
			SlideChat line = (SlideChat) slide;
			if (line.post.getMessage().equals(message) && line.post.getUser().username.equals(username)) n++;
		}
		return n;
	}

	private void backUntilClosed(FragmentStateType type)
	{
		for (int i = 0; i < 3 && !app.fragment(type).fullyClosed; i++) app.pressBack();
		assertTrue(app.fragment(type).fullyClosed);
	}

	private void openPopup(UserCG user)
	{
		app.tapAvatar(user);
		app.awaitOpen(FragmentStateType.AVATAR_POPUP);
	}

	/** The avatar's centre stands at x, y. */
	private static boolean near(Rectangle avatar, float x, float y)
	{
		return Math.abs(avatar.x + avatar.width * 0.5f - x) < 3 && Math.abs(avatar.y + avatar.height * 0.5f - y) < 3;
	}
}
