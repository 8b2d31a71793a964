package com.evvenex.dating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvenex.dating.chat.GcmIntentService;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.database.IntentService_Block;
import com.evvenex.dating.database.LoadPictures_ABCD;
import com.evvenex.dating.database.SaveState;
import com.evvenex.dating.help.AsyncTaskBlockEvent;
import com.evvenex.dating.help.ChatChecks;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.DialogManage;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.PlaySound;
import com.evvenex.dating.slider.PictureAdapter;
import com.evvenex.dating.slider.PictureItem;
import com.evvenex.dating.slider.PictureUtils;
import com.evvenex.dating.slider.PictureView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared base of the four cover-flow game screens on the screenabcd layout: invite (Screen030_A,
 * tile 0), ask (Screen010_B, tile 1), reply (Screen014_C, tile 2) and rate (Screen020_D, tile 3).
 * The players come from appState's json_060, an "id" array of {"user": {"_id", ...}, ...}
 * entries. Marked players are blocked or removed through IntentService_Block.
 */
public abstract class ScreenABCD extends ChatChecks {

    static final String BLOCK_PROCESSED = "com.evvenex.dating.intent.action.BLOCK_PROCESSED";

    SharedPreferences prefs;
    int currentscreen;

    /**
     * Per cover item: block status to send (0 none, 2 block, 4 remove) and whether its video has
     * been played. The subclasses restore both before setup_spinner, which keeps them when the
     * item count still fits.
     */
    int[] status;
    boolean[] playedvideo;

    /** Parallel per-item arrays, filled by setup_spinner from json_060. */
    String[] id, comments, names;
    int[] gender, truth_or_dare;
    int current_item;
    int game;
    int inv;
    boolean show_help030;

    PictureView coverFlow;
    ImageView myImage;
    View myVideo;
    ProgressBar myProgress, blockProgress, progress;
    View manageButton, applyButton, wandButton, addButton, commentIcon, transmit;
    RelativeLayout spinner;
    TextView abcdText;
    VideoView video;

    int topRowHeight;
    int save_result;
    boolean save_state_running;
    boolean blockintent_running;

    BroadcastReceiver blockReceiver;
    GcmIntentService receiver;

    private View recButton, truthButton, dareButton, doneButton;
    private int nb_items;
    private int spinner_tile;
    private int button_set;
    private int p_size;
    private int picture_spacing;

    // -------------------------------- VIEWS ----------------------------------------

    /**
     * Looks up the views, including CustomTitle's icons and progress bar, and computes the sizes
     * that onCreate already needs (topRowHeight) and that setup_spinner uses.
     */
    void setup_buttons() {
        p2dicon = findViewById(R.id.p2dicon);
        optionicon = findViewById(R.id.optionicon);
        helpicon = findViewById(R.id.helpicon);
        manageButton = findViewById(R.id.manageButton);
        applyButton = findViewById(R.id.applyButton);
        commentIcon = findViewById(R.id.commenticon);
        recButton = findViewById(R.id.recButton);
        wandButton = findViewById(R.id.wandButton);
        truthButton = findViewById(R.id.truthButton);
        dareButton = findViewById(R.id.dareButton);
        addButton = findViewById(R.id.addButton);
        doneButton = findViewById(R.id.doneButton);
        myVideo = findViewById(R.id.myvideoplay);
        spinner = findViewById(R.id.spinner);
        blockProgress = findViewById(R.id.blockProgress);
        progress = findViewById(R.id.progress);
        myProgress = findViewById(R.id.myProgress);
        abcdText = findViewById(R.id.abcdText);
        myImage = findViewById(R.id.myImage);
        video = findViewById(R.id.video);
        transmit = findViewById(R.id.transmit);
        progressbar = progress;

        helpicon.setOnClickListener(this);
        optionicon.setOnClickListener(this);
        p2dicon.setOnClickListener(this);

        // The top row is a quarter of the screen width; the cover pictures are square at 40% of
        // the screen height, as in the challenge carousel.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        topRowHeight = dm.widthPixels / 4;
        p_size = dm.heightPixels * 4 / 10;
        picture_spacing = (int) (10.0f * dm.density);
    }

