/*
 * Device lifecycle: open by parameter object or by flags, close by flags, then destroy; open and
 * close failures throw BiometricHandleException.
 */
package com.quanetia.android.biometric.core.device;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;

public interface BiometricInterface {
    void open(Object param) throws BiometricHandleException;

    void open(int flags) throws BiometricHandleException;

    void close(int flags) throws BiometricHandleException;

    void destroy();
}
