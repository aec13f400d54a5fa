/*
 * Callback contract with a single method, onEvent, receiving a p6.p_2 value.
 */
package app.callback;

import p6.p_2;

public interface Listener {
	public void onEvent(p_2 event);
}
