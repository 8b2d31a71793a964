/*
 * Shows a cover-flow list of contacts as screen 10, built on the shared views, arrays and helpers
 * inherited from ScreenABCD. onCreate sets up the layout and toolbar, restores the saved
 * selection, item and status, and fills the list through setup_spinner; if that finds nothing, the
 * screen backs out at once. onClick sends each tap to its action: comment and profile panels open
 * as fragments on abcdPanel, and the wand button asks the server for suggestions, whose reply
 * comes back on MyBus and is shown in a dialog. onResume and onPause register and release the bus,
 * the broadcast receiver and the GCM listener as pairs. onBackPressed closes open fragments before
 * leaving the screen.
 */
package com.evvenex.dating;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.evvenex.dating.chat.GcmIntentService;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.fragments.ProfileFragment;
import com.evvenex.dating.fragments.ShowFragment;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets itself as the listener for button clicks, cover-flow item clicks and GCM callbacks, so all
 * three kinds of event arrive here.
 */
public class Screen010_B extends ScreenABCD implements View.OnClickListener,AdapterView.OnItemClickListener, GcmIntentService.OnGcmReceivedListener {

        // ------------------------ OVERRIDES ---------------------------------------
        @Override
        public void onCreate(Bundle savedInstanceState){
                super.onCreate(savedInstanceState);
                setContentView(R.layout.screenabcd);
                Toolbar myToolbar = findViewById(R.id.tool_bar);
                setSupportActionBar(myToolbar);
                prefs = getSharedPreferences("AppPref",MODE_PRIVATE);
                appState = ((AppVar) getApplicationContext());

                // Reads back the keys written in onSaveInstanceState. On a fresh start only the
                // item index is reset, to 0, so the first entry is shown.
                if (savedInstanceState != null){ // Activity reloaded
                        appState.set_selection(savedInstanceState.getInt("c_sel"));
                        appState.set_item(savedInstanceState.getInt("c_item"));
                        status = savedInstanceState.getIntArray("c_state");
                        }
                else{
                        appState.set_item(0);
                        }

                // 10 is the same number this class passes to set_org_screen and set_game_screen.
                currentscreen = 10;
                setup_buttons();
                setup_buttons_functionality();

                // When setup_spinner reports no items, the normal back logic runs before any
                // fragment exists, so the screen goes to the menu or the previous screen.
                if(!setup_spinner(1)){ // we have no items
                        onBackPressed();
                        }
                else{ // we have selection
                        coverFlow.setOnItemClickListener(this);
                        coverFlow.setVisibility(View.VISIBLE);
                        }
                }

