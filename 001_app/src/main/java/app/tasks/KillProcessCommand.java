/*
 * Yields one root command, "kill " plus pid, so pid 1234 gives "kill 1234".
 */
package app.tasks;

import java.util.ArrayList;

import app.core.AppUtils3;

public final class KillProcessCommand extends AppUtils3 {
    public int pid;

    @Override
    public final ArrayList getRootCommands() {
        ArrayList arrayList = new ArrayList();
        arrayList.add("kill " + this.pid);
        return arrayList;
    }
}
