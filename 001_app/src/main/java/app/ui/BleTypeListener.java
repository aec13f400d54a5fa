/*
 * Reacts to a device-type toggle in a BleDeviceEditor: mode 0 drives the iBeacon option, and any
 * other mode drives the plain BLE device option. Checking a toggle shows the matching layout and,
 * when the editor has a current device, writes the type and signals the change. Unchecking only
 * hides the layout.
 */
package app.ui;


import android.view.View;
import android.widget.CompoundButton;

public final class BleTypeListener implements CompoundButton.OnCheckedChangeListener
{
    public final int mode;
    public final BleDeviceEditor owner;
    
    // variant control argument pattern
    
    public BleTypeListener(BleDeviceEditor owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking never touches deviceType, so the stored type changes only when some toggle
        // becomes checked.
        switch (this.mode) {
            
            
            
            case 0:
                BleDeviceEditor editor = this.owner;
                if (isChecked) {
                    editor.iBeaconLayout.setVisibility(View.VISIBLE);
                    // With no device loaded, the layout still toggles but nothing is written.
                    if (editor.current != null) {
                        editor.current.deviceType = BleDeviceField.BleDeviceType.iBeacon;
                        editor.current.notifyChanged();
                    }
                } else {
                    editor.iBeaconLayout.setVisibility(View.GONE);
                }
                break;           

            default:
                BleDeviceEditor deviceEditor = this.owner;
                if (isChecked) {
                    deviceEditor.bleDeviceLayout.setVisibility(View.VISIBLE);
                    if (deviceEditor.current != null) {
                        deviceEditor.current.deviceType = BleDeviceField.BleDeviceType.BleDevice;
                        deviceEditor.current.notifyChanged();
                    }
                } else {
                    deviceEditor.bleDeviceLayout.setVisibility(View.GONE);
                }
        
        }
    }
}
