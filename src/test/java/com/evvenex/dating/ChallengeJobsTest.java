package com.evvenex.dating;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvenex.dating.challenge.Screen305;
import com.evvenex.dating.challenge.Screen335_Pic;
import com.evvenex.dating.challenge.Screen350;
import com.evvenex.dating.challenge.WeeklyChallengeActivity;
import com.evvenex.dating.challenge.WeeklyChallengeSendActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C8: the weekly challenge, answered with a picture or a clip, and the answers. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobsTest {

	private AppHost host = new AppHost();

	/** The phone's player for any sound or clip (the push's alert too). */
	@Before
	public void phone() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Registers a user with a nickname, logged in, and returns the id. */
	static String user(String name) throws Exception {
		String id = AppHost.call("register", "email", name + "@example.com", "password", "secret123").getString("id");
		AppHost.call("regpers", "id", id, "sname", name, "firstname", name, "lastname", "L", "gender", "0");
		AppHost.call("put_loggedin", "id", id, "loggedin", "1");
		return id;
	}

	/** Another user who has answered this week's challenge with a picture (or a clip), media on S3. */
	static String answered(String name, boolean pict) throws Exception {
		String id = user(name);
		String chid = AppHost.call("ch_getnew", "id", id).getString("chid");
		AppHost.call("ch_putnew", "id", id, "chid", chid, "note", "", "pict", "" + pict);
		AppHost.putS3(id + "/mypicture.jpg", AppHost.jpeg(32, 32));
		AppHost.putS3(id + "/" + chid + "/chthumb.jpg", AppHost.jpeg(24, 24));
		AppHost.putS3(id + "/" + chid + (pict ? "/chpicture.jpg" : "/chvideo.mp4"), pict ? AppHost.jpeg(48, 48) : new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
		return id;
	}

	/** The device's user: logged in, the app open on its main menu. */
	String me() throws Exception {
		String name = "chme" + System.nanoTime();
		String id = user(name);
		AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE).edit()
				.putString("id", id).putString("sname", name).commit();
		assertEquals(MainMenuActivity.class, host.launch(Screen001.class).getClass());
		return id;
	}

	Activity click(int id) {
		host.current().findViewById(id).performClick();
		return host.settle();
	}

	/** Lets the app run, the clock included, until the check gives a value (not null, not false). */
	<T> T until(Callable<T> check) throws Exception {
		return host.until(Duration.ofMillis(500), check);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static JSONObject myFirstAnswer(String id) throws Exception {
		JSONArray mine = AppHost.call("ch_getall", "id", id).getJSONArray("id");
		return mine.length() == 0 ? null : mine.getJSONObject(0);
	}

	/** From the main menu to this week's challenge; returns its id. */
	String weekly(String id) throws Exception {
		assertEquals(Screen305.class, click(R.id.challengeButton).getClass());
		Activity weekly = click(R.id.btnViewChallengeWeekly);
		assertEquals(WeeklyChallengeActivity.class, weekly.getClass());
		JSONObject ch = AppHost.call("ch_getnew", "id", id);
		assertEquals(ch.getString("chal"), text(weekly, R.id.chText));
		return ch.getString("chid");
	}

	/** On Screen335_Pic: the user shoots, sees the picture and taps Done. */
	Activity shootAndDone() {
		click(R.id.recordButton);
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.preview_image).getVisibility());
		return click(R.id.okButton);
	}

	@Test
	public void c1_seeThisWeeksChallenge() throws Exception {
		weekly(me());
	}

	/** From the main menu, answers this week's challenge with a picture and posts it; ends on the hub. */
	String answerWithAPicture(String id) throws Exception {
		String chid = weekly(id);
		assertEquals(Screen335_Pic.class, click(R.id.makePhoto).getClass());
		assertEquals(WeeklyChallengeSendActivity.class, shootAndDone().getClass());
		click(R.id.postButton);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnViewChallenges).performClick();
		assertEquals(Screen305.class, host.settle().getClass());
		return chid;
	}

	@Test
	public void c2_answerWithAPicture() throws Exception {
		String id = me();
		String chid = answerWithAPicture(id);
		JSONObject answer = myFirstAnswer(id);
		assertEquals(chid, answer.getString("_id"));
		assertTrue(answer.getBoolean("pict"));
		assertNotNull(AppHost.s3(id + "/" + chid + "/chpicture.jpg"));
		assertNotNull(AppHost.s3(id + "/" + chid + "/chthumb.jpg"));
	}

	/** From the main menu, answers this week's challenge with a clip, plays it back and posts it; ends on the hub. */
	String answerWithAClip(String id) throws Exception {
		String chid = weekly(id);
		assertEquals(Screen012.class, click(R.id.makeClip).getClass());
		click(R.id.recordButton);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Activity send = click(R.id.btnDone);
		assertEquals(WeeklyChallengeSendActivity.class, send.getClass());
		click(R.id.playButton);
		assertEquals(View.VISIBLE, send.findViewById(R.id.video).getVisibility());
		click(R.id.postButton);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnViewChallenges).performClick();
		assertEquals(Screen305.class, host.settle().getClass());
		return chid;
	}

	/** An answer's page shows the clip's thumbnail with a play button, and a tap on it plays the clip. */
	void tapPlaysTheClip(View page, String clip) throws Exception {
		until(() -> page.findViewById(R.id.ivPlayButton).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.imageContainer).performClick();
		Activity video = host.settle();
		assertEquals(VideoViewActivity.class, video.getClass());
		ShadowVideoView player = shadowOf((VideoView) ((ViewGroup) video.findViewById(R.id.player)).getChildAt(0));
		assertTrue(player.getVideoURIString().contains(clip));
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}

	@Test
	public void c3_answerWithAClip() throws Exception {
		String id = me();
		String chid = answerWithAClip(id);
		JSONObject answer = myFirstAnswer(id);
		assertEquals(chid, answer.getString("_id"));
		assertTrue(!answer.getBoolean("pict"));
		assertNotNull(AppHost.s3(id + "/" + chid + "/chvideo.mp4"));
		assertNull(AppHost.s3(id + "/" + chid + "/chpicture.jpg"));
		assertNull(ChatJobsTest.notification(2));
		Activity mine = click(R.id.btnViewMyAnswers);
		tapPlaysTheClip(((ViewPager) mine.findViewById(R.id.pager)).findViewWithTag(0), id + "/" + chid + "/chvideo.mp4");
	}

	@Test
	public void c4_editTheAnswerBeforePosting() throws Exception {
		String id = me();
		String chid = weekly(id);
		click(R.id.makePhoto);
		shootAndDone();
		Activity edit = click(R.id.editButton);
		assertEquals(Screen335_Pic.class, edit.getClass());
		// the stored picture comes back for review; the user takes another one
		assertEquals(View.VISIBLE, edit.findViewById(R.id.preview_image).getVisibility());
		click(R.id.recordButton);
		// this time with the back camera: the flip button turns the preview to it
		click(R.id.okButton);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, CameraOnDevice.openFacing());
		assertEquals(WeeklyChallengeSendActivity.class, shootAndDone().getClass());
		click(R.id.postButton);
		// the second picture is posted: the back camera's 640x480 shot, turned by its sensor's 90 degrees
		byte[] posted = AppHost.s3(id + "/" + chid + "/chpicture.jpg");
		Bitmap picture = BitmapFactory.decodeByteArray(posted, 0, posted.length);
		assertEquals(480, picture.getWidth());
		assertEquals(640, picture.getHeight());
	}

	@Test
	public void c5_viewOthersAnswers() throws Exception {
		// a user answers with a clip on this device; the app ends, and another user opens it
		String clip = me();
		answerWithAClip(clip);
		String pic = answered("chpic" + System.nanoTime(), true);
		host = new AppHost();
		me();
		click(R.id.challengeButton);
		OthersAnswersActivity others = (OthersAnswersActivity) click(R.id.btnViewOthersAnswers);
		assertEquals(pic, others.answerList.get(0).getUserID());
		assertEquals(clip, others.answerList.get(1).getUserID());
		assertTrue(text(others, R.id.tvUsername).startsWith("chpic"));
		until(() -> others.answerList.get(0).getChallengePhotoPath() != null && others.answerList.get(1).getChallengePhotoPath() != null);
		String chid = others.answerList.get(0).get_id();

		Activity photo = click(R.id.imageContainer);
		assertEquals(PhotoViewActivity.class, photo.getClass());
		assertNotNull(((ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
		photo.onBackPressed();
		host.settle();
		// paged to the last answer and back to the first, the forward arrow shows again
		others.viewPager.setCurrentItem(others.answerList.size() - 1);
		others.viewPager.setCurrentItem(0);
		assertEquals(View.VISIBLE, others.findViewById(R.id.ivBtnForward).getVisibility());
		click(R.id.ivBtnForward);
		assertTrue(text(others, R.id.tvUsername).startsWith("chme"));
		tapPlaysTheClip(others.viewPager.findViewWithTag(1), clip + "/" + chid + "/chvideo.mp4");
		assertEquals(1, AppHost.call("ch_getone", "id", pic, "myid", pic, "chid", chid, "views", "true").getInt("views"));
		assertEquals(1, AppHost.call("ch_getone", "id", clip, "myid", clip, "chid", chid, "views", "true").getInt("views"));
	}

	@Test
	public void c6_viewMyAnswers() throws Exception {
		String id = me();
		String chid = answerWithAPicture(id);
		MyAnswersActivity mine = (MyAnswersActivity) click(R.id.btnViewMyAnswers);
		assertEquals(AppHost.call("ch_getnew", "id", id).getString("chal"), text(mine, R.id.tvChallengeName));
		assertEquals(chid, mine.answerList.get(0).get_id());
		until(() -> mine.answerList.get(0).getChallengePhotoPath());
		Activity photo = click(R.id.imageContainer);
		assertEquals(PhotoViewActivity.class, photo.getClass());
		assertNotNull(((ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
	}

	@Test
	public void c7_deleteMyAnswerAndSeeWhoAnswered() throws Exception {
		String name = "chwho" + System.nanoTime();
		answered(name, true);
		String id = me();
		answerWithAPicture(id);
		// the list of my answers stays with the app when I leave it
		click(R.id.btnViewMyAnswers).onBackPressed();
		Activity carousel = host.launch(new Intent(AppHost.application(), Screen350.class).putExtra("c_mychal", true));
		assertEquals(Screen350.class, carousel.getClass());
		Activity who = click(R.id.leftButton);
		assertTrue(who != carousel);
		assertEquals(name, text(who, R.id.tvUsername));
		who.onBackPressed();
		assertEquals(carousel, host.settle());
		click(R.id.rightButton);
		ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
		assertEquals(Screen305.class, host.settle().getClass());
		assertNull(myFirstAnswer(id));
	}

	@Test
	public void c8_newChallengePushOpensTheHub() throws Exception {
		String id = me();
		answered("chpush" + System.nanoTime(), true);
		assertTrue(host.deliverPushes(id) > 0);
		Notification alert = shadowOf(notifications()).getNotification(5);
		assertEquals(AppHost.application().getString(R.string.newchalevent), shadowOf(alert).getContentText());
		alert.contentIntent.send();
		assertEquals(Screen305.class, host.settle().getClass());
	}

	static NotificationManager notifications() {
		return (NotificationManager) AppHost.application().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// ---------------------------------------------------------------- the rules the jobs rest on

	@Test
	public void hubSaysWhenIHaveNoAnswersYet() throws Exception {
		me();
		Activity hub = click(R.id.challengeButton);
		assertEquals(hub, click(R.id.btnViewMyAnswers));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(hub.getString(R.string.nomychallenges), ((TextView) dialog.findViewById(R.id.result)).getText().toString());
	}

	@Test
	public void answerScreensWithNoAnswersOpenEmpty() throws Exception {
		String id = me();
		// the server's reply when there is no answer to show: a count of zero
		((AppVar) AppHost.application()).set_json_object(AppHost.call("ch_getall", "id", id));
		for (Class<? extends Activity> screen : Arrays.asList(MyAnswersActivity.class, OthersAnswersActivity.class)) {
			Activity empty = host.launch(screen);
			assertEquals(screen, empty.getClass());
			assertEquals(View.GONE, empty.findViewById(R.id.layoutLoading).getVisibility());
		}
	}

	/** The carousel of others' answers: the delete button takes the first out, and the card and a tap follow the answer now shown. */
	@Test
	public void carouselFollowsTheAnswerShownAfterOneIsTakenOut() throws Exception {
		String clip = answered("chclip" + System.nanoTime(), false);
		answered("chpict" + System.nanoTime(), true);
		String id = me();
		String chid = AppHost.call("ch_getnew", "id", id).getString("chid");
		AppHost.call("ch_putnew", "id", id, "chid", chid, "note", "", "pict", "true");
		((AppVar) AppHost.application()).set_json_object(AppHost.call("ch_getall", "id", id));
		host.launch(new Intent(AppHost.application(), Screen350.class).putExtra("c_mychal", true));
		Activity others = click(R.id.leftButton);
		// newest first: the picture, then the clip
		click(R.id.rightButton);
		ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
		host.settle();
		assertTrue(text(others, R.id.tvUsername).startsWith("chclip"));
		((AdapterView<?>) ((ViewGroup) others.findViewById(R.id.spinner)).getChildAt(0)).performItemClick(null, 0, 0);
		Activity video = host.settle();
		assertEquals(VideoViewActivity.class, video.getClass());
		ShadowVideoView player = shadowOf((VideoView) ((ViewGroup) video.findViewById(R.id.player)).getChildAt(0));
		assertTrue(player.getVideoURIString().contains(clip + "/" + chid + "/chvideo.mp4"));
	}

	@Test
	public void challengePushForAnotherUserIsDroppedAndTheOpenHubLightsUpInstead() throws Exception {
		String id = me();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(AppHost.application().getPackageName())
				.putExtra("id", user("chfrom" + System.nanoTime())).putExtra("rec", user("chrec" + System.nanoTime()))
				.putExtra("message", "x").putExtra("date", "2026-12-17T08:00:00.000Z").putExtra("type", "5");
		AppHost.application().sendBroadcast(push);
		host.settle();
		assertNull(shadowOf(notifications()).getNotification(5));

		Activity hub = click(R.id.challengeButton);
		assertNull(((ImageView) hub.findViewById(R.id.othersButton)).getDrawable());
		answered("chnew" + System.nanoTime(), true);
		assertTrue(host.deliverPushes(id) > 0);
		assertNotNull(((ImageView) hub.findViewById(R.id.othersButton)).getDrawable());
		assertNull(shadowOf(notifications()).getNotification(5));
	}

	@Test
	public void clipAnswerCanBeRecordedAgainBeforePosting() throws Exception {
		String id = me();
		String chid = weekly(id);
		click(R.id.makeClip);
		click(R.id.recordButton);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		click(R.id.btnDone);
		Activity again = click(R.id.editButton);
		assertEquals(Screen012.class, again.getClass());
		click(R.id.recordButton);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		click(R.id.recordButton);
		assertEquals(WeeklyChallengeSendActivity.class, click(R.id.btnDone).getClass());
		click(R.id.postButton);
		// the stand-in camera writes a take's length in milliseconds at the end of the clip
		byte[] clip = AppHost.s3(id + "/" + chid + "/chvideo.mp4");
		long length = java.nio.ByteBuffer.wrap(clip, clip.length - 8, 8).getLong();
		assertTrue("the second, shorter take is posted: " + length, length < 5000);
	}

	@Test
	public void pictureScreenOnAPhoneWithoutCameraGoesBackToTheHub() throws Exception {
		ShadowCamera.clearCameraInfo();
		weekly(me());
		Activity camera = click(R.id.makePhoto);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(camera.getString(R.string.camera_error), ((TextView) dialog.findViewById(R.id.result)).getText().toString());
		dialog.dismiss();
		assertEquals(Screen305.class, host.settle().getClass());
	}

	@Test
	public void pictureScreenWithoutItsFolderSaysSoAndGoesBackToTheHub() throws Exception {
		String id = me();
		// a file stands where the user's picture folder would go
		assertTrue(new File(AppHost.application().getFilesDir(), id).createNewFile());
		weekly(id);
		Activity camera = click(R.id.makePhoto);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(camera.getString(R.string.picture_error), ((TextView) dialog.findViewById(R.id.result)).getText().toString());
		dialog.findViewById(R.id.right_button).performClick();
		assertEquals(Screen305.class, host.settle().getClass());
	}
}
