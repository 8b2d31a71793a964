/*
 * Edits a single block of text whose target depends on the game screen value read from AppVar. For
 * modes 12, 20, 335 and 375 the text is the note kept in AppVar. For 4101, 4102 and 4103 it is one
 * of three profile texts stored in preferences under "like", "important" and "dislike". On Done,
 * changed text is saved to that target, and profile texts are also sent to the server through
 * IntentService_SaveWhat. The hosting activity is then told through finishComment, and it must
 * implement OnEventListener.
 */
package com.evvenex.dating.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.R;
import com.evvenex.dating.database.IntentService_SaveWhat;

public class CommentFragment extends Fragment implements View.OnClickListener
{
    /**
     * Taken from the hosting activity in onCreateView, and called once Done has been handled.
     */
    OnEventListener eventListener;
    /**
     * Copied from AppVar at view creation. It chooses both where the text is loaded from and where
     * it is saved.
     */
    private int game_mode = 0;
    /**
     * String resource ids from the arguments or saved state. editR becomes the hint; titleR is
     * only carried through saved state.
     */
    private int titleR, editR;
    private View rootView;
    private TextView editTitle;
    private EditText profileText;
    /**
     * The text shown when the fragment opened. Done saves only when the edited text differs from
     * it.
     */
    private String original_text;
    AppVar appState;
    SharedPreferences prefs;
    private Context applicationContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_comment, container, false);
        try
        {
            eventListener = (OnEventListener) getActivity();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(getActivity().toString() + " must implement onEventListener");
        }

        applicationContext = getActivity().getApplicationContext();
        prefs = applicationContext.getSharedPreferences("AppPref", android.content.Context.MODE_PRIVATE);
        appState = ((AppVar) applicationContext);

        // Restore all instance variables if app was terminated for RAM collection
        if (savedInstanceState != null)
        {
            // The screen values are written back into AppVar before game_mode is read below, so
            // the restored mode is the one used.
            appState.set_org_screen(savedInstanceState.getInt("c_frag1"));
            appState.set_game_screen(savedInstanceState.getInt("c_frag2"));
            titleR = savedInstanceState.getInt("c_titler");
            editR = savedInstanceState.getInt("c_editmode");
        }
        else
        {
            // On first creation the arguments must hold c_text and c_editmode. A missing
            // c_editmode reads as 0, and setHint below then fails to find resource 0.
            titleR = getArguments().getInt("c_text");
            editR = getArguments().getInt("c_editmode");
        }
        // Must follow the restore above, or a recreated fragment would use whatever screen value
        // AppVar held before.
        game_mode = appState.get_game_screen();

        // Must run before the text views are used below, because it assigns editTitle and
        // profileText.
        setup_buttons();

        profileText.setHint(getResources().getString(editR));
        // For any other mode the title and text are left unset and original_text stays null. Done
        // then counts as a change, but no save branch matches.
        switch (game_mode)
        {
            case 12:
            case 335:
            case 375:
                // set default option and display these on screen
                editTitle.setText(getResources().getText(R.string.comment));
                original_text = appState.get_note();
                profileText.setText(original_text);
                break;
            case 20:
                // Mode 20 starts empty and clears the stored note at once. Pressing Done without
                // typing then equals "" and saves nothing, so the note stays cleared.
                original_text = "";
                // set default option and display these on screen
                appState.set_note(original_text);
                editTitle.setText(getResources().getText(R.string.comment));
                break;
            case 4101:
                // set default option and display these on screen
                editTitle.setText(getResources().getText(R.string.whatilike));
                original_text = prefs.getString("like", "");
                profileText.setText(original_text);
                break;
            case 4102:
                // set default option and display these on screen
                editTitle.setText(getResources().getText(R.string.whatisimportant));
                original_text = prefs.getString("important", "");
                profileText.setText(original_text);
                break;
            case 4103:
                // set default option and display these on screen
                editTitle.setText(getResources().getText(R.string.whatidontlike));
                original_text = prefs.getString("dislike", "");
                profileText.setText(original_text);
                break;
        }

        hide_keyboard();

        return rootView;
    }

    private void setup_buttons()
    {
        // BUTTON DEFINITIONS
        rootView.findViewById(R.id.doneButton).setOnClickListener(this);
        editTitle = rootView.findViewById(R.id.edittitle);
        profileText = rootView.findViewById(R.id.edittext);
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.doneButton:
                String new_text = profileText.getText().toString();
                // Save the text only if it changed
                if (!new_text.equals(original_text))
                {
                    // Created for every changed text, but only the profile modes write through it.
                    SharedPreferences.Editor editor = prefs.edit();
                    switch (game_mode)
                    {
                        case 12:
                        case 20:
                        case 335:
                        case 375:
                            appState.set_note(new_text);
                            break;
                        case 4101:
                            // commit writes synchronously on the UI thread, so the preference is
                            // stored before the service starts.
                            editor.putString("like", new_text).commit();
                            break;
                        case 4102:
                            editor.putString("important", new_text).commit();
                            break;
                        case 4103:
                            editor.putString("dislike", new_text).commit();
                            break;
                    }
                    // Only the three profile texts go to the server; notes stay in AppVar.
                    if (game_mode == 4101 || game_mode == 4102 || game_mode == 4103)
                    {
                        // Transfer new value to the server
                        Intent i = new Intent(applicationContext, IntentService_SaveWhat.class);
                        i.putExtra("id", prefs.getString("id", ""));
                        // The mode value tells the service which of the three profile fields the
                        // text belongs to.
                        i.putExtra("type", game_mode);
                        i.putExtra("text", new_text);
                        applicationContext.startService(i);
                    }
                }
                hide_keyboard();
                eventListener.finishComment();
                break;
            case R.id.helpicon:
                ((CustomTitle) getActivity()).show_help((getResources().getString(R.string.s420_help)), 0);
                break;
        }
    }

    private void hide_keyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only if some view in the activity has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
    {
        // Save UI state in case app is killed to safe memory
        savedInstanceState.putInt("c_frag1", appState.get_org_screen());
        // Saves game_mode rather than AppVar's current value, so recreation restores the mode this
        // fragment opened with.
        savedInstanceState.putInt("c_frag2", game_mode);
        savedInstanceState.putInt("c_titler", titleR);
        savedInstanceState.putInt("c_editmode", editR);
        super.onSaveInstanceState(savedInstanceState);
    }

    public interface OnEventListener
    {
        void finishComment();
    }
}
