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

    public UserDetailsDateListener(UserDetailsActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        AppLog.verbose(TextBuilders.newMixedBuilder(i, i2, "Date changed: {year=", ", month=", ", day=").append(i3).append("}").toString());
        Calendar instance = Calendar.getInstance();
        // The month is 0-based, as DatePicker supplies it. Only the date changes; the time of day
        // stays the current time.
        instance.set(i, i2, i3);
        this.activity.setDateOfBirth(new Date(instance.getTimeInMillis()));
    }
}
