/*
 * Collects the occupation and three free-text profile answers during registration, then moves on
 * to the next signup screen. Each tappable field opens either a list dialog or a CommentFragment.
 * Every value lives in the "AppPref" preferences, and populate reads them back into the views on
 * resume and after the fragment closes. The shared AppVar object carries the game-screen and
 * origin-screen codes that onBackPressed and the following screens read. Pressing next queues the
 * occupation for saving in a background service, then opens the photo screen or the privacy screen
 * depending on the stored "pic" value.
 */
package com.evvenex.dating.login;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.R;
import com.evvenex.dating.database.IntentService_SaveWhat;
import com.evvenex.dating.fragments.CommentFragment;
import com.evvenex.dating.help.DialogList;
import com.evvenex.dating.help.Helpers;

import java.util.Arrays;

public class S134_Register4 extends CustomTitle implements View.OnClickListener, CommentFragment.OnEventListener {

    AppVar appState;
    SharedPreferences prefs;

    private LinearLayout mainpanel;
    private TextView profText, wIlike, wIsimportant, wIdontlike;
    private Button nextText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s134_register4);

        prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
        appState = (AppVar)getApplicationContext();
        // Restores the origin-screen code saved in onSaveInstanceState, so onBackPressed still
        // decides correctly after the activity is recreated.
        if(savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
        }

        setup_buttons();
    }

    public void setup_buttons() {
        mainpanel = findViewById(R.id.mainpanel);
        profText = findViewById(R.id.profText);
        wIlike = findViewById(R.id.whatilike);
        wIsimportant = findViewById(R.id.whatisimportant);
        wIdontlike = findViewById(R.id.whatidontlike);
        nextText = findViewById(R.id.nextText);

        profText.setOnClickListener(this);
        wIlike.setOnClickListener(this);
        wIsimportant.setOnClickListener(this);
        wIdontlike.setOnClickListener(this);
        nextText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.helpicon:
                show_help(getResources().getString(R.string.register4_help), 0);
                break;

            case R.id.profText:
                String[] professions = getResources().getStringArray(R.array.professions);
                // Sorting runs before slot 0 is overwritten, so the trigger text always sits in
                // the first position no matter how it would sort; the same text is also passed to
                // DialogList as its trigger argument.
                Arrays.sort(professions);
                String dialogtitle = getResources().getString(R.string.occupation);
                String dialogtext = getResources().getString(R.string.enteryourprofession);
                String hinttext = getResources().getString(R.string.occupation);
                String trigger = getResources().getString(R.string.enterityourself);
                professions[0] = trigger;
                DialogList dialogList = new DialogList(S134_Register4.this, professions, dialogtitle, dialogtext, hinttext, trigger, 0, new DialogList.ListClick() {
                    @Override
                    public void onButtonClicked(String value, int item_id) {
                        profText.setText(value);
                        prefs.edit().putString("prof", value).apply();
                    }
                });
                // The window flag and animation are set before show, so the dialog opens without
                // dimming the screen behind it.
                dialogList.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialogList.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialogList.show();
                break;

            case R.id.whatilike:
                // enter_comment takes no argument, so the distinct game-screen value set here is
                // the only thing telling the three answer fields apart; origin 134 records where
                // the editor was opened from.
                appState.set_game_screen(4101);
                appState.set_org_screen(134);
                enter_comment();
                break;

            case R.id.whatisimportant:
                appState.set_game_screen(4102);
                appState.set_org_screen(134);
                enter_comment();
                break;

            case R.id.whatidontlike:
                appState.set_game_screen(4103);
                appState.set_org_screen(134);
                enter_comment();
                break;

            case R.id.nextText:
                String my_id = prefs.getString("id", "");

                // An empty id means no account id was stored earlier, so nothing is sent and only
                // an error window appears.
                if(!my_id.isEmpty()) {
                    // Controls stay disabled while the next screen starts; onResume re-enables
                    // them if the user comes back here.
                    set_enables(false);
                    // The save runs in a background service, so the navigation below does not wait
                    // for the server; type 134 and the "prof" text are the payload.
                    Intent sintent = new Intent(getApplicationContext(), IntentService_SaveWhat.class);
                    sintent.putExtra("id", prefs.getString("id", ""));
                    sintent.putExtra("type", 134);
                    sintent.putExtra("text", prefs.getString("prof", ""));
                    startService(sintent);

                    appState.set_org_screen(134);

                    // check if pic or not
                    if(prefs.getInt("pic", 0) == 0){
                        startActivity(new Intent(this, S135_RegisterPic.class));
                    } else {
                        Intent intent = new Intent(this, S136_Privacy.class);
                        intent.putExtra("type", "privacy");
                        startActivity(intent);
                    }
                } else {
                    // error cannot find ID
                    Helpers.info_window(this, getResources().getString(R.string.register), getResources().getString(R.string.server_error));
                }
                break;
        }
    }

    /**
     * The bundle carries resource ids, not strings. The fragment is added over R.id.panel under
     * the tag "COMMENT" and put on the back stack, which is how finishComment and onBackPressed
     * find and remove it.
     */
    private void enter_comment() {
        Bundle bundle = new Bundle();
        bundle.putInt("c_text", R.string.login_aboutme_name);
        bundle.putInt("c_editmode", R.string.writesomething);
        Fragment newFragment = new CommentFragment();
        newFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().
                add(R.id.panel, newFragment, "COMMENT").
                addToBackStack(null).
                commit();
    }

    /**
     * CommentFragment calls this when editing ends. It removes the fragment by its tag, pops the
     * back-stack entry added in enter_comment, then rereads all four fields from preferences.
     */
    @Override
    public void finishComment() {
        getFragmentManager().beginTransaction().remove(
                getFragmentManager().findFragmentByTag(
                        "COMMENT")).commit();
        getFragmentManager().popBackStack();
        populate();
    }

    /**
     * Missing keys give empty text, so a fresh registration shows blank fields.
     */
    private void populate() {
        profText.setText(prefs.getString("prof", ""));
        wIlike.setText(prefs.getString("like", ""));
        wIsimportant.setText(prefs.getString("important", ""));
        wIdontlike.setText(prefs.getString("dislike", ""));

    }

    /**
     * Disabled means half opacity, the next button not clickable and the progress bar shown;
     * enabled reverses each of these.
     */
    private void set_enables(boolean enabled) {
        set_icons(false, false, enabled);

        mainpanel.setAlpha((enabled ? 1.0f : 0.5f));
        mainpanel.setActivated(enabled);

        nextText.setAlpha((enabled ? 1.0f : 0.5f));
        nextText.setClickable(enabled);

        show_progressbar(!enabled);
    }

    @Override
    public void onResume() {
        appState.set_game_screen(134);
        super.onResume();
        populate();
        set_enables(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());

        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * While the comment editor is showing, back just closes it through the back stack. Otherwise
     * back returns to the third registration screen only when the origin is 133 or 134; for any
     * other origin the press does nothing.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentByTag("COMMENT");
        if (fragment != null && fragment.isVisible()) {
            super.onBackPressed();
        } else if (((appState.get_org_screen() == 133)||(appState.get_org_screen() == 134))) {
            appState.set_org_screen(134);
            startActivity(new Intent(this, S133_Register3.class));
            finish();
        }
    }
}
