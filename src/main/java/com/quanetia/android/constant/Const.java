/*
 * Shared constants: a permission action string, GPIO on/off states, GPIO and serial command bytes,
 * and RFID status codes.
 */
package com.quanetia.android.constant;

public class Const {

    public static final String ACTION_USB_PERMISSION = "com.zk.android.usb.USB_PERMISSION";

    public static final int GPIO_OFF = 0;
    public static final int GPIO_ON  = 1;

    /**
     * Values above 0x7F are cast, so they are stored as negative bytes and match bytes read from a
     * buffer directly.
     */
    public static final byte CMD_GPIO_GET = (byte) 0xC2;
    public static final byte CMD_GPIO_SET = (byte) 0xC1;

    public static final byte CMD_GPIO_RECIVE = (byte) 0xC3;

    public static final byte CMD_SERIAL_SENT = (byte) 0xC5;
    public static final byte CMD_SERIAL_RECIVE = (byte) 0xC6;

    /**
     * The RFID codes are ints, so a signed byte read from a buffer must be masked with 0xFF before
     * comparing with them.
     */
    public final static int RFID_SET_FAILED = 0x81;
    public final static int RFID_TIME_OUT = 0x82;
    public final static int RFID_NO_CARD = 0x83;
    public final static int RFID_RECEIVE_ERROR = 0x84;
    public final static int RFID_AUTH_FAILED = 0x85;
    public final static int RFID_UNKNOWN_ERROR = 0x87;
    public final static int RFID_CARD_OP_FAILED = 0x89;
    public final static int RFID_PASS_FAILED = 0x8c;
    public final static int RFID_BAD_COMMAND = 0x8f;
    public final static int RFID_COMM_ERR = 0xff;

};
