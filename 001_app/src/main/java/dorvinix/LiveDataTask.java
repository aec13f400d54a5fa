/*
 * Runnable that invokes one of two static RoomTrackingLiveData methods on the stored live data.
 * Selector 0 calls b, and any other value calls a; the choice is fixed at construction.
 */
package dorvinix;

import androidx.room.RoomTrackingLiveData;

public final class LiveDataTask implements Runnable {
    // selects which live data action run performs
    public final int switching_field;
    public final RoomTrackingLiveData liveData;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switching_field) {
            case 0:
                RoomTrackingLiveData.b(this.liveData);
                return;
            default:
                RoomTrackingLiveData.a(this.liveData);
                return;
        }
    }

    public LiveDataTask(RoomTrackingLiveData roomTrackingLiveData, int selector) {
        this.switching_field = selector;
        this.liveData = roomTrackingLiveData;
    }
}
