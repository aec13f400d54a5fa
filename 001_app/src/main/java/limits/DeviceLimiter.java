package limits;

/**
 * Whether a licensed user may use the app on this device. No device limit is kept here: every
 * device of a licensed user is allowed (the server still has to license the user first).
 */
public final class DeviceLimiter {
    public final int kind;

    public DeviceLimiter(int kind) {
        this.kind = kind;
    }

    public int isDeviceAllowed(String userId) {
        return licensing.ServerManagedPolicy.LICENSED;
    }
}
