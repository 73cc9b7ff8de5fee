/*
 * Drives an ID card reader over the transport device held by BiometricDevice. Each public command
 * goes through command(). It builds the request with IDCardReaderSendData, writes it, collects the
 * reply frame with receive(), unpacks it with IDCardReaderRetData and checks the status. Every
 * transport call runs under deviceLock, so commands from different threads cannot interleave their
 * frames. Nothing here enforces an order between findCard, selectCard and readCardEx; readCardEx
 * stores its parsed result for the getLast getters.
 */
package com.quanetia.android.biometric.module.idcard;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.ToolUtils;
import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;
import com.quanetia.android.biometric.module.idcard.meta.IDCardInfo;
import com.quanetia.android.biometric.module.idcard.meta.IDCardReaderRetData;
import com.quanetia.android.biometric.module.idcard.meta.IDCardReaderSendData;
import com.quanetia.android.biometric.module.idcard.meta.IDPRPCardInfo;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Chinese ID card reader (SAM module). Each command is one request frame and one reply frame; a
 * USB reader uses the HID frames without header, the serial and Bluetooth readers full frames.
 * The reply's third status byte tells the result (0x90 success, 0x9F card found).
 */
public class IDCardReader extends BiometricDevice {
    /**
     * Upper bound on a reply frame; any longer announced length is rejected as an invalid reply.
     */
    private static final int FRAME_MAX = 4096;
    /**
     * Covers both the write and the whole receive loop of one command; READ_TIMEOUT is the longer
     * limit, used when reading card data.
     */
    private static final int CMD_TIMEOUT = 1000;
    private static final int READ_TIMEOUT = 3000;
    private static final byte SW_SUCCESS = (byte) 0x90;
    private static final byte SW_FIND_SUCCESS = (byte) 0x9F;

    /**
     * Each field keeps the last card of its kind. Reading one kind does not clear the other, so
     * both getters may return older data.
     */
    private IDCardInfo lastIDCardInfo = null;
    private IDPRPCardInfo lastPRPIDCardInfo = null;

    public IDCardReader(Context context, TransportType transportType, Map<String, Object> params) {
        super(context, transportType, params);
    }

    @Override
    public void open(int index) throws IDCardReaderException {
        synchronized (deviceLock) {
            // Parameters are applied before every open; 0 from init() means they are missing or of
            // the wrong type.
            if (transportDevice.init() == 0) {
                throw new IDCardReaderException("invalid device params", -2);
            }
            try {
                transportDevice.open(index);
            } catch (BiometricTransportException e) {
                // The transport's message and error code are passed on unchanged.
                throw new IDCardReaderException(e.getMessage(), e.getErrorCode());
            }
        }
    }

    @Override
    public void close(int index) throws IDCardReaderException {
        synchronized (deviceLock) {
            try {
                transportDevice.close(index);
            } catch (BiometricTransportException e) {
                throw new IDCardReaderException(e.getMessage(), e.getErrorCode());
            }
        }
    }

    @Override
    public void destroy() {
        synchronized (deviceLock) {
            transportDevice.destroy();
        }
    }

    public void findCard(int index) throws IDCardReaderException {
        // Expects SW_FIND_SUCCESS, so a 0x90 answer to this command is reported as a failure.
        command(index, 0x20, 0x01, CMD_TIMEOUT, SW_FIND_SUCCESS);
    }

    public void selectCard(int index) throws IDCardReaderException {
        command(index, 0x20, 0x02, CMD_TIMEOUT, SW_SUCCESS);
    }

    /**
     * The 16 id bytes are two 2-byte and three 4-byte little-endian numbers, shown as
     * "05.01-20120803-0000029551-2343813462".
     */
    public String getSAMID(int index) throws IDCardReaderException {
        byte[] b = command(index, 0x12, 0xFF, CMD_TIMEOUT, SW_SUCCESS);
        // Fewer than 16 id bytes cannot fill the five fields, and that gives error -8.
        if (b.length < 16) {
            throw new IDCardReaderException("invalid SAM id", -8);
        }
        return String.format(Locale.US, "%02d.%02d-%08d-%010d-%010d", ToolUtils.byteArrayToUint(b, 0, 2),
                ToolUtils.byteArrayToUint(b, 2, 2), ToolUtils.byteArrayToUint(b, 4, 4),
                ToolUtils.byteArrayToUint(b, 8, 4), ToolUtils.byteArrayToUint(b, 12, 4));
    }

