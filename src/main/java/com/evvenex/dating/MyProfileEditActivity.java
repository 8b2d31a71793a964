/*
 * Shows the signed-in user's own profile from values kept in the "AppPref" shared preferences, and
 * offers an edit mode for marital status, height, phone, city, occupation, address and three
 * free-text answers. onCreate finds the views, loads the preferences into fields with get_my_data
 * and draws them with set_fields. The isPrivate and isInEditMode flags decide which rows are
 * visible, which are clickable and which title the action bar shows. Dialog edits update a field
 * and its changed flag; save_changed_fields writes flagged values back to preferences before a
 * fragment opens, and onPause also sends them to a background service. Address and comment edits
 * run in fragments added over R.id.panel, and their completion callbacks reload the preferences
 * and redraw the screen.
 */
package com.evvenex.dating;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.database.IntentService_SaveProfile;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.fragments.CommentFragment;
import com.evvenex.dating.fragments.Register3Fragment;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.DialogEditLine;
import com.evvenex.dating.help.DialogHeight;
import com.evvenex.dating.help.DialogList;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.login.S135_RegisterPic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own rows and receives completion callbacks from CommentFragment and
 * Register3Fragment, each found again later by its fragment tag.
 */
public class MyProfileEditActivity extends CustomTitle
        implements View.OnClickListener, CommentFragment.OnEventListener, Register3Fragment.OnEventListener {

    @BindView(R.id.tool_bar)
    Toolbar toolbar;
    @BindView(R.id.fullNameContainer)
    LinearLayout fullNameContainer;
    @BindView(R.id.whatidontlikerow)
    LinearLayout whatidontlikerow;
    @BindView(R.id.whatilikerow)
    LinearLayout whatilikerow;
    @BindView(R.id.whatisimportantrow)
    LinearLayout whatisimportantrow;
    @BindView(R.id.profTitlerow)
    LinearLayout profTitleRow;
    @BindView(R.id.tvAge)
    TextView tvAge;
    @BindView(R.id.tvFullName)
    TextView tvFullName;
    int org_screen;
    AppVar appState;
    private String firstname;
    private String lastname;
    private String name;
    private String sname;
    /**
     * Kept across recreation through the saved instance state; a fresh start sets it to true.
     */
    private boolean delShows;
    /**
     * True only while the marital or occupation list dialog is open, so that set_title leaves that
     * dialog's title in the action bar.
     */
    private boolean marShows;
    private boolean occShows;
    private int gender;
    private int m_status;
    /**
     * Each changed flag is set only when a dialog picks a value that differs from the one held
     * when it opened. No code here clears a flag, so once it is set, every later pause resends the
     * profile.
     */
    private boolean m_status_changed;
    private String dob;
    private int height;
    private boolean height_changed;
    private String country;
    /**
     * Set by country_name to the last three characters of the matching countries entry; it stays
     * null if no entry matches on the first load.
     */
    private String ccode; // country code
    private String city;
    /**
     * City followed by ", " and the state, but only when show_state finds ccode in the
     * countries_with_state list.
     */
    private String cityonly;
    private boolean city_changed;
    private String email;
    private String state;
    private String phone;
    private boolean phone_changed;
    private String prof;
    private boolean prof_changed;
    private String like;
    /**
     * Toggled together with isInEditMode by the edit button, but each is saved and restored on its
     * own.
     */
    private boolean isPrivate;
    private boolean isInEditMode;
    private String important;
    private String dislike;
    ImageView userImage, userFrame;
    TextView subtitleText, nameText, snameText, genderText, maritalText, dobText, heightText, addressText, cityText,
            countryText, phoneText, emailText, passwordText, delAccount, switchProfile, profTitle, profText, wIlikeTitle, wIlike,
            wIsimportantTitle, wIsimportant, wIdontlikeTitle,
            wIdontlike, editProfile;
    LinearLayout nameRow, snameRow,
            dobRow, address, phoneRow, emailRow, passwordRow;
    private LinearLayout buttonRow;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen400);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        appState = ((AppVar) getApplicationContext());
        // A recreated activity first writes the saved screen ids and cid back into appState, and
        // only then reads org_screen, so it resumes from the same app-wide state.
        if (savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            appState.set_game_screen(savedInstanceState.getInt("c_gamescreen"));
            appState.set_cid(savedInstanceState.getString("c_id"));
            org_screen = appState.get_org_screen();
            isPrivate = savedInstanceState.getBoolean("c_private");
            isInEditMode = savedInstanceState.getBoolean("c_editmode");
            delShows = savedInstanceState.getBoolean("c_delshows");
        } else {
            // A fresh start opens the public view, out of edit mode.
            org_screen = appState.get_org_screen();
            isPrivate = false;
            isInEditMode = false;
            delShows = true;
        }
        // The dialog flags are always reset, because open dialogs are not restored after
        // recreation.
        marShows = false;
        occShows = false;
        // Order matters: set_field_data inside get_my_data writes into the views that
        // setup_buttons finds, and set_fields calls isEmpty on strings that get_my_data loads.
        setup_buttons();
        get_my_data();
        set_fields();
    }

    private void setup_buttons() {
        userImage = findViewById(R.id.user_picture);
        userFrame = findViewById(R.id.user_frame);
        subtitleText = findViewById(R.id.subtitleText);
        nameText = findViewById(R.id.nameText);
        snameText = findViewById(R.id.snameText);
        genderText = findViewById(R.id.genderText);
        maritalText = findViewById(R.id.maritalText);
        dobText = findViewById(R.id.dobText);
        heightText = findViewById(R.id.heightText);
        address = findViewById(R.id.address);
        addressText = findViewById(R.id.addressText);
        cityText = findViewById(R.id.cityText);
        countryText = findViewById(R.id.countryText);
        phoneText = findViewById(R.id.phoneText);
        emailText = findViewById(R.id.emailText);
        passwordText = findViewById(R.id.passwordText);
        profTitle = findViewById(R.id.profTitle);
        profText = findViewById(R.id.profText);
        wIlikeTitle = findViewById(R.id.whatilikeTitle);
        wIlike = findViewById(R.id.whatilike);
        wIsimportantTitle = findViewById(R.id.whatisimportantTitle);
        wIsimportant = findViewById(R.id.whatisimportant);
        wIdontlikeTitle = findViewById(R.id.whatidontlikeTitle);
        wIdontlike = findViewById(R.id.whatidontlike);

        nameRow = findViewById(R.id.nameRow);
        snameRow = findViewById(R.id.snameRow);
        dobRow = findViewById(R.id.dobRow);
        phoneRow = findViewById(R.id.phoneRow);
        emailRow = findViewById(R.id.emailRow);
        passwordRow = findViewById(R.id.passwordRow);
        buttonRow = findViewById(R.id.buttonrow);
        switchProfile = findViewById(R.id.switchProfile);
        editProfile = findViewById(R.id.editProfile);

        // set_fields turns clickability on and off with edit mode for most of these views, but not
        // for editProfile, so the mode can always be toggled.
        userImage.setOnClickListener(this);
        maritalText.setOnClickListener(this);
        heightText.setOnClickListener(this);
        address.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        passwordText.setOnClickListener(this);
        profTitleRow.setOnClickListener(this);
        whatilikerow.setOnClickListener(this);
        whatisimportantrow.setOnClickListener(this);
        whatidontlikerow.setOnClickListener(this);
        switchProfile.setOnClickListener(this);
        editProfile.setOnClickListener(this);

        buttonRow.setVisibility(View.VISIBLE);
        // The delete button has its own listener and bypasses the shared onClick switch.
        delAccount = findViewById(R.id.delAccount);
        delAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_account();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Records 400 as the origin screen and leaves for the picture screen; finishing still
            // runs onPause, which saves pending edits.
            case R.id.user_picture:
                appState.set_org_screen(400);
                startActivity(new Intent(this, S135_RegisterPic.class));
                finish();
                break;
            case R.id.maritalText:
                final String[] status_list = getResources().getStringArray(R.array.status);
                String dialogtitle = getResources().getString(R.string.maritalstatus);
                String dialogtext = getResources().getString(R.string.selectyourstatus);
                String trigger = "";
                getSupportActionBar().setTitle(dialogtitle);
                marShows = true;
                // A snapshot taken when the dialog opens, compared against in the callback.
                final int m_status_org = m_status;
                DialogList dialogList = new DialogList(this, status_list, dialogtitle, dialogtext, "",
                        trigger, 0, new DialogList.ListClick() {
                    @Override
                    public void onButtonClicked(String value, int item_id) {
                        m_status = item_id;
                        maritalText.setText(value);
                        // The comparison is against the value held when this dialog opened, and
                        // a change found earlier stays flagged.
                        m_status_changed |= (item_id != m_status_org);
                    }
                });
                // The dialog opens without dimming what is behind it and uses the app's dialog
                // animation.
                dialogList.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialogList.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialogList.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        marShows = false;
                        set_title();
                    }
                });
                dialogList.show();
                break;
            case R.id.heightText:
                DialogHeight dialogHeight;
                // The two branches differ only in the boolean passed to DialogHeight, chosen by
                // whether the default locale's country is "US"; both callbacks update height and
                // compare it with this snapshot.
                final int height_org = height;
                if (Locale.getDefault().getCountry().equals("US"))
                    dialogHeight = new DialogHeight(this, height, false, new DialogHeight.HeightClick() {
                        @Override
                        public void onButtonClicked(int h) {
                            height = h;
                            heightText.setText(Helpers.get_height(h));
                            height_changed |= (h != height_org);
                        }
                    });
                else
                    dialogHeight = new DialogHeight(this, height, true, new DialogHeight.HeightClick() {
                        @Override
                        public void onButtonClicked(int h) {
                            height = h;
                            heightText.setText(Helpers.get_height(h));
                            height_changed |= (h != height_org);
                        }
                    });
                dialogHeight.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialogHeight.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialogHeight.show();
                break;
            case R.id.phoneText:
                String dialogtitle2 = getResources().getString(R.string.phone);
                String dialogtext2 = getResources().getString(R.string.enterphonenumber);
                String hinttext2 = getResources().getString(R.string.phone);
                final String phone_org = phone;
                final DialogEditLine dialogEditLine = new DialogEditLine(this, dialogtitle2, dialogtext2, phone, hinttext2,
                        1);
                // The text is read on any dismissal, so closing the dialog in any way takes
                // whatever is in the field. The change test ignores case, so "abc" after "ABC" is
                // not saved, and an earlier change stays flagged.
                dialogEditLine.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        EditText input = dialogEditLine.findViewById(R.id.edittext);
                        phone = input.getText().toString();
                        phoneText.setText(phone);
                        set_background(phoneText);
                        phone_changed |= !phone.equalsIgnoreCase(phone_org);
                    }
                });
                dialogEditLine.show();
                break;
            case R.id.cityText:
                String dialogtitle3 = getResources().getString(R.string.city);
                String dialogtext3 = getResources().getString(R.string.entercity);
                String hinttext3 = getResources().getString(R.string.city);
                // Handled the same way as the phone dialog: the text is read on any dismissal and
                // compared ignoring case, with mode 3 in place of 1.
                final String city_org = city;
                final DialogEditLine dialogEditLine2 = new DialogEditLine(this, dialogtitle3, dialogtext3, city, hinttext3,
                        3);
                dialogEditLine2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        EditText input = dialogEditLine2.findViewById(R.id.edittext);
                        city = input.getText().toString();
                        cityText.setText(city);
                        set_background(cityText);
                        city_changed |= !city.equalsIgnoreCase(city_org);
                    }
                });
                dialogEditLine2.show();
                break;
            case R.id.address:
                // Flagged edits are written to preferences first, because registerFinished reloads
                // every field from preferences and would otherwise undo them.
                appState.set_org_screen(400);
                save_changed_fields();
                Fragment newFragment = new Register3Fragment();
                Bundle args = new Bundle();
                args.putBoolean("square", square);
                newFragment.setArguments(args);
                // The tag "REGISTER3" and the back-stack entry let registerFinished, onBackPressed
                // and the home button find and close this fragment.
                getFragmentManager().beginTransaction().add(R.id.panel, newFragment, "REGISTER3").addToBackStack(null).commit();
                break;
            case R.id.profTitlerow:
                String[] prof_list = getResources().getStringArray(R.array.professions);
                // After sorting, the trigger text takes slot 0 and replaces whichever profession
                // sorted first; the same string goes to DialogList as its trigger value.
                Arrays.sort(prof_list);
                String dialogtitle4 = getResources().getString(R.string.occupation);
                String dialogtext4 = getResources().getString(R.string.enteryourprofession);
                String hinttext4 = getResources().getString(R.string.occupation);
                trigger = getResources().getString(R.string.enterityourself);
                prof_list[0] = trigger;
                getSupportActionBar().setTitle(dialogtitle4);
                occShows = true;
                final String prof_org = prof;
                DialogList dialogList2 = new DialogList(this, prof_list, dialogtitle4, dialogtext4, hinttext4, trigger, 0,
                        new DialogList.ListClick() {
                            @Override
                            public void onButtonClicked(String value, int item_id) {
                                prof = value;
                                profText.setText(prof);
                                set_background(profText);
                                prof_changed |= !prof.equalsIgnoreCase(prof_org);
                            }
                        });
                dialogList2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialogList2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialogList2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        occShows = false;
                        set_title();
                    }
                });
                dialogList2.show();
                break;
            case R.id.whatilikerow:
                // All three rows open the same CommentFragment, and only the game-screen value set
                // here (4101, 4102 or 4103) tells them apart.
                appState.set_game_screen(4101);
                enter_comment();
                break;
            case R.id.whatisimportantrow:
                appState.set_game_screen(4102);
                enter_comment();
                break;
            case R.id.whatidontlikerow:
                appState.set_game_screen(4103);
                enter_comment();
                break;
            case R.id.editProfile:
                // Edit mode and the private view switch together, and set_fields redraws
                // visibility, colors, clickability and the title to match.
                if (!isInEditMode) {
                    isPrivate = true;
                    isInEditMode = true;
                } else {
                    isPrivate = false;
                    isInEditMode = false;
                }
                set_fields();

                break;
            case R.id.optionicon:
                show_options();
                break;
        }
    }

    /**
     * Saves flagged edits before the fragment opens, for the same reason as the address row, and
     * passes two string resource ids as arguments.
     */
    private void enter_comment() {
        save_changed_fields();
        Bundle args = new Bundle();
        args.putInt("c_text", R.string.editprofile);
        args.putInt("c_editmode", R.string.writesomething);
        Fragment newFragment = new CommentFragment();
        newFragment.setArguments(args);
        getFragmentManager().beginTransaction().add(R.id.panel, newFragment, "COMMENT").addToBackStack(null).commit();
    }

    @Override
    public void finishComment() {
        // Removes the fragment by its tag and pops the back-stack entry that enter_comment added;
        // then the full reload from preferences picks up the stored answers along with every other
        // field.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("COMMENT")).commit();
        getFragmentManager().popBackStack();
        wIlike.setText(prefs.getString("like", ""));
        wIsimportant.setText(prefs.getString("important", ""));
        wIdontlike.setText(prefs.getString("dislike", ""));
        get_my_data();
        set_fields();
    }

    @Override
    public void registerFinished(int next_screen) {
        // Same close-and-reload pattern for the address fragment; it also hides the progress bar.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("REGISTER3")).commit();
        getFragmentManager().popBackStack();
        show_progressbar(false);
        get_my_data();
        set_fields();
    }

    /**
     * Asks for confirmation first; only a confirming press sends the del_account request with the
     * stored user id, and the reply goes to onAccountDeleted.
     */
    public void delete_account() {
        String title = getResources().getString(R.string.account);
        String text = getResources().getString(R.string.confirmdelaccount);
        String lefttext = "Delete Account";
        DialogCustom dialog = new DialogCustom(this, title, text, lefttext);
        dialog.setOnButtonPressListener(new DialogCustom.OnButtonPressListener() {
            @Override
            public void onButtonPressed() {
                final List<Pair<String, String>> reqParams = new ArrayList<>();
                reqParams.add(new Pair<>("id", prefs.getString("id", "")));
                // The request runs in the background and its result is handled on the UI thread.
                // A null result is treated like a failure.
                new AsyncTask<Void, Void, JSONObject>() {
                    protected JSONObject doInBackground(Void... none) {
                        return ServerRequest.getJSONFromUrl(getApplicationContext(), "del_account", reqParams);
                    }

                    protected void onPostExecute(JSONObject json) {
                        onAccountDeleted(json);
                    }
                }.execute();
            }

            @Override
            public void onDismissed() {

            }
        });
        dialog.show();
    }

    /**
     * Empty text gets the edittext_background color and other text the normal background; for
     * example, phone "" is drawn as an empty field and "555" is not.
     */
    private void set_background(TextView v) {
        if (v.getText().toString().isEmpty())
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.edittext_background));
        else
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
    }

    private void set_radius() {
        // The frame's drawable must be a GradientDrawable, or the cast throws. The radius is
        // selfie_width in pixels divided by density, taking 5% of that; for example, 400 px at
        // density 2 gives 200 and a corner radius of 10.
        GradientDrawable gradientDrawable = (GradientDrawable) userFrame.getDrawable();
        float radius = getResources().getDimension(R.dimen.selfie_width) / (getResources().getDisplayMetrics().density);
        gradientDrawable.setCornerRadius(radius * 5 / 100);
        userFrame.setImageDrawable(gradientDrawable);
    }

    private void set_fields() {
        editProfile.setVisibility(View.VISIBLE);
        // Used for the rows that appear only in the private view.
        int vis = isPrivate ? View.VISIBLE : View.GONE;
        subtitleText.setVisibility(isPrivate ? View.GONE : View.VISIBLE);
        if (!isPrivate)
            subtitleText.setText(display_name());
        tvAge.setText(Integer.toString(Helpers.get_age(dob)) + " YEARS OLD");
        nameRow.setVisibility(vis);
        // The second-name row appears only in the private view, and there only when sname is
        // non-empty or the screen is in edit mode.
        snameRow.setVisibility(!isPrivate ? View.GONE : ((!sname.isEmpty() || isInEditMode) ? View.VISIBLE : View.GONE));
        fullNameContainer.setVisibility(isInEditMode ? View.GONE : View.VISIBLE);
        dobRow.setVisibility(vis);
        addressText.setText(isPrivate ? R.string.address_c : R.string.location_c);
        cityText.setText(city);
        // An empty phone row stays visible in edit mode so a number can be entered.
        phoneRow.setVisibility(phone.isEmpty() && !isInEditMode ? View.GONE : View.VISIBLE);
        emailRow.setVisibility(vis);
        passwordRow.setVisibility(vis);
        // These rows hide when empty in either mode, so an empty occupation or answer row cannot
        // be clicked for editing.
        profTitleRow.setVisibility(prof.isEmpty() ? View.GONE : View.VISIBLE);
        whatilikerow.setVisibility(like.isEmpty() ? View.GONE : View.VISIBLE);
        whatisimportantrow.setVisibility(important.isEmpty() ? View.GONE : View.VISIBLE);
        whatidontlikerow.setVisibility(dislike.isEmpty() ? View.GONE : View.VISIBLE);
        set_title();
        editProfile.setText(!isInEditMode ? R.string.edit : R.string.done);
        if (isInEditMode) {
            set_radius();
            userFrame.setVisibility(View.VISIBLE);
        } else {
            userFrame.setVisibility(View.GONE);
        }

        // In edit mode the name, second name, gender, date of birth, email and password texts turn
        // grey, while the editable rows keep the normal text color.
        int color = isInEditMode ?
                ContextCompat.getColor(this, R.color.text_color_grey) :
                ContextCompat.getColor(this, R.color.text);

        nameText.setTextColor(color);
        snameText.setTextColor(color);
        genderText.setTextColor(color);
        dobText.setTextColor(color);
        emailText.setTextColor(color);
        passwordText.setTextColor(color);

        // Because clickability follows edit mode, the onClick cases for these views fire only
        // while editing.
        userImage.setClickable(isInEditMode);
        maritalText.setClickable(isInEditMode);
        heightText.setClickable(isInEditMode);
        address.setClickable(isInEditMode);
        phoneText.setClickable(isInEditMode);
        cityText.setClickable(isInEditMode);
        passwordText.setClickable(isInEditMode);
        profTitleRow.setClickable(isInEditMode);
        whatilikerow.setClickable(isInEditMode);
        whatisimportantrow.setClickable(isInEditMode);
        whatidontlikerow.setClickable(isInEditMode);

        set_background(phoneText);
        set_background(profText);
        set_background(wIlike);
        set_background(wIsimportant);
        set_background(wIdontlike);
    }

    /**
     * Prefers the second name when set; for example, sname "" with firstname "Ann" gives "Ann".
     */
    private String display_name() {
        String s_title;

        if (sname.isEmpty())
            s_title = firstname;
        else
            s_title = sname;

        return s_title;
    }

    /**
     * Each countries entry is read as a name, one separator character and a three-letter code; for
     * example, "Canada CAN" matches a stored "can", which sets country to "Canada" and ccode to
     * "CAN". With no match, country keeps its stored value and ccode keeps its earlier value.
     */
    private void country_name() {
        String[] cc_list;
        cc_list = getResources().getStringArray(R.array.countries);
        for (String item : cc_list) {
            if (item.substring(item.length() - 3).equalsIgnoreCase(country)) {
                country = item.substring(0, item.length() - 4);
                ccode = item.substring(item.length() - 3);
                break;
            }
        }
    }

    /**
     * String fields default to "" except the names, which default to the unknown string, so
     * set_fields can call isEmpty on them. country_name must run before set_field_data because
     * show_state reads ccode.
     */
    private void get_my_data() {
        firstname = prefs.getString("firstname", getResources().getString(R.string.unknown));
        lastname = prefs.getString("lastname", getResources().getString(R.string.unknown));
        name = firstname + " " + prefs.getString("lastname", getResources().getString(R.string.unknown));
        sname = prefs.getString("sname", "");
        gender = prefs.getInt("gender", 0);
        m_status = prefs.getInt("marital", 0);
        dob = prefs.getString("dob", "1997-01-01T00:00:00.000Z");
        height = prefs.getInt("height", 0);
        country = prefs.getString("country", getResources().getStringArray(R.array.countries)[0]);
        country_name();
        city = prefs.getString("city", "");
        city = capitalize(city);
        state = prefs.getString("state", "");

        phone = prefs.getString("phone", "");
        email = prefs.getString("email", "");
        prof = prefs.getString("prof", "");
        like = prefs.getString("like", "");
        important = prefs.getString("important", "");
        dislike = prefs.getString("dislike", "");
        set_field_data();
    }

    /**
     * @return true if this country has states, else false
     */
    public boolean show_state() {
        boolean hasStates = false;
        // The match ignores case; a null ccode never matches, so it yields false.
        String[] countries = getResources().getStringArray(R.array.countries_with_state);
        for (String item : countries) {
            if (item.equalsIgnoreCase(ccode)) {
                hasStates = true;
                break;
            }
        }
        return hasStates;
    }

    private void set_field_data() {
        String filepath = Helpers.fileDir(getApplicationContext()) + "/" + "mypicture.jpg";
        boolean sh_state = show_state();
        // For USA only, a state longer than two characters is cut to its first two; for example,
        // "California" becomes "Ca".
        if (ccode != null && ccode.equalsIgnoreCase("USA") && state.length() > 2) state = state.substring(0, 2);
        cityonly = city + (sh_state ? ", " + state : "");
        // Draws the picture stored as mypicture.jpg in the app's file directory with rounded
        // corners.
        userImage.setImageBitmap(MyBitmap.roundedBitmap(BitmapFactory.decodeFile(filepath), 5));
        set_radius();
        subtitleText.setText(display_name());
        tvAge.setText(Integer.toString(Helpers.get_age(dob)) + "YEARS OLD");
        nameText.setText(firstname);
        // The stored gender and marital values are used as indexes into string arrays, so they
        // must lie within each array's range.
        genderText.setText(getResources().getStringArray(R.array.gender)[gender]);
        snameText.setText(sname);
        tvFullName.setText(firstname + " " + lastname);
        maritalText.setText(getResources().getStringArray(R.array.status)[m_status]);
        dobText.setText(Helpers.jsdateToString(dob));
        heightText.setText(Helpers.get_height(height));
        cityText.setText(city);
        countryText.setText(country);
        phoneText.setText(phone);
        emailText.setText(email);
        profText.setText(prof);
        wIlike.setText(like);
        wIsimportant.setText(important);
        wIdontlike.setText(dislike);
    }

    /**
     * Only strings longer than two characters get an upper-case first letter; for example, "paris"
     * becomes "Paris", while "ny" and null are returned unchanged.
     */
    private String capitalize(String line) {
        if (line != null && line.length() > 2)
            return Character.toUpperCase(line.charAt(0)) + line.substring(1);
        else return line;
    }

    /**
     * Runs from onPause. Flagged values go to preferences first; then, if a user id is stored and
     * any flag is set, all five editable values are sent to IntentService_SaveProfile, changed or
     * not.
     */
    private void put_field_data() {
        save_changed_fields();

        String my_id = prefs.getString("id", "");
        if (!my_id.isEmpty() && (m_status_changed || height_changed || phone_changed || city_changed || prof_changed)) {
            Intent i = new Intent(getApplicationContext(), IntentService_SaveProfile.class);
            i.putExtra("id", my_id);
            i.putExtra("marital", m_status);
            i.putExtra("height", height);
            i.putExtra("phone", phone);
            i.putExtra("prof", prof);
            i.putExtra("city", city);
            startService(i);
        }
    }

    /**
     * Writes the fields flagged as changed to preferences, so that get_my_data, which a closing
     * fragment calls, reloads them as edited.
     */
    private void save_changed_fields() {
        SharedPreferences.Editor editor = prefs.edit();
        if (m_status_changed) editor.putInt("marital", m_status).apply();
        if (height_changed) editor.putInt("height", height).apply();
        if (phone_changed) editor.putString("phone", phone).apply();
        if (city_changed) editor.putString("city", city).apply();
        if (prof_changed) editor.putString("prof", prof).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // If the address or comment fragment is visible, home acts like back and closes it;
            // otherwise the activity finishes.
            case android.R.id.home:
                Fragment register3Fragment = getFragmentManager().findFragmentByTag("REGISTER3");
                Fragment commentFragment = getFragmentManager().findFragmentByTag("COMMENT");
                if (register3Fragment != null && register3Fragment.isVisible()) {
                    onBackPressed();
                    handled = true;
                } else if (commentFragment != null && commentFragment.isVisible()) {
                    onBackPressed();
                    handled = true;
                } else {
                    finish();
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            default:
                finish();
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void set_title() {
        // Returns early while a list dialog shows its own title.
        if (marShows || occShows) return;
        // Edit mode wins over the private flag; outside edit mode the title is the private or the
        // public profile title.
        getSupportActionBar().setTitle(isInEditMode ? R.string.editprofile : (isPrivate ? R.string.privateprofile : R.string.publicprofile));
    }

    @Override
    public void onResume() {
        // Marks this screen as 400 in appState each time it comes to the front.
        appState.set_game_screen(400);
        super.onResume();
        set_title();
        set_icons(true, true, true);
    }

    @Override
    public void onPause() {
        // Runs on every pause, including finish and recreation, so flagged edits are saved and
        // sent whenever the user leaves.
        put_field_data();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the image view's reference to the decoded bitmap once the activity is destroyed.
        userImage.setImageBitmap(null);
        userImage.setImageResource(0);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Stores the appState values that onCreate writes back on recreation; the dialog flags are
        // not stored.
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putInt("c_gamescreen", appState.get_game_screen());
        savedInstanceState.putString("c_id", appState.get_cid());
        savedInstanceState.putBoolean("c_editmode", isInEditMode);
        savedInstanceState.putBoolean("c_private", isPrivate);
        savedInstanceState.putBoolean("c_delshows", delShows);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Back is handled in order: close the address fragment, else the comment fragment, else leave
     * edit mode through the same click as the edit button, else finish with origin screen 400.
     */
    @Override
    public void onBackPressed() {
        Fragment f = getFragmentManager().findFragmentByTag("REGISTER3");
        if (f != null && f.isVisible()) {
            set_title();
            super.onBackPressed();
        } else {
            f = getFragmentManager().findFragmentByTag("COMMENT");
            if (f != null && f.isVisible()) {
                set_title();
                super.onBackPressed();
            } else if (isInEditMode) {
                editProfile.callOnClick();
            } else {
                appState.set_org_screen(400);
                finish();
            }
        }
    }

    /**
     * Only "res" equal to 0 counts as success, which opens Screen001 with the logout extras and
     * finishes. Any other code, a missing "res" key or a null reply leads to the error dialog, and
     * dismissing it runs the same handling as the back key.
     */
    private void onAccountDeleted(JSONObject json) {
        if (json != null) {
            try {
                int res = json.getInt("res");
                switch (res) {
                    case 0:
                        appState.set_org_screen(400);
                        Intent intent = new Intent(this, Screen001.class);
                        intent.putExtra("logout", true);
                        intent.putExtra("flogout", false);
                        startActivity(intent);
                        finish();
                        return;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        DialogCustom dialog = new DialogCustom(MyProfileEditActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.server_error), null);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onBackPressed();
            }
        });
    }
}
