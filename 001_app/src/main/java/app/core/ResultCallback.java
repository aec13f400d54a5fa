package app.core;

/**
 * Callback of a rules-market user lookup: onFinished before the lookup runs, then onStatus with
 * the user's score (-2 when no user details came back).
 */
public interface ResultCallback {
    void onFinished();

    void onStatus(int status);
}
