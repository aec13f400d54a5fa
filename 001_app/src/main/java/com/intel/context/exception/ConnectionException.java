package com.intel.context.exception;

/**
 * Checked exception for connection failures. The constructors only forward to Exception.
 */
public class ConnectionException extends Exception {

    /**
     * Fixed serialized-form identifier. Keep it unchanged while the serialized form stays the
     * same.
     */
    private static final long serialVersionUID = 1519657092510310303L;

    public ConnectionException() {
    }

    /**
     * @param message detail message of this exception
     */
    public ConnectionException(String message) {
        super(message);
    }

    /**
     * @param throwable
     *            the cause of this throwable.
     */
    public ConnectionException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @param message
     *            detail message of this throwable
     * @param throwable
     *            the cause of this exception.
     */
    public ConnectionException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
