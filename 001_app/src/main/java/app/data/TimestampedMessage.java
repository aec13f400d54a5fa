/*
 * Holds a message text with its time, an index and a repeatable flag; the constructor replaces
 * double quotes with single quotes.
 */
package app.data;

import android.text.format.Time;

public final class TimestampedMessage {
	
	public final Time time;
	
	public final String text;
	
	public final int index;
	
    public final boolean repeatable;
	
	public TimestampedMessage(Time time, String text, int index, boolean repeatable) {
		this.time = time;
		this.text = text.replaceAll("\"", "'");
		this.index = index;
        this.repeatable = repeatable;
	}
}
