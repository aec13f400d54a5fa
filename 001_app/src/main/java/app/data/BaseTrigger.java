/*
 * Common base for rule triggers and actions, pairing a registry name with a SerializableData
 * payload. Equality, hashing, the tagged string from serialize and the JSON from toJson are all
 * built from that name and data. fromJson reverses toJson: it fetches an instance by name from the
 * trigger registry, or failing that the action registry, and loads the stored data into it.
 */
package app.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.tasks.ActionUtils;
import app.trigger.PluginTrigger;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;

public abstract class BaseTrigger implements Persistable {
    /**
     * Set by createData while the base part of the object is built, before any subclass
     * constructor body runs, so createData cannot rely on fields that a subclass sets in its
     * constructor.
     */
    public SerializableData data = this.createData();

    public abstract String getInternalName();

    public abstract String getDisplayName();

    public abstract ActionDescriptor getTriggerBuilder();

    public abstract Drawable getIcon(Context context);

    public abstract Drawable getSmallIcon(Context context);

    public abstract boolean isEnabled();

    public abstract int getTitleResId();

    public abstract SerializableData createData();

    @Override
    public boolean equals(Object other) {
        // Accepts only instances of this object's runtime class or its subclasses. Beyond that,
        // the internal names must match and the data must be equal, with both data null counting
        // as equal.
        if (other != null && this.getClass().isInstance(other)) {
            BaseTrigger otherBaseTrigger = (BaseTrigger) other;
            if (otherBaseTrigger.getInternalName().equals(this.getInternalName())) {
                if (this.data != null) {
                    if (this.data.equals(otherBaseTrigger.data)) {
                        return true;
                    }
                } else if (this.data == null && otherBaseTrigger.data == null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Adds the character codes of the name to those of the serialized data. For the name part,
        // "ab" and "ba" both give 97 + 98 = 195.
        int hashCode = AppUtils.sumCharCodes(this.getInternalName());
        if (this.data != null) {
            hashCode += AppUtils.sumCharCodes(this.data.serialize());
        }
        return hashCode;
    }

    public String getDescription() {
        return AppHelpers.getStringResource(getTitleResId());
    }

    /**
     * The type's title, used to sort rules by trigger or action type. Plugin triggers, which have
     * no title resource, answer their plugin's title.
     */
    public String getObjectTitle() {
        if (this instanceof PluginTrigger) {
            return ((PluginTrigger) this).getTitle();
        }
        return getDescription();
    }

    public String getSummary() {
        return null;
    }

    public ArrayList getPermissions() {
        ActionDescriptor triggerBuilder = getTriggerBuilder();
        if (triggerBuilder != null) {
            return triggerBuilder.getPermissions();
        }
        return null;
    }

    public static BaseTrigger fromJson(JSONObject json) {
        BaseTrigger trigger = null;

        try {
            String internalName = json.getString("internalName");

            // Tries the trigger registry first. A miss, or a hit that is an Action, falls back to
            // the action registry under the same name.
            trigger = (BaseTrigger) TriggerRegistry.instance.lookup(internalName);
            if (trigger == null || trigger instanceof Action) {
                trigger = (BaseTrigger) ActionRegistry.instance.lookup(internalName);
            }

            if (trigger != null) {
                // optString gives an empty string when "data" is absent, so such an entry keeps
                // the defaults from createData.
                String data = json.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    trigger.data.deserialize(data);
                }

                return trigger;
            }

        } catch (Exception e) {
        }

        // Any failure, such as a missing "internalName" key, ends here and gives null instead of
        // an exception.
        return null;
    }

    @Override
    public final String serialize() {
        // Produces <Name>name</Name><Data>payload</Data>, with <NO_DATA> as the payload when data
        // is null. Trigger.deserialize reads the two sections back.
        String prefix = "<Name>" + getInternalName() + "</Name><Data>";
        return ActionUtils.concat(
                this.data != null ?
                        ActionUtils.newBuilder(prefix).append(this.data.serialize()).toString()
                        : ActionUtils.concat(prefix, "<NO_DATA>"),
                "</Data>");
    }

    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            json.put("internalName", getInternalName());

            // Omits the key when data is null, which fromJson handles the same way as an empty
            // string.
            if (this.data != null) {
                json.put("data", this.data.serialize());
            }

            return json;

        } catch (Exception e) {
        }

        return null;
    }
}
