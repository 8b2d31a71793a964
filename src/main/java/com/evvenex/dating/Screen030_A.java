/*
 * Runs screen 30, where the user picks a contact from the cover flow filled by setup_spinner(0)
 * and sends a truth or dare request, with an invite flag for origin 375. Tapping an item opens a
 * ProfileFragment with a back-stack entry. The add button plays a VideoFragment tagged COMMERCIAL,
 * and its videoFinished callback sets inv to 1, which changes the button set on later resumes. The
 * origin screen is copied once into org_screen and controls the manage button, the invite flag and
 * back navigation.
 */
package com.evvenex.dating;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import com.evvenex.dating.chat.GcmIntentService;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.fragments.ProfileFragment;
import com.evvenex.dating.fragments.VideoFragment;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

public class Screen030_A extends ScreenABCD
    implements View.OnClickListener, AdapterView.OnItemClickListener, VideoFragment.OnEventListener, GcmIntentService.OnGcmReceivedListener {

    /**
     * Copied from appState once in onCreate. Clicks later set appState's value to 30, but
     * visibility, back handling and the invite flag keep using this copy.
     */
    private int org_screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenabcd);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        prefs = getSharedPreferences("AppPref", 0);
        appState = ((AppVar) getApplicationContext());

        // inv is restored along with selection, item and status, so a finished video still counts
        // after recreation.
        if (savedInstanceState!=null) {
            appState.set_selection(savedInstanceState.getInt("c_sel"));
            appState.set_item(savedInstanceState.getInt("c_item"));
            status = savedInstanceState.getIntArray("c_state");
            inv = savedInstanceState.getInt("c_inv");
        }
        else appState.set_item(0);
        currentscreen = 30;
        // Copied before any click can overwrite AppVar's origin with 30.
        org_screen = appState.get_org_screen();

        setup_buttons();
        set_tdmaa_listeners();
        if (!setup_spinner(0)) onBackPressed();
        else {
            coverFlow.setOnItemClickListener(this);
            coverFlow.setVisibility(View.VISIBLE);
        }
    }

    private void setup_buttons_visibility() {
        getSupportActionBar().setTitle(getResources().getString(R.string.s030a_title));
        myImage.setVisibility(View.GONE);
        myVideo.setVisibility(View.GONE);
        myProgress.setVisibility(View.GONE);
        // Origin 375 hides the manage button, and any other origin shows it.
        manageButton.setVisibility((org_screen == 375) ? View.GONE : View.VISIBLE);
        blockProgress.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
        commentIcon.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        transmit.setVisibility(View.GONE);
        abcdText.setVisibility(View.VISIBLE);
        abcdText.setText(getResources().getText(R.string.askfortruthordare));
        show_buttons(1);
    }

    @Override
    public void onClick(View v) {
        disable_buttons();
        // It becomes 1 only for org_screen 375 and is passed on with the request.
        int chalinvite = (org_screen == 375) ? 1 : 0;
        switch (v.getId()) {
            case R.id.helpicon:
                enable_buttons();
                show_help(getResources().getString(R.string.s030_help), 0);
                break;

            case R.id.manageButton:
                manage_button(false);
                break;

            case R.id.applyButton:
                call_blockintent();
                break;

            case R.id.truthButton:
                // The note is cleared before sending. The second argument is 0 for truth and 1 for
                // dare, and the third is chalinvite.
                appState.set_note("");
                show_message_and_jump(R.string.sendtruthreq, 0, chalinvite);
                break;

            case R.id.dareButton:
                appState.set_note("");
                show_message_and_jump(R.string.senddarereq, 1, chalinvite);
                break;

            case R.id.addButton:
                // The commercial fragment goes into videoArea with no back-stack entry. It is
                // removed in videoFinished or, if still attached, in onPause.
                Bundle args = new Bundle();
                args.putInt("layout", R.layout.fragment_commercial);
                args.putString("id", prefs.getString("id", ""));
                Fragment newFragment = new VideoFragment();
                newFragment.setArguments(args);
                getFragmentManager().beginTransaction()
                        .add(R.id.videoArea, newFragment, "COMMERCIAL")
                        .commit();
                break;

            case R.id.optionicon:
                enable_buttons();
                show_options();
                break;

            case R.id.p2dicon:
                appState.set_org_screen(30);
                appState.set_contactid("");
                startActivity(new Intent(Screen030_A.this, Screen060.class));
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long itemId) {
        // itemId is cast to int and used as an index into id, so it must stay within that array.
        // The item, its contact id and origin 30 are stored before the profile fragment is added
        // with a back-stack entry, which onBackPressed later pops.
        appState.set_item((int)itemId);
        appState.set_cid(id[(int)itemId]);
        appState.set_org_screen(30);
        Fragment newFragment = new ProfileFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.abcdPanel, newFragment, "PROFILE")
                .addToBackStack(null)
                .commit();
    }

    private void firsttime_pagehelp() {
        // Shows the first help page, then runs set_help with "help030".
        show_help(getResources().getString(R.string.s030_help_1), 0);
        (new FileFunctions.set_help(getApplicationContext())).execute("help030");
    }

    @Override
    public void videoFinished(int result) {
        // Removes the COMMERCIAL fragment and restores the request buttons. Setting inv to 1 makes
        // later resumes choose button set 1 and hide the add button.
        getFragmentManager().beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("COMMERCIAL")).commit();
        show_progressbar(false);
        show_buttons(1);
        abcdText.setText(getResources().getText(R.string.askfortruthordare));
        enable_buttons();
        inv=1;
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        switch(event.getCommand()) {
            case "save_state":
                // The result body is not read here; the running flag is only cleared.
                save_state_running = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onGcmReceived(String my_id, int type, String message) {
        process_gcm_received(type, message);
    }

    @Override
    public void onResume() {
        appState.set_game_screen(30);
        super.onResume();
        MyBus.getInstance().register(this);
        setup_buttons_visibility();
        adjust_screen();
        init_broadcast_receiver();
        enable_buttons();
        set_screen_items(appState.get_item());
        // inv above 0 selects set 1 and hides addButton, while inv 0 selects set 3 with addButton
        // shown. After one finished video, inv is 1 and the add button stays hidden.
        show_buttons((inv > 0) ? 1 : 3);
        show_progressbar(false);
        addButton.setVisibility((inv > 0) ? View.GONE : View.VISIBLE);
        coverFlow.setSelection(appState.get_item());
        if (receiver == null) {
            receiver = new GcmIntentService();
            receiver.setOnGcmReceivedListener(this);
        }
        AppVar.activityResumed();
        // First-time help runs last, after the screen is fully set up.
        if(show_help030) firsttime_pagehelp();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppVar.activityPaused();
        MyBus.getInstance().unregister(this);
        LocalBroadcastManager.getInstance(Screen030_A.this).unregisterReceiver(blockReceiver);
        blockReceiver = null;
        // A commercial that is still attached is removed. inv is set only in videoFinished, so
        // this removal leaves it unchanged.
        Fragment f = getFragmentManager().findFragmentByTag("COMMERCIAL");
        if (f != null) getFragmentManager().beginTransaction().remove(f).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clear_spin_cover();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // save_state_running is cleared here as well as when a save_state result arrives.
        save_state_running = false;
        savedInstanceState.putInt("c_inv", inv);
        savedInstanceState.putInt("c_sel", appState.get_selection());
        savedInstanceState.putInt("c_item", appState.get_item());
        savedInstanceState.putIntArray("c_state", status);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // A visible profile fragment is closed first: the title is reset and the default back step
        // pops it. Otherwise, unless a block intent runs, origins 375 and 257 take the default
        // back step with 30 as the new origin, and other origins open Screen060.
        Fragment f = getFragmentManager().findFragmentByTag("PROFILE");
        if((f != null) && (f.isVisible())) {
            getSupportActionBar().setTitle(getResources().getString(R.string.s030a_title));
            super.onBackPressed();
        }
        else if(!blockintent_running) {
            if((org_screen == 375) || (org_screen == 257)) {
                appState.set_org_screen(30);
                super.onBackPressed();
            } else {
                startActivity(new Intent(Screen030_A.this, Screen060.class));
                finish();
            }
        }
    }
}
