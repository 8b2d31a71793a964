/*
 * Turns an uncaught exception into a text report, writes it to a private file, then reads the file
 * back and sends it to the server. The report holds the throwable, its stack frames and one level
 * of cause. It is sent with device details, values held in the AppVar application object and every
 * stored preference. If the server's answer marks failure, a mail chooser carrying the same data
 * is opened instead, and the file is deleted either way. Last, the exception goes to the handler
 * that was the default when this object was built, so the usual crash handling still happens
 * afterwards.
 */
package com.evvenex.dating.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.database.ServerRequest;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TopExceptionHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Captured in the constructor, so an instance must be built before it is installed as the
     * default, or it would capture itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Supplies file access, preferences, resources and the context for starting the mail chooser.
     */
    private Activity activity;

    public TopExceptionHandler(Activity activity)
    {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        // Each frame is indented four spaces under the throwable's own toString line.
        StackTraceElement[] stackTrace = e.getStackTrace();
        String report = e.toString() + "\n\n";
        report += "--------- Stack trace ---------\n";
        for (StackTraceElement element : stackTrace)
        {
            report += "    " + element.toString() + "\n";
        }
        report += "-------------------------------\n\n";

        // The underlying exception, if any, is found with getCause
        report += "------------ Cause ------------\n";
        // Only the direct cause is reported; the cause's own cause is not followed. When there is
        // no cause, the section markers are still written around an empty section.
        Throwable cause = e.getCause();
        if (cause != null)
        {
            report += cause.toString() + "\n\n";
            stackTrace = cause.getStackTrace();
            for (StackTraceElement element : stackTrace)
            {
                report += "    " + element.toString() + "\n";
            }
        }
        report += "-------------------------------\n\n";

        // Sending depends on this flag because sendDataToServer reads the report back from the
        // file instead of taking the string.
        boolean file_ok = true;
        try
        {
            // MODE_PRIVATE replaces any earlier stack.trace, so only the latest crash is kept.
            FileOutputStream trace = activity.openFileOutput("stack.trace", Context.MODE_PRIVATE);
            trace.write(report.getBytes());
            trace.close();
        }
        catch (IOException ioe)
        {
            file_ok = false;
        }
        // Runs on the crashing thread and finishes before the default handler is called.
        if (file_ok) sendDataToServer(activity);

        defaultHandler.uncaughtException(t, e);
    }

    private void sendDataToServer(Activity activity)
    {
        String trace = "";
        boolean file_ok = true;
        // Read from the /data/data/<package name>/files directory
        try
        {
            // Each line gets its newline back, so the text read ends with a newline.
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(activity.openFileInput("stack.trace")));
            String inputString;
            while ((inputString = inputReader.readLine()) != null)
            {
                trace += inputString + "\n";
            }
            inputReader.close();
        }
        catch (Exception e)
        {
            file_ok = false;
        }

        // If the read fails, nothing is sent and the file is left in place.
        if (file_ok)
        {
            // The application object must be an AppVar; the getters below read its current screen
            // and selection state.
            AppVar appState = (AppVar) activity.getApplicationContext();
            SharedPreferences prefs = activity.getSharedPreferences("AppPref", Context.MODE_PRIVATE);
            // Stays 0 when the package lookup fails.
            int software_version = 0;
            try
            {
                software_version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            }
            catch (PackageManager.NameNotFoundException ignored)
            {
            }
            // Produces an ISO-8601 UTC timestamp, with the Z added as a literal after the
            // milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String currentDate = sdf.format(new Date());
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

            JSONObject jsonG = new JSONObject();

            // Numbers and booleans are stored as strings. A JSONException stops filling at the
            // failing key but keeps the entries already put.
            try
            {
                jsonG.put("id", prefs.getString("id", "????"));
                jsonG.put("manuf", Build.MANUFACTURER);
                jsonG.put("model", Build.MODEL);
                jsonG.put("serial", Build.SERIAL);
                jsonG.put("rel", Build.VERSION.RELEASE);
                jsonG.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
                jsonG.put("sizex", String.valueOf(metrics.widthPixels));
                jsonG.put("sizey", String.valueOf(metrics.heightPixels));
                jsonG.put("dens", String.valueOf(metrics.density));
                jsonG.put("sw_ver", String.valueOf(software_version));
                jsonG.put("finished_loading", Boolean.toString(appState.get_finished_loading()));
                jsonG.put("pict", Boolean.toString(appState.get_pict()));
                jsonG.put("game_screen", Integer.toString(appState.get_game_screen()));
                jsonG.put("org_screen", Integer.toString(appState.get_org_screen()));
                jsonG.put("chal", Integer.toString(appState.get_chal()));
                jsonG.put("item", Integer.toString(appState.get_item()));
                jsonG.put("selection", Integer.toString(appState.get_selection()));
                jsonG.put("tile", Integer.toString(appState.get_tile()));
                // Null values are replaced with "<NULL>" because org.json removes a key when put
                // is given null, so every key stays in the report.
                jsonG.put("json_060", jsonString(appState.get_json_060()));
                jsonG.put("json_object", jsonString(appState.get_json_object()));
                jsonG.put("json_object2", jsonString(appState.get_json_object2()));
                jsonG.put("chid_index", regularString(appState.get_chid_index()));
                jsonG.put("contactid", regularString(appState.get_contactid()));
                jsonG.put("cid", regularString(appState.get_cid()));
                jsonG.put("contactname", regularString(appState.get_contactname()));
                jsonG.put("id_index", regularString(appState.get_id_index()));
                jsonG.put("note", regularString(appState.get_note()));
                jsonG.put("text", regularString(appState.get_text()));
            }
            catch (JSONException ignored)
            {
            }

            // Plain-text copy of the preferences, used only in the mail body.
            String trace_prefs = "";
            Map<String, ?> allEntries = prefs.getAll();
            JSONObject prefsJson = new JSONObject();
            try
            {
                for (Map.Entry<String, ?> entry : allEntries.entrySet())
                {
                    // Every value is stringified, so ints, booleans and string sets all arrive as
                    // text.
                    prefsJson.put(entry.getKey(), entry.getValue().toString());
                    trace_prefs += entry.getKey() + ": " + entry.getValue().toString() + "\n";
                }
            }
            catch (JSONException ignored)
            {
            }

            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", prefs.getString("id", "????")));
            params.add(new Pair<>("globs", jsonString(jsonG)));
            params.add(new Pair<>("prefs", jsonString(prefsJson)));
            params.add(new Pair<>("repdate", currentDate));
            params.add(new Pair<>("report", trace));

            // A null response leaves result_ok true, so the mail fallback opens only when the
            // server returns res == 1 or a res that can't be read as an int.
            JSONObject json = ServerRequest.getJSON(activity, "crashreport", params);
            boolean result_ok = true;
            if (json != null)
            {
                try
                {
                    if (json.getInt("res") == 1)
                    {
                        result_ok = false;
                    }
                }
                catch (JSONException ignored)
                {
                    result_ok = false;
                }
            }
            if (!result_ok)
            {
                // Appends the globals JSON and the preference lines to the stack trace, so the
                // mail holds everything the request carried.
                trace += "------ GETs ------\n" + jsonG.toString() + "-----------------\n\n";
                trace += "------ PREFs -----\n" + trace_prefs + "-----------------\n\n";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String subject = "Error report";
                String body = "Mail this to reports@crashdesk.example: " + "\n" + trace + "\n";
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@crashdesk.example"});
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.setType("message/rfc822");
                activity.startActivity(Intent.createChooser(sendIntent, "Title:"));
            }
            // Deleted whether or not the send succeeded, so the same report is never offered
            // twice.
            activity.deleteFile("stack.trace");
        }
    }

    /**
     * Never throws. It returns "<NULL>" for null, the JSON text normally, or "<invalidJSON>" if
     * toString fails.
     */
    private String jsonString(JSONObject json)
    {
        String v = "<invalidJSON>";
        try
        {
            v = (json == null) ? "<NULL>" : json.toString();
        }
        catch (Exception ignored)
        {
        }
        return v;
    }

    /**
     * Null-safe passthrough, marking null the same way as jsonString.
     */
    private String regularString(String v)
    {
        return (v == null) ? "<NULL>" : v;
    }
}
