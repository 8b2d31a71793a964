/*
 * Lets a user finish a password reset by entering the email, the reset code and a new password
 * twice, then sending them to the server. onCreate fills in the email from saved state or from the
 * launching intent. The send button checks the input on the device and fires an asynchronous
 * request, and the reply comes back as a bus event handled by onJSONTaskResult and onPassChg. Bus
 * registration follows onResume and onPause, so replies are handled only while the screen is in
 * the foreground. set_enables locks the form while a request is pending, every failure path
 * unlocks it, and success leads to the login screen once the confirmation dialog is dismissed.
 */
package com.evvenex.dating.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.R;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reset-code screen; its click handler covers the help and p2d icons as well as the send button.
 */
public class S141_CodeInput extends CustomTitle implements View.OnClickListener {

    private EditText email;
    private EditText codeText;
    private EditText passwordText;
    private EditText passwordrepText;
    private Button sendButton;

    SharedPreferences prefs;
    AppVar appState;

    /**
     * Email from the launching intent or from saved state; onSaveInstanceState stores this value,
     * not the field's current text.
     */
    private String email_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.s141_codeinput);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.login_reset_name));

        prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
        appState = ((AppVar) this.getApplicationContext());

        // initialize form-variables
        if (savedInstanceState != null) {
            // On a recreate, the origin screen and the email come back from the bundle written by
            // onSaveInstanceState; on a fresh start the email comes from the "email" intent extra.
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            email_text = savedInstanceState.getString("c_email");
        } else {
            email_text = getIntent().getStringExtra("email");
        }

        // initialize buttons
        setup_buttons();

        // update fields
        if (!email_text.isEmpty()) {
            // The view fields are assigned by setup_buttons, so it must run before this; with a
            // prefilled email, focus goes straight to the code field.
            email.setText(email_text);
            codeText.requestFocus();
        }
    }

    // setup_buttons()
    // -----------------------------------------------------------------------------------------------------------------
    private void setup_buttons() {

        // Every later method uses these view references; only the send button is registered with
        // this listener here.
        email = findViewById(R.id.email);
        codeText = findViewById(R.id.code);
        passwordText = findViewById(R.id.password);
        passwordrepText = findViewById(R.id.passwordrepeat);
        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);
    }

    // ========================================================================================
    // onClick()
    // ----------------------------------------------------------------------------------------
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.helpicon:
                show_help(getResources().getString(R.string.s141_help), 0);
                break;
            case R.id.p2dicon:
                // Records 141 as the origin screen and opens the login screen with an empty email,
                // finishing this screen.
                appState.set_org_screen(141);
                Intent intent = new Intent(this, S130_Login.class);
                intent.putExtra("email", "");
                startActivity(intent);
                finish();
                break;
            case R.id.sendButton:
                String emailtxt = email.getText().toString();
                String code_txt = codeText.getText().toString();
                String npass_txt = passwordText.getText().toString();
                // The message names the first empty field in the order email, code, password; for
                // example, a filled email with an empty code and password reports code_empty.
                if (code_txt.isEmpty() || emailtxt.isEmpty() || npass_txt.isEmpty()) {
                    String helptitle = getString(R.string.error);
                    String helptext = getResources().getString(emailtxt.isEmpty() ? R.string.email_empty :
                            (code_txt.isEmpty() ? R.string.code_empty : R.string.password_empty));
                    DialogCustom dialog = new DialogCustom(this, helptitle, helptext, null);
                    dialog.show();
                } else {
                    // The repeat field is compared only once the three required fields are filled;
                    // an empty repeat with a filled password fails this comparison.
                    String passwordrep = passwordrepText.getText().toString();
                    if (!npass_txt.equals(passwordrep)) {
                        Helpers.info_window(this, getResources().getString(R.string.register),
                                            getResources().getString(R.string.passwordsdontmatch));
                    } else {
                        // The form is locked before the request so the send button cannot start a
                        // second one; onPassChg unlocks it when the reply arrives.
                        set_enables(false);
                        List<Pair<String, String>> params = new ArrayList<>();
                        params.add(new Pair<>("email",   emailtxt));
                        params.add(new Pair<>("code",    code_txt));
                        params.add(new Pair<>("newpass", npass_txt));
                        // The reply is posted to the bus under this same command string, which
                        // onJSONTaskResult matches.
                        ServerRequest.getJSON2(getApplicationContext(), "api/resetpass/chg", params);
                    }
                }
                break;
            default:
                break;
        }
    }


    // ========================================================================================
    // onJSONTaskResult()
    // ----------------------------------------------------------------------------------------
    @Subscribe
    @SuppressWarnings("unused")
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        // Only replies whose command matches the request path are handled; other events on the
        // shared bus are ignored.
        switch (event.getCommand()) {
            case "api/resetpass/chg":
                onPassChg(event.getResult());
                break;
            default:
                break;
        }
    }

    /**
     * Maps the server's res code to a message: 0 success, 2 unknown email, 3 weak password, 4
     * wrong code, anything else a server error. A null reply, or a res that is missing or not
     * numeric, also shows the server error. Every path except success unlocks the form so the user
     * can retry.
     */
    private void onPassChg(JSONObject json) {
        if (json != null) {
            try {
                switch (json.getInt("res")) {
                    case 0: // password changed
                        String helptitle = getString(R.string.whatyoucando);
                        String helptext = getResources().getString(R.string.pwd_change_success);
                        DialogCustom dialog = new DialogCustom(this, helptitle, helptext, null);
                        dialog.show();
                        // On success the form stays locked; the screen is left only when the
                        // dialog is dismissed, passing the email currently in the field to the
                        // login screen.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                Intent intent = new Intent(S141_CodeInput.this, S130_Login.class);
                                intent.putExtra("email", email.getText().toString());
                                appState.set_org_screen(141);
                                startActivity(intent);
                                finish();
                            }
                        });
                        break;
                    case 2: // email does not exist
                        Helpers.info_window(this, getResources().getString(R.string.login_reset_name),
                                getResources().getString(R.string.email_not_exist));
                        set_enables(true);
                        break;
                    case 3: // weak password
                        Helpers.info_window(this, getResources().getString(R.string.login_reset_name),
                                getResources().getString(R.string.weak_password));
                        set_enables(true);
                        break;
                    case 4: // wrong code
                        Helpers.info_window(this, getResources().getString(R.string.login_reset_name),
                                getResources().getString(R.string.invalid_code));
                        set_enables(true);
                        break;
                    default:
                        Helpers.info_window(this, getResources().getString(R.string.login_reset_name),
                                getResources().getString(R.string.server_error));
                        set_enables(true);
                        break;
                }
            } catch (JSONException e) {
                Helpers.info_window(this, getResources().getString(R.string.login_reset_name),
                        getResources().getString(R.string.server_error));
                set_enables(true);
            }
        } else {
            Helpers.info_window(this, getResources().getString(R.string.login_reset_name),
                    getResources().getString(R.string.server_error));
            set_enables(true);
        }
    }

    // set_enables()
    // -----------------------------------------------------------------------------------------------------------------
    private void set_enables(boolean enabled) {

        // When disabled, the send button is half transparent and not clickable and the progress
        // bar shows; enabling reverses all three.
        set_icons(false, enabled, enabled);
        email.setActivated(enabled);
        codeText.setActivated(enabled);
        passwordText.setActivated(enabled);
        passwordrepText.setActivated(enabled);

        sendButton.setAlpha(enabled ? 1f : .5f);
        sendButton.setClickable(enabled);
        show_progressbar(!enabled);
    }

    // ========================================================================================
    // onResume()
    // ----------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        // Registering here lets reply events reach onJSONTaskResult, and set_enables(true) unlocks
        // the form on every resume, including after a pause during a pending request.
        appState.set_game_screen(141);
        super.onResume();
        MyBus.getInstance().register(this);
        set_enables(true);
    }

    // ========================================================================================
    // onPause()
    // ----------------------------------------------------------------------------------------
    @Override
    public void onPause() {

        super.onPause();
        // Pairs with the register in onResume; replies posted while the screen is paused are not
        // delivered here.
        MyBus.getInstance().unregister(this);
    }

    // ========================================================================================
    // onSaveInstanceState()
    // ----------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {

        // Uses the keys that onCreate reads back: c_orgscreen and c_email.
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putString("c_email", email_text);

        super.onSaveInstanceState(savedInstanceState);
    }

    // ========================================================================================
    // onBackPressed()
    // ----------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Records 141 as the origin screen before returning to the previous one.
        appState.set_org_screen(141);
        super.onBackPressed();
        finish();
    }
}
