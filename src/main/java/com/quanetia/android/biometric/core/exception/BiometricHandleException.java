/*
 * Checked exception carrying an integer error code beside its message, thrown by the
 * BiometricInterface open and close methods.
 */
package com.quanetia.android.biometric.core.exception;

public class BiometricHandleException extends Exception {
    private final int errorCode;

    public BiometricHandleException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
