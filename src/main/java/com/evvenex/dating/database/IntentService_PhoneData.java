/*
 * Reports device and app details for the stored user to the server in a phonedata request. The
 * user id comes from the AppPref shared preferences rather than from the intent, and nothing is
 * sent when that id is absent or empty. Manufacturer, model, serial, OS release and SDK level come
 * from Build, and screen width, height and density come from the display metrics. The app's
 * version code comes from the package manager.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class IntentService_PhoneData  extends IntentService {

    public IntentService_PhoneData() {
        super("PhoneDataIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String my_id;
        String s_manufacturer;
        String s_model;
        String s_serial;
        String s_software_ver;
        String s_os_ver;
        String s_os_sdk_ver;
        String s_x_size;
        String s_y_size;
        String s_density;

        SharedPreferences prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
        my_id = prefs.getString("id","");

        // An empty id, which is also the default when the key is missing, skips the whole report.
        if (!my_id.isEmpty()) {

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            s_manufacturer = Build.MANUFACTURER;
            s_model = Build.MODEL;
            s_serial = Build.SERIAL;
            s_os_ver = Build.VERSION.RELEASE;
            s_os_sdk_ver = String.valueOf(Build.VERSION.SDK_INT);
            // Width and height are pixel counts and density is the display scale factor, and all
            // three are sent as decimal strings.
            s_x_size = String.valueOf(metrics.widthPixels);
            s_y_size = String.valueOf(metrics.heightPixels);
            s_density = String.valueOf(metrics.density);
            int software_version = 0;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                software_version = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            s_software_ver = String.valueOf(software_version);

            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<String, String>("id", my_id));
            params.add(new Pair<String, String>("manuf", s_manufacturer));
            params.add(new Pair<String, String>("model", s_model));
            params.add(new Pair<String, String>("serial", s_serial));
            params.add(new Pair<String, String>("rel", s_os_ver));
            params.add(new Pair<String, String>("sdk", s_os_sdk_ver));
            params.add(new Pair<String, String>("sizex", s_x_size));
            params.add(new Pair<String, String>("sizey", s_y_size));
            params.add(new Pair<String, String>("dens", s_density));
            params.add(new Pair<String, String>("sw_ver", s_software_ver));
            ServerRequest.getJSONFromUrl(getApplicationContext(), "phonedata", params);
        }
    }
}
