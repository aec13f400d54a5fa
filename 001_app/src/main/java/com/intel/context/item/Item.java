package com.intel.context.item;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ContextItem base class.
 */
public abstract class Item {

    private String mActivity = null;

    private Long mTimestamp = null;

    private Long mId = null;

    public Item() {
    }

    public String getActivity() {
        return this.mActivity;
    }

    public void setActivity(String activity) {
        this.mActivity = activity;
    }

    /**
     * If no timestamp was set, the first read stamps the current time and keeps it. Later reads
     * return that same value, so the time reflects the first read, not creation.
     */
    public long getTimestamp() {
        if (mTimestamp == null) {
            final Date d = new Date();
            mTimestamp = d.getTime();
        }
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * Get ISO format date/time used to identify the context item by human.
     * 
     * @return String with the ISO format timestamp
     */
    public String getDateTime() {
        String iso8601 = "yyyy-MM-dd'T'HH:mm:ss";
        DateFormat dateFormat = new SimpleDateFormat(iso8601, Locale.US);
        // Formatting is forced to GMT so the appended Z is accurate. For example, timestamp 0
        // gives 1970-01-01T00:00:00Z.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(getTimestamp()) + "Z";
    }

    /**
     * The id is null until setId is called, and unboxing it here then throws NullPointerException.
     */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * Returns the contextype value of the item.
     * 
     * @return item type.
     */
    public abstract String getContextType();
}
