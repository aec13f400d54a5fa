/*
 * Contract for objects that are started with an Android Context.
 */
package app.data;

import android.content.Context;

public interface Startable {
    void start(Context context);
}
