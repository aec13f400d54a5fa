package app.trigger;

import DorneRio.mainPackage.R;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import app.core.AppUtils2;
import app.data.CellTower;
import app.ui.CellIdEditorView;

/**
 * Cell location listener started by its owner. Kind 1: the Cell-ID editor's scan, which adds each
 * newly seen cell to the editor (on the editor's thread) and counts it in the progress message.
 */
public final class CellLocationListener extends PhoneStateListener {
    public final Object owner;
    public final int kind;

    public CellLocationListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onCellLocationChanged(final CellLocation location) {
        switch (kind) {
            case 1: {
                if (location == null) {
                    return;
                }
                final CellIdEditorView editor = (CellIdEditorView) owner;
                editor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editor.addCellView(editor.getContext(), new CellTower(location))) {
                            editor.cellCount++;
                            if (editor.progressDialog != null) {
                                editor.progressDialog.setMessage(AppUtils2.getFormattedString(R.string.scan_cells_message, editor.cellCount));
                            }
                        }
                    }
                });
                return;
            }
            default:
                return;
        }
    }
}
