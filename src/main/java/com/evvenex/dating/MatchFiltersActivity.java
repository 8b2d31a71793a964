/*
 * Lets the user choose an age range and a partner code (0, 1 or 2), sends them to the server under
 * the "regpref" command, and stores them in SharedPreferences only when the reply has res 0. Each
 * onResume reloads the stored values, rebuilds the age slider and registers on the event bus. The
 * reply comes back through onJSONTaskResult, and onRegPref then saves the values and leaves the
 * screen. The org_screen code taken from the application object decides where it goes: 136 opens
 * Screen001 and blocks back navigation, while any other value returns by back press and finishes
 * the activity on pause.
 */
package com.evvenex.dating;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.MyBus;
import com.evvenex.dating.help.RangeSeekBar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchFiltersActivity extends CustomTitle implements View.OnClickListener {

    AppVar appState;
    SharedPreferences prefs;
    @BindView(R.id.btnMale)
    LinearLayout btnMale;
    @BindView(R.id.btnFemale)
    LinearLayout btnFemale;
    @BindView(R.id.btnMixed)
    LinearLayout btnMixed;
    @BindView(R.id.btnUpdateFilter)
    Button btnUpdateFilter;
    private TextView ageText;
    private TextView doneText;
    private ImageButton partnerButton;
    /**
     * Selected partner code, 0, 1 or 2, matching the male, female and mixed buttons; it is sent to
     * the server and saved under "partner".
     */
    private int partner;
    /**
     * The user's own gender from preferences; it sets the first default partner and the order in
     * which the heart button cycles.
     */
    private int gender;
    private String id;
    /**
     * Defaults match the slider bounds of 18 to 99; update_age_text overwrites both whenever the
     * slider moves.
     */
    private int min_age = 18;
    private int max_age = 99;
    /**
     * Screen code copied from appState in onCreate; the value 136 changes navigation in onRegPref,
     * onPause and onBackPressed and the icon flags in onResume.
     */
    private int org_screen;
    /**
     * Marks the tapped button red and the other two blue, then sets partner to that button's code,
     * drawing the same states as setGenderButtonState.
     */
    private View.OnClickListener genderButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnMale:
                    partner = 0;
                    btnMale.setBackgroundResource(R.drawable.p2d_custom_button_red);
                    btnFemale.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                    btnMixed.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                    break;
                case R.id.btnFemale:
                    partner = 1;
                    btnFemale.setBackgroundResource(R.drawable.p2d_custom_button_red);
                    btnMale.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                    btnMixed.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                    break;
                case R.id.btnMixed:
                    partner = 2;
                    btnMixed.setBackgroundResource(R.drawable.p2d_custom_button_red);
                    btnFemale.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                    btnMale.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen206);
		ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
        appState = ((AppVar) this.getApplicationContext());
        // On recreation, puts the code saved in onSaveInstanceState back into the application
        // state before it is read below.
        if (savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
        }
        org_screen = appState.get_org_screen();

        //partner default
        gender = prefs.getInt("gender", 0);
        // XOR with 1 flips the lowest bit, so gender 0 gives partner 1 and gender 1 gives 0;
        // apply_parameters in onResume then replaces this with the stored "partner" value, default
        // 0.
        partner = gender ^ 1;

        setup_buttons();

        btnMale.setOnClickListener(genderButtonListener);
        btnFemale.setOnClickListener(genderButtonListener);
        btnMixed.setOnClickListener(genderButtonListener);
        btnUpdateFilter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                save_parameters();
            }
        });
    }

    /**
     * Redraws the three buttons for a code without changing the partner field; a code outside 0 to
     * 2 leaves all backgrounds as they were.
     */
    private void setGenderButtonState(int partner){
        switch (partner){
            case 0:
                btnMale.setBackgroundResource(R.drawable.p2d_custom_button_red);
                btnFemale.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                btnMixed.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                break;
            case 1:
                btnFemale.setBackgroundResource(R.drawable.p2d_custom_button_red);
                btnMale.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                btnMixed.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                break;
            case 2:
                btnMixed.setBackgroundResource(R.drawable.p2d_custom_button_red);
                btnFemale.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                btnMale.setBackgroundResource(R.drawable.p2d_custom_button_blue);
                break;
        }
    }
    private void setup_buttons() {
        partnerButton = findViewById(R.id.partnerButton);
        partnerButton.setOnClickListener(this);

        ageText = findViewById(R.id.agerange);
        doneText = findViewById(R.id.doneText);
        doneText.setOnClickListener(this);
        // Centers the done text when square is true, otherwise aligns it to the end.
        doneText.setGravity(square ? Gravity.CENTER : Gravity.END);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.helpicon:
                // Shows the s206_help text in the help view.
                String s = getResources().getString(R.string.s206_help);
                show_help(s, 0);
                break;
            case R.id.optionicon:
                show_options();
                break;
            case R.id.doneText:
                save_parameters();
                break;
            case R.id.partnerButton:
                // Steps partner to the next code in an order set by gender: with gender 0 it goes
                // 0 to 2 to 1 to 0, otherwise 0 to 1 to 2 to 0; only the heart icon is redrawn,
                // not the gender buttons.
                switch (partner) {
                    case 0:
                        partner = gender != 0 ? 1 : 2;
                        break;
                    case 1:
                        partner = gender == 0 ? 0 : 2;
                        break;
                    case 2:
                        partner = gender != 0 ? 0 : 1;
                        break;
                }
                set_heart_icon(partner);
                break;
        }
    }

    /**
     * Maps a partner code to its heart drawable; any other value keeps the current image.
     */
    private void set_heart_icon(int partner) {
        switch (partner) {
            case 0:
                partnerButton.setImageResource(R.drawable.heart_m_selector);
                break;
            case 1:
                partnerButton.setImageResource(R.drawable.heart_f_selector);
                break;
            case 2:
                partnerButton.setImageResource(R.drawable.heart_fm_selector);
                break;
        }
    }

    /**
     * Must run before create_slider in onResume, since the slider opens at min_age and max_age;
     * the ages go through update_age_text so label and fields agree.
     */
    private void apply_parameters() {
        min_age = prefs.getInt("minage", 18);
        max_age = prefs.getInt("maxage", 99);
        update_age_text(min_age, max_age);

        partner = prefs.getInt("partner", 0);
        setGenderButtonState(partner);
        // User id sent with the save request; an empty string if none was stored.
        id = prefs.getString("id", "");
    }

    private void create_slider() {
        // Slider bounds are fixed at 18 and 99, the same as the field and preference defaults.
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(18, 99, this);
        seekBar.setSelectedMinValue(min_age);
        seekBar.setSelectedMaxValue(max_age);
        // Reports changes during dragging, so the label and fields follow the thumbs live instead
        // of only on release.
        seekBar.setNotifyWhileDragging(true);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                update_age_text(minValue, maxValue);
            }
        });
        ViewGroup layout = findViewById(R.id.ageslider);
        // Each resume builds a new slider, so the one from the last resume is removed first.
        layout.removeAllViews();
        layout.addView(seekBar);
    }

    /**
     * Also writes the values back to min_age and max_age, the only way slider moves reach
     * save_parameters; for example 25 and 40 show the agetext string followed by " 25 - 40".
     */
    private void update_age_text(int minValue, int maxValue) {
        ageText.setText(getResources().getString(R.string.agetext) + " " + minValue + " - " + maxValue);
        min_age = minValue;
        max_age = maxValue;
    }

    private void save_parameters() {
        // Disables the heart button and done text and shows progress until the reply; onResume
        // turns them back on.
        partnerButton.setClickable(false);
        doneText.setActivated(false);
        show_progressbar(true);
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", id));
        params.add(new Pair<>("minage", String.valueOf(min_age)));
        params.add(new Pair<>("maxage", String.valueOf(max_age)));
        params.add(new Pair<>("partner", String.valueOf(partner)));
        // The request is asynchronous; its reply returns on the bus as an event with command
        // "regpref".
        ServerRequest.getJSON2(getApplicationContext(), "regpref", params);
    }

    //============================================================================================
    //   Handle AsyncTask
    //============================================================================================

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        // Hides progress for every event, then dispatches by command; "regpref" is the only
        // command handled.
        show_progressbar(false);
        switch (event.getCommand()) {
            case "regpref":
                onRegPref(event.getResult());
                break;
        };
    }

    @SuppressLint("CommitPrefEdits")
    private void onRegPref(JSONObject jObj) {
        // Preferences change only when res is 0, each value with its own commit; a null reply,
        // missing res or other code leaves them unchanged, but the screen is still left below.
        if (jObj != null) {
            try {
                switch (jObj.getInt("res")) {
                    case 0:
                        SharedPreferences.Editor prefEdit = prefs.edit();
                        prefEdit.putInt("minage", min_age).commit();
                        prefEdit.putInt("maxage", max_age).commit();
                        prefEdit.putInt("partner", partner).commit();
                        break;
                }
            } catch (JSONException ignored) {
            }
        }
        // Records code 206 in the application state before navigating, whatever the server
        // answered.
        appState.set_org_screen(206);
        // For org screen 136, opens Screen001 with both logout extras false; otherwise goes back
        // through onBackPressed.
        if (org_screen == 136) {
            Intent myIntent = new Intent(MatchFiltersActivity.this, Screen001.class);
            myIntent.putExtra("logout", false);
            myIntent.putExtra("flogout", false);
            startActivity(myIntent);
        } else {
            onBackPressed();
        }
        // GetStartedActivity opens on top whenever getStartedShown is false or absent.
        if (!prefs.getBoolean("getStartedShown", false)) {
            startActivity(new Intent(this, GetStartedActivity.class));
        }
    }

    @Override
    public void onResume() {
        appState.set_game_screen(206);
        super.onResume();
        // Registered only between resume and pause, so a reply that arrives while paused is not
        // handled here.
        MyBus.getInstance().register(this);
        apply_parameters();
        create_slider();
        // The first two flags are false only when the org screen is 136.
        set_icons(org_screen != 136, org_screen != 136, true);
        partnerButton.setClickable(true);
        doneText.setActivated(true);
        show_progressbar(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
        // Outside org screen 136 the activity finishes on any pause, so leaving it by any route
        // discards it.
        if (org_screen != 136) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Stores the current application org screen code so onCreate can restore it after
        // recreation.
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // With org screen 136 back presses are ignored, so the screen is left only through a save
        // reply.
        if (org_screen != 136) {
            appState.set_org_screen(206);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow saves first; the screen is left later in onRegPref when the reply
                // arrives.
                save_parameters();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
