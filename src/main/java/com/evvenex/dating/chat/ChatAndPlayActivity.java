/*
 * Lists the signed-in user's chat partners, fetched with a "get_chat" server request, and opens a
 * game-selection fragment over the list for the tapped contact. Server replies arrive through the
 * bus subscriber onJSONTaskResult, which is registered only between onResume and onPause.
 * onGetChat stores the reply in the application state, extract_data parses it into values and the
 * parallel arrays, and a new adapter or refresh_list redraws the rows. Push callbacks either
 * update one entry through set_indicator or reload the whole list. contactid and profile record
 * which contact, and whether its profile, were open, so that a list reload after a result or a
 * recreation can reopen them.
 */
package com.evvenex.dating.chat;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.GlobalVar;
import com.evvenex.dating.MatchFiltersActivity;
import com.evvenex.dating.R;
import com.evvenex.dating.Screen001;
import com.evvenex.dating.Screen010_B;
import com.evvenex.dating.Screen014_C;
import com.evvenex.dating.Screen020_D;
import com.evvenex.dating.Screen030_A;
import com.evvenex.dating.database.LoadPictures_List;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.fragments.GameselectFragment;
import com.evvenex.dating.fragments.ProfileFragment;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's chat partners and opens a game-selection fragment for the chosen one. Live
 * updates come as push callbacks, and server replies come as bus events. The contact_ids, game, smstate,
 * gender and dateanswer arrays run parallel to values: entry i of each belongs to the same
 * contact.
 */
