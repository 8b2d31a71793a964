/*
 * Drives the main game screen: a bottle button over a two-by-two grid of picture tiles a to d,
 * with chat and challenge buttons below it. On resume it registers on the event bus and requests
 * "get_060". Server replies arrive in onJSONTaskResult and go to handlers that set the per-tile
 * counts, the r_allowed flags, the tile pictures and the badges. A bottle click picks a tile with
 * pick_tile and spins the bottle while "get_players" loads; onAnimationEnd then keeps spinning,
 * gives up after max_time spins, or spins to the chosen tile and jumps to its screen. A static
 * Handler re-requests counts periodically, push and video callbacks also trigger refreshes, and an
 * optional commercial-video fragment runs in landscape and reports back through videoFinished.
 */
package com.evvenex.dating;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evvenex.dating.challenge.Screen305;
import com.evvenex.dating.chat.GcmIntentService;
import com.evvenex.dating.custom.ImageButtonSquare;
import com.evvenex.dating.custom.ImageViewSquare;
import com.evvenex.dating.custom.MyButton;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.database.IntentService_Video;
import com.evvenex.dating.database.LoadPictures_OneTile;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.debug.TopExceptionHandler;
import com.evvenex.dating.fragments.HelpFragment;
import com.evvenex.dating.fragments.VideoFragment;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.ChatChecks;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.DialogManage;
import com.evvenex.dating.help.DialogSettings;
import com.evvenex.dating.help.FusedLocationService;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.evvenex.dating.help.PlaySound;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own clicks, long clicks, bottle animations, push messages, video
 * intents and the help and video fragments. Members it uses without declaring, such as addicon,
 * square, appState and show_progressbar, are inherited from ChatChecks or its supertypes.
 */
