/*
 * Resets the app's local state and reports the login state. clearPhoneData deletes everything
 * under the app's files directory and empties the "AppPref" preferences, then writes back only the
 * intro flag, a logged-out marker and the stored software version. userIsLoggedIn reads the
 * application object first, then that same preference key, so after a clear it reports false
 * unless the game screen is in range.
 */
package com.evvenex.dating.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evvenex.dating.AppVar;

// ---------------------------------------------------------------------------------------------
// clear all phone data to startover

public class ClearFiles {
    @SuppressLint("CommitPrefEdits")
    public static void clearPhoneData(Context context) {
        SharedPreferences appPrefs;
        SharedPreferences.Editor prefsEditor;
        int savedVersion;

        appPrefs = context.getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        // The software version survives the wipe. If none is stored (0), the package versionCode
        // is used instead, and a failed lookup leaves it at 0.
        savedVersion = appPrefs.getInt("sw_ver", 0);
        if (savedVersion == 0) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                savedVersion = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // delete files
        FileFunctions.DeleteRecursively((new ContextWrapper(context)).getFilesDir());
        // reset pref file
        prefsEditor = appPrefs.edit();
        prefsEditor.clear().commit();
        // The clear was committed on its own, so these three keys are all the file holds
        // afterwards, and "loggedin" 0 reads as logged out.
        prefsEditor.putBoolean("intro", true);
        prefsEditor.putInt("loggedin", 0);
        prefsEditor.putInt("sw_ver", savedVersion);
        prefsEditor.commit();
    }

    // ---------------------------------------------------------------------------------------------
    // check if user is logged in
    public static boolean userIsLoggedIn(Context context) {
        // game screen number between 130 and 149
        int game_screen = ((AppVar) context).get_game_screen();
        // The context is cast straight to AppVar, so callers must pass the application object
        // itself. Screens 130 to 149 count as logged in whatever the preference says.
        if (game_screen >= 130 && game_screen <= 149)
            return true;
        // get saved pref loggedin
        SharedPreferences appPrefs;
        appPrefs = context.getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        // A missing key reads as 0, so a fresh or cleared install counts as logged out.
        return   appPrefs.getInt("loggedin", 0) != 0;  // false if 0
    }
}
