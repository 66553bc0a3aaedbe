/*
 * Drives the wall: from the signed-in start AppRunner opens it from the board, and each test
 * answers the wall's requests with AppRunner.reply, which returns the request it answered so its
 * parameters can be checked. Server answers are flat key/value arrays built by threads, thread and
 * postPage, where each item's keys end in the item's index. The picture flows run from the
 * upload-rights check through a picked gallery image and the editor to the form submit, and
 * UploadReceiver records what was uploaded. What the app shows is read from private fields through
 * ReflectionHelpers: the card table's active cards, the thread pane's post slides and flags on
 * cards and forms.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.briradex.android.AppRunner;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.ThreadCard;
import com.briradex.engine.ui.slides.SlideImageUploaded;
import com.briradex.engine.ui.slides.SlideWallPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.ChatServer;
import standin.UploadReceiver;

/** The wall from the signed-in start: threads, posts, responses, new ones with pictures, favourites and likes. */
@RunWith(RobolectricTestRunner.class)
public class WallJobsTest
{
	/**
	 * WALL is the wall_id every server answer carries and the wall id inside upload names; GROUP
	 * must match rg_id in thread and submit requests.
	 */
	static final int GROUP = 5, WALL = 3; // GROUP: the id AppRunner.openWallFromBoard gives the room's group

	/**
	 * Set by openWall, so every test calls it, directly or through openThread, before using app or
	 * wall.
	 */
	AppRunner app;
	WallOverviewFragment wall;

	@Test
	public void boardOpensTheGroupsTopThreadsPagesThemShowsFavouritesAndBackGoesHome()
	{
		openWall();
		// threads(0, 9) answers with ids 1 to 9; the first page request must carry p_s 0 and p_e 9
		// and fill nine cards.
		ChatServer.Extension top = app.reply("$Wall.getTopThreads", threads(0, 9));
		assertEquals(GROUP, top.params.getInt("rg_id").intValue());
		assertEquals(0, top.params.getInt("p_s").intValue());
		assertEquals(9, top.params.getInt("p_e").intValue());
		assertEquals(9, cards().size());
		assertEquals("Thread 1", cards().get(0).thread.getName());

		// next asks for the page at p_s 9; its reply holds threads 10 and 11.
		app.tap(wall.next);
		top = app.reply("$Wall.getTopThreads", threads(9, 2));
		assertEquals(9, top.params.getInt("p_s").intValue());
		assertEquals(List.of("Thread 10", "Thread 11"), cardNames());

		// past the last page the server has none; the client asks for the last page again
		app.tap(wall.next);
		// The empty answer at p_s 18 is given first; the repeated request at p_s 9 is then
		// answered with the same two threads, so the cards end as before.
		assertEquals(18, app.reply("$Wall.getTopThreads", threads(0, 0)).params.getInt("p_s").intValue());
		assertEquals(9, app.reply("$Wall.getTopThreads", threads(9, 2)).params.getInt("p_s").intValue());
		assertEquals(List.of("Thread 10", "Thread 11"), cardNames());

		// previous goes back to p_s 0 and nine cards.
		app.tap(wall.previous);
		top = app.reply("$Wall.getTopThreads", threads(0, 9));
		assertEquals(0, top.params.getInt("p_s").intValue());
		assertEquals(9, cards().size());

		// The favourites tab pages on its own from p_s 0, whatever top-thread page was shown.
		app.tap(wall.favTab);
		ChatServer.Extension fav = app.reply("$Wall.getFavThreads", threads(20, 1));
		assertEquals(0, fav.params.getInt("p_s").intValue());
		assertEquals(List.of("Thread 21"), cardNames());

		// close leaves the wall; the state change takes frames, hence runUntil with 2000 ms.
		app.tap(wall.close);
		assertTrue(app.runUntil(() -> app.state() == EngineStateType.HOME, 2000));
		assertFalse(wall.fullyOpen);
	}

