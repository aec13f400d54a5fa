// Stand-in for the au Market licence library's client (the carrier store's library and service can't be
// had here): only the connection states the app reads. Without the store app installed the app's own
// LicenseClient.connect refuses (-1).
package com.kddi.market.alml.lib;

public class ALMLClient {
    public enum CONNECTION_STATUS {
        DISCONNECT,
        CONNECTING,
        CONNECTED
    }
}
