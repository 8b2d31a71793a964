/*
 * Drives the account screens end to end under Robolectric and checks each result on both the
 * screen and the back end. Each test makes a new address with email(), can use user() to build the
 * account on the server up to a registration step, and then works the screens through the shared
 * host with click, type and pick. Every screen action ends in settle, which waits for the app's
 * background tasks and returns the current activity, so a test can assert the screen it reached.
 * Server state is then checked with AppHost.call and AppHost.hook, local state with prefs().
 */
package com.evvenex.dating;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenex.dating.login.LoginSignUpSplash;
import com.evvenex.dating.login.S130_Login;
import com.evvenex.dating.login.S131_Register;
import com.evvenex.dating.login.S132_Register2;
import com.evvenex.dating.login.S133_Register3;
import com.evvenex.dating.login.S134_Register4;
import com.evvenex.dating.login.S135_RegisterPic;
import com.evvenex.dating.login.S136_Privacy;
import com.evvenex.dating.login.S140_Password;
import com.evvenex.dating.login.S141_CodeInput;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A2-A14: registration, login, password reset, email check, logout and account removal, from the screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Every account that user() makes has this password, so login(email, PW) works for those
	 * accounts.
	 */
	private static final String PW = "secret123";
	/**
	 * JUnit makes a new test instance for each test method, so each test drives its own AppHost;
	 * the static AppHost calls reach the back end that all tests share.
	 */
	private final AppHost host = new AppHost();

	// ---------------------------------------------------------------- one test a job

	@Test
	public void registerWithEmailAndPassword() throws Exception {
		// The nanoTime part keeps the accounts and mail of different tests and runs apart.
		String email = email();
		// register only moves past the first form when the account was made, so reaching
		// S132_Register2 is the sign of success.
		assertEquals(S132_Register2.class, register(email, PW, PW).getClass());
		JSONObject login = AppHost.call("login", "email", email, "password", PW);
		assertEquals(0, login.getInt("res"));
		// The screen saved the new account's server id under "id" in the "AppPref" preferences; it
		// must match the id the login returns.
		assertEquals(login.getString("id"), prefs().getString("id", ""));
		// The "mail" hook returns a JSON array of the messages sent to the address; exactly one is
		// expected after registering.
		assertEquals(1, new JSONArray(AppHost.hook("mail", "to", email)).length());
	}

	@Test
	public void completePersonalProfileAndSeeTheSavedBirthDateAgain() throws Exception {
		String email = email();
		register(email, PW, PW);
		type(R.id.firstname, "Anna");
		type(R.id.lastname, "Berg");
		type(R.id.sname, "anna" + System.nanoTime());
		type(R.id.phone, "555 0101");
		// The server later reports gender 1 for this choice.
		host.current().findViewById(R.id.gender_female).performClick();
		click(R.id.maritalstatus);
		// The second entry is taken from the same string array the screen shows, so the test does
		// not depend on its text; the server then stores its index, 1, as marital.
		pick(ShadowDialog.getLatestDialog(), host.current().getResources().getStringArray(R.array.status)[1]);
		click(R.id.tvDobSelect);
		AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 here is the third month, which the server
		// string below carries as 03.
		find(dates.getWindow().getDecorView(), DatePicker.class).updateDate(1990, 2, 5);
		dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's result must reach the form before next is tapped.
		settle();
		assertEquals(S133_Register3.class, click(R.id.nextText).getClass());
		JSONObject me = AppHost.call("login", "email", email, "password", PW);
		assertEquals("Anna", me.getString("firstname"));
		assertEquals("555 0101", me.getString("phone"));
		assertEquals(1, me.getInt("gender"));
		assertEquals(1, me.getInt("marital"));
		assertEquals("1990-03-05T00:00:00.000Z", me.getString("dob"));

		// the form as the system builds it again, e.g. after the process was ended
		DatePicker again = host.launch(S132_Register2.class).findViewById(R.id.dob);
		// The picker reads the saved date back, and getMonth is zero-based again, so 2 is
		// expected.
		assertEquals(1990, again.getYear());
		assertEquals(2, again.getMonth());
		assertEquals(5, again.getDayOfMonth());
	}

	@Test
	public void setCountryCountyAndCity() throws Exception {
		String email = email();
		// Step 1 leaves the personal data done, so the login resumes at the address step.
		user(email, 1);
		assertEquals(S133_Register3.class, login(email, PW).getClass());
		click(R.id.country);
		// The dialogs show full names, but the server stores the country as the three-letter code
		// asserted below.
		pick(ShadowDialog.getLatestDialog(), "United Kingdom");
		click(R.id.state);
		pick(ShadowDialog.getLatestDialog(), "West Yorkshire");
		type(R.id.city, "Leeds");
		assertEquals(S134_Register4.class, click(R.id.nextText).getClass());
		JSONObject me = AppHost.call("login", "email", email, "password", PW);
		assertEquals("Leeds", me.getString("city"));
		assertEquals("West Yorkshire", me.getString("state"));
		assertEquals("GBR", me.getString("country"));
	}

	@Test
	public void enterProfessionAndTheThreeTexts() throws Exception {
		String email = email();
		// Only the city is typed; the address step is expected to pass with the country and state
		// the form starts with.
		user(email, 1);
		login(email, PW);
		type(R.id.city, "Boston");
		assertEquals(S134_Register4.class, click(R.id.nextText).getClass());
		click(R.id.profText);
		pick(ShadowDialog.getLatestDialog(), "Teacher");
		// Each text is written in a fragment that comment opens and closes with its done button.
		comment(R.id.whatilike, "long walks");
		comment(R.id.whatisimportant, "honesty");
		comment(R.id.whatidontlike, "smoking");
		// After the fragment closes, its row shows the text it was given.
		assertEquals("honesty", ((TextView) host.current().findViewById(R.id.whatisimportant)).getText().toString());
		assertEquals(S135_RegisterPic.class, click(R.id.nextText).getClass());
		JSONObject me = AppHost.call("login", "email", email, "password", PW);
		assertEquals("Teacher", me.getString("prof"));
		assertEquals("long walks", me.getString("like"));
		assertEquals("honesty", me.getString("important"));
		assertEquals("smoking", me.getString("dislike"));
	}

	@Test
	public void pickAProfilePictureFromTheGalleryAndCropIt() throws Exception {
		String email = email();
		// Step 2 leaves the picture missing, so the login ends in the picturemissing dialog.
		String id = user(email, 2);
		login(email, PW);
		assertEquals(host.current().getString(R.string.picturemissing), message());
		ShadowDialog.getLatestDialog().dismiss();
		// Dismissing the dialog leaves the picture screen current.
		Activity screen = settle();
		assertEquals(S135_RegisterPic.class, screen.getClass());

		click(R.id.galleryButton);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "holiday.jpg");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The inserted row gets a file path in its DATA column; the screen reads the picture from
		// that path, so a real JPEG is written there below.
		Uri uri = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		File picture;
		try (Cursor c = screen.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			picture = new File(c.getString(0));
		}
		picture.getParentFile().mkdirs();
		// A 600 by 800 picture is not square, so the squareness check after upload shows the
		// screen cropped it.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(600, 800, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// Pause, result and resume follow the order in which the system returns from a picker;
		// receiveResult answers the ACTION_PICK intent that the gallery button started.
		new Instrumentation().callActivityOnPause(screen);
		shadowOf(screen).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				Activity.RESULT_OK, new Intent().setData(uri));
		new Instrumentation().callActivityOnResume(screen);
		settle();
		// Once a picture is loaded the gallery button reads done, and its next tap uploads instead
		// of opening the picker.
		assertEquals(screen.getString(R.string.done), ((TextView) screen.findViewById(R.id.galleryButton)).getText().toString());
		View shown = screen.findViewById(R.id.preview_image);
		float zoom = shown.getScaleX();
		// Spreading two fingers from 50 to 75 pixels apart is a 1.5 times stretch, so the
		// preview's scaleX must grow.
		pinch(shown, 50, 75);
		assertTrue(shown.getScaleX() > zoom);

		assertEquals(S136_Privacy.class, click(R.id.galleryButton).getClass());
		// The upload is stored under the account id as mypicture.jpg; equal width and height show
		// a square crop of the 600 by 800 source.
		java.awt.image.BufferedImage uploaded = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(AppHost.s3(id + "/mypicture.jpg")));
		assertEquals(uploaded.getWidth(), uploaded.getHeight());
		assertEquals(1, AppHost.call("login", "email", email, "password", PW).getInt("pic"));
	}

	@Test
	public void takeTheProfilePictureWithTheCamera() throws Exception {
		String email = email();
		String id = user(email, 2);
		login(email, PW);
		ShadowDialog.getLatestDialog().dismiss();
		Activity screen = settle();
		assertEquals(S135_RegisterPic.class, screen.getClass());
		// The screen opens the front camera first; the flip button must switch it to the back
		// camera.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, CameraOnDevice.openFacing());
		click(R.id.flipButton);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, CameraOnDevice.openFacing());
		// Taking the picture leads to the same done state as the gallery path.
		click(R.id.recordButton);
		assertEquals(screen.getString(R.string.done), ((TextView) screen.findViewById(R.id.galleryButton)).getText().toString());
		assertEquals(S136_Privacy.class, click(R.id.galleryButton).getClass());
		assertTrue(AppHost.s3(id + "/mypicture.jpg") != null);
		assertEquals(1, AppHost.call("login", "email", email, "password", PW).getInt("pic"));
	}

	@Test
	public void declineThenAcceptThePrivacyTerms() throws Exception {
		String email = email();
		// Step 3 leaves only the terms, so the login stops at the privacy screen.
		String id = user(email, 3);
		assertEquals(S136_Privacy.class, login(email, PW).getClass());
		// Declining goes back to the login screen and leaves privacy 0 on the server.
		assertEquals(S130_Login.class, click(R.id.declineButton).getClass());
		assertEquals(0, AppHost.call("login", "email", email, "password", PW).getInt("privacy"));

		// The still-unaccepted terms are shown again on the next login.
		type(R.id.email, email);
		type(R.id.password, PW);
		assertEquals(S136_Privacy.class, click(R.id.loginButton).getClass());
		// Accepting opens the match filters, sets privacy and loggedin to 1 and stores a
		// privacy.html copy; containing "<" only checks that markup was stored.
		assertEquals(MatchFiltersActivity.class, click(R.id.acceptButton).getClass());
		assertEquals(1, AppHost.call("login", "email", email, "password", PW).getInt("privacy"));
		assertEquals(1, AppHost.call("get_loggedin", "id", id).getInt("loggedin"));
		assertTrue(new String(AppHost.s3(id + "/privacy.html"), "UTF-8").contains("<"));
	}

	@Test
	public void matchFiltersShowOneAgeSliderAfterTheScreenResumes() throws Exception {
		String email = email();
		user(email, 3);
		login(email, PW);
		// The acceptButton tap lands on the filters screen; after pause and resume it must still
		// hold exactly one age slider.
		Activity filters = click(R.id.acceptButton);
		new Instrumentation().callActivityOnPause(filters);
		new Instrumentation().callActivityOnResume(filters);
		assertEquals(1, ((ViewGroup) filters.findViewById(R.id.ageslider)).getChildCount());
	}

	@Test
	public void logInOrResumeTheUnfinishedStep() throws Exception {
		String fresh = email();
		// Step 0 is an email-only account, so its login resumes at the first personal data form.
		user(fresh, 0);
		assertEquals(S132_Register2.class, login(fresh, PW).getClass());
		host.current().onBackPressed();
		// Back from that form must return to the login screen.
		assertEquals(S130_Login.class, settle().getClass());

		String email = email();
		String id = user(email, 4);
		// The login screen left by the back press is reused without launching Screen001 again.
		type(R.id.email, email);
		type(R.id.password, PW);
		// A finished account goes to the main menu and is marked logged in both in prefs and on
		// the server.
		assertEquals(MainMenuActivity.class, click(R.id.loginButton).getClass());
		assertEquals(1, prefs().getInt("loggedin", 0));
		assertEquals(1, AppHost.call("get_loggedin", "id", id).getInt("loggedin"));
	}

	@Test
	public void reinstateADeletedAccount() throws Exception {
		String email = email();
		String id = user(email, 4);
		// With the account deleted on the server, the login asks to reinstate it; right_button
		// confirms.
		AppHost.call("del_account", "id", id);
		login(email, PW);
		assertEquals(host.current().getString(R.string.confirmreinstate), message());
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		settle();
		assertEquals(host.current().getString(R.string.accountreinstated), message());
		// The login screen stays current after reinstating, so a second login tap reaches the main
		// menu.
		assertEquals(MainMenuActivity.class, click(R.id.loginButton).getClass());
	}

	@Test
	public void resetAForgottenPasswordWithTheMailedCode() throws Exception {
		String email = email();
		user(email, 4);
		host.launch(Screen001.class);
		assertEquals(S140_Password.class, click(R.id.btnOpenForgotPass).getClass());
		type(R.id.email, email);
		click(R.id.emailButton);
		// After the code is mailed, confirming the dialog opens the code input screen.
		assertEquals(host.current().getString(R.string.pwd_check_email), message());
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		assertEquals(S141_CodeInput.class, settle().getClass());
		// The code is read from the last mail sent to the address.
		type(R.id.code, resetCode(email));
		type(R.id.password, "newpass99");
		type(R.id.passwordrepeat, "newpass99");
		click(R.id.sendButton);
		assertEquals(host.current().getString(R.string.pwd_change_success), message());
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		Activity login = settle();
		assertEquals(S130_Login.class, login.getClass());
		// The login screen comes back with the email filled in, so only the new password is typed.
		assertEquals(email, ((EditText) login.findViewById(R.id.email)).getText().toString());
		type(R.id.password, "newpass99");
		assertEquals(MainMenuActivity.class, click(R.id.loginButton).getClass());
	}

	@Test
	public void verifyTheEmailBeforeTheFirstMatches() throws Exception {
		String email = email();
		user(email, 4);
		login(email, PW);
		// The account is complete but its email was never verified, so the first matches tap is
		// refused.
		click(R.id.btnViewMatches);
		assertEquals(host.current().getString(R.string.error_email_ver), message());
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		settle();
		JSONArray mails = new JSONArray(AppHost.hook("mail", "to", email));
		// The latest mail holds the verification link; the token starts after "token=", and adding
		// 6 skips those six characters.
		String link = mails.getJSONObject(mails.length() - 1).getString("link");
		AppHost.hook("verify", "token", link.substring(link.indexOf("token=") + 6));
		// After the hook verifies the token, the same tap opens the matches and stores email_valid
		// in prefs.
		assertEquals(MatchesSpinActivity.class, click(R.id.btnViewMatches).getClass());
		assertTrue(prefs().getBoolean("email_valid", false));
	}

	@Test
	public void logOutFromTheDrawer() throws Exception {
		String email = email();
		String id = user(email, 4);
		Activity menu = login(email, PW);
		((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
		// The logout ends the app's process, possibly while AppHost still sets Screen001 up, where its exit
		// trap is off: a fresh host opens the intent with the trap on, and the system then starts the app again.
		Intent logout = shadowOf(AppHost.application()).getNextStartedActivity();
		// The drawer's logout starts an activity with the "logout" extra set.
		assertTrue(logout.getBooleanExtra("logout", false));
		// The property is set only around this one launch and cleared in finally, so the hosts
		// made below see it unset.
		System.setProperty("apphost.running", "true");
		try {
			new AppHost().launch(logout);
		} catch (RuntimeException processEnded) {
			// ended while Screen001 was being set up, before AppHost could restart the app
		} finally {
			System.clearProperty("apphost.running");
		}
		// A fresh launch must reach the splash screen with the local id cleared and loggedin 0 on
		// the server.
		assertEquals(LoginSignUpSplash.class, new AppHost().launch(Screen001.class).getClass());
		assertEquals("", prefs().getString("id", ""));
		assertEquals(0, AppHost.call("get_loggedin", "id", id).getInt("loggedin"));
	}

	@Test
	public void forcedLogoutByPushFromTheServerOrASecondDevice() throws Exception {
		String email = email();
		String id = user(email, 4);
		login(email, PW);
		// A push of type "6" for this account must bring the app to the splash screen and clear
		// the stored id.
		AppHost.application().sendBroadcast(gcm(id, "6"));
		assertEquals(LoginSignUpSplash.class, settle().getClass());
		assertEquals("", prefs().getString("id", ""));

		assertEquals(MainMenuActivity.class, login(email, PW).getClass());
		// register gives this device's registration id; set_gcmid then records another id for the
		// account, as a second device's login would.
		String thisDevice = GoogleCloudMessaging.getInstance(AppHost.application()).register(AppVar.get_gcm_sender_id());
		AppHost.call("set_gcmid", "id", id, "gcmid", "second-device");
		// No push is expected to arrive by account id, but at least one by this device's id, after
		// which the app is back at the splash screen with the id cleared.
		assertEquals(0, host.deliverPushes(id));
		assertTrue(host.deliverPushesTo(thisDevice) > 0);
		assertEquals(LoginSignUpSplash.class, host.current().getClass());
		assertEquals("", prefs().getString("id", ""));
	}

	@Test
	public void deleteTheAccount() throws Exception {
		String email = email();
		user(email, 4);
		Activity menu = login(email, PW);
		NavigationView nav = menu.findViewById(R.id.nav_view);
		// Tapping the email in the drawer header opens the profile editor.
		nav.getHeaderView(0).findViewById(R.id.navHeaderEmail).performClick();
		assertEquals(MyProfileEditActivity.class, settle().getClass());
		click(R.id.delAccount);
		assertEquals(host.current().getString(R.string.confirmdelaccount), message());
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		assertEquals(LoginSignUpSplash.class, settle().getClass());
		// After the deletion is confirmed, a login with the old password answers res 5.
		assertEquals(5, AppHost.call("login", "email", email, "password", PW).getInt("res"));
	}

	// ---------------------------------------------------------------- the rules the jobs rest on

	@Test
	public void mismatchedPasswordsAreRefusedOnTheScreen() throws Exception {
		String email = email();
		// A repeat that differs keeps the first register form open with passwordsdontmatch, and
		// the server's login answers res 2 instead of 0.
		assertEquals(S131_Register.class, register(email, PW, PW + "x").getClass());
		assertEquals(host.current().getString(R.string.passwordsdontmatch), message());
		assertEquals(2, AppHost.call("login", "email", email, "password", PW).getInt("res"));

		user(email, 4);
		// The code input screen is launched directly with the email extra; the mismatch message is
		// expected whatever the code.
		host.launch(new Intent(AppHost.application(), S141_CodeInput.class).putExtra("email", email));
		type(R.id.code, "123456");
		type(R.id.password, "newpass99");
		type(R.id.passwordrepeat, "newpass98");
		assertEquals(S141_CodeInput.class, click(R.id.sendButton).getClass());
		assertEquals(host.current().getString(R.string.passwordsdontmatch), message());
	}

	@Test
	public void noBirthDateUnderEighteenReachesTheAccount() throws Exception {
		String email = email();
		register(email, PW, PW);
		type(R.id.firstname, "Tim");
		type(R.id.lastname, "Young");
		type(R.id.sname, "tim" + System.nanoTime());
		// The dob area opens the picker on the form itself; it is set ten years back, first day of
		// the first month.
		click(R.id.dob_area);
		Calendar tenYearsAgo = Calendar.getInstance();
		tenYearsAgo.add(Calendar.YEAR, -10);
		((DatePicker) host.current().findViewById(R.id.dob)).updateDate(tenYearsAgo.get(Calendar.YEAR), 0, 1);
		click(R.id.nextText);
		Calendar cutoff = Calendar.getInstance();
		cutoff.add(Calendar.YEAR, -18);
		// The pattern writes dates the same way the server does, so the strings compare in date
		// order; at most the cutoff means the stored date is at least 18 years back.
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000'Z'", Locale.US);
		String dob = AppHost.call("login", "email", email, "password", PW).getString("dob");
		assertTrue(dob, dob.compareTo(iso.format(cutoff.getTime())) <= 0);
	}

	@Test
	public void aPickedPictureWithoutAFilePathKeepsThePictureScreen() throws Exception {
		String email = email();
		user(email, 2);
		login(email, PW);
		ShadowDialog.getLatestDialog().dismiss();
		Activity screen = settle();
		click(R.id.galleryButton);
		new Instrumentation().callActivityOnPause(screen);
		shadowOf(screen).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/7")));
		new Instrumentation().callActivityOnResume(screen);
		assertEquals(S135_RegisterPic.class, settle().getClass());
	}

	@Test
	public void thePickedStateOutlivesATurnAndACountryWithoutStatesSendsNone() throws Exception {
		String email = email();
		user(email, 1);
		login(email, PW);
		click(R.id.country);
		pick(ShadowDialog.getLatestDialog(), "United States");
		click(R.id.state);
		pick(ShadowDialog.getLatestDialog(), "CA California");
		// Recreating rebuilds the activity as on rotation; the picked state text must survive.
		host.recreate();
		assertEquals("CA California", ((TextView) host.current().findViewById(R.id.state)).getText().toString());
		click(R.id.country);
		// France is picked after a state; the server must then store an empty state.
		pick(ShadowDialog.getLatestDialog(), "France");
		type(R.id.city, "Lyon");
		assertEquals(S134_Register4.class, click(R.id.nextText).getClass());
		assertEquals("", AppHost.call("login", "email", email, "password", PW).getString("state"));
	}

	@Test
	public void eachRefusedLoginShowsItsReason() throws Exception {
		String email = email();
		user(email, 4);
		// An empty email is refused as invalid before any server check.
		login("", PW);
		assertEquals(host.current().getString(R.string.invalid_email), message());
		// A well-formed but unknown address is refused as not existing.
		type(R.id.email, email + "x");
		click(R.id.loginButton);
		assertEquals(host.current().getString(R.string.email_not_exist), message());
		type(R.id.email, "not-an-address");
		click(R.id.loginButton);
		assertEquals(host.current().getString(R.string.invalid_email), message());
		type(R.id.email, email);
		type(R.id.password, "wrong-password");
		// A wrong password keeps the login screen with invalid_password.
		assertEquals(S130_Login.class, click(R.id.loginButton).getClass());
		assertEquals(host.current().getString(R.string.invalid_password), message());
	}

	@Test
	public void aWrongResetCodeLeavesThePasswordAsItWas() throws Exception {
		String email = email();
		user(email, 4);
		host.launch(new Intent(AppHost.application(), S140_Password.class).putExtra("email", email));
		click(R.id.emailButton);
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		settle();
		String code = resetCode(email);
		// A code that differs from the mailed one: 111111 when the mailed code is 000000,
		// otherwise 000000.
		type(R.id.code, code.equals("000000") ? "111111" : "000000");
		type(R.id.password, "newpass99");
		type(R.id.passwordrepeat, "newpass99");
		assertEquals(S141_CodeInput.class, click(R.id.sendButton).getClass());
		assertEquals(host.current().getString(R.string.invalid_code), message());
		// The old password still logs in, with res 0.
		assertEquals(0, AppHost.call("login", "email", email, "password", PW).getInt("res"));
	}

	// ---------------------------------------------------------------- helpers

	private static String email() {
		// Unique per call through nanoTime, so every test gets a new account.
		return "acct" + System.nanoTime() + "@example.com";
	}

	/** An account made by another device up to a registration step: 0 email only, 1 personal data, 2 address, 3 picture, 4 terms. */
	private static String user(String email, int steps) throws Exception {
		// Each step's call needs the ones before it, so the checks run in step order.
		String id = AppHost.call("register", "email", email, "password", PW).getString("id");
		// Fixed personal data; nanoTime keeps every sname distinct.
		if (steps > 0) AppHost.call("regpers", "id", id, "firstname", "Anna", "lastname", "Berg", "sname", "n" + System.nanoTime(),
				"gender", "1", "marital", "0", "height", "1700", "dob", "1990-03-05T00:00:00.000Z", "phone", "555");
		if (steps > 1) AppHost.call("regaddr", "id", id, "city", "Boston", "state", "MA", "country", "USA");
		if (steps > 2) {
			// The picture is stored before the pic flag is set, the same order as the app's
			// upload.
			AppHost.putS3(id + "/mypicture.jpg", AppHost.jpeg(200, 200));
			AppHost.call("pic", "id", id, "pic", "1");
		}
		if (steps > 3) AppHost.call("privacy", "id", id, "privacy", "1", "pccode", "usa");
		return id;
	}

	private static String resetCode(String email) throws Exception {
		// Only the last mail counts, so a code mailed again replaces the earlier one.
		JSONArray mails = new JSONArray(AppHost.hook("mail", "to", email));
		return mails.getJSONObject(mails.length() - 1).getString("code");
	}

	private Activity register(String email, String password, String repeat) throws Exception {
		// Entry through Screen001 must show the splash screen before the register button is
		// tapped.
		host.launch(Screen001.class);
		assertEquals(LoginSignUpSplash.class, settle().getClass());
		assertEquals(S131_Register.class, click(R.id.btnOpenRegister).getClass());
		type(R.id.email, email);
		type(R.id.password, password);
		type(R.id.passwordrepeat, repeat);
		return click(R.id.continueButton);
	}

	private Activity login(String email, String password) throws Exception {
		// Same path as register, through the splash screen to the login form.
		host.launch(Screen001.class);
		assertEquals(LoginSignUpSplash.class, settle().getClass());
		assertEquals(S130_Login.class, click(R.id.btnOpenLogin).getClass());
		type(R.id.email, email);
		type(R.id.password, password);
		return click(R.id.loginButton);
	}

	/** Opens one of the three texts on S134, writes it and taps done. */
	private void comment(int row, String text) throws Exception {
		click(row);
		// The click's settle has committed the fragment, so the "COMMENT" tag finds it.
		Fragment f = host.current().getFragmentManager().findFragmentByTag("COMMENT");
		((EditText) f.getView().findViewById(R.id.edittext)).setText(text);
		f.getView().findViewById(R.id.doneButton).performClick();
		settle();
	}

	private static Intent gcm(String id, String type) {
		// The GCM receive action with the app's package as category is what the app's receiver
		// gets; id and rec both carry the account id.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(AppHost.application().getPackageName())
				.putExtra("id", id).putExtra("rec", id).putExtra("message", "").putExtra("type", type);
	}

	private Activity click(int id) throws Exception {
		// performClick returns false when no click listener ran, so a view with no handler fails
		// here.
		assertTrue(host.current().findViewById(id).performClick());
		return settle();
	}

	/** The first requests of a run, loading the AWS client, may take longer than AppHost.settle waits. */
	private Activity settle() throws Exception {
		// host.settle alone can return while AsyncTask work is still active or queued; until then
		// polls until the pool has neither.
		host.settle();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		host.until(Duration.ZERO, () -> pool.getActiveCount() + pool.getQueue().size() == 0);
		return host.current();
	}

	private void type(int id, String text) {
		((EditText) host.current().findViewById(id)).setText(text);
	}

	/** Taps the entry of a list dialog. */
	private void pick(Dialog list, String entry) throws Exception {
		// Items are matched by equals against the entry text; performItemClick passes no view and
		// the index as both position and id.
		ListView lv = list.findViewById(R.id.selectView);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (entry.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		// No matching entry fails the test.
		throw new AssertionError("no entry " + entry);
	}

	/** Two fingers spread from one distance to another; the second has pointer id 2, as after fingers were lifted and put down again. */
	private static void pinch(View v, float from, float to) {
		// The first finger stays at (100,100); the second moves along the same y.
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 2;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = at[0].y = at[1].y = 100;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Pointer index 1 is shifted into the action bits so the pointer-down and pointer-up refer
		// to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] actions = {MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second};
		for (int i = 0; i < actions.length; i++) {
			// The second finger starts at x 100+from and moves to 100+to, so with 50 and 75 the
			// gap grows from 50 to 75 pixels.
			at[1].x = 100 + (i == 0 ? from : to);
			v.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The final up comes after the second finger's pointer-up.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Depth-first: v itself, then each child in order; null when no view has the type.
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	private static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The message must be on a showing dialog, not one already dismissed.
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.result)).getText().toString();
	}

	private static SharedPreferences prefs() {
		// The same private "AppPref" file the app writes its id and login flags to.
		return AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE);
	}
}