	@Test
	public void aThreadsRequestLeftUnansweredIsResentWithItsParams()
	{
		openWall();
		// await takes the request without answering it; up to 12000 ms of frames may pass before
		// the request count reaches two.
		app.await("$Wall.getTopThreads");
		assertTrue(app.runUntil(() -> AppRunner.countRequests("$Wall.getTopThreads") == 2, 12000));
		// Answering the resent request fills the table, and its params show it repeats the first
		// request's group and page bounds.
		ChatServer.Extension resent = app.reply("$Wall.getTopThreads", threads(0, 9));
		assertEquals(GROUP, resent.params.getInt("rg_id").intValue());
		assertEquals(0, resent.params.getInt("p_s").intValue());
		assertEquals(9, resent.params.getInt("p_e").intValue());
		assertEquals(9, cards().size());
	}

	@Test
	public void aThreadCardOpensItsPostsAndAPostItsResponses()
	{
		SlideWallPost post = openThread();
		// lastExtension reads the latest request without replying; openThread already answered it
		// with postPage.
		ChatServer.Extension posts = ChatServer.lastExtension("$Wall.getTopPosts");
		assertEquals(1, posts.params.getInt("th_id").intValue());
		assertEquals(List.of("Sand and sun"), postTitles());

		// Tapping the post fetches its responses; the reply lists two, keyed with suffixes _0 and
		// _1.
		app.tapCentre(post.bounds);
		ChatServer.Extension responses = app.reply("$Wall.getResponses", "success", true, "wall_id", WALL, "thread_id", 1, "post_id", 11,
			"resp_id_0", 31, "content_0", "Love it", "cr_t_0", 1000L, "av_cr_0", "generic/generic2", "un_cr_0", "bob", "uid_c_0", 9,
			"resp_id_1", 32, "content_1", "Same here", "cr_t_1", 1000L, "av_cr_1", "generic/generic3", "un_cr_1", "cy", "uid_c_1", 10);
		assertEquals(11, responses.params.getInt("po_id").intValue());
		List<String> shown = new ArrayList<>();
		// responseSlides holds one sub-slide per response, each keeping its WallResponse in a
		// private response field; the contents are sorted so slide order does not matter.
		for (Object sub : (List<?>) ReflectionHelpers.getField(post, "responseSlides")) {
			shown.add(((WallResponse) ReflectionHelpers.getField(sub, "response")).getContent());
		}
		shown.sort(null);
		assertEquals(List.of("Love it", "Same here"), shown);
	}

	@Test
	public void threadsThatArriveAfterTheTableOpenedStillOpenTheirPosts()
	{
		openWall();
		// Two seconds of frames let the card table finish opening before the threads arrive, so
		// the late cards must still open their posts.
		app.run(2000);
		app.reply("$Wall.getTopThreads", threads(0, 1));
		app.tapCentre(cards().get(0).bounds);
		assertEquals(1, app.reply("$Wall.getTopPosts", postPage()).params.getInt("th_id").intValue());
	}

	@Test
	public void newThreadWithAPictureIsSubmittedUploadedAndShownOnItsCard() throws Exception
	{
		openWall();
		app.reply("$Wall.getTopThreads", threads(0, 1));
		app.tap(wall.newTopic);
		NewThreadFragment form = app.awaitOpen(FragmentStateType.NEW_THREAD);

		// uploadPicture first asks for upload rights with type THREAD_FEATURE; pickAndEditPicture
		// grants them and completes the picker and editor.
		app.tap(form.uploadPicture);
		assertEquals("THREAD_FEATURE", app.await("$General.checkUploadRights").params.getUtfString("type"));
		pickAndEditPicture();
		assertTrue(form.showSelectedPic);

		app.typeInto(form.titleField, "Beach day");
		app.typeInto(form.messageField, "Who is coming along?");
		// With both fields filled the form sends $Wall.submitThread; the reply gives th_id_nu 77,
		// the new thread id that appears in the upload name after WALL.
		ChatServer.Extension submit = app.reply("$Wall.submitThread", "success", true, "th_id_nu", 77, "w_id", WALL);
		assertEquals(GROUP, submit.params.getInt("rg_id").intValue());
		assertEquals("Beach day", submit.params.getUtfString("t_t"));
		assertEquals("Who is coming along?", submit.params.getUtfString("t_c"));
		assertTrue(app.runUntil(() -> !form.fullyOpen && !form.opening, 2000));

		// the picture went to the server's upload address, a square as the editor crops it
		assertEquals(List.of("threadFeaturePic@3@77@.nqpng"), UploadReceiver.uploadedFiles());
		// The upload is read back as an image: 190 by 190, from the 64 by 48 source rotated in the
		// editor.
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(UploadReceiver.uploadedFile("threadFeaturePic@3@77@.nqpng")));
		assertEquals(190, sent.getWidth());
		assertEquals(190, sent.getHeight());

