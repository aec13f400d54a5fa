/*
 * Callbacks for reporting a job's start, progress, error, loading state and visibility.
 */
package app.core;

public interface StatusListener {
    void onError2();

    void onProgress(int i);

    void onStart();

    void setLoading(boolean z);

    void setVisible(boolean z);
}
