/*
 * Checked transport exception with an integer error code, which IDCardReader copies, together with
 * the message, into its own exception.
 */
package com.quanetia.android.biometric.core.exception;

public class BiometricTransportException extends Exception {
    private final int errorCode;

    public BiometricTransportException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
