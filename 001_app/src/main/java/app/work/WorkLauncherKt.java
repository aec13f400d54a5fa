/*
 * Static helpers that check the token is non-null, reporting it as "workSpecId" when it is, then
 * forward to the WorkLauncher. startWork passes null as the second argument, the two-argument
 * stopWork passes a fixed -512, and the three-argument stopWork passes the caller's int.
 */
package app.work;

import runtime.KotlinIntrinsics;

import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkLauncher;

public abstract class WorkLauncherKt {
    public static void startWork(WorkLauncher workLauncher, StartStopToken startStopToken) {
        KotlinIntrinsics.checkParameterNotNull(startStopToken, "workSpecId");
        workLauncher.startWork(startStopToken, null);
    }

    public static void stopWork(WorkLauncher workLauncher, StartStopToken startStopToken) {
        KotlinIntrinsics.checkParameterNotNull(startStopToken, "workSpecId");
        workLauncher.stopWork(startStopToken, -512);
    }

    public static void stopWork(WorkLauncher workLauncher, StartStopToken startStopToken, int i) {
        KotlinIntrinsics.checkParameterNotNull(startStopToken, "workSpecId");
        workLauncher.stopWork(startStopToken, i);
    }
}
