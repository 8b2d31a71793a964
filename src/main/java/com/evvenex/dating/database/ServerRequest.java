/*
 * Sends POST requests to the app server over HTTPS and turns each reply into a JSONObject.
 * getJSONFromUrl makes the network call on the calling thread and is used by both task-based entry
 * points. getJSON runs it inside a Request task but waits for the result. getJSON2 runs it inside
 * a JSONRequest task and posts the reply, tagged with its command name, on MyBus. The host and
 * port come from AppVar.
 */
package com.evvenex.dating.database;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.Connectivity;
import com.evvenex.dating.help.MyBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest extends Application {

  // Get request in background as an AsyncTask
  public static void getJSON2(final Context context, final String command, final List<Pair<String, String>> params) {
    // Returns at once; the reply, or {"res":1} when offline, is delivered later as an
    // AsyncJSONRequestEvent tagged with command.
    new JSONRequest(context, command, params).execute();
  }

  // getJSONFromUrl is used by getJSON and it does the actual network call to the server
  public static JSONObject getJSONFromUrl(final Context context, final String command, final List<Pair<String, String>> params) {
    JSONObject jobj = null;
    // Returns null without touching the network when offline; any URL, I/O or parse failure below
    // also ends in null.
    if (!Connectivity.isConnected(context)) {
      return null;
    }
    try {
      URL url = new URL("https://" + AppVar.get_ip_address() + ":" + Integer.toString(AppVar.get_ssl_port()) + "/" + command);
      HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
      // A read that waits longer than 4000 ms throws, and the I/O catch turns that into a null
      // result.
      urlConnection.setReadTimeout(4000);
      urlConnection.setDoOutput(true);
      urlConnection.setRequestMethod("POST");
      OutputStreamWriter os = new OutputStreamWriter(urlConnection.getOutputStream());
      // The parameters go in the request body as form-encoded text.
      String query = getQuery(params);
      os.write(query);
      os.close();

      // response
      InputStream is = urlConnection.getInputStream();
      InputStreamReader isr = new InputStreamReader(is, "utf-8");
      try {
        BufferedReader reader = new BufferedReader(isr, 8);
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
          // readLine strips line endings, so a newline is put back after each line before the text
          // is parsed.
          sb.append(line).append("\n");
        }
        is.close();

        String json = sb.toString();
        Log.d("p2d-network", json);

        try {
          jobj = new JSONObject(json);
        } catch (JSONException ignored) {
        }
      } catch (Exception ignored) {  }
    } catch (MalformedURLException ignored) { }
     catch (IOException ignored) { }
    return jobj;
  }

  /**
   * Joins the pairs as key=value with & between them and URL-encodes both parts in UTF-8. A null
   * value is left empty, so [(id, "a b"), (x, null)] gives id=a+b&x=.
   */
  private static String getQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    for (Pair<String, String> param : params) {
      if (first) { first = false; }
      else { result.append("&");  }
      result.append(URLEncoder.encode(param.first, "UTF-8"));
      result.append("=");
      if (param.second != null) { result.append(URLEncoder.encode(param.second, "UTF-8")); }
    }
    return result.toString();
  }


  /**
   * Blocks the calling thread until the request task finishes. Returns {"res":1} when offline, and
   * null on interruption or a failed request.
   */
  public static JSONObject getJSON(final Context context, final String command, final List<Pair<String, String>> params) {
    JSONObject jobj = new JSONObject();
    if (!Connectivity.isConnected(context)) {
      try { jobj.put("res",1); }
      catch (JSONException ignored) { jobj = null; }
    } else {
      Params requestParams = new Params(command, params);
      Request request = new Request(context);
      try {
        jobj = request.execute(requestParams).get();
      } catch (InterruptedException | ExecutionException ignored) { }
    }
    return jobj;
  }

  /**
   * Wraps getJSONFromUrl in an AsyncTask for getJSON, which reads the result with get() instead of
   * in onPostExecute.
   */
  public static class Request extends android.os.AsyncTask<Params, String, JSONObject>  {
    private Context mContext;

    public Request(Context context) {
      mContext = context;
    }

    public JSONObject doInBackground(Params... args) {
      return ServerRequest.getJSONFromUrl(mContext, args[0].command, args[0].params);
    }

    public void onPostExecute(JSONObject json) { }
  }


  // Get request in background as an AsyncTask
  private static class JSONRequest extends android.os.AsyncTask<Void, String, JSONObject>  {
    private Context context;
    private Params param;
    private String command;

    /**
     * Keeps command in its own field so it can tag the bus event posted in onPostExecute.
     */
    public JSONRequest(Context context, String command, List<Pair<String, String>> params) {
      this.context = context;
      this.command = command;
      param = new Params(command, params);
    }

    public JSONObject doInBackground(Void... voids) {
      JSONObject jobj;
      // When offline, the task reports {"res":1} instead of the null that getJSONFromUrl would
      // give.
      if (!Connectivity.isConnected(context)) {
        jobj = new JSONObject();
        try { jobj.put("res",1); }
        catch (JSONException ignored) { }
      } else {
        jobj = ServerRequest.getJSONFromUrl(context, command, param.params);
      }
      return jobj;
    }

    public void onPostExecute(JSONObject json) {
      // Subscribers tell replies apart by command; json may be null when the request failed.
      MyBus.getInstance().post(new AsyncJSONRequestEvent(json, command));
    }
  }

  /**
   * Pairs a command with its parameter list so both can pass as one AsyncTask argument.
   */
  private static class Params {
    String command;
    List<Pair<String, String>> params;
    Params(String command, List<Pair<String, String>> params) {
      this.command = command;
      this.params = params;
    }
  }
}
