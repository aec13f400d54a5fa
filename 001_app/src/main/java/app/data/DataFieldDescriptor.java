package app.data;

import app.core.AppHelpers;

/**
 * Describes one public field of a SerializableData for the editor: the field's name, and the
 * string resources of its description and its title. A descriptor without resources (a plugin's
 * field) shows the title and description texts it holds as a FieldItem.
 */
public class DataFieldDescriptor extends FieldItem {

    public String fieldName;
    public int descriptionResId;
    public int titleResId;

    public DataFieldDescriptor() {
    }

    public DataFieldDescriptor(String fieldName, int descriptionResId, int titleResId) {
        this.fieldName = fieldName;
        this.descriptionResId = descriptionResId;
        this.titleResId = titleResId;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The title's text, or "" when it has none. */
    public String getTitle() {
        if (titleResId != 0) {
            return AppHelpers.getStringResource(titleResId);
        }
        return title != null ? title : "";
    }

    /** The description's text, or "" when it has none. */
    public String getDescription() {
        if (descriptionResId != 0) {
            return AppHelpers.getStringResource(descriptionResId);
        }
        return description != null ? description : "";
    }
}
