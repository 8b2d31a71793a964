package com.evvenex.dating;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue #14: the legacy four-tile hub, its tile screens on ScreenABCD, Screen420 and the old answers carousel. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

	private final AppHost host = new AppHost();

	/** A registered, logged-in user with a complete profile, made as another device would. */
	static String user(String tag) throws Exception {
		long n = System.nanoTime();
		String id = AppHost.call("register", "email", tag + n + "@example.com", "password", "secret123").getString("id");
		AppHost.call("regpers", "id", id, "firstname", tag, "lastname", "L", "sname", tag + n, "gender", "1", "marital", "0",
				"height", "1700", "dob", "1990-01-01T00:00:00.000Z", "phone", "1");
		AppHost.call("put_loggedin", "id", id, "loggedin", "1");
		return id;
	}

	/** The user of this device, logged in as Screen001 leaves it. */
	static String me() throws Exception {
		String id = user("me");
		AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE).edit().putString("id", id)
				.putInt("loggedin", 1).putBoolean("chat_enabled", true).putBoolean("help030", true).putBoolean("help060", true).commit();
		return id;
	}

	@Test
	public void hubShowsTileCountsAndSpinsToTheAskScreen() throws Exception {
		String me = me(), other = user("asker");
		AppHost.call("save_state", "id", other, "contactid", me, "smstate", "1", "truthordare", "0", "chinvite", "0", "comment", "hi");
		Activity hub = host.launch(Screen060Backup.class);
		assertEquals("1", ((TextView) hub.findViewById(R.id.tile_b_circle)).getText().toString());
		hub.findViewById(R.id.rotateButton).performClick();
		for (int i = 0; i < 20 && host.current() == hub; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			host.settle();
		}
		assertEquals(Screen010_B.class, host.current().getClass());
	}
}
