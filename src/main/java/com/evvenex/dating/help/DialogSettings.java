/*
 * Shows a settings menu dialog at the top-start corner, built from one of two string arrays and a
 * matching set of enabled flags. Both choices are derived from the saved status "sstat" and from
 * the current game screen held by the application object. Item clicks start other activities, show
 * a points dialog, or request a logout, and the status decides what items 4 to 6 mean. A hidden
 * tap sequence on the title and the icon shows the app version in a toast.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.MatchFiltersActivity;
import com.evvenex.dating.MyProfileEditActivity;
import com.evvenex.dating.R;
import com.evvenex.dating.Screen001;
import com.evvenex.dating.SearchActivity;
import com.evvenex.dating.custom.SettingsSpinner;
import com.evvenex.dating.login.S136_Privacy;
import com.evvenex.dating.manage.Screen070;

public class DialogSettings extends Dialog implements android.view.View.OnClickListener {

    public Activity activity;
    /**
     * Each flag maps to the list position with the same index and is recomputed on every onCreate.
     * The values here only matter before that runs.
     */
    final boolean enabled[] = {true, true, true, true, true, true, true};
    ListView listView;
    SharedPreferences prefs;
    /**
     * These count taps for the hidden version sequence and hold the value 4 once a wrong tap has
     * locked it.
     */
    int iconTaps, titleTaps;

    public DialogSettings(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_settings);
        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.START;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AppVar appState = ((AppVar) activity.getApplicationContext());
        int game_screen = appState.get_game_screen();
        prefs = activity.getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        // A missing key reads as 0, so a fresh install takes the non-game menu and the logout and
        // about meanings for items 4 and 5.
        int status = prefs.getInt("sstat", 0);

        ((TextView) findViewById(R.id.title)).setText(R.string.settings);
        listView = findViewById(R.id.setting);
        final String[] settings = getContext().getResources().getStringArray
                ((status > 1) ? R.array.settings_game : R.array.settings);

        // An entry is disabled when its own target screen is the current game screen; for example,
        // game_screen 206 disables only entry 1.
        enabled[0] = (game_screen != 400);
        enabled[1] = (game_screen != 206);
        enabled[2] = (game_screen != 220);
        enabled[3] = (game_screen != 70);
        enabled[4] = true;
        // This is false only when status is below 2 and game_screen is 136. For example, status 0
        // with screen 136 disables it, while status 3 with screen 136 keeps it enabled.
        enabled[5] = (status < 2 && (game_screen != 136)) || (status > 1);
        enabled[6] = (game_screen != 136);

        SettingsSpinner setting_adapter = new SettingsSpinner(activity, R.layout.settings, settings, enabled);
        listView.setAdapter(setting_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int position, long id) {
                Context c = getContext();
                AppVar appState = (AppVar) activity.getApplicationContext();
                Intent intent;
                switch (position) {
                    case 0: //profile
                        // This entry starts its activity directly instead of through start_intent,
                        // so the list is not cleared before the dismiss.
                        if (enabled[0]) {
                            intent = new Intent(c, MyProfileEditActivity.class);
                            intent.putExtras(activity.getIntent());
                            c.startActivity(intent);
                            DialogSettings.this.dismiss();
                        }
                        break;
                    case 1: //prefs
                        if (enabled[1]) {
                            intent = new Intent(c, MatchFiltersActivity.class);
                            intent.putExtras(activity.getIntent());
                            start_intent(intent);
                            DialogSettings.this.dismiss();
                        }
                        break;
                    case 2: //search prefs
                        if (enabled[2]) {
                            intent = new Intent(c, SearchActivity.class);
                            start_intent(intent);
                            DialogSettings.this.dismiss();
                        }
                        break;
                    case 3:
                        if (enabled[3]) {
                            intent = new Intent(c, Screen070.class);
                            start_intent(intent);
                            DialogSettings.this.dismiss();
                        }
                        break;
                    case 4: //game score, or logout outside the game
                        // Status above 2 opens a points dialog over the activity; status 2 opens
                        // the privacy screen with type score; status 1 or lower logs out.
                        // enabled[4] is not checked, and the dialog is dismissed in all three
                        // cases.
                        if (status > 1) {
                            if (status > 2) {
                                // The points dialog receives the same "sstat" value read earlier,
                                // and missing score or day keys become 0.
                                DialogPoints dp = new DialogPoints(activity,
                                        prefs.getInt("score", 0),
                                        prefs.getInt("sdays", 0),
                                        prefs.getInt("sstat", 0));
                                dp.show();
                            } else {
                                intent = new Intent(c, S136_Privacy.class);
                                intent.putExtras(activity.getIntent());
                                intent.putExtra("type", "score");
                                start_intent(intent);
                                DialogSettings.this.dismiss();
                            }
                        } else {
                            // The logout path stores the origin screen 199 before starting
                            // Screen001 with logout true and flogout false.
                            appState.set_org_screen(199);
                            intent = new Intent(c, Screen001.class);
                            intent.putExtra("logout", true);
                            intent.putExtra("flogout", false);
                            start_intent(intent);
                        }
                        DialogSettings.this.dismiss();
                        break;
                    case 5: {
                        // The click handler does not check enabled[5]; with status above 1 this
                        // item logs out, otherwise it opens the about screen.
                        if (status > 1) {
                            appState.set_org_screen(199);
                            intent = new Intent(c, Screen001.class);
                            intent.putExtra("logout", true);
                            intent.putExtra("flogout", false);
                            start_intent(intent);
                            DialogSettings.this.dismiss();
                        } else {
                            intent = new Intent(c, S136_Privacy.class);
                            intent.putExtras(activity.getIntent());
                            intent.putExtra("type", "about");
                            start_intent(intent);
                            DialogSettings.this.dismiss();
                        }
                        break;
                    }
                    case 6:
                        // With status 1 or lower a tap on this position does nothing, and the
                        // dialog stays open.
                        if (status > 1) {
                            intent = new Intent(c, S136_Privacy.class);
                            intent.putExtras(activity.getIntent());
                            intent.putExtra("type", "about");
                            start_intent(intent);
                            DialogSettings.this.dismiss();
                        }
                        break;
                }
            }

        });
        iconTaps = 0;
        titleTaps = 0;
        findViewById(R.id.settingsImage).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the title and icon are registered with this listener, so other ids fall through and
        // change no count before the check.
        switch (v.getId()) {
            case R.id.title:
                titleTaps++;
                break;
            case R.id.settingsImage:
                iconTaps++;
                break;
        }
        // The only accepted order is title, title, icon, title, traced as (0,1), (0,2), (1,2) and
        // then (1,3). Any other tap, such as a first tap on the icon giving (1,0), sets both
        // counts to 4, and no later tap can match again.
        if ((iconTaps == 0 && titleTaps == 1) || (iconTaps == 0 && titleTaps == 2)
                || (iconTaps == 1 && titleTaps == 2) || (iconTaps == 1 && titleTaps == 3)) {
            if ((iconTaps == 1 && titleTaps == 3)) {
                int software_version = 0;
                String software_verName = "0.00";
                try {
                    // If the package lookup fails, the toast shows the defaults 0.00-0.
                    PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    software_version = pInfo.versionCode;
                    software_verName = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {// Ignore
                }
                String version = software_verName + "-" + Integer.toString(software_version);
                Toast.makeText(activity, version, Toast.LENGTH_SHORT).show();
                // Both counts reset after the toast, so the same sequence can show the version
                // again.
                iconTaps = 0;
                titleTaps = 0;
            }

        } else {
            iconTaps = 4;
            titleTaps = 4;
        }

    }

    /**
     * Clears the list's children and drops the list reference before starting the activity through
     * the dialog's context. Each caller dismisses the dialog right after this returns.
     */
    private void start_intent(Intent intent) {
        listView.removeAllViewsInLayout();
        listView = null;
        getContext().startActivity(intent);
    }
}
