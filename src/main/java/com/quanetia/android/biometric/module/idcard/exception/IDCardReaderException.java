/*
 * A BiometricHandleException for the ID card reader that carries a message and an integer error
 * code.
 */
package com.quanetia.android.biometric.module.idcard.exception;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;

public class IDCardReaderException extends BiometricHandleException {

    public IDCardReaderException(String message, int errorCode) {
        super(message, errorCode);
    }
}
