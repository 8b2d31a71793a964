/*
 * Entry screen offering login, registration and password reset, each opened as a separate activity
 * with an empty "email" extra. Every time the activity starts, it requests whichever permissions
 * from a fixed set are not yet granted. If the user refuses, a dialog either repeats the request
 * or, when the system will no longer prompt, opens the app's settings page and closes this screen.
 * It stays registered with the app-wide bus only while resumed.
 */
package com.evvenex.dating.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.R;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.MyBus;

import java.util.ArrayList;
import java.util.List;

public class LoginSignUpSplash extends AppCompatActivity {
    @BindView(R.id.btnOpenLogin)
    Button btnOpenLogin;
    @BindView(R.id.btnOpenRegister)
    Button btnOpenRegister;
    @BindView(R.id.btnOpenForgotPass)
    TextView btnOpenForgotPass;

    Context           context;
    SharedPreferences prefs;
    private AppVar appState;
    /**
     * Request code that ties requestPermissions to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUESTS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup_splash);
        ButterKnife.bind(this);
        prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        context = getApplicationContext();
        // The application object is cast to AppVar, so the app must declare AppVar as its
        // application class or this cast throws.
        appState = ((AppVar) getApplicationContext());


        btnOpenLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent screenIntent = new Intent(LoginSignUpSplash.this, S130_Login.class);
                screenIntent.putExtra("email", "");
                startActivity(screenIntent);
            }
        });
        btnOpenRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent screenIntent = new Intent(LoginSignUpSplash.this, S131_Register.class);
                screenIntent.putExtra("email", "");
                // Register and forgot-password record 130 through set_org_screen before starting,
                // while login does not.
                appState.set_org_screen(130);
                startActivity(screenIntent);
            }
        });
        btnOpenForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent screenIntent = new Intent(LoginSignUpSplash.this, S140_Password.class);
                screenIntent.putExtra("email", "");
                appState.set_org_screen(130);
                startActivity(screenIntent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running the check in onStart rather than onCreate repeats it whenever the screen becomes
        // visible again, such as when returning from the settings page.
        request_permissions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps each register matched by
        // exactly one unregister.
        MyBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    /**
     * Opens the system details screen for this package, where permissions can be granted by hand.
     * NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recent
     * apps list.
     */
    private void startAppSettingsConfigActivity() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    private void request_permissions() {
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
        checkPermissions(requestedPermissions, MY_PERMISSIONS_REQUESTS);
    }

    /**
     * Collects only the permissions not yet granted and requests them together in one system
     * dialog. Returns true when none were missing and false when a request was made. Permissions
     * granted at install time report as granted and are not requested.
     */
    private boolean checkPermissions(List<String> permissions, int requestCode) {
        boolean result = true;
        List<String> permissionsNotGranted = new ArrayList<>();
        for (String permission : permissions) {
            int permissionState = ContextCompat.checkSelfPermission(this, permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                // permission not granted
                permissionsNotGranted.add(permission);
            }
        }
        if (!permissionsNotGranted.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this, permissionsNotGranted.toArray(new String[permissionsNotGranted.size()]), requestCode);
            result = false;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUESTS: {
                boolean error = false;
                boolean neverAskAgain = false;
                String message = "";
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        error = true;
                        // shouldShowRequestPermissionRationale returns false once the user chose
                        // not to be asked again. Example: if CAMERA is denied normally and
                        // RECORD_AUDIO with "don't ask again", neverAskAgain becomes true and the
                        // dialog button reads "Settings".
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            neverAskAgain = true;
                        }
                    }
                }
                if (error) {
                    String btnText;
                    if (neverAskAgain) {
                        message = getString(R.string.permission_error_never_again);
                        btnText = "Settings";
                    } else {
                        message = getString(R.string.permission_error);
                        btnText = "OK";
                    }
                    // These values are copied into final locals because the anonymous listener can
                    // only capture effectively final values.
                    final boolean finalNeverAskAgain = neverAskAgain;
                    final String helptitle = getResources().getString(R.string.error);
                    final DialogCustom dialog = new DialogCustom(false, this, helptitle, message, btnText);
                    dialog.show();
                    dialog.setOnButtonPressListener(new DialogCustom.OnButtonPressListener() {
                        @Override
                        public void onDismissed() {
                        }

                        @Override
                        public void onButtonPressed() {
                            if (finalNeverAskAgain) {
                                // With "Settings" the app details page opens and this activity
                                // finishes. With "OK" the request runs again for whatever is still
                                // missing, and the dialog returns each time the user keeps
                                // refusing.
                                startAppSettingsConfigActivity();
                                finish();
                            } else {
                                request_permissions();
                            }
                        }
                    });
                }
                break;
            }
        }
    }
}
