/*
 * Immutable label with supported and required flags, where the label is given as text or read from
 * a string resource.
 */
package app.data;

import app.core.AppHelpers;

public class TriggerInfo {

    public final boolean supported;
    public final boolean required;
    public final String label;

    /**
     * Shared placeholder with an empty label, marked supported and not required.
     */
    public static final TriggerInfo EMPTY = new TriggerInfo("", true, false);

    public TriggerInfo(String label, boolean supported, boolean required) {
        this.supported = supported;
        this.required = required;
        this.label = label;
    }

    public TriggerInfo(int id, boolean supported, boolean required) {
        this.supported = supported;
        this.required = required;
        label = AppHelpers.getStringResource(id);
    }
}
