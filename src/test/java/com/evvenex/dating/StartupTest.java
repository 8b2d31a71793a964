/*
 * Launches Screen001 through AppHost and checks where startup leads. A new user reaches
 * LoginSignUpSplash, and a user marked logged in on the backend and in AppPref reaches
 * MainMenuActivity. When the config reports sw_ver 2, an update dialog appears whose dismissal
 * finishes the screen. AppHost.hook changes backend replies, so serverVersionBack restores sw_ver
 * 1 after each test.
 */
package com.evvenex.dating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evvenex.dating.login.LoginSignUpSplash;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job A1: the app starts from its launcher, checks its version and the login, and registers for pushes. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	private final AppHost host = new AppHost();

	@After
	public void serverVersionBack() {
		AppHost.hook("config", "sw_ver", "1");
	}

	@Test
	public void newUserLandsOnLoginSplashAndLoggedInUserOnMainMenu() throws Exception {
		assertEquals(LoginSignUpSplash.class, host.launch(Screen001.class).getClass());

		String email = "start" + System.nanoTime() + "@example.com";
		JSONObject reg = AppHost.call("register", "email", email, "password", "secret123");
		String id = reg.getString("id");
		AppHost.call("put_loggedin", "id", id, "loggedin", "1");
		// commit writes the id synchronously, so the second launch reads it.
		AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE).edit().putString("id", id).commit();

		// A second AppHost launches a new start screen that finds the stored id.
		AppHost second = new AppHost();
		assertEquals(MainMenuActivity.class, second.launch(Screen001.class).getClass());
	}

	@Test
	public void newerServerVersionShowsTheUpdateDialogAndCloses() {
		AppHost.hook("config", "sw_ver", "2");
		Activity screen = host.launch(Screen001.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.update_available), ((TextView) dialog.findViewById(R.id.result)).getText().toString());
		dialog.dismiss();
		// settle lets the dismissal run its effects before finishing is checked.
		host.settle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void startScreenRecreatedWhileAskingForPermissionsAsksAgain() {
		ActivityController<Screen001> start = Robolectric.buildActivity(Screen001.class).setup();
		assertNotNull(shadowOf(start.get()).getLastRequestedPermission());
		// After recreation, the new activity instance must request a permission again.
		start.recreate();
		assertNotNull(shadowOf(start.get()).getLastRequestedPermission());
	}
}
