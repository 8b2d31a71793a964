/*
 * Collects a user's city, country and, for listed countries, a state or county, and sends them to
 * the server under the "regaddr" command. onCreateView restores or resets the fields, then
 * populate() splits the countries resource into parallel name and code lists, picks a country and
 * state from saved state, preferences or the device locale, and fills the views. Taps open list
 * dialogs that update i_country, i_state and s_state. The next button validates, saves the values
 * to preferences and disables the panel until onRegAddr handles the server's answer from the event
 * bus. When org_screen is 400 the toolbar and step bar are hidden and success reports 400 instead
 * of 134.
 */
package com.evvenex.dating.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.R;
import com.evvenex.dating.custom.StateProgressBar.StateProgressBar;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogList;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Register3Fragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    @BindView(R.id.tool_bar) Toolbar toolbar;
    @BindView(R.id.state_progress_bar) StateProgressBar state_progress_bar;

    /**
     * org_screen is read once in onCreateView from appState; the value 400 changes which bars
     * show, which icons act and the code reported on success.
     */
    private int titleR, org_screen;
    private View rootView;
    private Context applicationContext;
    AppVar appState;
    SharedPreferences prefs;
    private LinearLayout mainpanel;
    private Button nextText;
    private TextView country, state, stateTitle;
    private EditText city;
    private String s_city, s_state;
    /**
     * i_country indexes both country lists, with -1 meaning none chosen until populate() picks
     * one. i_state indexes the sorted states array. remember_country is the country i_state was
     * last set for, so choosing another country resets the state to the first entry.
     */
    private int i_country, i_state, remember_country;
    OnEventListener eventListener;
    /**
     * Parallel lists filled by populate(): the same index gives a country's display name and its
     * three-character code.
     */
    private List<String> country_name = new ArrayList<>();
    private List<String> country_code = new ArrayList<>();
    /**
     * Sorted state list for the chosen country; null until a country that takes states has been
     * set.
     */
    private String[] states = null;

    public Register3Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register3, container, false);
        ButterKnife.bind(this, rootView);
        try {
            // The host activity must implement OnEventListener; any other host fails here at once
            // with a clearer message.
            eventListener = (OnEventListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement onEventListener");
        }

        applicationContext = getActivity().getApplicationContext();
        // Requires the application object to be an AppVar, which holds org_screen across screens.
        appState = (AppVar) applicationContext;
        prefs = applicationContext.getSharedPreferences("AppPref", Context.MODE_PRIVATE);

        // After recreation the fields come from onSaveInstanceState, and org_screen is written
        // back into appState before it is read below. On a fresh start, empty strings and -1 tell
        // populate() to load preferences and defaults.
        if (savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_frag1"));
            s_city = savedInstanceState.getString("c_city");
            s_state = savedInstanceState.getString("c_state");
            i_country = savedInstanceState.getInt("c_country");
        } else {
            s_city = s_state = "";
            i_country = -1;
        }

        org_screen = appState.get_org_screen();
        titleR = (org_screen == 400) ? R.string.editprofile : R.string.login_register_name;
        if (org_screen == 400){
            toolbar.setVisibility(View.GONE);
            state_progress_bar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            state_progress_bar.setVisibility(View.VISIBLE);
        }

        // setup_buttons must run first, because populate() writes into the views it looks up.
        setup_buttons();

        populate();

        return rootView;
    }

    private void setup_buttons() {
        mainpanel = rootView.findViewById(R.id.mainpanel);
        nextText = rootView.findViewById(R.id.nextText);

        country = rootView.findViewById(R.id.country);
        city = rootView.findViewById(R.id.city);
        stateTitle = rootView.findViewById(R.id.statetitle);
        state = rootView.findViewById(R.id.state);
        
        nextText.setOnClickListener(this);
        country.setOnClickListener(this);
        city.setOnTouchListener(this);
        state.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false, so the city field still handles the touch itself.
        country.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextText:
                hideKeyboard();
                // Only the city is trimmed. The state comes from a list entry, and a country
                // without states takes none.
                s_city = city.getText().toString().trim();
                s_state = show_state(i_country) ? state.getText().toString() : "";
                // Preferences are written before validation, so even an empty city is stored for
                // the next visit.
                save_parameters();
                if (s_city.isEmpty()) Helpers.info_window(getActivity(), getResources().getString(R.string.register), getResources().getString(R.string.city_empty));
                else if ( (s_state.isEmpty()) && (show_state(i_country)) ) Helpers.info_window(getActivity(), getResources().getString(R.string.register), getResources().getString(R.string.state_empty));
                else {
                    // Dims the panel and blocks the next button until onRegAddr re-enables them,
                    // so repeated taps cannot send the request again.
                    set_enables(false);
                    List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<String, String>("id", prefs.getString("id", "")));
                    params.add(new Pair<String, String>("city", s_city));
                    params.add(new Pair<String, String>("state", s_state));
                    // The server receives the three-character code, not the displayed country
                    // name.
                    params.add(new Pair<String, String>("country", country_code.get(i_country)));
                    ServerRequest.getJSON2(applicationContext, "regaddr", params);
                }
                break;

            case R.id.helpicon:
                ((CustomTitle)getActivity()).show_help(getResources().getString(R.string.register3_help), 0);
                break;

            case R.id.optionicon:
                // Outside org_screen 400 the option and p2d icons do nothing.
                if (org_screen == 400) {
                    ((CustomTitle)getActivity()).show_options();
                }
                break;

            case R.id.p2dicon:
                if (org_screen == 400) {
                    appState.set_org_screen(133);
                    eventListener.registerFinished(60);
                }
                break;

            case R.id.country:
                final String dialogtitle = getResources().getString(R.string.country);
                final String[] countryArray = new String[country_name.size()];
                country_name.toArray(countryArray);
                // item_id is used as the index into country_code, so the dialog list must keep the
                // order of country_name.
                final DialogList dialogList = new DialogList(getActivity(), countryArray, dialogtitle, "", "", "", 0, new DialogList.ListClick() {
                    @Override
                    public void onButtonClicked(String value, int item_id) {
                        i_country = item_id;
                        Register3Fragment.this.country.setText(value);
                        Register3Fragment.this.country.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));

                        // Picking a country refreshes the state list and label. For a country
                        // without states the row is hidden, but s_state keeps its value until the
                        // next button clears it.
                        if (show_state(i_country)) {
                            state.setVisibility(View.VISIBLE);
                            stateTitle.setVisibility(View.VISIBLE);
                            states = getResources().getStringArray(get_state_array());
                            Arrays.sort(states);
                            // Picking the same country again keeps the earlier state choice; a
                            // different one starts at the first sorted entry. Example: USA with
                            // i_state 5, then GBR, gives i_state 0.
                            if (remember_country != i_country) {
                                i_state = 0;
                            }
                            // s_state holds the full list entry. short_state() shortens it only when
                            // saving.
                            s_state = states[i_state];
                            state.setText(s_state);
                            remember_country = i_country;
                        } else {
                            state.setVisibility(View.GONE);
                            stateTitle.setVisibility(View.GONE);
                        }
                    }
                });
                dialogList.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialogList.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialogList.show();
                break;

            case R.id.state:
                final String dialogtitle2 = getResources().getString(R.string.state);
                // Uses the states array last built by populate() or the country dialog; this row
                // is visible only after one of them built it.
                final DialogList dialogList2 = new DialogList(getActivity(), states, dialogtitle2, "", "", "", 0, new DialogList.ListClick() {
                    @Override
                    public void onButtonClicked(String value, int item_id) {
                        i_state = item_id;
                        Register3Fragment.this.s_state = states[i_state];
                        Register3Fragment.this.state.setText(s_state);
                        Register3Fragment.this.state.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));


                    }
                });
                dialogList2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialogList2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialogList2.show();
                break;
            
            default:
                break;
        }
    }

    private void hideKeyboard() {
        // Hides the soft keyboard only when some view holds focus, since the window token comes
        // from that view.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Field values already set from saved state win. Empty ones fall back to preferences, and the
     * country falls back further to the device locale's code, then to index 0.
     */
    private void populate() {
        if (s_city.isEmpty()) {
            s_city = prefs.getString("city", "");
        }

        String[] countries = getResources().getStringArray(R.array.countries);
        String default_country = prefs.getString("country", "");

        if (default_country.isEmpty()) {
            // getISO3Country gives a three-letter ISO 3166 code, which is compared below against
            // each entry's last three characters.
            default_country = getResources().getConfiguration().locale.getISO3Country();
        }

        // Each entry begins with its name, so sorting the raw entries sorts by display name; both
        // lists are then built in that order.
        Arrays.sort(countries);
        country_code.clear();
        country_name.clear();
        for (String item: countries) {
            int len = item.length();
            // Each entry ends with one separator and a three-character code. Example: an entry of
            // length 10 gives the code from characters 7 to 9 and the name from characters 0 to 5.
            String ctry = item.substring(len > 3 ? len - 3 : 0);
            // Only the first matching entry is taken, and only while no country came from saved
            // state.
            if ((i_country < 0) && (default_country.equalsIgnoreCase(ctry))) i_country = country_name.size();
            country_name.add(item.substring(0, len - 4));
            country_code.add(ctry);
        }
        if (i_country < 0) i_country = 0;
        // Marks the loaded country as the one i_state belongs to, so picking that same country in
        // the dialog keeps the loaded state.
        remember_country = i_country;

        if (s_state.isEmpty()) {
            // get_state_array() reads i_country, so this must follow the loop; it also sets the
            // state label text as a side effect. The fallback is the first entry of the unsorted
            // resource array.
            s_state = prefs.getString("state", getResources().getStringArray(get_state_array())[0] );
        }

        if (show_state(i_country)) {
            i_state = 0;
            states = getResources().getStringArray(get_state_array());
            Arrays.sort(states);
            int i = 0;
            for (String item: states) {
                // Preferences keep the short form from short_state(). For USA that is the first two
                // characters, so entries are compared in that same form too; a restored state is
                // the full entry. With no match, i_state stays 0.
                if (s_state.equalsIgnoreCase(short_state(item)) || s_state.equalsIgnoreCase(item)) {
                    i_state = i;
                    break;
                }
                i++;
            }
            // s_state is replaced by the full list entry, so a stored short form becomes the full
            // text shown.
            s_state =  states[i_state];
            state.setVisibility(View.VISIBLE);
            stateTitle.setVisibility(View.VISIBLE);
        } else {
            state.setVisibility(View.GONE);
            stateTitle.setVisibility(View.GONE);
        }

        city.setText(s_city);
        state.setText(s_state);
        country.setText(country_name.get(i_country));
    }

    /**
     * Case-insensitive search of the countries_with_state codes for the code at index; the local
     * array hides the states field. Example: the USA index returns true only if "USA" is in that
     * resource.
     */
    private boolean show_state(int index) {
        boolean listed = false;
        String[] states = getResources().getStringArray(R.array.countries_with_state);
        String country = country_code.get(index);
        for (String code: states) {
            if (code.equalsIgnoreCase(country)) {
                listed = true;
                break;
            }
        }
        return listed;
    }

    /**
     * Chooses the state resource and sets the label from the current i_country. GBR uses the
     * county list and label; USA and every other code get the USA list and the state label.
     */
    private int get_state_array() {
        int i;
        switch (country_code.get(i_country)) {
            // State
            case "USA":
                stateTitle.setText(R.string.state);
                i = R.array.states_usa;
                break;

            // County
            case "GBR":
                stateTitle.setText(R.string.county);
                i = R.array.states_gbr;
                break;
                
            default:
                stateTitle.setText(R.string.state);
                i = R.array.states_usa;
        }

        return i;
    }

    /**
     * Shortens a state entry for storage by the current i_country's code. For USA it keeps the
     * first two characters, so an entry of length 12 is stored as 2 characters; GBR and any other
     * code keep the whole text.
     */
    private String short_state(String value) {
        switch (country_code.get(i_country)) {
            case "USA":
                value = value.substring(0, 2);
                break;

            case "GBR":
                break;
        }
        return value;
    }

    /**
     * Stores the values populate() reads on the next visit: the city as typed, the state
     * shortened, and the country as its three-character code. apply() writes in the background.
     */
    private void save_parameters() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("city", s_city);
        editor.putString("state", short_state(s_state));
        editor.putString("country", country_code.get(i_country));
        editor.apply();
    }

    // Events from api
    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        switch (event.getCommand()) {
            case "regaddr":onRegAddr(event.getResult());break;
        }
    }

    /**
     * Re-enables the panel first, whatever the outcome. Only a "res" of 0 counts as success: it
     * sets org_screen to 133 and reports 134 to the host, or 400 when org_screen was 400. A null
     * result, another res value, or a missing or non-integer res all end in the server error
     * window.
     */
    private void onRegAddr(JSONObject jsonObject) {
        set_enables(true);

        if (jsonObject != null) {
            try {
                if (jsonObject.getInt("res") == 0) {
                    appState.set_org_screen(133);
                    eventListener.registerFinished(org_screen != 400 ? 134 : 400);
                    return;
                }
            } catch (JSONException e) {}
        }
        Helpers.info_window(getActivity(), getResources().getString(R.string.register), getResources().getString(R.string.server_error));
    }

    /**
     * Switches the panel, the next button and the host's progress bar together. Off dims panel and
     * button to half alpha, blocks taps on next and shows the progress bar; on reverses all three.
     * The title icons get on as their third flag and false for the first two.
     */
    private void set_enables(boolean on) {
        ((CustomTitle)getActivity()).set_icons(false, false, on);
        mainpanel.setAlpha(on ? 1.0f : 0.5f);
        mainpanel.setActivated(on);
        nextText.setAlpha(on ? 1.0f : 0.5f);
        nextText.setClickable(on);

        // progress
        ((CustomTitle)getActivity()).show_progressbar(!on);
    }

    // Events
    public interface OnEventListener {
        void registerFinished(int action);
    }

    /**
     * Registers with the bus and re-enables the panel on each resume, so the panel never stays
     * disabled across a pause. The button reads done for org_screen 400 and next otherwise.
     */
    @Override
    public void onResume() {
        appState.set_game_screen(133);
        super.onResume();
        MyBus.getInstance().register(this);
        set_enables(true);
        nextText.setText(getResources().getString(appState.get_org_screen() == 400 ? R.string.done : R.string.next));
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    /**
     * Empties the country lists; populate() rebuilds them when the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        country_code.clear();
        country_name.clear();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("c_frag1", appState.get_org_screen());
        outState.putString("c_city", city.getText().toString());
        outState.putString("c_state", s_state);
        outState.putInt("c_country", i_country);
        super.onSaveInstanceState(outState);
    }
}
