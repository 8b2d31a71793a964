/*
 * Shows the user's contacts as fetched by the "get_blocked" server command, and lets the user open
 * a profile, unblock a contact or delete one. onResume registers with the bus and sends the
 * request. The reply comes back as an AsyncJSONRequestEvent to onJSONTaskResult, which routes it
 * to onGetBlocked. That method parses the entries through extract_data into the parallel id and
 * values arrays, mirrors them into lst, and builds the adapter. Taps, swipes, dialog buttons and
 * push callbacks all change values and then push it back into the adapter through refresh_list or
 * refresh. onPause unregisters from the bus and finishes the activity, so a later visit always
 * starts with a fresh fetch.
 */
package com.evvenex.dating.manage;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.MainMenuActivity;
import com.evvenex.dating.R;
import com.evvenex.dating.chat.GcmIntentService;
import com.evvenex.dating.database.LoadPictures_List;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.fragments.ProfileFragment;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.DialogManage;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.evvenex.dating.help.SwipeDetector;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen070 extends CustomTitle implements AdapterView.OnItemClickListener, View.OnClickListener, GcmIntentService.OnGcmReceivedListener {

    private SharedPreferences prefs;
    private AppVar appState;
    /**
     * nb_contacts counts the used slots of id after parsing and shrinks on each delete;
     * unblock_position keeps the row chosen in confirm_unblock so that onBlockUser, which only
     * receives JSON, knows which entry to update.
     */
    private int nb_contacts, unblock_position;
    /**
     * Capacity 200 matches the cap applied in extract_data; id and values are read at the same
     * index throughout the class.
     */
    private String[] id = new String[200];
    ListView listView;
    private ManageAdapterDir adapter;
    /**
     * lst is refilled with all 200 slots of values through Arrays.asList, so any trailing null
     * slots go into the adapter as well.
     */
    private ManageObjectDir[] values = new ManageObjectDir[200];
    ArrayList<ManageObjectDir> lst;

    private GcmIntentService receiver;

    SwipeDetector swipeDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen070);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.screen070_name));
        prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        appState = (AppVar) getApplicationContext();
        // After a recreation, the screen number saved in onSaveInstanceState is put back into the
        // shared application state.
        if (savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
        }
        // The progress bar stays visible until onGetBlocked has built the list.
        show_progressbar(true);
        swipeDetector = new SwipeDetector();

        listView = findViewById(R.id.selectView);
        lst = new ArrayList<>();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long real_pos) {
        // A swipe only toggles the row's delete control: right-to-left shows it and left-to-right
        // hides it. Swipes index values by the row id real_pos, while plain taps use position.
        if (swipeDetector.swipeDetected()) {
            if (swipeDetector.getAction() == SwipeDetector.Action.RL) {
                values[(int) real_pos].showDelete = true;
                refresh_list();
            }
            if (swipeDetector.getAction() == SwipeDetector.Action.LR) {
                values[(int) real_pos].showDelete = false;
                refresh_list();
            }
        } else {
            // itemBlocked selects the tap action: 0 opens the contact's profile, 1 shows a notice
            // that the contact blocked the user, and 2 asks whether to unblock.
            switch (values[position].itemBlocked) {
                case 0:
                    appState.set_cid(id[(int) real_pos]);
                    appState.set_org_screen(70);
                    // The fragment is tagged "PROFILE" so that onBackPressed can tell whether the
                    // back press should only close the profile.
                    Fragment newFragment = new ProfileFragment();
                    getFragmentManager().beginTransaction().add(R.id.screen070, newFragment, "PROFILE")
                            .addToBackStack(null).commit();
                    break;
                case 1:
                    String text = getResources().getString(R.string.contactblockedyou) + values[position].itemName
                            + getResources().getString(R.string.contactblockedyou2);
                    Helpers.info_window(this, getResources().getString(R.string.manage), text);
                    break;
                case 2:
                    confirm_unblock(values[position].itemName, values[position].itemId, position);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.optionicon:
                show_options();
                break;
        }
    }

    private void display_nocontacts() {
        String title = getString(R.string.notice);
        String text = getResources().getString(R.string.nocontacts);
        DialogCustom dlg = new DialogCustom(this, title, text, null);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                listView.setVisibility(View.GONE);
                appState.set_org_screen(70);
                startActivity(new Intent(Screen070.this, MainMenuActivity.class));
            }
        });
        dlg.show();
        return;
    }

    public void confirm_unblock(String name, final String id, final int position) {
        // The row is saved before the dialog opens because the server reply that completes the
        // unblock arrives later, in onBlockUser.
        unblock_position = position;
        String title = getResources().getString(R.string.manage);
        String text = getResources().getString(R.string.wanttounblock) + name + getResources().getString(R.string.wanttounblock2);
        DialogManage dlg = new DialogManage(this, title, text, getResources().getString(R.string.yes), getResources().getString(R.string.no), true, new DialogManage.ManageClick() {
            @Override
            public void onButtonClicked(int value) {
                // Only button value 1 sends the request; any other value just closes the dialog.
                if (value == 1)
                    unblock_contact(id);
            }
        });
        dlg.show();
    }

    private void extract_data() {
        // A new array drops every entry from an earlier fetch, so each call rebuilds the list from
        // the stored JSON alone.
        values = new ManageObjectDir[200];
        boolean error = false;
        int x = 0;

        try {
            JSONArray arr = appState.get_json_object().getJSONArray("id");
            nb_contacts = arr.length();
            // Example: 250 returned entries are cut to 200, so entries from index 200 on are never
            // read.
            if (nb_contacts > 200) {
                nb_contacts = 200;
            }
            for (int i = 0; i < nb_contacts; i++) {
                try {
                    JSONObject json_obj = arr.getJSONObject(i);
                    JSONObject user_obj = json_obj.getJSONObject("user");
                    id[i] = user_obj.getString("_id");
                    String picture = Helpers.fileDir(getApplicationContext()) + "/" + id[i] + "/mypicture.jpg";
                    String sname = user_obj.getString("sname");
                    String city = user_obj.getString("city");
                    int dist = json_obj.getInt("dist");
                    String date = Helpers.jsdateToString(user_obj.getString("date"));
                    int blocked = user_obj.getInt("blocked");
                    boolean chat = user_obj.getInt("chat") == 1;
                    int gender = user_obj.getInt("gender");
                    boolean online = user_obj.getBoolean("online");
                    // values is filled through x, which only advances after an entry parses in
                    // full; the 0 and false arguments are fixed starting values for every row.
                    values[x] = new ManageObjectDir(id[i], picture, sname, city, dist, date, blocked, chat, 0, false, gender, online);
                    x++;
                } catch (JSONException e) {
                    error = true;
                }
            }
        } catch (Exception e) {
            error = true;
        }
        if (error) {
            server_error();
        } else if (x == 0) {
            display_nocontacts();
        } else {
            // lst is only replaced when at least one entry parsed and no error occurred; on the
            // other paths a dialog is shown instead.
            lst.clear();
            lst.addAll(Arrays.asList(values));
        }
    }

    private void get_contacts() {
        List<Pair<String, String>> params = new ArrayList<>();
        // The request carries the stored user id, or an empty string when none is saved.
        params.add(new Pair<>("id", prefs.getString("id", "")));
        ServerRequest.getJSON2(getApplicationContext(), "get_blocked", params);
    }

    private void unblock_contact(String id) {
        // Row clicks stay disabled until onBlockUser handles the reply, so a second unblock cannot
        // start while one is pending.
        listView.setOnItemClickListener(null);
        String my_id = prefs.getString("id", "");
        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            params.add(new Pair<>("contactid", id));
            // Status "3" goes with unblocking here, while remove_from_database sends status "4" to
            // the same command.
            params.add(new Pair<>("status", "3"));
            ServerRequest.getJSON2(getApplicationContext(), "block_user", params);
        }
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        // The command string tells the two replies apart; events for any other command are
        // ignored.
        switch (event.getCommand()) {
            case "get_blocked":
                onGetBlocked(event.getResult());
                break;
            case "block_user":
                onBlockUser(event.getResult());
                break;
        }
    }

    private void onGetBlocked(JSONObject json){
        if (json != null) {
            int res = 0;
            try {
                // Only res 0 builds the list; any other value, a missing key or a null reply falls
                // through to server_error.
                res = json.getInt("res");
                switch (res) {
                    case 0:
                        appState.set_json_object(json);
                        new LoadPictures_List(getApplicationContext(), listView, true, (int) getResources().getDimension(R.dimen.picsize_manageitemdir))
                                .execute(json);
                        // extract_data has to run before the adapter is created because it fills
                        // lst, which the adapter is given.
                        extract_data();
                        show_progressbar(false);
                        adapter = new ManageAdapterDir(this, R.layout.manageitemdir, lst, new ManageAdapterDir.DeleteClick() {
                            @Override
                            public void onButtonClicked(int value) {
                                boolean error = false;
                                // value is used as an index into both id and values, so it must be
                                // a position among the first nb_contacts entries.
                                if (!delete_item(id[value], values[value].itemBlocked))
                                    error = true;
                                if (error)
                                    display_error(R.string.unknown_error);
                            }
                        });
                        listView.setAdapter(adapter);
                        // Click and swipe handling are attached only once the adapter exists,
                        // since both read values.
                        listView.setOnItemClickListener(this);
                        listView.setOnTouchListener(swipeDetector);
                        return;
                }
            } catch (JSONException ignored) {
            }
        }
        server_error();
    }

    private void server_error(){
        DialogCustom dialog = new DialogCustom(this, getResources().getString(R.string.error),
                getResources().getString(R.string.server_error), null);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onBackPressed();
            }
        });
    }

    private void onBlockUser(JSONObject json){
        if (json != null) {
            int res = 0;
            try {
                res = json.getInt("res");
                switch (res) {
                    case 0:
                       // res 0 shows a confirmation dialog and then runs the res 3 steps as well,
                       // so both codes mark the row unblocked and show the toast.
                       showCustomDialog("Message", getString(R.string.dialog_text_user_unblocked));
                        // falls through to mark the contact as unblocked
                    case 3:
                        // Setting itemBlocked to 0 means a later tap on this row opens the profile
                        // instead of asking to unblock again.
                        values[unblock_position].itemBlocked = 0;
                        refresh_list();
                        String toastText = getResources().getText(R.string.isnowunblocked) + values[unblock_position].itemName + getResources().getText(R.string.isnowunblocked2);
                        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
                        // This puts back the listener removed in unblock_contact; on any failure
                        // path it stays detached.
                        listView.setOnItemClickListener(this);
                        return;
                }
            } catch (JSONException ignored) {
            }
        }

        server_error();
    }

    protected DialogCustom showCustomDialog(String title, String text) {

        final DialogCustom dialog = new DialogCustom(this,
                title,
                text,
                null);
        dialog.show();

        return dialog;
    }

    private void display_error(int text) {
        Helpers.info_window(this, getResources().getString(R.string.error),
                getResources().getString(text));
    }

    private void refresh() {
        // Unlike refresh_list, this version posts its work to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                ManageDirHelper helper = new ManageDirHelper();
                // The helper is given a copy of lst, so changes made to lst later do not reach the
                // list it holds.
                helper.update(adapter, new ArrayList<ManageObjectDir>(lst));
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
                listView.invalidate();
            }
        });
        return;
    }

    private void refresh_list() {
        // The rows are rebuilt from values, so flag changes made straight on values elements show
        // up here.
        lst.clear();
        lst.addAll(Arrays.asList(values));

        final ManageDirHelper helper = new ManageDirHelper();
        helper.update(adapter, new ArrayList<ManageObjectDir>(lst));
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
        listView.invalidate();
        return;
    }

    private boolean delete_item(String id, int blocked) {
        // The local files and the server record are removed first; the arrays are only compacted
        // after the server reports success.
        if (nb_contacts > 0) {
            if (!remove_from_database(id, blocked))
                return false;
            int idx = 0;
            // The search compares ids without regard to case, and it expects id to be among the
            // stored entries.
            while (!id.equalsIgnoreCase(this.id[idx])) {
                idx++;
            }
            // Example: with nb_contacts 3 and the match at index 0, slots 1 and 2 move to 0 and 1,
            // the count drops to 2, and slot 2 is set to null.
            for (int i = idx + 1; i < nb_contacts; i++) {
                values[i - 1] = values[i];
                this.id[i - 1] = this.id[i];
            }
            nb_contacts--;
            values[nb_contacts] = null;
            this.id[nb_contacts] = null;
            lst.clear();
            // After the last contact is removed lst stays empty, and the check below shows the
            // no-contacts dialog.
            if (nb_contacts > 0)
                lst.addAll(Arrays.asList(values));
            refresh();
        }
        if (nb_contacts == 0) {
            display_nocontacts();
        }
        return true;
    }

    private boolean remove_from_database(String id, int blocked) {
        // The contact's cached files live in a folder named after its id under the app file
        // directory.
        String dir_name = Helpers.fileDir(getApplicationContext()) + "/" + id;

        // The files are deleted before the server call, so they are gone even when the server then
        // refuses.
        delete_contact_id_files(dir_name);

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", prefs.getString("id", "")));
        params.add(new Pair<>("contactid", id));
        params.add(new Pair<>("status", "4"));
        // This call is synchronous, unlike getJSON2. An unblocked row (0) sends "remove_contact";
        // any other value sends "block_user", both with status "4".
        JSONObject json = ServerRequest.getJSON(getApplicationContext(),
                blocked == 0 ? "remove_contact" : "block_user", params);
        params.clear();
        if (json != null) {
            int res = 0;
            try {
                res = json.getInt("res");
                // Both 0 and 3 count as success; any other res shows a server error and returns
                // false.
                switch (res) {
                    case 0:
                    case 3:
                        return true;
                    default:
                        Helpers.info_window(this, getResources().getString(R.string.error),
                                getResources().getString(R.string.server_error));
                }
            } catch (JSONException e) {
                Helpers.info_window(this, getResources().getString(R.string.error),
                        getResources().getString(R.string.server_error));
            }
        }
        return false;
    }

    /**
     * Only plain files are deleted. If the folder holds a subfolder, the folder itself is kept. ok
     * turns false when any single delete fails.
     */
    private static boolean delete_contact_id_files(String dir) {
        boolean ok = true;
        File cdir = new File(dir);
        if (cdir.isDirectory()) {
            boolean deletedir = true;
            String[] children = cdir.list();
            for (String child : children) {
                File f = new File(cdir, child);
                if (f.isDirectory()) {
                    deletedir = false;
                } else {
                    if (!f.delete())
                        ok = false;
                }
            }
            if (deletedir) {
                if (!cdir.delete())
                    ok = false;
            }
        }
        return ok;
    }

    /**
     * Push handling: type 2 with id "1" only redraws rows, type 2 with id "2" and type 3 fetch the
     * list again, and anything else is ignored.
     */
    public void onGcmReceived(String from, int type, String id) {
        switch (type) {
            case 2:
                if (id.equals("1")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                if (id.equals("2"))
                    break;
                return;
            case 3:
                break;
            default:
                return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                get_contacts();
            }
        });
        return;
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        appState.set_game_screen(70);
        // The screen registers with the bus before the request is sent, so the reply event can
        // reach onJSONTaskResult.
        MyBus.getInstance().register(this);
        get_contacts();
        show_progressbar(true);
        AppVar.activityResumed();
        if (receiver == null) {
            // Each resume with no receiver makes a new one with this activity as its listener;
            // onPause drops it.
            receiver = new GcmIntentService();
            receiver.setOnGcmReceivedListener(this);
        }
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
        AppVar.activityPaused();
        show_progressbar(false);
        receiver = null;
        // Detaching the listeners means no tap or swipe touches values while the screen is
        // leaving.
        listView.setOnItemClickListener(null);
        listView.setOnTouchListener(null);
        // The activity finishes on every pause, so returning to this screen always creates it
        // anew.
        finish();
    }

    public void onStop() {
        super.onStop();
        // The adapter is dropped here; onGetBlocked builds a new one after the next fetch.
        listView.removeAllViewsInLayout();
        listView.destroyDrawingCache();
        lst.clear();
        adapter = null;

    }

    public void onDestroy() {
        super.onDestroy();
        listView = null;
        lst = null;
        values = null;
        id = null;
        swipeDetector = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // The saved screen number is what onCreate puts back after a recreation.
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        getSupportActionBar().setTitle(getResources().getString(R.string.screen070_name));
        boolean finished = false;
        // If a profile fragment is visible, the super call only pops it and the activity stays
        // open; otherwise the activity also finishes.
        Fragment f = getFragmentManager().findFragmentByTag("PROFILE");
        if (f != null)
            if (f.isVisible()) {
                finished = true;
            }
        super.onBackPressed();
        if (!finished)
            finish();
    }


}
