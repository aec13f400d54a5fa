/*
 * A Runnable that calls one of two static ComputableLiveData methods on the stored instance. The
 * stored kind picks the method: 0 calls a, and every other value calls b.
 */
package app.lifecycle;

import androidx.lifecycle.ComputableLiveData;

public final class ComputableLiveDataRunnable implements Runnable {

    public final int kind;
    public final ComputableLiveData liveData;

    public  ComputableLiveDataRunnable(ComputableLiveData liveData, int kind) {
        this.kind = kind;
        this.liveData = liveData;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ComputableLiveData.a(liveData);
                break;
            }
            default:
                ComputableLiveData.b(liveData);
                break;
        }
    }
}
