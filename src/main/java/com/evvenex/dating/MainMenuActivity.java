/*
 * Shows the app's home screen: a toolbar with a navigation drawer, buttons that open the other
 * screens, and two badges, one for requests and one for unread chat. Each server call is made with
 * ServerRequest.getJSON2 and a command name. The reply comes back on the MyBus event bus, and
 * onJSONTaskResult sends it to the handler for that command. The activity is registered on the bus
 * only between onResume and onPause, so replies are handled only while it is in the foreground.
 * The View Matches and earn-credits paths share the get_invite request, and the
 * requestedRawCreditCount flag tells the handler which path the reply belongs to.
 */
package com.evvenex.dating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.evvenex.dating.challenge.Screen305;
import com.evvenex.dating.chat.ChatAndPlayActivity;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.ChatChecks;
import com.evvenex.dating.help.DialogCreditsInfo;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends ChatChecks implements NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.btnViewMatches)
    PercentRelativeLayout btnViewMatches;

    @BindView(R.id.btnViewRequests)
    PercentRelativeLayout btnViewRequests;

    @BindView(R.id.btnViewFriends)
    PercentRelativeLayout btnViewFriends;

    @BindView(R.id.chatButton)
    LinearLayout btnChatAndPlay;

    @BindView(R.id.challengeButton)
    LinearLayout btnChallenge;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;

    @BindView(R.id.nav_view)
    NavigationView navigationView;

    @BindView(R.id.tool_bar)
    Toolbar toolbar;

    @BindView(R.id.ivMainMenuRequestsBadge)
    BGABadgeImageView ivMainMenuRequestsBadge;
    @BindView(R.id.ivMainMenuFriendsBadge)
    BGABadgeImageView ivMainMenuFriendsBadge;

    /**
     * Total shown on the requests badge. onResume sets it to 0, the active-games reply adds the
     * my-turn count, and the invites reply then adds the number of invites. For example, myturn 2
     * and three invites show "5".
     */
    int badgeCount = 0;

    /**
     * Decides how the next get_invite reply is used. False runs the View Matches path, which
     * checks credits and then email; true only shows the earn-credits dialog with the count. The
     * handler resets it to false after that dialog.
     */
    boolean requestedRawCreditCount = false;

    SharedPreferences prefs;
    Context context;
    private AppVar appState;
    private String my_id;
    private TextView navHeader_tvEmail;
    private TextView navHeader_tvName;
    private ImageView navHeader_ivProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);
        ButterKnife.bind(this);

        //Init Toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Init Navigation drawer
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Sets the toolbar's drawer icon to match whether the drawer is open or closed.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        //GetNav header views
        View headerView = navigationView.getHeaderView(0);
        navHeader_tvName = headerView.findViewById(R.id.navHeaderName);
        navHeader_tvEmail = headerView.findViewById(R.id.navHeaderEmail);
        navHeader_ivProfile = headerView.findViewById(R.id.imageView);

        // Mode 0 is private to the app. The keys this class reads are id, sname, email and
        // email_valid.
        prefs = getSharedPreferences("AppPref", 0);
        context = getApplicationContext();
        // This cast throws ClassCastException unless the manifest's application class is AppVar.
        appState = (AppVar) getApplicationContext();

        my_id = prefs.getString("id", "");   //Get my user id

        //Setup listeners
        btnChatAndPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, ChatAndPlayActivity.class));
            }
        });

        btnChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, Screen305.class));
            }
        });

        btnViewMatches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes the get_invite reply take the matches path: the email
                // check when credits exist, or the no-credits dialog when they don't.
                requestedRawCreditCount = false;
                checkHasEnoughTokens();
            }
        });

        btnViewRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, RequestsActivity.class));
            }
        });

        btnViewFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, ChatAndPlayActivity.class));
            }
        });

        //Customise Requests badge
        ivMainMenuRequestsBadge.getBadgeViewHelper().setBadgeBgColorInt(ContextCompat.getColor(this, R.color.brandRed));
        ivMainMenuRequestsBadge.getBadgeViewHelper().setBadgePaddingDp(6);
        ivMainMenuRequestsBadge.getBadgeViewHelper().setBadgeVerticalMarginDp(0);
        ivMainMenuRequestsBadge.getBadgeViewHelper().setBadgeHorizontalMarginDp(0);
        ivMainMenuRequestsBadge.getBadgeViewHelper().setBadgeTextSizeSp(10);

        //Customise Friends chat badge
        ivMainMenuFriendsBadge.getBadgeViewHelper().setBadgeBgColorInt(ContextCompat.getColor(this, R.color.brandRed));
        ivMainMenuFriendsBadge.getBadgeViewHelper().setBadgePaddingDp(6);
        ivMainMenuFriendsBadge.getBadgeViewHelper().setBadgeVerticalMarginDp(0);
        ivMainMenuFriendsBadge.getBadgeViewHelper().setBadgeHorizontalMarginDp(0);
        ivMainMenuFriendsBadge.getBadgeViewHelper().setBadgeTextSizeSp(10);

        //Update navigation drawer views with my user data
        String myUsername = prefs.getString("sname", "Me");
        // When the file is missing or can't be decoded, decodeFile returns null and the header
        // keeps the image from its layout.
        String selfie_fullpath = Helpers.fileDir(getApplicationContext()) + "/mypicture.jpg";
        Bitmap my_selfie = BitmapFactory.decodeFile(selfie_fullpath);
        if (my_selfie != null) {
            navHeader_ivProfile.setImageBitmap(MyBitmap.roundedBitmap(my_selfie, 0));
            my_selfie.recycle();
        }
        navHeader_tvName.setText(myUsername);
        navHeader_tvEmail.setText(prefs.getString("email", ""));

        // Tapping the email line in the drawer header opens the profile editor.
        navHeader_tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, MyProfileEditActivity.class));
            }
        });
    }

    /**
     * Asks for invites of type 1. It is called only from the active-games handler, so the invite
     * count adds to the my-turn count already in badgeCount. It sends nothing when no user id is
     * stored, and then the requests badge stays hidden.
     */
    protected void getNewRequests() {
        String my_id = prefs.getString("id", "");

        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            params.add(new Pair<>("type", "1"));
            ServerRequest.getJSON2(getApplicationContext(), "get_invites", params);
        }
    }

    /**
     * First step of the badge chain started in onResume. Its reply, in onGetActiveGamesCount,
     * starts getNewRequests.
     */
    private void getActiveGamesCount() {
        String my_id = prefs.getString("id", "");

        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            ServerRequest.getJSON2(getApplicationContext(), "get_active_games_count", params);
        }
    }

    /**
     * Sends "get_invite" (singular), which is a different command from the "get_invites" request
     * used for the badge. The reply goes to onCreditCountLoaded, which reads the credit count from
     * "inv".
     */
    private void checkHasEnoughTokens() {
        String my_id = prefs.getString("id", "");
        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            ServerRequest.getJSON2(getApplicationContext(), "get_invite", params);
        }
    }

    /**
     * A stored email_valid of true skips the server and opens matches at once. Otherwise an
     * isemailvalid request is sent and onIsEmailValid decides what happens next.
     */
    private void checkEmailVerified() {

        if (prefs.getBoolean("email_valid", false)) {
            startActivity(new Intent(this, MatchesSpinActivity.class));
            return;
        }

        String my_id = prefs.getString("id", "");
        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            ServerRequest.getJSON2(getApplicationContext(), "isemailvalid", params);
        }
    }

    /**
     * Sends the id and the stored email so the server can send the verification mail again. It is
     * reached only from the button of the verification dialog.
     */
    private void resendVerificationEmail() {
        String my_id = prefs.getString("id", "");
        String user_email = prefs.getString("email", "");
        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            params.add(new Pair<>("email", user_email));
            ServerRequest.getJSON2(getApplicationContext(), "validateemail", params);
        }
    }
    /*****************************************************************
     * JSON Results
     *****************************************************************/

    @Subscribe
    public void onJSONTaskResult(final AsyncJSONRequestEvent event) {

        // Sends each reply to its handler by the command name it was requested with.
        // get_chat_enabled goes to onGetChat, which this class inherits, and unknown commands are
        // ignored.
        switch (event.getCommand()) {
            case ("get_chat_enabled"):
                onGetChat(event.getResult());
                break;
            case("get_chat"):
                onGetChatMessages(event.getResult());
                break;
            case "get_active_games_count":
                onGetActiveGamesCount(event.getResult());
                break;
            case "isemailvalid":
                onIsEmailValid(event.getResult());
                break;
            case "get_invites":
                onRequestsCountLoaded(event.getResult());
                break;
            case "get_invite":
                onCreditCountLoaded(event.getResult());
                break;
            default:
                break;
        }
    }

    private void showNoCreditsAvailableDialog() {
        //Not Enough Credits
        DialogCreditsInfo dialog = new DialogCreditsInfo(this, getString(R.string.no_credits_dialog_msg));
        dialog.show();
        // The listener is attached after show(); pressing the video option opens
        // WatchCommercialActivity.
        dialog.setOnInteractionListener(new DialogCreditsInfo.OnInteractionListener() {
            @Override
            public void onWatchVideoPressed() {
                startActivity(new Intent(MainMenuActivity.this, WatchCommercialActivity.class));
            }
        });
    }

    private void showEarnCreditsDialog(String creditAmount) {
        // The credit count is put into the dialog message as a string.
        DialogCreditsInfo dialog = new DialogCreditsInfo(this, getString(R.string.earn_credits_dialog_message, creditAmount));
        dialog.show();
        dialog.setOnInteractionListener(new DialogCreditsInfo.OnInteractionListener() {
            @Override
            public void onWatchVideoPressed() {
                startActivity(new Intent(MainMenuActivity.this, WatchCommercialActivity.class));
            }
        });
    }

    private void showRequireEmailVerificationDialog() {
        DialogCustom dialog = new DialogCustom(this, getResources().getString(R.string.error_email_ver_title), getResources().getString(R.string.error_email_ver), getResources().getString(R.string.error_email_ver_btn));
        dialog.show();
        // The button sends the verification email again, and dismissing the dialog does nothing.
        dialog.setOnButtonPressListener(new DialogCustom.OnButtonPressListener() {
            @Override
            public void onButtonPressed() {
                resendVerificationEmail();
            }

            @Override
            public void onDismissed() {

            }
        });
    }

    /**
     * Replies that are null, have a res other than 0, or are malformed do nothing, so the user
     * sees no dialog. For example, with the flag false, inv 0 shows the no-credits dialog and inv
     * 3 moves on to the email check; with the flag true, inv 3 shows the earn-credits dialog with
     * "3".
     */
    private void onCreditCountLoaded(JSONObject json) {

        if (json != null) {
            try {
                int res = json.getInt("res");

                switch (res) {
                    case 0:
                        int creditsAvailable = json.getInt("inv");
                        if (!requestedRawCreditCount) {
                            if (creditsAvailable > 0) {
                                checkEmailVerified();
                            } else {
                                //User doesn't have enough credits
                                showNoCreditsAvailableDialog();
                            }
                        } else {
                            showEarnCreditsDialog(String.valueOf(creditsAvailable));
                            requestedRawCreditCount = false;
                        }
                        break;
                }
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * A res of 0 with a non-empty "id" array sets the friends badge to the total unread count. Any
     * other reply falls through to the error dialog below.
     */
    private void onGetChatMessages(JSONObject json) {

        if (json != null) {
            try {
                int res = json.getInt("res");

                switch (res) {
                    case 0:

                        if (json.getJSONArray("id").length() > 0) {
                            //Calculate unread
                            int newChatMessageCount = calculateUnreadMessages(json.getJSONArray("id"));
                            if (newChatMessageCount > 0) {
                                ivMainMenuFriendsBadge.showTextBadge(String.valueOf(newChatMessageCount));
                            } else {
                                ivMainMenuFriendsBadge.hiddenBadge();
                            }
                        } else {
                            ivMainMenuFriendsBadge.hiddenBadge();
                        }
                        return; //get out
                }
            } catch (JSONException e) {
            }
        }

        //something broke, so show general error dialog
        String title = getResources().getString(R.string.error);
        String text = getResources().getString(R.string.server_error);
        DialogCustom dialog = new DialogCustom(this, title, text, null);
        // Dismissing the error dialog calls onBackPressed. That closes the drawer if it is open
        // and otherwise leaves this screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
        dialog.show();

    }

    /**
     * Adds up the "chatnew" field of every entry; for example, entries with 1, 0 and 4 give 5. An
     * entry that lacks the field is logged and skipped, so the rest still count. A null array
     * gives 0.
     */
    private int calculateUnreadMessages(JSONArray chatArray) {

        int unreadCount = 0;

        if (chatArray != null) {

            for (int i = 0; i < chatArray.length(); i++) {
                try {
                    unreadCount += chatArray.getJSONObject(i).getInt("chatnew");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        return unreadCount;
    }

    /**
     * The badge is shown only when the running total is above 0. A res other than 0 or a parse
     * error leaves the badge hidden, because onResume hid it.
     */
    private void onRequestsCountLoaded(JSONObject json) {
        //check for GET REQUESTS responce

        if (json != null) {
            try {
                int res = json.getInt("res");

                switch (res) {
                    case 0:
                        JSONArray results = json.getJSONArray("id");

                        if (results.length() > 0) {
                            // Adds to the my-turn count already stored, so the order of the chain
                            // matters.
                            badgeCount += results.length();
                        }

                        if (badgeCount > 0) {
                            ivMainMenuRequestsBadge.showTextBadge(String.valueOf(badgeCount));
                        } else {
                            ivMainMenuRequestsBadge.hiddenBadge();
                        }

                        return;
                }
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * Handles the isemailvalid response, e.g. {"res":0,"is_valid":"true"}.
     * Any other result is reported as a server error.
     *
     * @param json
     */
    private void onIsEmailValid(JSONObject json) {

        if (json != null) {
            try {
                int res = json.getInt("res");

                switch (res) {
                    case 0:
                        // Only the exact string "true" counts as verified; any other value, such
                        // as "1", counts as unverified.
                        Boolean isValid = json.getString("is_valid").equals("true");
                        if (isValid) {
                            // Caching the result lets checkEmailVerified skip the server next time
                            // once the email is verified.
                            prefs.edit().putBoolean("email_valid", true).apply();
                            startActivity(new Intent(MainMenuActivity.this, MatchesSpinActivity.class));
                        } else {
                            //email requires validation
                            prefs.edit().putBoolean("email_valid", false).apply();
                            showRequireEmailVerificationDialog();
                        }

                        return;
                }
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }

        // Reached for a null reply, a res other than 0, or a parse error.
        server_error();
    }

    /**
     * On success, adds the my-turn count to badgeCount and then asks for invites. A res other than
     * 0 or a parse error ends the chain before the invite request.
     */
    private void onGetActiveGamesCount(JSONObject json) {
        if (json != null) {
            try {
                int res = json.getInt("res");

                switch (res) {
                    case 0:
                        int myturn = json.getInt("myturn");
                        // The value is thrown away, but getInt throws when "theirturn" is missing,
                        // and that skips the invite request.
                        json.getInt("theirturn");

                        //Update unviewed count
                        badgeCount += myturn;

                        getNewRequests();   //Load new match requests
                        break;
                }
            } catch (JSONException ignored) { ignored.printStackTrace();
            }
        }
    }
    private void getChatCount() {
        // The progress indicator is turned on before the id check.
        show_progressbar(true);
        String my_id = prefs.getString("id", "");
        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));

            ServerRequest.getJSON2(getApplicationContext(), "get_chat", params);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first; the screen is left only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_earn_credits:
                //Check to show correct dialog (requires credit count)
                requestedRawCreditCount = true;
                checkHasEnoughTokens();
                break;
        }

        // Every item, including earn credits, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {

        super.onResume();
        // Registering here lets @Subscribe replies reach this activity while it is visible.
        MyBus.getInstance().register(this);

        // Resetting before the chain starts keeps counts from an earlier resume from adding up
        // again.
        badgeCount = 0;
        ivMainMenuRequestsBadge.hiddenBadge();

        getActiveGamesCount();
        getChatCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After unregistering, replies that arrive while paused are not handled here.
        MyBus.getInstance().unregister(this);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The drawer closes before any screen opens, so it is already shut when the user comes
        // back.
        drawer.closeDrawer(GravityCompat.START);

        switch (id) {
            case R.id.nav_filter:
                startActivity(new Intent(this, MatchFiltersActivity.class));
                break;

            case R.id.nav_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;

            case R.id.nav_contacts:
                startActivity(new Intent(this, ChatAndPlayActivity.class));
                break;

            case R.id.nav_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;

            case R.id.nav_logout:
                Intent logoutIntent = new Intent(this, Screen001.class);
                // Opens the entry screen with logout set to true and flogout set to false.
                logoutIntent.putExtra("logout", true);
                logoutIntent.putExtra("flogout", false);
                startActivity(logoutIntent);
                break;

            default:
                // Ids not listed here return true; the handled entries return false, so the drawer
                // does not mark them as selected.
                return true;
        }

        return false;
    }
}
