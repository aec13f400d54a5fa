package com.intel.context.exception;

/**
 * Checked exception for profile errors. The constructors only forward to Exception.
 */
public class ProfileException extends Exception {

    /**
     * Fixed serialized-form identifier. Keep it unchanged while the serialized form stays the
     * same.
     */
    private static final long serialVersionUID = -995576656450724671L;

    public ProfileException() {
    }

    /**
     * @param message
     *            detail message of this exception
     */
    public ProfileException(String message) {
        super(message);
    }

    /**
     * @param throwable
     *            the cause of this throwable.
     */
    public ProfileException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @param message
     *            detail message of this throwable
     * @param throwable
     *            the cause of this exception.
     */
    public ProfileException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
