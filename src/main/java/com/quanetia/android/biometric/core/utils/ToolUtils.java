/*
 * Static helpers that log bytes as hex, convert between 8-bit grey buffers, Android Bitmaps and
 * little-endian integers, and reach the application Context by reflection. The two hex-logging
 * methods share MAX_HEX_LEN, which setMaxHexLogLen changes for all later calls.
 */
package com.quanetia.android.biometric.core.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;

public class ToolUtils {
    private static final char[] HexCode;
    private static int MAX_HEX_LEN;

    static {
        MAX_HEX_LEN = 64;
        HexCode = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    }

    public ToolUtils() {
    }

    public static void setMaxHexLogLen(int maxLen) {
        MAX_HEX_LEN = maxLen;
    }

    public static String bytesToHexString(byte[] bArray) {
        if (bArray == null) {
            return "";
        } else {
            StringBuilder stringBuffer = new StringBuilder();

            for(int i = 0; i < bArray.length; ++i) {
                // The byte is sign-extended before >>>, so the mask keeps only the high nibble:
                // 0x9C becomes 0xFFFFFF9C, shifts to 0x0FFFFFF9 and masks to 9. The low nibble
                // gives c, and uppercasing yields "9C".
                stringBuffer.append(HexCode[bArray[i] >>> 4 & 15]);
                stringBuffer.append(HexCode[bArray[i] & 15]);
            }

            return stringBuffer.toString().toUpperCase();
        }
    }

    public static String bytesToHexString(byte[] bArray, int start, int length) {
        // A null array, a length of 0 or a span past the end returns "" rather than throwing.
        if (bArray != null && start >= 0 && length > 0 && start + length <= bArray.length) {
            StringBuilder stringBuffer = new StringBuilder();

            for(int i = 0; i < length; ++i) {
                stringBuffer.append(HexCode[bArray[start + i] >>> 4 & 15]);
                stringBuffer.append(HexCode[bArray[start + i] & 15]);
            }

            return stringBuffer.toString().toUpperCase();
        } else {
            return "";
        }
    }

    public static void outputHexString(byte[] bArray) {
        // Logs only below level 4. The array must be non-null because its length is read first.
        // With the default cap, a 200-byte array logs its first 64 bytes as 128 hex digits.
        if (LogHelper.getLevel() < 4) {
            int maxLen = bArray.length;
            if (bArray.length > MAX_HEX_LEN) {
                maxLen = MAX_HEX_LEN;
            }

            LogHelper.d("outputHexString : " + bytesToHexString(bArray, 0, maxLen));
        }

    }

    public static void outputHexString(byte[] bArray, int start, int length) {
        if (LogHelper.getLevel() < 4) {
            // Only length is capped, so a bad start still reaches the range check and logs an
            // empty string.
            int maxLen = length > MAX_HEX_LEN ? MAX_HEX_LEN : length;
            LogHelper.d("outputHexString : " + bytesToHexString(bArray, start, maxLen));
        }

    }

    public static Bitmap renderCroppedGreyScaleBitmap(byte[] image, int width, int height) {
        // Otherwise the array needs at least width*height bytes, row-major, one per pixel.
        if (image != null && image.length != 0) {
            int[] pixels = new int[width * height];
            int imageOffset = 0;
            int dataSize = 0;

            for(int i = 0; i < height; ++i) {
                for(int j = 0; j < width; ++j) {
                    // Both offsets advance by width each row, so they stay equal. ORing with
                    // -16777216 sets alpha to 255.
                    int gray = 255 & image[j + dataSize];
                    // 65793 == 0x010101: copies the grey value into R, G and B
                    pixels[imageOffset + j] = -16777216 | gray * 65793;
                }

                dataSize += width;
                imageOffset += width;
            }

            // RGB_565 keeps 5 or 6 bits per channel, so each grey level loses its low bits.
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bm.setPixels(pixels, 0, width, 0, 0, width, height);
            return bm;
        } else {
            return null;
        }
    }

