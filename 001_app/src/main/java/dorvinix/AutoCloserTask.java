/*
 * Runnable that performs one of two AutoCloser actions on the stored AutoCloser. Selector 0 calls
 * AutoCloser.a and any other selector calls AutoCloser.b, and the choice stays fixed from
 * construction on.
 */
package dorvinix;

import androidx.room.AutoCloser;

public final class AutoCloserTask implements Runnable {
    // selects which AutoCloser action run performs
    public final int switching_field;
    public final AutoCloser autoCloser;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switching_field) {
            case 0:
                AutoCloser.a(this.autoCloser);
                return;
            default:
                AutoCloser.b(this.autoCloser);
                return;
        }
    }

    public AutoCloserTask(AutoCloser autoCloser, int selector) {
        this.switching_field = selector;
        this.autoCloser = autoCloser;
    }
}
