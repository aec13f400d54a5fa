/*
 * Lists sound type choices (all, ringtone, notification and alarm) under Integer keys. parseValue
 * converts stored text with Integer.valueOf, which throws NumberFormatException on null or
 * non-numeric input.
 */
package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

public final class SoundTypeLov extends ListOfValues {

    @Override
    public final Object parseValue(String value) {
        return Integer.valueOf(value);
    }

    @Override
    public final void loadValues() {
        // 7 combines the ringtone (1), notification (2) and alarm (4) types
        this.addSortedValue(7, R.string.lov_sound_type_all);
        this.addSortedValue(1, R.string.lov_sound_type_ringtone);
        this.addSortedValue(2, R.string.lov_sound_type_notification);
        this.addSortedValue(4, R.string.lov_sound_type_alarm);
    }
}
