package billing;

/**
 * The response code of a billing service call.
 */
public final class ResponseKey {
    public final int responseCode;

    public ResponseKey(int responseCode) {
        this.responseCode = responseCode;
    }
}
