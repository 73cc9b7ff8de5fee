// Stands for the vendor SDK that checks custom signed sign-in QR codes. Its algorithm is not
// available, so no code can be proven genuine and every code is refused.
package com.nbpi.qrcodesdk;

public final class QRCodeVerify {

    private QRCodeVerify() {
    }

    public static boolean verify(String code, String key, String time, String extra1, String extra2) {
        return false;
    }
}
