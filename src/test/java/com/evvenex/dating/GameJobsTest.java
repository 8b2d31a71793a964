package com.evvenex.dating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvenex.dating.help.DialogFoundMatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1-B12: matches and the truth-or-dare game, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

	/** All users here are this old and look for this age only, which keeps other tests' users out of the matches. */
	private static final int AGE = 94;

	private final AppHost host = new AppHost();
	private final List<String> made = new ArrayList<>();
	private String me;

	@After
	public void closeAccounts() throws Exception {
		for (String id : made) AppHost.call("del_account", "id", id);
	}

	/** Registers a complete, logged-in user of the given gender at a place; verified through the mail link if asked. */
	String user(String name, int gender, String city, double lat, double lon, boolean verified) throws Exception {
		String email = name.toLowerCase() + "@example.com";
		String id = AppHost.call("register", "email", email, "password", "secret123").getString("id");
		made.add(id);
		String dob = LocalDate.now().minusYears(AGE).minusDays(30) + "T00:00:00.000Z";
		AppHost.call("regpers", "id", id, "firstname", name, "lastname", "Tester", "sname", name, "gender", "" + gender,
				"dob", dob, "marital", "0", "height", "1700", "phone", "");
		AppHost.call("regaddr", "id", id, "city", city, "state", "", "country", "usa");
		AppHost.call("privacy", "id", id, "privacy", "1", "pccode", "usa");
		AppHost.call("put_loggedin", "id", id, "loggedin", "1");
		AppHost.call("put_gps", "id", id, "lat", "" + lat, "lon", "" + lon);
		AppHost.call("regpref", "id", id, "minage", "" + AGE, "maxage", "" + AGE, "partner", "" + (1 - gender));
		if (verified) {
			AppHost.call("validateemail", "id", id, "email", email);
			String link = new JSONArray(AppHost.hook("mail", "to", email)).getJSONObject(0).getString("link");
			AppHost.hook("verify", "token", link.substring(link.indexOf("token=") + 6));
		}
		return id;
	}

	/** Another user, a woman in Boston; her nickname is the given name with a unique number. */
	String other(String name) throws Exception {
		return user(name, 1, "boston", 42.36, -71.06, true);
	}

	static String unique(String name) {
		return name + System.nanoTime();
	}

	/** The user on the device, started logged in (as StartupTest does): the app opens on the main menu. */
	Activity startMe(boolean verified) throws Exception {
		me = user("Max" + System.nanoTime(), 0, "cambridge", 42.37, -71.11, verified);
		AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE).edit().putString("id", me).commit();
		Activity menu = host.launch(Screen001.class);
		assertEquals(MainMenuActivity.class, menu.getClass());
		return menu;
	}

	/** Lets the app run, the clock included, until the check gives a value (not null, not false). */
	<T> T until(Callable<T> check) throws Exception {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			host.settle();
			T v = check.call();
			if (v != null && !Boolean.FALSE.equals(v)) return v;
		}
		throw new AssertionError("the app never got there");
	}

	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static View root(Object screen) {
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
		host.settle();
	}

	@Test
	public void b1SpinTheBottleShowsTheMatchItLandsOn() throws Exception {
		String ann = unique("Ann");
		other(ann);
		Activity menu = startMe(true);
		click(menu, R.id.btnViewMatches);
		Activity spin = until(() -> host.current() instanceof MatchesSpinActivity ? host.current() : null);
		until(() -> spin.findViewById(R.id.layoutLoading).getVisibility() != View.VISIBLE);
		click(spin, R.id.btnRotate);
		Dialog found = until(() -> dialog() instanceof DialogFoundMatch ? dialog() : null);
		assertEquals(ann, text(found, R.id.tvMatchFoundUsername));
	}
}
