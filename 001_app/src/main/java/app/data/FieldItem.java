package app.data;

/**
 * A field as a plugin describes it: its id and the title and description texts it sends. The base
 * of DataFieldDescriptor, whose own fields carry string resources instead.
 */
public class FieldItem {
    public String id;
    public String title;
    public String description;
}
