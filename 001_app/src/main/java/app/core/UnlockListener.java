/*
 * Receives unlock outcomes; returning true from handleUnlockError stops the task's own error
 * toast.
 */
package app.core;

import DorneRio.Services.VersionConfig.LockedFeature;

public interface UnlockListener {
	void onUnlockDismissed(LockedFeature feature, int score);

	void onFeatureUnlocked(LockedFeature feature, int score);

	boolean handleUnlockError(LockedFeature feature, int result);
}
