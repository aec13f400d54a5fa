/*
 * Decides whether a calendar event matches by its title text and busy state. The settings
 * round-trip as a semicolon-separated string, written by toString and read back by parse.
 */
package app.data;

public final class CalendarFilter {
    public boolean matchAll;
    public boolean filterByTitle;
    public boolean exactMatch;
    public DorneRio.BaseClasses.CalendarEventFilter.CalendarEventStatusFilter statusFilter;
    public java.lang.String filterText;

    public final void parse(java.lang.String serializedData) {
        java.lang.String[] fields = app.core.AppHelpers.splitString(serializedData, ";");
        // With fewer than five fields, every setting stays unchanged and the problem is only
        // logged; an unknown status name makes valueOf throw, which is not caught here.
        if (fields.length >= 5) {
            this.matchAll = java.lang.Boolean.parseBoolean(fields[0]);
            this.filterByTitle = java.lang.Boolean.parseBoolean(fields[1]);
            this.exactMatch = java.lang.Boolean.parseBoolean(fields[2]);
            this.statusFilter = DorneRio.BaseClasses.CalendarEventFilter.CalendarEventStatusFilter.valueOf(fields[3]);
            if ("!NULL!".compareTo(fields[4]) == 0) {
                this.filterText = null;
            } else {
                // Every piece from index 4 on is rejoined with ';', so filter text that contains
                // semicolons survives: "false;true;false;OnlyBusy;a;b" yields filter text "a;b".
                this.filterText = "";
                for (int i = 4; i < fields.length; i += 1) {
                    if (this.filterText.length() > 0) {
                        this.filterText = this.filterText + ";";
                    }
                    this.filterText += fields[i];
                }
            }
        } else {
            app.core.AppLog.error("Error deserializing CalendarEventFilter {length=" + fields.length + "}");
        }
    }

    public final boolean matches(java.lang.String title, boolean isBusy) {
        // matchAll skips both checks. Otherwise a null title passes the title check, an exact
        // match ignores case, and a partial match uses case-sensitive contains.
        if (this.matchAll) {
            return true;
        } else {
            boolean result = true;
            if (this.filterByTitle && title != null
                    && ((this.exactMatch == true && title.equalsIgnoreCase(this.filterText) == false) || (this.exactMatch == false && title.contains(this.filterText) == false))) {
                result = false;
            }
            if (result) {
                // A null status filter matches nothing. Example: with OnlyBusy and isBusy false,
                // the result is false even when the title matched.
                result = DorneRio.BaseClasses.CalendarEventFilter.CalendarEventStatusFilter.BusyAndAvailable == this.statusFilter
                        || (DorneRio.BaseClasses.CalendarEventFilter.CalendarEventStatusFilter.OnlyBusy
                                    == this.statusFilter && isBusy)
                        || (DorneRio.BaseClasses.CalendarEventFilter.CalendarEventStatusFilter.onlyAvailable
                                    == this.statusFilter && isBusy == false);
            }
            return result;
        }
    }

    @Override
    public final java.lang.String toString() {
        java.lang.StringBuilder result = new java.lang.StringBuilder();

        // Null and empty text both serialize as "!NULL!", which parse turns back into null rather
        // than an empty string.
        java.lang.String filterTextString = (this.filterText != null && this.filterText.length() > 0) ? this.filterText : "!NULL!";
        result.append(this.matchAll).append(";")
                .append(this.filterByTitle).append(";")
                .append(this.exactMatch).append(";")
                .append(this.statusFilter).append(";")
                .append(filterTextString);

        return result.toString();
    }

}