		// the threads reload; the new thread's card fetches its picture back from the server
		List<Object> page = new ArrayList<>(List.of("success", true, "wall_id", WALL));
		page.addAll(thread(0, 77, "Beach day", "threadFeaturePic@3@77@.nqpng"));
		page.addAll(thread(1, 1, "Thread 1", ""));
		app.reply("$Wall.getTopThreads", page.toArray());
		ThreadCard card = cards().get(0);
		assertEquals("Beach day", card.thread.getName());
		// waitReal keeps frames running while the card fetches its picture over HTTP in real time,
		// until imageAssignedToSprite is set.
		assertTrue(waitReal(() -> (Boolean) ReflectionHelpers.getField(card, "imageAssignedToSprite")));
		assertTrue(card.thread.getThreadFeatureImage().isLoaded);
	}

	@Test
	public void newPostWithAPictureIsSubmittedToTheThreadAndUploaded() throws Exception
	{
		openThread();
		app.tap(wall.newPost);
		NewPostFragment form = app.awaitOpen(FragmentStateType.NEW_POST);

		app.tap(form.uploadPicture);
		// The post form asks for rights with type POST_FEATURE instead of THREAD_FEATURE.
		assertEquals("POST_FEATURE", app.await("$General.checkUploadRights").params.getUtfString("type"));
		pickAndEditPicture();
		assertTrue(form.showSelectedPic);

		app.typeInto(form.messageField, "I will bring drinks");
		// The reply's th_id_nu 1 and po_id 12 follow WALL in the upload name checked below.
		ChatServer.Extension submit = app.reply("$Wall.submitPost", "success", true, "th_id_nu", 1, "w_id", WALL, "po_id", 12);
		assertEquals(1, submit.params.getInt("th_id").intValue());
		assertEquals("I will bring drinks", submit.params.getUtfString("t_c"));
		assertTrue(app.runUntil(() -> !form.fullyOpen && !form.opening, 2000));
		assertEquals(List.of("postFeaturePic@3@1@12@.nqpng"), UploadReceiver.uploadedFiles());
	}

	@Test
	public void replyToAPostIsSubmittedAndTheFormCloses()
	{
		SlideWallPost post = openThread();
		// The post slide's private reply button opens the response form for post 11 of thread 1.
		app.tap(ReflectionHelpers.<Button>getField(post, "reply"));
		NewResponseFragment form = app.awaitOpen(FragmentStateType.NEW_RESPONSE);

		app.typeInto(form.messageField, "Count me in");
		// The success reply raises the alert checked below and then closes the form.
		ChatServer.Extension submit = app.reply("$Wall.submitResponse", "success", true);
		assertEquals(1, submit.params.getInt("th_id").intValue());
		assertEquals(11, submit.params.getInt("po_id").intValue());
		assertEquals("Count me in", submit.params.getUtfString("po_c"));
		assertEquals("submit response success", app.alert());
		assertTrue(app.runUntil(() -> !form.fullyOpen && !form.opening, 2000));
	}

	@Test
	public void starFavouritesAThreadAndLikeLikesAPost()
	{
		openWall();
		app.reply("$Wall.getTopThreads", threads(0, 1));
		ThreadCard card = cards().get(0);
		Button star = ReflectionHelpers.getField(card, "star");
		app.tap(star);
		// The star sends fav true for thread 1 on WALL; the success reply alerts and leaves the
		// thread marked favourite.
		ChatServer.Extension fav = app.reply("$Wall.updateFavThread", "success", true);
		assertEquals(WALL, fav.params.getInt("wall_id").intValue());
		assertEquals(1, fav.params.getInt("thread_id").intValue());
		assertTrue(fav.params.getBool("fav"));
		assertEquals("Fav thread update success", app.alert());
		assertTrue(card.thread.isFavorite());

		app.tapCentre(card.bounds);
		app.reply("$Wall.getTopPosts", postPage());
		SlideWallPost post = postSlides().get(0);
		app.tap(ReflectionHelpers.<Button>getField(post, "like"));
		// await, not reply: the like request is checked and the post already counts as favourite
		// without any server answer.
		ChatServer.Extension like = app.await("$Wall.updateLikedPost");
		assertEquals(1, like.params.getInt("thread_id").intValue());
		assertEquals(11, like.params.getInt("post_id").intValue());
		assertTrue(like.params.getBool("fav"));
		assertTrue(post.post.isFavorite());
	}

	@Test
	public void newThreadRefusesShortTextAndAPictureWithoutUploadRights()
	{
		openWall();
		app.reply("$Wall.getTopThreads", threads(0, 1));
		app.tap(wall.newTopic);
		NewThreadFragment form = app.awaitOpen(FragmentStateType.NEW_THREAD);

		// Title "Be" meets the 2-character minimum; message "Hey" has 3, under the 5 minimum, so
		// only the message alert shows.
		app.typeInto(form.titleField, "Be");
		app.typeInto(form.messageField, "Hey");
		assertEquals("Message must be between 5 and 345 characters.", app.alert());
		// closing empties the form
		app.tap(form.close);
		assertTrue(app.runUntil(() -> !form.fullyOpen && !form.opening, 2000));
		app.tap(wall.newTopic);
		assertTrue(app.runUntil(() -> form.fullyOpen, 2000));
		// One character is under the title minimum of 2; neither refusal sends $Wall.submitThread.
		app.typeInto(form.titleField, "B");
		app.typeInto(form.messageField, "Who is coming?");
		assertEquals("Title must be between 2 and 145 characters.", app.alert());
		assertNull(ChatServer.lastExtension("$Wall.submitThread"));

		app.tap(form.uploadPicture);
		// Rights refused: an alert shows and, even after 300 ms, no picker activity is started.
		app.reply("$General.checkUploadRights", "success", false);
		assertEquals("Oops, your account is still under review, please check back tomorrow. For an instant review, please login using Facebook", app.alert());
		app.run(300);
		assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
	}

	// ---- helpers ----

	void openWall()
	{
		app = AppRunner.startSignedIn("tester", 42);
		// amy (7) matches the author in every thread and post fixture below.
		app.addUserToRoom("amy", 7);
		app.openWallFromBoard();
		assertEquals(EngineStateType.WALL, app.state());
		wall = app.game().wallOverviewFragment;
		// Opening may still be animating, so either flag is accepted.
		assertTrue(wall.fullyOpen || wall.opening);
	}

	/** The wall with one thread, its card tapped and its one post (11, two responses) shown. */
	SlideWallPost openThread()
	{
		openWall();
		app.reply("$Wall.getTopThreads", threads(0, 1));
		app.tapCentre(cards().get(0).bounds);
		app.reply("$Wall.getTopPosts", postPage());
		// The wall switches its scroller to threadScroller once the posts show; the slide list is
		// read only after that.
		assertTrue(app.runUntil(() -> wall.scroller == wall.threadScroller, 2000));
		return postSlides().get(0);
	}

	/** A page of threads as the server sends it: ids first+1.., named "Thread <id>", no pictures. */
	static Object[] threads(int first, int count)
	{
		// Starts with the shared success and wall_id pair, then adds each item's keys; threads(9,
		// 2) yields ids 10 and 11 at suffixes 0 and 1.
		List<Object> kv = new ArrayList<>(List.of("success", true, "wall_id", WALL));
		for (int i = 0; i < count; i++) {
			kv.addAll(thread(i, first + i + 1, "Thread " + (first + i + 1), ""));
		}
		return kv.toArray();
	}

	static List<Object> thread(int i, int id, String name, String image)
	{
		// Every key ends in i, the item's place in the page; l_c 0, p_c 1, fav false, colour and
		// author amy (7) are the same for all.
		return List.of("thread_id_" + i, id, "name_" + i, name, "l_c_" + i, 0, "p_c_" + i, 1, "cr_t_" + i, 1000L, "fav_" + i, false,
			"im_pa_" + i, image, "col_" + i, "3366cc", "av_cr_" + i, "generic/generic1", "un_cr_" + i, "amy", "uid_c_" + i, 7);
	}

	static Object[] postPage()
	{
		// One post, id 11 in thread 1, with rc_0 2, and no picture path.
		return new Object[] {"success", true, "wall_id", WALL, "thread_id", 1, "post_id_0", 11, "content_0", "Sand and sun", "l_c_0", 0,
			"rc_0", 2, "cr_t_0", 1000L, "fav_0", false, "im_pa_0", "", "av_cr_0", "generic/generic1", "un_cr_0", "amy", "uid_c_0", 7};
	}

	List<ThreadCard> cards()
	{
		List<ThreadCard> out = new ArrayList<>();
		// The private cards list can hold inactive cards; only active ones count as shown, kept in
		// list order.
		for (ThreadCard c : ReflectionHelpers.<List<ThreadCard>>getField(wall.cardTable, "cards")) if (c.isActive()) out.add(c);
		return out;
	}

	List<String> cardNames()
	{
		List<String> out = new ArrayList<>();
		for (ThreadCard c : cards()) out.add(c.thread.getName());
		return out;
	}

	List<SlideWallPost> postSlides()
	{
		List<SlideWallPost> out = new ArrayList<>();
		// threadPane can hold other slide kinds; only SlideWallPost ones are kept, in pane order.
		for (SlideBase s : wall.threadPane.slideBases) if (s instanceof SlideWallPost) out.add((SlideWallPost) s);
		return out;
	}

	List<String> postTitles()
	{
		List<String> out = new ArrayList<>();
		for (SlideWallPost s : postSlides()) out.add(s.title);
		return out;
	}

	/**
	 * The device's part of picking a picture: upload rights granted, the gallery the app starts
	 * returns a picture of the media store (a content provider standing in for it), the app
	 * comes back to the front; then the editor: rotate, okay.
	 */
	void pickAndEditPicture() throws Exception
	{
		// Granting rights makes the app start ACTION_PICK for result; the request code must be
		// 1055 for the result below to reach it.
		app.reply("$General.checkUploadRights", "success", true);
		ShadowActivity.IntentForResult pick = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1055, pick.requestCode);

		// A 64 by 48 PNG in the cache dir is the file the provider's DATA column points to.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		Gallery.path = picture.getAbsolutePath();
		// Gallery, registered under MediaStore.AUTHORITY, answers the app's query for the returned
		// content URI.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// The activity is paused and stopped before the result arrives and restarted and resumed
		// after it, as when returning from the gallery app.
		app.controller.pause().stop();
		shadowOf(app.activity).receiveResult(pick.intent, Activity.RESULT_OK,
			new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		app.controller.restart().resume();

		ImageEditorFragment editor = app.awaitOpen(FragmentStateType.IMAGE_EDITOR);
		SlideImageUploaded slide = (SlideImageUploaded) editor.imageUploadedPane.slideBases.get(0);
		// rotateLeft sets the uploader's orientation to 90; okay closes the editor, after which
		// the form shows the selected picture.
		app.tap(ReflectionHelpers.getField(slide, "rotateLeft"));
		assertEquals(90, app.engine().assetUploader.getCurrentPicOrientation());
		app.tap(ReflectionHelpers.getField(slide, "okay"));
		assertTrue(app.runUntil(() -> !editor.fullyOpen && !editor.opening, 2000));
	}

	/** The media store's answer for the picked picture: its file and orientation. */
	public static class Gallery extends ContentProvider
	{
		/**
		 * Static, so the provider instance Robolectric creates reads the path the test sets.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Every query gets one row, orientation 0 and the file path, whatever the URI,
			// projection or selection.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATA});
			c.addRow(new Object[] {0, path});
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Runs frames while background work (HTTP) takes real time. */
	boolean waitReal(BooleanSupplier condition) throws InterruptedException
	{
		// At most 500 rounds of one 16 ms frame plus a 10 ms sleep, about five seconds of real
		// time; the condition is checked once more after the loop.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			app.run(16);
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}
}
