package com.evvenex.dating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs F1-F6 (/work/shared/jobs.md 3.F): credits and the commercial, help, tutorial, location, crash report, help flags. */
@RunWith(RobolectricTestRunner.class)
public class CreditsHelpJobsTest {

	private final AppHost host = new AppHost();

	/** A registered user who is logged in on this device and sees the main menu. */
	private String loggedIn() throws Exception {
		String email = "cred" + System.nanoTime() + "@example.com";
		String id = AppHost.call("register", "email", email, "password", "secret123").getString("id");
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
		String id = loggedIn();
		int before = AppHost.call("get_invite", "id", id).getInt("inv");
		MainMenuActivity menu = (MainMenuActivity) host.current();
		shadowOf(menu).clickMenuItem(R.id.action_earn_credits);
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog, R.id.tvDialogText).contains(String.valueOf(before)));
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

	// F2: the drawer's help opens the help menu, and each entry its page over it.
	@Test
	public void helpMenuOpensEachPage() throws Exception {
		loggedIn();
		MainMenuActivity menu = (MainMenuActivity) host.current();
		menu.navigationView.getMenu().performIdentifierAction(R.id.nav_help, 0);
		Activity help = host.settle();
		assertEquals(HelpActivity.class, help.getClass());
		help.findViewById(R.id.btnHelpToS).performClick();
		host.settle();
		android.app.Fragment page = help.getFragmentManager().findFragmentByTag("HELP");
		assertTrue(page.isVisible());
		help.onBackPressed();
		host.settle();
		assertEquals(null, help.getFragmentManager().findFragmentByTag("HELP"));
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
}
