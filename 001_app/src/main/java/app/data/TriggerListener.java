/*
 * Callback that receives the trigger which fired.
 */
package app.data;

public interface TriggerListener {
    void onTriggerLaunched(Trigger trigger);
}
