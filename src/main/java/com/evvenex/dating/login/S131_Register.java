/*
 * Collects an email and a password typed twice, and when the two passwords match sends a
 * "register" request whose reply arrives as a bus event while the screen is resumed. On success
 * the returned id and email are saved to the "AppPref" preferences, an email-validation request is
 * fired, and the next registration step opens. Server rejection codes are shown in an info window
 * and the controls are re-enabled. Cancelling goes back to the login screen with an empty email,
 * which that screen treats as nothing to prefill.
 */
package com.evvenex.dating.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.R;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class S131_Register extends CustomTitle implements View.OnClickListener {

    //These are the variables and constants that are to be used in the App
    private EditText email, password;
    private LinearLayout mainpanel;
    private TextView continueButton, cancelButton;
    /**
     * Email passed by the login screen or restored from the bundle; it is what onSaveInstanceState
     * stores, not the current field text.
     */
    private String email_text;
    AppVar appState;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.s131_register);

        prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        appState = ((AppVar)getApplicationContext());

        // Recreation restores the saved origin screen and email; otherwise the "email" extra is
        // required, since email_text is dereferenced below.
        if (savedInstanceState != null) {
            // This is the screen we came from
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            // Restore the email entered
            email_text = savedInstanceState.getString("c_email");
        } else {
            // If coming from the login screen
            email_text = getIntent().getStringExtra("email");
        }

        setup_buttons();

        if (!email_text.isEmpty()) {
            email.setText(email_text);
            password.requestFocus();
        }

    }

    //***************************************************************

    private void setup_buttons() {

        mainpanel = findViewById(R.id.mainpanel);

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        continueButton = findViewById(R.id.continueButton);
        cancelButton = findViewById(R.id.cancelButton);

        continueButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    //***************************************************************

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.helpicon:

                show_help(getResources().getString(R.string.regactivity_help), 0);
                break;

            case R.id.continueButton:

                String emailtxt = email.getText().toString().trim();
                String passwordtxt = password.getText().toString();
                // The repeat field is looked up on each click rather than kept as a field. Only
                // equality of the two passwords is checked locally; strength and email format are
                // judged by the server (res 2 and 3).
                String passwordrep = ((EditText) findViewById(R.id.passwordrepeat)).getText().toString();

                if (!passwordtxt.equals(passwordrep)) {

                    Helpers.info_window(S131_Register.this, getResources().getString(R.string.register), getResources().getString(R.string.passwordsdontmatch));

                } else {

                    // Disable the buttons and start spinner
                    set_enables(false);

                    // Call the register routine
                    List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                    params.add(new Pair<>("email", emailtxt));
                    params.add(new Pair<>("password", passwordtxt));
                    // The answer is handled in onJSONTaskResult under the command "register".
                    ServerRequest.getJSON2(getApplicationContext(),"register", params);
                }
                break;

            // The p2dicon and cancel share one path: the login screen is opened with an empty
            // email extra, so nothing is prefilled, and this screen is finished rather than left
            // on the back stack.
            case R.id.p2dicon:
            case R.id.cancelButton:

                appState.set_org_screen(131);
                Intent intent = new Intent(this, S130_Login.class);
                intent.putExtra("email", "");
                startActivity(intent);
                finish();
                break;
        }
    }

    //***************************************************************
    // A Callback triggered by a registered event
    //***************************************************************

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {

        // Only "register" is handled; the "validateemail" reply sent after success and any other
        // command are ignored here.
        switch (event.getCommand()) {

            case ("register"):
                onRegister(event.getResult());
                break;

        }
    }

    // ---------------------------------------------------------
    // Ask the server to validate the email of this account
    // ---------------------------------------------------------

    private void sendEmailVerification(String user_email, String my_id) {

        // Skipped when the id is empty, so a success reply with an empty id still saves
        // preferences but sends no validation request.
        if (!my_id.isEmpty()) {

            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<>("id", my_id));
            params.add(new Pair<>("email", user_email));
            ServerRequest.getJSON2(getApplicationContext(),"validateemail", params);
        }
    }

    // ---------------------------------------------------------
    // register has returned data - continue
    // ---------------------------------------------------------

    private void onRegister(JSONObject json) {

        if (json != null) {

            try {

                switch (json.getInt("res")) {

                    // The id and email returned by the server, not the typed text, are saved and
                    // used for validation. The controls stay disabled on this path; onResume
                    // re-enables them if the user comes back.
                    case 0:    // Success

                        SharedPreferences.Editor editor = prefs.edit();
                        String id = json.getString("id");
                        String email = json.getString("email");
                        editor.putString("id", id).apply();
                        editor.putString("email", email).apply();

                        // Request validation of the email address
                        sendEmailVerification(email, id);

                        appState.set_org_screen(131);

                        // Continue with S132
                        startActivity(new Intent(this, S132_Register2.class));
                        break;

                    case 2:    // Weak password

                        Helpers.info_window(S131_Register.this, getResources().getString(R.string.register), getResources().getString(R.string.weak_password));
                        set_enables(true);
                        break;

                    case 3:    // Invalid email

                        Helpers.info_window(S131_Register.this, getResources().getString(R.string.register), getResources().getString(R.string.invalid_email));
                        set_enables(true);
                        break;

                    case 4:    // Email exists

                        Helpers.info_window(S131_Register.this, getResources().getString(R.string.register), getResources().getString(R.string.email_exists));
                        set_enables(true);
                        break;

                    // Codes other than 0, 2, 3 and 4, including 1, are shown as a server error.
                    default:

                        Helpers.info_window(S131_Register.this, getResources().getString(R.string.register), getResources().getString(R.string.server_error));
                        set_enables(true);
                        break;
                }

            } catch (JSONException e) {

                Helpers.info_window(S131_Register.this, getResources().getString(R.string.register), getResources().getString(R.string.server_error));
                set_enables(true);
            }

        } else {

            Helpers.info_window(S131_Register.this, getResources().getString(R.string.register), getResources().getString(R.string.server_error));
            set_enables(true);
        }
    }

    // ----------------------------------------------------

    private void set_enables(boolean enabled) {

        // The second and third set_icons arguments follow the enabled state; mainpanel is dimmed
        // as a whole, while the two buttons also lose clickability.
        set_icons(false, enabled, enabled);
        mainpanel.setAlpha(enabled ? 1 : 0.5f);
        mainpanel.setActivated(enabled);

        continueButton.setAlpha(enabled ? 1 : 0.5f);
        continueButton.setClickable(enabled);
        cancelButton.setAlpha(enabled ? 1 : 0.5f);
        cancelButton.setClickable(enabled);

        show_progressbar(!enabled);
    }

    @Override
    public void onResume() {
        appState.set_game_screen(131);
        super.onResume();

        //resume the MyBus
        MyBus.getInstance().register(this);

        // set_icons runs after set_enables, so its second argument ends up false even though
        // set_enables(true) passed true; swapping the two calls would change the icons shown.
        set_enables(true);
        set_icons(false, false, true);
    }

    @Override
    public void onPause() {
        super.onPause();

        //stop the MyBus
        MyBus.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Keys c_orgscreen and c_email match those read in onCreate.
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putString("c_email", email_text);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Marks 131 as the origin before the default back handling finishes this screen.
        appState.set_org_screen(131);
        super.onBackPressed();
    }

}
