/*
 * Robolectric tests that drive the chat screens end to end against the server reached through
 * AppHost, with two newly registered users per test. Each test links the device's user to a
 * contact. It then walks main menu, contacts list, contact card and chat screen through host,
 * which launches screens, settles pending work and returns the current screen. Server commands
 * sent as the contact (send_gcm, save_state, remove_contact) set up messages and events, and
 * deliverPushes hands them to the device. The assertions read views, dialogs, notifications and
 * the server's get_chat and get_userchat entries.
 */
package com.evvenex.dating;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenex.dating.chat.ChatAndPlayActivity;
import com.evvenex.dating.chat.ChatHelpers;
import com.evvenex.dating.chat.ChatObjectDir;
import com.evvenex.dating.chat.ChatObjectText;
import com.evvenex.dating.chat.Screen260;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D1-D5: contacts, chat, date invitations, unread badges and pushes, between two users. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own host and sees
	 * only the screens it launched.
	 */
	private final AppHost host = new AppHost();

	/** Closes the screens, so none stays on the app's bus to answer the next test's replies. */
	@After
	public void closeScreens() {
		// The loop is capped at ten rounds so a screen that never finishes cannot hang teardown.
		// Each finish is followed by settle so the screen beneath becomes current for the next
		// round.
		for (int i = 0; i < 10 && host.current() != null; i++) {
			host.current().finish();
			host.settle();
		}
	}

	/** Registers a user with a nickname and returns its id. */
	static String user(String nick) throws Exception {
		// register's reply carries the new user's id, which regpers and put_loggedin both need, so
		// it must run first. regpers then sets the nickname that the contacts list later shows.
		String id = AppHost.call("register", "email", nick + "@example.com", "password", "secret123").getString("id");
		AppHost.call("regpers", "id", id, "sname", nick, "gender", "1", "dob", "1990-01-01T00:00:00.000Z");
		AppHost.call("put_loggedin", "id", id, "loggedin", "1");
		return id;
	}

	/** The device's user (its id stored as after a login) and a contact of theirs: {me, contact, contact's nickname}. */
	String[] meAndContact() throws Exception {
		// The nanoTime suffix makes this pair's emails and nicknames differ from those of every
		// earlier call.
		long n = System.nanoTime();
		String me = user("me" + n), other = user("bo" + n);
		// commit writes synchronously, so the id is stored before any screen is launched and reads
		// it.
		AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE).edit().putString("id", me).commit();
		// This state record, saved from the contact's side, is what makes the contact appear as a
		// row in the device user's contacts list and in get_chat.
		AppHost.call("save_state", "id", other, "contactid", me, "smstate", "1");
		AppHost.hook("push", "id", me);
		// The nickname is returned separately because tests compare it with the text of the list
		// row, the card and dialogs.
		return new String[] {me, other, "bo" + n};
	}

	/** The server's get_chat entry of one user for a contact. */
	static JSONObject contactEntry(String of, String contact) throws Exception {
		// get_chat lists the user's contacts under the key "id". The loop returns the first entry
		// whose _id matches, or null when the contact is absent.
		org.json.JSONArray a = AppHost.call("get_chat", "id", of).getJSONArray("id");
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("_id").equals(contact)) return a.getJSONObject(i);
		return null;
	}

	/** Opens the contacts list from the main menu, then the first contact. */
	Activity openContact() {
		Activity menu = host.launch(Screen001.class);
		assertEquals(MainMenuActivity.class, menu.getClass());
		menu.findViewById(R.id.chatButton).performClick();
		Activity list = host.settle();
		assertEquals(ChatAndPlayActivity.class, list.getClass());
		ListView lv = list.findViewById(R.id.selectView);
		// The row view is built from the adapter, so position 0 must exist: with no contacts,
		// getView fails before the click.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// The card opens inside the same list activity, so the screen returned here is the
		// ChatAndPlayActivity showing that card.
		return host.settle();
	}

	@Test
	public void contactsListShowsUnreadCountsAndOpensTheContact() throws Exception {
		String[] u = meAndContact();
		// Two gcmtype 1 messages from the contact give the unread count "2" that the row's newmsg
		// badge must show.
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "1", "message", "hello");
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "1", "message", "there");

		Activity menu = host.launch(Screen001.class);
		menu.findViewById(R.id.chatButton).performClick();
		Activity list = host.settle();
		ListView lv = list.findViewById(R.id.selectView);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(u[2], ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.newmsg).getVisibility());
		assertEquals("2", ((TextView) row.findViewById(R.id.newmsg)).getText().toString());

		lv.performItemClick(row, 0, 0);
		host.settle();
		assertEquals(u[2], ((TextView) list.findViewById(R.id.tvName)).getText().toString());
		// The card replaces the list on the same screen, which leaves the ListView invisible
		// rather than gone.
		assertEquals(View.INVISIBLE, lv.getVisibility());
	}

	@Test
	public void aPushRebuildsTheCardOfTheContactThatWasTapped() throws Exception {
		String[] u = meAndContact();
		// A third contact gives the list two rows. Tapping row 1 while the push comes from u[1]
		// checks that the rebuilt card belongs to the tapped row, not to the push's sender.
		AppHost.call("save_state", "id", user("cy" + System.nanoTime()), "contactid", u[0], "smstate", "1");
		host.launch(Screen001.class).findViewById(R.id.chatButton).performClick();
		Activity list = host.settle();
		ListView lv = list.findViewById(R.id.selectView);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		host.settle();
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "1", "message", "hi");
		// deliverPushes hands the device user's pending pushes to the app and returns how many it
		// delivered (two at the badge test).
		host.deliverPushes(u[0]);
		assertEquals(((ChatObjectDir) lv.getAdapter().getItem(1)).itemName, ((TextView) list.findViewById(R.id.tvName)).getText().toString());
	}

	@Test
	public void chatReceivesOnOpeningSendsAndClearsUnreadOnLeaving() throws Exception {
		String[] u = meAndContact();
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "1", "message", "hello");

		Activity list = openContact();
		list.findViewById(R.id.btnContinueChat).performClick();
		Activity chat = host.settle();
		assertEquals(Screen260.class, chat.getClass());
		ListView messages = chat.findViewById(R.id.listView);
		// The one unread "hello" is loaded on opening. The send button stays hidden until the
		// field is touched.
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals(View.GONE, chat.findViewById(R.id.sendbutton).getVisibility());

		TextView write = chat.findViewById(R.id.write);
		write.setText("hi back");
		// The keyboard's send action sends without the send button being shown.
		write.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.settle();
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("", write.getText().toString());
		// Read from the contact's side, index 0 is the earlier "hello" and index 1 the reply just
		// sent.
		assertEquals("hi back", AppHost.call("get_userchat", "id", u[1], "contactid", u[0]).getJSONArray("msg").getJSONObject(1).getString("msg"));

		chat.onBackPressed();
		host.settle();
		// Leaving the chat resets the device user's unread count for this contact to zero on the
		// server.
		assertEquals(0, contactEntry(u[0], u[1]).getInt("chatnew"));
	}

	/** Opens the chat with the only contact, from the main menu. */
	Activity openChat() {
		openContact().findViewById(R.id.btnContinueChat).performClick();
		Activity chat = host.settle();
		assertEquals(Screen260.class, chat.getClass());
		return chat;
	}

	/** Lets the dating panel's slide animation run to its end. */
	void animate() {
		// Robolectric's main looper holds delayed posts, so two simulated seconds let the panel's
		// timed animation steps run before settling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		host.settle();
	}

	@Test
	public void invitingOnADateSendsTheInvitationIntoTheChat() throws Exception {
		String[] u = meAndContact();
		Activity chat = openChat();
		chat.findViewById(R.id.btnInvOnDate).performClick();
		// The right button of the dialog opened by btnInvOnDate confirms the invitation, which is
		// then sent as a chat message.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		host.settle();
		String invite = chat.getString(R.string.request_date_dialog_msg);
		ListView messages = chat.findViewById(R.id.listView);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals(invite, ((ChatObjectText) messages.getAdapter().getItem(0)).itemText);
		assertEquals(invite, AppHost.call("get_userchat", "id", u[1], "contactid", u[0]).getJSONArray("msg").getJSONObject(0).getString("msg"));
	}

	/** The device's user invites the contact on a date from the chat's dating panel. */
	void inviteOnADate(Activity chat) {
		chat.findViewById(R.id.datebutton).performClick();
		host.settle();
		chat.findViewById(R.id.sendButton).performClick();
		animate();
	}

	@Test
	public void structuredDateInvitationAndItsAnswer() throws Exception {
		String[] u = meAndContact();
		Activity chat = openChat();
		inviteOnADate(chat);
		// The same invitation is stored with state 3 in the contact's entry for the device user,
		// and with state 1 in the device user's entry for the contact.
		assertEquals(3, contactEntry(u[1], u[0]).getInt("datingstate"));
		assertEquals(1, contactEntry(u[0], u[1]).getInt("datingstate"));

		// The contact invites back; the device's user answers "maybe" on the sheet.
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "400", "message", "");
		chat.onBackPressed();
		host.settle();
		chat = openChat();
		chat.findViewById(R.id.datebutton).performClick();
		host.settle();
		assertEquals(chat.getString(R.string.selectdateanswer), ((TextView) chat.findViewById(R.id.explainText)).getText().toString());
		chat.findViewById(R.id.maybe).performClick();
		chat.findViewById(R.id.sendNote).performClick();
		animate();
		// Answering "maybe" stores 433. The push tests show 431 checks "yes" and 432 checks "no",
		// and the answer moves the state to 2.
		assertEquals(433, contactEntry(u[1], u[0]).getInt("dateanswer"));
		assertEquals(2, contactEntry(u[1], u[0]).getInt("datingstate"));
	}

	@Test
	public void closingTheChatLeavesOneContactCardThatBackCloses() throws Exception {
		meAndContact();
		openChat().onBackPressed();
		Activity list = host.settle();
		assertEquals(ChatAndPlayActivity.class, list.getClass());
		// One pop removes the card, so no fragment tagged GAMES may remain; a second card stacked
		// when the chat closed would still be found.
		list.getFragmentManager().popBackStackImmediate();
		assertNull(list.getFragmentManager().findFragmentByTag("GAMES"));
	}

	@Test
	public void aDateAnswerPushShowsTheAnswerWhenTheChatIsOpenedAgain() throws Exception {
		String[] u = meAndContact();
		Activity chat = openChat();
		inviteOnADate(chat);
		chat.onBackPressed();
		host.settle();
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "431", "message", "");
		host.deliverPushes(u[0]);
		// After the push the list screen is current and still shows the card, so its continue
		// button reopens the chat.
		host.current().findViewById(R.id.btnContinueChat).performClick();
		chat = host.settle();
		chat.findViewById(R.id.datebutton).performClick();
		host.settle();
		assertTrue(((android.widget.RadioButton) chat.findViewById(R.id.yes)).isChecked());
	}

	@Test
	public void aDateAnswerArrivingInTheOpenChatIsKeptAfterBack() throws Exception {
		String[] u = meAndContact();
		Activity chat = openChat();
		inviteOnADate(chat);
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "432", "message", "");
		host.deliverPushes(u[0]);
		// A date-answer push that arrives while the chat is open leaves the chat as the current
		// screen.
		assertEquals(chat, host.current());
		chat.onBackPressed();
		Activity list = host.settle();
		ListView lv = list.findViewById(R.id.selectView);
		ChatObjectDir entry = (ChatObjectDir) lv.getAdapter().getItem(0);
		// The answer must also reach the list's cached row: state 2 with its new-date flag set.
		assertEquals(2, entry.itemDatingstate);
		assertTrue(entry.itemNewdate);
		list.findViewById(R.id.btnContinueChat).performClick();
		chat = host.settle();
		chat.findViewById(R.id.datebutton).performClick();
		host.settle();
		assertEquals(u[2] + chat.getString(R.string.contactreplied), ((TextView) chat.findViewById(R.id.explainText)).getText().toString());
		assertTrue(((android.widget.RadioButton) chat.findViewById(R.id.no)).isChecked());
	}

	@Test
	public void mainMenuBadgesAndAChatPushNotification() throws Exception {
		String[] u = meAndContact();
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "1", "message", "one");
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "1", "message", "two");
		Activity menu = host.launch(Screen001.class);
		// The friends badge shows the two unread messages. The requests badge shows 1 for the same
		// setup, and no dialog is opened on the menu.
		assertEquals("2", ((BGABadgeImageView) menu.findViewById(R.id.ivMainMenuFriendsBadge)).getBadgeViewHelper().getBadgeText());
		assertEquals("1", ((BGABadgeImageView) menu.findViewById(R.id.ivMainMenuRequestsBadge)).getBadgeViewHelper().getBadgeText());
		assertNull(ShadowDialog.getLatestDialog());

		assertEquals(2, host.deliverPushes(u[0]));
		// Both pushes share notification id 1, whose text carries the count: youvegot, then 2,
		// then messagesdot.
		assertEquals(menu.getString(R.string.youvegot) + 2 + menu.getString(R.string.messagesdot), notification(1));
	}

	/** The text of the app's notification with this id, or null. */
	static String notification(int id) {
		// Robolectric's shadow lists the posted notifications. A matching id without an EXTRA_TEXT
		// extra would throw here rather than return null.
		NotificationManager nm = (NotificationManager) AppHost.application().getSystemService(Context.NOTIFICATION_SERVICE);
		for (android.service.notification.StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
			if (n.getId() == id) return n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		}
		return null;
	}

	/** GCM's RECEIVE broadcast, as the server would send it to this device. */
	static void broadcast(String... keyValues) {
		// The category is the app's package name, as for a GCM delivery. Arguments are read as
		// key/value pairs, and a trailing key with no value is dropped.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(AppHost.application().getPackageName());
		for (int i = 0; i + 1 < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
		AppHost.application().sendBroadcast(intent);
	}

	@Test
	public void chatPushMarksTheOpenListOrShowsInTheOpenChat() throws Exception {
		String[] u = meAndContact();
		host.launch(Screen001.class).findViewById(R.id.chatButton).performClick();
		Activity list = host.settle();
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "1", "message", "first");
		host.deliverPushes(u[0]);
		ListView lv = list.findViewById(R.id.selectView);
		View row = lv.getAdapter().getView(0, null, lv);
		// A push that arrives while the list is shown marks the contact's row with an unread count
		// of 1.
		assertEquals(View.VISIBLE, row.findViewById(R.id.newmsg).getVisibility());
		assertEquals("1", ((TextView) row.findViewById(R.id.newmsg)).getText().toString());

		lv.performItemClick(row, 0, 0);
		host.settle().findViewById(R.id.btnContinueChat).performClick();
		Activity chat = host.settle();
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "1", "message", "live");
		host.deliverPushes(u[0]);
		ListView messages = chat.findViewById(R.id.listView);
		// In the open chat the push is appended as a second message, and no notification with id 1
		// is posted.
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("live", ((ChatObjectText) messages.getAdapter().getItem(1)).itemText);
		assertNull(notification(1));
	}

	@Test
	public void pushesOutsideTheChatGiveTheirNotifications() throws Exception {
		String[] u = meAndContact();
		host.launch(Screen001.class).findViewById(R.id.chatButton).performClick();
		host.settle().onBackPressed();
		Activity menu = host.settle();
		assertEquals(MainMenuActivity.class, menu.getClass());
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "1", "message", "hi");
		// While the contact's state is 1, this update gives no notification with id 2; id 2
		// appears only after the state is set to 3.
		AppHost.call("pic", "id", u[1], "pic", "1");
		host.deliverPushes(u[0]);
		assertEquals(menu.getString(R.string.newmessage), notification(1));
		assertNull(notification(2));

		AppHost.call("save_state", "id", u[1], "contactid", u[0], "smstate", "3");
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "400", "message", "");
		host.deliverPushes(u[0]);
		// This challenge push (type 5) is broadcast directly, without the server, and raises the
		// app's challenge count to 1.
		broadcast("id", u[1], "rec", u[0], "type", "5", "message", "chal1", "date", "2026-01-01T00:00:00.000Z");
		host.settle();
		assertEquals(menu.getString(R.string.newgameevent), notification(2));
		assertEquals(menu.getString(R.string.newdatingevent), notification(400));
		assertEquals(menu.getString(R.string.newchalevent), notification(5));
		assertEquals(1, ((AppVar) AppHost.application()).get_chal());
	}

	@Test
	public void tappingTheFieldShowsTheSendButtonAndASendWithNoReplyKeepsTheText() throws Exception {
		meAndContact();
		Activity chat = openChat();
		TextView write = chat.findViewById(R.id.write);
		// A touch at (1,1) reveals the send button, which slides in during the animation.
		write.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		animate();
		View send = chat.findViewById(R.id.sendbutton);
		assertEquals(View.VISIBLE, send.getVisibility());
		write.setText("not sent");
		// the request failed: the app's request task hands on no reply
		MyBus.getInstance().post(new AsyncJSONRequestEvent(null, "send_gcm"));
		host.settle();
		assertEquals("not sent", write.getText().toString());
		assertEquals(chat.getString(R.string.server_error), dialogText());
	}

	@Test
	public void pushesWithAnEmptyTypeOrNoMessageDoNotStopTheService() {
		// An empty type here, and a missing message below, must be handled without stopping the
		// service, so the type 2 broadcast that follows still posts its notification.
		broadcast("id", "c1", "type", "", "message", "m", "date", "2026-01-01T00:00:00.000Z");
		host.settle();
		broadcast("id", "c1", "type", "2", "date", "2026-01-01T00:00:00.000Z");
		host.settle();
		assertEquals(AppHost.application().getString(R.string.newgameevent), notification(2));
	}

	@Test
	public void aPushThatIsNotAMessageReleasesTheWakeLock() {
		// A send_error broadcast carries no message, and the wake lock taken for it must still be
		// released.
		broadcast("message_type", "send_error");
		host.settle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aContactWhoLeftCannotBeWrittenToAndTheOpenChatIsTold() throws Exception {
		String[] u = meAndContact();
		Activity chat = openChat();
		// The contact removes the device user on the server while the chat stays open, so the next
		// send is refused with the chatusergone dialog.
		AppHost.call("remove_contact", "id", u[1], "contactid", u[0]);
		TextView write = chat.findViewById(R.id.write);
		write.setText("still there?");
		write.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.settle();
		assertEquals(chat.getString(R.string.chatusergone), dialogText());
		ShadowDialog.getLatestDialog().dismiss();

		host.deliverPushes(u[0]);
		// The removal push reaches the open chat as a dialog naming the contact, and no
		// notification with id 3 is posted.
		assertEquals(u[2] + chat.getString(R.string.contactleft), dialogText());
		assertNull(notification(3));
		ShadowDialog.getLatestDialog().dismiss();
		Activity list = host.settle();
		assertEquals(ChatAndPlayActivity.class, list.getClass());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoContactsAvailable).getVisibility());
		// a chat push reaches the empty list, which has no rows to mark
		broadcast("id", u[1], "rec", u[0], "type", "1", "message", "late", "date", "2026-01-01T00:00:00.000Z");
		// A late chat push reaching the empty list finds no row to mark and leaves the same screen
		// current.
		assertEquals(list, host.settle());
	}

	static String dialogText() {
		// Reads the result text of the most recent dialog; with no dialog shown this throws
		// instead of returning null.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.result)).getText().toString();
	}

	@Test
	public void datingPushWhileThePanelIsOpenStopsTheInvitationAndTurnsItIntoAnAnswer() throws Exception {
		String[] u = meAndContact();
		Activity chat = openChat();
		chat.findViewById(R.id.datebutton).performClick();
		host.settle();
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "400", "message", "");
		// The contact's invitation arrives while the device user's panel is open, before the user
		// presses send.
		host.deliverPushes(u[0]);
		chat.findViewById(R.id.sendButton).performClick();
		animate();
		assertEquals(chat.getString(R.string.conflict) + u[2] + chat.getString(R.string.conflict2), dialogText());
		// The contact's entry stays at state 1, so the conflicting invitation was not stored as
		// sent (3).
		assertEquals(1, contactEntry(u[1], u[0]).getInt("datingstate"));
		chat.findViewById(R.id.datebutton).performClick();
		host.settle();
		assertEquals(chat.getString(R.string.selectdateanswer), ((TextView) chat.findViewById(R.id.explainText)).getText().toString());
	}

	@Test
	public void chatCacheKeepsTheLast100MessagesInOrderInsideTheFilesFolder() throws Exception {
		String dir = Helpers.fileDir(AppHost.application());
		// Saving 101 messages, with the sender alternating as i % 2, overfills the 100-message
		// cache by one.
		for (int i = 0; i < 101; i++) assertTrue(ChatHelpers.save_chat_message("c1", dir, i % 2, "2026-01-01T00:00:00.000Z", "m" + i));
		ChatObjectText[] all = ChatHelpers.load_chat_messages("c1", dir, true);
		assertEquals(100, all.length);
		// The oldest message, m0, is dropped, so the first kept is m1, sent by 1 (1 % 2), and the
		// last is m100.
		assertEquals("m1", all[0].itemText);
		assertEquals(1, all[0].itemWho);
		assertEquals("m100", all[99].itemText);
		// A contact id with a path step is refused on save, and loading with ".." returns an array
		// whose first slot is null.
		assertFalse(ChatHelpers.save_chat_message("../c1", dir, 1, "2026-01-01T00:00:00.000Z", "x"));
		assertNull(ChatHelpers.load_chat_messages("..", dir, true)[0]);
	}
}
