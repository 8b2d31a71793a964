/*
 * Shows a chat partner's name, city and picture with two buttons: one forwards the partner's chat
 * and game state to the hosting activity, and the other opens ActiveGamesActivity. The state comes
 * from the fragment arguments read in onCreateView, except the contact id, which is then taken
 * from AppVar. The hosting activity must implement OnEventListener, which receives the chat jump,
 * the game start and the profile request. onStart loads the picture and hides the activity's
 * selectView, and onStop clears the picture and shows selectView again, so the two calls work as a
 * pair.
 */
package com.evvenex.dating.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.ActiveGamesActivity;
import com.evvenex.dating.AppVar;
import com.evvenex.dating.R;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.DialogButtonHelp;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.PressGameButton;

import de.hdodenhof.circleimageview.CircleImageView;

public class GameselectFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    @BindView(R.id.tvName)
    TextView tvUsername;
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.btnContinueChat)
    Button btnContinueChat;
    @BindView(R.id.btnContinueTorD)
    Button btnContinueTorD;
    /**
     * Set to the hosting activity in onCreateView; every navigation action of this fragment goes
     * through it.
     */
    OnEventListener eventListener;
    private int gender;
    private String contact_id;
    private String userCity;
    private String chatname;
    private int game;
    /**
     * Each of game1 to game3 is true only when game equals 0, 1 or 2 in turn, and new1 to new3 add
     * the condition that the game counts as having a new event.
     */
    private boolean game1, game2, game3;
    private boolean new1, new2, new3;
    private boolean newmsg, newdate;
    private int smstate;
    private CircleImageView userImage;
    private int datingstate;
    private int datinganswer;
    private View rootView;
    private ImageView dateButton;
    private AppVar appState;
    private Context applicationContext;

    public GameselectFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gameselect, container, false);
        // Binding must come before setup_buttons, which uses tvUsername, tvLocation and the two
        // buttons filled in here.
        ButterKnife.bind(this, rootView);

        try {
            //Upon creation, we inflate our listener as being the calling activity
            eventListener = (OnEventListener) getActivity();
        }
        //If the calling activity doesn't implement our methods, we throw an error
        catch (ClassCastException e) {
            // Rethrown with the activity name, so a host that lacks OnEventListener fails when the
            // view is created rather than at the first click.
            throw new ClassCastException(getActivity().toString()
                    + " must implement onEventListener");
        }

        //getting variables
        contact_id = getArguments().getString("cid");
        userCity = getArguments().getString("city");
        // Missing int and boolean keys default to 0 or false; missing string keys give null, and a
        // null city leaves tvLocation unchanged.
        datingstate = getArguments().getInt("state", 0);
        datinganswer = getArguments().getInt("answer", 0);
        chatname = getArguments().getString("name");
        newmsg = (getArguments().getBoolean("newmsg", false));
        newdate = (getArguments().getBoolean("newdate", false));
        game = (getArguments().getInt("game", 0));
        smstate = (getArguments().getInt("smstate", 0));
        gender = getArguments().getInt("gender", 0);

        applicationContext = getActivity().getApplicationContext();
        appState = ((AppVar) applicationContext);
        // Replaces the cid argument read above with the contact id held in AppVar, so the AppVar
        // value is the one the buttons, picture path and profile click use.
        contact_id = appState.get_cid();

        //determining game status
        boolean newevent = smstate == 0 || smstate == 1 || smstate == 3 || smstate == 5;
        game1 = game == 0;
        game2 = game == 1;
        game3 = game == 2;
        new1 = newevent & game1;
        new2 = newevent & game2;
        new3 = newevent & game3;

        // Runs after the arguments are read, because it shows chatname and userCity.
        setup_buttons();

        return rootView;
    }

    /**
     * The picture uses this fragment's own onClick, while each of the two buttons gets its own
     * anonymous listener.
     */
    public void setup_buttons() {

        userImage = rootView.findViewById(R.id.image);
        userImage.setOnClickListener(this);

        tvUsername.setText(chatname);

        if (userCity != null)
            tvLocation.setText(userCity);

        btnContinueChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the click happens, not when the listener is created.
                eventListener.jump_to_260(contact_id, datingstate, datinganswer, chatname,
                        newmsg, newdate, game, smstate);
            }
        });
        btnContinueTorD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActiveGamesActivity.class));
            }
        });
    }

    private void disable_buttons() {
        btnContinueTorD.setEnabled(false);
        btnContinueChat.setEnabled(false);
    }

    /**
     * Called from onResume, when the start-game dialog is dismissed, and at the end or
     * cancellation of a touch.
     */
    private void enable_buttons() {
        btnContinueTorD.setEnabled(true);
        btnContinueChat.setEnabled(true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // The touched view must sit directly inside a RelativeLayout, otherwise this cast throws.
        RelativeLayout rl = (RelativeLayout) view.getParent();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press passes true to PressGameButton.display, and a release or cancel passes
                // false.
                PressGameButton.display(rl, true);
                break;
            case MotionEvent.ACTION_UP:
                rl.playSoundEffect(SoundEffectConstants.CLICK);
                PressGameButton.display(rl, false);
                enable_buttons();
                break;
            case MotionEvent.ACTION_CANCEL:
                PressGameButton.display(rl, false);
                enable_buttons();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                // Records 257 as the origin screen and stores the contact id in AppVar before
                // asking the activity to show the profile.
                appState.set_org_screen(257);
                appState.set_cid(contact_id);
                eventListener.show_profile();
                break;
        }
    }

    /**
     * Shows a DialogButtonHelp for the given game type; button position 1 makes that type the
     * current game, sets the matching game and new flags as if a new event existed, and asks the
     * activity to jump to the game.
     */
    private void display_startgame(final int gametype) {
        DialogButtonHelp dialog = new DialogButtonHelp(getActivity(),
                gametype, new DialogButtonHelp.DialogButtonClick() {
            @Override
            public void onButtonClicked(int pos) {
                if (pos == 1) {
                    //start game
                    game = gametype;
                    game1 = game == 0;
                    game2 = game == 1;
                    game3 = game == 2;
                    new1 = game1;
                    new2 = game2;
                    new3 = game3;

                    eventListener.jump_game(gametype, contact_id);
                }
            }
        });
        dialog.show();
        // Both buttons are enabled again whenever the dialog closes, whichever button was chosen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                enable_buttons();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        enable_buttons();
    }

    @Override
    public void onStart() {
        super.onStart();

        String file_dir = Helpers.fileDir(applicationContext);

        // The picture path is fileDir/contactId/mypicture.jpg; decodeFile returns null when the
        // file is absent or cannot be decoded, which selects an avatar instead: gender 0 picks
        // avatar_m, any other value picks avatar_f.
        Bitmap bm = BitmapFactory.decodeFile(file_dir + "/" + contact_id + "/mypicture.jpg");
        if (bm != null) {
            userImage.setImageBitmap(MyBitmap.roundedBitmap(bm, 0));
            // The decoded bitmap is recycled right after MyBitmap.roundedBitmap has been given it
            // and is not used again here.
            bm.recycle();
        } else
            userImage.setImageResource(gender == 0 ? R.drawable.avatar_m : R.drawable.avatar_f);

        // selectView is looked up in the activity's layout, not in this fragment's view.
        getActivity().findViewById(R.id.selectView).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing both the bitmap and the resource drops the picture while the fragment is
        // stopped; onStart sets it again.
        userImage.setImageBitmap(null);
        userImage.setImageResource(0);
        getActivity().findViewById(R.id.selectView).setVisibility(View.VISIBLE);
    }

    /**
     * This interface is implemented by the activity in which we are displaying the app.
     * This will forward events to the activity for further propagation if needed
     */
    public interface OnEventListener {
        /**
         * Receives every value the chat screen needs to reopen the conversation with this contact.
         */
        void jump_to_260(String contactid, int datastate, int dataanswer, String chatname,
                         boolean newmsg, boolean newdate, int game, int smstate);

        void jump_game(int game, String cid);

        void show_profile();
    }
}
