package com.intel.context.exception;

/**
 * Checked exception for rule handling. The constructors only forward to Exception.
 */
public class RulesException extends Exception {

    /**
     * Fixed serialized-form identifier. Keep it stable across releases.
     */
    private static final long serialVersionUID = -5529575761089840845L;

    public RulesException() {
    }

    /**
     * @param message detail message of this exception
     */
    public RulesException(String message) {
        super(message);
    }

    /**
     * @param throwable the cause of this throwable.
     */
    public RulesException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @param message detail message of this throwable
     * @param throwable the cause of this exception.
     */
    public RulesException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
