/*
 * Signs in as tester and opens the room's wall, then reports one of its threads and one of that
 * thread's posts through the same report form. Each server request is answered inside the test,
 * and the request the app actually sent is then checked. The top-threads reply holds one thread,
 * Chess, on wall 3 with thread id 11. Tapping that thread's card opens the form, and ticking
 * explicit and submitting should send $Mod.reportThread. After the form has closed, tapping the
 * card loads the thread's posts; reporting post 21 with picture ticked should send $Mod.reportPost
 * carrying all three ids.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briradex.android.AppRunner;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.ThreadCard;
import com.briradex.engine.ui.slides.SlideWallPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.ChatServer;

/** Reporting a thread and one of its posts on the room's wall (the server answers each request at once). */
@RunWith(RobolectricTestRunner.class)
public class WallReportTest
{
	@Test
	public void reportAThreadAndAPost()
	{
		AppRunner app = AppRunner.startSignedIn("tester", 42);
		// bob and 7 are the same name and id that the replies below give as un_cr_0 and uid_c_0,
		// so the thread and post are credited to a user who is in the room.
		app.addUserToRoom("bob", 7);
		app.openWallFromBoard();
		assertEquals(EngineStateType.WALL, app.state());
		// Keys ending in _0 describe the first and only thread in the list; wall_id 3 and
		// thread_id_0 11 are the values later expected in the report request.
		app.reply("$Wall.getTopThreads", "success", true, "wall_id", 3, "thread_id_0", 11, "name_0", "Chess", "l_c_0", 0, "p_c_0", 1,
			"cr_t_0", 1L, "fav_0", false, "im_pa_0", "", "col_0", "ff0000", "av_cr_0", "generic/generic3", "un_cr_0", "bob", "uid_c_0", 7);
		app.run(500);

		WallOverviewFragment wall = app.game().wallOverviewFragment;
		// The first card in the table is the only thread from the reply; its cards list, and the
		// card's more and report buttons below, are read through ReflectionHelpers rather than by
		// direct access.
		ThreadCard card = ReflectionHelpers.<List<ThreadCard>>getField(wall.cardTable, "cards").get(0);
		assertEquals("Chess", card.thread.getName());
		app.tap(ReflectionHelpers.<Button>getField(card, "more"));
		app.run(500);
		app.tap(ReflectionHelpers.<Button>getField(card, "report"));
		ReportFragment report = app.awaitOpen(FragmentStateType.REPORT);
		// The ticked box picks the flag type that is sent: explicit goes out as "language" here,
		// and picture goes out as "image" for the post below.
		app.tap(report.checkExplicit);
		app.tap(report.report);
		// reply hands back the request it answered, so the parameters the app sent can be
		// asserted.
		ChatServer.Extension thread = app.reply("$Mod.reportThread", "success", true);
		assertEquals(3, (int) thread.params.getInt("wall_id"));
		assertEquals(11, (int) thread.params.getInt("thread_id"));
		assertEquals("language", thread.params.getUtfString("flagType"));
		assertEquals("Thread reported", app.alert());
		app.tap(report.close);
		// The same form object is opened again for the post, so it has to be neither fully open
		// nor still opening before the card is tapped.
		assertTrue(app.runUntil(() -> !report.fullyOpen && !report.opening, 2000));

		// the card opens the thread's posts; the post's report button opens the same form
		app.tapCentre(card.bounds);
		// This reply echoes wall 3 and thread 11 and carries one post, id 21, which the post
		// report must send along with both parent ids.
		app.reply("$Wall.getTopPosts", "success", true, "wall_id", 3, "thread_id", 11, "post_id_0", 21, "content_0", "Checkmate", "l_c_0", 0,
			"rc_0", 0, "cr_t_0", 1L, "fav_0", false, "im_pa_0", "", "av_cr_0", "generic/generic3", "un_cr_0", "bob", "uid_c_0", 7);
		app.run(500);
		// Of the thread pane's slides, only the first SlideWallPost is used; if no such slide was
		// built, get() throws NoSuchElementException.
		SlideWallPost post = (SlideWallPost) wall.threadPane.slideBases.stream().filter(s -> s instanceof SlideWallPost).findFirst().get();
		assertEquals("Checkmate", post.post.getContent());
		app.tap(ReflectionHelpers.<Button>getField(post, "report"));
		assertTrue(app.runUntil(() -> report.fullyOpen, 2000));
		app.tap(report.checkPicture);
		app.tap(report.report);
		ChatServer.Extension sent = app.reply("$Mod.reportPost", "success", true);
		assertEquals(3, (int) sent.params.getInt("wall_id"));
		assertEquals(11, (int) sent.params.getInt("thread_id"));
		assertEquals(21, (int) sent.params.getInt("post_id"));
		assertEquals("image", sent.params.getUtfString("flagType"));
		assertEquals("Post reported", app.alert());
	}
}
