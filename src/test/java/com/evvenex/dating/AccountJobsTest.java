package com.evvenex.dating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenex.dating.login.LoginSignUpSplash;
import com.evvenex.dating.login.S131_Register;
import com.evvenex.dating.login.S132_Register2;
import com.evvenex.dating.login.S133_Register3;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs A2-A14: registration, login, password reset, email check, logout and account removal, from the screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private final AppHost host = new AppHost();

	@Test
	public void registerWithEmailAndPassword() throws Exception {
		String email = "acct" + System.nanoTime() + "@example.com";
		Activity screen = register(email, "secret123", "secret123");
		assertEquals(S132_Register2.class, screen.getClass());
		JSONObject login = AppHost.call("login", "email", email, "password", "secret123");
		assertEquals(0, login.getInt("res"));
		assertEquals(login.getString("id"), prefs().getString("id", ""));
		assertEquals(1, new JSONArray(AppHost.hook("mail", "to", email)).length());
	}

	@Test
	public void completePersonalProfile() throws Exception {
		String email = "acct" + System.nanoTime() + "@example.com";
		register(email, "secret123", "secret123");
		type(R.id.firstname, "Anna");
		type(R.id.lastname, "Berg");
		type(R.id.sname, "anna" + System.nanoTime());
		type(R.id.phone, "555 0101");
		host.current().findViewById(R.id.gender_female).performClick();
		click(R.id.dob_area);
		((DatePicker) host.current().findViewById(R.id.dob)).updateDate(1990, 2, 5);
		assertEquals(S133_Register3.class, click(R.id.nextText).getClass());
		JSONObject login = AppHost.call("login", "email", email, "password", "secret123");
		assertEquals("Anna", login.getString("firstname"));
		assertEquals(1, login.getInt("gender"));
		assertEquals("1990-03-05T00:00:00.000Z", login.getString("dob"));

		DatePicker again = host.launch(S132_Register2.class).findViewById(R.id.dob);
		assertEquals(1990, again.getYear());
		assertEquals(2, again.getMonth());
		assertEquals(5, again.getDayOfMonth());
	}

	// ---------------------------------------------------------------- helpers

	private Activity register(String email, String password, String repeat) {
		assertEquals(LoginSignUpSplash.class, host.launch(Screen001.class).getClass());
		assertEquals(S131_Register.class, click(R.id.btnOpenRegister).getClass());
		type(R.id.email, email);
		type(R.id.password, password);
		type(R.id.passwordrepeat, repeat);
		return click(R.id.continueButton);
	}

	private Activity click(int id) {
		assertTrue(host.current().findViewById(id).performClick());
		return host.settle();
	}

	private void type(int id, String text) {
		((EditText) host.current().findViewById(id)).setText(text);
	}

	private static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.result)).getText().toString();
	}

	private static SharedPreferences prefs() {
		return AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE);
	}
}
