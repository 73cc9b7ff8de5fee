package com.quanetia.android.usb;

/**
 * USB ids of the supported gate boards, pairwise: 6997 is the vendor id the SDK's ToolUtils checks,
 * and the product id is a placeholder to be set to the board's.
 */
class DeviceTable {
	static final int[] VendorID = { 6997 };
	static final int[] ProductID = { 0x0001 };
}
