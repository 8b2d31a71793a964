/*
 * Runs screen 14 on top of ScreenABCD. It builds the shared layout, restores the saved selection,
 * item, status and played-video arrays, and fills the cover flow through setup_spinner(2).
 * Cover-flow taps and button clicks are passed on to the base-class handlers, and push messages
 * reach process_gcm_received through a GcmIntentService listener. onPause drops the block receiver
 * and the push receiver, and the next onResume sets both up again.
 */
package com.evvenex.dating;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import com.evvenex.dating.chat.GcmIntentService;

public class Screen014_C extends ScreenABCD
        implements View.OnClickListener, AdapterView.OnItemClickListener, GcmIntentService.OnGcmReceivedListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenabcd);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        prefs = getSharedPreferences("AppPref", 0);
        appState = ((AppVar) getApplicationContext());

        // A non-null bundle means the activity is being recreated, so the values written by
        // onSaveInstanceState are read back under the same keys. A fresh start resets the item to
        // 0.
        if(savedInstanceState!=null) {
            appState.set_selection(savedInstanceState.getInt("c_sel"));
            appState.set_item(savedInstanceState.getInt("c_item"));
            status = savedInstanceState.getIntArray("c_state");
            playedvideo = savedInstanceState.getBooleanArray("c_vplayed");
        }
        else appState.set_item(0);
        currentscreen = 14;

        setup_buttons();
        set_rma_listeners();
        // If setup_spinner(2) fails, the screen leaves at once through onBackPressed and the cover
        // flow is never made clickable.
        if (!setup_spinner(2)) onBackPressed();
        else {
            coverFlow.setOnItemClickListener(this);
            coverFlow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on each resume. The own image and own video are hidden, the manage button and cover
     * flow are shown, and the video view stays transparent until something plays.
     */
    private void setup_buttons_visibility() {
        getSupportActionBar().setTitle(getResources().getString(R.string.s014c_title));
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
        video.setAlpha(0.0f);

        abcdText.setText(getResources().getText(R.string.watchthevideo));
        abcdText.setVisibility(View.VISIBLE);
        show_buttons(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        process_click();
    }

    @Override
    public void onClick(View v) {
        // Buttons are disabled before dispatch. Only the help and option branches turn them back
        // on here.
        disable_buttons();
        switch (v.getId()) {
            case R.id.helpicon: case R.id.wandButton:
                enable_buttons();
                show_help(getResources().getString(helptext()), 0);
                break;

            case R.id.manageButton:
                manage_button(true);
                break;

            case R.id.applyButton:
                call_blockintent();
                break;

            case R.id.recButton:
                // The old origin goes into the "jump" extra before AppVar's origin is overwritten
                // with 14. Swapping these two steps would pass 14 as the jump.
                Intent intent = new Intent(Screen014_C.this, Screen012.class);
                intent.putExtra("jump", appState.get_org_screen());
                intent.putExtra("game", game);
                intent.putExtra("contactid", id[current_item]);
                appState.set_org_screen(14);
                startActivity(intent);
                break;

            case R.id.optionicon:
                enable_buttons();
                show_options();
                break;
        }
    }

    @Override
    public void onGcmReceived(String my_id, int type, String message) {
        process_gcm_received(type, message);
    }

    @Override
    public void onResume() {
        // Set before super.onResume() so AppVar already names this screen while the base class
        // resumes.
        appState.set_game_screen(14);
        super.onResume();
        setup_buttons_visibility();
        adjust_screen();
        init_broadcast_receiver();
        enable_buttons();
        set_screen_items(appState.get_item());
        coverFlow.setSelection(appState.get_item());
        // onPause nulls receiver, so each resume after a pause builds a new GcmIntentService with
        // this activity as its listener.
        if (receiver == null) {
            receiver = new GcmIntentService();
            receiver.setOnGcmReceivedListener(this);
        }
        AppVar.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppVar.activityPaused();
        LocalBroadcastManager.getInstance(Screen014_C.this).unregisterReceiver(blockReceiver);
        blockReceiver = null;
        receiver = null;
        // Stops playback, hides the view and detaches its prepared listener while the screen is
        // paused.
        if (video.isPlaying()) video.stopPlayback();
        video.setAlpha(0.0f);
        video.setOnPreparedListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clear_spin_cover();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putBooleanArray("c_vplayed", playedvideo);
        savedInstanceState.putInt("c_sel", appState.get_selection());
        savedInstanceState.putInt("c_item", appState.get_item());
        savedInstanceState.putIntArray("c_state", status);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a block intent runs. Origin 257 takes the default back
        // step with 14 as the new origin, and any other origin opens MainMenuActivity and
        // finishes.
        if(!blockintent_running) {
            if(appState.get_org_screen() == 257) {
                appState.set_org_screen(14);
                super.onBackPressed();
            }
            else {
                startActivity(new Intent(Screen014_C.this, MainMenuActivity.class));
                finish();
            }
        }
    }
}