    /**
     * Reads text and photo (mode 1 adds the fingerprints) and returns the card kind from the type
     * mark, text character 124: 'I' gives 2 (foreigner's permanent residence card), 'J' gives 3
     * (Hong Kong, Macao and Taiwan residence permit), anything else 1 (resident ID card).
     */
    public int readCardEx(int index, int mode) throws IDCardReaderException {
        // Any mode other than 1 reads without fingerprints.
        byte[] data = command(index, 0x30, mode == 1 ? 0x10 : 0x01, READ_TIMEOUT, SW_SUCCESS);
        int header = mode == 1 ? 6 : 4;
        // The text length is big-endian in the first two bytes, so 0x01 0x00 is 256. A reply
        // shorter than the header gives 0, which fails the check below.
        int textLen = data.length < header ? 0 : ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        // At least 256 text bytes guarantees that the mark bytes at header+248 and header+249
        // exist. The second test keeps the text inside the reply: with header 4 and length 256,
        // the reply needs 260 bytes.
        if (textLen < 256 || header + textLen > data.length) {
            throw new IDCardReaderException("invalid card data", -8);
        }
        char mark = (char) ((data[header + 248] & 0xFF) | (data[header + 249] & 0xFF) << 8);
        if (mark == 'I') {
            IDPRPCardInfo info = new IDPRPCardInfo();
            // The residence card is parsed from the text alone; the kinds below are parsed from
            // the whole reply, header included.
            info.unPacket(Arrays.copyOfRange(data, header, header + textLen));
            lastPRPIDCardInfo = info;
            return 2;
        }
        int cardType = mark == 'J' ? 3 : 1;
        IDCardInfo info = new IDCardInfo();
        info.setCardType(cardType);
        if (mode == 1) {
            info.unPacketExt(data, data.length);
        } else {
            info.unPacket(data, data.length);
        }
        lastIDCardInfo = info;
        return cardType;
    }

    public IDCardInfo getLastIDCardInfo() {
        return lastIDCardInfo;
    }

    public IDPRPCardInfo getLastPRPIDCardInfo() {
        return lastPRPIDCardInfo;
    }

    /**
     * Sends cmd/para and returns the reply data; a bad frame, a wrong checksum or a status other
     * than success throws, the status being the error code.
     */
    private byte[] command(int index, int cmd, int para, int timeout, byte success) throws IDCardReaderException {
        synchronized (deviceLock) {
            boolean hid = transportDevice.getType() == TransportType.USB;
            IDCardReaderSendData sendData = new IDCardReaderSendData();
            sendData.setCmd((byte) cmd);
            sendData.setPara((byte) para);
            byte[] packet = new byte[sendData.getPacketLen()];
            IDCardReaderRetData retData = new IDCardReaderRetData();
            byte[] frame;
            try {
                if (hid) {
                    // The USB request is the HID form, whose length getHIDPacketLen gives, inside
                    // a buffer sized for the full frame.
                    sendData.packetHID(packet);
                    transportDevice.write(index, packet, sendData.getHIDPacketLen(), timeout);
                } else {
                    sendData.packet(packet);
                    transportDevice.write(index, packet, packet.length, timeout);
                }
                frame = receive(index, retData, hid, timeout);
            } catch (BiometricTransportException e) {
                throw new IDCardReaderException(e.getMessage(), e.getErrorCode());
            }
            if (!(hid ? retData.unPacketHID(frame) : retData.unPacket(frame))) {
                throw new IDCardReaderException("invalid reply", -9);
            }
            // sw3 must equal the expected byte. Any other status becomes the error code as 0..255:
            // 0x41 gives code 65 and the message "command 20 01 failed, status 41".
            if (retData.getSw3() != success) {
                throw new IDCardReaderException(String.format(Locale.US, "command %02X %02X failed, status %02X",
                        cmd, para, retData.getSw3() & 0xFF), retData.getSw3() & 0xFF);
            }
            byte[] data = new byte[retData.getDataLen()];
            retData.getData(data);
            return data;
        }
    }

    /**
     * Reads until the whole reply frame, whose size the length bytes tell, has come.
     */
    private byte[] receive(int index, IDCardReaderRetData retData, boolean hid, int timeout)
            throws BiometricTransportException, IDCardReaderException {
        byte[] frame = new byte[FRAME_MAX];
        byte[] chunk = new byte[FRAME_MAX];
        int got = 0;
        int total = 0;
        long start = System.currentTimeMillis();
        // Keeps reading while the total is unknown or bytes are still missing. The timeout covers
        // the whole loop, and each read waits at most 100 ms.
        while (total == 0 || got < total) {
            if (System.currentTimeMillis() - start > timeout) {
                throw new IDCardReaderException("receive timeout", -10);
            }
            // Asking for no more than the space left in frame keeps the copy below within bounds.
            int n = transportDevice.read(index, chunk, FRAME_MAX - got, 100);
            if (n <= 0) {
                // Nothing received: a short pause keeps the loop from spinning before the next
                // read.
                ToolUtils.sleep(5);
                continue;
            }
            System.arraycopy(chunk, 0, frame, got, n);
            got += n;
            // The total size is taken only once, as soon as 2 bytes of a HID frame or 7 bytes of a
            // full frame have arrived.
            if (total == 0 && got >= (hid ? 2 : 7)) {
                total = hid ? retData.preGetHIDDataLen(frame) : retData.preGetDataLen(frame);
                if (total <= 0 || total > FRAME_MAX) {
                    throw new IDCardReaderException("invalid reply", -9);
                }
            }
        }
        // Any bytes past the announced size that a read brought in are dropped.
        return Arrays.copyOf(frame, total);
    }
}
