/*
 * Callback that receives a result map and a flag telling whether the operation failed.
 */
package app.ui;

import java.util.HashMap;

public interface ResultCallback {
	void onResultReady(HashMap result, boolean isFailed);
}
