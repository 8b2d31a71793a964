/*
 * Searches for another member by alias, shows the matches in a list, and from there opens a
 * profile fragment, requests an invite, or unblocks a blocked contact. Each request goes out
 * through ServerRequest.getJSON2 with a command name. The answer returns as an
 * AsyncJSONRequestEvent on the MyBus Otto bus, and onJSONTaskResult routes it by command to a
 * handler that updates the views. The bus subscription lasts only from onResume to onPause. Result
 * pictures load in background jobs that post SearchImageLoadedEvent, and onStop cancels jobs
 * tagged with this activity's local class name.
 */
package com.evvenex.dating;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.TagConstraint;
import com.google.gson.Gson;
import com.evvenex.dating.Adapters.SearchResultsRecyclerViewAdapter;
import com.evvenex.dating.AsyncJobs.LoadSearchResultImageJob;
import com.evvenex.dating.Events.SearchImageLoadedEvent;
import com.evvenex.dating.Models.SearchResult;
import com.evvenex.dating.Models.SearchResultsResponse;
import com.evvenex.dating.chat.ChatAndPlayActivity;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.fragments.ProfileFragment;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends CustomTitle implements View.OnClickListener {

    SharedPreferences prefs;
    AppVar appState;
    private EditText editText;
    private Button searchButton;
    @BindView(R.id.foundText)
    TextView foundText;
    @BindView(R.id.searchResultContainer)
    LinearLayout searchResultContainer;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private DividerItemDecoration mDividerItemDecoration;
    private SearchResultsRecyclerViewAdapter adapter;

    private String sname;
    /**
     * Set either to the first search result's id (result 0) or to the blocked contact's id (result
     * 4); it is null before either answer arrives, and the invite, unblock and chat actions all
     * send it.
     */
    private String contact_id;
    /**
     * Decides what the invite button does: true sends get_invite, false sends block_user to
     * unblock. It flips to false on a blocked result and back to true after a successful unblock.
     */
    private boolean invite = true;
    /**
     * The same list object is handed to the adapter and is only changed in place (clear/addAll,
     * setImagePath), so notifyDataSetChanged shows the new contents.
     */
    List<SearchResult> searchResults = new ArrayList<>();

    @BindView(R.id.tool_bar) Toolbar toolbar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        // Binding must come before setSupportActionBar, since toolbar and the other @BindView
        // fields are null until then.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefs = getSharedPreferences("AppPref",MODE_PRIVATE);
        appState = ((AppVar) this.getApplicationContext());
        // Only org_screen is restored; this screen keeps no other saved state.
        if (savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
        }

        setup_buttons();

        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), mLayoutManager.getOrientation());
        recyclerView.addItemDecoration(mDividerItemDecoration);

        // Both callbacks store the contact id in AppVar and replace R.id.panel with a
        // ProfileFragment tagged "PROFILE" on the back stack. The back and home handlers look the
        // fragment up by that tag. Only onViewProfilePressed also passes the id as a "contactID"
        // argument.
        adapter = new SearchResultsRecyclerViewAdapter(this, prefs, searchResults, new SearchResultsRecyclerViewAdapter.OnSearchResultInteraction() {
            @Override
            public void onProfilePicPressed(SearchResult searchResult) {
                appState.set_cid(searchResult.getContactid());
                Fragment newFragment = new ProfileFragment();
                getFragmentManager().beginTransaction().replace(R.id.panel, newFragment, "PROFILE").addToBackStack(null).commit();
            }

            @Override
            public void onViewProfilePressed(SearchResult searchResult) {
                appState.set_cid(searchResult.getContactid());
                Fragment newFragment = new ProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("contactID", searchResult.getContactid());
                newFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.panel, newFragment, "PROFILE").addToBackStack(null).commit();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    //***********************************************************************
    //    INITIALIZE THE BUTTONS
    //
    //***********************************************************************
    private void setup_buttons() {
        editText     = findViewById(R.id.sname);

        searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);
        findViewById(R.id.inviteButton).setOnClickListener(this);
    }

    //***********************************************************************
    //    ON_CLICK
    //
    //***********************************************************************
    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {

            case R.id.optionicon:
                show_options();
                break;

            case R.id.searchButton:
                search_alias();
                break;

            case R.id.inviteButton:
                if (invite)
                    jump_invite();
                else
                    jump_unblock();
                break;

            // Opens chat with contact_id, recording 220 as org_screen first.
            case R.id.roundbutton:
                intent = new Intent(SearchActivity.this, ChatAndPlayActivity.class);
                intent.putExtra("contactid", contact_id);
                appState.set_org_screen(220);
                startActivity(intent);
                break;
        }
    }

    //***********************************************************************
    //    HIDE KEYBOARD
    //
    //***********************************************************************
    private void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // only if a view has focus:
        View v = this.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to hide the keyboard from.
        if (v != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //***********************************************************************
    //    SEARCH_ALIAS: Searches for an existing alias
    //
    //***********************************************************************
    private void search_alias() {

        // Earlier results and messages are hidden before the new input is checked, so an empty
        // alias just clears the screen and sends nothing.
        searchResultContainer.setVisibility(View.GONE);
        sname = editText.getText().toString();         // sname :: contact's alias name
        foundText.setVisibility(View.GONE);

        if (!sname.isEmpty()) {

            // Typing your own stored alias, compared case-insensitively, shows a message locally
            // and sends no request.
            if (sname.toLowerCase().equals(prefs.getString("sname","").toLowerCase())) {
                hideKeyboard();
                foundText.setVisibility(View.VISIBLE);
                foundText.setText(getResources().getString(R.string.thisisyou));
            }
            else {
                show_progressbar(true);

                hideKeyboard();
                // The input and button stay deactivated until an answer handler re-enables them; a
                // successful find (result 0) keeps them deactivated.
                editText.setActivated(false);
                searchButton.setActivated(false);

                List<Pair<String, String>> params = new ArrayList<>();
                params.add(new Pair<>("id",       prefs.getString("id","")));
                params.add(new Pair<>("sname", sname));
                // Returns at once; the answer comes back later through onJSONTaskResult as the
                // "find_alias" command.
                ServerRequest.getJSON2(getApplicationContext(), "find_alias", params);
            }
        }
    }

    //***********************************************************************
    //    GET_INVITE: Get the Game-ID and jump to the game
    //
    //***********************************************************************
    private void jump_invite() {
        show_progressbar(true);

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", contact_id));
        ServerRequest.getJSON2(getApplicationContext(), "get_invite", params);
    }

    //***********************************************************************
    //    UNBLOCK_USER: Unblock the user
    //
    //***********************************************************************
    private void jump_unblock() {
        show_progressbar(true);

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id",          prefs.getString("id","")));
        params.add(new Pair<>("contactid", contact_id));
        params.add(new Pair<>("status",    "3"));
        ServerRequest.getJSON2(getApplicationContext(), "block_user", params);
    }

    //***********************************************************************
    //    ON_JSON_TASK_RESULT: Process the answer from the server
    //
    //***********************************************************************
    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        // Events with any other command are ignored here, so answers meant for other subscribers
        // on the shared bus pass through without effect.
        switch (event.getCommand()) {
            case "find_alias":
                onFindAlias(event.getResult());
                break;
            case "get_invite":
                onGetInvite(event.getResult());
                break;
            case "block_user":
                onBlockUser(event.getResult());
                break;
        }
    }

    //***********************************************************************
    //    SERVER CALL BACKS
    //
    //***********************************************************************
    private void onFindAlias(JSONObject json) {
        show_progressbar(false);

        try {
            if (json != null) {
                // If "res" is missing, getInt throws and the catch swallows it; then the only
                // visible effect is the hidden progress bar.
                int result = json.getInt("res");

                switch (result) {
                    case 0:
                        searchResultContainer.setVisibility(View.VISIBLE);
                        foundText.setText(getResources().getString(R.string.snamefound));
                        editText.setActivated(false);
                        searchButton.setActivated(false);
                        invite = true;

                        // The whole JSON answer is parsed a second time with Gson to build the
                        // typed result list.
                        SearchResultsResponse searchResultsResponse = new Gson().fromJson(json.toString(), SearchResultsResponse.class);

                        searchResults.clear();
                        searchResults.addAll(searchResultsResponse.getSearchResults());
                        // The invite and chat actions target only the first result's contact id,
                        // even when several results are listed.
                        contact_id = searchResults.get(0).getContactid();
                        if(adapter != null)
                            adapter.notifyDataSetChanged();

                        // Image loading runs off the main thread and reports each picture through
                        // onSearchResultImageLoaded.
                        AppVar.getInstance().getJobManager().addJobInBackground(new LoadSearchResultImageJob(this, searchResults));
                        break;

                    // Results 1 and 2 are handled the same way: a not-found message, with the
                    // input re-enabled.
                    case 1:
                    case 2:
                        foundText.setVisibility(View.VISIBLE);
                        foundText.setText(getResources().getString(R.string.snamenotfound));
                        editText.setActivated(true);
                        searchButton.setActivated(true);
                        searchResultContainer.setVisibility(View.GONE);
                        break;

                    case 3:
                        json.getInt("chat");

                        foundText.setVisibility(View.VISIBLE);
                        foundText.setText(getResources().getString(R.string.s375_alreadyplay));
                        editText.setActivated(true);
                        searchButton.setActivated(true);
                        break;

                    case 4:
                        foundText.setVisibility(View.VISIBLE);
                        foundText.setText(getResources().getString(R.string.contactblocked));
                        editText.setActivated(true);
                        searchButton.setActivated(true);
                        invite = false;
                        // optString yields an empty string when "contactid" is absent, instead of
                        // throwing.
                        contact_id = json.optString("contactid");
                        break;
                }
            }
        } catch (JSONException ignore) {}
    }

    private void onGetInvite(JSONObject json) {
        show_progressbar(false);

        if (json != null) {
            try {
                int result = json.getInt("res");

                // Success stores the whole answer in AppVar and opens Screen030_A, and the return
                // skips the error display. Any other res, a null answer or a parse failure falls
                // through to the server error.
                if (result == 0) {
                    appState.set_json_060(json);
                    appState.set_org_screen(220);
                    startActivity(new Intent(this, Screen030_A.class));
                    return;
                }
            } catch (JSONException ignore) {}
        }

        // A found result leaves foundText hidden, so it is shown here for the error.
        foundText.setVisibility(View.VISIBLE);
        foundText.setText(getResources().getString(R.string.server_error));
        editText.setActivated(true);
        searchButton.setActivated(true);
        searchResultContainer.setVisibility(View.GONE);
    }

    private void onBlockUser(JSONObject json) {
        show_progressbar(false);

        if (json != null) {
            try {
                int result = json.getInt("res");

                // Success shows a dialog and resets invite, so the next button press sends an
                // invite instead of another unblock.
                if (result == 0) {
                    showCustomDialog("Message", getString(R.string.dialog_text_user_unblocked));
                    invite = true;
                    return;
                }
            } catch (JSONException ignore) {}
        }

        foundText.setText(getResources().getString(R.string.server_error));
        editText.setActivated(true);
        searchButton.setActivated(true);
        searchResultContainer.setVisibility(View.GONE);
    }

    protected DialogCustom showCustomDialog(String title, String message){
        // The fourth argument is passed as null; the dialog is shown before it is returned.
        DialogCustom dialog = new DialogCustom(SearchActivity.this, title, message, null);
        dialog.show();
        return dialog;
    }

    //***********************************************************************
    //    ON_RESUME
    //
    //***********************************************************************
    @Override
    public void onResume() {
        // Set before super.onResume(), like the other screens, so the base class resumes with 220
        // already in AppVar.
        appState.set_game_screen(220);
        super.onResume();

        set_icons(true,true,true);
        // Registering here and unregistering in onPause means an answer that arrives while paused
        // is not delivered to this activity.
        MyBus.getInstance().register(this);
        // Clears a progress bar that may have been left showing by a request whose answer arrived
        // while paused.
        show_progressbar(false);
    }

    //***********************************************************************
    //    ON_PAUSE
    //
    //***********************************************************************
    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    //***********************************************************************
    //    ON_DESTROY
    //
    //***********************************************************************
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancellation runs asynchronously; the callback only prints the CancelResult.
        AppVar.getInstance().getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
            @Override
            public void onCancelled(CancelResult result) {
                System.out.println(result);
            }
        }, TagConstraint.ANY, getLocalClassName());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putInt("c_orgscreen",  appState.get_org_screen());

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home pops a visible profile fragment through onBackPressed; otherwise it closes the
        // activity. super is still called afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                Fragment f = getFragmentManager().findFragmentByTag("PROFILE");
                if (f != null && f.isVisible())
                    onBackPressed();
                else
                    finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With no visible profile fragment the activity is finished. super.onBackPressed() still
        // runs, popping the fragment back stack when a profile is shown.
        Fragment f = getFragmentManager().findFragmentByTag("PROFILE");
        if (f == null || !f.isVisible())
            finish();
        super.onBackPressed();
    }

    public void finishFragment(){
        Fragment f = getFragmentManager().findFragmentByTag("PROFILE");
        // Closes the profile fragment only when it is visible; otherwise it does nothing.
        if (f != null && f.isVisible())
            onBackPressed();
    }

    @Subscribe
    public void onSearchResultImageLoaded(SearchImageLoadedEvent event) {
        // The picture path is set on every entry whose contact id matches the event, and the list
        // is refreshed once after the loop.
        for (int i = 0; i < searchResults.size(); i++) {
            if (searchResults.get(i).getContactid().equals(event.getID())) {
                searchResults.get(i).setImagePath(event.getFileName());
            }
        }
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
}
