/*
 * Receives an integer and the Intent delivered with an activity result.
 */
package app.data;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int i, Intent intent);
}
