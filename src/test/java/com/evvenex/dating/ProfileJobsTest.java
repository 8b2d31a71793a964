/*
 * Robolectric tests that drive the profile, filter, search, contact and settings screens the way a
 * user taps them, then check what each screen shows and what reached the server through
 * AppHost.call. Most tests first make an account with server calls alone (account) and then log in
 * on the login screen (loggedIn), which must end on the main menu. The navigation helpers start
 * from that menu. Every helper looks up views on host.current() and returns the activity that
 * host.settle() hands back, so the calls have to follow the order in which the screens open.
 * Server-side values are read back by logging in again or by calls such as get_blocked, and
 * device-side values are read from the "AppPref" shared preferences.
 */
package com.evvenex.dating;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evvenex.dating.help.DialogSettings;
import com.evvenex.dating.help.RangeSeekBar;
import com.evvenex.dating.login.S130_Login;
import com.evvenex.dating.login.S135_RegisterPic;
import com.evvenex.dating.login.S136_Privacy;
import com.evvenex.dating.manage.Screen070;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1-E9: profile, picture, match filters, search, blocked users, the settings menu, score and About, from the screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Every account gets this password, so login(email) can fetch the stored record of any account
	 * a test made.
	 */
	private static final String PW = "secret123";
	/**
	 * Runs the screens and the main looper; click and the navigation helpers return the activity
	 * that settle() gives back once the taps have been handled.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void editProfileSendsPhoneAndCityAndShowsTheNickname() throws Exception {
		String[] me = loggedIn();
		Activity edit = openProfile();
		assertEquals(me[1], text(edit, R.id.snameText));

		// The same button is pressed before and after the edits. The values are checked on the
		// server only after the second press and after leaving the screen.
		click(R.id.editProfile);
		editLine(R.id.phoneText, "555 0199");
		editLine(R.id.cityText, "Lyon");
		click(R.id.editProfile);
		edit.onBackPressed();
		host.settle();

		// login returns the stored record, so these checks prove the edits were sent and not only
		// shown.
		JSONObject server = login(me[2]);
		assertEquals("555 0199", server.getString("phone"));
		assertEquals("Lyon", server.getString("city"));
	}

	@Test
	public void editProfileAddressAndTextsReachTheServerAndKeepEarlierEdits() throws Exception {
		String[] me = loggedIn();
		Activity edit = openProfile();
		click(R.id.editProfile);
		editLine(R.id.phoneText, "555 0142");

		click(R.id.address);
		((EditText) edit.findViewById(R.id.city)).setText("Nice");
		click(R.id.nextText);
		// The address dialog's city comes back into the profile's city line once the next button
		// is pressed.
		assertEquals("Nice", text(edit, R.id.cityText));

		click(R.id.whatilikerow);
		((EditText) edit.findViewById(R.id.edittext)).setText("sailing");
		click(R.id.doneButton);
		assertEquals("sailing", text(edit, R.id.whatilike));
		// The phone edited before the address and text dialogs must still be shown after them.
		assertEquals("555 0142", text(edit, R.id.phoneText));
		click(R.id.editProfile);
		edit.onBackPressed();
		host.settle();

		JSONObject server = login(me[2]);
		assertEquals("555 0142", server.getString("phone"));
		assertEquals("Nice", server.getString("city"));
		// FRA is the country that account() registered. The address edit changed only the city, so
		// the country must come back unchanged.
		assertEquals("FRA", server.getString("country"));
		assertEquals("sailing", server.getString("like"));
	}

	@Test
	public void reopeningThePhoneOrStatusDialogUnchangedKeepsTheEdit() throws Exception {
		String[] me = loggedIn();
		Activity edit = openProfile();
		click(R.id.editProfile);
		// The second round reopens the phone and status dialogs and confirms the same values,
		// which must not undo the edit made in the first round.
		for (int i = 0; i < 2; i++) {
			editLine(R.id.phoneText, "555 0177");
			click(R.id.maritalText);
			ListView status = ShadowDialog.getLatestDialog().findViewById(R.id.selectView);
			// The row view comes from the adapter, because the list is never laid out and has no
			// child views to click.
			status.performItemClick(status.getAdapter().getView(2, null, status), 2, 2);
			host.settle();
		}
		click(R.id.editProfile);
		edit.onBackPressed();
		host.settle();
		assertEquals("555 0177", login(me[2]).getString("phone"));
		// Status index 2 is kept on the device, in the preferences, rather than read from the
		// login record.
		assertEquals(2, prefs().getInt("marital", 0));
	}

	@Test
	public void editorDialogsTypeTextAndKeepTheHeightTheWheelsShow() throws Exception {
		String[] me = account("Anna");
		// The profession text is stored before the login, so the screen loads it as the profile's
		// existing profession.
		AppHost.call("put_what", "id", me[0], "type", "134", "text", "Pilot");
		loggedIn(me);
		Activity edit = openProfile();
		click(R.id.editProfile);
		click(R.id.cityText);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, dialogEdit().getInputType());
		ShadowDialog.getLatestDialog().findViewById(R.id.doneButton).performClick();
		click(R.id.profTitlerow);
		ListView professions = ShadowDialog.getLatestDialog().findViewById(R.id.selectView);
		// Picking the first profession row opens a free-text editor whose input class must be
		// plain text.
		professions.performItemClick(null, 0, 0);
		assertEquals(InputType.TYPE_CLASS_TEXT, dialogEdit().getInputType() & InputType.TYPE_MASK_CLASS);
		dialogEdit().setText("Pilot");
		ShadowDialog.getLatestDialog().findViewById(R.id.doneButton).performClick();

		click(R.id.heightText);
		Dialog height = ShadowDialog.getLatestDialog();
		NumberPicker feet = height.findViewById(R.id.mpicker), inches = height.findViewById(R.id.cmpicker);
		turn(feet, 6);
		turn(inches, 5);
		turn(inches, 11);
		// Inches go 5, 11, then 0 while the feet wheel is at 6. The height expected below is
		// exactly 6 ft, so this wrap must leave the feet value alone.
		turn(inches, 0);   // wraps past its end while the feet wheel is at its end
		height.findViewById(R.id.heightexit).performClick();
		click(R.id.editProfile);
		edit.onBackPressed();
		host.settle();
		// 6 ft is 72 inches, and 72 × 25.4F gives 1828.8, which the int cast cuts to 1828.
		assertEquals((int) (6 * 12 * 25.4F), login(me[2]).getInt("height"));
	}

	@Test
	public void changeTheProfilePictureFromTheGallery() throws Exception {
		String[] me = loggedIn();
		// The picture account() uploaded, kept to show later that a different file replaced it.
		byte[] before = AppHost.s3(me[0] + "/mypicture.jpg");
		Activity edit = openProfile();
		click(R.id.editProfile);
		Activity pic = click(R.id.user_picture);
		assertEquals(S135_RegisterPic.class, pic.getClass());
		click(R.id.recordButton);
		click(R.id.galleryButton);

		// Inserting a MediaStore row gives a content Uri together with a DATA file path. A 600x800
		// JPEG is then written to that path, so the screen can read real image bytes through the
		// Uri.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
		Uri uri = pic.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		File picture;
		try (Cursor c = pic.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			picture = new File(c.getString(0));
		}
		picture.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Pausing, delivering the result and resuming follows the lifecycle of returning from a
		// picker. receiveResult finds the request code by the started intent, so the first
		// argument has to equal the pick intent the screen sent.
		new Instrumentation().callActivityOnPause(pic);
		shadowOf(pic).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				Activity.RESULT_OK, new Intent().setData(uri));
		new Instrumentation().callActivityOnResume(pic);
		host.settle();

		// Once the picture is taken, the gallery button leads back to the profile editor.
		assertEquals(MyProfileEditActivity.class, click(R.id.galleryButton).getClass());
		assertTrue(!Arrays.equals(before, AppHost.s3(me[0] + "/mypicture.jpg")));
		// The account's pic flag must be 1 after the upload.
		assertEquals(1, login(me[2]).getInt("pic"));
	}

	@Test
	public void matchFiltersSaveGenderAndAgeRangeThenShowTheTutorial() throws Exception {
		String[] me = loggedIn();
		Activity filters = drawer(R.id.nav_filter);
		assertEquals(MatchFiltersActivity.class, filters.getClass());

		click(R.id.btnMixed);
		ViewGroup slider = filters.findViewById(R.id.ageslider);
		// The range bar is taken as the last child that the slider container holds.
		RangeSeekBar<?> bar = (RangeSeekBar<?>) slider.getChildAt(slider.getChildCount() - 1);
		// A drag from x 0 to half the width moves the lower thumb to about the middle. On an 18 to
		// 99 range that is near 58.5, so the check allows a minimum from 55 to 62 and a maximum
		// still at 99.
		drag(bar, 0, bar.getWidth() / 2f);
		String age = text(filters, R.id.agerange);
		assertTrue(age, age.matches(".* (5[5-9]|6[0-2]) - 99"));

		// Saving the filters goes on to the get-started screen.
		assertEquals(GetStartedActivity.class, click(R.id.btnUpdateFilter).getClass());
		JSONObject server = login(me[2]);
		assertEquals(2, server.getInt("partner"));
		// The replace keeps only the number before " - 99": a label ending in "58 - 99" becomes
		// "58", which must equal the stored minimum age.
		assertEquals(age.replaceAll("\\D*(\\d+) - 99", "$1"), "" + server.getInt("minage"));
		assertEquals(2, prefs().getInt("partner", -1));
	}

	@Test
	public void searchByNicknameFindsAUserAndOpensTheProfile() throws Exception {
		loggedIn();
		String[] other = account("Bea");
		Activity search = openSearch();
		((EditText) search.findViewById(R.id.sname)).setText(other[1]);
		click(R.id.searchButton);
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchResultContainer).getVisibility());
		// The RecyclerView is measured and laid out by hand, so that its first result row exists
		// as child 0.
		android.support.v7.widget.RecyclerView list = search.findViewById(R.id.recyclerView);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(1, list.getAdapter().getItemCount());
		View row = list.getChildAt(0);
		assertEquals(other[1], text(row, R.id.nameText));
		row.findViewById(R.id.btnViewProfile).performClick();
		host.settle();
		// The other user's profile opens as a fragment tagged PROFILE on top of the search screen.
		assertNotNull(search.getFragmentManager().findFragmentByTag("PROFILE"));
	}

	@Test
	public void searchOutcomesNotFoundThisIsYouBlockedAndAlreadyPlaying() throws Exception {
		String[] me = loggedIn();
		String[] blocked = account("Cid"), playing = account("Dan");
		AppHost.call("block_user", "id", me[0], "contactid", blocked[0], "status", "2");
		// A saved game state from the other user to me is the case the search reports as already
		// playing.
		AppHost.call("save_state", "id", playing[0], "contactid", me[0], "smstate", "1");
		Activity search = openSearch();

		assertEquals(search.getString(R.string.snamenotfound), searchFor("nobody" + System.nanoTime()));
		// The nickname in upper case must still find my own account, so the search ignores case
		// here.
		assertEquals(search.getString(R.string.thisisyou), searchFor(me[1].toUpperCase()));
		assertEquals(search.getString(R.string.contactblocked), searchFor(blocked[1]));
		assertEquals(search.getString(R.string.s375_alreadyplay), searchFor(playing[1]));
	}

	@Test
	public void unblockAFoundUserThenInviteThem() throws Exception {
		String[] me = loggedIn();
		String[] other = account("Eve");
		AppHost.call("block_user", "id", me[0], "contactid", other[0], "status", "2");
		Activity search = openSearch();
		searchFor(other[1]);

		click(R.id.inviteButton);
		// Inviting a blocked user first unblocks them and shows that in a dialog. A new search
		// then reports the user as found.
		assertEquals(search.getString(R.string.dialog_text_user_unblocked), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(search.getString(R.string.snamefound), searchFor(other[1]));

		// A second invite opens the invite screen with that user as the first player in the app's
		// json_060.
		assertEquals(Screen030_A.class, click(R.id.inviteButton).getClass());
		assertEquals(other[0], appState().get_json_060().getJSONArray("id").getJSONObject(0).getJSONObject("user").getString("_id"));
	}

	@Test
	public void manageContactsUnblocksByTapAndDeletesBySwipe() throws Exception {
		String[] me = loggedIn();
		String[] blocked = account("Fay"), friend = account("Gus");
		AppHost.call("block_user", "id", me[0], "contactid", blocked[0], "status", "2");
		AppHost.call("save_state", "id", friend[0], "contactid", me[0], "smstate", "1");
		// Row 3 of the settings menu opens the contact manager.
		Activity manage = settingsRow(openProfile(), 3);
		assertEquals(Screen070.class, manage.getClass());
		ListView list = manage.findViewById(R.id.selectView);
		// Rows are found by their names rather than by position, because the order of the two
		// contacts is not fixed.
		int b = row(list, blocked[1]), f = row(list, friend[1]);

		// Tapping the blocked row and confirming with the left button unblocks the user. That is
		// reported by a dialog and a toast, and the server then holds blocked 0.
		list.performItemClick(list.getAdapter().getView(b, null, list), b, b);
		host.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
		host.settle();
		assertEquals(manage.getString(R.string.dialog_text_user_unblocked), dialogText());
		assertEquals(manage.getString(R.string.isnowunblocked) + blocked[1] + manage.getString(R.string.isnowunblocked2), ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppHost.call("get_blocked", "id", blocked[0]).getJSONArray("id").getJSONObject(0).getJSONObject("user").getInt("blocked"));

		// An exact width of 480 lays the rows out, so the swipe has real child views with
		// positions and sizes to act on.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		list.layout(0, 0, 480, 800);
		View swiped = list.getChildAt(f);
		// A leftward swipe of 300 px, followed by a tap on the same row, uncovers the delete
		// button. The button is then taken from a freshly built row view.
		swipe(list, swiped, -300);
		list.performItemClick(swiped, f, f);
		host.settle();
		View row = list.getAdapter().getView(f, null, list);
		row.findViewById(R.id.delButton).performClick();
		host.settle();
		// After the delete, one row remains in the list and one entry remains on the server.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, AppHost.call("get_blocked", "id", me[0]).getJSONArray("id").length());
	}

	@Test
	public void aPushReloadsTheBlockedListWithoutItsOldRows() throws Exception {
		String[] me = loggedIn();
		String[] blocked = account("Ivy"), blocker = account("Jon");
		AppHost.call("block_user", "id", me[0], "contactid", blocked[0], "status", "2");
		ListView list = settingsRow(openProfile(), 3).findViewById(R.id.selectView);
		assertEquals(1, list.getAdapter().getCount());
		AppHost.call("block_user", "id", blocker[0], "contactid", me[0], "status", "2");
		// The push tells the screen that someone else now blocks me. The wait ends only on exactly
		// 2 rows, so a reload that appended to the one old row would reach 3 and the wait would
		// time out.
		host.deliverPushes(me[0]);
		host.until(Duration.ofMillis(100), () -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void anInviteThatFailsShowsTheServerError() throws Exception {
		loggedIn();
		String[] other = account("Kim");
		Activity search = openSearch();
		assertEquals(search.getString(R.string.snamefound), searchFor(other[1]));
		// Without an active network the invite request fails, and the screen must put the server
		// error into its found text.
		shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.inviteButton);
		assertEquals(View.VISIBLE, search.findViewById(R.id.foundText).getVisibility());
		assertEquals(search.getString(R.string.server_error), text(search, R.id.foundText));
	}

	@Test
	public void settingsMenuOpensFromTheTitleBarAndEachRowLeadsOn() throws Exception {
		loggedIn();
		Activity edit = openProfile();
		edit.findViewById(R.id.optionicon).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof DialogSettings);
		ListView rows = menu.findViewById(R.id.setting);
		assertEquals(7, rows.getAdapter().getCount());
		// Row 1 is built into the view that row 0 used, so the check covers a recycled row getting
		// the normal text colour.
		View recycled = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
		assertEquals(edit.getColor(R.color.text), ((TextView) recycled.findViewById(R.id.settingsitem)).getCurrentTextColor());
		// The options icon stays disabled while the menu is open and is enabled again once the
		// menu is dismissed.
		assertTrue(!edit.findViewById(R.id.optionicon).isEnabled());
		menu.dismiss();
		host.settle();
		assertTrue(edit.findViewById(R.id.optionicon).isEnabled());

		assertEquals(MatchFiltersActivity.class, settingsRow(edit, 1).getClass());
		host.current().onBackPressed();
		assertEquals(edit, host.settle());
		assertEquals(SearchActivity.class, settingsRow(edit, 2).getClass());
		host.current().onBackPressed();
		assertEquals(edit, host.settle());
		edit.findViewById(R.id.optionicon).performClick();
		menu = ShadowDialog.getLatestDialog();
		// This sequence of taps on the menu's title and image must raise a toast of some text, a
		// hyphen and digits.
		for (int v : new int[] {R.id.title, R.id.title, R.id.settingsImage, R.id.title}) menu.findViewById(v).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches(".+-\\d+"));
	}

	@Test
	public void joinTheScoreProgrammeThenSeeThePoints() throws Exception {
		String[] me = loggedIn();
		AppHost.call("validateemail", "id", me[0]);
		// The mail hook returns the sent mails as a JSON array. The verify hook is then given the
		// token that follows "token=", six characters in, from the first mail's link.
		String link = new org.json.JSONArray(AppHost.hook("mail", "to", me[2])).getJSONObject(0).getString("link");
		AppHost.hook("verify", "token", link.substring(link.indexOf("token=") + 6));
		// Before joining, row 4 opens the privacy screen titled as the score programme; accepting
		// it sets sstat to 4.
		Activity score = settingsRow(openProfile(), 4);
		assertEquals(S136_Privacy.class, score.getClass());
		assertEquals(score.getString(R.string.score), ((android.support.v7.app.AppCompatActivity) score).getSupportActionBar().getTitle());
		click(R.id.acceptButton);
		assertEquals(score.getString(R.string.signup_ok), dialogText());
		assertEquals(4, prefs().getInt("sstat", 0));
		ShadowDialog.getLatestDialog().dismiss();
		score.onBackPressed();
		Activity edit = host.settle();
		assertEquals(MyProfileEditActivity.class, edit.getClass());

		// After joining, the same row opens a dialog that shows the points line instead of the
		// privacy screen.
		settingsRow(edit, 4);
		Dialog points = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, points.findViewById(R.id.pointsline).getVisibility());
		assertTrue(((TextView) points.findViewById(R.id.pointstext)).getText().toString().startsWith(edit.getString(R.string.yourscore)));
	}

	@Test
	public void aboutPageShowsTheBundledTextWithoutButtons() throws Exception {
		loggedIn();
		Activity about = settingsRow(openProfile(), 6);
		assertEquals(S136_Privacy.class, about.getClass());
		assertEquals(View.GONE, about.findViewById(R.id.buttons).getVisibility());
		String url = ((android.webkit.WebView) about.findViewById(R.id.text)).getUrl();
		// The About text is a local file: its path, after the five characters of "file:", must
		// name a non-empty file.
		assertTrue(url, url.startsWith("file:") && url.endsWith("/about.html"));
		assertTrue(new java.io.File(url.substring(5)).length() > 0);
	}

	@Test
	public void titleBarHelpIconShowsTheScreensHelpAgainAfterItIsClosed() {
		Activity login = host.launch(new Intent(AppHost.application(), S130_Login.class).putExtra("email", ""));
		click(R.id.helpicon);
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.loginactivity_help), dialogText());
		help.dismiss();
		host.settle();
		// After the help dialog closes, the icon must be enabled and activated, so a second tap
		// shows a new, showing dialog.
		assertTrue(login.findViewById(R.id.helpicon).isEnabled() && login.findViewById(R.id.helpicon).isActivated());
		click(R.id.helpicon);
		assertTrue(ShadowDialog.getLatestDialog() != help && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(login.getString(R.string.loginactivity_help), dialogText());
	}

	@Test
	public void searchTitleBarShowsItsIconsActiveAndOpensTheSettingsMenu() throws Exception {
		loggedIn();
		Activity search = openSearch();
		assertTrue(search.findViewById(R.id.optionicon).isActivated());
		click(R.id.optionicon);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSettings);
	}

	@Test
	public void drawerHeaderShowsMyEmailAndOpensTheProfileEditor() throws Exception {
		String[] me = loggedIn();
		android.support.design.widget.NavigationView nav = host.current().findViewById(R.id.nav_view);
		View email = nav.getHeaderView(0).findViewById(R.id.navHeaderEmail);
		assertEquals(me[2], ((TextView) email).getText().toString());
		// Measuring without limits must give the header e-mail a width above 0, so the address
		// does not collapse to nothing.
		email.measure(0, 0);
		assertTrue(email.getMeasuredWidth() > 0);
		openProfile();
	}

	@Test
	public void aUserWhoBlockedMeIsNotFound() throws Exception {
		String[] me = loggedIn();
		String[] other = account("Hal");
		AppHost.call("block_user", "id", other[0], "contactid", me[0], "status", "2");
		Activity search = openSearch();
		// A user who has blocked me is reported as not found, the same as a nickname that does not
		// exist.
		assertEquals(search.getString(R.string.snamenotfound), searchFor(other[1]));
	}

	// ---------------------------------------------------------------- helpers

	/** An account with a complete profile, made by another device: {id, nickname, email}. */
	static String[] account(String first) throws Exception {
		// The nanoTime suffix keeps nicknames and e-mails unique across tests. It also makes every
		// nickname longer than 12 characters, which row() relies on.
		String nick = first.toLowerCase() + System.nanoTime(), email = nick + "@example.com";
		String id = AppHost.call("register", "email", email, "password", PW).getString("id");
		// Each call fills one part of the profile: personal data, the Paris/FRA address, a text of
		// type 4101, a 200x200 picture with its pic flag, and privacy. The result is a complete
		// profile.
		AppHost.call("regpers", "id", id, "firstname", first, "lastname", "Berg", "sname", nick, "gender", "1",
				"dob", "1990-03-05T00:00:00.000Z", "phone", "555");
		AppHost.call("regaddr", "id", id, "city", "Paris", "state", "", "country", "FRA");
		AppHost.call("put_what", "id", id, "type", "4101", "text", "hiking");
		AppHost.putS3(id + "/mypicture.jpg", AppHost.jpeg(200, 200));
		AppHost.call("pic", "id", id, "pic", "1");
		AppHost.call("privacy", "id", id, "privacy", "1", "pccode", "usa");
		return new String[] {id, nick, email};
	}

	/** The device's user logs in on the login screen and reaches the main menu. */
	String[] loggedIn() throws Exception {
		return loggedIn(account("Anna"));
	}

	String[] loggedIn(String[] me) throws Exception {
		// The empty e-mail extra opens the login form with no address filled in; the fields are
		// then typed like a user would.
		host.launch(new Intent(AppHost.application(), S130_Login.class).putExtra("email", ""));
		((EditText) host.current().findViewById(R.id.email)).setText(me[2]);
		((EditText) host.current().findViewById(R.id.password)).setText(PW);
		assertEquals(MainMenuActivity.class, click(R.id.loginButton).getClass());
		return me;
	}

	private static JSONObject login(String email) throws Exception {
		return AppHost.call("login", "email", email, "password", PW);
	}

	/** The main menu's drawer header e-mail opens the profile editor. */
	Activity openProfile() {
		Activity menu = host.current();
		// Relaunches the main menu when another screen is in front, because the drawer header
		// exists only there.
		if (!(menu instanceof MainMenuActivity)) menu = host.launch(MainMenuActivity.class);
		android.support.design.widget.NavigationView nav = menu.findViewById(R.id.nav_view);
		nav.getHeaderView(0).findViewById(R.id.navHeaderEmail).performClick();
		Activity edit = host.settle();
		assertEquals(MyProfileEditActivity.class, edit.getClass());
		return edit;
	}

	Activity openSearch() {
		Activity search = drawer(R.id.nav_search);
		assertEquals(SearchActivity.class, search.getClass());
		return search;
	}

	/** Taps an item of the main menu's drawer. */
	private Activity drawer(int item) {
		android.support.design.widget.NavigationView nav = host.current().findViewById(R.id.nav_view);
		((MainMenuActivity) host.current()).onNavigationItemSelected(nav.getMenu().findItem(item));
		return host.settle();
	}

	/** Opens the settings menu from the screen's options icon and taps a row. */
	Activity settingsRow(Activity screen, int row) {
		screen.findViewById(R.id.optionicon).performClick();
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.setting);
		// As in the other list clicks, the clicked view is built by the adapter, since the
		// dialog's list is not laid out.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		return host.settle();
	}

	String searchFor(String nick) {
		Activity search = host.current();
		((EditText) search.findViewById(R.id.sname)).setText(nick);
		click(R.id.searchButton);
		TextView found = search.findViewById(R.id.foundText);
		// Returns the found text only when it or the result container is visible. When neither
		// shows, it returns "", so a hidden, stale message is never taken as the outcome.
		return found.getVisibility() == View.VISIBLE || search.findViewById(R.id.searchResultContainer).getVisibility() == View.VISIBLE
				? found.getText().toString() : "";
	}

	private void editLine(int field, String value) {
		click(field);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edittext)).setText(value);
		d.findViewById(R.id.doneButton).performClick();
		host.settle();
	}

	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// Matches on the first 12 characters of the nickname. substring would throw for a name
			// shorter than 12, which account() nicknames never are.
			if (text(v, R.id.name).startsWith(name.substring(0, 12))) return i;
		}
		throw new AssertionError(name + " not listed");
	}

	private static void drag(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		// Down, move and up at the same mid-height point, 50 ms apart, so the view sees one
		// continuous drag from fromX to toX.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static void swipe(ListView list, View row, float dx) {
		long t = SystemClock.uptimeMillis();
		// The swipe starts 20 px inside the row's right edge at its vertical centre. It goes
		// straight to the up event, with no move events between.
		float x = row.getWidth() - 20f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	private Activity click(int id) {
		View v = host.current().findViewById(id);
		// On failure, the message names the missing view by its resource entry name rather than
		// its number.
		assertNotNull("no view " + host.current().getResources().getResourceEntryName(id), v);
		v.performClick();
		return host.settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The editable line of the dialog shown. */
	private static EditText dialogEdit() {
		return ShadowDialog.getLatestDialog().findViewById(R.id.edittext);
	}

	/** The user turns a wheel of a picker to a value. */
	private static void turn(NumberPicker wheel, int to) {
		int from = wheel.getValue();
		wheel.setValue(to);
		// NumberPicker.setValue does not call the change listener, so the listener is called here
		// with the old and new values, as a user's turn would.
		shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, from, to);
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.result)).getText().toString();
	}

	private static AppVar appState() {
		return (AppVar) AppHost.application();
	}

	private static SharedPreferences prefs() {
		return AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE);
	}
}
