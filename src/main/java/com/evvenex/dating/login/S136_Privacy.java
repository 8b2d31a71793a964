/*
 * Shows an HTML page and sends the user's accept or decline answer to the server, in one of three
 * modes chosen by the "type" intent extra: "privacy", "score" or "about". onResume resolves the
 * page URL and loads it into the web view. It tries a file fetched from S3 first, then a
 * country-specific asset, then the US asset. Accept or decline sends a request named after the
 * mode. The reply arrives as an Otto event on MyBus, which this activity receives only while
 * resumed, and onPrivacy or onScore handles it. The answer field links the click to that handling,
 * and filename carries the resolved URL to the service started after a successful privacy
 * acceptance.
 */
package com.evvenex.dating.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.MatchFiltersActivity;
import com.evvenex.dating.R;
import com.evvenex.dating.database.FileFunctionsBkgnd;
import com.evvenex.dating.database.IntentService_Privacy;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.LoginChecks;
import com.evvenex.dating.help.MyBus;
import com.evvenex.dating.intro.IntroWebView;
import com.squareup.otto.Subscribe;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class S136_Privacy extends LoginChecks implements View.OnClickListener {

    AppVar appState;
    SharedPreferences prefs;

    private IntroWebView webView;
    private TextView agreeText, acceptButton, declineButton;
    private LinearLayout buttons;

    /**
     * countrycode is set only inside getWebviewUrl, which onResume calls before the buttons can be
     * used; filename holds the URL that method returns, including its "file:" prefix.
     */
    private String countrycode, filename;
    private String type = "privacy";
    /**
     * helptext and errortitle are string resource ids chosen per mode in onCreate; answer stays 0
     * (decline) unless the accept button sets it to 1.
     */
    private int helptext, errortitle, answer = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s136_privacy);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
        appState = (AppVar)getApplicationContext();
        if(savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
        }

        // Replaces the "privacy" default with the mode from the launching intent; the switch below
        // sets the title, agreement text, help text and error title for that mode.
        type = getIntent().getStringExtra("type");

        setup_buttons();

        switch (type) {
            case "privacy":
                agreeText.setText(getResources().getString(R.string.iagreetoterms));
                helptext = R.string.privacy_help;
                errortitle = R.string.register;
                break;

            case "score":
                getSupportActionBar().setTitle(getResources().getString(R.string.score));
                agreeText.setText(getResources().getString(R.string.iacceptscore));
                helptext = R.string.score_help;
                errortitle = R.string.score;
                break;

            case "about":
                getSupportActionBar().setTitle(getResources().getString(R.string.about));
                agreeText.setVisibility(View.GONE);
                helptext = R.string.about_help;
                errortitle = R.string.about;
                // The about mode only displays the page: the buttons and the agreement text are
                // hidden, so no request is sent from it.
                buttons.setVisibility(View.GONE);
                break;
        }
    }

    private void setup_buttons() {
        buttons = findViewById(R.id.buttons);
        webView = findViewById(R.id.text);
        agreeText = findViewById(R.id.agreeText);
        acceptButton = (Button)findViewById(R.id.acceptButton);
        declineButton = (Button)findViewById(R.id.declineButton);

        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.helpicon:
                show_help(getString(helptext), 0);
                break;

            case R.id.acceptButton:
                // There is no break, so accept falls through into the decline case; both send the
                // same request and differ only in answer.
                answer = 1;

            case R.id.declineButton:
                // Controls stay disabled until a reply arrives; error_dialog re-enables them on
                // failure.
                set_enables(false);

                List<Pair<String, String>> params = new ArrayList<>();
                params.add(new Pair<>("id", prefs.getString("id", "")));
                params.add(new Pair<>("privacy", String.valueOf(answer)));
                params.add(new Pair<>("pccode", countrycode));
                // The mode string doubles as the request command, so the reply event comes back as
                // "privacy" or "score", and onJSONTaskResult routes it by that value.
                ServerRequest.getJSON2(getApplicationContext(), type, params);
                break;

            default:
                break;
        }

    }

    private void error_dialog(String text, final boolean jump_to_login) {    // if jump_to_login is true, error jumps back to login screen
        DialogCustom dialog = new DialogCustom(this, getString(errortitle), text, null);
        // Dismissing the dialog always finishes this activity; when jump_to_login is true the login
        // screen is started first.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(jump_to_login) {
                    appState.set_org_screen(136);
                    Intent intent = new Intent(S136_Privacy.this, S130_Login.class);
                    intent.putExtra("email", "");
                    startActivity(intent);
                }
                finish();
            }
        });
        dialog.show();
        set_enables(true); // enable again
    }

    /**
     * Example for type "score" with ccode "usa": the S3 key is "score/score_usa.html" and the
     * local copy goes to "<fileDir>/score.html". Every fallback writes to that same local file.
     * Only when every copy fails is the bundled US asset loaded directly. A missing "ccode"
     * preference counts as "usa".
     */
    private String getWebviewUrl() {
        Context appContext = getApplicationContext();

        String file_dir = Helpers.fileDir(getApplicationContext());
        countrycode = prefs.getString("ccode", "usa");
        String s3name = type + "/" + type + "_" + countrycode + ".html";
        // This local variable hides the filename field; the field receives only the returned URL,
        // in onResume.
        String filename = file_dir + "/" + type + ".html";
        FileFunctionsBkgnd f = new FileFunctionsBkgnd();
        if(f.loadS3(appContext, s3name, filename)) {
            return "file:" + filename;
        }

        // Copy asset file
        if(copy_asset_file(type + "/" + type + "_" + countrycode + ".html", filename)) {
            return "file:" + filename;
        }

        // Copy  default english
        if(copy_asset_file(type + "/" + type + "_usa.html", filename)) {
            return "file:" + filename;
        }
        return "file:///android_asset/" + type + "/" + type + "_usa.html";
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, and try-with-resources closes both
     * streams. Any IOException, including a missing asset, makes the method return false, so the
     * caller tries its next source.
     */
    private boolean copy_asset_file(String asset_in, String file_out) {
        AssetManager assetManager = getAssets();
        try (InputStream is = assetManager.open(asset_in);
             OutputStream os = new FileOutputStream(file_out)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }

            os.flush();
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Otto calls this for each AsyncJSONRequestEvent posted while the activity is registered, that
     * is, between onResume and onPause; commands other than the two modes are ignored.
     */
    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {

        switch (event.getCommand()) {
            case "privacy":
                onPrivacy(event.getResult());
                break;

            case "score":
                onScore(event.getResult());
                break;
        }
    }

    /**
     * Reply codes 0 and 2 both count as success and store the answer under "privacy". Each branch
     * inside that case returns. So only a null result, another code or a JSON error reaches the
     * final error dialog, which sends the user to login.
     */
    private void onPrivacy(JSONObject result) {
        if (result != null) {
            try {
                switch (result.getInt("res")) {
                    case 0:
                    case 2:
                        SharedPreferences.Editor editor = prefs.edit();
                        String id = prefs.getString("id", "");
                        editor.putInt("privacy", answer).apply();

                        // An accepted answer with a known id must also pass set_login_status. Only
                        // when that returns true is the privacy service started with the page URL
                        // and the match filters screen opened; false leads to the error dialog.
                        if(answer == 1) {
                            if (!id.isEmpty()) {
                                boolean loggedIn = set_login_status(1, id, false);
                                if (loggedIn) {
                                    Intent sIntent = new Intent(getApplicationContext(), IntentService_Privacy.class);
                                    sIntent.putExtra("filename", filename);
                                    sIntent.putExtra("my_id", id);
                                    sIntent.putExtra("type", type);
                                    startService(sIntent);

                                    appState.set_org_screen(136);
                                    startActivity(new Intent(this, MatchFiltersActivity.class));
                                    finish();
                                    return;
                                }
                                error_dialog(getResources().getString(R.string.server_error), true);
                                return;

                            } else {
                                // Without a stored id the user is sent to the login screen with an
                                // empty email; a declined answer below leads to the same place.
                                appState.set_org_screen(136);
                                Intent intent = new Intent(this, S130_Login.class);
                                intent.putExtra("email", "");
                                startActivity(intent);
                                finish();
                                return;
                            }
                        } else { // answer == 0
                            appState.set_org_screen(136);
                            Intent intent = new Intent(this, S130_Login.class);
                            intent.putExtra("email", "");
                            startActivity(intent);
                            finish();
                            return;
                        }
                    default:
                        break;
                }
            } catch (JSONException e) {
            }
        }
        error_dialog(getResources().getString(R.string.server_error), true);
    }

    /**
     * A declined score answer just closes the screen and ignores the reply. For an accepted one,
     * reply code 0 with "d" true stores sstat 3 and shows the delayed message, while "d" false
     * stores 4 and shows the success message. A missing "d" throws and, like a null result or
     * another code, ends in the error dialog that returns to login.
     */
    private void onScore(JSONObject result) {
        if (answer == 1) {
            if (result != null) {
                try {
                    switch (result.getInt("res")) {
                        case 0:
                            int state;
                            String text;

                            if (result.getBoolean("d")) {
                                state = 3;
                                text = getResources().getString(R.string.signup_delayed);
                            } else {
                                state = 4;
                                text = getResources().getString(R.string.signup_ok);
                            }
                            // The state is stored before the dialog is shown; dismissing the
                            // dialog only finishes the activity.
                            prefs.edit().putInt("sstat", state).apply();
                            String title =  getResources().getString(R.string.score);
                            DialogCustom dialog = new DialogCustom(this, title, text, null);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            dialog.show();
                            return;

                        default:
                            break;
                    }
                } catch (JSONException e) {
                }
            }
            error_dialog(getResources().getString(R.string.server_error), true);

        } else {
            finish();
        }
    }

    /**
     * Disabled dims the page, the agreement text and both buttons to half opacity, makes the
     * buttons unclickable and shows the progress bar.
     */
    private void set_enables(boolean enabled) {
        set_icons(false, false, enabled);

        webView.setAlpha((enabled ? 1.0f : 0.5f));
        webView.setActivated(enabled);

        agreeText.setAlpha((enabled ? 1.0f : 0.5f));
        agreeText.setActivated(enabled);

        declineButton.setAlpha((enabled ? 1.0f : 0.5f));
        declineButton.setClickable(enabled);

        acceptButton.setAlpha((enabled ? 1.0f : 0.5f));
        acceptButton.setClickable(enabled);

        show_progressbar(!enabled);
    }

    /**
     * Bus registration happens on each resume and is undone in onPause, so a reply that arrives
     * while paused is not handled here. The page is resolved and reloaded on every resume, which
     * also sets countrycode before the next click.
     */
    @Override
    public void onResume() {
        appState.set_game_screen(136);
        super.onResume();
        MyBus.getInstance().register(this);
        set_enables(true);

        filename = getWebviewUrl();
        webView.loadUrl(filename);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());

        super.onSaveInstanceState(savedInstanceState);
    }
}
