package com.intel.context.exception;

/**
 * Applications throw this exception when the platform is not supported.
 */
public class PlatformNotSupportedException extends Exception {

    /**
     * Fixed serialized-form identifier. Keep it stable across releases.
     */
    private static final long serialVersionUID = -6973689755011874000L;

    
    public PlatformNotSupportedException() {
    }
    /**
     * @param message
     *            the detail message passed
     */
    public PlatformNotSupportedException(String message) {
        super(message);
    }
}
