package com.intel.context.exception;

/**
 * Checked exception for Bluetooth changes. Every constructor passes its arguments straight to
 * Exception.
 */
public class ChangeBluetoothException extends Exception {

    /**
     * Fixed serialized-form identifier. Keep it unchanged unless the serialized form changes.
     */
    private static final long serialVersionUID = 4113288959900594289L;
    
    /*
     * This is a simple bluetooth exception class.
     */
    public ChangeBluetoothException() {
    }

    /**
     * @param message detail message of this exception
     */
    public ChangeBluetoothException(String message) {
        super(message);
    }

    /**
     * @param throwable
     *            the cause of this throwable.
     */
    public ChangeBluetoothException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @param message
     *            detail message of this throwable
     * @param throwable
     *            the cause of this exception.
     */
    public ChangeBluetoothException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
