package com.evvenex.dating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenex.dating.challenge.Screen350;
import com.evvenex.dating.chat.ChatAndPlayActivity;
import com.evvenex.dating.database.LoadPictures_ABCD;
import com.evvenex.dating.database.LoadPictures_Challenges;
import com.evvenex.dating.slider.PictureView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue #14 (jobs.md F7, section 4): the legacy four-tile hub, its tile screens on ScreenABCD, Screen420 and the old answers carousel. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

	private final AppHost host = new AppHost();

	/**
	 * Closes the screens left open, so none stays registered on the app's bus for the next test. A
	 * tile screen that finishes in onCreate is still resumed by Robolectric, unlike on a device, so
	 * what fails while closing is not the test's concern.
	 */
	@After
	public void closeScreens() {
		for (int i = 0; i < 10 && host.current() != null; i++) {
			try {
				host.current().finish();
				host.settle();
			} catch (RuntimeException resumedAfterFinish) {
				// the next round closes what is left
			}
		}
	}

	/** A registered, logged-in user with a complete profile, made as another device would. */
	static String user(String tag) throws Exception {
		long n = System.nanoTime();
		String id = AppHost.call("register", "email", tag + n + "@example.com", "password", "secret123").getString("id");
		AppHost.call("regpers", "id", id, "firstname", tag, "lastname", "L", "sname", tag + n, "gender", "1", "marital", "0",
				"height", "1700", "dob", "1990-01-01T00:00:00.000Z", "phone", "1");
		AppHost.call("put_loggedin", "id", id, "loggedin", "1");
		return id;
	}

	/** The user of this device, logged in and registered for pushes as Screen001 leaves it. */
	static String me() throws Exception {
		String id = user("me");
		AppHost.call("set_gcmid", "id", id, "gcmid", "gcm-" + id);
		AppHost.call("regpref", "id", id, "minage", "18", "maxage", "99", "partner", "2");
		AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE).edit().putString("id", id)
				.putInt("loggedin", 1).putBoolean("chat_enabled", true).putBoolean("help030", true).putBoolean("help060", true).commit();
		return id;
	}

	static void state(String from, String to, int smstate, int truthordare) throws Exception {
		AppHost.call("save_state", "id", from, "contactid", to, "smstate", String.valueOf(smstate), "truthordare",
				String.valueOf(truthordare), "chinvite", "0", "comment", "from " + from);
	}

	/** Lets the app's clock run while the bottle spins, until the hub has jumped to a tile screen. */
	Activity spin(Activity hub) throws Exception {
		AppVar app = (AppVar) AppHost.application();
		app.set_json_060(null);
		hub.findViewById(R.id.rotateButton).performClick();
		// The players of the landing tile arrive while the bottle starts turning; it stops, and the tile screen opens.
		host.until(Duration.ZERO, app::get_json_060);
		return host.until(Duration.ofMillis(500), () -> host.current() == hub ? null : host.current());
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void dismiss() {
		dialog().findViewById(R.id.right_button).performClick();
		host.settle();
	}

	/** The contact's video ends playing in the tile screen's video view. */
	static ShadowVideoView played(ScreenABCD screen) {
		screen.coverFlow.performItemClick(null, screen.current_item, screen.current_item);
		ShadowVideoView player = shadowOf(screen.video);
		player.getOnCompletionListener().onCompletion(null);
		return player;
	}

	static PictureView carousel(Activity screen) {
		return (PictureView) ((ViewGroup) screen.findViewById(R.id.spinner)).getChildAt(0);
	}

	/** The size ("37x29") of the loaded picture that a screen's carousel shows at a position, or "" for none. */
	static String shown(Activity screen, int position) {
		View item = carousel(screen).getChildAt(position - carousel(screen).getFirstVisiblePosition());
		Drawable picture = item == null ? null : ((ImageView) item.findViewById(100)).getDrawable();
		return picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap().getWidth() + "x" + ((BitmapDrawable) picture).getBitmap().getHeight() : "";
	}

	/**
	 * Once the screen shows the 37x29 picture, its pictures load once more as it loads them, now
	 * onto the laid-out carousel (the screen's own load may end before the carousel is laid out);
	 * the picture then shows on the second item only.
	 */
	void pictureOnSecondItemOnly(Activity screen, Function<PictureView, AsyncTask<JSONObject, String, Void>> loader, JSONObject list) throws Exception {
		host.until(Duration.ofMillis(500), () -> shown(screen, 0).equals("37x29") || shown(screen, 1).equals("37x29"));
		loader.apply(carousel(screen)).execute(list);
		host.settle();
		assertEquals("37x29", shown(screen, 1));
		assertNotEquals("37x29", shown(screen, 0));
	}

	static JSONObject find(JSONArray list, String id) throws Exception {
		for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getString("_id").equals(id)) return list.getJSONObject(i);
		return null;
	}

	// get_060 fills the tiles, get_count polls them every 12 s, and a spin loads the landing tile's players (get_players with pos).
	@Test
	public void hubCountsTheTilesAndSpinsToTheAskScreen() throws Exception {
		String me = me(), asker = user("asker"), second = user("second");
		state(asker, me, 1, 0);
		Activity hub = host.launch(Screen060Backup.class);
		assertEquals("1", text(hub, R.id.tile_b_circle));
		state(second, me, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		host.settle();
		assertEquals("2", text(hub, R.id.tile_b_circle));

		Activity ask = spin(hub);
		assertEquals(Screen010_B.class, ask.getClass());
		JSONArray players = ((AppVar) AppHost.application()).get_json_060().getJSONArray("id");
		assertEquals(2, players.length());
		String first = players.getJSONObject(0).getJSONObject("user").getString("_id");
		assertTrue(first.equals(asker) ? players.toString().contains(second) : first.equals(second) && players.toString().contains(asker));
		assertEquals(players.getJSONObject(0).getJSONObject("user").getString("sname"), text(ask, R.id.abcdText));
	}

	// The hub's chat button asks get_chat_enabled: with a game played, the contacts open.
	@Test
	public void hubOpensTheChatOnceAGameWasPlayed() throws Exception {
		String me = me();
		state(user("player"), me, 5, 0);
		Activity hub = host.launch(Screen060Backup.class);
		// no unread chat, and a challenge not yet answered: each button shows its own state
		assertEquals(R.drawable.game_060_selector, shadowOf(((ImageView) hub.findViewById(R.id.chatButtonIV)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ch_060_new_selector, shadowOf(((ImageView) ((ViewGroup) hub.findViewById(R.id.challengeButton)).getChildAt(0)).getDrawable()).getCreatedFromResId());
		hub.findViewById(R.id.chatButton).performClick();
		assertEquals(ChatAndPlayActivity.class, host.settle().getClass());
	}

	@Test
	public void screen060SendsTheUserOnToTheMainMenu() throws Exception {
		me();
		assertEquals(MainMenuActivity.class, host.launch(Screen060.class).getClass());
	}

	// A tile screen loads each player's picture onto that player's item, also when the player before has none.
	@Test
	public void tileScreenShowsEachPictureOnItsOwnPlayer() throws Exception {
		String me = me();
		state(user("asker"), me, 1, 0);
		state(user("asker"), me, 1, 0);
		JSONObject players = AppHost.call("get_players", "id", me, "pos", "1");
		AppHost.putS3(players.getJSONArray("id").getJSONObject(1).getJSONObject("user").getString("_id") + "/mypicture.jpg", AppHost.jpeg(37, 29));
		((AppVar) AppHost.application()).set_json_060(players);
		pictureOnSecondItemOnly(host.launch(Screen010_B.class), flow -> new LoadPictures_ABCD(AppHost.application(), flow), players);
	}

	// Invite: the spin lands on the only tile with players, a; truth sends the request (save_state 1).
	@Test
	public void inviteScreenSendsATruthRequest() throws Exception {
		String me = me();
		user("invitee");
		Activity invite = spin(host.launch(Screen060Backup.class));
		assertEquals(Screen030_A.class, invite.getClass());
		String contact = ((AppVar) AppHost.application()).get_contactid();
		invite.findViewById(R.id.truthButton).performClick();
		host.settle();
		assertEquals(invite.getString(R.string.sendtruthreq), ((TextView) dialog().findViewById(R.id.result)).getText().toString());
		dismiss();
		assertEquals(MainMenuActivity.class, host.current().getClass());
		JSONObject request = find(AppHost.call("get_invites", "id", contact, "type", "1").getJSONArray("id"), me);
		assertEquals(0, request.getInt("truthordare"));
	}

	// Invite opened from the challenge screen (375): after a look at a profile (which sets 30), truth still sends a challenge invite.
	@Test
	public void inviteScreenFromTheChallengeSendsAChallengeInvite() throws Exception {
		String me = me();
		user("invitee");
		AppVar app = (AppVar) AppHost.application();
		app.set_json_060(AppHost.call("get_players", "id", me, "pos", "0", "contactid", ""));
		app.set_org_screen(375);
		ScreenABCD invite = (ScreenABCD) host.launch(Screen030_A.class);
		invite.coverFlow.performItemClick(null, invite.current_item, invite.current_item);
		host.settle();
		invite.onBackPressed();
		invite.findViewById(R.id.truthButton).performClick();
		host.settle();
		dismiss();
		assertEquals(1, find(AppHost.call("get_invites", "id", app.get_cid(), "type", "1").getJSONArray("id"), me).getInt("chinvite"));
	}

	// Invite without credits: the add button plays the commercial (get_com), whose end earns one (inc_invites).
	@Test
	public void inviteWithoutCreditsEarnsOneByTheCommercial() throws Exception {
		String me = me();
		for (int i = 0; i < 5; i++) state(me, user("spent"), 1, 0);
		user("invitee");
		assertEquals(0, AppHost.call("get_invite", "id", me).getInt("inv"));
		ScreenABCD invite = (ScreenABCD) spin(host.launch(Screen060Backup.class));
		assertEquals(View.VISIBLE, invite.addButton.getVisibility());
		invite.addButton.performClick();
		host.settle();
		ShadowVideoView player = shadowOf((android.widget.VideoView) invite.findViewById(R.id.videoArea).findViewById(R.id.video));
		assertTrue(player.getVideoURIString().contains("commercials/"));
		player.getOnCompletionListener().onCompletion(null);
		host.settle();
		assertEquals(1, AppHost.call("get_invite", "id", me).getInt("inv"));
		assertEquals(View.VISIBLE, invite.findViewById(R.id.truthButton).getVisibility());
	}

	// Ask, opened from a contact's chat for a wordplay game (get_one): the wand shows that game's ideas (get_sugg), rec opens the recorder for the asker.
	@Test
	public void askScreenSuggestsWordplayAndRecordsForTheAsker() throws Exception {
		String me = me(), asker = user("asker");
		state(asker, me, 1, 0);
		ChatAndPlayActivity chat = (ChatAndPlayActivity) host.launch(new Intent(AppHost.application(), ChatAndPlayActivity.class).putExtra("contactid", asker));
		chat.jump_game(1, asker);   // as the game panel's start button does
		Activity ask = host.settle();
		assertEquals(Screen010_B.class, ask.getClass());
		ask.findViewById(R.id.wandButton).performClick();
		host.settle();
		String ideas = ((TextView) dialog().findViewById(R.id.result)).getText().toString();
		assertTrue(ideas, ideas.contains("rhyme") || ideas.contains("pun") || ideas.contains("starts with"));
		dismiss();
		ask.findViewById(R.id.recButton).performClick();
		Activity recorder = host.settle();
		assertEquals(Screen012.class, recorder.getClass());
		assertEquals(asker, recorder.getIntent().getStringExtra("contactid"));
		assertEquals(1, recorder.getIntent().getIntExtra("game", 0));
	}

	// The ask screen's comment shows my name under my picture and the asker's under theirs.
	@Test
	public void askScreenCommentNamesEachPictureRightly() throws Exception {
		String me = me(), asker = user("asker");
		state(asker, me, 1, 0);
		AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE).edit().putString("sname", "myself").commit();
		ChatAndPlayActivity chat = (ChatAndPlayActivity) host.launch(new Intent(AppHost.application(), ChatAndPlayActivity.class).putExtra("contactid", asker));
		chat.jump_game(1, asker);
		Activity ask = host.settle();
		ask.findViewById(R.id.commenticon).performClick();
		host.settle();
		assertEquals("myself", text(ask, R.id.myname));
		assertEquals(text(ask, R.id.abcdText), text(ask, R.id.yourname));
	}

	// Reply: the contact's question video plays (<asker>/<me>/video.mp4); once seen, rec opens the recorder for them.
	@Test
	public void replyScreenPlaysTheQuestionThenRecordsTheReply() throws Exception {
		String me = me(), asker = user("asker");
		state(asker, me, 5, 0);
		ScreenABCD reply = (ScreenABCD) spin(host.launch(Screen060Backup.class));
		assertEquals(Screen014_C.class, reply.getClass());
		assertTrue(played(reply).getVideoURIString().contains(asker + "/" + me + "/video.mp4"));
		reply.findViewById(R.id.recButton).performClick();
		Activity recorder = host.settle();
		assertEquals(Screen012.class, recorder.getClass());
		assertEquals(asker, recorder.getIntent().getStringExtra("contactid"));
	}

	// Rate: after the answer video, done, then dare with a comment starts the next round (save_state 1).
	@Test
	public void rateScreenStartsANewRoundWithACommentedDare() throws Exception {
		String me = me(), player = user("player");
		state(me, player, 5, 0);
		state(player, me, 3, -1);
		ScreenABCD rate = (ScreenABCD) spin(host.launch(Screen060Backup.class));
		assertEquals(Screen020_D.class, rate.getClass());
		played(rate);
		rate.findViewById(R.id.doneButton).performClick();
		rate.findViewById(R.id.dareButton).performClick();
		host.settle();
		View comment = rate.getFragmentManager().findFragmentByTag("COMMENT").getView();
		((EditText) comment.findViewById(R.id.edittext)).setText("sing loud");
		comment.findViewById(R.id.doneButton).performClick();
		host.settle();
		assertEquals(rate.getString(R.string.senddarereq), ((TextView) dialog().findViewById(R.id.result)).getText().toString());
		dismiss();
		assertEquals(MainMenuActivity.class, host.current().getClass());
		JSONObject game = find(AppHost.call("get_active_games", "id", player).getJSONArray("id"), me);
		assertEquals(1, game.getInt("smstate"));
		assertEquals(1, game.getInt("truthordare"));
		assertEquals("sing loud", game.getString("comment"));
	}

	// Manage: a marked player is blocked through IntentService_Block (block_user 2); with none left the screen closes.
	@Test
	public void askScreenBlocksAMarkedPlayer() throws Exception {
		String me = me(), asker = user("asker");
		state(asker, me, 1, 0);
		ScreenABCD ask = (ScreenABCD) spin(host.launch(Screen060Backup.class));
		ask.manageButton.performClick();
		host.settle();
		dialog().findViewById(R.id.right_button).performClick();
		ask.applyButton.performClick();
		assertEquals(MainMenuActivity.class, host.settle().getClass());
		JSONObject blocked = AppHost.call("get_blocked", "id", me).getJSONArray("id").getJSONObject(0).getJSONObject("user");
		assertEquals(asker, blocked.getString("_id"));
		assertEquals(2, blocked.getInt("blocked"));
	}

	// The texts screen edits a profile text and sends it (put_what), then returns to the profile.
	@Test
	public void textsScreenSavesAProfileText() throws Exception {
		String me = me();
		AppVar app = (AppVar) AppHost.application();
		app.set_game_screen(4102);
		app.set_org_screen(400);
		Activity texts = host.launch(Screen420.class);
		((EditText) texts.findViewById(R.id.edittext)).setText("kindness");
		texts.findViewById(R.id.doneButton).performClick();
		assertEquals(MyProfileEditActivity.class, host.settle().getClass());
		assertEquals("kindness", AppHost.call("get_contact", "id", me, "userid", me).getString("important"));
	}

	// Recreated (a rotation), the texts screen still edits the same profile text.
	@Test
	public void textsScreenKeepsItsFieldWhenRecreated() throws Exception {
		me();
		AppVar app = (AppVar) AppHost.application();
		app.set_game_screen(4101);
		app.set_org_screen(400);
		host.launch(Screen420.class);
		Activity texts = host.recreate();
		assertEquals(texts.getString(R.string.whatilike), text(texts, R.id.edittitle));
	}

	// The answers carousel shows who else answered my challenge (ch_getallusers) and deletes my answer (ch_delete).
	@Test
	public void answersCarouselShowsOthersAnswersAndDeletesMine() throws Exception {
		String me = me(), other = user("other");
		String chid = AppHost.call("ch_getnew", "id", me).getString("chid");
		AppHost.call("ch_putnew", "id", me, "chid", chid, "note", "mine", "pict", "true");
		AppHost.call("ch_putnew", "id", other, "chid", chid, "note", "theirs", "pict", "true");
		((AppVar) AppHost.application()).set_json_object(new JSONObject(AppHost.call("ch_getall", "id", me).toString()));
		Activity mine = host.launch(new Intent(AppHost.application(), Screen350.class).putExtra("c_mychal", true));
		mine.findViewById(R.id.leftButton).performClick();
		Activity others = host.settle();
		assertTrue(others != mine && others instanceof Screen350);
		assertEquals(other, ((AppVar) AppHost.application()).get_json_object2().getJSONArray("id").getJSONObject(0).getString("id"));
		others.onBackPressed();
		assertEquals(mine, host.settle());

		mine.findViewById(R.id.rightButton).performClick();
		dialog().findViewById(R.id.left_button).performClick();
		host.settle();
		assertEquals(0, AppHost.call("ch_getall", "id", me).getInt("count"));
	}

	// The answers carousel loads each answer's thumbnail onto that answer's item, also when the answer before has none.
	@Test
	public void answersCarouselShowsEachThumbnailOnItsOwnAnswer() throws Exception {
		String me = me();
		String chid = AppHost.call("ch_getnew", "id", me).getString("chid");
		AppHost.call("ch_putnew", "id", user("other"), "chid", chid, "note", "", "pict", "true");
		AppHost.call("ch_putnew", "id", user("other"), "chid", chid, "note", "", "pict", "true");
		JSONObject answers = AppHost.call("ch_getallusers", "id", me, "chid", chid);
		AppHost.putS3(answers.getJSONArray("id").getJSONObject(1).getString("id") + "/" + chid + "/chthumb.jpg", AppHost.jpeg(37, 29));
		((AppVar) AppHost.application()).set_json_object2(answers);
		pictureOnSecondItemOnly(host.launch(new Intent(AppHost.application(), Screen350.class).putExtra("c_mychal", true).putExtra("c_others", true)),
				flow -> new LoadPictures_Challenges(AppHost.application(), flow), answers);
	}
}
