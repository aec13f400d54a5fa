/*
 * A trigger with no configuration that never listens. createData returns null, start and stop do
 * nothing, and isSupported, isEnabled and isListening all return false, so it never fires on its
 * own. It supplies only its display text, title resource and internal name.
 */
package app.trigger;

import DorneRio.mainPackage.R;

import android.content.Context;

import app.core.AppHelpers;
import app.data.SerializableData;
import app.data.Trigger;

public final class ManualTrigger extends Trigger {

    public ManualTrigger() {
    }

    @Override
    public SerializableData createData() {
        return null;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isListening() {
        return false;
    }

    @Override
    public void onStartListening(Context context) {
    }

    @Override
    public void onStopListening(Context context) {

    }

    @Override
    public String getDisplayName() {
        return AppHelpers.getStringResource(R.string.trigger_desc_manual_trigger_default);
    }

    @Override
    public int getTitleResId() {
        return R.string.trigger_display_name_manual_trigger;
    }

    /**
     * Get internal name of item.
     */
    @Override
    public String getInternalName() {
        return "Manual Trigger";
    }

}
