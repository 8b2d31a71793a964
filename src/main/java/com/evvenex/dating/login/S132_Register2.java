/*
 * Second registration screen: fills the name, nickname, phone, gender, marital status, height and
 * birth date fields from the "AppPref" preferences and lets the user edit them. The next button
 * checks that the names are filled and that the birth date is at least GlobalVar.adult_age years
 * back. Valid input is saved to preferences and sent as a "regpers" request through ServerRequest.
 * The reply comes back as an AsyncJSONRequestEvent on MyBus, which this activity receives only
 * between onResume and onPause. Success opens S133_Register3; a rejected nickname or any error
 * re-enables the form.
 */
package com.evvenex.dating.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.evvenex.dating.AppVar;
import com.evvenex.dating.GlobalVar;
import com.evvenex.dating.R;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogHeight;
import com.evvenex.dating.help.DialogList;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.LoginChecks;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class S132_Register2 extends LoginChecks implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener ,DatePickerDialog.OnDateSetListener{
    private EditText firstname, lastname, sname, phone;
    private TextView marital, height,dob_area;
    private Button nextText;
    private LinearLayout mainpanel;
      /**
       * id is read from preferences just before each request and sent as the "id" parameter;
       * page_title is chosen in onCreate from the logged-in flag.
       */
      String id, page_title;
    private RadioButton g_male, g_female;
    private DatePicker dob;
    private String dob_string;
    private String s_firstname, s_lastname, s_sname, s_dob, s_phone;
    /**
     * Birth date parts, month 0-based as in Calendar; set from the stored date in onCreate, then
     * from the inline picker on submit or from the dialog in setSelectedDate.
     */
    private int dob_year, dob_month, dob_day;
    /**
     * year, month and day hold the latest allowed birth date (today minus the adult age), used as
     * the picker's default and as the limit in the age check; the set_ fields are the date the
     * inline picker opens at.
     */
    int year, month, day,set_year,set_month,set_day;

    /**
     * s_gender is 0 for male and 1 for female; s_marital indexes R.array.status; s_height feeds
     * Helpers.get_height and DialogHeight. Only s_height has an initializer, but populate
     * overwrites all three from preferences.
     */
    int s_gender, s_marital, s_height = 0;

    AppVar appState;
    SharedPreferences prefs;
    /**
     * Filled by ButterKnife.bind in onCreate through S132_Register2_ViewBinding; tapping it opens
     * the bottom-sheet date dialog.
     */
    @BindView(R.id.tvDobSelect)
    TextView tvBtnDOBSelect;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s132_register2);
        ButterKnife.bind(this);
        prefs = this.getSharedPreferences("AppPref", MODE_PRIVATE);
        appState = ((AppVar) getApplicationContext());
        // On recreation, puts the origin screen kept by onSaveInstanceState back into AppVar.
        if (savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
        }
        if (is_loggedin()) {
            page_title = getResources().getString(R.string.editprofile);
        } else {
            page_title = getResources().getString(R.string.register);
        }
       // Must run before the steps below, which use the views it looks up.
       setup_buttons();

        // Cutoff date: today minus adult_age years in the device time zone; the inline picker
        // cannot go past it.
        GregorianCalendar c = new GregorianCalendar();
        c.add(Calendar.YEAR, -GlobalVar.adult_age);
        dob.setMaxDate(c.getTimeInMillis());

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // populate also fills the form, and returns the stored birth date, or today at UTC
        // midnight when none is stored or it fails to parse.
        c = populate();
        dob_year = c.get(Calendar.YEAR);
        dob_month = c.get(Calendar.MONTH);
        dob_day = c.get(Calendar.DAY_OF_MONTH);

        // With no stored date the picker opens on the cutoff; otherwise it opens on the stored
        // date.
        if (s_dob == null) {
            set_year = year;
            set_month = month;
            set_day = day;
        } else {
            set_year = dob_year;
            set_month = dob_month;
            set_day = dob_day;
        }

        // Keeps the picker's inner fields from taking focus.
        dob.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        dob.init(set_year, set_month, set_day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                hideKeyboard(); //incase keyboard open
            }
        });
        dob.updateDate(set_year, set_month, set_day);

        // s_height was already loaded by populate above, so this shows the stored height.
        height.setText(Helpers.get_height(s_height));

            tvBtnDOBSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });
    }

    /**
     * Looks up every view and wires the listeners: clicks go to onClick and touches to onTouch.
     * The picker starts disabled with the dob_area overlay shown, the same state
     * hideDatepicker(true) gives.
     */
    public void setup_buttons() {
        mainpanel = findViewById(R.id.mainpanel);
        lastname = findViewById(R.id.lastname);
        firstname = findViewById(R.id.firstname);
        sname = findViewById(R.id.sname);
        LinearLayout nokeys = findViewById(R.id.nokeyarea);
        RadioGroup gender = findViewById(R.id.gender);
        g_male = findViewById(R.id.gender_male);
        g_female = findViewById(R.id.gender_female);
        dob = findViewById(R.id.dob);
        marital = findViewById(R.id.maritalstatus);
        height = findViewById(R.id.height);
        phone = findViewById(R.id.phone);
        nextText = findViewById(R.id.nextText);
        dob_area = findViewById(R.id.dob_area);
        TextView dob_text = findViewById(R.id.dob_text);

        gender.setOnClickListener(this);
        marital.setOnClickListener(this);
        nextText.setOnClickListener(this);
        dob_area.setOnClickListener(this);
        height.setOnClickListener(this);
        dob.setEnabled(false);
        dob_area.setVisibility(View.VISIBLE);

        nokeys.setOnTouchListener(this);
        dob.setOnTouchListener(this);
        g_male.setOnTouchListener(this);
        g_female.setOnTouchListener(this);
        lastname.setOnTouchListener(this);
        firstname.setOnTouchListener(this);
        sname.setOnTouchListener(this);
        phone.setOnTouchListener(this);
        dob_text.setOnTouchListener(this);
        marital.setOnTouchListener(this);
        height.setOnTouchListener(this);
    }

    /**
     * Dispatches taps by view id; any id without its own case collapses the inline picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.helpicon:
                show_help(getResources().getString(R.string.register2_help), 0);
                break;
            case R.id.nextText:
                // The birth date sent comes from the inline picker, which setSelectedDate also
                // moves to the date chosen in the dialog.
                dob_year = dob.getYear();
                dob_month = dob.getMonth();
                dob_day = dob.getDayOfMonth();
                DecimalFormat two = new DecimalFormat("00");
               // DecimalFormat("00") zero-pads, so month index 2 becomes 3 and formats as "03" and
               // day 5 as "05". The result has the form populate parses.
               dob_string = dob_year + "-" + two.format(dob_month + 1) + "-" + two.format(dob_day) + "T00:00:00.000Z";

                s_firstname = firstname.getText().toString().trim();
                s_lastname = lastname.getText().toString().trim();
                s_sname = sname.getText().toString().trim();

                // Checks run in this order and stop at the first failure, so only one message is
                // shown: first name, last name, nickname, then age.
                if (s_firstname.equalsIgnoreCase("")) {
                    Helpers.info_window(this, getResources().getString(R.string.register), getResources().getString(R.string.firstname_empty));
                } else if (s_lastname.equalsIgnoreCase("")) {
                    Helpers.info_window(this, getResources().getString(R.string.register), getResources().getString(R.string.lastname_empty));
                } else if (s_sname.equalsIgnoreCase("")) {
                    Helpers.info_window(this, getResources().getString(R.string.register), getResources().getString(R.string.sname_empty));
                } else if (dob_year > year || (dob_year == year && dob_month > month) || (dob_year == year && dob_month == month && dob_day > day)) {
                    int s_age = GlobalVar.adult_age;
                    String s = getResources().getString(R.string.too_young) + s_age + getResources().getString(R.string.too_young_end);
                    Helpers.info_window(this, getResources().getString(R.string.register), s);
                } else {
                    // The form is dimmed and the next button made unclickable until onRegPers
                    // handles a failure or onResume runs again, so one tap sends one request.
                    set_enables(false);
                    // A missing "id" sends an empty string.
                    id = prefs.getString("id", "");
                    // Matches populate, which checks the female button only for gender 1.
                    s_gender = g_male.isChecked() ? 0 : 1;
                    s_dob = dob_string ;
                    s_phone = phone.getText().toString();
                    List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair("id", id));
                    params.add(new Pair("firstname", s_firstname));
                    params.add(new Pair("lastname", s_lastname));
                    params.add(new Pair("sname", s_sname));
                    params.add(new Pair("gender", Integer.toString(s_gender)));
                    params.add(new Pair("marital", Integer.toString(s_marital)));
                    params.add(new Pair("height", Integer.toString(s_height)));
                    params.add(new Pair("dob", s_dob));
                    params.add(new Pair("phone", s_phone));
                    // Values are saved before the request goes out, so they stay in preferences
                    // even if the server rejects them.
                    save_parameters();
                    // The reply arrives later as an AsyncJSONRequestEvent with command "regpers".
                    ServerRequest.getJSON2(getApplicationContext(), "regpers", params);
                }
                break;
            // Tapping the overlay removes it and enables the inline picker for editing.
            case R.id.dob_area:
                hideKeyboard();
                hideDatepicker(false);
                break;
            case R.id.maritalstatus:
                String[] status_list = getResources().getStringArray(R.array.status);
                String dialogtitle = getResources().getString(R.string.maritalstatus);
                String dialogtext = getResources().getString(R.string.selectyourstatus);
                // The chosen item's position becomes s_marital and its text is shown; nothing is
                // saved until the next valid submit.
                DialogList dialogList = new DialogList(this, status_list, dialogtitle, dialogtext, "", "", 0, new DialogList.ListClick() {
                    public void onButtonClicked(final String value, int item_id) {
                        s_marital = item_id;
                        marital.setText(value);
                    }
                });

                // The dialog opens without dimming the screen behind it.
                dialogList.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialogList.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialogList.show();
                break;
            case R.id.height:
                String locale = Locale.getDefault().getCountry();
                // The third argument is true for every country code except "US"; the chosen value
                // replaces s_height and is shown through Helpers.get_height.
                DialogHeight dialogHeight = new DialogHeight(this, s_height, !locale.equals("US"), new DialogHeight.HeightClick() {
                    public void onButtonClicked(int h) {
                        s_height = h;
                        height.setText(Helpers.get_height(h));
                    }
                });

                dialogHeight.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialogHeight.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialogHeight.show();
                break;
            default:
                hideDatepicker(true);
        }
    }

    /**
     * On touch-down, collapses the inline picker for every listed view except the picker itself.
     * It hides the keyboard except when a text field is touched, so typing keeps its keyboard.
     * Returns false so the touch still reaches the view's own handling, such as focus and clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.nokeyarea:
                case R.id.gender_male:
                case R.id.gender_female:
                case R.id.dob_text:
                case R.id.maritalstatus:
                case R.id.height:
                    hideDatepicker(true);
                    hideKeyboard();
                    break;
                case R.id.firstname:
                case R.id.lastname:
                case R.id.sname:
                case R.id.phone:
                    hideDatepicker(true);
                    break;
                case R.id.dob:
                    hideKeyboard();
                    break;
                default:
            }
        }
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        hideKeyboard();
    }


    /**
     * true locks the inline picker (disabled, half transparent, dob_area overlay shown on top to
     * catch taps); false enables it at full opacity and removes the overlay.
     */
    private void hideDatepicker(boolean hide) {
        if (hide) {
            dob.setEnabled(false);
            dob.setAlpha(0.5f);
            dob_area.setVisibility(View.VISIBLE);
        } else {
            dob.setEnabled(true);
            dob.setAlpha(1);
            dob_area.setVisibility(View.GONE);
        }
    }

    /**
     * Defaults when a key is missing: empty strings, gender 0 (male checked), marital index 0,
     * height 0 and no birth date.
     */
    private GregorianCalendar populate() {
        s_firstname = prefs.getString("firstname", "");
        s_lastname = prefs.getString("lastname", "");
        s_sname = prefs.getString("sname", "");
        s_gender = prefs.getInt("gender", 0);
        s_dob = prefs.getString("dob", null);
        s_marital = prefs.getInt("marital", 0);
        s_height = prefs.getInt("height", 0);
        s_phone = prefs.getString("phone", "");

        firstname.setText(s_firstname);
        lastname.setText(s_lastname);
        sname.setText(s_sname);
        phone.setText(s_phone);

        if (s_gender == 1)
            g_female.setChecked(true);
        else
            g_male.setChecked(true);

        // s_marital indexes the status array directly, so the stored value must lie within it.
        marital.setText(getResources().getStringArray(R.array.status)[s_marital]);

        // The stored birth date is parsed in the form nextText stores it, in UTC, e.g.
        // "1990-03-05T00:00:00.000Z".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Fallback date is today with the time cleared, in UTC. It stays when s_dob is null, or
        // when the parse throws, since that exception is swallowed.
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date date = cal.getTime();

        if (s_dob != null) {
            try {
                date = sdf.parse(s_dob);
            } catch (Exception e) {
            }
        }

        // cal keeps the UTC zone, so the fields onCreate reads are the UTC calendar date of the
        // stored string.
        cal.setTime(date);

        return cal;
    }

    /**
     * Acts only when some view has focus, since the keyboard is hidden through that view's window
     * token.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Each value is written with its own apply. "partner" gets the other gender code: 1 for gender
     * 0 and 0 for gender 1.
     */
    private void save_parameters() {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("firstname", s_firstname).apply();
        editor.putString("lastname", s_lastname).apply();
        editor.putString("sname", s_sname).apply();

        editor.putInt("gender", s_gender).apply();

        if (s_gender == 0)
            editor.putInt("partner", 1).apply();
        else
            editor.putInt("partner", 0).apply();

        editor.putString("dob", s_dob).apply();
        editor.putInt("marital", s_marital).apply();
        editor.putInt("height", s_height).apply();
        editor.putString("phone", s_phone).apply();
    }

    /**
     * True only when "loggedin" in the same preferences file is exactly 1; a missing key counts as
     * 0.
     */
    public boolean is_loggedin() {
        SharedPreferences settings = this.getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        int logged_in = settings.getInt("loggedin", 0);
        return logged_in == 1;
    }

    /**
     * Called for every AsyncJSONRequestEvent posted on MyBus while registered; only "regpers"
     * results are handled.
     */
    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        switch (event.getCommand()) {
            case "regpers":
                onRegPers(event.getResult());
                break;
            default:
        }
    }

    /**
     * "res" 0 means success and 2 means the nickname is taken. Any other code, a missing "res"
     * (JSONException) or a null reply shows the server error. Every failure path re-enables the
     * form; on success it stays disabled while the next screen opens.
     */
    private void onRegPers(JSONObject json) {
        if (json != null) {
            try {
                switch (json.getInt("res")) {
                    case 0: //success
                        sname.setBackgroundColor(ContextCompat.getColor(this, R.color.edittext_background));
                        // Records this screen as the origin before opening S133_Register3, whose
                        // back handling reads it.
                        appState.set_org_screen(132);
                        Intent registers = new Intent(this, S133_Register3.class);
                        startActivity(registers);
                        break;

                    case 2: //duplicate nickname
                        Helpers.info_window(this, getResources().getString(R.string.register), getResources().getString(R.string.sname_exists));
                        // Highlights the nickname field; the success branch restores the normal
                        // background.
                        sname.setBackgroundColor(ContextCompat.getColor(this, R.color.edittext_color));
                        set_enables(true);
                        break;

                    default:
                        Helpers.info_window(this, getResources().getString(R.string.register), getResources().getString(R.string.server_error));
                        set_enables(true);
                }

            } catch (JSONException e) {
                Helpers.info_window(this, getResources().getString(R.string.register), getResources().getString(R.string.server_error));
                set_enables(true);
            }
        } else {
            Helpers.info_window(this, getResources().getString(R.string.register), getResources().getString(R.string.server_error));
            set_enables(true);
        }
    }

    /**
     * Switches the form between busy and editable: while busy it has half alpha, an unclickable
     * next button and a visible progress bar.
     */
    private void set_enables(boolean enabled) {
        set_icons(false, false, enabled);
        mainpanel.setAlpha(enabled ? 1.0f : 0.5f);
        mainpanel.setActivated(enabled);
        nextText.setAlpha(enabled ? 1.0f : 0.5f);
        nextText.setClickable(enabled);
        show_progressbar(!enabled);
    }

    /**
     * Registers on MyBus so onJSONTaskResult can fire, and re-enables the form, which also covers
     * returning from S133_Register3 after a successful submit left it disabled.
     */
    @Override
    public void onResume() {
        appState.set_game_screen(132);
        super.onResume();
        MyBus.getInstance().register(this);
        set_enables(true);
    }

    /**
     * Pairs with the register in onResume, so this activity gets no bus events while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    /**
     * Keeps AppVar's origin screen so onCreate can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Records 132 as the origin before closing, as the success path does.
        appState.set_org_screen(132);
        finish();
    }

    /**
     * Opens the bottom-sheet dialog on the cutoff date, with the cutoff as its latest choice; the
     * result comes back through onDateSet.
     */
    private void showDatePicker() {
        GregorianCalendar c = new GregorianCalendar();
        c.add(Calendar.YEAR, -GlobalVar.adult_age);

        // DatePicker
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        // latest selectable date is 18 years ago
        datePickerDialog.setMaxDate(c);
        datePickerDialog.show(getSupportFragmentManager(), "datePicker");

    }

    /**
     * Moves the inline picker to the chosen date, because submitting reads the date from the
     * picker. It also builds dob_string and shows the date on the select label using the default
     * locale's month names.
     */
    private void setSelectedDate(@NonNull Calendar cal) {
         dob_year = cal.get(Calendar.YEAR);
         dob_month = cal.get(Calendar.MONTH);
         dob_day = cal.get(Calendar.DAY_OF_MONTH);
         dob.updateDate(dob_year, dob_month, dob_day);

         DecimalFormat two = new DecimalFormat("00");
         dob_string = cal.get(Calendar.YEAR) + "-" + two.format(cal.get(Calendar.MONTH)+1) +  "-" + two.format(cal.get(Calendar.DAY_OF_MONTH)) + "T00:00:00.000Z";

        // Format the date to display like "2 January 2018"
        SimpleDateFormat format1 = new SimpleDateFormat("d MMMM yyyy");
        if (tvBtnDOBSelect != null) {
            tvBtnDOBSelect.setText(format1.format(cal.getTime()));
        }
    }

    /**
     * The calendar starts at the current moment, so only its date fields change and the time of
     * day stays, which setSelectedDate ignores.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is 0-based, like Calendar.MONTH
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        setSelectedDate(cal);

        Log.d("p2d", "Date set: " + DateFormat.getDateFormat(this).format(cal.getTime()));
    }

}
