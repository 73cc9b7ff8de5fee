/*
 * Creates an IDCardReader from a context, a transport type and a parameter map. It also destroys a
 * reader passed back to it, and does nothing when that reader is null.
 */
package com.quanetia.android.biometric.module.idcard;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportType;

import java.util.Map;

public class IDCardReaderFactory {

    public static IDCardReader createIDCardReader(Context context, TransportType transportType, Map<String, Object> params) {
        return new IDCardReader(context, transportType, params);
    }

    public static void destroy(IDCardReader idCardReader) {
        if (idCardReader != null) {
            idCardReader.destroy();
        }
    }
}
