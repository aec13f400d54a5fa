/*
 * Callback for subscription outcomes: an update with two strings, or an error with an int and a
 * string.
 */
package app.subscription;

public interface SubscriptionCallback
{
    void onSubscriptionUpdate(final String s1, final String s2);

    void onSubscriptionError(final int n, final String s);

}
