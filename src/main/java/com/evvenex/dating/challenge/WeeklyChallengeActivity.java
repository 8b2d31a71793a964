/*
 * Shows the weekly challenge text kept in the shared AppVar object and lets the user answer it
 * with a photo or a video clip. onCreate restores the AppVar fields from the saved bundle after
 * recreation, binds the views through setup_buttons, and only then shows the text.
 * onSaveInstanceState writes the same five keys that onCreate reads back, so the two methods must
 * stay in step. Every way out of the screen, whether a capture button, home or back, first records
 * 310 as the origin screen in AppVar, and onResume records 310 as the game screen.
 */
package com.evvenex.dating.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.R;
import com.evvenex.dating.Screen012;

public class WeeklyChallengeActivity extends CustomTitle implements View.OnClickListener {
    AppVar appState;
    TextView chText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen310);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appState = ((AppVar) getApplicationContext());
        // The restore has to run before the text is shown, because chText displays whatever
        // appState.get_text() holds at that point.
        if (savedInstanceState != null) {       //  Screen rotation
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            appState.set_contactid(savedInstanceState.getString("c_contactid"));
            appState.set_text(savedInstanceState.getString("c_text"));
            appState.set_note(savedInstanceState.getString("c_note"));
            appState.set_pict(savedInstanceState.getBoolean("c_pict"));
        }
        setup_buttons();

        // chText is only assigned inside setup_buttons, so this line must stay after that call or
        // it fails with a null view.
        chText.setText(appState.get_text());
    }

    public void setup_buttons() {
        ImageButton makePhoto = findViewById(R.id.makePhoto);
        makePhoto.setOnClickListener(this);
        ImageButton makeClip = findViewById(R.id.makeClip);
        makeClip.setOnClickListener(this);
        chText = findViewById(R.id.chText);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.makePhoto:
                // The pict flag and origin screen are written to AppVar before startActivity, so
                // both values are already in place when the started screen runs.
                appState.set_pict(true);
                appState.set_org_screen(310);
                i = new Intent(this, Screen335_Pic.class);
                startActivity(i);
                break;
            case R.id.makeClip:
                appState.set_pict(false);
                appState.set_org_screen(310);
                i = new Intent(this, Screen012.class);
                // The clip screen gets its type and the contact id as extras, while the photo
                // branch above passes nothing and leaves everything in AppVar.
                i.putExtra("video_type", "TYPE_CHALLENGE");
                i.putExtra("contactid", appState.get_contactid());
                startActivity(i);
                break;
            case R.id.optionicon:
                show_options();
                break;
        }
    }

    @Override
    public void onResume() {
        appState.set_game_screen(310);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // The keys here must match the ones read in onCreate: each value goes out of AppVar now
        // and back into AppVar on recreation.
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putString("c_contactid", appState.get_contactid());
        savedInstanceState.putString("c_text", appState.get_text());
        savedInstanceState.putString("c_note", appState.get_note());
        savedInstanceState.putBoolean("c_pict", appState.get_pict());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                appState.set_org_screen(310);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The origin is recorded before the default back handling, which may already finish the
        // activity.
        appState.set_org_screen(310);
        super.onBackPressed();
        finish();
    }
}
