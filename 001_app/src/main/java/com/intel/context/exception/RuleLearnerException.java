package com.intel.context.exception;

/**
 * Checked exception for the rule learner. The constructors only forward to Exception.
 */
public class RuleLearnerException extends Exception {

    /**
     * Fixed serialized-form identifier. Keep it stable across releases.
     */
    private static final long serialVersionUID = -5529575761089840845L;

    public RuleLearnerException() {
    }

    /**
     * @param message detail message of this exception
     */
    public RuleLearnerException(String message) {
        super(message);
    }

    /**
     * @param throwable the cause of this throwable.
     */
    public RuleLearnerException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @param message detail message of this throwable
     * @param throwable the cause of this exception.
     */
    public RuleLearnerException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