public class Screen060Backup extends ChatChecks implements
        View.OnClickListener, View.OnLongClickListener,
        Animation.AnimationListener, GcmIntentService.OnGcmReceivedListener,
        IntentService_Video.OnVideoIntentListener,
        HelpFragment.OnEventListener, VideoFragment.OnEventListener {
    /**
     * Number of generic waiting spins allowed before a bottle spin is abandoned. timeout starts at
     * 0 and is incremented at each spin end that finds no players loaded, so with 4 the first
     * three ends restart the spin and the fourth calls server_error.
     */
    private static final int max_time = 4;
    /**
     * Upper bound that finishHelp checks helpsequence against; the help pages built in
     * firsttime_pagehelp are numbered 0 to 4, all below 5.
     */
    private static final int helppages = 5;
    /**
     * Static, so it is shared by every instance of this screen; onCreate replaces it, and
     * start_picturehandler and stop_picturehandler post or remove updatePicture on it.
     */
    private static Handler pictureHandler;
    /**
     * Minimum gap of 30000 ms (30 s) between location updates, checked in onGet060. The GPS dialog
     * subtracts the same amount from the stored timestamp.
     */
    private static final long gps_interval = 30000;

    /**
     * Spin state used by onAnimationEnd: 1 means waiting for players or idle, and 2 means the
     * final spin toward final_pos is running, so its end jumps to that tile's screen.
     */
    private int state = 1;
    /**
     * One flag per tile, with index 0 to 3 for tiles a to d, set true when the server count for
     * that tile is above zero. pick_tile, number_of_tiles, the long-click help and show_bottle all
     * read it.
     */
    private boolean[] r_allowed = new boolean[] { false, false, false, false };
    private SharedPreferences prefs;

    private ImageButtonSquare rotateButton;
    private LinearLayout chalButton, chatButton;
    /**
     * final_pos is the tile chosen for the current spin, and partner is the gender preference read
     * from prefs on each resume. a_items holds tile a's count, which helptext compares with
     * GlobalVar.min_players.
     */
    private int final_pos, partner, a_items;
    private LinearLayout buttonsLayout;

    private ImageViewSquare tile_a, tile_b, tile_c, tile_d;
    private RelativeLayout abcdTiles, space_a, space_b, space_c, space_d;
    private MyButton tile_b_circle, tile_c_circle, tile_d_circle,
            chatButton_circle;
    private ImageView ivChatButton;
    /**
     * Half of the computed grid width, so each of the four spaces is square and the grid holds
     * exactly two per row. It is also the size passed to LoadPictures_OneTile.
     */
    private int space_size;
    /**
     * Set by onGetPlayers once a non-empty player list has arrived and polled by onAnimationEnd at
     * each spin end; start_loading_pictures clears it before each request.
     */
    private boolean finished_loading = false;

    /**
     * Count shown on the chat badge. It comes from "cdg" in the get_060 and get_060_cdg replies
     * and is incremented locally for chat-type push messages.
     */
    private int cdg_count = 0;
    /**
     * Number of invitations, from "inv" in the get_060 reply or from a non-negative video result.
     * It selects the zero, singular or plural wording of the add-invite dialog.
     */
    private int invites = 0;
    private int helpsequence = 0;
    /**
     * Set when a help page is shown and cleared on resume. While it is set, onPause runs
     * FileFunctions.set_help with the key "help060", and the back button does not open the
     * settings dialog.
     */
    private boolean help_is_active = false;
    /**
     * True when at least one tile is allowed. It chooses status 1 or 2 for the rotate button in
     * set_imagebutton, and onSaveInstanceState resets it to false.
     */
    private boolean show_bottle = false;

    /**
     * Cleared by turnGPSOn when it shows the location dialog; onResume sets it back to true, and
     * onGet060 starts the first-time help only while it is true.
     */
    private boolean help_possible = true;
    /**
     * True during the commercial-video flow. It is saved in the instance state so that, when the
     * landscape switch recreates the activity, onCreate returns early and onResume starts the
     * video instead of loading the screen.
     */
    private boolean comm_screen;
    /**
     * result is -99 when there is nothing to report; otherwise it is the code from videoFinished,
     * shown by onCreate after recreation. timeout counts the waiting spins of the current bottle
     * spin.
     */
    private int result, timeout;
    private String my_id;

    /**
     * Current bottle animation. It is cancelled and detached on failure and in onStop so that a
     * late onAnimationEnd cannot advance the spin state machine.
     */
    private Animation mRotate = null;
    private FusedLocationService fusedLocationService;
    private IntentService_Video videoReceiver;

    private GcmIntentService gcmReceiver;

    /**
     * Kept in fields so that onPause and onStop can dismiss the dialogs before the window goes
     * away.
     */
    private DialogCustom longClickDialog;
    private DialogManage dialogComm;

    /* Picture updater */
    private Runnable updatePicture = new Runnable() {
        // Refreshes the tile counts without a toast, then schedules itself again after
        // GlobalVar.pic_update_time.
        public void run() {
            get_player_count(false);

            /* Reset the updater */
            pictureHandler.removeCallbacks(updatePicture);
            // Removing the callbacks first drops any extra copy queued by start_picturehandler, so
            // at most one refresh stays pending no matter how often the loop was started.
            pictureHandler.postDelayed(updatePicture, GlobalVar.pic_update_time);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instanceof check installs the process-wide handler only once, so recreating the
        // activity does not wrap a new handler around the old one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof TopExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(
                    this));
        }

        // square, inherited, selects between the square and the normal layout, and later also
        // selects the sizing branch and the help anchoring.
        setContentView(square ? R.layout.screen060_square : R.layout.screen060);

        prefs = getSharedPreferences("AppPref",
                android.content.Context.MODE_PRIVATE);
        // Must run after setContentView, because it looks up the views that the sizing code below
        // resizes.
        setup_buttons();

        // Created on the UI thread, so the refresh runnable posted on it also runs on the UI
        // thread.
        pictureHandler = new Handler();

        /*** Use an application variable as storage for some global stuff */
        appState = ((AppVar) getApplicationContext());
        comm_screen = false;
        result = -99;
        my_id = prefs.getString("id", "");

        // After recreation the origin screen and contact id are put back into appState, because
        // use_contact_id reads them from there when requests are built.
        if (savedInstanceState != null) {
            enable_buttons();
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            appState.set_contactid(savedInstanceState.getString("c_contactid"));
            comm_screen = savedInstanceState.getBoolean("c_comm");
            result = savedInstanceState.getInt("c_result");
        }

        // Coming back from the landscape switch for the commercial, the layout sizing and the GPS
        // check are skipped; onResume starts the video.
        if (comm_screen) {
            addicon.setEnabled(false);
            return;
        }

        float buttonheight_target, buttonheight_min, buttonheight_max;
        boolean is_tablet = getResources().getBoolean(R.bool.is_tablet);

        int heightscreen, widthscreen;
        // Screen size in pixels taken from the system resources, used as the budget for the tile
        // grid and the buttons.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        widthscreen = dm.widthPixels;
        heightscreen = dm.heightPixels;

        float scale = dm.density;
        // Starts from a 48dp action bar height and replaces it with the theme's actionBarSize when
        // that attribute resolves.
        int abHeight = (int) (48 * scale);
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            abHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
        }
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating; at
        // density 3, 25dp gives 75 px.
        int toppadding = (int) ((25 * scale) + 0.5f);
        int top_margin = abHeight + toppadding;

        int bottom_margin = 0;
        // The square layout only narrows the grid by 60dp; it keeps bottom_margin at 0 and never
        // uses the button height target.
        if (square) {
            buttonheight_min = (int) ((80 * scale) + 0.5f);
            int horz_margin = (int) ((60 * scale) + 0.5f);

            widthscreen = widthscreen - horz_margin;
        } else {
            // Tablets give the grid 80% of the width and allow taller buttons (170dp instead of
            // 120dp); both cases need at least 80dp.
            if (is_tablet) {
                widthscreen = widthscreen * 8 / 10;
                buttonheight_min = (int) ((80 * scale) + 0.5f);
                buttonheight_target = (int) ((170 * scale) + 0.5f);
            } else {
                buttonheight_min = (int) ((80 * scale) + 0.5f);
                buttonheight_target = (int) ((120 * scale) + 0.5f);
            }

            /* Calculate remaining screen height */
            int buttonheight_real = heightscreen - widthscreen - top_margin
                    - bottom_margin;

            /* Set optimal button height */
            buttonheight_max = buttonheight_real;

            // When the height left under the grid is below the minimum, the grid shrinks by the
            // shortfall. Example at 1080x1500 and density 3 with a 48dp bar: top_margin is 219,
            // the space left is 1500-1080-219 = 201 against a minimum of 240, so the grid width
            // drops by 39 to 1041 and the buttons get 240.
            if (buttonheight_max < buttonheight_min) {
                /* Set minimum button height */
                buttonheight_max = buttonheight_min;

                /* Reduce size of ABCD tiles */
                widthscreen = widthscreen
                        - (int) (buttonheight_min - buttonheight_real);
                buttonheight_real = (int) buttonheight_min;
            } else if (buttonheight_max > buttonheight_target) {
                /* Set maximum button height */
                buttonheight_max = buttonheight_target;
            }

            /* Split the height left over by the buttons into equal margins */
            int offset = (int) (buttonheight_real - buttonheight_max);

            // Integer halving, so an odd pixel is dropped. Example at 1080x1920 and density 3 with
            // a 48dp bar: the space left is 621, capped at the target 360, offset = 261/2 = 130,
            // which becomes the margin above and below the grid.
            offset = offset / 2;
            bottom_margin += offset;
        }

        /*
         * Set Abcd tiles Height and Width
         */
        rotateButton.getLayoutParams().height = widthscreen;
        // The rotate button gets the grid's full height so the bottle covers the whole square;
        // width and height are equal, keeping the grid square.
        abcdTiles.getLayoutParams().height = widthscreen;
        abcdTiles.getLayoutParams().width = widthscreen;
        RelativeLayout.LayoutParams tilesParams = (RelativeLayout.LayoutParams) abcdTiles
                .getLayoutParams();
        tilesParams.setMargins(0, bottom_margin, 0, bottom_margin);

        // Example: a 1080 px grid gives four 540 px quadrants.
        space_size = widthscreen / 2;

        /*
         * Set space a,b,c,d - Height and Width
         */
        space_a.getLayoutParams().height = space_size;
        space_a.getLayoutParams().width = space_size;

        space_b.getLayoutParams().height = space_size;
        space_b.getLayoutParams().width = space_size;

        space_c.getLayoutParams().height = space_size;
        space_c.getLayoutParams().width = space_size;

        space_d.getLayoutParams().height = space_size;
        space_d.getLayoutParams().width = space_size;

        // Runs on every create that is not part of the commercial flow, so the location prompt can
        // reappear each time the screen is built.
        turnGPSOn();

        /* Show the result of the commercial video */
        if (result > -99) {
            // Shows the stored video result: -2 gives the "can't be played" text, any other
            // negative value a server error, and 0 or more the new invitation count.
            String title = getResources().getString(R.string.error);
            String text = getResources().getString(R.string.server_error);
            if (result == -2) {
                text = getResources().getString(R.string.videocantbeplayed);
            }

            // A non-negative result also becomes the invite count. Example: 3 gives invitecnt1 +
            // "3" + invitecnt2, while 1 or 0 take invitecnt3.
            if (result >= 0) {
                invites = result;
                title = getResources().getString(R.string.invitations);
                text = getResources().getString(R.string.invitecnt1)
                        + Integer.toString(result)
                        + getResources().getString(
                        (result > 1) ? R.string.invitecnt2
                                : R.string.invitecnt3);
            }

            // Reset before the dialog is shown, so a later recreation does not report the same
            // result again.
            result = -99;

            final DialogCustom dialog = new DialogCustom(this, title, text,
                    null);
            dialog.show();
            // The buttons are re-enabled only after the result dialog is dismissed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    enable_buttons();
                }
            });
        }
    }

    /**
     * Turn gps on if required
     */
    private void turnGPSOn() {
        // Prompts when neither the GPS nor the network provider is on (turngpson), or when only
        // the network provider is off (highaccuracy). GPS off with network on gives no prompt.
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        int helptext = -1;
        if ((!gps_enabled) && (!network_enabled)) {
            helptext = R.string.turngpson;
        } else if (!network_enabled) {
            helptext = R.string.highaccuracy;
        }

        if (helptext >= 0) {
            // Marks that a dialog is up; onGet060 reads this flag before starting the first-time
            // help.
            help_possible = false;
            DialogManage dialogGPS = new DialogManage(this, getResources()
                    .getString(R.string.location),
                    getResources().getString(helptext), "", getResources()
                    .getString(R.string.yes), false,
                    new DialogManage.ManageClick() {
                        @Override
                        public void onButtonClicked(int value) {
                            /* Backdate timestamp so a location update is due */
                            appState.set_millis(System.currentTimeMillis()
                                    - gps_interval);
                            // Opens the system location settings page so the user can enable a
                            // provider.
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });

            dialogGPS.show();

        }
    }

    /**
     * Binds the views used by the sizing, tile and badge code and routes clicks and long clicks on
     * the bottle, the four tile spaces and the two bottom buttons to this activity.
     */
    private void setup_buttons() {
        abcdTiles = (RelativeLayout) findViewById(R.id.abcdtiles);
        buttonsLayout = (LinearLayout) findViewById(R.id.s060_buttons);
        rotateButton = (ImageButtonSquare) findViewById(R.id.rotateButton);

        chalButton = (LinearLayout) findViewById(R.id.challengeButton);
        chatButton = (LinearLayout) findViewById(R.id.chatButton);

        tile_a = (ImageViewSquare) findViewById(R.id.tile_a);
        tile_b = (ImageViewSquare) findViewById(R.id.tile_b);
        tile_c = (ImageViewSquare) findViewById(R.id.tile_c);
        tile_d = (ImageViewSquare) findViewById(R.id.tile_d);

        space_a = (RelativeLayout) findViewById(R.id.space_a);
        space_b = (RelativeLayout) findViewById(R.id.space_b);
        space_c = (RelativeLayout) findViewById(R.id.space_c);
        space_d = (RelativeLayout) findViewById(R.id.space_d);

        tile_b_circle = (MyButton) findViewById(R.id.tile_b_circle);
        tile_c_circle = (MyButton) findViewById(R.id.tile_c_circle);
        tile_d_circle = (MyButton) findViewById(R.id.tile_d_circle);
        chatButton_circle = (MyButton) findViewById(R.id.chatButton_circle);
        ivChatButton = (ImageView) findViewById(R.id.chatButtonIV);

        rotateButton.setOnClickListener(this);
        chalButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);

        rotateButton.setOnLongClickListener(this);
        space_a.setOnLongClickListener(this);
        space_b.setOnLongClickListener(this);
        space_c.setOnLongClickListener(this);
        space_d.setOnLongClickListener(this);
        chalButton.setOnLongClickListener(this);
        chatButton.setOnLongClickListener(this);
    }

    /**
     * Shows a help dialog chosen by the pressed view; any id not listed keeps the generic info
     * title and spin-the-bottle text. Returning true consumes the long click, so no normal click
     * follows.
     */
    @Override
    public boolean onLongClick(View v) {
        String helptitle = getResources().getString(R.string.info);
        String helptext = getResources().getString(R.string.spinbottleforgame);

        switch (v.getId()) {
            case R.id.addicon:
                helptitle = getResources().getString(R.string.addinvite);
                helptext = getResources().getString(R.string.addinvite_help);
                break;

            case R.id.rotateButton:
                helptitle = getString(R.string.whatyoucando);
                helptext = getResources().getString(R.string.bottlehelp);
                break;

            // For each tile the text depends on r_allowed, so an empty tile explains why it can't
            // be chosen rather than what it does.
            case R.id.space_b:
                helptitle = getResources().getString(R.string.ask);
                helptext = getResources().getString(
                        r_allowed[1] ? R.string.s010_help : R.string.help_no_b);
                break;

            case R.id.space_c:
                helptitle = getResources().getString(R.string.reply);
                helptext = getResources().getString(
                        r_allowed[2] ? R.string.s014_help : R.string.help_no_c);
                break;

            case R.id.space_a:
                helptitle = getResources().getString(R.string.invite);
                helptext = getResources().getString(
                        r_allowed[0] ? R.string.s030_help : R.string.help_no_a);
                break;

            case R.id.space_d:
                helptitle = getResources().getString(R.string.rate);
                helptext = getResources().getString(
                        r_allowed[3] ? R.string.s020_help : R.string.help_no_d);
                break;

            case R.id.challengeButton:
                helptitle = getResources().getString(R.string.challenge);
                helptext = getResources().getString(R.string.s305_help);
                break;

            case R.id.chatButton:
                helptitle = getResources().getString(R.string.gamefragment_name);
                helptext = getResources().getString(R.string.sendchatmessages);
                break;
        }

        longClickDialog = new DialogCustom(this, helptitle, helptext, null);
        longClickDialog.show();

        return (true);
    }

    /**
     * Handles the buttons, including addicon, helpicon and optionicon, which are not registered in
     * setup_buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chatButton:
                // The buttons stay disabled until the "get_chat_enabled" reply is processed;
                // onJSONTaskResult re-enables them only when onGetChat returns true.
                disable_buttons();
                is_chat_enabled(my_id);
                break;

            case R.id.challengeButton:
                disable_buttons();
                // Origin 60 tells the next screen where the user came from; use_contact_id reads
                // the same value when this screen comes back.
                appState.set_org_screen(60);
                startActivity(new Intent(this, Screen305.class));
                this.finish();
                break;

            case R.id.helpicon:
                show_help(helptext(), 0);
                break;

            case R.id.optionicon:
                show_options();
                break;

            case R.id.rotateButton:
                int pos;
                disable_buttons();
                // Resets the spin state machine so a new spin starts in the waiting state with a
                // fresh timeout count.
                state = 1;
                timeout = 0;
                pos = pick_tile();
                // A negative position means no tile is allowed, so the screen restarts itself
                // instead of spinning.
                if (pos < 0) {
                    appState.set_org_screen(60);
                    startActivity(new Intent(this, Screen060Backup.class));
                    this.finish();
                    break;
                }

                start_loading_pictures(pos);
                break;

            case R.id.addicon:
                // Disabled while the dialog is open; cancel, any button other than value 2, or
                // onStop turn it back on.
                addicon.setEnabled(false);

                final String dialogtext;
                // The text depends on the count: 0 uses the help0 prefix, 1 the singular pieces
                // around the number, and more than one the plural pieces; all three end with the
                // general addinvite_help text.
                if (invites == 0) {
                    dialogtext = getResources().getString(
                            R.string.addinvite_help0)
                            + getResources().getString(R.string.addinvite_help);

                } else {
                    if (invites == 1) {
                        dialogtext = getResources().getString(
                                R.string.addinvite_help1s)
                                + Integer.toString(invites)
                                + getResources().getString(
                                R.string.addinvite_help2s)
                                + getResources().getString(
                                R.string.addinvite_help);
                    } else {
                        dialogtext = getResources().getString(
                                R.string.addinvite_help1p)
                                + Integer.toString(invites)
                                + getResources().getString(
                                R.string.addinvite_help2p)
                                + getResources().getString(
                                R.string.addinvite_help);
                    }
                }

                dialogComm = new DialogManage(this, getResources().getString(
                        R.string.addinvite), dialogtext,
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.yes), true,
                        new DialogManage.ManageClick() {
                            @Override
                            public void onButtonClicked(int value) {
                                // Value 2 starts the commercial flow: comm_screen is set before
                                // the switch to landscape, so it is saved when the activity is
                                // recreated.
                                if (value == 2) {
                                    comm_screen = true;
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                } else {
                                    addicon.setEnabled(true);
                                }
                            }
                        });

                dialogComm.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        addicon.setEnabled(true);
                    }
                });

                dialogComm.show();
                break;
        }
    }

    /**
     * Stops the periodic refresh so no count requests run during the video. The video fragment
     * replaces the panel under the tag "COMMERCIAL" and goes on the back stack, so the back button
     * pops it.
     */
    private void start_commercial() {
        disable_buttons();
        stop_picturehandler();

        Bundle args = new Bundle();
        args.clear();

        args.putInt("layout", R.layout.fragment_commercial);
        args.putString("id", my_id);

        Fragment newFragment = new VideoFragment();
        newFragment.setArguments(args);

        getFragmentManager().beginTransaction()
                .replace(R.id.panel, newFragment, "COMMERCIAL")
                .addToBackStack(null).commit();
    }

    /**
     * Stores the result code for onCreate's result dialog, switches back to portrait, removes the
     * fragment by its tag and restarts the periodic refresh.
     */
    @Override
    public void videoFinished(int res) {
        result = res;
        comm_screen = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getFragmentManager().beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("COMMERCIAL"))
                .commit();
        start_picturehandler();
        show_progressbar(false);
    }

    /**
     * Sends the stored contact id only when the user came from screen 12, 14, 20 or 30; from any
     * other origin the requests carry an empty contact id.
     */
    private String use_contact_id() {
        String contact_id = "";
        switch (appState.get_org_screen()) {
            case 20:
            case 30:
            case 12:
            case 14:
                contact_id = appState.get_contactid();
                break;
        }
        return (contact_id);
    }

    /**
     * No allowed tile gives the "no bottle" text. Otherwise, if tile a's count is at or below
     * GlobalVar.min_players, the low-players text is shown even when other tiles have players;
     * otherwise the spin text.
     */
    private String helptext() {
        String text;
        switch (number_of_tiles()) {
            case 0:
                text = getResources().getString(R.string.nobottle);
                break;

            default:
                if (a_items <= GlobalVar.min_players) {
                    text = getResources().getString(R.string.lowonplayers);
                } else {
                    text = getResources().getString(R.string.spinbottle);
                }
                break;
        }

        return (text);
    }

    /**
     * Skips the help and re-enables the buttons once the "help060" preference is true. Otherwise
     * it shows one page in a HelpFragment tagged "HELP", which calls finishHelp when it is done.
     */
    private void firsttime_pagehelp(final int sequence) {
        if (prefs.getBoolean("help060", false)) {
            enable_buttons();
            return;
        }

        helpsequence = sequence;
        help_is_active = true;

        int layout = R.id.panel;

        Bundle args = new Bundle();
        args.putInt("layout", R.layout.wizardhelp);

        // Each page has its own icon, text and exit animation; page 0 anchors to the tile grid on
        // normal layouts, and page 3 uses the three-icon layout with empty text.
        switch (sequence) {
            case 0:
                args.putInt("icon", R.drawable.bottle_0);
                args.putString("title", getString(R.string.bottle));
                args.putString("text", getString(R.string.spinbottleforgame));
                args.putInt("anim_out", R.anim.explode_out);
                layout = square ? R.id.panel : R.id.abcdtiles;
                break;

            case 1:
                args.putInt("icon", R.drawable.game_060_0);
                args.putString("title", getString(R.string.chat));
                args.putString("text", getString(R.string.chatwithpeople));
                args.putInt("anim_out", square ? R.anim.explode_out_left
                        : R.anim.explode_out_down_left);
                break;

            case 2:
                args.putInt("icon", R.drawable.ch_060_0);
                args.putString("title", getString(R.string.challenge));
                args.putString("text", getString(R.string.playachallenge));
                args.putInt("anim_out", square ? R.anim.explode_out_right
                        : R.anim.explode_out_down_right);
                break;

            case 3:
                args.putInt("icon", R.drawable.head_wizard_1);
                args.putInt("layout", R.layout.wizardhelp_3icons);
                args.putString("title", getString(R.string.takecontrol));
                args.putString("text", "");
                args.putInt("anim_out", R.anim.explode_out_top);
                break;

            case 4:
                args.putInt("icon", R.drawable.bottle_0);
                args.putString("title", getString(R.string.screenhelp_name));
                args.putString("text", getString(R.string.generalhelp));
                args.putInt("anim_out", R.anim.explode_out);
                break;
        }

        // Every page is shown for 3000 ms and uses the same entry animation.
        args.putLong("duration", 3000);
        args.putInt("anim_in", R.anim.explode_in);
        Fragment newFragment = new HelpFragment();
        newFragment.setArguments(args);

        getFragmentManager().beginTransaction()
                .add(layout, newFragment, "HELP").commit();
    }

    /**
     * Removes the current page by its tag, then, for pages 1 to 3, passes the chat button, the
     * challenge button or p2dicon to button_animation.
     */
    @Override
    public void finishHelp() {
        getFragmentManager().beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("HELP")).commit();

        if (helpsequence < helppages) {
            switch (helpsequence) {
                case 1:
                    button_animation(chatButton, null, 0, true);
                    break;

                case 2:
                    button_animation(chalButton, null, 0, true);
                    break;

                case 3:
                    button_animation(null, p2dicon, 0, true);
                    break;
            }
        }
    }

    private void button_animation(final LinearLayout ibView,
                                  final ImageView iView, final long delay, boolean animation) {
    }

    /**
     * Makes the bottle visible but not clickable and clears both the local and the app-wide loaded
     * flags. It stops the periodic refresh, starts a generic waiting spin and requests the players
     * for the chosen tile; onAnimationEnd waits for onGetPlayers to set finished_loading.
     */
    private void start_loading_pictures(int pos) {
        final_pos = pos; // Used once loading the players succeeds

        rotateButton.setVisibility(View.VISIBLE);
        rotateButton.setClickable(false);

        appState.set_finished_loading(false);
        finished_loading = false;
        stop_picturehandler();

        start_spin(99);
        get_player_pictures(final_pos);
    }

    /**
     * Maps tile index 0, 1 and 2 to the A, B and C screens and any other value to D. It records
     * the selection and origin 60 and finishes, so this screen does not stay behind the new one.
     */
    private void jump(int position) {
        Intent intent;
        appState.set_selection(position);

        switch (position) {
            case 0:
                intent = new Intent(this, Screen030_A.class);
                break;

            case 1:
                intent = new Intent(this, Screen010_B.class);
                break;

            case 2:
                intent = new Intent(this, Screen014_C.class);
                break;

            default:
                intent = new Intent(this, Screen020_D.class);
                break;
        }

        appState.set_org_screen(60);
        startActivity(intent);
        this.finish();
    }

    private void set_imagebutton(ImageButton button, int status) {
    }

    /**
     * Status 0 keeps the button visible but inert, 1 visible and interactive, 2 hidden and inert;
     * any other status only forces it visible.
     */
    private void set_imagebutton(LinearLayout button, int status) {
        button.setVisibility(View.VISIBLE);
        switch (status) {
            case 0:
                button.setClickable(false);
                button.setLongClickable(false);
                button.setVisibility(View.VISIBLE);
                break;

            case 1:
                button.setClickable(true);
                button.setLongClickable(true);
                button.setVisibility(View.VISIBLE);
                break;

            case 2:
                button.setClickable(false);
                button.setLongClickable(false);
                button.setVisibility(View.GONE);
                break;
        }

        button.invalidate();
    }

    /**
     * Returns -1 when no tile is allowed, or the single allowed index when there is one. With two
     * or more allowed tiles, tile a is chosen once the shared counter exceeds the number of
     * allowed tiles; otherwise a random start among 1 to 3 walks forward to an allowed tile.
     */
    private int pick_tile() {
        int nb_tiles, tile, pos;
        Random rng = new Random();

        nb_tiles = number_of_tiles();
        tile = appState.get_tile(); // Get current tile counter
        if (nb_tiles == 0) {
            pos = -1;
        } else if (nb_tiles < 2) {
            // With exactly one allowed tile the loop stops on it; masking with 3 keeps the result
            // within 0 to 3.
            for (pos = 0; pos < 4; pos++) {
                if (r_allowed[pos])
                    break;
            }
            pos = pos & 3;
        } else if (r_allowed[0] && tile > nb_tiles) { // only base screen
            // Example with tiles a, c and d allowed: counters 0 to 3 give random picks and step
            // the counter up, and at 4 (above 3) tile a is chosen and the counter goes back to 0.
            appState.set_tile(0);
            pos = 0;
        } else {
            // The walk always ends, because with at least two allowed tiles at least one of
            // indexes 1 to 3 is allowed. Stepping past 3 wraps to 1, skipping tile a.
            pos = (rng.nextInt(3) + 1); // Skip the base screen
            while (true) {
                if (r_allowed[pos])
                    break;
                pos++;
                if (pos == 4) // Wrap around
                    pos = 1;
            }

            // The counter only advances while tile a is allowed; otherwise it stays frozen.
            if (r_allowed[0])
                appState.set_tile(tile + 1);
        }

        return (pos);
    }

    /**
     * Tiles 0 to 3 each have their own animation resource; 99 or any other value loads the generic
     * one used for the waiting spins. The listener is attached each time because onAnimationEnd
     * detaches it.
     */
    private void start_spin(int pos) {
        switch (pos) {
            case 0:
                mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate1);
                break;

            case 1:
                mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate3);
                break;

            case 2:
                mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate5);
                break;

            case 3:
                mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate7);
                break;

            default:
                mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
                break;
        }
        mRotate.setAnimationListener(this);
        rotateButton.startAnimation(mRotate);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Detached first so that this animation object cannot trigger the state machine again;
        // start_spin attaches the listener to the next one.
        animation.setAnimationListener(null);
        switch (state) {
            case 1:
                // If the players arrived during this spin, the final spin toward final_pos starts.
                // Example: a reply during the second waiting spin leads to the final spin at its
                // end, then to jump.
                if (finished_loading) {
                    state = 2;
                    start_spin(final_pos);
                    break;
                }

                // Not loaded yet: count this spin and give up once max_time is reached, cancelling
                // the animation and reporting a server error.
                if (++timeout >= max_time) {
                    if (mRotate != null) {
                        mRotate.cancel();
                        mRotate.setAnimationListener(null);
                    }

                    enable_buttons();
                    server_error();
                    state = 1;
                    break;
                }

                start_spin(99);
                break;

            // The end of the final spin leaves the screen; onPause resets state to 1 so this
            // branch is not taken after the screen is left.
            case 2:
                jump(final_pos);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Otto bus subscriber, active only between registration in onResume and unregistration in
     * onPause. It dispatches replies by their command string and ignores any other command.
     */
    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        switch (event.getCommand()) {
            case "get_count":
                onGetCount(event.getResult());
                break;

            case "get_players":
                onGetPlayers(event.getResult());
                break;

            case "get_chat_enabled":
                if (onGetChat(event.getResult())) {
                    enable_buttons();
                }
                break;

            case "get_060":
                onGet060(event.getResult());
                break;

            case "get_060_cdg":
                onGet060cdg(event.getResult());
                break;
        }
    }

    /**********
     * get_count
     **********/

    private void get_player_count(boolean show_toast) {
        // The toast is only asked for by onVideoReceived. The stored contact id is cleared before
        // use_contact_id builds the request.
        if (show_toast) {
            Toast.makeText(this, getResources().getText(R.string.videoerror),
                    Toast.LENGTH_LONG).show();
        }
        appState.set_contactid("");

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", my_id));
        params.add(new Pair<>("contactid", use_contact_id()));
        ServerRequest.getJSON2(getApplicationContext(), "get_count", params);
    }

    private void onGetCount(JSONObject j) {
        try {
            if (j != null) {
                // Only a reply with res 0 updates the tiles; a null reply, any other res, or a
                // missing key falls through to server_error.
                if (j.getInt("res") == 0) {
                    set_players(j);
                    return;
                }
            }
        } catch (JSONException ignored) {
        }

        server_error();
    }

    /**********
     * get_players
     **********/

    private void get_player_pictures(final int position) {
        // The chosen tile index goes with the request so the server can return that tile's
        // players; the reply is handled by onGetPlayers.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", my_id));
        params.add(new Pair<>("pos", String.valueOf(position)));
        params.add(new Pair<>("contactid", use_contact_id()));
        ServerRequest.getJSON2(getApplicationContext(), "get_players", params);
    }

    /**
     * Success needs res 0 and a non-empty "id" array. The whole reply is stored in appState, and
     * the flag lets the spin loop move on to the final spin.
     */
    private void onGetPlayers(JSONObject j) {
        try {
            if (j != null) {
                if (j.getInt("res") == 0) {
                    JSONArray players = j.getJSONArray("id");
                    if (players.length() > 0) {
                        finished_loading = true; // Continue loop
                        appState.set_json_060(j);
                        return;
                    }
                }
            }
        } catch (JSONException ignored) {
        }

        // On failure the spin is cancelled and detached so the waiting loop stops, then the
        // buttons come back and an error is shown.
        if (mRotate != null) {
            mRotate.cancel();
            mRotate.setAnimationListener(null);
        }
        enable_buttons();
        server_error();
    }

    /**********
     * get_060
     **********/

    private void load_060() {
        // The periodic refresh is stopped before the request; onGet060 restarts it only on
        // success.
        stop_picturehandler();

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", my_id));
        params.add(new Pair<>("contactid", use_contact_id()));

        ServerRequest.getJSON2(getApplicationContext(), "get_060", params);
    }

    /**
     * res 1 or an unreadable reply is treated as no data, so set_060 reports an error. The error
     * dialog's dismissal calls load_060 again, repeating until a valid reply arrives.
     */
    private void onGet060(JSONObject j) {
        try {
            if (j != null) {
                if (j.getInt("res") == 1) {
                    j = null;
                }
            }
        } catch (JSONException ignored) {
            j = null;
        }

        switch (set_060(j)) {
            case 0:
                // Success: the push and video receivers are created once and stay until onPause
                // clears them, then the first-time help, the refresh loop and possibly a location
                // update start.
                state = 1;

                if (gcmReceiver == null) {
                    gcmReceiver = new GcmIntentService();
                    gcmReceiver.setOnGcmReceivedListener(this);
                }

                if (videoReceiver == null) {
                    videoReceiver = new IntentService_Video();
                    videoReceiver.setOnVideoIntentListener(this);
                }

                if (help_possible) {
                    firsttime_pagehelp(0);
                }

                start_picturehandler();

                if (isGooglePlayServicesAvailable()) {
                    long time = System.currentTimeMillis();
                    // A new FusedLocationService is created only when Play Services is available
                    // and more than 30 s have passed since the stored timestamp.
                    if ((time - appState.get_millis()) > gps_interval) {
                        fusedLocationService = new FusedLocationService(this,
                                getApplicationContext(), my_id);
                    }
                }
                break;

            case 1:
                DialogCustom dialog = new DialogCustom(this, getResources()
                        .getString(R.string.error),
                        getResources().getString(R.string.server_error), null);
                // The retry is tied to the dismissal, so each failed load shows one dialog and
                // then requests again.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        load_060();
                    }
                });
                dialog.show();
                break;

            // Status 2 comes from a non-zero "gi" in a res 0 reply; no counts are applied in that
            // case.
            case 2:
                renew_gcmid();
                break;
        }
    }

    /**********
     * get_060_cdg
     **********/

    private void load_060_cdg() {
        // Asks only for the chat count, with the user id.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", my_id));
        ServerRequest.getJSON2(getApplicationContext(), "get_060_cdg", params);
    }

    private void onGet060cdg(JSONObject j) {
        try {
            if (j != null) {
                if (j.getInt("res") == 0) {
                    // A sound plays only when the count grows: 2 to 3 plays, while 3 to 3 or 3 to
                    // 1 stays silent. Afterwards the tile counts are refreshed as well. A failing
                    // reply is ignored.
                    int old_count = cdg_count;
                    cdg_count = j.getInt("cdg");

                    if (cdg_count > old_count) {
                        PlaySound.play_sound(getApplicationContext());
                    }
                    show_chat_indicator(cdg_count);

                    update_pictures(false);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**********
     * Set loaded information
     **********/

    private int set_060(JSONObject j) {
        // Returns 0 after applying a res 0 reply, 2 when "gi" is non-zero, and 1 for null, any
        // other res, or a missing key.
        int status = 0;
        SharedPreferences.Editor editor = prefs.edit();

        if (j != null) {
            try {
                // A missing key can throw after part of the reply has already been applied (for
                // example "inv" after set_players), and the result is still 1.
                switch (j.getInt("res")) {
                    case 0:
                        if (j.getInt("gi") != 0) {
                            return 2;
                        }

                        cdg_count = j.getInt("cdg");
                        show_chat_indicator(cdg_count);

                        int cn_count = j.getInt("cn");
                        show_chal_indicator(cn_count);
                        appState.set_chal(cn_count);

                        set_players(j);
                        invites = j.getInt("inv");
                        return status;

                    default:
                        break;
                }
            } catch (JSONException ignored) {
            }
        }
        // The preference editor is only written on the failure path, where "sstat" is set to 0.
        editor.putInt("sstat", 0).apply();
        status = 1;
        return status;
    }

    /**
     * Sets the four counts and flags, loads each tile's picture at space_size or falls back to a
     * placeholder avatar chosen from partner and the flags, and sets the b, c and d count badges.
     * Tile a has no badge.
     */
    private void set_players(JSONObject j) {
        Context appContext = getApplicationContext();
        int count_c = 0;
        int count_a = 0;
        int count_d = 0;
        int count_b = 0;

        try {
            count_a = j.getInt("a");
            count_b = j.getInt("b");
            count_c = j.getInt("c");
            count_d = j.getInt("d");
        } catch (JSONException ignored) {
            // Any missing count key leaves all four counts at zero; count_d is read last, so it is
            // only set when no exception occurs.
            count_a = 0;
            count_b = 0;
            count_c = 0;
        }

        a_items = count_a;
        r_allowed[0] = count_a > 0 ? true : false;
        r_allowed[1] = count_b > 0 ? true : false;
        r_allowed[2] = count_c > 0 ? true : false;
        r_allowed[3] = count_d > 0 ? true : false;

        if (count_a > 0) {
            try {
                // A tile with players loads its picture from its "ra" to "rd" object; if that
                // object is missing, the same placeholder as an empty tile is used.
                new LoadPictures_OneTile(appContext, tile_a, space_size)
                        .execute(j.getJSONObject("ra"));
            } catch (JSONException e) {
                if (partner == GlobalVar.GENDER_PREF_MIXED) {
                    tile_a.setImageResource((r_allowed[1] && r_allowed[3]) ? R.drawable.avatar_f
                            : R.drawable.avatar_m);
                } else {
                    tile_a.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) ? R.drawable.avatar_m
                            : R.drawable.avatar_f);
                }
            }

        } else {
            if (partner == GlobalVar.GENDER_PREF_MIXED) {
                tile_a.setImageResource((r_allowed[1] && r_allowed[3]) ? R.drawable.avatar_f
                        : R.drawable.avatar_m);
            } else {
                tile_a.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) ? R.drawable.avatar_m
                        : R.drawable.avatar_f);
            }
        }

        if (count_b > 0) {
            try {
                new LoadPictures_OneTile(appContext, tile_b, space_size)
                        .execute(j.getJSONObject("rb"));
            } catch (JSONException e) {
                if (partner == GlobalVar.GENDER_PREF_MIXED) {
                    tile_b.setImageResource((r_allowed[0] && r_allowed[2]) ? R.drawable.avatar_m
                            : R.drawable.avatar_f);
                } else {
                    tile_b.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) ? R.drawable.avatar_m
                            : R.drawable.avatar_f);
                }
            }

            tile_b_circle.setVisibility(View.VISIBLE);
            // Counts of 100 or more show "99+", and the text size follows the digit count: 7 uses
            // the one-digit size, 42 the two-digit size, 150 shows "99+" with the three-digit
            // size.
            tile_b_circle.setText((count_b < 100) ? String.valueOf(count_b) : "99+");
            tile_b_circle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (count_b < 10) ? getResources().getDimension(R.dimen.tile_circle_1digitsize)
                            : ((count_b < 100) ? getResources().getDimension(R.dimen.tile_circle_2digitsize)
                            : getResources().getDimension(R.dimen.tile_circle_3digitsize)));
        } else {
            tile_b_circle.setVisibility(View.INVISIBLE);

            if (partner == GlobalVar.GENDER_PREF_MIXED) {
                tile_b.setImageResource((r_allowed[0] && r_allowed[2]) ? R.drawable.avatar_m
                        : R.drawable.avatar_f);
            } else {
                tile_b.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) ? R.drawable.avatar_m
                        : R.drawable.avatar_f);
            }
        }

        if (count_c > 0) {
            try {
                new LoadPictures_OneTile(appContext, tile_c, space_size)
                        .execute(j.getJSONObject("rc"));
            } catch (JSONException e) {
                if ((partner == GlobalVar.GENDER_PREF_MALE) || (partner == GlobalVar.GENDER_PREF_MIXED)) {
                    tile_c.setImageResource(R.drawable.avatar_m);
                } else {
                    tile_c.setImageResource(R.drawable.avatar_f);
                }
            }

            tile_c_circle.setVisibility(View.VISIBLE);
            tile_c_circle.setText((count_c < 100) ? String.valueOf(count_c) : "99+");
            tile_c_circle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (count_c < 10) ? getResources().getDimension(R.dimen.tile_circle_1digitsize)
                            : ((count_c < 100) ? getResources().getDimension(R.dimen.tile_circle_2digitsize)
                            : getResources().getDimension(R.dimen.tile_circle_3digitsize)));
        } else {
            tile_c_circle.setVisibility(View.INVISIBLE);

            if ((partner == GlobalVar.GENDER_PREF_MALE) || (partner == GlobalVar.GENDER_PREF_MIXED)) {
                tile_c.setImageResource(R.drawable.avatar_m);
            } else {
                tile_c.setImageResource(R.drawable.avatar_f);
            }
        }

        if (count_d > 0) {
            try {
                new LoadPictures_OneTile(appContext, tile_d, space_size)
                        .execute(j.getJSONObject("rd"));
            } catch (JSONException e) {
                tile_d.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) ? R.drawable.avatar_m
                        : R.drawable.avatar_f);
            }

            tile_d_circle.setVisibility(View.VISIBLE);
            tile_d_circle.setText((count_d < 100) ? String.valueOf(count_d) : "99+");
            tile_d_circle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (count_d < 10) ? getResources().getDimension(R.dimen.tile_circle_1digitsize)
                            : ((count_d < 100) ? getResources().getDimension(R.dimen.tile_circle_2digitsize)
                            : getResources().getDimension(R.dimen.tile_circle_3digitsize)));
        } else {
            tile_d_circle.setVisibility(View.INVISIBLE);
            tile_d.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) ? R.drawable.avatar_m
                    : R.drawable.avatar_f);
        }

        // The bottle is offered when any tile has players.
        show_bottle = r_allowed[0] || r_allowed[1] || r_allowed[2]
                || r_allowed[3];

        // Hides the progress bar that onResume shows while the load runs.
        show_progressbar(false);
        set_imagebutton(rotateButton, show_bottle ? 1 : 2);
        System.gc();
    }

    /**
     * Counts the allowed tiles, from 0 to 4.
     */
    private int number_of_tiles() {
        int count = 0;

        for (boolean allowed : r_allowed) {
            if (allowed) {
                count++;
            }
        }
        return count;
    }

    /**
     * May be called off the UI thread, so every view update is wrapped in runOnUiThread. Any type
     * not listed is ignored.
     */
    @Override
    public void onGcmReceived(String from, int type, final String msg) {

        switch (type) {
            case GlobalVar.GCM_TYPE_CHAT:
                runOnUiThread(new Runnable() {
                    public void run() {
                        PlaySound.play_sound(getApplicationContext());
                        show_chat_indicator(++cdg_count);
                    }
                });
                break;

            case GlobalVar.GCM_TYPE_GAME_ADVANCE: /* Picture uploaded or removed */
                // An empty game-advance message refreshes with a sound, one starting with "3"
                // reloads only the chat count, and exactly "1" deletes the sender's stored picture
                // file before refreshing. Any other message is ignored.
                if (msg.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            PlaySound.play_sound(getApplicationContext());
                            update_pictures(false);
                        }
                    });
                } else if (msg.substring(0, 1).equals("3")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            load_060_cdg();
                        }
                    });
                } else if (msg.equals("1")) {
                    // Uploaded
                    String file_dir = Helpers.fileDir(getApplicationContext());
                    String filename = file_dir + "/" + from + "/mypicture.jpg";
                    File local_picture_file = new File(filename);
                    // A failed delete is ignored and the refresh still runs.
                    try {
                        if (local_picture_file.exists()) {
                            local_picture_file.delete();
                        }
                    } catch (Exception e) {
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            update_pictures(false);
                        }
                    });
                }
                break;

            case GlobalVar.GCM_TYPE_CONTACT_REMOVED: /* Screen ABCD changed */
                runOnUiThread(new Runnable() {
                    public void run() {
                        update_pictures(false);
                    }
                });
                break;

            case GlobalVar.GCM_TYPE_CHALLENGE:
                runOnUiThread(new Runnable() {
                    public void run() {
                        PlaySound.play_sound(getApplicationContext());
                        show_chal_indicator(1);
                    }
                });
                break;

            // These type codes are handled the same way as a chat message: a sound and a local
            // increment of the chat badge.
            case 400:
            case 431:
            case 432:
            case 433:
                runOnUiThread(new Runnable() {
                    public void run() {
                        PlaySound.play_sound(getApplicationContext());
                        show_chat_indicator(++cdg_count);
                    }
                });
                break;
        }
    }

    private void update_pictures(boolean show_toast) {
        get_player_count(show_toast);
    }

    /**
     * Refreshes the tiles and shows the video-error toast through get_player_count's toast flag.
     */
    @Override
    public void onVideoReceived() {
        runOnUiThread(new Runnable() {
            public void run() {
                update_pictures(true);
            }
        });
    }

    /**
     * The parameter hides the field of the same name. Zero or less shows the plain selector and
     * hides the badge; badge text and size follow the same 99+ and digit rules as the tiles.
     */
    private void show_chat_indicator(int cdg_count) {
        if (cdg_count > 0) {
            ivChatButton.setImageResource(R.drawable.game_060_new_selector);
            chatButton_circle.setVisibility(View.VISIBLE);
            chatButton_circle.setText((cdg_count < 100) ? String.valueOf(cdg_count) : "99+");
            chatButton_circle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (cdg_count < 10) ? getResources().getDimension(R.dimen.tile_circle_1digitsize)
                            : ((cdg_count < 100) ? getResources().getDimension(R.dimen.tile_circle_2digitsize)
                            : getResources().getDimension(R.dimen.tile_circle_3digitsize)));
        } else {
            ivChatButton.setImageResource(R.drawable.game_060_selector);
            chatButton_circle.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the challenge button's first child to be an ImageView; any positive count switches
     * it to the "new" selector.
     */
    private void show_chal_indicator(int ch_count) {
        ((ImageView) chalButton.getChildAt(0)).setImageResource((ch_count > 0) ? R.drawable.ch_060_new_selector
                : R.drawable.ch_060_selector);
    }

    /**
     * Leaves the bottom buttons visible but inert (status 0) and turns off every long click, so
     * nothing can be started during a spin or request.
     */
    private void disable_buttons() {
        set_icons(false, false, false);
        rotateButton.setClickable(false);
        set_imagebutton(chatButton, 0);
        set_imagebutton(chalButton, 0);
        set_imagebutton(addicon, 0);

        space_a.setLongClickable(false);
        space_b.setLongClickable(false);
        space_c.setLongClickable(false);
        space_d.setLongClickable(false);

        rotateButton.setLongClickable(false);
    }

    private void enable_buttons() {
        addicon.setEnabled(true);
        abcdTiles.setVisibility(View.VISIBLE);

        set_icons(true, false, true);
        // The bottle status follows show_bottle, while chat, challenge and add stay interactive;
        // the four spaces regain their long-click help.
        set_imagebutton(rotateButton, show_bottle ? 1 : 2);
        set_imagebutton(chatButton, 1);
        set_imagebutton(chalButton, 1);
        set_imagebutton(addicon, 1);

        space_a.setLongClickable(true);
        space_b.setLongClickable(true);
        space_c.setLongClickable(true);
        space_d.setLongClickable(true);
    }

    /**
     * Placeholder avatars shown before the counts arrive; this partner is a local read that hides
     * the field.
     */
    private void set_avatars() {
        int partner = prefs.getInt("partner", GlobalVar.GENDER_PREF_MIXED);
        tile_a.setImageResource((partner == GlobalVar.GENDER_PREF_FEMALE) ? R.drawable.avatar_f : R.drawable.avatar_m);
        tile_b.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) ? R.drawable.avatar_m : R.drawable.avatar_f);
        tile_c.setImageResource((partner == GlobalVar.GENDER_PREF_FEMALE) ? R.drawable.avatar_f : R.drawable.avatar_m);
        tile_d.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) ? R.drawable.avatar_m : R.drawable.avatar_f);
    }

    private boolean isGooglePlayServicesAvailable() {
        boolean isAvailable = false;
        // Any status other than SUCCESS shows Play Services' own error dialog with request code 0
        // and returns false.
        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            isAvailable = true;
        } else {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
                    0);
            dialog.show();
        }
        return isAvailable;
    }

    /**
     * Creates the handler lazily and posts without removing first; a duplicate post is collapsed
     * when updatePicture runs.
     */
    private void start_picturehandler() {
        /* Create handler and add updater */
        if (pictureHandler == null) {
            pictureHandler = new Handler();
        }
        pictureHandler.postDelayed(updatePicture, GlobalVar.pic_update_time);
    }

    private void stop_picturehandler() {
        if (pictureHandler != null) {
            pictureHandler.removeCallbacks(updatePicture);
        }
    }

    /**
     * Records screen 60 as the current game screen and switches off long clicks on chat and
     * challenge.
     */
    @Override
    public void onStart() {
        appState.set_game_screen(60);
        chatButton.setLongClickable(false);
        chalButton.setLongClickable(false);
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * The bus is registered before load_060 so its reply can be received.
     */
    @Override
    public void onResume() {
        // Resets the help flags, rereads the partner preference and shows the progress bar until a
        // load or the video finishes.
        appState.set_game_screen(60);

        super.onResume();
        {
            help_possible = true;
            help_is_active = false;
            partner = prefs.getInt("partner", GlobalVar.GENDER_PREF_MIXED);

            show_progressbar(true);
            MyBus.getInstance().register(this);

            // In the commercial flow only the video starts; otherwise placeholders are set and the
            // full load begins.
            if (comm_screen) {
                start_commercial();
            } else {
                set_avatars();
                AppVar.activityResumed();
                load_060();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes a visible help page; a visible commercial is removed too, and the orientation
        // goes back to portrait.
        Fragment f = getFragmentManager().findFragmentByTag("HELP");
        if (f != null && f.isVisible()) {
            getFragmentManager().beginTransaction().remove(f).commit();
        }

        f = getFragmentManager().findFragmentByTag("COMMERCIAL");
        if (f != null && f.isVisible()) {
            comm_screen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getFragmentManager().beginTransaction().remove(f).commit();
        }

        // Uses the same key, "help060", that firsttime_pagehelp checks before showing help.
        if (help_is_active) {
            new FileFunctions.set_help(getApplicationContext()).execute("help060");
        }

        // Stops the refresh loop, hides the progress bar and closes the long-click dialog before
        // the screen goes to the background.
        stop_picturehandler();
        show_progressbar(false);
        if ((longClickDialog != null) && longClickDialog.isShowing()) {
            longClickDialog.dismiss();
        }

        // After unregistering, bus replies no longer reach this screen, and the receivers are
        // dropped until the next successful load.
        AppVar.activityPaused();
        gcmReceiver = null;
        MyBus.getInstance().unregister(this);

        videoReceiver = null;
        state = 1; // prevent jump
    }

    /**
     * Cancels the running spin and detaches its listener so no jump happens while stopped, and
     * drops the location service reference.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mRotate != null) {
            mRotate.cancel();
            mRotate.setAnimationListener(null);
        }

        if (fusedLocationService != null) {
            fusedLocationService = null;
        }

        /* Prevent window leak */
        if (dialogComm != null) {
            dialogComm.dismiss();
            // Re-enables the add icon, because the dismissed dialog's own cancel and button paths
            // are not run here.
            addicon.setEnabled(true);
        }
    }

    /**
     * Clears both the bitmap and the resource on each tile so the tiles no longer show any image.
     */
    private void clear_tiles() {
        tile_a.setImageBitmap(null);
        tile_a.setImageResource(0);
        tile_b.setImageBitmap(null);
        tile_b.setImageResource(0);
        tile_c.setImageBitmap(null);
        tile_c.setImageResource(0);
        tile_d.setImageBitmap(null);
        tile_d.setImageResource(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clear_tiles();
        // After the tiles are cleared, System.gc asks the runtime to collect garbage.
        System.gc();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // The remaining values are saved under the keys onCreate reads back after recreation.
        show_bottle = false;

        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putString("c_contactid", appState.get_contactid());
        savedInstanceState.putBoolean("c_comm", comm_screen);
        savedInstanceState.putInt("c_result", result);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // A visible commercial is popped from the back stack, and the screen returns to portrait
        // with buttons and refresh restored.
        Fragment f = getFragmentManager().findFragmentByTag("COMMERCIAL");
        if (f != null && f.isVisible()) {
            super.onBackPressed();
            comm_screen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            enable_buttons();
            start_picturehandler();
        } else if (help_is_active == false) {
            // With no help page active, back opens the settings dialog instead of leaving; while
            // help is active, back does nothing.
            DialogSettings settingsdialog = new DialogSettings(this);
            settingsdialog.show();
        }
    }
}
