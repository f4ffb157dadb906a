/*
 * Stand-in for the Thai date picker library, which no package registry reachable here serves.
 * It keeps only the members the app calls and shows the platform's date picker dialog instead of
 * the library's own. Months count from 0, as in java.util.Calendar and the platform picker.
 */
package com.layernet.thaidatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment {
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_YEAR_PICKER_FIRST = "year_picker_first";

    /**
     * Kept in a field only: a listener can't go into the arguments, so a dialog recreated by the
     * system after a configuration change reports to no one.
     */
    private OnDateSetListener mCallBack;

    /**
     * The system recreates fragments through this constructor; use newInstance instead.
     */
    public DatePickerDialog() {
    }

    /**
     * The listener gets the picked date when the user confirms. monthOfYear counts from 0.
     */
    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog ret = new DatePickerDialog();
        ret.mCallBack = callBack;

        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        args.putBoolean(KEY_YEAR_PICKER_FIRST, false);
        ret.setArguments(args);
        return ret;
    }

    /**
     * Asks for the year list to open first. The flag is kept with the other values, but the
     * platform date picker offers no public year-first switch, so the picker opens on its usual
     * view and the user reaches the years by tapping the year in its header.
     */
    public void showYearPickerFirst(boolean yearPickerFirst) {
        // The existing arguments are changed in place: setArguments would throw once the
        // fragment is added.
        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean(KEY_YEAR_PICKER_FIRST, yearPickerFirst);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int year = args != null ? args.getInt(KEY_YEAR) : 1970;
        int month = args != null ? args.getInt(KEY_MONTH) : 0;
        int day = args != null ? args.getInt(KEY_DAY) : 1;

        // The platform dialog calls back only when the user confirms, not when it is cancelled.
        return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
                if (mCallBack != null) {
                    mCallBack.onDateSet(DatePickerDialog.this, pickedYear, pickedMonth, pickedDay);
                }
            }
        }, year, month, day);
    }

    /**
     * Receives the date the user confirmed. monthOfYear counts from 0.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }
}
