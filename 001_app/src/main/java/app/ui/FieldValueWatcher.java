/*
 * Copies an edited text field into the current BLE device of a BleDeviceEditor: mode 0 sets major,
 * mode 1 sets minor, and any other mode sets the MAC address. Each branch does nothing when no
 * device is loaded. Otherwise it signals the change after writing.
 */
package app.ui;

import android.text.Editable;

import app.data.SimpleTextWatcher;

public final class FieldValueWatcher extends SimpleTextWatcher
{
    public final int mode;
    public final BleDeviceEditor owner;

    public FieldValueWatcher(BleDeviceEditor owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {


            default:
            BleDeviceEditor editorMac = this.owner;
            if(editorMac.current != null) {
                // The MAC text is stored exactly as typed, with no format check.
                editorMac.current.macAddress = editable.toString();
                editorMac.current.notifyChanged();
            }
            break;

            case 1:
                BleDeviceEditor editorMinor = this.owner;
                if(editorMinor.current != null) {
                    try {
                        // Blank or non-numeric text and the value -1 both clear the field. For
                        // example, "" throws NumberFormatException and becomes null, "-1" becomes
                        // null, and "42" becomes 42.
                        int minor = Integer.parseInt(editable.toString());
                        if(-1 == minor) {
                            editorMinor.current.minor = null;
                        } else {
                            editorMinor.current.minor = minor;
                        }
                    }catch (NumberFormatException e) {
                        editorMinor.current.minor = null;
                    }

                    editorMinor.current.notifyChanged();
                }
                break;

            case 0:
                BleDeviceEditor editorMajor = this.owner;
                if(editorMajor.current != null) {
                    try {
                        // Same rule as minor: -1 or unparsable text stores null.
                        int major = Integer.parseInt(editable.toString());
                        if(-1 == major) {
                            editorMajor.current.major = null;
                        }else {
                            editorMajor.current.major = major;
                        }
                    }catch (NumberFormatException e) {
                        editorMajor.current.major = null;
                    }

                    editorMajor.current.notifyChanged();
                }
                break;
        }

    }
}
