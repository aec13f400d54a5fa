/*
 * Maps a command type to one root shell command: 0 reboots, 1 and 2 set the global zen_mode
 * setting to 2 and 0 respectively, and any other value runs reboot -p to power off.
 */
package app.tasks;

import java.util.ArrayList;

import app.core.AppUtils3;

public final class DeviceCommandTask extends AppUtils3 {
    public final int commandType;

    public DeviceCommandTask(int commandType) {
        super();
        this.commandType = commandType;
    }

    @Override
    public final ArrayList<String> getRootCommands() {
        switch (this.commandType) {
            case 0:
                return ActionUtils.singletonList("reboot");
            case 1:
                return ActionUtils.singletonList("settings put global zen_mode 2");
            case 2:
                return ActionUtils.singletonList("settings put global zen_mode 0");
            default:
                return ActionUtils.singletonList("reboot -p");
        }
    }
}
