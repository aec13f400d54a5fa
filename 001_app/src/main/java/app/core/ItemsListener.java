/*
 * Callback pair told of raw lists of items added or removed.
 */
package app.core;

import java.util.ArrayList;

public interface ItemsListener {
	void onItemsAdded(ArrayList items);

	void onItemsRemoved(ArrayList items);
}
