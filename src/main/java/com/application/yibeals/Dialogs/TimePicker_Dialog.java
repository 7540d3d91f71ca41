/*
 * A 24-hour time dialog that opens at the current time and reports the choice back to its target
 * fragment.
 */
package com.application.yibeals.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Hands the picked time, as HH:mm in the extra "selectedTime", to the target fragment's
 * onActivityResult under its target request code.
 */
public class TimePicker_Dialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // The final true selects the 24-hour view, which matches the HH:mm result.
        return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Intent intent = new Intent();
        // Zero padding keeps the text fixed-width: 9 hours and 5 minutes become "09:05".
        intent.putExtra("selectedTime", String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
        // As with the date dialog, a target fragment must be set before the dialog is shown.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
