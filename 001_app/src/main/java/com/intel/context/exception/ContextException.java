package com.intel.context.exception;

/**
 * General checked exception for context errors. The constructors only forward to Exception.
 */
public class ContextException extends Exception {

    /**
     * Fixed serialized-form identifier. Keep it stable across releases.
     */
    private static final long serialVersionUID = -5529575761089840845L;

    public ContextException() {
    }

    /**
     * @param message
     *            detail message of this exception
     */
    public ContextException(String message) {
        super(message);
    }

    /**
     * @param throwable
     *            the cause of this throwable.
     */
    public ContextException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @param message
     *            detail message of this throwable
     * @param throwable
     *            the cause of this exception.
     */
    public ContextException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
