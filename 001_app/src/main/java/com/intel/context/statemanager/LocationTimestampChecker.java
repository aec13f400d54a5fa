package com.intel.context.statemanager;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

/**
 * State checker that compares items with the held location state.
 */
public class LocationTimestampChecker {
	/**
	 * Reads manager.states directly under the same lock StateManager uses for it.
	 */
	final StateManager manager;

	/**
	 * @param manager the state manager whose states are checked
	 */
	LocationTimestampChecker(StateManager manager) {
		this.manager = manager;
	}

	/**
	 * Compares the item with the held location state.
	 *
	 * @param item  the state that needs to be inserted
	 * @return true if no location state is held or the item is older than it
	 */
	public boolean isNewerThanLocation(Item item) {
		// With a location item held, this is true only for a strictly earlier timestamp. For
		// example, an item at 1000 against a location at 2000 gives true, and an item at 2000
		// gives false.
		synchronized (manager.states) {
			if (manager.states.containsKey(ContextType.LOCATION.getIdentifier())
					&& manager.states.get(
							ContextType.LOCATION.getIdentifier()).getItem() != null) {
				return item.getTimestamp() < manager.states.get(
						ContextType.LOCATION.getIdentifier()).getItem()
						.getTimestamp();
			}
		}
		return true;
	}
}