public class ChatAndPlayActivity extends CustomTitle implements AdapterView.OnItemClickListener, View.OnClickListener,
        GcmIntentService.OnGcmReceivedListener, GameselectFragment.OnEventListener {
    /**
     * Made visible only when the server returns an empty id array, and hidden again once partners
     * arrive.
     */
    @BindView(R.id.tvNoContactsAvailable)
    TextView tvNoContactsAvailable;
    /**
     * Shows how many partners were parsed, followed by a singular or plural word.
     */
    @BindView(R.id.tvContactCount)
    TextView tvContactCount;
    private ListView listView;
    /**
     * Refilled with a copy of values after each successful parse; the adapter is built over this
     * list.
     */
    ArrayList<ChatObjectDir> lst;
    private ChatAdapterDir adapter;
    /**
     * One entry per contact, rebuilt by extract_data and changed in place by set_indicator and
     * onActivityResult.
     */
    private List<ChatObjectDir> values = new ArrayList<>();
    /**
     * Sized to GlobalVar.max_contacts, which is why extract_data caps the count; only the first
     * nb_contacts slots hold current data.
     */
    private String[] contact_ids = new String[GlobalVar.max_contacts];
    private int[] game = new int[GlobalVar.max_contacts];
    private int[] smstate = new int[GlobalVar.max_contacts];
    private int[] gender = new int[GlobalVar.max_contacts];
    private int[] dateanswer = new int[GlobalVar.max_contacts];

    /**
     * Index of the contact whose id matched contactid during the last extract_data, or of the
     * contact opened last. It keeps its old value when nothing matches.
     */
    private int contact_pos;
    /**
     * Number of contacts in the last parse, never above max_contacts; set_indicator searches only
     * this many ids.
     */
    private int nb_contacts;

    /**
     * Id of the contact to reopen after the list reloads. A game push that arrives while no game
     * fragment is visible sets it to null, so the next reload reopens nothing.
     */
    private String contactid;

    /**
     * True while a profile should be shown over the opened contact; jump_to_contact reopens the
     * profile when this is set, and Back clears it.
     */
    private boolean profile;

    /**
     * Starts as the chat-selection text and becomes the s257 help text once a contact is opened.
     */
    private int helptextR;

    private SharedPreferences prefs;

    private AppVar appState;

    /**
     * Reused for every fragment opened, so it is cleared before each fill to drop the previous
     * contact's keys.
     */
    private Bundle args = new Bundle();

    /**
     * Created when a list is parsed or the screen resumes, and dropped on pause, so pushes are
     * handled here only while the screen is in front.
     */
    private GcmIntentService receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen255);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        helptextR = R.string.selectchat;

        prefs = getSharedPreferences("AppPref", MODE_PRIVATE);

        // Access the global variable space
        appState = ((AppVar) getApplicationContext());

        // On recreation, the restored contact id and profile flag let onGetChat reopen the same
        // contact, and its profile, once the list has been fetched again.
        if (savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            appState.set_item(savedInstanceState.getInt("c_item"));
            contactid = savedInstanceState.getString("c_contactid");
            profile = savedInstanceState.getBoolean("c_profile");
        } else {
            // On a fresh start the caller may name a contact to open directly; without that extra,
            // contactid is null and no contact opens.
            contactid = getIntent().getStringExtra("contactid");
            profile = false;
        }

        listView = findViewById(R.id.selectView);

        lst = new ArrayList<>();

        // The reply arrives later as a bus event and is handled in onGetChat.
        get_chatPartners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        jump_to_contact(position);
    }

    /**
     * Opens the game fragment for the row at position, passing that row's data and the matching
     * slots of the parallel arrays, so position must index values and the arrays alike.
     */
    private void jump_to_contact(int position) {
        helptextR = R.string.s257_help;
        contact_pos = position;
        // The chosen id goes both to the application state and to contactid, so a later reload or
        // recreation reopens this contact.
        appState.set_cid(values.get(position).itemId);
        contactid = values.get(position).itemId;
        args.clear();
        args.putBoolean("square", square);
        args.putString("name", values.get(position).itemName);
        args.putString("cid", values.get(position).itemId);
        args.putString("city", values.get(position).itemCity);
        args.putInt("state", values.get(position).itemDatingstate);
        args.putInt("answer", dateanswer[position]);
        args.putBoolean("newmsg", values.get(position).itemNewmsg);
        args.putBoolean("newdate", values.get(position).itemNewdate);
        args.putInt("game", game[position]);
        args.putInt("smstate", smstate[position]);
        args.putInt("gender", gender[position]);
        // Any visible profile or game fragment is removed and its back-stack entry popped first,
        // so only one game fragment sits in frame255.
        Fragment f = getFragmentManager().findFragmentByTag("PROFILE");
        if (f != null && f.isVisible()) {
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("PROFILE")).commit();
            getFragmentManager().popBackStack();
        }
        f = getFragmentManager().findFragmentByTag("GAMES");
        if (f != null && f.isVisible()) {
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("GAMES")).commit();
            getFragmentManager().popBackStack();
        }
        Fragment newFragment = new GameselectFragment();
        newFragment.setArguments(args);
        getFragmentManager().beginTransaction().add(R.id.frame255, newFragment, "GAMES")
                .addToBackStack(null).commit();
        // A profile that was open for the previous contact is shown again on top of the new game
        // fragment.
        if (profile) {
            show_profile();
        }
    }

    /**
     * Closes the game fragment through Back only while it is showing; otherwise Back would leave
     * the screen.
     */
    public void finishFragment() {
        Fragment f = getFragmentManager().findFragmentByTag("GAMES");
        if (f != null && f.isVisible()) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.optionicon:
                show_options();
                break;
            default:
                break;
        }
    }

    /**
     * Opens Screen260 with request code 260. Its result is handled in onActivityResult, which
     * finds the contact again by the returned cid.
     */
    @Override
    public void jump_to_260(String contact_id, int datingstate, int datinganswer, String chatname, boolean newmsg,
                            boolean newdate, int game, int smstate) {
        Intent intent = new Intent(this, Screen260.class);
        intent.putExtra("name", chatname);
        intent.putExtra("cid", contact_id);
        intent.putExtra("state", datingstate);
        intent.putExtra("answer", datinganswer);
        intent.putExtra("newmsg", newmsg);
        intent.putExtra("newdate", newdate);
        intent.putExtra("game", game);
        intent.putExtra("smstate", smstate);
        startActivityForResult(intent, 260);
    }

    @Override
    public void show_profile() {
        profile = true;
        Fragment newFragment = new ProfileFragment();
        getFragmentManager().beginTransaction().add(R.id.frame255, newFragment, "PROFILE")
                .addToBackStack(null).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from Screen260 is used. extract_data re-parses the stored list and
        // sets contact_pos to the returned cid; when that cid is not in the list, nothing changes.
        if (requestCode == 260 && resultCode == RESULT_OK) {
            contactid = data.getStringExtra("cid");
            if (extract_data()) {
                int datingstate = data.getIntExtra("state", 0);
                int datinganswer = data.getIntExtra("answer", 0);
                boolean newdate = data.getBooleanExtra("newdate", false);
                // The returned state overrides the freshly parsed entry, and the new-message flag
                // is cleared because that chat was just viewed.
                values.get(contact_pos).itemDatingstate = datingstate;
                dateanswer[contact_pos] = datinganswer;
                values.get(contact_pos).itemNewmsg = false;
                values.get(contact_pos).itemNewdate = newdate;
                // Without an adapter there is no shown list to reopen a fragment over, so only the
                // entry is updated.
                if (adapter == null) {
                    adapter = new ChatAdapterDir(this, R.layout.chatitemdir, lst, getResources().getString(R.string.since));
                    refresh_list();
                } else {
                    refresh_list();
                    // The old game fragment is replaced by one built from the returned extras, so
                    // it shows the state the result reported.
                    Fragment open = getFragmentManager().findFragmentByTag("GAMES");
                    if (open != null) {
                        getFragmentManager().beginTransaction().remove(open).commit();
                        getFragmentManager().popBackStack();
                    }
                    appState.set_cid(data.getStringExtra("cid"));
                    args.clear();
                    args.putBoolean("square", square);
                    args.putString("name", data.getStringExtra("name"));
                    args.putString("cid", contactid);
                    args.putString("city", data.getStringExtra("city"));
                    args.putInt("state", data.getIntExtra("state", 0));
                    args.putInt("answer", data.getIntExtra("answer", 0));
                    args.putBoolean("newmsg", false);
                    args.putBoolean("newdate", newdate);
                    args.putInt("game", data.getIntExtra("game", 0));
                    args.putInt("smstate", data.getIntExtra("smstate", 0));
                    Fragment newFragment = new GameselectFragment();
                    newFragment.setArguments(args);
                    getFragmentManager().beginTransaction().add(R.id.frame255, newFragment, "GAMES")
                            .addToBackStack(null).commit();
                }
            }
        }
    }

    /**
     * Parses the stored get_chat reply into values and the parallel arrays, and returns whether
     * some entry's _id equals contactid. Numeric fields arrive as strings and are converted one by
     * one. A missing field other than videonew ends the parse and shows the no-partners dialog,
     * leaving values partly filled.
     */
    private boolean extract_data() {
        boolean json_ok;
        boolean found_contact = false;
        String file_dir = Helpers.fileDir(getApplicationContext());

        int idx;
        try {
            json_ok = true;
            JSONObject id_list_json;
            id_list_json = appState.get_json_object();
            JSONArray arr = id_list_json.getJSONArray("id");
            nb_contacts = arr.length();
            // Entries past max_contacts are ignored because the arrays hold no more; with a limit
            // of 50 and 60 entries, only the first 50 are shown.
            if (nb_contacts > GlobalVar.max_contacts) {
                nb_contacts = GlobalVar.max_contacts;
            }
            values.clear();

            // Extract the data...
            for (idx = 0; idx < nb_contacts; idx++) {
                JSONObject arr_obj = arr.getJSONObject(idx);
                contact_ids[idx] = arr_obj.getString("_id");
                if (contact_ids[idx].equals(contactid)) {
                    contact_pos = idx;
                    found_contact = true;
                }
                // Each slot is zeroed before parsing, so a failure partway through leaves zeros
                // there rather than the previous contact's values.
                game[idx] = 0;
                smstate[idx] = 0;
                dateanswer[idx] = 0;
                gender[idx] = 0;
                String sname = arr_obj.getString("sname");
                String city = arr_obj.getString("city");
                String since = Helpers.getLocalTimeFromUTC(arr_obj.getString("date"),
                        DateFormat.is24HourFormat(this), "dd MMM yyyy", "MMM dd, yyyy");
                game[idx] = Integer.valueOf(arr_obj.getString("game"));
                smstate[idx] = Integer.valueOf(arr_obj.getString("smstate"));
                int chatnew = Integer.valueOf(arr_obj.getString("chatnew"));
                int datingstate = Integer.valueOf(arr_obj.getString("datingstate"));
                int datenew = Integer.valueOf(arr_obj.getString("datenew"));
                // The stored answer is the server value minus 430; a value of 432 is kept as 2,
                // the same value set_indicator stores for push type 432.
                dateanswer[idx] = Integer.valueOf(arr_obj.getString("dateanswer")) - 430;
                gender[idx] = arr_obj.getInt("gender");
                boolean online = arr_obj.getBoolean("online");
                boolean videonew;
                // When the reply has no videonew field, the flag is derived instead: true for a
                // game of zero or more with smstate 0, 1, 3 or 5, so game 2 with smstate 4 gives
                // false.
                try {
                    videonew = (Integer.valueOf(arr_obj.getString("videonew")) == 1);
                } catch (JSONException e) {
                    videonew = (game[idx] >= 0 && (smstate[idx] == 0 || smstate[idx] == 1
                            || smstate[idx] == 3 || smstate[idx] == 5));
                }
                // Each contact's picture path is built from the files directory and the contact
                // id.
                String picture = file_dir + "/" + contact_ids[idx] + "/" + "mypicture.jpg";
                values.add(new ChatObjectDir(contact_ids[idx], picture, sname, city, since, videonew,
                        chatnew > 0, datenew > 0, online, datingstate, gender[idx], chatnew));
            }
            // Push handling starts once a list has been parsed, so set_indicator has ids to
            // search.
            if (receiver == null) {
                receiver = new GcmIntentService();
                receiver.setOnGcmReceivedListener(this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            json_ok = false;
        }

        // lst is refilled only after a successful parse, so on failure the shown rows keep the
        // last good list.
        if (json_ok) {
            lst.clear();
            lst.addAll(values);
            AppVar.activityResumed();
        } else {
            display_nochatpartners();
        }

        // False when contactid is null or not among the parsed ids; callers then keep the previous
        // contact_pos.
        return found_contact;
    }

    /**
     * Dismissing the dialog leaves the screen through Back.
     */
    private void display_nochatpartners() {
        String title = getString(R.string.nochatpartners);
        String text = getResources().getString(R.string.nochatpartnersavailable);
        DialogCustom dialog = new DialogCustom(this, title, text, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * Shows progress and posts get_chat with the stored user id; the progress bar is hidden when
     * any bus reply arrives.
     */
    private void get_chatPartners() {
        show_progressbar(true);

        String my_id = prefs.getString("id", "");
        // With no stored id the start screen is opened, and the request is still sent with an
        // empty id.
        if (my_id.isEmpty()) {
            startActivity(new Intent(this, Screen001.class));
        }

        // Add parameters
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", my_id));
        ServerRequest.getJSON2(getApplicationContext(), "get_chat", params);
    }

    /**
     * Marks the current contact's entry as having a game advance with the chosen game, then asks
     * the server for that game with get_one; onGetOne then chooses the screen to open.
     */
    @Override
    public void jump_game(int game, String contact_id) {
        show_progressbar(true);

        set_indicator(contactid, GlobalVar.GCM_TYPE_GAME_ADVANCE, game);
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", prefs.getString("id", "")));
        params.add(new Pair<>("contactid", contact_id));
        params.add(new Pair<>("game", Integer.toString(game)));
        ServerRequest.getJSON2(getApplicationContext(), "get_one", params);
    }

    /**
     * Receives every server reply posted on the bus and dispatches it by command; a block_user
     * reply reopens the profile.
     */
    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        show_progressbar(false);

        String command = event.getCommand();

        switch (command) {
            case "get_chat":
                onGetChat(event.getResult());
                break;
            case "get_one":
                onGetOne(event.getResult());
                break;
            case "block_user":
                show_profile();
                break;
        }
    }

    /**
     * Accepts only res 0 with a count field and a non-empty id array. It then stores the reply for
     * extract_data and builds a new adapter. A null reply, another res value or a missing field
     * falls through to the error dialog; an empty array only clears the rows.
     */
    private void onGetChat(JSONObject json) {
        if (json != null) {
            try {
                switch (json.getInt("res")) {
                    case 0:
                        json.getInt("count");
                        if ((json.getJSONArray("id")).length() > 0) {
                            tvNoContactsAvailable.setVisibility(View.GONE);
                            appState.set_json_object(json);
                            new LoadPictures_List(getApplicationContext(), listView, false,
                                    (int) getResources().getDimension(R.dimen.picsize_manageitemdir)).execute(json);
                            boolean found_contact = extract_data();
                            // Records the matched contact's index in the application state, or the
                            // previous contact_pos when nothing matched.
                            appState.set_item(contact_pos);
                            // The singular word is used only for exactly one entry: 1 gives "1
                            // Contact", while 3 gives "3 Contacts".
                            String suffix = ((lst.size() <= 1) && (lst.size() != 0)) ? " Contact" : " Contacts";
                            tvContactCount.setText(String.valueOf(lst.size()) + suffix);
                            adapter = new ChatAdapterDir(this, R.layout.chatitemdir, lst, getResources().getString(R.string.since));
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(this);
                            // Jump back to current chat partner if needed...
                            if (found_contact) {
                                jump_to_contact(contact_pos);
                            }
                            return;
                        } else {
                            tvNoContactsAvailable.setVisibility(View.VISIBLE);
                            // When a list was shown before, its rows are emptied so no stale
                            // partners remain.
                            if (adapter != null) {
                                lst.clear();
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        }
                }
            } catch (JSONException ignored) { }
        }
        String title = getResources().getString(R.string.error);
        String message = getResources().getString(R.string.server_error);
        DialogCustom dialog = new DialogCustom(this, title, message, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * On res 0, stores the game reply in the application state and opens the screen for its
     * smstate. smstate 5 and 6 share a screen, and any other value opens nothing.
     */
    private void onGetOne(JSONObject json) {
        try {
            if (json != null) {
                switch (json.getInt("res")) {
                    case 0:
                        appState.set_json_060(json);
                        Intent intent = null;
                        switch (json.getInt("smstate")) {
                            case 0:
                                intent = new Intent(this, Screen030_A.class);
                                break;
                            case 1:
                                intent = new Intent(this, Screen010_B.class);
                                break;
                            case 3:
                                intent = new Intent(this, Screen020_D.class);
                                break;
                            case 5:
                            case 6:
                                intent = new Intent(this, Screen014_C.class);
                                break;
                        }
                        if (intent != null) {
                            // The origin screen is recorded only when a screen is actually opened.
                            appState.set_org_screen(257);
                            startActivity(intent);
                        }
                        break;
                }
            }
        } catch (JSONException ignored) { }
    }

    /**
     * Marks a contact's entry according to a push or local event type and redraws the list.
     * contact_id must not be null. contact_ids[0] is always compared, even when nb_contacts is 0.
     */
    private void set_indicator(String contact_id, int type, int gametype) {
        boolean found = false;
        int idx = 0;

        // The loop leaves idx one past the match, so every update below uses idx - 1; a match in
        // slot 0 ends with idx 1 and updates values.get(0).
        do {
            if (contact_id.equalsIgnoreCase(contact_ids[idx])) {
                found = true;
            }
            idx++;
        } while (!found && idx < nb_contacts);

        if (found) {
            // Update the matching list items...
            if ((values != null) && (idx <= values.size())) {
                switch (type) {
                    case GlobalVar.GCM_TYPE_CHAT:
                        values.get(idx - 1).itemNewmsg = true;
                        values.get(idx - 1).newChatMessages++;
                        break;
                    case GlobalVar.GCM_TYPE_GAME_ADVANCE:
                        values.get(idx - 1).itemNewvideo = true;
                        smstate[idx - 1] = 1;
                        // A negative game type, such as the -1 that push handling passes, leaves
                        // the stored game unchanged.
                        if (gametype >= 0) {
                            game[idx - 1] = gametype;
                        }
                        break;
                    case 400:
                    case 450:
                        values.get(idx - 1).itemDatingstate = 3;
                        values.get(idx - 1).itemNewdate = true;
                        break;
                    case 420:
                        values.get(idx - 1).itemDatingstate = 5;
                        values.get(idx - 1).itemNewdate = false;
                        break;
                    case 431:
                    case 432:
                    case 433:
                        values.get(idx - 1).itemDatingstate = 2;
                        values.get(idx - 1).itemNewdate = true;
                        // Type 431 stores 1, 432 stores 2 and 433 stores 3, the same range
                        // extract_data derives by subtracting 430.
                        dateanswer[idx - 1] = type - 430;
                        break;
                }
            }
        }
        refresh_list();
    }

    /**
     * Posts the redraw to the UI thread, so callers on any thread can use it.
     */
    private void refresh_list() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Before the first partner list there is no adapter, and no row to redraw.
                if (adapter == null) {
                    return;
                }
                // A copy of lst is handed over because update clears the adapter before re-adding,
                // and the items to add must survive that clear.
                new ChatDirHelper().update(adapter, new ArrayList<>(lst));
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Handles a push for contact id of the given type. Game advances whose message is 1, 2 or
     * starts with 3 reload or redraw the list, and the other listed types mark one entry. A
     * removed contact closes the game fragment and reloads the list. Whether the game fragment was
     * visible is read once, on arrival, and decides whether it is rebuilt.
     */
    @Override
    public void onGcmReceived(final String id, final int type, final String msg) {
        Fragment f = getFragmentManager().findFragmentByTag("GAMES");
        final boolean gamesvisible = (f != null && f.isVisible());

        switch (type) {
            case GlobalVar.GCM_TYPE_GAME_ADVANCE:
                // isEmpty is checked first, so substring(0, 1) never runs on an empty message.
                if (!msg.isEmpty() && (msg.equals("1") || msg.equals("2") || msg.substring(0, 1).equals("3"))) {
                    if (!gamesvisible) {
                        contactid = null;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Message 1 with no game fragment open only redraws. Any other of
                            // these messages, or message 1 with the fragment open, fetches the
                            // list again so the open contact is rebuilt from fresh data.
                            if ((msg.equals("1")) && !gamesvisible) {
                                if (adapter != null) adapter.notifyDataSetChanged();
                            } else {
                                get_chatPartners();
                            }
                        }
                    });
                    break;
                }
                // Other game messages only update the indicator, like the cases below
            case GlobalVar.GCM_TYPE_CHAT:
            case 400:
            case 420:
            case 431:
            case 432:
            case 433:
                // The list and its arrays are changed on the UI thread, which the adapter reads from.
                runOnUiThread(new Runnable() {
                    public void run() {
                        set_indicator(id, type, -1);
                        // An open game fragment is popped and reopened for contact_pos, so it
                        // shows the updated entry.
                        if (gamesvisible) {
                            getFragmentManager().popBackStack();
                            jump_to_contact(contact_pos);
                        }
                    }
                });
                break;
            case GlobalVar.GCM_TYPE_CONTACT_REMOVED:
                // The removed contact's open game fragment is closed at once, before the list is
                // fetched again.
                if (gamesvisible) {
                    getFragmentManager().beginTransaction().remove(f).commit();
                    getFragmentManager().popBackStack();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        get_chatPartners();
                    }
                });
                break;
        }
    }

    /**
     * Registers for bus replies and recreates the receiver that onPause dropped; set_game_screen
     * runs before the superclass resume.
     */
    @Override
    public void onResume() {
        appState.set_game_screen(255);
        super.onResume();
        MyBus.getInstance().register(this);
        set_icons(true, true, true);
        if (receiver == null) {
            receiver = new GcmIntentService();
            receiver.setOnGcmReceivedListener(this);
        }
        Fragment f = getFragmentManager().findFragmentByTag("GAMES");
        if (f != null && f.isVisible()) {
            AppVar.activityResumed();
        }
    }

    /**
     * Stops bus delivery and push handling while the screen is hidden, so a reply that arrives in
     * the meantime is not delivered here.
     */
    @Override
    public void onPause() {
        show_progressbar(false);
        super.onPause();
        AppVar.activityPaused();
        MyBus.getInstance().unregister(this);
        receiver = null;
        appState.set_gcm_listener(null);
    }

    /**
     * Empties and drops the adapter and list view, so a later refresh_list returns early on the
     * null adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (listView != null) {
            listView.removeAllViewsInLayout();
            listView = null;
        }
    }

    /**
     * Saves the state that onCreate reads back and removes the profile fragment so it is not
     * restored itself; the saved profile flag reopens it with the contact instead.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putInt("c_item", appState.get_item());
        savedInstanceState.putString("c_contactid", contactid);
        savedInstanceState.putBoolean("c_profile", profile);

        Fragment f = getFragmentManager().findFragmentByTag("PROFILE");
        if (f != null) {
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("PROFILE")).commit();
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_play, menu);
        return true;
    }

    /**
     * Home closes a visible profile or game fragment before leaving the screen, and every item is
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Fragment fragProfile = getFragmentManager().findFragmentByTag("PROFILE");
                Fragment fragGames = getFragmentManager().findFragmentByTag("GAMES");
                if (fragProfile != null && fragProfile.isVisible()) {
                    onBackPressed();
                } else if (fragGames != null && fragGames.isVisible()) {
                    onBackPressed();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
                break;
            case R.id.action_filter:
                Intent intentFilters = new Intent(this, MatchFiltersActivity.class);
                startActivity(intentFilters);
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open profile, so the next contact is shown without it.
        Fragment f = getFragmentManager().findFragmentByTag("PROFILE");
        if (f != null && f.isVisible()) {
            profile = false;
        }
        super.onBackPressed();
    }
}
