package app.core;

/**
 * Points lookup callback for callers that only refresh the cached points and wait for no result.
 */
public final class DefaultHandler implements ResultCallback {
    @Override
    public void onFinished() {
    }

    @Override
    public void onStatus(int status) {
        AppLog.debug("User points refreshed {" + status + "}");
    }
}
