/*
 * Drives the match and truth-or-dare flows end to end through the app's screens and checks both
 * what they show and what the backend then reports. Each test registers throwaway accounts through
 * AppHost.call, logs the device user in with startMe and clicks through the activities and dialogs
 * that host.current() and dialog() expose. Game positions are set directly on the backend with
 * state instead of being played out, and until then lets the app run until the screen catches up.
 * Every account id goes into made, so closeAccounts removes it after the test. startMe must run
 * before anything that reads me or myEmail.
 */
package com.evvenex.dating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.database.IntentService_Video;
import com.evvenex.dating.help.DialogAnswerSent;
import com.evvenex.dating.help.DialogCreditsInfo;
import com.evvenex.dating.help.DialogFoundMatch;
import com.evvenex.dating.help.DialogRoundComplete;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1-B12: matches and the truth-or-dare game, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

	/** All users here are this old and look for this age only, which keeps other tests' users out of the matches. */
	private static final int AGE = 94;

	/**
	 * A new host comes with each test instance; click, until and the screen helpers all read its
	 * current() activity.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Filled by user right after each register call, so an account is deleted even when a later
	 * setup step or assertion fails.
	 */
	private final List<String> made = new ArrayList<>();
	/**
	 * Backend id of the device user; only set by startMe, so tests call startMe before passing it
	 * to state or game.
	 */
	private String me;
	/**
	 * Kept so the gating test can fetch the verification mail of the device user after startMe has
	 * made the account.
	 */
	private String myEmail;

	@After
	public void closeAccounts() throws Exception {
		// Runs after every test, pass or fail, deleting accounts in the order they were created.
		for (String id : made) AppHost.call("del_account", "id", id);
	}

	/** Registers a complete, logged-in user of the given gender at a place; verified through the mail link if asked. */
	String user(String name, int gender, String city, double lat, double lon, boolean verified) throws Exception {
		// Callers pass nicknames from unique, so every call in a run gets its own address.
		String email = name.toLowerCase() + "@example.com";
		String id = AppHost.call("register", "email", email, "password", "secret123").getString("id");
		made.add(id);
		// Birth date AGE years and 30 days ago at midnight UTC, so the user is already AGE today
		// and stays that age for the rest of the run.
		String dob = LocalDate.now().minusYears(AGE).minusDays(30) + "T00:00:00.000Z";
		AppHost.call("regpers", "id", id, "firstname", name, "lastname", "Tester", "sname", name, "gender", "" + gender,
				"dob", dob, "marital", "0", "height", "1700", "phone", "");
		AppHost.call("regaddr", "id", id, "city", city, "state", "", "country", "usa");
		AppHost.call("privacy", "id", id, "privacy", "1", "pccode", "usa");
		AppHost.call("put_loggedin", "id", id, "loggedin", "1");
		AppHost.call("put_gps", "id", id, "lat", "" + lat, "lon", "" + lon);
		// With min and max age both AGE, only this class's users can match. The partner gender is
		// flipped: gender 0 gives partner 1 and gender 1 gives partner 0.
		AppHost.call("regpref", "id", id, "minage", "" + AGE, "maxage", "" + AGE, "partner", "" + (1 - gender));
		if (verified) {
			AppHost.call("validateemail", "id", id, "email", email);
			// Reads the first mail the backend sent to this address through the test hook and
			// takes its link.
			String link = new JSONArray(AppHost.hook("mail", "to", email)).getJSONObject(0).getString("link");
			// The token is everything after "token=" (6 characters), e.g. a link ending in
			// "?token=abc" submits "abc".
			AppHost.hook("verify", "token", link.substring(link.indexOf("token=") + 6));
		}
		return id;
	}

	/** Another user, a woman in Boston; her nickname is the given name with a unique number. */
	String other(String name) throws Exception {
		// Women in Boston, verified. Tests expect the device user in Cambridge to see them as
		// "Boston, 4km".
		return user(name, 1, "boston", 42.36, -71.06, true);
	}

	static String unique(String name) {
		// The nanoTime suffix keeps names, and therefore emails, different between calls in one
		// run.
		return name + System.nanoTime();
	}

	/** The user on the device, started logged in (as StartupTest does): the app opens on the main menu. */
	Activity startMe(boolean verified) throws Exception {
		String name = unique("Max");
		myEmail = name.toLowerCase() + "@example.com";
		// The device user is a man (gender 0), so the partner rule makes the women from other his
		// matches.
		me = user(name, 0, "cambridge", 42.37, -71.11, verified);
		// The GPS fix uses the same coordinates as the stored position, so distances shown on
		// screen are measured from Cambridge.
		AppHost.gpsFix(42.37, -71.11, 20);
		// commit writes synchronously, so the id is stored before Screen001 starts and can treat
		// the user as logged in.
		AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE).edit().putString("id", me).commit();
		host.launch(Screen001.class);
		// Waits until the startup screens have moved on to the main menu and returns that
		// activity.
		return until(() -> host.current() instanceof MainMenuActivity ? host.current() : null);
	}

	/** Lets the app run, the clock included, until the check gives a value (not null, not false). */
	<T> T until(Callable<T> check) throws Exception {
		// Moving the main looper's clock forward 500 ms first lets delayed posts such as timers
		// and loading steps fire before the check is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		host.settle();
		return host.until(Duration.ofMillis(500), check);
	}

	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so until(this::dialog) waits for one that is actually
		// on screen.
		return d != null && d.isShowing() ? d : null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static View root(Object screen) {
		// Activities and dialogs are both searched from their window's decor view; any other
		// object fails the cast.
		return screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : ((Dialog) screen).getWindow().getDecorView();
	}

	static String text(Object screen, int id) {
		return text(root(screen), id);
	}

	void click(Object screen, int id) {
		click(root(screen), id);
	}

	void click(View root, int id) {
		root.findViewById(id).performClick();
		// Settling after the click lets its effects, such as a new activity or dialog, happen
		// before the caller reads host.current() or dialog().
		host.settle();
	}

	/** Sends a backend save_state as the user "from" would: "to" ends in smstate s (server-protocol.md 3.3). */
	static void state(String from, String to, int s, int truthordare) throws Exception {
		// chinvite is always 0 and comment always empty here; only the two users, the smstate and
		// the game type vary.
		AppHost.call("save_state", "id", from, "contactid", to, "smstate", "" + s, "truthordare", "" + truthordare, "chinvite", "0", "comment", "");
	}

	/** The viewer's active game with the other user, as the server lists it, or null. */
	static JSONObject game(String viewer, String other) throws Exception {
		// The server returns its list of games under the key "id"; each entry names the other
		// player in its own "id" field.
		JSONArray games = AppHost.call("get_active_games", "id", viewer).getJSONArray("id");
		for (int i = 0; i < games.length(); i++) if (games.getJSONObject(i).getString("id").equals(other)) return games.getJSONObject(i);
		// Null when no entry names the other user, which b12 relies on after deleting a game.
		return null;
	}

	static int invites(String viewer, int type) throws Exception {
		// Counts the entries the server lists under "id" for this invite type.
		return AppHost.call("get_invites", "id", viewer, "type", "" + type).getJSONArray("id").length();
	}

	/** The names in a request or game list as it shows them now. */
	static List<String> names(Activity screen) {
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.listView);
		List<String> out = new ArrayList<>();
		// Only rows that are currently laid out as children are read, not every adapter item, so
		// rows off screen are left out.
		for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.tvActiveGameUsername));
		return out;
	}

	static boolean shows(Activity screen, String... expected) {
		// Compared as sets, so order and duplicates don't matter: shown names [A, A, B] match
		// expected A, B.
		return new HashSet<>(names(screen)).equals(new HashSet<>(Arrays.asList(expected)));
	}

	/** The list row that shows this user, once it does. */
	View row(Activity screen, String name) throws Exception {
		return until(() -> {
			RecyclerView list = (RecyclerView) screen.findViewById(R.id.listView);
			for (int i = 0; i < list.getChildCount(); i++) {
				// Returns the row view itself, so callers can click a button inside that row.
				if (name.equals(text(list.getChildAt(i), R.id.tvActiveGameUsername))) return list.getChildAt(i);
			}
			return null;
		});
	}

	/** Main menu, Requests, then one of the hub's three lists. */
	Activity requests(Activity menu, int list) throws Exception {
		click(menu, R.id.btnViewRequests);
		Activity hub = host.current();
		// Checks the hub really opened before clicking one of its list buttons.
		assertEquals(RequestsActivity.class, hub.getClass());
		click(hub, list);
		return host.current();
	}

	/** Main menu, Matches, then the spin screen once its matches are loaded. */
	Activity spinScreen(Activity menu) throws Exception {
		click(menu, R.id.btnViewMatches);
		Activity spin = until(() -> host.current() instanceof MatchesSpinActivity ? host.current() : null);
		// Waits for the loading layout to hide, so the spin only starts once the matches are
		// there.
		until(() -> spin.findViewById(R.id.layoutLoading).getVisibility() != View.VISIBLE);
		return spin;
	}

	/** Spins the bottle and waits for the match dialog of the tile it lands on. */
	Dialog spinToMatch(Activity spin) throws Exception {
		click(spin, R.id.btnRotate);
		return until(() -> dialog() instanceof DialogFoundMatch ? dialog() : null);
	}

	/**
	 * On RecordResponseActivity: records with Screen012 until its 10 s timer runs out, sends the clip
	 * and returns the upload intent that Screen012 hands to IntentService_Video (which then runs).
	 */
	Intent recordAndSend(Activity record, boolean backCamera) throws Exception {
		click(record, R.id.btnRecordVideo);
		Activity camera = host.current();
		assertEquals(Screen012.class, camera.getClass());
		// One click on reverseButton switches to the back camera; b8 then expects the upload's
		// "cam" extra to be false.
		if (backCamera) click(camera, R.id.reverseButton);
		click(camera, R.id.recordButton);
		// Eleven seconds of looper time pass the 10 s recording timer, so the take ends on its
		// own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// Clicked without settling, so the started-service intent is read before the app settles
		// and the video service runs.
		root(camera).findViewById(R.id.btnDone).performClick();
		Intent upload = shadowOf(AppHost.application()).peekNextStartedService();
		// The upload is started by now; waiting here also lets the result dialog appear on the
		// record screen for the caller to check.
		until(() -> host.current() == record);
		return upload;
	}

	@Test
	public void b1SpinTheBottleShowsTheMatchItLandsOn() throws Exception {
		String ann = unique("Ann");
		other(ann);
		Dialog found = spinToMatch(spinScreen(startMe(true)));
		assertEquals(ann, text(found, R.id.tvMatchFoundUsername));
		// The distance comes from the device GPS fix in Cambridge and the Boston coordinates.
		assertEquals("Boston, 4km", text(found, R.id.tvMatchFoundLocation));
	}

	@Test
	public void b2BrowseMatchesShowsEachWithTownAndDistance() throws Exception {
		String ann = unique("Ann"), bea = unique("Bea");
		String annId = other(ann);
		user(bea, 1, "providence", 41.82, -71.41, true);
		Activity menu = startMe(true);
		// Ann's phone uploads her picture as the app does (S135).
		File picture = new File(AppHost.application().getCacheDir(), "ann.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		assertTrue(FileFunctions.saveS3_direct(AppHost.application(), annId + "/mypicture.jpg", picture.getPath()));
		click(spinScreen(menu), R.id.browseMatchesButton);
		Activity browse = host.current();
		assertEquals(BrowseMatchesActivity.class, browse.getClass());
		ViewPager pager = (ViewPager) browse.findViewById(R.id.pager);
		// Pager pages carry their position as tag; page 0 is the first match.
		View first = until(() -> pager.findViewWithTag(0));
		until(() -> text(first, R.id.tvMatchLocation).equals("Boston, 4km"));
		assertEquals(ann, text(first, R.id.tvMatchUsername));
		ImageView photo = (ImageView) first.findViewById(R.id.ivMatchPic);
		// A drawable not built from a resource id reports -1, so this waits until the placeholder
		// has been replaced by the uploaded photo.
		until(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() == -1);
		click(browse, R.id.ivBtnForward);
		assertEquals(1, pager.getCurrentItem());
		View second = pager.findViewWithTag(1);
		assertEquals(bea, text(second, R.id.tvMatchUsername));
		// Providence is farther away, so only a two-digit kilometre distance is checked.
		assertTrue(text(second, R.id.tvMatchLocation).matches("Providence, \\d\\dkm"));
		click(browse, R.id.ivBtnBackward);
		// After stepping back to the first page, the forward button must still be offered.
		assertEquals(View.VISIBLE, browse.findViewById(R.id.ivBtnForward).getVisibility());
	}

	@Test
	public void b3SendADareFromTheMatchDialog() throws Exception {
		String ann = unique("Ann");
		String annId = other(ann);
		Dialog found = spinToMatch(spinScreen(startMe(true)));
		click(found, R.id.btnMatchFoundDialogTruthOrDare);
		Activity start = host.current();
		assertEquals(StartTruthOrDareActivity.class, start.getClass());
		click(start, R.id.btnAskDare);
		Dialog sent = until(this::dialog);
		click(sent, R.id.btnViewMyRequests);
		assertEquals(RequestsActivity.class, host.current().getClass());
		// Ann's first invite of type 1 must come from the device user, with truthordare 1 from the
		// dare button.
		JSONObject request = AppHost.call("get_invites", "id", annId, "type", "1").getJSONArray("id").getJSONObject(0);
		assertEquals(me, request.getString("id"));
		assertEquals(1, request.getInt("truthordare"));
	}

	@Test
	public void b4RequestsHubCountsNewRequestsAndMyTurns() throws Exception {
		String ann = other(unique("Ann")), bea = other(unique("Bea")), cat = other(unique("Cat"));
		Activity menu = startMe(true);
		// Ann sends a new request, Bea has asked in a running game, and the device user has asked
		// Cat, which leaves Cat's game on her turn.
		state(ann, me, 1, 0);
		state(bea, me, 5, 1);
		state(me, cat, 5, 1);
		// Relaunching the main menu makes it load the counts again after the backend changes.
		menu = host.launch(MainMenuActivity.class);
		BGABadgeImageView total = (BGABadgeImageView) menu.findViewById(R.id.ivMainMenuRequestsBadge);
		until(() -> total.isShowBadge());
		// Expects 2: Ann's new request plus Bea's game; Cat's game is not counted because it waits
		// on her.
		assertEquals("2", total.getBadgeViewHelper().getBadgeText());
		click(menu, R.id.btnViewRequests);
		Activity hub = host.current();
		BGABadgeImageView games = (BGABadgeImageView) hub.findViewById(R.id.ivActiveGames);
		BGABadgeImageView news = (BGABadgeImageView) hub.findViewById(R.id.ivNewRequests);
		until(() -> games.isShowBadge() && news.isShowBadge());
		assertEquals("1", games.getBadgeViewHelper().getBadgeText());
		assertEquals("1", news.getBadgeViewHelper().getBadgeText());
	}

	@Test
	public void b5AnswerOneRequestAndDeclineAnother() throws Exception {
		String ann = unique("Ann"), bea = unique("Bea");
		String annId = other(ann), beaId = other(bea);
		Activity menu = startMe(true);
		state(annId, me, 1, 0);
		state(beaId, me, 1, 1);
		Activity list = requests(menu, R.id.btnNewRequests);
		assertEquals(NewRequestsActivity.class, list.getClass());
		click(row(list, ann), R.id.btnActiveGameContinue);
		Activity record = host.current();
		assertEquals(RecordResponseActivity.class, record.getClass());
		assertEquals(record.getString(R.string.record_response_ask_truth, ann), text(record, R.id.tvHeaderSubtitle));
		recordAndSend(record, false);
		assertTrue(dialog() instanceof DialogAnswerSent);
		// After answering, Ann's side of the game is at smstate 5.
		assertEquals(5, game(annId, me).getInt("smstate"));
		click(dialog(), R.id.btnViewMyRequests);
		click(host.current(), R.id.btnNewRequests);
		Activity left = host.current();
		click(row(left, bea), R.id.btnActiveGameDelete);
		// right_button confirms the decline in the confirmation dialog.
		click(dialog(), R.id.right_button);
		until(() -> left.findViewById(R.id.tvNoRequests).getVisibility() == View.VISIBLE);
		// Bea must have no type 2 invites left on the server once the list shows it is empty.
		assertEquals(0, invites(beaId, 2));
	}

	@Test
	public void b6WithdrawASentRequest() throws Exception {
		String ann = unique("Ann");
		String annId = other(ann);
		Activity menu = startMe(true);
		state(me, annId, 1, 0);
		Activity sent = requests(menu, R.id.btnSentRequests);
		assertEquals(SentRequestsActivity.class, sent.getClass());
		click(row(sent, ann), R.id.btnSentRequestDelete);
		// Confirming the withdrawal empties the sent list and removes Ann's type 1 invite.
		click(dialog(), R.id.right_button);
		until(() -> sent.findViewById(R.id.tvNoSentRequests).getVisibility() == View.VISIBLE);
		assertEquals(0, invites(annId, 1));
	}

	/** Odd smstates (3: they answered, 5: they asked) are my turn; even ones (4, 6) theirs. */
	@Test
	public void b7ActiveGamesSplitMyTurnAndTheirTurnBySmstate() throws Exception {
		// Seven slots so each index equals the smstate it is used with; only 3 to 6 are filled.
		String[] name = new String[7];
		String[] id = new String[7];
		// Nicknames look like "P3x" plus a number, so each user's smstate can be read from the
		// name.
		for (int s = 3; s <= 6; s++) id[s] = other(name[s] = unique("P" + s + "x"));
		Activity menu = startMe(true);
		for (int s = 3; s <= 6; s++) state(id[s], me, s, 0);
		Activity games = requests(menu, R.id.btnActiveGames);
		assertEquals(ActiveGamesActivity.class, games.getClass());
		until(() -> shows(games, name[3], name[5]));
		click(games, R.id.btnTheirTurn);
		until(() -> shows(games, name[4], name[6]));
		click(row(games, name[6]), R.id.btnActiveGameContinue);
		// Continuing a game on their turn only shows a dialog whose message is built from the
		// opponent's name followed by "s".
		assertEquals(games.getString(R.string.opponents_turn_dialog_message, name[6] + "s"), text(dialog(), R.id.result));
		dialog().dismiss();
		click(games, R.id.btnMyTurn);
		click(row(games, name[3]), R.id.btnActiveGameContinue);
		Activity record = host.current();
		assertEquals(RecordResponseActivity.class, record.getClass());
		// At smstate 3 the record screen also offers the video that the other player sent.
		assertEquals(View.VISIBLE, record.findViewById(R.id.btnViewVideo).getVisibility());
	}

	@Test
	public void b8PlayARoundWithTheBackCameraPassesTheTurn() throws Exception {
		String ann = unique("Ann");
		String annId = other(ann);
		Activity menu = startMe(true);
		// Ann has asked in a game of type 1, so the device user answers with the back camera.
		state(annId, me, 5, 1);
		Activity games = requests(menu, R.id.btnActiveGames);
		click(row(games, ann), R.id.btnActiveGameContinue);
		Intent upload = recordAndSend(host.current(), true);
		assertFalse(upload.getBooleanExtra("cam", true));
		// The upload key is the sender's id, then the receiver's id, then video.mp4.
		assertEquals(me + "/" + annId + "/video.mp4", upload.getStringExtra("key"));
		assertTrue(dialog() instanceof DialogRoundComplete);
		JSONObject theirs = game(annId, me);
		assertEquals(3, theirs.getInt("smstate"));
		// After the answer Ann's side shows smstate 3 in round 1, and the device user's side moves
		// to 4.
		assertEquals(1, theirs.getInt("round"));
		assertEquals(4, game(me, annId).getInt("smstate"));
	}

	/** A take stopped before the timer's first second is still saved and sent. */
	@Test
	public void aTakeStoppedInItsFirstSecondIsSent() throws Exception {
		Activity menu = startMe(true);
		String ann = unique("Ann");
		state(other(ann), me, 5, 0);
		click(row(requests(menu, R.id.btnActiveGames), ann), R.id.btnActiveGameContinue);
		click(host.current(), R.id.btnRecordVideo);
		Activity camera = host.current();
		// Two clicks start and stop the recording at once, before the timer has counted its first
		// second.
		click(camera, R.id.recordButton);
		click(camera, R.id.recordButton);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		root(camera).findViewById(R.id.btnDone).performClick();
		Intent upload = shadowOf(AppHost.application()).peekNextStartedService();
		// String.valueOf turns a missing extra into "null", which is no file, so the assertion
		// fails instead of throwing.
		assertTrue(new File(String.valueOf(upload.getStringExtra("filename"))).isFile());
	}

	@Test
	public void b9ViewTheProfileOfWhoSentARequest() throws Exception {
		String ann = unique("Ann");
		String annId = other(ann);
		Activity menu = startMe(true);
		state(annId, me, 1, 0);
		Activity list = requests(menu, R.id.btnNewRequests);
		click(row(list, ann), R.id.ivActiveGameProfilePic);
		Activity profile = host.current();
		assertEquals(UserProfileViewActivity.class, profile.getClass());
		// The profile loads asynchronously; the subtitle shows the nickname once it has arrived.
		until(() -> text(profile, R.id.subtitleText).equals(ann));
		// Compared in lower case because the city was registered as "boston".
		assertEquals("boston", text(profile, R.id.cityText).toLowerCase());
	}

	@Test
	public void b10BlockTheSenderOfARequest() throws Exception {
		String ann = unique("Ann");
		String annId = other(ann);
		Activity menu = startMe(true);
		state(annId, me, 1, 0);
		Activity list = requests(menu, R.id.btnNewRequests);
		click(row(list, ann), R.id.btnActiveGameBlock);
		Dialog confirm = dialog();
		assertEquals("Block", text(confirm, R.id.right_button));
		click(confirm, R.id.right_button);
		// Waits for the result dialog whose text says the user was blocked.
		until(() -> dialog() != null && text(dialog(), R.id.result).contains("blocked"));
		assertEquals(0, invites(annId, 2));
		// Ann must be gone from both the invites and the device user's player list.
		assertEquals(0, AppHost.call("get_players", "id", me).getJSONArray("id").length());
	}

	@Test
	public void b11ReportAMatch() throws Exception {
		other(unique("Ann"));
		Dialog found = spinToMatch(spinScreen(startMe(true)));
		click(found, R.id.btnMatchFoundDialogReport);
		Dialog done = until(this::dialog);
		// The result dialog must show the app's report-received message.
		assertEquals(done.getContext().getString(R.string.report_received_dialog_message), text(done, R.id.result));
	}

	@Test
	public void b12DeleteAnActiveGame() throws Exception {
		String ann = unique("Ann");
		String annId = other(ann);
		Activity menu = startMe(true);
		state(annId, me, 5, 0);
		Activity games = requests(menu, R.id.btnActiveGames);
		click(row(games, ann), R.id.btnActiveGameDelete);
		click(dialog(), R.id.right_button);
		until(() -> games.findViewById(R.id.tvNoActiveGames).getVisibility() == View.VISIBLE);
		// Both the list's adapter and the server must be empty of this game.
		assertEquals(0, ((RecyclerView) games.findViewById(R.id.listView)).getAdapter().getItemCount());
		assertNull(game(annId, me));
	}

	@Test
	public void aRequestAfterTheRequestScreensClosedGivesItsNotification() throws Exception {
		String annId = other(unique("Ann"));
		Activity menu = startMe(true);
		// Closes the new-requests list, then the hub that settling returns, so the main menu is
		// the only screen left.
		requests(menu, R.id.btnNewRequests).finish();
		host.settle().finish();
		assertEquals(menu, host.settle());
		state(annId, me, 1, 0);
		// The request arrives after the request screens have closed, so only a push can tell the
		// user about it.
		host.deliverPushes(me);
		assertEquals(menu.getString(R.string.newgameevent), ChatJobsTest.notification(2));
	}

	/** Matches need a verified email (the mail link verifies it) and at least one credit. */
	@Test
	public void matchesAreGatedByVerifiedEmailThenByCredits() throws Exception {
		String annId = other(unique("Ann"));
		Activity menu = startMe(false);
		String email = myEmail;
		click(menu, R.id.btnViewMatches);
		Dialog verify = until(this::dialog);
		assertEquals(menu.getString(R.string.error_email_ver), text(verify, R.id.result));
		// right_button asks the backend to send the verification mail, and the next step polls
		// until it arrives.
		click(verify, R.id.right_button);
		String link = until(() -> {
			JSONArray mails = new JSONArray(AppHost.hook("mail", "to", email));
			return mails.length() > 0 ? mails.getJSONObject(0).getString("link") : null;
		});
		AppHost.hook("verify", "token", link.substring(link.indexOf("token=") + 6));
		assertEquals(MatchesSpinActivity.class, spinScreen(menu).getClass());
		// Closes the spin screen so the next click on Matches starts from the main menu again.
		host.current().finish();
		host.settle();

		// Five rounds of sending a request and removing the contact, after which the test expects
		// no credits to be left.
		for (int i = 0; i < 5; i++) {
			state(me, annId, 1, 0);
			AppHost.call("remove_contact", "id", me, "contactid", annId);
		}
		click(menu, R.id.btnViewMatches);
		Dialog credits = until(() -> dialog() instanceof DialogCreditsInfo ? dialog() : null);
		assertEquals(menu.getString(R.string.no_credits_dialog_msg), text(credits, R.id.tvDialogText));
		// Without credits the app stays on the main menu behind the dialog.
		assertEquals(MainMenuActivity.class, host.current().getClass());
	}

	/** A failed upload is retried through VIDEO_FILE_REPEAT with the same game type and camera. */
	@Test
	public void aRetriedReplyUploadSavesTheReplyState() throws Exception {
		String annId = other(unique("Ann"));
		startMe(true);
		state(annId, me, 5, 0);
		File clip = new File(AppHost.application().getFilesDir(), "retry.mp4");
		// Deleting the clip makes the first upload fail, which must broadcast a retry.
		clip.delete();
		Intent upload = new Intent(AppHost.application(), IntentService_Video.class)
				.putExtra("key", me + "/" + annId + "/video.mp4").putExtra("filename", clip.getPath()).putExtra("repeats", 0)
				.putExtra("cam", false).putExtra("id", me).putExtra("contactid", annId).putExtra("video_type", "TYPE_REPLY");
		host.runService(upload);
		List<Intent> sent = shadowOf(AppHost.application()).getBroadcastIntents();
		Intent retry = sent.get(sent.size() - 1);
		assertEquals(IntentService_Video.VIDEO_FILE_REPEAT, retry.getAction());
		assertEquals("TYPE_REPLY", retry.getStringExtra("video_type"));
		assertFalse(retry.getBooleanExtra("cam", true));
		// Eight bytes forming a single "free" box give the retry a file to upload; it is no camera
		// clip because it lacks the "ftyp" box.
		java.nio.file.Files.write(clip.toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
		// Settling delivers the retry broadcast, so the upload runs again and this time saves the
		// reply state.
		host.settle();
		assertEquals(3, until(() -> game(annId, me)).getInt("smstate"));
		assertEquals(4, game(me, annId).getInt("smstate"));
	}

	/** An upload while the phone is offline, before the app has an S3 session, fails plainly and is retried. */
	@Test
	public void anUploadWhileOfflineIsRetried() throws Exception {
		// Without an active network the upload can't start a storage session.
		shadowOf((ConnectivityManager) AppHost.application().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		File clip = new File(AppHost.application().getFilesDir(), "offline.mp4");
		java.nio.file.Files.write(clip.toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
		host.runService(new Intent(AppHost.application(), IntentService_Video.class).putExtra("key", "me/ann/video.mp4")
				.putExtra("filename", clip.getPath()).putExtra("repeats", 0));
		List<Intent> sent = shadowOf(AppHost.application()).getBroadcastIntents();
		assertEquals(IntentService_Video.VIDEO_FILE_REPEAT, sent.get(sent.size() - 1).getAction());
	}
}
