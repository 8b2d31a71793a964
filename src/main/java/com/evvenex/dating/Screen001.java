/*
 * Acts as the launcher screen and decides where the user goes next through a chain of background
 * tasks. Each link's listener starts the next: a permission check, then a version check
 * (SwVerUpdate), then a login-state query (AdjustLogin), then GCM registration (RegGcm), then
 * either MainMenuActivity or a logout path (DelUserPrefs). Along that chain the steps share the
 * "AppPref" SharedPreferences, the AppVar application object and the isLoggedIn, logoutRequest and
 * isResumed flags. Any server or service failure shows a dialog that finishes the activity when
 * dismissed.
 */
package com.evvenex.dating;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evvenex.dating.custom.ImageViewSquare;
import com.evvenex.dating.database.ClearFiles;
import com.evvenex.dating.database.IntentService_PhoneData;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.debug.TopExceptionHandler;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.intro.IntroPagerAdapter;
import com.evvenex.dating.login.LoginSignUpSplash;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen001 extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final static int MY_PERMISSIONS_REQUESTS = 1;
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * The four listeners are built once in onCreate and handed to each task, so every task reports
     * back on the UI thread through its onPostExecute.
     */
    private SwVerUpdate_listener swVerUpdate_listener;
    private AdjustLogin_listener adjustLogin_listener;
    private DelUserPrefs_listener delUserPrefs_listener;
    private RegGcm_listener regGcm_listener;

    /**
     * Set from the "logout" intent extra; sends a logged-in user down the DelUserPrefs path
     * instead of into the app.
     */
    private boolean logoutRequest;
    /**
     * Set from the "flogout" intent extra; when true DelUserPrefs skips clearing local data and
     * the server call.
     */
    private boolean forcedLogout;
    /**
     * True only when SwVerUpdate reported 1, meaning this install has a higher version code than
     * the one last stored.
     */
    private boolean showUpdate;
    private boolean isLoggedIn = false;
    SharedPreferences prefs;
    /**
     * Tracks whether the activity is between onResume and onPause; callbacks only start the next
     * activity while it is true, though they finish this one either way.
     */
    private boolean isResumed = false;
    /**
     * Page count and URL handed to IntroPagerAdapter by setup_buttons; a count of 1 or less hides
     * the dot indicator.
     */
    public int introPages;
    public String introUrl;
    /**
     * Last page position seen by the pager listener, used by updateCircles to tell which way the
     * user moved.
     */
    public int prev;

    AppVar appState;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    // Installs the crash handler only once per process, since this activity can be recreated
	    // or restarted.
	    if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof TopExceptionHandler))
		    Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen001);

	    // All background tasks read and write this same "AppPref" file.
	    prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
	    appState = ((AppVar)this.getApplicationContext());
		logoutRequest = getIntent().getBooleanExtra("logout", false);
		forcedLogout = getIntent().getBooleanExtra("flogout", false);
	    // Clears the current contact id each time the launcher starts.
	    appState.set_contactid("");

        swVerUpdate_listener = new SwVerUpdate_listener()
        {
            // Receives 0, 1, 2 or 99 from SwVerUpdate: values below 2 continue to the login check,
            // 2 means the installed version is older than the server's, anything else is treated
            // as a server failure.
            @Override public void onSwVerUpdate(int update)
            {
	            showUpdate = (update==1);

	            // For 0 or 1 the chain continues; showUpdate has already recorded whether this is
	            // the first run of a newer version.
	            if (update<2) new AdjustLogin(adjustLogin_listener).execute();
			    else
			    {
				    // On 2 the user sees the update notice and the activity closes once it is
				    // dismissed; the chain stops here.
				    if (update==2)
				    {
						DialogCustom dialog = new DialogCustom(Screen001.this, getResources().getString(R.string.update), getResources().getString(R.string.update_available), null);
						dialog.show();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override public void onDismiss(DialogInterface dialog)
							{
								finish();
							}
						});
				    }
				    else server_error();
			    }
            }
        };

        adjustLogin_listener = new AdjustLogin_listener()
        {
            // Receives -1 on failure, 0 when no user id is stored, or the server's login state,
            // where 1 and 3 count as logged in.
            @Override public void onAdjustLogin(int logged_in)
            {
                SharedPreferences prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);

                if (logged_in == -1) server_error();
                else
                {
                    isLoggedIn = ((logged_in == 1) || (logged_in == 3));

                    // Goes straight to the login screen when a stored login state has no stored
                    // id, or when a logout was requested but the server already reports the user
                    // as logged out.
                    if ((isLoggedIn && (prefs.getString("id", "").isEmpty())) ||
                        (!isLoggedIn && logoutRequest))
                    {
                        if (isResumed)
                        {
                            Intent intent = new Intent(Screen001.this, LoginSignUpSplash.class);
                            intent.putExtra("email", "");
                            startActivity(intent);
                        }

                        finish();
                    }
                    else
                    {
                        // A logout request for a logged-in user, or a state of 2 from the server,
                        // clears user data and restarts the app; otherwise GCM registration runs
                        // next.
                        if (logoutRequest || (logged_in == 2)) new DelUserPrefs(delUserPrefs_listener).execute(true);
                        else register_gcm();
                    }
                }
            }
        };

        delUserPrefs_listener = new DelUserPrefs_listener()
        {
            // The flag is the value that was passed to DelUserPrefs.execute: true restarts the
            // whole process, false just returns to the login screen.
            @Override public void onDelUserPrefs(boolean result)
            {
	            ((AppVar)getApplicationContext()).set_org_screen(1);

	            // Restart path: an alarm fires a fresh Screen001 about 100 ms later and
	            // System.exit(0) ends the current process, so no in-memory state survives.
	            if (result)
                {
                    // Restart app
                    Intent mStartActivity = new Intent(getApplicationContext(), Screen001.class);
                    // Fixed request code for the restart PendingIntent; FLAG_CANCEL_CURRENT
                    // replaces any earlier pending restart with the same code.
                    int mPendingIntentId = 9987;
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                    System.exit(0);
                }
                else
                {
                    if (isResumed)
                    {
                        Intent intent = new Intent(Screen001.this, LoginSignUpSplash.class);
                        intent.putExtra("email", "");
                        startActivity(intent);
                    }

                    finish();
                }
            }
        };

        regGcm_listener = new RegGcm_listener()
        {
            // A successful registration moves on to send_phonedata; a failure shows the GCM
            // service error and finishes.
            @Override public void onRegGcm(boolean result)
            {
                if (result) send_phonedata();
                else service_error();
            }
        };

	    /******************************************************************************************
	     * Setup app environment.
	     *****************************************************************************************/

	    if (savedInstanceState != null) appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
	    // Restores org_screen saved by onSaveInstanceState, then starts the chain; once all
	    // permissions are granted it continues straight to the version check.
	    request_permissions();
    }

    /**
     * Runs after the system permission dialog; on success it starts the same version check that
     * request_permissions starts when nothing was missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch(requestCode)
        {
            case MY_PERMISSIONS_REQUESTS:
            {
                boolean anyPermissionDenied = false;
                boolean neverAskAgainSelected = false;
                // An empty grantResults array, which the system delivers when the request is
                // interrupted, leaves anyPermissionDenied false, so the chain continues as if
                // every permission were granted.
                for (int i = 0; i < grantResults.length; i++)
                {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    {
                        anyPermissionDenied = true;
                        // A denied permission with no rationale to show is treated as "never ask
                        // again", so the dialog offers the app settings instead of asking again.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                            neverAskAgainSelected = true;
                    }
                }

                if (!anyPermissionDenied) new SwVerUpdate(swVerUpdate_listener).execute();
                else
                {
                    String msg, button;

                    if (neverAskAgainSelected)
                    {
                        msg = getString(R.string.permission_error_never_again);
                        button = "Settings";
                    }
                    else
                    {
                        msg = getString(R.string.permission_error);
                        button = "OK";
                    }

                    String helptitle = getResources().getString(R.string.error);
                    DialogCustom dialog = new DialogCustom(false, Screen001.this, helptitle, msg, button);
                    dialog.show();

                    final boolean finalNeverAskAgainSelected = neverAskAgainSelected;

                    dialog.setOnButtonPressListener(new DialogCustom.OnButtonPressListener()
                    {
                        @Override public void onButtonPressed()
                        {
                            // The Settings button opens the system app details page and closes
                            // this screen; OK asks again, which reopens the system dialog for
                            // whichever permissions are still missing.
                            if (finalNeverAskAgainSelected)
                            {
                                startAppSettingsConfigActivity();
                                finish();
                            }
                            else request_permissions();
                        }
                        @Override public void onDismissed()
                        {
                        }
                    });
                }
            }
            break;

            default: break;
        }
    }

    /**
     * Opens the system details page for this package in a new task that is kept out of history and
     * recents.
     */
    private void startAppSettingsConfigActivity()
    {
        Intent i = new Intent();

        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(i);
    }

    /**
     * Builds the full permission list each time; checkPermissions asks the system only for the
     * ones not yet granted.
     */
    private void request_permissions()
    {
        List<String> requestedPermissions = new ArrayList<>();

        requestedPermissions.add(android.Manifest.permission.INTERNET);
        requestedPermissions.add(android.Manifest.permission.CAMERA);
        requestedPermissions.add(android.Manifest.permission.RECORD_AUDIO);
        requestedPermissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        requestedPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        requestedPermissions.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
        requestedPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestedPermissions.add(android.Manifest.permission.GET_ACCOUNTS);
        requestedPermissions.add(android.Manifest.permission.WAKE_LOCK);

        if (checkPermissions(requestedPermissions, MY_PERMISSIONS_REQUESTS)) new SwVerUpdate(swVerUpdate_listener).execute();
    }

    /**
     * Returns true only when every listed permission is already granted; otherwise it requests the
     * missing ones and returns false, and the result arrives later in onRequestPermissionsResult
     * under requestCODE.
     */
    private boolean checkPermissions(List<String> permissions, int requestCODE)
    {
        List<String> permissionsNotGranted = new ArrayList<>();

        for (String permission: permissions)
        {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                permissionsNotGranted.add(permission);
        }

        if (!permissionsNotGranted.isEmpty())
        {
            ActivityCompat.requestPermissions(this, permissionsNotGranted.toArray(new String[permissionsNotGranted.size()]), requestCODE);
            return false;
        }

        return true;
    }

    private interface AdjustLogin_listener
    {
        void onAdjustLogin(int logged_in);
    }

    /**
     * Asks the server whether the stored user id is still logged in and turns the reply into the
     * code read by onAdjustLogin.
     */
    private class AdjustLogin extends AsyncTask<Void, Void, Integer>
    {
        private AdjustLogin_listener listener;

        private AdjustLogin(AdjustLogin_listener listener) { this.listener = listener; }

        /**
         * Result codes: 0 with no stored id, no request made; the server's loggedin value when res
         * is 0, also saved to prefs; 2 or 3 passed through for res 2 or 3; -1 for res 1, any other
         * res, a null reply or bad JSON.
         */
        @SuppressLint("CommitPrefEdits")
		@Override
        protected Integer doInBackground(Void... params)
        {
            SharedPreferences prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
            String id = prefs.getString("id", "");

            if (!id.isEmpty())
            {
	            List<Pair<String, String>> param = new ArrayList<>();
	            param.add(new Pair<>("id", id));
	            JSONObject json = ServerRequest.getJSONFromUrl(Screen001.this.getApplicationContext(), "get_loggedin", param);
	            param.clear();

	            if (json != null)
	            {
		            int loggedin;

		            try
		            {
			            int res = json.getInt("res");
			            switch (res)
			            {
				            // Only this branch writes "loggedin" to prefs, with commit() so the
				            // value is stored before the result is returned.
				            case 0: loggedin = json.getInt("loggedin");
								prefs.edit().putInt("loggedin", loggedin).commit();
								return loggedin;

				            case 2:
				            	return 2;

							case 3:
								return 3;

							case 1: return -1;
			            }
		            }
		            catch (JSONException e)
		            {
			            return -1;
		            }
	            }
            }
            else return 0;

	        return -1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            if (listener != null) listener.onAdjustLogin(result);
        }
    }
    
    private interface SwVerUpdate_listener
    {
        void onSwVerUpdate(int update);
    }

    /**
     * Compares this install's version code with the server's minimum and records the GCM sender id
     * the server returns.
     */
    private class SwVerUpdate extends AsyncTask<Void, Void, Integer>
    {
        private SwVerUpdate_listener listener;

        private SwVerUpdate(SwVerUpdate_listener listener) { this.listener = listener; }

        @Override
        protected Integer doInBackground(Void... params)
        {
            SharedPreferences prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);

            // 99 is the error result for a missing package info, a null reply, a non-zero res or
            // bad JSON.
            int sw_ver = 0;
            int device_version = 0;

            try
            {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                device_version = pInfo.versionCode;
            }
            catch (Exception e)
            {
                return 99;
            }

            // Read db version.
            List<Pair<String, String>> param = new ArrayList<>();
            JSONObject json = ServerRequest.getJSONFromUrl(Screen001.this.getApplicationContext(), "version", param);
            param.clear();

            if (json != null)
            {
                try
                {
                    int res = json.getInt("res");

                    switch (res)
                    {
                        case 0: sw_ver = json.getInt("sw_ver");
                                // The sender id is stored in AppVar here and read later by RegGcm,
                                // so registration depends on this task having succeeded first.
                                AppVar.set_gcm_sender_id(json.getString("gcmsid"));
                                break;

                        default: return 99;
                    }
                }
                catch (JSONException e)
                {
                    return 99;
                }

                int update;

                // Example: server sw_ver 40, device 42, stored 41 gives 1 and stores 42; a second
                // launch then gives 0. Device 39 gives 2 and stores nothing.
                if (device_version >= sw_ver)
                {
	                int prev_version = prefs.getInt("sw_ver", 0);
	                prefs.edit().putInt("sw_ver", device_version).apply();
	                update = (device_version > prev_version) ? 1 : 0;
                }
                else update = 2;

                return update;
            }

            return 99;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            if (listener != null)
            {
	            listener.onSwVerUpdate(result);
            }
        }
    }

    /**
     * Sets up the intro pager, its dot indicator and the skip and website buttons; the intro ends
     * only through the skip button.
     */
    private void setup_buttons()
    {
        final TextView skipButton = findViewById(R.id.skipButton);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                skipButton.setEnabled(false);
                // Marks the intro as seen, then joins the main chain at GCM registration; the
                // button is disabled first so a second tap cannot start a second registration.
                prefs.edit().putBoolean("intro", true).apply();
                register_gcm();
            }
        });

		// The website button starts hidden and appears only on the last intro page.
		final Button webpageButton = findViewById(R.id.webpageButton);
        webpageButton.setVisibility(View.GONE);
        webpageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
	            // Sets org_screen to 1 before leaving for the browser, as the other exits from
	            // this screen also do.
	            Uri uri = Uri.parse("http://" + getResources().getString(R.string.website));
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            ((AppVar)getApplicationContext()).set_org_screen(1);
				startActivity(intent);
            }
        });
        
        // Resets the tracked position so updateCircles starts from the first page, whose dot
        // setupCircles draws as selected.
        prev = 0;

        if (introPages > 1)
        {
            findViewById(R.id.circles).setVisibility(View.VISIBLE);
            setupCircles(introPages);
        }
        else findViewById(R.id.circles).setVisibility(View.GONE);

        final ViewPager viewPager = findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(3);
	    IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), introUrl, introPages);
        viewPager.setAdapter(introPagerAdapter);
        findViewById(R.id.introTouch).setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override public void onPageScrollStateChanged(int state) { }
            @Override public void onPageSelected(int position) { }
            // Runs on every scroll step with the leftmost visible page; updateCircles does nothing
            // while the position equals prev, so the dots move once per page change.
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                if (introPages > 1) updateCircles(introPages, position, prev);
                prev = position;
                // On the last page (position introPages-1) the website button shows and the skip
                // button gets the R.string.cont text; on any other page it shows R.string.skip.
                if (position==introPages-1)
                {
                    webpageButton.setVisibility(View.VISIBLE);
	                skipButton.setText(getResources().getString(R.string.cont));
                }
                else
                {
                    webpageButton.setVisibility(View.GONE);
	                skipButton.setText(getResources().getString(R.string.skip));
                }
            }
        });
    }

    /**
     * Fills the indicator with one dot per page, the first drawn as selected; with a count of 1 or
     * less it hides the layout instead.
     */
    private void setupCircles(int count)
    {
        ImageViewSquare iv;
        ViewGroup layout = findViewById(R.id.circles);

        if (count > 1)
        {
            // Clears old dots first so calling this again does not add a second set.
            layout.removeAllViewsInLayout();

            for (int i=0; i<count; i++)
            {
                iv = new ImageViewSquare(this);
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setImageResource(i==0 ? R.drawable.dot_1 : R.drawable.dot_0);
                layout.addView(iv);
            }
        }
        else layout.setVisibility(View.GONE);
    }

    /**
     * Moves the one selected dot by removing a plain dot from one side and inserting a fresh one
     * on the other, rather than redrawing every image.
     */
    private void updateCircles(int count, int select, int prev)
    {
        ViewGroup layout = findViewById(R.id.circles);
        ImageViewSquare iv = new ImageViewSquare(this);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setImageResource(R.drawable.dot_0);

        // Moving back, example count 3, prev 1, select 0: removing index 0 from [o,S,o] gives
        // [S,o], and adding at 2 gives [S,o,o].
        if (prev > select)
        {
            layout.removeViewAt(select);
            layout.addView(iv, count-1);
        }

        // Moving forward, example count 3, prev 0, select 1: removing index 2 from [S,o,o] gives
        // [S,o], and adding at 0 gives [o,S,o].
        if (prev < select)
        {
            layout.removeViewAt(count-1);
            layout.addView(iv, select-1);
        }
    }

    /**
     * Returns 0 when Play services is available, 1 when a recovery dialog is now showing and will
     * finish this screen on dismiss, or -1 when the error cannot be recovered.
     */
    private int checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS )
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                Dialog googleDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST);

                googleDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override public void onDismiss(DialogInterface dialog)
                    {
                        finish();
                    }
                });

                googleDialog.show();
                return 1;
            }

            return -1;
        }

        return 0;
    }

    private interface RegGcm_listener
    {
        void onRegGcm(boolean result);
    }

    /**
     * Disables chat until registration succeeds; only send_phonedata turns it back on.
     */
    private void register_gcm()
    {
        prefs.edit().putBoolean("chat_enabled", false).apply();

        switch (checkPlayServices())
        {
            case  0: new RegGcm(regGcm_listener).execute();
                     break;

            case  1: // Play services error dialog is showing
                     break;

            // Case -1 shows the service error and then falls through to the empty default.
            case -1: service_error();

            default: break;
        }
    }

    /**
     * Registers with GCM and, when a user id is stored, sends the registration id and device
     * details to the server.
     */
    private class RegGcm extends AsyncTask<Void,Void,Boolean>
    {
        private RegGcm_listener listener;

        private RegGcm(RegGcm_listener listener) { this.listener = listener; }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            Context context = getApplicationContext();

            try
            {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                // With no sender id from the version check the task returns false.
                String sender_id = AppVar.get_gcm_sender_id();
                if (sender_id != null)
                {
                    String reg_id = gcm.register(sender_id);
                    String my_id = prefs.getString("id", "");

                    // With no stored user id or no registration id the task reports success
                    // without contacting the server, so logged-out users still reach
                    // send_phonedata.
                    if (my_id.isEmpty() || reg_id == null) return true;

                    List<Pair<String, String>> param = new ArrayList<>();
                    param.add(new Pair<>("id", my_id));
                    param.add(new Pair<>("gcmid", reg_id));
                    param.add(new Pair<>("manuf", android.os.Build.MANUFACTURER));
                    param.add(new Pair<>("model", android.os.Build.MODEL));
                    param.add(new Pair<>("serial", android.os.Build.SERIAL));
                    JSONObject json = ServerRequest.getJSONFromUrl(Screen001.this.getApplicationContext(), "set_gcmid", param);
                    param.clear();

                    // Success here requires res 0 from the server; a null reply, another res or
                    // bad JSON all end in the false result below.
                    if (json != null) try { if (json.getInt("res")==0) return true; } catch (JSONException e) { }
                }
            }
            catch (IOException e) { }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Passes the result to the activity's registration listener.
            if (listener != null) Screen001.this.regGcm_listener.onRegGcm(result);
        }
    }

    /**
     * Shows the GCM error dialog; dismissing it finishes the activity.
     */
    private void service_error()
    {
        DialogCustom dialog = new DialogCustom(this, getResources().getString(R.string.error), getResources().getString(R.string.gcmserviceerror), null);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override public void onDismiss(DialogInterface dialog)
            {
                finish();
            }
        });
    }

    private interface DelUserPrefs_listener
    {
        void onDelUserPrefs(boolean result);
    }

    /**
     * Logs the user out: unless the logout was forced it deletes local phone data and tells the
     * server loggedin=0, then hands the execute argument back unchanged.
     */
    private class DelUserPrefs extends AsyncTask<Boolean, Void, Boolean>
    {
        private DelUserPrefs_listener listener;

        private DelUserPrefs(DelUserPrefs_listener listener) { this.listener = listener; }

        @Override
        protected Boolean doInBackground(Boolean... params)
        {
            // The server reply is not checked, so the listener runs the same way whether or not
            // the request succeeded.
            if (!forcedLogout)
            {
	            String my_id = prefs.getString("id", "");

	            ClearFiles.clearPhoneData(Screen001.this.getApplicationContext());

	            List<Pair<String, String>> param = new ArrayList<>();
	            param.add(new Pair<>("id", my_id));
	            param.add(new Pair<>("loggedin", "0"));
	            ServerRequest.getJSONFromUrl(Screen001.this.getApplicationContext(), "put_loggedin", param);
	            param.clear();
            }

            // Only the first argument is read, so every execute call must pass exactly one
            // Boolean.
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (listener != null) Screen001.this.delUserPrefs_listener.onDelUserPrefs(result);
        }
    }

    /**
     * End of the chain: re-enables chat, then either enters the app or, for a user who is not
     * logged in, logs out without a restart.
     */
    private void send_phonedata()
    {
	    SharedPreferences prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
	    prefs.edit().putBoolean("chat_enabled", true).apply();

	    // A logged-in user gets the background phone data service and the main menu; a logged-out
	    // user goes through DelUserPrefs(false) to the login screen.
	    if (isLoggedIn)
        {
            appState.set_org_screen(1);
            startService(new Intent(getApplicationContext(), IntentService_PhoneData.class));

            if (isResumed) startActivity(new Intent(this, MainMenuActivity.class));
            finish();
        }
        else new DelUserPrefs(delUserPrefs_listener).execute(false);
    }

    /**
     * Shows the server error dialog under the app name; dismissing it finishes the activity.
     */
    private void server_error()
    {
        DialogCustom dialog = new DialogCustom(this, getResources().getString(R.string.app_name), getResources().getString(R.string.server_error), null);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override public void onDismiss(DialogInterface dialog)
            {
                finish();
            }
        });
    }

    @Override
    public void onResume()
    {
        // Set before super so callbacks that run during resume already see the activity as active.
        isResumed = true;
        super.onResume();
        appState.set_game_screen(1);
    }

    @Override
    public void onPause()
    {
        isResumed = false;
        super.onPause();
        // Re-enables the website button whenever the screen is paused.
        findViewById(R.id.webpageButton).setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
    {
	    // Saves org_screen so onCreate can restore it into AppVar after the activity is recreated.
	    savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
	    super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Back does nothing here; the user leaves this screen only through the chain, a dialog or the
     * intro buttons.
     */
    @SuppressWarnings("EmptyMethod")
	@Override
    public void onBackPressed() { }
}
