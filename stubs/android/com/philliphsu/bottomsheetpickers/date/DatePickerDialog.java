/*
 * Stand-in for DatePickerDialog of bottomsheetpickers (com.philliphsu.bottomsheetpickers), which no
 * registry here serves. It is a plain dialog around android.widget.DatePicker that opens at the
 * given date, allows nothing later than the max date, and hands the picked date to its listener
 * when OK is pressed (monthOfYear 0-based, as in Calendar.MONTH).
 */
package com.philliphsu.bottomsheetpickers.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A platform DatePicker is rebuilt from the fragment arguments on every onCreateDialog, and the
 * max date is applied before the start date so that DatePicker clamps a later start to the max;
 * the library shows its own bottom-sheet views rather than this platform widget.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_MAX_DATE = "max_date";

    private OnDateSetListener listener;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        dialog.setArguments(args);
        return dialog;
    }

    public void setMaxDate(Calendar maxDate) {
        getArguments().putLong(KEY_MAX_DATE, maxDate.getTimeInMillis());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final DatePicker picker = new DatePicker(getActivity());
        if (args.containsKey(KEY_MAX_DATE)) picker.setMaxDate(args.getLong(KEY_MAX_DATE));
        picker.updateDate(args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));

        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picker.clearFocus();
                        if (listener != null) {
                            listener.onDateSet(DatePickerDialog.this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
