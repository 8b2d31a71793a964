/*
 * Edits a single free-text field: either a challenge note kept in AppVar or one of three profile
 * answers kept in the "AppPref" shared preferences, chosen by the game screen value AppVar holds
 * when this activity is created. onCreate captures org_screen and game_screen from AppVar,
 * restoring them from saved state after a recreation, and then picks the title and the starting
 * text. Done compares the edit with the loaded text and writes it back only if it differs. Profile
 * answers are also sent to IntentService_SaveWhat. The activity then starts the screen chosen by
 * org_screen and finishes.
 */
package com.evvenex.dating;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenex.dating.challenge.WeeklyChallengeSendActivity;
import com.evvenex.dating.database.IntentService_SaveWhat;
import com.evvenex.dating.login.S134_Register4;

public class Screen420 extends CustomTitle implements View.OnClickListener{

    /**
     * Starts at 0, which matches no case, so a screen value outside the known set leaves the title
     * label and the text box unfilled.
     */
    private int game_mode = 0;
    private int org_screen;
    private String loaded_text;
    private TextView editTitle;
    private EditText profileText;
    private boolean text_has_changed;
    SharedPreferences prefs;
    AppVar appState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_comment);

        prefs = getSharedPreferences("AppPref",MODE_PRIVATE);
        appState = ((AppVar) this.getApplicationContext());

        // On recreation, AppVar is refilled from the bundle before being read, so the values
        // written in onSaveInstanceState win over whatever AppVar holds now.
        if (savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            appState.set_game_screen(savedInstanceState.getInt("c_gamescreen"));
        }

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // Both values are copied into fields here because onResume overwrites game_screen in
        // AppVar with 420, and every later decision uses these copies.
        game_mode = appState.get_game_screen();
        org_screen = appState.get_org_screen();

        if ((org_screen == 335) || (org_screen == 12) || (org_screen == 375))
            getSupportActionBar().setTitle(getResources().getString(R.string.challenge));
        else
            getSupportActionBar().setTitle(getResources().getString(R.string.editprofile));

        // This must run before the switch, because editTitle and profileText stay null until
        // setup_buttons looks them up.
        setup_buttons();

        // Values 4101, 4102 and 4103 map to the prefs keys "like", "important" and "dislike".
        // loaded_text keeps the loaded text so Done can tell whether it was edited.
        switch (game_mode) {
            case  335:
            case   12:
            case  375:
                editTitle.setText(getResources().getText(R.string.comment));
                loaded_text = appState.get_note();
                profileText.setText(loaded_text);
                break;
            case 4101:
                editTitle.setText(getResources().getText(R.string.whatilike));
                loaded_text = prefs.getString("like","");
                profileText.setText(loaded_text);
                break;
            case 4102:
                editTitle.setText(getResources().getText(R.string.whatisimportant));
                loaded_text = prefs.getString("important","");
                profileText.setText(loaded_text);
                break;
            case 4103:
                editTitle.setText(getResources().getText(R.string.whatidontlike));
                loaded_text = prefs.getString("dislike","");
                profileText.setText(loaded_text);
                break;
        }

        // Reset after loading, so the value set in onClick is the only one that counts.
        text_has_changed = false;
    }

    //***********************************************************************
    //    INITIALIZE THE BUTTONS
    //
    //***********************************************************************
    private void setup_buttons() {
        findViewById(R.id.doneButton).setOnClickListener(this);
        editTitle   = findViewById(R.id.edittitle);
        profileText = findViewById(R.id.edittext);
    }

    //***********************************************************************
    //    ON_CLICK
    //
    //***********************************************************************
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.helpicon:
                show_help(getResources().getString(R.string.s420_help), 0);
                break;

            case R.id.optionicon:
                show_options();
                break;

            // Returns to the main menu without saving; 420 is recorded as org_screen before the
            // new activity starts.
            case R.id.p2dicon:
                appState.set_org_screen(420);
                startActivity(new Intent(this, MainMenuActivity.class));
                finish();
                break;

            case R.id.doneButton:
                String edited_text = profileText.getText().toString();
                Intent i;

                // An unchanged text causes no write and no server call. If game_mode matched no
                // case in onCreate, loaded_text is still null and this counts as changed, but
                // neither switch below acts on that value.
                text_has_changed = !edited_text.equals(loaded_text);

                if (text_has_changed) {
                    // The editor is only used by the profile-answer cases; for the note cases it
                    // is never committed.
                    SharedPreferences.Editor editor = prefs.edit();

                    switch (game_mode) {
                        case  335:
                        case   12:
                        case  375:
                            appState.set_note(edited_text);
                            break;

                        case 4101:
                            // commit writes synchronously before the service below reads nothing
                            // from prefs but the id; its boolean result is ignored.
                            editor.putString("like",      edited_text).commit();
                            break;
                        case 4102:
                            editor.putString("important", edited_text).commit();
                            break;
                        case 4103:
                            editor.putString("dislike",   edited_text).commit();
                            break;
                    }

                    // Only the three profile answers are sent to the server; a challenge note
                    // stays in AppVar.
                    if ((game_mode == 4101) || (game_mode == 4102) || (game_mode == 4103)) {
                        i = new Intent(getApplicationContext(), IntentService_SaveWhat.class);
                        i.putExtra("id",   prefs.getString("id",""));
                        // The service receives game_mode itself (4101–4103) as the type, not the
                        // prefs key.
                        i.putExtra("type", game_mode);
                        i.putExtra("text", edited_text);

                        startService(i);
                    }
                }

                // Recorded for every destination, including the case where nothing changed.
                appState.set_org_screen(420);

                // Routes by org_screen, not game_mode: the three challenge values go to
                // WeeklyChallengeSendActivity, 134 goes to S134_Register4, and anything else goes
                // to MyProfileEditActivity.
                if ((org_screen == 12) || (org_screen == 335) || (org_screen == 375))
                    startActivity(new Intent(this, WeeklyChallengeSendActivity.class));
                else if (org_screen == 134)
                    startActivity(new Intent(this, S134_Register4.class));
                else
                    startActivity(new Intent(this, MyProfileEditActivity.class));

                finish();
                break;
        }
    }

    //***********************************************************************
    //    ON_RESUME
    //
    //***********************************************************************
    @Override
    public void onResume() {
        // Set before super.onResume(), so the base class already sees 420 during its own resume.
        appState.set_game_screen(420);
        super.onResume();


        optionicon.setActivated(true);
        p2dicon.setActivated(true);
        helpicon.setActivated(true);
    }

    //***********************************************************************
    //    ON_PAUSE
    //
    //***********************************************************************
    @Override
    public void onPause() {
        super.onPause();
    }

    //***********************************************************************
    //    ON_SAVE_INSTANCE_STATE
    //
    //***********************************************************************
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // game_mode is saved from the field rather than from AppVar, because AppVar's game_screen
        // was replaced with 420 in onResume; restoring that value would match no case in onCreate.
        savedInstanceState.putInt("c_orgscreen",  appState.get_org_screen());
        savedInstanceState.putInt("c_gamescreen", game_mode);

        super.onSaveInstanceState(savedInstanceState);
    }

    //***********************************************************************
    //    ON_BACK_PRESSED
    //
    //***********************************************************************
    @Override
    public void onBackPressed() {
        appState.set_org_screen(420);

        // When game_mode is 12, Screen012 is started explicitly instead of using default back
        // navigation. In both branches finish() follows.
        if (game_mode == 12)
            startActivity(new Intent(this, Screen012.class));
        else
            super.onBackPressed();

        finish();
    }
}