        /**
         * Runs on every onResume, so the visibility of each view is set again after returning from
         * another activity.
         */
        private void setup_buttons_visibility(){
                getSupportActionBar().setTitle(getResources().getString(R.string.s010b_title));
                myImage.setVisibility(View.GONE);
                myVideo.setVisibility(View.GONE);
                myProgress.setVisibility(View.GONE);
                manageButton.setVisibility(View.VISIBLE);
                blockProgress.setVisibility(View.GONE);
                applyButton.setVisibility(View.GONE);
                commentIcon.setVisibility(View.GONE);
                coverFlow.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                abcdText.setVisibility(View.VISIBLE);
                show_buttons(2);
                }
        private void setup_buttons_functionality(){
                set_rma_listeners();
                commentIcon.setOnClickListener(this);
                wandButton.setOnClickListener(this);
                }
        @Override
        public void onClick(View v){
                // Buttons are locked before dispatch. Help and options unlock them at once, the
                // suggestion path unlocks them when its dialog closes, and the comment panel
                // unlocks them on back.
                disable_buttons();
                switch(v.getId()) {
                        case R.id.helpicon:
                                enable_buttons();
                                show_help(getResources().getString(helptext()),11);
                                break;
                        case R.id.manageButton:
                                manage_button(true);
                                break;
                        // Tagged "SHOWCOMMENT" so onBackPressed can find it. It is added to the
                        // back stack so back removes the panel instead of the activity.
                        case R.id.commenticon:{
                                Bundle args = new Bundle();
                                // current_item indexes the parallel arrays id, comments, gender and names, so
                                // all of them must cover it.
                                args.putString("c_contactid",id[current_item]);
                                args.putString( "c_text",comments[current_item]);
                                args.putInt( "c_gender",gender[current_item]);
                                args.putString( "c_name",names[current_item]);
                                Fragment newFragment = new ShowFragment();
                                newFragment.setArguments(args);
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.add(R.id.abcdPanel,newFragment,"SHOWCOMMENT");
                                transaction.addToBackStack(null);
                                transaction.commit();
                                break;
                                }
                        case R.id.applyButton:
                                call_blockintent();
                                break;
                        case R.id.recButton: {
                                Intent recordIntent = new Intent(Screen010_B.this, Screen012.class);
                                // The earlier origin is read into "jump" before org_screen is
                                // overwritten with 10; swapping these two lines would send 10 as
                                // "jump".
                                recordIntent.putExtra("jump", appState.get_org_screen());
                                recordIntent.putExtra("game", game);
                                recordIntent.putExtra("contactid", id[current_item]);
                                appState.set_org_screen(10);
                                startActivity(recordIntent);
                                break;
                                }
                        case R.id.wandButton: {
                                get_suggestions();
                                break;
                                }
                        case R.id.optionicon:
                                enable_buttons();
                                show_options();
                                break;
                        // The contact id is cleared and this activity finished, so the menu
                        // replaces this screen instead of stacking above it.
                        case R.id.p2dicon:
                                appState.set_org_screen(10);
                                appState.set_contactid("");
                                startActivity(new Intent(Screen010_B.this, MainMenuActivity.class));
                                finish();
                                break;
                        default:
                                break;
                        }
                }
        private void get_suggestions() {
                // By default the type is the current item's truth_or_dare value. A positive game
                // overrides it with game + 1, so game 2 sends type 3.
                int type = truth_or_dare[current_item];
                if(game > 0){
                        type = game + 1;
                        }
                show_progressbar(true);
                List<Pair<String,String>> postData = new ArrayList<>();
                postData.add(new Pair<>("type", Integer.toString(type)));
                // Locale.getLanguage gives the ISO 639 code of the device language, such as "en".
                postData.add(new Pair<>("lang", Locale.getDefault().getLanguage()));
                // No value is returned here; the reply is handled in onJSONTaskResult, matched on
                // the command "get_sugg".
                ServerRequest.getJSON2(getApplicationContext(), "get_sugg", postData);
                }
        @Subscribe // response
        public void onJSONTaskResult(AsyncJSONRequestEvent e) {
                // The progress bar is hidden for every reply, including commands this screen
                // doesn't handle.
                show_progressbar(false);
                switch(e.getCommand()) {
                        case "get_sugg":
                                onGetSugg(e.getResult());
                                break;
                        default:
                                break;
                        }
                }
        private void onGetSugg(JSONObject json) {
                // This default text stays if json is null, res isn't 0, or parsing throws. For
                // example, a "sugg" array with one entry makes getString(1) throw, and the
                // out-of-ideas text is shown.
                String msg = getResources().getString(R.string.outofideas);
                if(json != null ) {
                        try{
                                switch (json.getInt("res")) {
                                        case 0:
                                                JSONArray suggestions = json.getJSONArray("sugg");
                                                // Shows the prefix, then the first two suggestions
                                                // with a blank line between them; further entries
                                                // are ignored.
                                                msg = getResources().getString(R.string.s010_suggest) + suggestions.getString(0) + "\n\n" + suggestions.getString(1);
                                                break;
                                        default:
                                                break;
                                        }
                                }
                        catch (JSONException ignored) {
                                }
                        }
                Dialog dialog = new DialogCustom( Screen010_B.this,
                                getResources().getString(R.string.whatyoucando),
                                msg,
                                null);
                // Buttons locked in onClick stay locked while the dialog is up and unlock only
                // when it is dismissed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                                enable_buttons();
                                }
                        });
                dialog.show();
                }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The row id, cast to int, is both the stored item and the index into id, so it
                // must fall within that array.
                appState.set_item((int)rowId);
                appState.set_cid(id[(int)rowId]);
                appState.set_org_screen(10);
                Fragment newFragment = new ProfileFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Tagged "PROFILE" so onBackPressed can detect it and restore the title.
                transaction.add(R.id.abcdPanel,newFragment,"PROFILE");
                transaction.addToBackStack(null);
                transaction.commit();
                }

        @Override
        public void onGcmReceived(String my_id, int cmd, String gcmdata) {
                // Only the command and its payload are passed to the inherited
                // process_gcm_received.
                process_gcm_received(cmd,gcmdata);
                }

        // ---------------------- Receiver, Activity lifecycle  ---------------------
        @Override
        public void onResume(){
                // The game screen is recorded before super.onResume runs.
                appState.set_game_screen(10);
                super.onResume();
                // Paired with unregister in onPause, so bus replies are handled only while the
                // screen is in the foreground.
                MyBus.getInstance().register(this);
                setup_buttons_visibility();
                adjust_screen();
                init_broadcast_receiver();
                enable_buttons();
                // Shows the stored item and scrolls the cover flow to it. The index comes from
                // saved state, from the reset in onCreate, or from onItemClick.
                set_screen_items(appState.get_item());
                coverFlow.setSelection(appState.get_item());

                // onPause sets receiver to null, so each resume makes a new GcmIntentService that
                // reports to this activity.
                if(receiver == null){
                        receiver = new GcmIntentService();
                        receiver.setOnGcmReceivedListener(this);
                        }

                AppVar.activityResumed();
                }
        @Override
        public void onPause() {
                super.onPause();
                AppVar.activityPaused();
                MyBus.getInstance().unregister(this);
                // blockReceiver is unregistered and set to null here; onResume calls
                // init_broadcast_receiver again.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(blockReceiver);
                blockReceiver = null;
                receiver = null;
                }
        @Override
        public void onDestroy() {
                super.onDestroy();
                // Runs the inherited cleanup of the spinner and cover flow after the activity is
                // destroyed.
                clear_spin_cover();
                }
        @Override
        public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
                // These keys must match the ones onCreate reads back.
                savedInstanceState.putInt("c_sel",appState.get_selection());
                savedInstanceState.putInt("c_item",appState.get_item());
                savedInstanceState.putIntArray("c_state",status);
                super.onSaveInstanceState(savedInstanceState);
                }

        // -------------------------------- HANDLE BACK -----------------------------------
        @Override
        public void onBackPressed() {
                // Back is handled in this order: profile fragment, then comment fragment, then
                // leaving the screen.
                Fragment f = getFragmentManager().findFragmentByTag("PROFILE");
                if(f != null && f.isVisible()){
                        getSupportActionBar().setTitle(getResources().getString(R.string.s010b_title));
                        super.onBackPressed();
                        }
                else{
                        f = getFragmentManager().findFragmentByTag("SHOWCOMMENT");
                        if (f != null && f.isVisible()) {
                                getSupportActionBar().setTitle(getResources().getString(R.string.s010b_title));
                                // Unlocks the buttons disabled when the comment icon was tapped;
                                // the profile branch skips this because onItemClick never locks
                                // them.
                                enable_buttons();
                                super.onBackPressed();
                                }
                        else if(!blockintent_running){ // ignore back while the block intent is running
                                // When org_screen is 257, it is reset to 10 and normal back
                                // returns to the previous activity. Any other value opens
                                // MainMenuActivity and finishes this one.
                                if(appState.get_org_screen() == 257){
                                        appState.set_org_screen(10);
                                        super.onBackPressed();
                                        }
                                else{
                                        startActivity(new Intent(Screen010_B.this, MainMenuActivity.class));
                                        finish();
                                        }
                                }
                        }
                }
        }
