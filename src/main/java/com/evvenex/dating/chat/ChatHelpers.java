/*
 * Keeps each contact's chat as a JSON file at file_dir/<contact_id>/chat.json, holding one
 * "messages" array of {who, date, msg} objects capped at max_messages. save_chat_message reads the
 * file through loadChatFromFile, copies the existing messages, dropping the oldest when the cap is
 * reached, appends the new one and rewrites the whole file through saveChatToFile.
 * load_chat_messages reads the same file into a fixed-size ChatObjectText array, turning UTC dates
 * into local text and blanking the date on messages that follow too closely. Both paths reject a
 * contact id that is not a single path segment, and both create the folder and an empty file when
 * they are missing.
 */
package com.evvenex.dating.chat;

import com.evvenex.dating.GlobalVar;
import com.evvenex.dating.help.Helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * ----------------------------------------------
 *
 *    Helper functions for Chat
 *            Play To Date Project
 *
 * ----------------------------------------------
  */

public class ChatHelpers {

    /* Chat up to maximum count */
    private static final int max_messages = 100;

    /**
     * Top-level key of the message array, used for both reading and writing.
     */
    private static final String chat_messages = "messages";

    /* --------- Contact id must name a single folder inside file_dir ----------- */
    private static boolean isPlainName(String name) {
        // Rejects null, "", ".", "..", and any name with '/', '\' or NUL, so file_dir + "/" + name
        // stays one folder deep. For example, "abc" passes, while "../x" and "a/b" fail.
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /* --------- Load chat JSONObject from file ----------- */
    private static JSONObject loadChatFromFile(String contact_id, String file_dir) {

        // A rejected id returns null, the same result as an unreadable file, so save_chat_message
        // refuses to write.
        if ( !isPlainName(contact_id) ) {
            return null;
        }

        String dirname = file_dir + "/" + contact_id;
        JSONObject jsonObject = null;
        String filename = dirname + "/chat.json";

        try {
            File dir = new File(dirname);

            boolean result = true;
            // A first load for a new contact therefore leaves an empty folder and an empty
            // chat.json on disk.
            if ( !dir.exists() ) {
                result = dir.mkdirs();
            }
            if ( result ) {

                File file = new File(filename);
                if ( !file.exists() ) {
                    result = file.createNewFile();
                }

                if ( result ) {
                    InputStream is = new FileInputStream(file);

                    // The buffer is sized from available() and filled by a single read call.
                    int size = is.available();
                    byte[] buffer = new byte[size];

                    if (is.read(buffer) == -1) {
                        is.close();
                    } else {
                        // If close fails, the bytes already read are discarded and the method
                        // returns null.
                        boolean fileclose = true;
                        try {
                            is.close();
                        } catch (IOException e) {
                            fileclose = false;
                        }
                        if (fileclose) {
                            String json_data = new String(buffer, "UTF-8");
                            jsonObject = new JSONObject();
                            // A freshly created, empty chat.json, or content that fails to parse,
                            // gives an empty JSONObject. Callers then treat it like a chat with no
                            // messages. Only a file that cannot be read gives null.
                            if (!json_data.equalsIgnoreCase("")) {
                                try {
                                    jsonObject = new JSONObject(json_data);
                                } catch (JSONException ignore) {
                                }
                            }
                        }
                    }
                }
            }

        } catch (IOException ignored) {}

        // Returns null for a rejected id, a failed mkdirs or createNewFile, an IOException or a
        // failed close, and a JSONObject otherwise.
        return jsonObject;
    }

    /* --------- Save chat JSONObject to file ----------- */
    public static boolean saveChatToFile(String contact_id, String file_dir, JSONObject chat_json) {

        if ( !isPlainName(contact_id) ) {
            return false;
        }

        String dirname = file_dir + "/" + contact_id;
        String filename = dirname + "/chat.json";
        // result becomes false if mkdirs or createNewFile reports failure or any IOException is
        // thrown; otherwise it stays true.
        boolean result = true;

        try {

            File dir = new File(dirname);

            if ( !dir.exists() ) {
                result = dir.mkdirs();
            }
            if ( result ) {

                File file = new File(filename);
                if ( !file.exists() ) {
                    result = file.createNewFile();
                }

                if ( result ) {
                    // The whole chat is serialized and FileWriter truncates the file, so every
                    // save replaces the file instead of appending to it.
                    String str = chat_json.toString();
                    FileWriter writer = new FileWriter(filename);
                    writer.write(str);
                    writer.flush();
                    writer.close();
                }
            }
        } catch ( IOException ignore ) {
            result = false;
        }

        return result;
    }

    /* ------------ save_chat_message ---------------- */
    public static boolean save_chat_message (String contact_id, String file_dir,
                               int new_who, String new_date, String new_msg) {

        JSONObject json = loadChatFromFile(contact_id, file_dir);
        // A chat that could not be read is kept as it is; saving would overwrite it.
        if ( json == null ) {
            return false;
        }

        // Only the "messages" array is carried into new_json, so any other top-level keys from the
        // old file are not written back.
        JSONObject new_json = new JSONObject();
        JSONArray new_messages = new JSONArray();

        JSONObject new_obj = new JSONObject();

        boolean result = true;

        // An empty chat starts a fresh list. A missing or malformed "messages" array is also
        // treated as empty, because exceptions are ignored.
        if ( json.length() > 0 ) {
            try {
                JSONArray messages = json.getJSONArray(chat_messages);
                int j=0;
                int nb_msg = messages.length();
                // This keeps the cap. With 100 stored messages, j becomes 1, indices 1 to 99 (99
                // messages) are copied, and the appended one brings the count back to 100.
                if ( nb_msg == max_messages ) {
                    j = 1;
                }
                for ( int i=j; i<nb_msg; i++ ) {
                    new_messages.put(messages.get(i));
                }
            } catch (Exception ignored) {}
        }

        try {
            // These keys must match the "who", "date" and "msg" keys that load_chat_messages
            // reads.
            new_obj.put("who", new_who);
            new_obj.put("date", new_date);
            new_obj.put("msg", new_msg);

            new_messages.put(new_obj);
            new_json.put(chat_messages, new_messages);

        } catch (JSONException | NullPointerException ignore) {
            result = false;
        }

        if ( result ) {
            result = saveChatToFile(contact_id, file_dir, new_json);
        }

        return result;
    }

    /* --------- load_chat_messages ---------*/
    public static ChatObjectText[] load_chat_messages(String contact_id, String file_dir, boolean is24h) {

        // The array always has max_messages slots, and slots after the last message stay null, so
        // callers must stop at or skip nulls.
        ChatObjectText[] values = new ChatObjectText[max_messages];

        JSONObject json = loadChatFromFile(contact_id, file_dir);
        String last_message_date = "";
        String last_label_date = "";

        // A null or empty chat returns an array of nulls.
        if (json != null  && json.length() > 0 ) {

            try {
                JSONArray messages = json.getJSONArray(chat_messages);
                for ( int i=0; i < messages.length(); i++ ) {

                    // The first message always gets a date label. A later message keeps its label
                    // only if isTimeDifference holds against both the previous message and the
                    // last labelled one. For example, with A, B and C close together and D far
                    // later, A is labelled, B and C are blank, and D is labelled.
                    String message_date = messages.getJSONObject(i).getString("date");
                    String date = Helpers.getLocalTimeFromUTC(message_date, is24h, "EEE, dd MMM, h:mm", "EEE, MMM dd, h:mma");
                    if ( i > 0 ) {
                        if ((Helpers.isTimeDifference(message_date, last_message_date, GlobalVar.min_time_diff))
                            && (Helpers.isTimeDifference(message_date, last_label_date, GlobalVar.min_time_diff))) {
                            last_label_date = message_date;
                        } else {
                            date = "";
                        }
                    } else {
                        last_label_date = message_date;
                    }

                    values[i] = new ChatObjectText(
                            messages.getJSONObject(i).getInt("who"),
                            date,
                            messages.getJSONObject(i).getString("msg"));
                    // This is updated for every message, labelled or not, so the check above
                    // always compares with the message just before.
                    last_message_date = message_date;
                }
            } catch (Exception ignored) {}
        }

        return values;
    }
}
