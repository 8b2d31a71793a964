/*
 * Lets the user request a password-reset email and then go on to the code entry screen. The email
 * button posts an "api/resetpass" request through ServerRequest. The reply comes back as an Otto
 * event on MyBus, which this activity receives only between onResume and onPause. onResetPass
 * turns its result code into either a dialog leading to S141_CodeInput or an info window. The code
 * button skips the request for users who already have a code, and the AppVar origin-screen code is
 * set to 140 before each navigation.
 */
package com.evvenex.dating.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class S140_Password extends CustomTitle implements View.OnClickListener {

    AppVar appState;
    SharedPreferences prefs;

    private EditText email;
    private Button emailButton, codeButton;
    private String email_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s140_password);

        prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
        appState = (AppVar)getApplicationContext();
        // After recreation the email comes from the saved state; otherwise it comes from the
        // launching intent's "email" extra.
        if(savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            email_text = savedInstanceState.getString("c_email");

        } else {
            email_text = getIntent().getStringExtra("email");
        }

        setup_buttons();

        email.setText(email_text);
        // Puts the cursor after the prefilled address.
        email.setSelection(email.getText().length());
    }

    private void setup_buttons() {
        email = findViewById(R.id.email);

        emailButton = findViewById(R.id.emailButton);
        codeButton = findViewById(R.id.codeButton);

        emailButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.helpicon:
                show_help(getResources().getString(R.string.s140_help), 0);
                break;

            case R.id.emailButton:
                // Buttons stay disabled until onResetPass handles the reply; every path except
                // success re-enables them.
                set_enables(false);

                List<Pair<String, String>> params = new ArrayList<>();
                params.add(new Pair<>("email", email.getText().toString()));
                // Sends the field's current text rather than email_text, so edits made on this
                // screen are what the server receives.
                ServerRequest.getJSON2(getApplicationContext(), "api/resetpass", params);
                break;

            case R.id.codeButton:
                appState.set_org_screen(140);
                // Goes to code entry without a server request, passing the current field text.
                intent = new Intent(this, S141_CodeInput.class);
                intent.putExtra("email", email.getText().toString());
                startActivity(intent);
                break;

            case R.id.p2dicon:
                // Returns to login with an empty email and closes this screen.
                appState.set_org_screen(140);
                intent = new Intent(this, S130_Login.class);
                intent.putExtra("email", "");
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {

        switch (event.getCommand()) {
            case "api/resetpass":
                onResetPass(event.getResult());
                break;
        }
    }

    /**
     * Code 0 shows a check-your-email dialog, and dismissing it opens code entry with the current
     * address. In that case the controls stay disabled until onResume re-enables them on return.
     * Code 2 means the email is unknown, 3 means sending failed, and anything else is a server
     * error. A null result is reported as a send failure, while a JSON error uses the register
     * title.
     */
    private void onResetPass(JSONObject result) {
        if (result != null) {
            try {
                switch (result.getInt("res")) {

                    case 0:  // OK
                        String dialogtitle = getResources().getString(R.string.login_reset_name);
                        String dialogtext = getResources().getString(R.string.pwd_check_email);

                        DialogCustom wait_email = new DialogCustom(S140_Password.this, dialogtitle, dialogtext, null);
                        wait_email.show();
                        wait_email.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent(S140_Password.this, S141_CodeInput.class);
                                intent.putExtra("email", email.getText().toString());
                                appState.set_org_screen(140);
                                startActivity(intent);
                            }
                        });
                        break;

                    case 2:  // email does not exist
                        Helpers.info_window(S140_Password.this, getResources().getString(R.string.login_reset_name), getResources().getString(R.string.email_not_exist));
                        set_enables(true);
                        break;

                    case 3: // Error sending email
                        Helpers.info_window(S140_Password.this, getResources().getString(R.string.login_reset_name), getResources().getString(R.string.couldnotsendemail));
                        set_enables(true);
                        break;

                    default:
                        Helpers.info_window(S140_Password.this, getResources().getString(R.string.error), getResources().getString(R.string.server_error));
                        set_enables(true);
                        break;
                }
            } catch (JSONException e) {
                Helpers.info_window(S140_Password.this, getResources().getString(R.string.register), getResources().getString(R.string.server_error));
                set_enables(true);
            }
        } else {
            Helpers.info_window(S140_Password.this, getResources().getString(R.string.login_reset_name), getResources().getString(R.string.couldnotsendemail));
            set_enables(true);
        }
    }

    /**
     * Disabling dims and blocks both buttons and shows the progress bar; the email field only has
     * its activated state changed.
     */
    private void set_enables(boolean enabled) {
        set_icons(false, enabled, enabled);

        email.setActivated(enabled);

        emailButton.setAlpha((enabled ? 1.0f : 0.5f));
        emailButton.setClickable(enabled);

        codeButton.setAlpha((enabled ? 1.0f : 0.5f));
        codeButton.setClickable(enabled);

        show_progressbar(!enabled);
    }

    /**
     * Bus registration on each resume is paired with unregistration in onPause, so a reply
     * arriving while paused is not handled here. set_enables(true) also restores controls left
     * disabled by the success path.
     */
    @Override
    public void onResume() {
        appState.set_game_screen(140);
        super.onResume();
        MyBus.getInstance().register(this);
        set_enables(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    /**
     * email_text keeps the value received at creation and is not updated from the field, so that
     * value is what gets saved here.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putString("c_email", email_text);

        super.onSaveInstanceState(savedInstanceState);
    }
}