    public static Bitmap renderCroppedGreyScaleRGBABitmap(byte[] image, int width, int height) {
        // Each grey byte becomes R, G and B plus an alpha of -1 (255). The pixel copy needs
        // image.length to be at least width*height.
        byte[] data = new byte[image.length * 4];
        int dataSize = 0;

        for(int i = 0; i < image.length; ++i) {
            data[dataSize + 2] = image[i];
            data[dataSize + 1] = image[i];
            data[dataSize] = image[i];
            data[dataSize + 3] = -1;
            dataSize += 4;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    public static Context getApplicationContext() {
        Context context = null;

        try {
            // currentApplication is static, so it is invoked with a null receiver. Any reflection
            // failure leaves the context null.
            Class mActivityThreadClass = Class.forName("android.app.ActivityThread");
            Object mApplication = mActivityThreadClass.getMethod("currentApplication").invoke((Object)null);
            Application app = (Application)mApplication;
            if (app != null) {
                context = app.getApplicationContext();
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return context;
    }

    public static byte[] intToByteArray(int a) {
        // Little-endian: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}, which byteArrayToInt reverses.
        return new byte[]{(byte)(255 & a), (byte)((65280 & a) >> 8), (byte)((16711680 & a) >> 16), (byte)((-16777216 & a) >> 24)};
    }

    public static int byteArrayToInt(byte[] b) {
        return b[0] & 255 | (b[1] & 255) << 8 & '\uff00' | (b[2] & 255) << 16 & 16711680 | (b[3] & 255) << 24 & -16777216;
    }

    public static long byteArrayToUint(byte[] b, int offset, int length) {
        // Reads little-endian from offset; any other length returns 0.
        if (length == 2 || length == 4 || length == 8) {
            long ret = (long)(b[offset + 0] & 255) | (long)((b[offset + 1] & 255) << 8 & '\uff00');
            if (length >= 4) {
                // If the fourth byte's top bit is set, the long cast sign-extends. The 0xFFFFFFFFL
                // mask clears this, so {0,0,0,0x80} gives 2147483648.
                ret |= (long)((b[offset + 2] & 255) << 16 & 16711680) | (long)((b[offset + 3] & 255) << 24 & -16777216);
            }

            if (length == 8) {
                return ret & 0xFFFFFFFFL | (long)(b[offset + 4] & 255) << 32 | (long)(b[offset + 5] & 255) << 40 | (long)(b[offset + 6] & 255) << 48 | (long)(b[offset + 7] & 255) << 56;
            }

            return ret & 0xFFFFFFFFL;
        } else {
            return 0L;
        }
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep((long)ms);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    public static byte[] bitmap2ARGB8888(Bitmap bitmap, int[] width, int[] height) {
        // A mutable copy leaves the caller's bitmap untouched. The size comes back in slot 0 of
        // each array, and the copy is recycled after its pixels are read.
        Bitmap bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap1 == null) {
            return null;
        } else {
            width[0] = bitmap1.getWidth();
            height[0] = bitmap1.getHeight();
            ByteBuffer buffer = ByteBuffer.allocate(bitmap1.getByteCount());
            bitmap1.copyPixelsToBuffer(buffer);
            bitmap1.recycle();
            return buffer.array();
        }
    }

    public static byte[] bitmap2Gray256(Bitmap bitmap, int[] width, int[] height) {
        Bitmap bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap1 == null) {
            return null;
        } else {
            width[0] = bitmap1.getWidth();
            height[0] = bitmap1.getHeight();
            byte[] imageGrey = new byte[width[0] * height[0]];
            ByteBuffer buffer = ByteBuffer.allocate(bitmap1.getByteCount());
            bitmap1.copyPixelsToBuffer(buffer);
            byte[] tmpBuffer = buffer.array();

            for(int i = 0; i < tmpBuffer.length / 4; ++i) {
                // The buffer holds R, G, B, A bytes per pixel, so offset 2 takes blue as the grey
                // value.
                imageGrey[i] = tmpBuffer[i * 4 + 2];
            }

            bitmap1.recycle();
            return imageGrey;
        }
    }

    public static boolean isNIDFPSensor(int vid, int pid) {
        return 6997 == vid && pid >= 768 && pid <= 1023;
    }

    public static boolean isZKFPModule(int vid, int pid) {
        return 6997 == vid && 289 == pid;
    }
}
