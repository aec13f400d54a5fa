package com.intel.context.exception;

/**
 * Page throws this when a move has no target page or when fetching the target page fails. In the
 * second case the fetch error is attached as the cause.
 */
public class InvalidRangeParameter extends Exception {

    private static final long serialVersionUID = 4355968565474441554L;

    public InvalidRangeParameter() {
    }

    /**
     * @param message
     *            detail message of this exception
     */
    public InvalidRangeParameter(String message) {
        super(message);
    }

    /**
     * @param throwable the cause of this throwable.
     */
    public InvalidRangeParameter(Throwable throwable) {
        super(throwable);
    }

    /**
     * @param message detail message of this throwable
     * @param throwable the cause of this exception.
     */
    public InvalidRangeParameter(String message, Throwable throwable) {
        super(message, throwable);
    }

}
