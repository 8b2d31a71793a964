package com.evvenex.dating;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.evvenex.dating.challenge.Screen305;
import com.evvenex.dating.challenge.WeeklyChallengeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Jobs C1-C8: the weekly challenge, answered with a picture or a clip, and the answers. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobsTest {

	private final AppHost host = new AppHost();

	/** Registers another user with a nickname and returns the id. */
	static String user(String name) throws Exception {
		String id = AppHost.call("register", "email", name + "@example.com", "password", "secret123").getString("id");
		AppHost.call("regpers", "id", id, "sname", name, "firstname", name, "lastname", "L", "gender", "0");
		AppHost.call("put_loggedin", "id", id, "loggedin", "1");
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

	@Test
	public void c1_seeThisWeeksChallenge() throws Exception {
		String id = me();
		assertEquals(Screen305.class, click(R.id.challengeButton).getClass());
		Activity weekly = click(R.id.btnViewChallengeWeekly);
		assertEquals(WeeklyChallengeActivity.class, weekly.getClass());
		JSONObject ch = AppHost.call("ch_getnew", "id", id);
		assertEquals(ch.getString("chal"), ((TextView) weekly.findViewById(R.id.chText)).getText().toString());
	}
}
