package app.data;

import java.lang.reflect.Field;

/**
 * Data whose editable fields are found by position: see IndexedFieldDescriptor.
 */
public abstract class IndexedSerializableData extends SerializableData {

    /** The field at the given position. */
    public abstract Field getFieldByIndex(int index) throws NoSuchFieldException;
}
