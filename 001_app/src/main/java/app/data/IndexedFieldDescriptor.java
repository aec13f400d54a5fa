package app.data;

/**
 * A field descriptor that names its field by position in an IndexedSerializableData rather than
 * by name.
 */
public class IndexedFieldDescriptor extends DataFieldDescriptor {

    public int index;

    public IndexedFieldDescriptor(int index, int descriptionResId, int titleResId) {
        super(null, descriptionResId, titleResId);
        this.index = index;
    }
}