    /** Rec, manage and apply (screens 10 and 14). */
    void set_rma_listeners() {
        recButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    /** Truth, dare, manage, apply and add, plus done (screens 20 and 30). */
    void set_tdmaa_listeners() {
        truthButton.setOnClickListener(this);
        dareButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    /**
     * Button sets: 0 the reply / rate start, where rec (screen 14) or done (screen 20) appears once
     * the item's video has been played; 1 truth and dare; 2 rec and suggestions (screen 10); 3
     * truth, dare and the commercial (add) button (screen 30).
     */
    void show_buttons(int set) {
        button_set = set;
        boolean played = playedvideo != null && current_item < playedvideo.length && playedvideo[current_item];
        recButton.setVisibility((set == 2 || (set == 0 && currentscreen == 14 && played)) ? View.VISIBLE : View.GONE);
        doneButton.setVisibility((set == 0 && currentscreen != 14 && played) ? View.VISIBLE : View.GONE);
        wandButton.setVisibility(set == 2 ? View.VISIBLE : View.GONE);
        truthButton.setVisibility((set == 1 || set == 3) ? View.VISIBLE : View.GONE);
        dareButton.setVisibility((set == 1 || set == 3) ? View.VISIBLE : View.GONE);
        addButton.setVisibility(set == 3 ? View.VISIBLE : View.GONE);
    }

    private View[] all_buttons() {
        return new View[] {helpicon, optionicon, p2dicon, manageButton, applyButton, commentIcon,
                recButton, wandButton, truthButton, dareButton, addButton, doneButton, myVideo};
    }

    void disable_buttons() {
        for (View v : all_buttons()) v.setEnabled(false);
    }

    void enable_buttons() {
        for (View v : all_buttons()) v.setEnabled(true);
    }

    int helptext() {
        switch (currentscreen) {
            case 10:
                return R.string.s010_help;
            case 14:
                return R.string.s014_help;
            case 20:
                return R.string.s020_help;
            default:
                return R.string.s030_help;
        }
    }

    /**
     * Sizes the cover-flow area for the pictures and their names, and the top-row picture.
     */
    void adjust_screen() {
        int text_height = (int) getResources().getDimension(R.dimen.chal_subtitle_size);
        spinner.getLayoutParams().height = p_size + text_height + picture_spacing;
        spinner.requestLayout();
        ViewGroup.LayoutParams lp = myImage.getLayoutParams();
        lp.width = topRowHeight;
        lp.height = topRowHeight;
        myImage.setLayoutParams(lp);
    }

    // -------------------------------- COVER FLOW -----------------------------------

    /**
     * Fills the item arrays and the cover flow from json_060 (at most 200 items) and starts
     * loading the pictures. Returns false when there is nothing to show.
     */
    boolean setup_spinner(int tile) {
        spinner_tile = tile;
        spinner.removeAllViews();
        nb_items = 0;
        JSONObject json = appState.get_json_060();
        ArrayList<PictureItem> pictures = new ArrayList<>();
        String file_dir = Helpers.fileDir(getApplicationContext());
        show_help030 = !prefs.getBoolean("help030", false);
        if (json == null) return false;
        try {
            JSONArray arr = json.getJSONArray("id");
            int count = Math.min(arr.length(), GlobalVar.max_contacts);
            id = new String[count];
            comments = new String[count];
            names = new String[count];
            gender = new int[count];
            truth_or_dare = new int[count];
            for (int i = 0; i < count; i++) {
                JSONObject entry = arr.getJSONObject(i);
                JSONObject user = entry.getJSONObject("user");
                id[i] = user.getString("_id");
                names[i] = user.optString("sname");
                gender[i] = user.optInt("gender");
                comments[i] = entry.optString("comment");
                truth_or_dare[i] = entry.optInt("truthordare");
                // Reply items carry a video to watch, so they show the play icon.
                pictures.add(new PictureItem(file_dir + "/" + id[i] + "/mypicture.jpg", names[i], tile == 2, gender[i], user.optBoolean("online")));
            }
            nb_items = count;
            inv = json.optInt("inv", inv);
            game = json.optInt("game", 0);
        } catch (JSONException e) {
            nb_items = 0;
        }
        if (nb_items == 0) return false;

        if (status == null || status.length != nb_items) status = new int[nb_items];
        if (playedvideo == null || playedvideo.length != nb_items) playedvideo = new boolean[nb_items];
        if (appState.get_item() >= nb_items) appState.set_item(0);

        coverFlow = new PictureView(this);
        coverFlow.setAdapter(new PictureAdapter(this, pictures, p_size, p_size));
        coverFlow.setSpacing(picture_spacing);
        coverFlow.setSelection(appState.get_item());
        coverFlow.setAnimationDuration(500);
        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                set_screen_items((int) rowId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        PictureUtils.AddView(spinner, coverFlow, -1, -1, new int[][] {{RelativeLayout.CENTER_IN_PARENT}}, -1, -1, -1);

        new LoadPictures_ABCD(getApplicationContext(), coverFlow).execute(json);
        return true;
    }

    /**
     * Makes item the current one: its contact becomes appState's contact, and the comment icon
     * (screen 10) and the video-dependent button follow it.
     */
    void set_screen_items(int item) {
        if (nb_items == 0) return;
        if (item < 0 || item >= nb_items) item = 0;
        current_item = item;
        appState.set_item(item);
        appState.set_contactid(id[item]);
        appState.set_contactname(names[item]);
        if (currentscreen == 10) {
            abcdText.setText(names[item]);
            commentIcon.setVisibility(comments[item].isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (button_set == 0) show_buttons(0);
    }

    /**
     * Releases the cover flow and its pictures.
     */
    void clear_spin_cover() {
        if (spinner != null) {
            spinner.removeAllViews();
            spinner.removeAllViewsInLayout();
            spinner.destroyDrawingCache();
        }
    }

    // -------------------------------- VIDEO ----------------------------------------

    /**
     * A tap on a reply (14) or rate (20) item plays the video that contact sent to me.
     */
    void process_click() {
        if (nb_items == 0) return;
        myProgress.setVisibility(View.VISIBLE);
        play_video(id[current_item] + "/" + prefs.getString("id", "default") + "/video.mp4");
    }

    /**
     * Streams an S3 video in the video view, as ShowFragment does. A finished video counts as
     * played for the current item.
     */
    void play_video(String s3Key) {
        disable_buttons();
        Uri clip = FileFunctions.playS3video(getApplicationContext(), s3Key);
        if (clip != null) {
            final int item = current_item;
            video.setVisibility(View.VISIBLE);
            video.setAlpha(0.0f);
            video.setVideoURI(clip);

            MediaController mediactrl = new MediaController(this);
            mediactrl.setMediaPlayer(video);
            mediactrl.setVisibility(View.GONE);
            video.setMediaController(mediactrl);
            video.start();

            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    myProgress.setVisibility(View.GONE);
                    video.setAlpha(1.0f);
                }
            });
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (item < playedvideo.length) playedvideo[item] = true;
                    set_buttons_after_video();
                }
            });
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Helpers.info_window(ScreenABCD.this, getResources().getString(R.string.error), getResources().getString(R.string.videocantbeplayed));
                    set_buttons_after_video();
                    return true;
                }
            });
        } else {
            Helpers.info_window(this, getResources().getString(R.string.error), getResources().getString(R.string.videocantbeplayed));
            set_buttons_after_video();
        }
    }

    void set_buttons_after_video() {
        video.setAlpha(0.0f);
        video.setVisibility(View.INVISIBLE);
        myProgress.setVisibility(View.GONE);
        enable_buttons();
        show_buttons(button_set);
    }

    // -------------------------------- GAME STATE ------------------------------------

    /**
     * Sends the truth (0) or dare (1) request to the current contact, shows msgRes and leaves for
     * the main screen once the message is dismissed. The reply clears save_state_running in the
     * subclass; a reply other than res 0 read by then shows the server error instead.
     */
    void show_message_and_jump(int msgRes, int truthordare, int chalinvite) {
        save_state_running = true;
        save_result = 0;
        SaveState.db_save_state(getApplicationContext(), true, prefs.getString("id", ""), id[current_item], 1,
                truthordare, chalinvite, appState.get_note() == null ? "" : appState.get_note());
        DialogCustom dialog = new DialogCustom(this, getResources().getString(R.string.info),
                getResources().getString(msgRes), null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!save_state_running && save_result != 0) {
                    server_error();
                    enable_buttons();
                } else {
                    appState.set_org_screen(currentscreen);
                    startActivity(new Intent(ScreenABCD.this, Screen060.class));
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Push messages while the screen is shown (GCM worker thread): chat, challenge and dating
     * events sound as on Screen060; a contact that left (type 3, message = their id) is reported.
     */
    void process_gcm_received(final int type, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case GlobalVar.GCM_TYPE_CHAT:
                    case GlobalVar.GCM_TYPE_CHALLENGE:
                    case 400:
                    case 431:
                    case 432:
                    case 433:
                        PlaySound.play_sound(getApplicationContext());
                        break;
                    case GlobalVar.GCM_TYPE_CONTACT_REMOVED:
                        for (int i = 0; i < nb_items; i++) {
                            if (id[i].equals(message)) {
                                Helpers.info_window(ScreenABCD.this, getResources().getString(R.string.info),
                                        names[i] + getResources().getString(R.string.contactleft));
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // -------------------------------- BLOCKING --------------------------------------

    /**
     * Marks the current item: with remove true (contacts) the dialog offers remove (status 4) and
     * block (status 2), otherwise block only. applyButton then sends the marks.
     */
    void manage_button(boolean remove) {
        if (nb_items == 0) {
            enable_buttons();
            return;
        }
        final int item = current_item;
        String text = remove ? getString(R.string.abcd_manage_text, names[item])
                : getString(R.string.confirm_block_dialog_message, names[item]);
        DialogManage dialog = new DialogManage(this, getString(R.string.manage), text,
                getString(R.string.remove), getString(R.string.abcd_block), remove, new DialogManage.ManageClick() {
            @Override
            public void onButtonClicked(int value) {
                if (value == 1) status[item] = 4;
                else if (value == 2) status[item] = 2;
                if (value > 0) applyButton.setVisibility(View.VISIBLE);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                enable_buttons();
            }
        });
        dialog.show();
    }

    /**
     * Hands the marked items to IntentService_Block; it reports each index it has processed.
     */
    void call_blockintent() {
        boolean marked = false;
        for (int i = 0; i < nb_items; i++) marked |= status[i] > 0;
        applyButton.setVisibility(View.GONE);
        if (!marked) {
            enable_buttons();
            return;
        }
        blockintent_running = true;
        blockProgress.setVisibility(View.VISIBLE);
        Intent intent = new Intent(getApplicationContext(), IntentService_Block.class);
        intent.putExtra("my_id", prefs.getString("id", ""));
        intent.putExtra("contact_id", id);
        intent.putExtra("status", status);
        intent.putExtra("items", nb_items);
        startService(intent);
    }

    void init_broadcast_receiver() {
        if (blockReceiver == null) {
            blockReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    on_block_processed(new AsyncTaskBlockEvent(intent.getIntExtra("res", -1)));
                }
            };
            IntentFilter filter = new IntentFilter(BLOCK_PROCESSED);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(this).registerReceiver(blockReceiver, filter);
        }
    }

    /**
     * After the last item, the blocked and removed players leave json_060 and the cover flow is
     * rebuilt; with none left the screen is left.
     */
    private void on_block_processed(AsyncTaskBlockEvent event) {
        if (!blockintent_running || event.getResult() < nb_items - 1) return;
        blockintent_running = false;
        blockProgress.setVisibility(View.GONE);
        try {
            JSONObject json = appState.get_json_060();
            JSONArray arr = json.getJSONArray("id");
            JSONArray kept = new JSONArray();
            ArrayList<Boolean> played = new ArrayList<>();
            for (int i = 0; i < nb_items; i++) {
                if (status[i] == 0) {
                    kept.put(arr.get(i));
                    played.add(playedvideo[i]);
                }
            }
            json.put("id", kept);
            status = new int[kept.length()];
            playedvideo = new boolean[kept.length()];
            for (int i = 0; i < playedvideo.length; i++) playedvideo[i] = played.get(i);
        } catch (JSONException ignored) {
        }
        appState.set_item(0);
        if (setup_spinner(spinner_tile)) {
            // Every subclass handles the item clicks itself, as it does in onCreate.
            coverFlow.setOnItemClickListener((AdapterView.OnItemClickListener) this);
            coverFlow.setVisibility(View.VISIBLE);
            set_screen_items(0);
            enable_buttons();
        } else {
            onBackPressed();
        }
    }
}
