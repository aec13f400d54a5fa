/*
 * Waits on its own thread for process to exit and stores the exit code; process must be set before
 * start.
 */
package app.data;

public final class ProcessWaiter extends java.lang.Thread {
    public java.lang.Process process;
    public int exitCode;

    @Override
    public final void run() {
        try {
            // If waiting is interrupted or fails, exitCode keeps its prior value, which is 0
            // unless it was set.
            this.exitCode = this.process.waitFor();
        } catch (java.lang.InterruptedException e) {
            // Interrupted while waiting: the exit code is left unchanged
        } catch (java.lang.Exception e) {
            app.core.AppLog.log(DorneRio.Services.LogServices.LogSeverity.Warning, "Unknown exception when waiting for process to finish", e);
        }
    }
}
