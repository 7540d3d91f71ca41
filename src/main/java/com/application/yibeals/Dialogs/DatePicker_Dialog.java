/*
 * A date dialog that opens at today's date and reports the choice back to the fragment set as its
 * target.
 */
package com.application.yibeals.Dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Hands the picked date, as yyyy-MM-dd in the extra "selectedDate", to the target fragment's
 * onActivityResult under its target request code.
 */
public class DatePicker_Dialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Intent intent = new Intent();
        // DatePicker months run from 0, hence month + 1: year 2030, month 5, day 15 becomes
        // "2030-06-15".
        intent.putExtra("selectedDate", String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
        // The caller must set a target fragment before showing the dialog, because
        // getTargetFragment is used directly here.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
