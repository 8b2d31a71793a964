/*
 * Drives the login screen: it pre-fills the email handed over by the caller, sends the typed email
 * and password to the server as a "login" request, and reacts to replies that arrive as bus events
 * while the screen is resumed. A successful login stores the returned id in preferences and passes
 * the whole reply to LoginResults.StoreResults. Events tagged "0" or "1" are then treated as that
 * stored-result status and checked step by step for missing profile data before the home screen
 * opens. A "reinstate" reply asks the user and can send a follow-up "inst_account" request.
 * set_enables greys out the controls for each round trip, and the error paths turn them back on.
 */
package com.evvenex.dating.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.R;
import com.evvenex.dating.Screen001;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.DialogManage;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.LoginChecks;
import com.evvenex.dating.help.LoginResults;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class S130_Login extends LoginChecks implements View.OnClickListener {

    //These are the variables and constants that are to be used in the App.
    private Button login, register;
    private EditText password, email;
    private TextView forgot;
    Context context;
    AppVar appState;
    SharedPreferences prefs;
    /**
     * Email the screen was opened with, or restored from the bundle; onSaveInstanceState saves
     * this value, not what is currently typed in the field.
     */
    private String email_text;
    /**
     * id is filled from a successful login reply and later passed to set_login_status, so
     * onStoreResults depends on onLogin having run first in this instance; s_email is refreshed on
     * every click and reused by the reinstate dialog.
     */
    private String id, s_email;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.s130_login);

        // Same "AppPref" file the register screen writes into; onLogin stores the id here and
        // onStoreResults reads the "pic" flag from it.
        prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        appState = ((AppVar)getApplicationContext());

        // A non-null bundle means the activity is being recreated, so the values saved under
        // c_orgscreen and c_email take precedence over the launching intent.
        if (savedInstanceState != null) {
            // This is the screen we came from
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            // Restore the email entered
            email_text = savedInstanceState.getString("c_email");
        } else {
            // If coming from the registration screen
            email_text = getIntent().getStringExtra("email");
        }

        context = getApplicationContext();
        setup_buttons();

        // email_text must not be null here, so callers are expected to pass an "email" extra; the
        // register screen passes an empty string, which skips the prefill and leaves the email
        // field for typing.
        if (!email_text.isEmpty()) {
            email.setText(email_text);
            password.requestFocus();
        }

    }

    //***************************************************************

    private void setup_buttons() {

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        login = findViewById(R.id.loginButton);
        login.setOnClickListener(this);
        register = findViewById(R.id.regButton);
        register.setOnClickListener(this);
        forgot = findViewById(R.id.forgotButton);
        forgot.setOnClickListener(this);

    }

    //***************************************************************
    // One of the buttons on the screen is pressed
    //***************************************************************

    @Override
    public void onClick(View v) {

        // Read before the switch so the register and forgot-password screens receive whatever
        // email is typed, even if empty.
        s_email = email.getText().toString().trim();

        switch (v.getId()) {

            case R.id.helpicon:
                show_help(getResources().getString(R.string.loginactivity_help), 0);
                break;

            case R.id.loginButton:

                String passwordtxt = password.getText().toString();

                // Only emptiness is checked locally; the format is left to the server, which
                // answers with res 3 for an invalid email.
                if (s_email.isEmpty()) {

                    Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.invalid_email));

                } else {    // Call the server with the 2 items

                    // Disable the buttons and start spinner
                    set_enables(false);

                    // The reply is not returned here; it is handled in onJSONTaskResult when an
                    // event with command "login" arrives, and the controls stay disabled until a
                    // handler re-enables them.
                    List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                    params.add(new Pair<>("email", s_email));
                    params.add(new Pair<>("password", passwordtxt));
                    ServerRequest.getJSON2(context, "login", params);
                }

                break;

            case R.id.regButton:

                Intent intent = new Intent(this, S131_Register.class);
                intent.putExtra("email", s_email);
                appState.set_org_screen(130);    // Store where we came from
                startActivity(intent);
                break;

            case R.id.forgotButton:

                Intent forgotIntent = new Intent(this, S140_Password.class);
                forgotIntent.putExtra("email", s_email);
                appState.set_org_screen(130);    // Store where we came from
                startActivity(forgotIntent);
                break;

        }
    }

    //***************************************************************
    // A Callback triggered by a registered event
    //***************************************************************

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {

        // Dispatches on the command string each bus event carries; commands not listed fall
        // through and are ignored. "0" and "1" are parsed with Integer.valueOf and passed as the
        // status, so only "0" counts as success in onStoreResults.
        switch (event.getCommand()) {

            case "login":
                onLogin(event.getResult());
                break;

            case "0":
            case "1":
                onStoreResults(event.getResult(), Integer.valueOf(event.getCommand()));
                break;

            case "inst_account":
                onInstAccount(event.getResult());
                break;
        }
    }

    // ----------------------------------------------------------
    // DESC: Process results of the login
    // ----------------------------------------------------------

    private void onLogin(JSONObject json) {

        // A null reply is treated as a server error in the final else.
        if (json != null) {

            try {

                switch (json.getInt("res")) {

                    // On success the id is written to preferences immediately and kept in the id
                    // field, then the whole reply goes to LoginResults.StoreResults; the controls
                    // stay disabled until onStoreResults or onResume re-enables them.
                    case 0:    // Success

                        SharedPreferences.Editor editor = prefs.edit();

                        id = json.getString("id");
                        editor.putString("id", id).apply();

                        new LoginResults.StoreResults(getApplicationContext()).execute(json);
                        break;

                    case 1:    // Failed

                        set_enables(true);
                        Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.server_error));
                        break;

                    case 2:    // Email does not exist

                        set_enables(true);
                        Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.email_not_exist));
                        break;

                    case 3:    // Invalid email

                        set_enables(true);
                        Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.invalid_email));
                        break;

                    case 4:    // Re-register

                        set_enables(true);
                        Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.invalid_reregister));
                        break;

                    case 5:    // Reinstate

                        // We need to ask the User if they want this

                        set_enables(true);

                        // The controls are re-enabled first, so the screen is usable whatever the
                        // user picks; only a click reported as 2 disables them again and sends
                        // "inst_account" with the email from the last click, whose answer goes to
                        // onInstAccount.
                        DialogManage reinstateDialog = new DialogManage(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.confirmreinstate),
                                getResources().getString(R.string.no), getResources().getString(R.string.yes), true, new DialogManage.ManageClick() {

                            @Override
                            public void onButtonClicked(int which) {

                                if (which == 2) {

                                    set_enables(false);

                                    List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                                    params.add(new Pair<>("email", s_email));
                                    ServerRequest.getJSON2(context, "inst_account", params);
                                }
                            }
                        });
                        reinstateDialog.show();
                        break;

                    case 6:    // Invalid password

                        set_enables(true);
                        Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.invalid_password));
                        break;

                    default:

                        set_enables(true);
                        Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.unknown_error));
                        break;

                }

            } catch (JSONException e) {

                // Any JSON failure, such as a missing "res" or "id" key, re-enables the controls
                // first. A message of "No value for firstname", the wording org.json uses for a
                // missing key, routes to the second registration screen instead of an error
                // window.
                set_enables(true);

                // Check if we didnt find any keys - so there must be a problem with this account
                if (e.getMessage().equalsIgnoreCase("No value for firstname")) {

                    appState.set_org_screen(130);
                    startActivity(new Intent(S130_Login.this, S132_Register2.class));

                } else {

                    Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.server_error));
                }
            }

        } else {
            set_enables(true);
            Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.server_error));
        }
    }

    // ------------------------------------------------------------------------------
    // A successful login is made, dict is stored locally, but need to check result
    // ------------------------------------------------------------------------------

    public void onStoreResults(JSONObject json, int res) {

        // Checks run in a fixed order and the first failing one decides the next screen: missing
        // first name opens S132_Register2, missing city S133_Register3, no "pic" flag the picture
        // screen, privacy 0 the privacy screen; only when all pass is set_login_status(1, id,
        // false) tried. For example, a reply with a first name but city "" opens S133_Register3
        // without checking the picture.
        if (res == 0) {

            // Check to verify we have the minimal details from the user
            try {

                // First check is for the name
                if (json.getString("firstname").isEmpty()) {

                    appState.set_org_screen(130);
                    startActivity(new Intent(S130_Login.this, S132_Register2.class));

                } else if (json.getString("city").isEmpty()) {

                    appState.set_org_screen(130);
                    startActivity(new Intent(S130_Login.this, S133_Register3.class));

                } else if (prefs.getInt("pic", 0) == 0) {

                    // This branch is the only one here that re-enables the controls; navigation to
                    // S135_RegisterPic waits until the dialog is dismissed, however it is closed.
                    DialogCustom dialog = new DialogCustom(S130_Login.this, getResources().getString(R.string.login_profile_name),
                            getResources().getString(R.string.picturemissing), null);
                    dialog.show();

                    set_enables(true);

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            appState.set_org_screen(130);
                            startActivity(new Intent(S130_Login.this, S135_RegisterPic.class));
                        }
                    });

                } else if (json.getInt("privacy") == 0) {

                    appState.set_org_screen(130);
                    Intent privacyIntent = new Intent(this, S136_Privacy.class);
                    privacyIntent.putExtra("type", "privacy");
                    startActivity(privacyIntent);

                } else if (set_login_status(1, id, false)) {

                    // Reached only when set_login_status returns true; the home screen is opened
                    // with both logout extras set to false.
                    appState.set_org_screen(130);
                    Intent homeIntent = new Intent(this, Screen001.class);
                    homeIntent.putExtra("logout", false);
                    homeIntent.putExtra("flogout", false);
                    startActivity(homeIntent);

                } else {

                    set_enables(true);
                    Helpers.info_window(this, getResources().getString(R.string.login), getResources().getString(R.string.login_failed));
                }

            } catch (JSONException e) {

                // A missing firstname, city or privacy key lands here and is shown as a failed
                // login.
                set_enables(true);
                Helpers.info_window(this, getResources().getString(R.string.login), getResources().getString(R.string.login_failed));
            }

        } else {

            set_enables(true);
            Helpers.info_window(this, getResources().getString(R.string.login), getResources().getString(R.string.login_failed));
        }
    }

    // ------------------------------------------------------------------------------
    // Reply from server on re-instatement
    // ------------------------------------------------------------------------------

    private void onInstAccount(JSONObject json) {

        // Controls are re-enabled before any outcome is shown, so after a reinstatement the user
        // can press login again.
        set_enables(true);

        if (json != null) {

            try {

                // Only res 0 counts as reinstated; every other code is shown as a server error.
                switch (json.getInt("res")) {

                    case 0:
                        Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.accountreinstated));
                        break;

                    default:
                        Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.server_error));
                        break;

                }

            } catch (JSONException e) {

                Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.server_error));
            }

        } else {
            Helpers.info_window(S130_Login.this, getResources().getString(R.string.login), getResources().getString(R.string.server_error));
        }
    }

    // ----------------------------------------------------

    private void set_enables(boolean enabled) {

        // While a request runs, the buttons are dimmed to half opacity and made unclickable, and
        // the progress bar is shown exactly when the controls are disabled; the text fields only
        // change their activated state.
        set_icons(false, false, enabled);

        email.setActivated(enabled);
        password.setActivated(enabled);

        login.setAlpha(enabled ? 1 : 0.5f);
        login.setClickable(enabled);
        register.setAlpha(enabled ? 1 : 0.5f);
        register.setClickable(enabled);
        forgot.setAlpha(enabled ? 1 : 0.5f);
        forgot.setClickable(enabled);

        show_progressbar(!enabled);
    }

    @Override
    public void onResume() {
        // The screen number is set before super.onResume. Registering on the bus here and
        // unregistering in onPause means replies posted while paused are not delivered to this
        // screen; set_enables(true) resets controls left disabled when another screen was opened.
        appState.set_game_screen(130);
        super.onResume();

        //resume the MyBus
        MyBus.getInstance().register(this);

        set_enables(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        //stop the MyBus
        MyBus.getInstance().unregister(this);
    }

    // ----------------------------------------------------

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Keys must match those read back in onCreate.
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putString("c_email", email_text);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {

        // Back always opens Screen001 and finishes this screen instead of returning to the
        // previous activity.
        Intent intent = new Intent(this, Screen001.class);
        appState.set_org_screen(130);
        startActivity(intent);
        finish();
    }
}
