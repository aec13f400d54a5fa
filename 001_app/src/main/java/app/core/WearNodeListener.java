/*
 * Callback interface told when a wearable Node is added or removed.
 */
package app.core;

import com.google.android.gms.wearable.Node;

public interface WearNodeListener {

    void onNodeAdded(Node node);
    void onNodeRemoved(Node node);
}
