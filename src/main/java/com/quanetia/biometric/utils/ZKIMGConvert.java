/*
 * Declares static JNI methods from the zkutiltools library that repack RGBA, BGRA, ARGB, RGB565 or
 * NV21 pixel buffers into 24-bit BGR or RGB, writing into a caller-supplied array.
 */
package com.quanetia.biometric.utils;

public class ZKIMGConvert {
	static{
		System.loadLibrary("zkutiltools");
	}
	
	// 转BGR24
	public native static void rgbaToBGR24(byte[] rgba, byte[] bgr24, int width, int height);
	public native static void bgraToBGR24(byte[] bgra, byte[] bgr24, int width, int height);
	public native static void rgb565ToBGR24(byte[] rgba, byte[] bgr24, int width, int height);
	public native static void argbToBGR24(byte[] rgba, byte[] bgr24, int width, int height);
	
	// 转RGB24
	public native static void rgbaToRGB24(byte[] rgba, byte[] bgr24, int width, int height);
	public native static void bgraToRGB24(byte[] bgra, byte[] bgr24, int width, int height);
	public native static void rgb565ToRGB24(byte[] rgba, byte[] bgr24, int width, int height);
	public native static void argbToRGB24(byte[] rgba, byte[] bgr24, int width, int height);
	
	// nv21
	public native static void nv21ToBgr24(byte[] bt_nv21_in, byte[] bt_bgr24_out, int width, int height);
	/**
	 * NV21 input holds width*height*3/2 bytes, so 640x480 gives 460800, while the 24-bit output
	 * needs width*height*3 bytes, here 921600.
	 */
	public native static void nv21ToRGB24(byte[] bt_nv21_in, byte[] bt_RGB24_out, int width, int height);
}
