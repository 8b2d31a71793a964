/*
 * Shows a one-to-one chat with a single contact and sends new messages and date invitations to
 * that contact through the server. On resume it deletes the local chat file and asks the server
 * for the chat. The results of that request and of chat sends arrive on the event bus in
 * onJSONTaskResult, which picks a handler by command name, and the handler rewrites the local file
 * and rebuilds the list from it. Dating fields (state, answer, new-date flag) come from the intent
 * or the saved state and can be changed by push messages, by the date-invite task and by the
 * server's chat reply. A DatingFragment or a WizardFragment can be hosted in the panel view.
 * onResume registers with the bus before requesting, and onPause unregisters again.
 */
package com.evvenex.dating.chat;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.GlobalVar;
import com.evvenex.dating.R;
import com.evvenex.dating.custom.MyEditText;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.fragments.DatingFragment;
import com.evvenex.dating.fragments.WizardFragment;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen260 extends CustomTitle implements View.OnTouchListener, View.OnClickListener, GcmIntentService.OnGcmReceivedListener,
        WizardFragment.OnEventListener, DatingFragment.OnEventListener {

    @BindView(R.id.ivProfilePicContact)
    CircleImageView ivProfilePicContact;
    @BindView(R.id.ivProfilePicMe)
    CircleImageView ivProfilePicMe;
    @BindView(R.id.tvUsernameContact)
    TextView tvUsernameContact;
    @BindView(R.id.tvUsernameMe)
    TextView tvUsernameMe;
    @BindView(R.id.btnInvOnDate)
    LinearLayout btnInvOnDate;
    @BindView(R.id.tool_bar)
    Toolbar toolbar;

    /**
     * Kept as a field so the anonymous listeners can load animations against this activity without
     * qualifying the outer class.
     */
    private final Context context = this;
    private MyEditText write;
    private ImageButton sendButton;
    private ListView listView;
    private ChatAdapterText adapter;
    /**
     * The same list object is refilled by update_chat_display and handed to each new adapter, so
     * it always holds exactly the messages last read from the chat file.
     */
    private ArrayList<ChatObjectText> lst = new ArrayList<>();
    SharedPreferences prefs;
    private int item_count;
    /**
     * Shared by send_chat_message, clear_chatnew and retrieve_chat_file, each of which clears it
     * before adding its own pairs.
     */
    private List<Pair<String, String>> params = new ArrayList<>();
    private int datingstate;
    private int datinganswer;
    private boolean newmsg;
    private boolean newdate;
    private int game;
    private int smstate;
    private String chatname;
    private String contact_id;
    private boolean sw_keyboard;
    private String file_dir;
    private GcmIntentService receiver;
    /**
     * Snapshot of datingstate taken when the dating panel opens; datingFinished compares against
     * it to detect a push that changed the state while the user was choosing.
     */
    int datingstate_on_open;
    AppVar appState;
    /**
     * Holds the text of the last message sent, because onSendGcm saves this field to the chat file
     * once the server confirms delivery.
     */
    String message;
    OnDateSent_Listener onDateSent_listener;
    boolean sendDateMessage;
    String dateMessageText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen260);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
        appState = ((AppVar) this.getApplicationContext());
        // A saved bundle takes priority over the launching intent, so a recreated screen keeps
        // dating values changed since launch; the "c_" keys must match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            chatname = savedInstanceState.getString("c_name");
            contact_id = savedInstanceState.getString("c_cid");
            datingstate = savedInstanceState.getInt("c_state");
            datinganswer = savedInstanceState.getInt("c_answer");
            newmsg = savedInstanceState.getBoolean("c_newmsg");
            newdate = savedInstanceState.getBoolean("c_newdate");
            game = savedInstanceState.getInt("c_game");
            smstate = savedInstanceState.getInt("c_smstate");
        } else {
            Intent intent = getIntent();
            chatname = intent.getStringExtra("name");
            contact_id = intent.getStringExtra("cid");
            // Missing intent extras default to 0 or false, so an intent without dating extras
            // starts in state 0 with no answer.
            datingstate = intent.getIntExtra("state", 0);
            datinganswer = intent.getIntExtra("answer", 0);
            newmsg = intent.getBooleanExtra("newmsg", false);
            newdate = intent.getBooleanExtra("newdate", false);
            game = intent.getIntExtra("game",0);
            smstate = intent.getIntExtra("smstate", 0);
        }

        file_dir = Helpers.fileDir(getApplicationContext());
        setup_buttons();

        if (!square) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            float d = dm.density;
            int h = (int) (d * 130);
            int w = h * 5 / 2;
            if (w > dm.widthPixels) {
                w = dm.widthPixels * 2 / 5;
            }
        }

        // Set Logged user picture and name
        prefs.getString("sname", "Me");
        tvUsernameMe.setText("You");
        String selfie = Helpers.fileDir(getApplicationContext()) + "/mypicture.jpg";
        Bitmap bitmap = BitmapFactory.decodeFile(selfie);
        // The rounded copy is what the view keeps, which is why the decoded original can be
        // recycled right away.
        if (bitmap != null) {
            ivProfilePicMe.setImageBitmap(MyBitmap.roundedBitmap(bitmap, 0));
            bitmap.recycle();
        }

        // Set contact picture and name
        Bitmap bm = BitmapFactory.decodeFile(file_dir + "/" + contact_id + "/mypicture.jpg");
        if (bm != null) {
            ivProfilePicContact.setImageBitmap(MyBitmap.roundedBitmap(bm, 0));
            bm.recycle();
        } else
            ivProfilePicContact.setImageResource(R.drawable.avatar_m);
        tvUsernameContact.setText(chatname);

        onDateSent_listener = new OnDateSent_Listener() {

            @Override
            public void onDateSent(int result, int state) {
                // Result 0 means the server accepted the invite, and the state that was sent
                // selects the new local state: 0 becomes 1, 2 becomes 5, 3 becomes 4, and any
                // other state is left unchanged. Result 1 shows a server error and any other
                // result, such as 2, shows an invite error.
                switch (result) {
                    case 0:
                        switch (state) {
                            case 0:
                                datingstate = 1;
                                return;
                            case 2:
                                datingstate = 5;
                                return;
                            case 3:
                                datingstate = 4;
                                return;
                            default:
                                return;
                        }
                    case 1:
                        Helpers.info_window(Screen260.this, getResources()
                                        .getString(R.string.error),
                                getResources().getString(R.string.server_error));
                        break;
                    default:
                        Helpers.info_window(Screen260.this, getResources()
                                        .getString(R.string.error),
                                getResources().getString(R.string.invite_error));
                        break;
                }
            }
        };

        btnInvOnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendDateInvitationDialog();
            }
        });
    }

    private void setup_buttons() {
        sendButton = findViewById(R.id.sendbutton);
        write = findViewById(R.id.write);
        listView = findViewById(R.id.listView);
        // sw_keyboard is true when the device reports no hardware keys; only then is the send
        // button left for onTouch to reveal, otherwise it is made visible at once.
        sw_keyboard = getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
        if (!sw_keyboard)
            sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);
        write.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        Fragment f;
        switch (v.getId()) {
            // Send Message
            case R.id.sendbutton:
                message = write.getText().toString();
                // An empty text field sends nothing and leaves the keyboard open.
                if (message.isEmpty() == false) {
                    send_chat_message(contact_id, message);
                    hideKeyboard();
                }
                break;
            case R.id.optionicon:
                show_options();
                break;
            case R.id.datebutton:
                // The input is disabled while the dating panel is open; datingFinished and
                // onBackPressed turn it back on.
                write.setEnabled(false);
                newdate = false;
                // Any visible wizard is removed first so the two fragments never share the panel.
                f = getFragmentManager().findFragmentByTag("WIZARD");
                if ((f != null) && (f.isVisible())) {
                    getFragmentManager().beginTransaction().remove(f)
                            .commit();
                }

                Bundle args = new Bundle();
                args.putString("name", chatname);
                args.putString("cid", contact_id);
                args.putInt("state", datingstate);
                args.putInt("answer", datinganswer);

                // Chats message listener cannot change datingstate until all
                // set,
                // so we store value here as well to chek, if it have changed;
                datingstate_on_open = datingstate;

                // Added with addToBackStack so that pressing back closes the panel through
                // super.onBackPressed instead of leaving the screen.
                f = new DatingFragment();
                f.setArguments(args);
                getFragmentManager().beginTransaction().add(R.id.panel, f, "DATING")
                        .addToBackStack(null).commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void datingFinished(int state, int answer) {
        getFragmentManager().beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("DATING"))
                .commit();
        getFragmentManager().popBackStack();
        if (datingstate != datingstate_on_open) {
            String text = getResources().getString(R.string.conflict) + chatname
                    + getResources().getString(R.string.conflict2);
            String title = getResources().getString(R.string.info);
            DialogCustom dialog = new DialogCustom(this, title, text, null);
            dialog.show();
        } else {
            // The task runs the request off the UI thread and reports back through
            // onDateSent_listener, which maps the result onto datingstate.
            new send_date_invite(onDateSent_listener, contact_id)
                    .execute(state, answer);
        }
        write.setEnabled(true);
    }

    private void start_wizard() {
        // The wizard is only added when no dating panel is visible, so it never covers an open
        // dating choice.
        Fragment f = getFragmentManager().findFragmentByTag("DATING");
        if ((f == null) || (!f.isVisible())) {
            f = new WizardFragment();
            getFragmentManager().beginTransaction().add(R.id.panel, f, "WIZARD")
                    .commit();
        }
    }

    @Override
    public void finishWizard() {
        getFragmentManager()
                .beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("WIZARD"))
                .commit();
    }

    /**
     * With a soft keyboard, the keyboard is hidden and the text is read in the fade-in listener's
     * end callback, where the send flag decides between sending and simply re-enabling the
     * controls. With a hardware keyboard the flag is not consulted and any non-empty text is sent
     * at once.
     */
    private void fade_in_button(final boolean send) {
        if (sw_keyboard) {
            hideKeyboard();
            Animation animFadeIn = AnimationUtils.loadAnimation(context,
                    android.R.anim.fade_in);
            animFadeIn.setStartOffset(200);
            animFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    message = write.getText().toString();
                    if ((message.isEmpty() == false) && (send))
                        send_chat_message(contact_id, message);
                    else
                        set_enables(true);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
        } else {
            message = write.getText().toString();
            if (message.isEmpty() == false)
                send_chat_message(contact_id, message);
            else
                set_enables(true);
        }
    }

    /**
     * When a soft keyboard is in use, a touch-down on the input field fades the field out and then
     * shows the send button.
     */
    @Override
    public boolean onTouch(View v, MotionEvent m) {
        if (sw_keyboard) {
            if ((v.getId() == R.id.write) && (m.getAction() == MotionEvent.ACTION_DOWN)) {
                Animation animFadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                animFadeOut.setDuration(200);
                animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        sendButton.setVisibility(View.VISIBLE);
                    }
                });
                v.startAnimation(animFadeOut);
            }
        }
        // Returning false leaves the touch unconsumed, so the text field still takes focus and
        // opens the keyboard.
        return false;
    }

    private void inform_user() {
        // Push callbacks can arrive off the UI thread, so building the dialog is posted to it.
        // Dismissing the dialog records screen 260 as the origin and opens the chat list activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = getString(R.string.notice);
                String text = chatname
                        + getResources().getString(R.string.contactleft);
                DialogCustom dialog = new DialogCustom(Screen260.this, title, text, null);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        appState.set_org_screen(260);
                        Intent intent = new Intent(Screen260.this, ChatAndPlayActivity.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onGcmReceived(String from, final int type, String msg) {
        // Type 1 reloads the chat. Types 2 and 3 announce that the contact left, type 3 only for
        // this contact. Types 400, 450 and 420 set datingstate, and 431-433 the answered state, the
        // answer and a new date; the reload and those writes are posted to the UI thread.
        switch (type) {
            case GlobalVar.GCM_TYPE_CHAT:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update_chat_display(false);
                    }
                });
                break;
            case GlobalVar.GCM_TYPE_GAME_ADVANCE:
                if (msg.equals("2"))
                    inform_user();
                break;
            case GlobalVar.GCM_TYPE_CONTACT_REMOVED:
                if (msg.equals(contact_id))
                    inform_user();
                break;
            case 400:
            case 450:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        datingstate = 3;
                    }
                });
                break;
            case 420:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        datingstate = 5;
                    }
                });
                break;
            case 431:
            case 432:
            case 433:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        datingstate = 2;
                        // The last digit of the push type is the answer, for example type 432
                        // gives answer 2. These codes match the gcmtype that send_date_invite
                        // builds as "4", then the state, then the answer.
                        datinganswer = type - 430;
                        newdate = true;
                    }
                });
                break;
        }
    }

    /**
     * Reads the whole chat file on the calling thread and replaces the list contents with it. Only
     * the adapter swap is posted to the UI thread, and only when run_on_ui is true; onGcmReceived
     * is already on the UI thread when it calls with false. Selecting item_count, one past the
     * last row, scrolls the list to its newest message.
     */
    private void update_chat_display(final boolean run_on_ui) {
        ChatObjectText[] values = ChatHelpers.load_chat_messages(contact_id, file_dir, DateFormat.is24HourFormat(this));
        lst.clear();
        lst.addAll(Arrays.asList(values));
        adapter = new ChatAdapterText(this, R.layout.chatitemtext_me, R.layout.chatitemtext_you, lst);
        if (run_on_ui) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    item_count = adapter.getCount();
                    listView.setSelection(item_count);
                }
            });
        } else {
            listView.setAdapter(adapter);
            item_count = adapter.getCount();
            listView.setSelection(item_count);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(
                    focusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The request is asynchronous: its reply comes back as a "send_gcm" event, which onSendGcm
     * handles. That is also when the text kept in the message field is written to the chat file. A
     * missing user id in preferences is sent as an empty string.
     */
    private void send_chat_message(String contactid, String message) {
        show_progressbar(true);
        String id = prefs.getString("id", "");
        params.clear();
        params.add(new Pair<String, String>("id", id));
        params.add(new Pair<String, String>("contactid", contactid));
        params.add(new Pair<String, String>("gcmtype", "1"));
        params.add(new Pair<String, String>("message", message));
        ServerRequest.getJSON2(getApplicationContext(), "send_gcm", params);
    }

    /**
     * Sent from onPause. Its "clear_chatnew" reply has no handler in onJSONTaskResult, which only
     * hides the progress bar and re-enables the controls for it.
     */
    private void clear_chatnew() {
        set_enables(false);
        show_progressbar(true);
        String id = prefs.getString("id", "");
        params.clear();
        params.add(new Pair<String, String>("id", id));
        params.add(new Pair<String, String>("contactid", contact_id));
        ServerRequest.getJSON2(getApplicationContext(), "clear_chatnew", params);
    }

    private void retrieve_chat_file() {
        set_enables(false);
        show_progressbar(true);
        // The local copy is deleted before the fetch, so the file on disk is only what the last
        // successful get_userchat reply wrote.
        String filename = file_dir + "/" + contact_id + "/chat.json";
        File f = new File(filename);
        if (f.exists())
            f.delete();
        params.clear();
        params.add(new Pair<String, String>("id", prefs.getString("id", "")));
        params.add(new Pair<String, String>("contactid", contact_id));
        ServerRequest.getJSON2(getApplicationContext(), "get_userchat", params);
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        // Every reply, whatever its command, hides the progress bar and re-enables the controls
        // before the command-specific handler runs.
        show_progressbar(false);
        set_enables(true);

        switch (event.getCommand()) {
            case "send_gcm":
                onSendGcm(event.getResult());
                break;
            case "get_userchat":
                onGetUserchat(event.getResult());
                break;
        }
    }

    private void onSendGcm(JSONObject json) {
        // The result starts at 1, so a null reply or a JSONException falls through to the
        // server-error dialog. A server "res" of 0 with a date saves the message and gives 0,
        // "res" 2 means the contact is gone, and any other value gives 1.
        int result = 1;
        if (json != null) {
            try {
                switch (json.getInt("res")) {
                    case 0:
                        String date = json.getString("date");
                        if (date != null) {
                            ChatHelpers.save_chat_message(contact_id, file_dir, 0, date, message);
                            result = 0;
                        } else
                            result = 3;
                        break;
                    default:
                        result = 1;
                        break;
                    case 2:
                        result = 2;
                        break;
                }
            } catch (JSONException e) {
            }
        }
        // Only on success is the list reloaded and the input cleared, so after a failure the typed
        // text stays in the field to be sent again. Result 3 shows no dialog.
        switch (result) {
            case 0:
                update_chat_display(true);
                write.setText("");
                break;
            case 1:
                Helpers.info_window(this, getResources().getString(R.string.error), getResources().getString(R.string.server_error));
                break;
            case 2:
                Helpers.info_window(this, getResources().getString(R.string.deliveryerror), getResources().getString(R.string.chatusergone));
                break;
        }
        set_enables(true);
    }

    private void onGetUserchat(JSONObject json) {
        if (json != null) {
            try {
                // Only "res" 0 is handled: the "msg" array is wrapped under "messages" before
                // saving, and datingstate is overwritten with the server's "ds" value. Other "res"
                // values leave the file absent and the display unchanged.
                switch (json.getInt("res")) {
                    case 0:
                        JSONArray jsonArray = json.getJSONArray("msg");
                        JSONObject chat = new JSONObject();
                        chat.put("messages", jsonArray);

                        datingstate = json.getInt("ds");
                        ChatHelpers.saveChatToFile(contact_id, file_dir, chat);
                        update_chat_display(false);
                        break;
                }
            } catch (JSONException e) {
                Helpers.info_window(this, getResources().getString(R.string.register), getResources().getString(R.string.server_error));
            }
        }
        // The receiver is created once per resume, because onPause sets it back to null.
        if (receiver == null) {
            receiver = new GcmIntentService();
            receiver.setOnGcmReceivedListener(this);
        }
        // The activity is only reported as resumed once the first chat reply has been processed,
        // not in onResume itself.
        AppVar.activityResumed();
        set_enables(true);
    }

    private void set_enables(boolean enabled) {
        // All three icon flags follow the same value, so the controls are always enabled or
        // disabled together.
        set_icons(enabled, enabled, enabled);
        write.setActivated(enabled);
        sendButton.setClickable(enabled);
    }

    @Override
    public void onResume() {
        // The game screen is set before super.onResume, and the bus registration comes before
        // retrieve_chat_file so the reply to that request can reach onJSONTaskResult.
        appState.set_game_screen(260);
        super.onResume();
        MyEditText.setMyActivity(this);
        MyBus.getInstance().register(this);
        appState.set_contactid(contact_id);
        retrieve_chat_file();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The clear request is issued before unregistering from the bus.
        clear_chatnew();
        MyEditText.setMyActivity(null);
        MyBus.getInstance().unregister(this);
        AppVar.activityPaused();

        // A visible wizard is removed on pause so it is not left attached in the panel.
        Fragment f = getFragmentManager().findFragmentByTag("WIZARD");
        if ((f != null) && (f.isVisible())) {
            getFragmentManager().beginTransaction().remove(f).commit();
        }
        receiver = null;
        appState.set_gcm_listener(null);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) adapter.clear();
        adapter = null;

        // The list is cleared and released before super.onDestroy; the list view is detached after
        // it.
        if (lst != null) lst.clear();
        lst = null;

        super.onDestroy();

        listView.removeAllViewsInLayout();
        listView = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {

        // These keys must match those read back in onCreate when a saved bundle is present.
        if (appState != null)
            savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putString("c_name", chatname);
        savedInstanceState.putString("c_cid", contact_id);
        savedInstanceState.putInt("c_state", datingstate);
        savedInstanceState.putInt("c_answer", datinganswer);
        savedInstanceState.putBoolean("c_newmsg", newmsg);
        savedInstanceState.putBoolean("c_newdate", newdate);
        savedInstanceState.putInt("c_game", game);
        savedInstanceState.putInt("c_smstate", smstate);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    private void jump_back() {
        // Returns the current dating values to the caller using the same extra names onCreate
        // reads from its intent, with newmsg always false.
        Intent intent = new Intent();
        intent.putExtra("name", chatname);
        intent.putExtra("cid", contact_id);
        intent.putExtra("state", datingstate);
        intent.putExtra("answer", datinganswer);
        intent.putExtra("newmsg", false);
        intent.putExtra("newdate", newdate);
        intent.putExtra("game", game);
        intent.putExtra("smstate", smstate);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment f = getFragmentManager().findFragmentByTag("DATING");
        // When the dating panel is showing, back closes only the panel and turns the input field
        // back on, which the date button had turned off. Otherwise this screen is recorded as the
        // origin and the screen finishes with its result.
        if ((f != null) && (f.isVisible())) {
            write.setEnabled(true);
            super.onBackPressed();
        } else {
            appState.set_org_screen(260);
            jump_back();
        }
    }

    /**
     * The invitation is sent as an ordinary chat message whose text is the dialog's own prompt
     * string, through send_chat_message, so its reply is handled by onSendGcm like any other chat
     * message.
     */
    protected void showSendDateInvitationDialog() {
        DialogCustom dialog = new DialogCustom(this, "Send Invitation", getString(R.string.request_date_dialog_msg), "SEND");
        dialog.setOnButtonPressListener(new DialogCustom.OnButtonPressListener() {
            @Override
            public void onButtonPressed() {
                message = getString(R.string.request_date_dialog_msg);
                send_chat_message(contact_id, message);
                hideKeyboard();
            }

            @Override
            public void onDismissed() {
            }
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private interface OnDateSent_Listener {
        void onDateSent(int result, int state);
    }

    /**
     * The state field keeps the state argument from the background step so onPostExecute can pass
     * it to the listener. The contact_id field takes precedence over the activity field of the
     * same name inside this class.
     */
    private class send_date_invite extends AsyncTask<Integer, Void, Integer> {

        private OnDateSent_Listener listener;
        private String contact_id;
        private int state;

        private send_date_invite(OnDateSent_Listener listener, String contact_id) {
            this.listener = listener;
            this.contact_id = contact_id;
        }

        @Override
        protected Integer doInBackground(Integer... args) {
            state = args[0];
            String id = prefs.getString("id", null);
            int answer = args[1];
            String event = "4" + String.valueOf(state) + answer;
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<String, String>("id", id));
            params.add(new Pair<String, String>("contactid", contact_id));
            params.add(new Pair<String, String>("gcmtype", event));
            params.add(new Pair<String, String>("message", ""));
            JSONObject json = ServerRequest.getJSONFromUrl(getApplicationContext(), "send_gcm", params);
            params.clear();
            if (json != null) {
                try {
                    switch (json.getInt("res")) {
                        case 0:
                            return 0;
                        default:
                            return 2;
                    }
                } catch (JSONException e) {
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (listener != null) listener.onDateSent(result, state);
        }
    }
}
