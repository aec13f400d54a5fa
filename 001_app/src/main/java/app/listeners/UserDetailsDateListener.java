/*
 * Receives the date picked in the date of birth dialog, logs it, and passes it to the user details
 * screen as a java.sql.Date.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.core.AppLog;
import app.core.TextBuilders;

import ixriNor.mainPackage.UserDetailsActivity;

import java.sql.Date;
import java.util.Calendar;

public final class UserDetailsDateListener implements DatePickerDialog.OnDateSetListener {
    public final UserDetailsActivity activity;

    public UserDetailsDateListener(UserDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        AppLog.verbose(TextBuilders.newMixedBuilder(year, month, "Date changed: {year=", ", month=", ", day=").append(dayOfMonth).append("}").toString());
        Calendar calendar = Calendar.getInstance();
        // set changes only year, month and day, so the hour, minute and second of the current
        // moment stay. A pick made at 14:30 stores the chosen day at 14:30, and the month stays
        // 0-based as the picker gives it.
        calendar.set(year, month, dayOfMonth);
        this.activity.setDateOfBirth(new Date(calendar.getTimeInMillis()));
    }
}
