/*
 * Lets the user pick a height on two NumberPicker wheels, metres and centimetres or feet and
 * inches, and returns it through HeightClick when the exit button is tapped. The starting height
 * is in millimetres, judging by the conversion constants, and is split into the two wheel values
 * in onCreate. The two change listeners keep the wheels in step: turning the upper wheel resets
 * the lower one until the user moves it, and wrapping the lower wheel past its end steps the upper
 * wheel. onClick joins the two values back into millimetres.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evvenex.dating.R;
import com.evvenex.dating.custom.MyTextView;

public class DialogHeight extends Dialog implements View.OnClickListener {

    public Activity activity;
    public NumberPicker mPicker;
    public NumberPicker cmPicker;
    public TextView button;
    public HeightClick clicked;
    /**
     * True shows metres and centimetres, false shows feet and inches; this decides both the split
     * in onCreate and the join in onClick.
     */
    public boolean metric;
    /**
     * Becomes true once the user has moved the lower wheel, after which turning the upper wheel no
     * longer resets it.
     */
    public boolean cm_changed;
    /**
     * Incoming and default height; onCreate adds 5 to it, so onClick computes its result from the
     * wheels and not from this field.
     */
    int height;
    /**
     * Last values seen by the listeners, used to tell the direction of a change and to spot a
     * lower wheel wrap.
     */
    int prev_m;
    int prev_cm;
    int min_m;
    int max_m;
    int min_cm;
    int max_cm;
    /**
     * Current upper and lower wheel values: metres and centimetres, or feet and inches.
     */
    int m;
    int cm;

    public DialogHeight(Activity activity, int height, boolean metric,
                        HeightClick clicked) {
        super(activity);
        this.activity = activity;
        this.metric = metric;
        this.clicked = clicked;
        this.height = height;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.heightentry);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPicker = findViewById(R.id.mpicker);
        cmPicker = findViewById(R.id.cmpicker);
        Helpers.setNumberPickerTextColor(mPicker,
                ContextCompat.getColor(activity, R.color.black));
        Helpers.setNumberPickerTextColor(cmPicker,
                ContextCompat.getColor(activity, R.color.black));
        TextView mtext = findViewById(R.id.mtext);
        TextView cmtext = findViewById(R.id.cmtext);
        cm_changed = false;

        // Zero means no height is known, and 1700 is used in its place.
        if (height == 0)
            height = 1700;

        height = height + 5;
        // have to add 0.5cm to avoid rounding errors
        if (metric) {
            min_m = 0;
            max_m = 2;
            min_cm = 0;
            max_cm = 99;
            m = height / 1000;
            // For the default, 1700 becomes 1705, so m = 1 and cm = (1705 - 1000) / 10 = 70, which
            // shows as 1 M 70 CM.
            cm = (height - m * 1000) / 10;
            mtext.setText("M");
            cmtext.setText("CM");
        } else {
            min_m = 3;
            max_m = 6;
            min_cm = 0;
            max_cm = 11;
            // 1 ft = 12 inches
            // 1 foot = 304.8mm
            // 1 inch = 25.4mm
            // 1 mm = 0.0393700787inches
            m = (int) (height / 304.8F);
            // For 1705, m = 1705 / 304.8 = 5.59, cut to 5, and cm = (1705 - 1524) / 25.4 = 7.1,
            // cut to 7, which shows as 5 FT 7 IN.
            cm = (int) ((height - m * 304.8F) / 25.4F);
            mtext.setText("FT");
            cmtext.setText("IN");
        }
        // Both wheels start from the split values, so the first change is compared against them.
        prev_m = m;
        prev_cm = cm;
        mPicker.setMinValue(min_m);
        mPicker.setMaxValue(max_m);
        mPicker.setValue(m);
        cmPicker.setMinValue(min_cm);
        cmPicker.setMaxValue(max_cm);
        cmPicker.setValue(cm);
        mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                m = newVal;
                // Until the user touches the lower wheel it jumps to its start when the upper
                // wheel goes up and to its end when it goes down, for example from 1 M 70 to 2 M
                // 0.
                if (!cm_changed) {
                    if (m > prev_m) {
                        cm = min_cm;
                    } else {
                        cm = max_cm;
                    }
                    prev_cm = cm;
                }
                prev_m = m;
                cmPicker.setValue(cm);
            }
        });

        cmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                final boolean turnover_up;
                final boolean turnover_down;
                // A wrap is a jump from the last value to 0 (up) or from 0 to the last value
                // (down), as a NumberPicker wheel does at its ends.
                if (newVal == 0 && prev_cm == max_cm) {
                    turnover_up = true;
                } else {
                    turnover_up = false;
                }
                if (newVal == max_cm && prev_cm == 0) {
                    turnover_down = true;
                } else {
                    turnover_down = false;
                }
                // The upper wheel only steps while it has room, so at 2 M the lower wheel can wrap
                // to 0 without the metres going to 3.
                if (turnover_up && m < max_m) {
                    cm = newVal;
                    m += 1;
                    prev_m = m;
                    mPicker.setValue(m);
                }
                if (turnover_down && m > min_m) {
                    cm = newVal;
                    m -= 1;
                    prev_m = m;
                    mPicker.setValue(m);
                }
                // The lower value follows its wheel, also when the upper wheel is at its end and
                // cannot take the step.
                cm = newVal;
                if (cm != prev_cm) {
                    cm_changed = true;
                    prev_cm = cm;
                }
            }
        });
        button = (MyTextView) findViewById(R.id.heightexit);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int result;
        if (metric) {
            // Metric gives millimetres directly: 1 M 70 CM gives (100 + 70) * 10 = 1700.
            result = (m * 100 + cm) * 10;
        } else {
            // Imperial goes through total inches: 5 FT 7 IN gives 67 * 25.4 = 1701.8, cut to 1701.
            result = (int) ((m * 12F + cm) * 25.4F);
        }
        // The listener is called before dismiss and must not be null.
        clicked.onButtonClicked(result);
        dismiss();
    }

    public interface HeightClick {
        void onButtonClicked(int height);
    }
}
