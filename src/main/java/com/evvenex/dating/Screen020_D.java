/*
 * Runs screen 20, where the user asks a contact for a truth or a dare. The own picture and own
 * video controls are shown, and the cover flow is filled by setup_spinner(3). Truth, dare or add
 * clicks open a CommentFragment tagged COMMENT, and when it reports back through finishComment,
 * show_message_and_jump is called with a message chosen by game and by truthordare. Save results
 * arrive on the MyBus event bus only between onResume and onPause, and push messages go through a
 * GcmIntentService listener to process_gcm_received.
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
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.fragments.CommentFragment;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen020_D extends ScreenABCD
        implements View.OnClickListener, AdapterView.OnItemClickListener, CommentFragment.OnEventListener, GcmIntentService.OnGcmReceivedListener {

    /**
     * 0 for a truth request and 1 for a dare. Set by the click that opens the comment and read in
     * finishComment.
     */
    private int truthordare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenabcd);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        prefs = getSharedPreferences("AppPref", 0);
        appState = ((AppVar) getApplicationContext());

        // Restores selection, item, status and note from the keys written in onSaveInstanceState.
        // playedvideo is restored separately further down.
        if (savedInstanceState!=null) {
            appState.set_selection(savedInstanceState.getInt("c_sel"));
            appState.set_item(savedInstanceState.getInt("c_item"));
            status = savedInstanceState.getIntArray("c_state");
            appState.set_note(savedInstanceState.getString("c_note"));
        }
        else appState.set_item(0);
        currentscreen = 20;

        setup_buttons();
        setup_buttons_functionality();
        // The gender avatar is set first, then replaced by mypicture.jpg from the app file
        // directory, scaled to topRowHeight on both sides and given rounded corners.
        myImage.setImageResource(prefs.getInt("gender", GlobalVar.gender_male)==GlobalVar.gender_male ? R.drawable.avatar_m : R.drawable.avatar_f);
        String selfie = Helpers.fileDir((getApplicationContext()))+"/"+"mypicture.jpg";
        myImage.setImageBitmap(MyBitmap.roundedBitmap(MyBitmap.optimizedBitmap(selfie,
                topRowHeight, topRowHeight), GlobalVar.pCornerD));
        if (!setup_spinner(3))  onBackPressed();
        else {
            // Assigned after setup_spinner(3), so on recreation the saved array replaces whatever
            // that call left in playedvideo.
            if(savedInstanceState!=null) playedvideo = savedInstanceState.getBooleanArray("c_vplayed");
            coverFlow.setOnItemClickListener(this);
            coverFlow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Here the own image and the own video button are visible, while the video view itself starts
     * transparent.
     */
    private void setup_buttons_visibility() {
        getSupportActionBar().setTitle(getResources().getString(R.string.s020d_title));
        myImage.setVisibility(View.VISIBLE);
        myVideo.setVisibility(View.VISIBLE);
        myProgress.setVisibility(View.GONE);
        manageButton.setVisibility(View.VISIBLE);
        blockProgress.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
        commentIcon.setVisibility(View.GONE);
        coverFlow.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        video.setAlpha(0.0f);

        abcdText.setText(getResources().getText(R.string.askfortruthordare));
        abcdText.setVisibility(View.VISIBLE);
        show_buttons(0);
    }

    private void setup_buttons_functionality() {
        set_tdmaa_listeners();
        myVideo.setOnClickListener(this);
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        process_click();
    }

    @Override
    public void onClick(View v) {
        disable_buttons();
        // Read once before dispatch and used only by the video branch.
        String contact_id = appState.get_contactid();
        switch (v.getId()) {
            case R.id.helpicon:
                enable_buttons();
                show_help(getResources().getString(helptext()), 0);
                break;

            case R.id.doneButton:
                // Game 0 asks again for truth or dare, and any other game shows the new-round
                // prompt.
                show_buttons(1);
                abcdText.setText(getResources().getText(game==0 ?
                        R.string.askfortruthordare : R.string.startanewround));
                enable_buttons();
                break;

            case R.id.myvideoplay:
                optionicon.setActivated(false);
                helpicon.setActivated(false);
                myProgress.setVisibility(View.VISIBLE);
                // The key joins the own id from preferences ("default" if unset), the contact id
                // and the fixed file name, so own id u1 and contact c9 give u1/c9/video.mp4.
                String key = prefs.getString("id", "default")+ "/" + contact_id + "/video.mp4";
                play_video(key);
                break;

            case R.id.manageButton:
                manage_button(true);
                break;

            case R.id.applyButton:
                call_blockintent();
                break;

            // Add counts as a truth request. Playback that is running is stopped and the buttons
            // are reset before the comment fragment opens.
            case R.id.truthButton: case R.id.addButton:
                truthordare = 0;
                if (video.isPlaying()) {
                    video.stopPlayback();
                    set_buttons_after_video();
                }
                enter_comment();
                break;

            case R.id.dareButton:
                truthordare = 1;
                if (video.isPlaying()) {
                    video.stopPlayback();
                    set_buttons_after_video();
                }
                enter_comment();
                break;

            case R.id.optionicon:
                enable_buttons();
                show_options();
                break;

            case R.id.p2dicon:
                // Clears the selected contact and records 20 as the origin before opening the main
                // menu and finishing.
                appState.set_contactid("");
                appState.set_org_screen(20);
                startActivity(new Intent(Screen020_D.this, MainMenuActivity.class));
                finish();
                break;
        }
    }

    /**
     * Adds the comment fragment to abcdPanel with a back-stack entry. The bundle carries string
     * resource ids, not the strings.
     */
    private void enter_comment() {
        Bundle args = new Bundle();
        args.putInt("c_text", R.string.s020d_title);
        args.putInt("c_editmode", R.string.writecomment);
        Fragment newFragment = new CommentFragment();
        newFragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .add(R.id.abcdPanel, newFragment, "COMMENT")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void finishComment() {
        // Removes the COMMENT fragment and pops the entry added in enter_comment. Game 0 sends the
        // truth or dare message with truthordare as its argument, games 1 and 2 send the general
        // request with 0, and other games do nothing.
        getFragmentManager().beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("COMMENT")).commit();
        getFragmentManager().popBackStack();
        switch(game) {
            case 0:
                show_message_and_jump((truthordare==0) ?
                        R.string.sendtruthreq : R.string.senddarereq, truthordare, 0);
                break;
            case 1: case 2:
                show_message_and_jump(R.string.sendingreq, 0, 0);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        // Only save_state results are handled; any other command is ignored.
        switch(event.getCommand()) {
            case "save_state":
                onSaveState(event.getResult());
                break;
            default:
                break;
        }
    }

    /**
     * save_result is 0 when there is no reply, the "res" value when present, and 1 when "res" is
     * missing or not an int. save_state_running is cleared in every case.
     */
    private void onSaveState(JSONObject json){
        save_result = 0;
        if (json != null) {
            try {
                save_result = json.getInt("res");
            } catch (JSONException e) {
                save_result = 1;
            }
        }
        save_state_running = false;
    }

    @Override
    public void onGcmReceived(String my_id, int type, String message) {
        process_gcm_received(type, message);
    }

    @Override
    public void onResume() {
        // Recorded before super.onResume(). The bus registration below is undone in onPause, so
        // save results are delivered only while the screen is resumed.
        appState.set_game_screen(20);
        super.onResume();
        getSupportActionBar().setTitle(getResources().getString(R.string.s020d_title));
        MyBus.getInstance().register(this);
        setup_buttons_visibility();
        adjust_screen();
        init_broadcast_receiver();
        enable_buttons();
        set_screen_items(appState.get_item());
        coverFlow.setSelection(appState.get_item());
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
        // Leaves the bus and unregisters the block receiver. It also drops the push receiver so
        // onResume builds a new one, and stops and hides the video.
        MyBus.getInstance().unregister(this);
        LocalBroadcastManager.getInstance(Screen020_D.this).unregisterReceiver(blockReceiver);
        blockReceiver = null;
        receiver = null;
        if (video.isPlaying()) video.stopPlayback();
        video.setAlpha(0.0f);
        video.setOnPreparedListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both the bitmap and the drawable resource from the own image before the cover
        // flow is cleared.
        myImage.setImageBitmap(null);
        myImage.setImageResource(0);
        clear_spin_cover();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putBooleanArray("c_vplayed", playedvideo);
        savedInstanceState.putInt("c_sel", appState.get_selection());
        savedInstanceState.putInt("c_item", appState.get_item());
        savedInstanceState.putIntArray("c_state", status);
        savedInstanceState.putString("c_note", appState.get_note());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // While the comment fragment is visible, back presses are consumed and it stays open.
        // Otherwise, unless a block intent runs, origin 257 takes the default back step with 20 as
        // the new origin, and any other origin opens Screen060.
        Fragment f = getFragmentManager().findFragmentByTag("COMMENT");
        if((f == null) || (!f.isVisible())) {
            if (!blockintent_running) {
                if (appState.get_org_screen() == 257) {
                    appState.set_org_screen(20);
                    super.onBackPressed();
                } else {
                    startActivity(new Intent(Screen020_D.this, Screen060.class));
                    finish();
                }
            }
        }
    }
}
