/*
 * SerializableData base that adds one public String field, value, which the reflective serialize
 * and deserialize handle like any other field.
 */
package app.data;

public abstract class SimpleValueData extends SerializableData
{
    public String value;
}
