/*
 * Static helpers that shorten generated serialization code: StringBuilder string assembly, two
 * linear remaps, running size totals and Stone JSON read and write steps. Each write helper writes
 * a field name on the writer and returns the serializer for that field's value; some first
 * serialize the preceding value with a caller-supplied serializer. The caller must then serialize
 * the value with the returned serializer before writing the next field name. Each read helper
 * composes a fresh serializer on every call and deserializes one value from the reader it is
 * given.
 */
package app.database;

import androidx.datastore.preferences.protobuf.CodedOutputStream;

import com.dropbox.core.DbxWrappedException;
import com.dropbox.core.stone.StoneSerializer;
import com.dropbox.core.stone.StoneSerializers;
import com.fasterxml.jackson.core.JsonParseException;
import com.google.android.gms.internal.gtm.zzuq;
import com.google.android.gms.internal.places.zzaj;
import com.google.android.gms.internal.play_billing.zzfc;
import com.google.android.gms.internal.wearable.zzbp;

import java.util.List;

import json.JsonReader;
import json.JsonWriter;

/**
 * Small shared helpers for Stone serializers, string building and
 * serialized-size arithmetic.
 */
public abstract class StoneCodecs {

    /**
     * Appends through append(Object), which uses String.valueOf, so a null error value appears as
     * the text null; the passed builder keeps the appended text after the call.
     */
    public static String appendErrorValue(DbxWrappedException exception, StringBuilder text) {
        text.append(exception.getErrorValue());
        return text.toString();
    }

    /**
     * Ints are appended as decimal text, e.g. ("size ", 3, "x", 4) gives "size 3x4".
     */
    public static String buildStringInt(String prefix, int prefixValue, String joiner, int suffixValue) {
        return new StringBuilder(prefix).append(prefixValue).append(joiner).append(suffixValue).toString();
    }

