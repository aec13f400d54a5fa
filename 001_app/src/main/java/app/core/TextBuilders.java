/*
 * Static string helpers in two styles. Some start a fresh StringBuilder from a prefix and return
 * the text or the builder. Others append to a caller-supplied builder, mutating it and returning
 * its whole content rather than only the new part. A few non-string helpers read a binder from a
 * Parcel, put into a Hashtable or add a twitter4j HttpParameter. No state is shared.
 */
package app.core;

import android.os.Parcel;

import androidx.fragment.app.Fragment;

import com.dropbox.core.v2.teamlog.EventDetails;
import com.dropbox.core.v2.teamlog.EventType;
import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.ArrayList;
import java.util.Hashtable;

import twitter4j.HttpParameter;
import twitter4j.conf.Configuration;


public abstract class TextBuilders {
	public static IObjectWrapper readObjectWrapper(Parcel parcel) {
		IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
		// The parcel is recycled after the read, so the caller must not touch it again.
		parcel.recycle();
		return wrapper;
	}

	public static Integer putEntry(int key, Hashtable map, Integer value, int result) {
		// The value argument becomes the map key and key becomes the stored value; result is
		// passed back untouched.
		map.put(value, key);

		return result;
	}

	public static String joinWithInt(int value, String prefix, String suffix) {
		// new StringBuilder(String) throws NullPointerException for a null prefix, unlike the
		// later appends, which write "null".
		return new StringBuilder(prefix)
				.append(value)
				.append(suffix)
				.toString();
	}

	public static String appendDetailsTag(EventDetails.Tag tag, StringBuilder builder) {
		// The result includes whatever the builder already held, not just the tag name.
		builder.append(tag.name());

		return builder.toString();
	}

	public static String appendEventTypeTag(EventType.Tag tag, StringBuilder builder) {
		builder.append(tag.name());

		return builder.toString();
	}

	public static String joinFragment(String prefix, Fragment fragment, String suffix) {
		return new StringBuilder(prefix)
				.append(fragment)
				.append(suffix)
				.toString();
	}

	public static String joinFour(String part1, String part2, String part3, String part4) {
		return new StringBuilder(part1)
				.append(part2)
				.append(part3)
				.append(part4)
				.toString();
	}

	public static String prependTo(StringBuilder builder, String prefix) {
		return new StringBuilder(prefix)
				.append(builder)
				.toString();
	}

	public static String appendStringInt(StringBuilder builder, String text, int value) {
		builder.append(text);
		builder.append(value);

		return builder.toString();
	}

	public static String appendThree(StringBuilder builder, String part1, String part2, String part3) {
		builder.append(part1);
		builder.append(part2);
		builder.append(part3);

		return builder.toString();
	}

	public static String appendFour(StringBuilder builder, String part1, String part2, String part3, String part4) {
		builder.append(part1);
		builder.append(part2);
		builder.append(part3);
		builder.append(part4);

		return builder.toString();
	}

	public static String buildRestUrl(Configuration config, StringBuilder builder, String path) {
		// The base URL comes from the twitter4j configuration; path is appended with no separator
		// added.
		builder.append(config.getRestBaseURL());
		builder.append(path);

		return builder.toString();
	}

	public static String buildRestUrlWithLong(Configuration config, StringBuilder builder, String path, long id) {
		builder.append(config.getRestBaseURL());
		builder.append(path);
		builder.append(id);

		return builder.toString();
	}

	/**
	 * Returns the builder unfinished so callers can keep appending; e.g. (4, 7, "a", ":", "b")
	 * builds "a4:7b".
	 */
	public static StringBuilder newMixedBuilder(int id1, int id2, String prefix, String separator, String suffix) {
		return new StringBuilder(prefix)
				.append(id1)
				.append(separator)
				.append(id2)
				.append(suffix);
	}

	public static StringBuilder newLongBuilder(long id, String prefix, String suffix) {
		return new StringBuilder(prefix)
				.append(id)
				.append(suffix);
	}

	public static void addHttpParameter(String name, String value, ArrayList list) {
		list.add(new HttpParameter(name, value));
	}

	/**
	 * Void variant of buildRestUrlWithLong: the result is visible only through the caller's
	 * builder.
	 */
	public static void appendRestUrlWithLong(Configuration config, StringBuilder builder, String path, long id) {
		builder.append(config.getRestBaseURL());
		builder.append(path);
		builder.append(id);
	}

	public static String concatFour(String part1, String part2, String part3, String part4) {
		// Plain concatenation renders null parts as "null" rather than throwing.
		return part1 + part2 + part3 + part4;
	}
}
