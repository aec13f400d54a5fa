package app.trigger;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import java.util.ArrayList;

import app.core.AppUtils2;
import app.core.AppLog;
import app.data.CellTower;
import app.trigger2.CellIdTriggerData;

/**
 * Follows the serving cell for one CellIdTrigger. The last cell seen is remembered under the
 * trigger's last-connected-cell key; the trigger fires when the device moves into the cell set
 * (connected mode) or out of it (disconnected mode). The first cell seen after a start is only
 * remembered.
 */
public final class CellSignalListener extends PhoneStateListener {
    public final CellIdTrigger trigger;

    public CellSignalListener(CellIdTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        if (location == null || trigger.listener == null) {
            return;
        }
        Context context = ixriNor.mainPackage.AppContextHolder.appContext;
        CellIdTriggerData data = (CellIdTriggerData) trigger.data;
        if (context == null || data == null) {
            return;
        }
        CellTower current = new CellTower(location);
        String key = trigger.getLastConnectedCellKey();
        String lastValue = (String) AppUtils2.getCachedValue(context, key);
        AppUtils2.putCachedValue(context, key, current.toString());
        if (lastValue == null) {
            return;
        }
        CellTower last = new CellTower(lastValue);
        if (last.equals(current)) {
            return;
        }
        ArrayList<CellTower> cells = data.cellIdDataEditor.getCells();
        if (cells == null) {
            return;
        }
        boolean wasInSet = cells.contains(last);
        boolean isInSet = cells.contains(current);
        AppLog.verbose("CellIdTrigger: cell changed {" + last + " -> " + current + ", inSet=" + isInSet + "}");
        if (wasInSet != isInSet && isInSet == data.connectedToCell) {
            trigger.listener.onTriggerLaunched(trigger);
        }
    }
}
