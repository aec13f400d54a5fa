/*
 * Runnable that invokes one of two static MultiInstanceInvalidationClient methods on the stored
 * client. Selector 0 calls b and any other selector calls a, so the selector number does not
 * follow the method letters.
 */
package dorvinix;

import androidx.room.MultiInstanceInvalidationClient;

public final class InvalidationClientTask implements Runnable {
    // selects which client action run performs
    public final int switching_field;
    public final MultiInstanceInvalidationClient client;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switching_field) {
            case 0:
                MultiInstanceInvalidationClient.b(this.client);
                return;
            default:
                MultiInstanceInvalidationClient.a(this.client);
                return;
        }
    }

    public InvalidationClientTask(MultiInstanceInvalidationClient multiInstanceInvalidationClient, int selector) {
        this.switching_field = selector;
        this.client = multiInstanceInvalidationClient;
    }
}
