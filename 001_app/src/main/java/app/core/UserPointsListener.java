/*
 * Callbacks for a points operation's status codes and its completion.
 */
package app.core;

public interface UserPointsListener {
    void onFinished();

    void onStatus(int i);
}
