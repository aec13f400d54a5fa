/*
 * Contract for an intent filter that can be reset, released and asked whether it is active.
 */
package app.data;

import android.content.Intent;

public interface IntentListener
{
    boolean accepts(Intent intent);
    void reset();
    void release();
    boolean isActive();
}
