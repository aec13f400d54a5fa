/*
 * Static helpers that build strings, builders, a one-item list, a Bundle and map entries, plus a
 * null check and a logging call. None of them keeps state, so each can be called on its own and in
 * any order. They differ on null input. The ones that start from new StringBuilder(text) throw
 * NullPointerException for a null first string. The ones that use + or append to an empty builder
 * write "null" instead.
 */
package app.tasks;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;


import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppLog;
import app.data.DataFieldDescriptor;

public abstract class ActionUtils {
    /**
     * Integer division drops the remainder before doubling, so the doubled part is always even.
     * For example, i=7 and divisor=2 give half 3, and the method returns 6+base. A divisor of 0
     * throws ArithmeticException.
     */
    public static int divideAndAdd(int i, int divisor, int base) {
        int half = i / divisor;
        return half + half + base;
    }

    public static String concat(String text, String tail) {
        return new StringBuilder(text).append(tail).toString();
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Int arithmetic wraps on overflow, so a large hash can come out negative. A null text throws
     * NullPointerException.
     */
    public static int hashTimes(int base, int multiplier, String text) {
        return (text.hashCode() + base) * multiplier;
    }

    /**
     * String.valueOf turns null into "null", so a null text counts as length 4.
     */
    public static int lengthPlus(int base, String text) {
        return String.valueOf(text).length() + base;
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * Parts are joined as degree, separator, index, suffix, offset, so (3, 4, 5, "-", ":") gives
     * "3-4:5".
     */
    public static String buildMessage(int degree, int index, int offset, String separator, String suffix) {
        return new StringBuilder().append(degree).append(separator).append(index).append(suffix).append(offset).toString();
    }

    public static String appendInt(int value, String text) {
        return new StringBuilder(text).append(value).toString();
    }

    public static String appendLong(long value, String text) {
        return new StringBuilder(text).append(value).toString();
    }

    public static String join(String prefix, String suffix) {
        return prefix + suffix;
    }

    public static String joinThree(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    public static String appendLongThenString(StringBuilder sb, long value, String text) {
        sb.append(value);
        sb.append(text);
        return sb.toString();
    }

    /**
     * The int is appended before the text, despite the parameter order. If sb holds "x", then text
     * "a" and value 7 return "x7a". sb itself is changed as well.
     */
    public static String appendIntThenString(StringBuilder sb, String text, int value) {
        sb.append(value);
        sb.append(text);
        return sb.toString();
    }

    public static String appendTwo(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static StringBuilder newBuilderWithInt(int value, String label, String text) {
        return new StringBuilder(label).append(value).append(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder newBuilderTriple(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /**
     * Returns a mutable raw list that callers may grow further.
     */
    public static ArrayList singletonList(String item) {
        ArrayList list = new ArrayList();
        list.add(item);
        return list;
    }

    /**
     * value is stored under valueKey and index under indexKey. If the two keys are equal, index
     * wins.
     */
    public static void putPair(int value, HashMap hashMap, String valueKey, int index, String indexKey) {
        hashMap.put(valueKey, value);
        hashMap.put(indexKey, index);
    }

    /**
     * Any non-null argument raises ClassCastException, and null passes silently.
     */
    public static void requireNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    public static void addRequiredApp(String name, int degree, int index, ArrayList arr) {
        arr.add(new DataFieldDescriptor(name, degree, index));
    }

    /**
     * The three strings are joined with nothing between them to form the message, and the
     * exception is passed along with it.
     */
    public static void logError(String bundleId, String prefix, String mimeType, Exception body) {
        AppLog.error(new StringBuilder(bundleId).append(prefix).append(mimeType).toString(), body);
    }

    /**
     * Changes sb in place and returns nothing, so callers read the builder afterwards.
     */
    public static void appendFour(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }
}
