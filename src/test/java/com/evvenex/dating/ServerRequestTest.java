/*
 * Calls ServerRequest.getJSON against the backend that AppHost provides. It registers a fresh
 * email, then logs in once with a wrong password and once with the right one. It checks the res
 * codes and that login returns the registered id.
 */
package com.evvenex.dating;

import android.util.Pair;

import com.evvenex.dating.database.ServerRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The app's own client reaches the replacement backend, whose replies follow from earlier calls. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

	@Test
	public void registerThenLoginGivesTheSameAccount() throws Exception {
		new AppHost();
		// nanoTime gives a new email on each run, so register never meets an account from an
		// earlier run.
		String email = "client" + System.nanoTime() + "@example.com";
		JSONObject reg = ServerRequest.getJSON(AppHost.application(), "register",
				Arrays.asList(new Pair<>("email", email), new Pair<>("password", "secret123")));
		assertEquals(0, reg.getInt("res"));

		JSONObject wrong = ServerRequest.getJSON(AppHost.application(), "login",
				Arrays.asList(new Pair<>("email", email), new Pair<>("password", "other123")));
		// A wrong password must give res 6, not 0.
		assertEquals(6, wrong.getInt("res"));
		JSONObject login = ServerRequest.getJSON(AppHost.application(), "login",
				Arrays.asList(new Pair<>("email", email), new Pair<>("password", "secret123")));
		assertEquals(0, login.getInt("res"));
		assertEquals(reg.getString("id"), login.getString("id"));
	}
}
