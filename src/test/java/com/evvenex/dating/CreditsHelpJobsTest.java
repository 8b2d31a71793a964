package com.evvenex.dating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvenex.dating.login.S130_Login;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs F1-F6 (/work/shared/jobs.md 3.F): credits and the commercial, help, tutorial, location, crash report, help flags. */
@RunWith(RobolectricTestRunner.class)
public class CreditsHelpJobsTest {

	private final AppHost host = new AppHost();
	private String email;

	/** A registered user who is logged in on this device and sees the main menu. */
	private String loggedIn(boolean verified) throws Exception {
		email = "cred" + System.nanoTime() + "@example.com";
		String id = AppHost.call("register", "email", email, "password", "secret123").getString("id");
		if (verified) {
			AppHost.call("validateemail", "id", id);
			String link = new JSONArray(AppHost.hook("mail", "to", email)).getJSONObject(0).getString("link");
			AppHost.hook("verify", "token", link.substring(link.indexOf("token=") + 6));
		}
		AppHost.call("put_loggedin", "id", id, "loggedin", "1");
		prefs().edit().putString("id", id).commit();
		assertEquals(MainMenuActivity.class, host.launch(Screen001.class).getClass());
		return id;
	}

	private static SharedPreferences prefs() {
		return AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The first button under root that shows the text. */
	private static Button button(View root, String text) {
		if (root instanceof Button && ((Button) root).getText().toString().equals(text) && root.isShown()) return (Button) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button b = button(((ViewGroup) root).getChildAt(i), text);
				if (b != null) return b;
			}
		}
		return null;
	}

	// F1: the earn-credits menu shows the count; the commercial from S3 played to its end earns one.
	@Test
	public void watchingTheCommercialToItsEndEarnsOneCredit() throws Exception {
		String id = loggedIn(false);
		int before = AppHost.call("get_invite", "id", id).getInt("inv");
		MainMenuActivity menu = (MainMenuActivity) host.current();
		shadowOf(menu).clickMenuItem(R.id.action_earn_credits);
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.earn_credits_dialog_message, String.valueOf(before)), text(dialog, R.id.tvDialogText));
		dialog.findViewById(R.id.btnWatchVideo).performClick();
		Activity commercial = host.settle();
		assertEquals(WatchCommercialActivity.class, commercial.getClass());

		VideoView video = (VideoView) commercial.findViewById(R.id.video);
		ShadowVideoView player = shadowOf(video);
		assertTrue(player.getVideoURIString().contains("commercials/"));
		try (InputStream clip = new URL(player.getVideoURIString()).openStream()) {
			assertTrue(new Scanner(clip).nextLine().startsWith("commercial clip"));
		}
		player.setDuration(65000);
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(" 1:05", ((TextView) commercial.findViewById(R.id.timer)).getText().toString());
		// The clip plays to its end: the player reports completion as the platform does.
		player.getOnCompletionListener().onCompletion(null);
		assertEquals(MainMenuActivity.class, host.settle().getClass());
		assertEquals(before + 1, AppHost.call("get_invite", "id", id).getInt("inv"));
	}

	// F1: a clip that fails to play closes the screen and earns nothing; only a completed clip sends inc_invites.
	@Test
	public void commercialThatFailsToPlayEarnsNoCredit() throws Exception {
		String id = loggedIn(false);
		int before = AppHost.call("get_invite", "id", id).getInt("inv");
		Activity commercial = host.launch(WatchCommercialActivity.class);
		shadowOf((VideoView) commercial.findViewById(R.id.video)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(MainMenuActivity.class, host.settle().getClass());
		assertEquals(before, AppHost.call("get_invite", "id", id).getInt("inv"));
	}

	// F2: the drawer's help opens the help menu, and each entry shows its page over it.
	@Test
	public void helpMenuShowsEachPage() throws Exception {
		loggedIn(false);
		((MainMenuActivity) host.current()).navigationView.getMenu().performIdentifierAction(R.id.nav_help, 0);
		Activity help = host.settle();
		assertEquals(HelpActivity.class, help.getClass());
		int[][] pages = {{R.id.btnHelpWelcome, R.string.lay1_help_welcome}, {R.id.btnHelpTruthOrDare, R.string.lay1_help_truth_or_dare},
				{R.id.btnHelpToS, R.string.lay1_help_tos}};
		for (int[] page : pages) {
			help.findViewById(page[0]).performClick();
			host.settle();
			ArrayList<View> found = new ArrayList<>();
			help.getFragmentManager().findFragmentByTag("HELP").getView().findViewsWithText(found, help.getString(page[1]), View.FIND_VIEWS_WITH_TEXT);
			assertFalse(found.isEmpty());
		}
	}

	// F3: the get-started tutorial, from the help menu through its six slides.
	@Test
	public void getStartedTutorialEndsWithItsButtonAndIsMarkedShown() throws Exception {
		Activity help = host.launch(HelpActivity.class);
		help.findViewById(R.id.btnHelpGetStarted).performClick();
		Activity intro = host.settle();
		assertEquals(GetStartedActivity.class, intro.getClass());
		View root = intro.findViewById(android.R.id.content);
		for (int page = 1; page < 6; page++) {
			assertEquals(View.GONE, intro.findViewById(R.id.btnGetStarted).getVisibility());
			button(root, "Next").performClick();
			host.settle();
		}
		assertEquals(intro.getString(R.string.get_started_page_6_title), ((TextView) intro.findViewById(R.id.tvTitle)).getText().toString());
		intro.findViewById(R.id.btnGetStarted).performClick();
		assertEquals(HelpActivity.class, host.settle().getClass());
		assertTrue(prefs().getBoolean("getStartedShown", false));
	}

	// F4: opening Matches, the device's location goes to prefs lat/lon and to the server (put_gps).
	@Test
	public void spinScreenSendsTheDeviceLocation() throws Exception {
		String id = loggedIn(true);
		AppHost.gpsFix(48.8566, 2.3522, 20);
		spinScreen();
		assertEquals(48.8566f, prefs().getFloat("lat", 0), 0);
		assertEquals(2.3522f, prefs().getFloat("lon", 0), 0);
		JSONObject me = AppHost.call("get_invite", "id", id).getJSONArray("id").getJSONObject(0).getJSONObject("user");
		assertEquals("48.8566", me.getString("lat"));
		assertEquals("2.3522", me.getString("lon"));
	}

	// F4: a fix of 3000 m or worse is neither kept nor sent, and within 30 s of a fix the spin screen asks for none.
	@Test
	public void roughFixIsDroppedAndNoNewFixIsAskedForWithin30Seconds() throws Exception {
		String id = loggedIn(true);
		AppHost.gpsFix(48.8566, 2.3522, 3000);
		spinScreen().onBackPressed();
		host.settle();
		assertFalse(prefs().contains("lat"));
		AppHost.gpsFix(48.8566, 2.3522, 20);
		spinScreen();
		assertFalse(prefs().contains("lat"));
		assertTrue(AppHost.call("get_invite", "id", id).getJSONArray("id").getJSONObject(0).getJSONObject("user").isNull("lat"));
	}

	/** Opens the spin screen from the main menu's matches button. */
	private Activity spinScreen() throws Exception {
		((MainMenuActivity) host.current()).btnViewMatches.performClick();
		Activity spin = host.settle();
		assertEquals(MatchesSpinActivity.class, spin.getClass());
		return spin;
	}

	// F5: an uncaught exception after Screen001 is reported to the server and passed on to the platform.
	@Test
	public void crashIsReportedToTheServerAndPassedOn() throws Exception {
		Throwable ended = crashAfterStart(true);
		assertEquals("crash in the app", ended.getMessage());
		String id = prefs().getString("id", "");
		JSONArray reports = new JSONArray(AppHost.hook("reports", "id", id));
		JSONObject params = reports.getJSONObject(0).getJSONObject("params");
		assertEquals("crashreport", reports.getJSONObject(0).getString("cmd"));
		assertTrue(params.getString("report").startsWith("java.lang.IllegalStateException: crash in the app"));
		assertEquals(id, new JSONObject(params.getString("prefs")).getString("id"));
		assertEquals(null, mailChooser());
		assertFalse(new java.io.File(AppHost.application().getFilesDir(), "stack.trace").exists());
	}

	// F5: a report that can't reach the server (no network, res 1) goes to the mail chooser instead.
	@Test
	public void crashReportWithoutNetworkOpensTheMailChooser() throws Exception {
		crashAfterStart(false);
		Intent mail = mailChooser().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("crash in the app"));
	}

	/** The chooser the app opened since the last settle, if any. */
	private static Intent mailChooser() {
		for (Intent i; (i = shadowOf(AppHost.application()).getNextStartedActivity()) != null; )
			if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i;
		return null;
	}

	/** Starts the app as a logged-in user, then lets a thread of the app die; returns what reached the platform's handler. */
	private Throwable crashAfterStart(boolean online) throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] ended = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended[0] = e);
		try {
			loggedIn(false);
			if (!online) shadowOf((ConnectivityManager) AppHost.application().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("crash in the app");
			});
			worker.start();
			worker.join();
			return ended[0];
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	// F6: the recorder's first-time help, opened as the legacy ask screen opens it, sets help012 here and on the server; login returns it.
	@Test
	public void recorderFirstTimeHelpSetsHelp012AndLoginReturnsIt() throws Exception {
		String id = loggedIn(false);
		((AppVar) AppHost.application()).set_org_screen(10);
		Activity recorder = host.launch(new Intent(AppHost.application(), Screen012.class).putExtra("jump", 60).putExtra("contactid", id));
		assertTrue(recorder.getFragmentManager().findFragmentByTag("HELP") != null);
		assertTrue(prefs().getBoolean("help012", false));
		assertTrue(AppHost.call("login", "email", email, "password", "secret123").getBoolean("help012"));

		prefs().edit().clear().commit();
		Activity login = host.launch(new Intent(AppHost.application(), S130_Login.class).putExtra("email", email));
		((EditText) login.findViewById(R.id.password)).setText("secret123");
		login.findViewById(R.id.loginButton).performClick();
		host.settle();
		assertTrue(prefs().getBoolean("help012", false));
		assertFalse(prefs().getBoolean("help030", true));
	}
}
