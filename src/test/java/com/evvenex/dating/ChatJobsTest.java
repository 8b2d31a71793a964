package com.evvenex.dating;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenex.dating.chat.ChatAndPlayActivity;
import com.evvenex.dating.chat.Screen260;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Jobs D1-D5: contacts, chat, date invitations, unread badges and pushes, between two users. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	private final AppHost host = new AppHost();

	/** Registers a user with a nickname and returns its id. */
	static String user(String nick) throws Exception {
		String id = AppHost.call("register", "email", nick + "@example.com", "password", "secret123").getString("id");
		AppHost.call("regpers", "id", id, "sname", nick, "gender", "1", "dob", "1990-01-01T00:00:00.000Z");
		AppHost.call("put_loggedin", "id", id, "loggedin", "1");
		return id;
	}

	/** The device's user, logged in on this device and on the main menu, and a contact of theirs. */
	String[] meAndContact() throws Exception {
		long n = System.nanoTime();
		String me = user("me" + n), other = user("bo" + n);
		AppHost.application().getSharedPreferences("AppPref", Context.MODE_PRIVATE).edit().putString("id", me).commit();
		AppHost.call("save_state", "id", other, "contactid", me, "smstate", "1");
		AppHost.hook("push", "id", me);
		return new String[] {me, other, "bo" + n};
	}

	static JSONObject contactEntry(String of, String contact) throws Exception {
		org.json.JSONArray a = AppHost.call("get_chat", "id", of).getJSONArray("id");
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("_id").equals(contact)) return a.getJSONObject(i);
		return null;
	}

	/** Opens the contacts list from the main menu and the contact at the given row. */
	Activity openContact(int row) {
		Activity menu = host.launch(Screen001.class);
		assertEquals(MainMenuActivity.class, menu.getClass());
		menu.findViewById(R.id.chatButton).performClick();
		Activity list = host.settle();
		assertEquals(ChatAndPlayActivity.class, list.getClass());
		ListView lv = list.findViewById(R.id.selectView);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return host.settle();
	}

	@Test
	public void contactsListShowsUnreadCountsAndOpensTheContact() throws Exception {
		String[] u = meAndContact();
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
		assertEquals(View.INVISIBLE, lv.getVisibility());
	}

	@Test
	public void chatReceivesOnOpeningSendsAndClearsUnreadOnLeaving() throws Exception {
		String[] u = meAndContact();
		AppHost.call("send_gcm", "id", u[1], "contactid", u[0], "gcmtype", "1", "message", "hello");

		Activity list = openContact(0);
		list.findViewById(R.id.btnContinueChat).performClick();
		Activity chat = host.settle();
		assertEquals(Screen260.class, chat.getClass());
		ListView messages = chat.findViewById(R.id.listView);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals(View.GONE, chat.findViewById(R.id.sendbutton).getVisibility());

		TextView write = chat.findViewById(R.id.write);
		write.setText("hi back");
		write.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		host.settle();
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("", write.getText().toString());
		assertEquals("hi back", AppHost.call("get_userchat", "id", u[1], "contactid", u[0]).getJSONArray("msg").getJSONObject(1).getString("msg"));

		chat.onBackPressed();
		host.settle();
		assertEquals(0, contactEntry(u[0], u[1]).getInt("chatnew"));
	}
}