    /**
     * A null first argument throws NullPointerException in the StringBuilder constructor, while a
     * null later argument is appended as the text null.
     */
    public static String concatFiveStrings(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth).toString();
    }

    public static StringBuilder newBuilderFromFiveStrings(String s1, String s2, String s3, String s4, String s5) {
        return new StringBuilder(s1).append(s2).append(s3).append(s4).append(s5);
    }

    /**
     * outputSpan multiplies the offset directly and is never divided by an input span. Example:
     * value 0.75, inputStart 0.5, outputSpan 4, outputStart 10 gives 0.25 * 4 + 10 = 11.
     */
    public static float mapFloatRange(float value, float inputStart, float outputSpan, float outputStart) {
        return (value - inputStart) * outputSpan + outputStart;
    }

    /**
     * Multiplies before dividing, so truncation applies only to the product: 7 * 3 / 2 + 1 = 21 /
     * 2 + 1 = 11, whereas dividing first would give 8. A zero denominator throws
     * ArithmeticException, and a large product overflows int silently.
     */
    public static int scaleAndAdd(int scaledValue, int numerator, int denominator, int outputStart) {
        return scaledValue * numerator / denominator + outputStart;
    }

    /**
     * A plain int sum of one library call on firstField and the other arguments. The five helpers
     * below follow the same pattern and differ only in the call used and the number of terms.
     */
    public static int computeVarintSize3(int firstField, int currentSize, int firstValue) {
        return zzuq.zzD(firstField) + currentSize + firstValue;
    }

    public static int computeVarintSize4(int firstField, int currentSize, int firstValue, int secondValue) {
        return zzaj.zzt(firstField) + currentSize + firstValue + secondValue;
    }

    public static int computeSizeOf3Ints(int firstField, int currentSize, int firstValue) {
        return zzbp.zzx(firstField) + currentSize + firstValue;
    }

    public static int computeEnumSize3(int firstField, int currentSize, int firstValue) {
        return zzfc.zzy(firstField) + currentSize + firstValue;
    }

    /**
     * Uses the same call as computeEnumSize3, with one extra term added.
     */
    public static int computeEnumSize4(int firstField, int currentSize, int firstValue, int secondValue) {
        return zzfc.zzy(firstField) + currentSize + firstValue + secondValue;
    }

    /**
     * computeUInt32SizeNoTag gives the varint byte count of firstField, so 300 counts 2 bytes and
     * any negative value counts 5. For example, (300, 10, 4, 1) gives 2 + 10 + 4 + 1 = 17.
     */
    public static int computeUInt32Size4(int firstField, int currentSize, int firstValue, int secondValue) {
        return CodedOutputStream.computeUInt32SizeNoTag(firstField) + currentSize + firstValue + secondValue;
    }

    /**
     * expectField rejects any other field name with JsonParseException. The value is then read
     * from expected, so passing the same reader twice reads the value that follows the name.
     */
    public static Object readStringFieldThenString(String fieldName, JsonReader reader, JsonReader expected) throws JsonParseException {
        StoneSerializer.expectField(fieldName, reader);
        return StoneSerializers.string().deserialize(expected);
    }

    /**
     * skipValue runs before the comparison whatever the name, so the value is consumed even on a
     * mismatch and cannot be read afterwards; a null expected throws NullPointerException.
     */
    public static boolean matchesNextString(String expected, JsonReader reader) {
        String field = reader.readFieldName();
        reader.skipValue();
        return expected.equals(field);
    }

    public static StoneSerializer serializeStringThenStringField(StoneSerializer serializer, String value, JsonWriter writer, String fieldName) {
        serializer.serialize(value, writer);
        writer.writeFieldName(fieldName);
        return StoneSerializers.string();
    }

    public static StoneSerializer serializeStringThenBooleanField(StoneSerializer serializer, String value, JsonWriter writer, String fieldName) {
        serializer.serialize(value, writer);
        writer.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    public static StoneSerializer serializeListThenBooleanField(StoneSerializer serializer, List list, JsonWriter writer, String fieldName) {
        serializer.serialize(list, writer);
        writer.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    /**
     * The returned serializer accepts null elements but not a null list.
     */
    public static StoneSerializer serializeListThenNullableUInt64List(StoneSerializer serializer, List list, JsonWriter writer, String fieldName) {
        serializer.serialize(list, writer);
        writer.writeFieldName(fieldName);
        return StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64()));
    }

    public static StoneSerializer serializeBooleanThenBooleanField(boolean value, StoneSerializer serializer, JsonWriter writer, String fieldName) {
        serializer.serialize(value, writer);
        writer.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    public static StoneSerializer stringListField(String fieldName, JsonWriter writer) {
        writer.writeFieldName(fieldName);
        return StoneSerializers.list(StoneSerializers.string());
    }

    public static Object readStringList(JsonReader reader) {
        return StoneSerializers.list(StoneSerializers.string()).deserialize(reader);
    }

    public static StoneSerializer nullableStringField(String fieldName, JsonWriter writer) {
        writer.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.string());
    }

    public static Object readNullableString(JsonReader reader) {
        return StoneSerializers.nullable(StoneSerializers.string()).deserialize(reader);
    }

    /**
     * Wrapper order matters: nullable(list(string)) lets the whole list be null, unlike
     * list(nullable(uInt64)), which allows null elements instead.
     */
    public static StoneSerializer nullableStringListField(String fieldName, JsonWriter writer) {
        writer.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.list(StoneSerializers.string()));
    }

    public static Object readNullableStringList(JsonReader reader) {
        return StoneSerializers.nullable(StoneSerializers.list(StoneSerializers.string())).deserialize(reader);
    }

    public static StoneSerializer nullableBooleanField(String fieldName, JsonWriter writer) {
        writer.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.boolean_());
    }

    public static Object readNullableBoolean(JsonReader reader) {
        return StoneSerializers.nullable(StoneSerializers.boolean_()).deserialize(reader);
    }

    public static StoneSerializer nullableTimestampField(String fieldName, JsonWriter writer) {
        writer.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.timestamp());
    }

    public static Object readNullableTimestamp(JsonReader reader) {
        return StoneSerializers.nullable(StoneSerializers.timestamp()).deserialize(reader);
    }

    /**
     * Matches serializeListThenNullableUInt64List: elements may be null, but the list itself may
     * not.
     */
    public static Object readNullableUInt64List(JsonReader reader) {
        return StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64())).deserialize(reader);
    }
}
