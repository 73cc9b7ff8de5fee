/*
 * Runs device code against simulated USB hardware. plug() registers a permitted device in
 * Robolectric's USB manager, ReaderDevice gives it a bulk interface, and ReaderCable answers each
 * bulkTransfer, either as the ID-card reader's HID frames or as the gate board's SCSI-wrapped
 * commands. The reader and gate tests watch the results on EventBus through Bus or in
 * ReaderCable.gpio, polling with sleeps. Both shadows keep static state (ifaces by device name,
 * gpio) that persists between tests. The other tests call the frame codec, serial transport, byte
 * and grey-image conversion, frame rotation and face-engine activation directly, without USB.
 */
package com.quanetia;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.baidu.recorder.frame.FrameRotator;
import com.belredex.entry.EventBusEntry;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.faceserver.FaceServer;
import com.belredex.qiandao.utils.DevicePassManager;
import com.belredex.utils.SettingTools;
import com.quanetia.android.biometric.core.device.serialport.SerialPortTransportDevice;
import com.quanetia.android.biometric.core.utils.ToolUtils;
import com.quanetia.android.biometric.module.idcard.meta.IDCardReaderRetData;
import com.quanetia.android.biometric.module.idcard.meta.IDCardReaderSendData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import host.QiandaoRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device-side jobs without a screen of their own: the ID-card reader service over USB, its frames, the
 * serial transport, image conversion, frame rotation, the offline face engine's activation
 * and the gate board. Robolectric's USB manager holds the devices; the two shadows below are what sits at the
 * other end of the cable.
 */
@RunWith(QiandaoRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceLogicTest.ReaderDevice.class, DeviceLogicTest.ReaderCable.class})
public class DeviceLogicTest {
    // The 18-character ID number placed in card() and expected back as the first type-2035
    // message.
    static final String ID = "310101198001010002";

    /** Robolectric's USB devices carry no interfaces; each test device gets one here, by name. */
    @Implements(UsbDevice.class)
    public static class ReaderDevice {
        /**
         * Static and keyed by device name, so entries outlive a test; plug() adds one for each
         * device it creates.
         */
        static final Map<String, UsbInterface> ifaces = new HashMap<>();
        @RealObject UsbDevice real;

        @Implementation protected int getInterfaceCount() { return 1; }
        /**
         * The index is ignored: the device's one interface is returned for any i.
         */
        @Implementation protected UsbInterface getInterface(int i) { return ifaces.get(real.getDeviceName()); }
    }

    /**
     * The far end of a USB cable. The ID-card reader's SAM module answers each HID command frame (find, select,
     * SAM id, read card); the gate board answers SCSI-wrapped 512-byte commands and records its GPIO writes.
     */
    @Implements(UsbDeviceConnection.class)
    public static class ReaderCable {
        /**
         * GPIO writes as "pin:level" strings, static so the gate test can read what any connection
         * recorded.
         */
        static final List<String> gpio = Collections.synchronizedList(new ArrayList<>());
        /**
         * Frames queued by OUT transfers and handed out, oldest first, by IN transfers.
         */
        final ConcurrentLinkedQueue<byte[]> replies = new ConcurrentLinkedQueue<>();
        /**
         * True between a command wrapper announcing a host-to-device data phase and the data
         * packet that follows it.
         */
        boolean scsiData;
        /**
         * The board's answer to the last data packet, held until the next device-to-host wrapper
         * asks for it.
         */
        byte[] boardReply;

        @Implementation protected boolean claimInterface(UsbInterface i, boolean force) { return true; }
        @Implementation protected boolean releaseInterface(UsbInterface i) { return true; }
        @Implementation protected String getSerial() { return "ZK-1"; }
        @Implementation protected int getFileDescriptor() { return 9; }
        @Implementation protected void close() { }

        @Implementation
        protected synchronized int bulkTransfer(UsbEndpoint ep, byte[] buf, int len, int timeout) {
            if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                // A 31-byte packet starting "USBC" is a USB mass-storage command wrapper; byte 12
                // is its flags byte, 0 for host-to-device data, so the next OUT packet is board
                // data; otherwise the stored board reply plus a status block is queued for
                // reading.
                if (len == 31 && buf[0] == 0x55 && buf[1] == 0x53 && buf[2] == 0x42 && buf[3] == 0x43) {
                    scsiData = buf[12] == 0;
                    if (!scsiData) replies.add(concat(boardReply, csw()));
                } else if (scsiData) {
                    // The data packet: its board reply is built now but queued only after the next
                    // data-in wrapper, while its status block is queued at once.
                    scsiData = false;
                    boardReply = board(buf);
                    replies.add(csw());
                } else {
                    // Any other OUT packet is an HID reader command with cmd at byte 2 and para at
                    // byte 3, as in the HID frame tested below; 0x12 answers 16 zero bytes, 0x30
                    // answers the card data, and 0x20 with para 0x01 gets status 0x9F instead of
                    // 0x90.
                    int cmd = buf[2] & 0xFF, para = buf[3] & 0xFF;
                    byte[] data = cmd == 0x12 ? new byte[16] : cmd == 0x30 ? card() : new byte[0];
                    replies.add(reply(cmd == 0x20 && para == 0x01 ? 0x9F : 0x90, data));
                }
                // OUT transfers report the whole length as written.
                return len;
            }
            byte[] r = replies.poll();
            // An IN transfer with nothing queued reads 0 bytes.
            if (r == null) return 0;
            System.arraycopy(r, 0, buf, 0, Math.min(r.length, len));
            return r.length;
        }

        /** Board reply frame: AA, command, option, the request's number, payload length, payload (the MCU version). */
        static byte[] board(byte[] req) {
            // Command 03/01 is recorded as writing level req[7] to pin req[6]; command 00/01 is
            // answered with the version text.
            if (req[1] == 0x03 && req[2] == 0x01) gpio.add(req[6] + ":" + req[7]);
            byte[] payload = req[1] == 0x00 && req[2] == 0x01 ? "ZKGATE-1.0".getBytes(StandardCharsets.US_ASCII) : new byte[0];
            byte[] r = new byte[512];
            // Byte 3 echoes the request's number and byte 5 holds the payload length, 10 for the
            // version text.
            r[0] = (byte) 0xAA; r[1] = req[1]; r[2] = req[2]; r[3] = req[3]; r[5] = (byte) payload.length;
            System.arraycopy(payload, 0, r, 6, payload.length);
            return r;
        }

        /** SCSI status: "USBS", the tag the host sent, status 0. */
        static byte[] csw() { return new byte[]{0x55, 0x53, 0x42, 0x53, 0x04, (byte) 0x83, 0x57, 0x20, 0, 0, 0, 0, 0}; }

        /**
         * Returns a followed by b in a new array.
         */
        static byte[] concat(byte[] a, byte[] b) { byte[] r = java.util.Arrays.copyOf(a, a.length + b.length); System.arraycopy(b, 0, r, a.length, b.length); return r; }
    }

    static UsbEndpoint endpoint(int address) {
        // A bulk endpoint with 64-byte packets and interval 0.
        return ReflectionHelpers.callConstructor(UsbEndpoint.class, ClassParameter.from(int.class, address),
                ClassParameter.from(int.class, UsbConstants.USB_ENDPOINT_XFER_BULK), ClassParameter.from(int.class, 64), ClassParameter.from(int.class, 0));
    }

    /** Plugs a device with one bulk in/out interface of the given class into Robolectric's USB manager, permitted. */
    static UsbDevice plug(String name, int vid, int pid, int cls, int sub, int proto) {
        UsbInterface i = ReflectionHelpers.callConstructor(UsbInterface.class, ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "if0"), ClassParameter.from(int.class, cls), ClassParameter.from(int.class, sub), ClassParameter.from(int.class, proto));
        // By USB convention, address 0x81 has bit 7 set (device to host) and 0x02 is host to
        // device, giving one IN and one OUT endpoint.
        ReflectionHelpers.callInstanceMethod(i, "setEndpoints", ClassParameter.from(Parcelable[].class, new Parcelable[]{endpoint(0x81), endpoint(0x02)}));
        // Shadow.newInstanceOf creates the device without running its constructor, so its name and
        // ids are set by reflection.
        UsbDevice d = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(d, "mName", name);
        ReflectionHelpers.setField(d, "mVendorId", vid);
        ReflectionHelpers.setField(d, "mProductId", pid);
        ReaderDevice.ifaces.put(name, i);
        Context ctx = RuntimeEnvironment.getApplication();
        // The true flag grants permission, so the code under test needs no permission request.
        shadowOf((UsbManager) ctx.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(d, true);
        return d;
    }

    /** HID reply: length (status, data, checksum), 3 status bytes, data, xor checksum. */
    static byte[] reply(int sw3, byte[] data) {
        // For reply(0x9F, empty): len is 4 and the frame is the 6 bytes 00 04 00 00 9F 9B, since
        // 00^04^00^00^9F = 9B; status bytes 2 and 3 stay 0.
        int len = data.length + 4;
        byte[] f = new byte[len + 2];
        f[0] = (byte) (len >> 8);
        f[1] = (byte) len;
        f[4] = (byte) sw3;
        System.arraycopy(data, 0, f, 5, data.length);
        byte x = 0;
        for (int i = 0; i < len + 1; i++) x ^= f[i];
        f[len + 1] = x;
        return f;
    }

    /** Text (256 bytes, UTF-16LE: name 15, sex 1, nation 2, birth 8, address 35, id 18, office 15, validity 16) and a photo. */
    static byte[] card() {
        // The fields add up to 15+1+2+8+35+18+15+16 = 110 characters, padded to 128 so the
        // UTF-16LE text fills exactly 256 bytes.
        String text = pad("李娜", 15) + "2" + "01" + "19800102" + pad("上海市黄浦区", 35) + ID + pad("黄浦分局", 15) + "2010010120300101";
        byte[] t = pad(text, 128).getBytes(StandardCharsets.UTF_16LE);
        byte[] d = new byte[4 + 256 + 1024];
        // Bytes 01 00 and 04 00, read big-endian, are 256 and 1024, the sizes of the text and of
        // the all-zero photo that follow.
        d[0] = 0x01; d[2] = 0x04;
        System.arraycopy(t, 0, d, 4, 256);
        return d;
    }

    // Right-pads with spaces; a string already n or longer comes back unchanged.
    static String pad(String s, int n) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < n) b.append(' ');
        return b.toString();
    }

    // Collects EventBusEntry posts under its own lock; of(type) returns the mStr of each entry of
    // that type in arrival order.
    public static class Bus {
        final List<EventBusEntry> got = new ArrayList<>();

        @Subscribe
        public synchronized void on(EventBusEntry e) { got.add(e); }

        synchronized List<String> of(int type) {
            List<String> r = new ArrayList<>();
            for (EventBusEntry e : got) if (e.type == type) r.add(e.mStr);
            return r;
        }
    }

    @Test
    public void idCardOnTheUsbReaderBecomesASignInCodeOnTheEventBus() throws Exception {
        Bus bus = new Bus();
        EventBus.getDefault().register(bus);
        ServiceController<CardReaderFaceService> c = Robolectric.buildService(CardReaderFaceService.class).create().startCommand(0, 1);
        // With no USB device plugged in, starting the service posts exactly one type-2036 message,
        // carrying the expected text.
        assertEquals(List.of("找不到设备"), bus.of(2036));
        c.destroy();

        // The HID-class device lets the service reach ReaderCable; up to 60 × 50 ms = 3 s is
        // allowed for the card's ID to arrive as a type-2035 message.
        plug("/dev/bus/usb/001/002", 1024, 50010, UsbConstants.USB_CLASS_HID, 0, 0);
        c = Robolectric.buildService(CardReaderFaceService.class).create().startCommand(0, 1);
        for (int i = 0; i < 60 && bus.of(2035).isEmpty(); i++) Thread.sleep(50);
        c.destroy();
        EventBus.getDefault().unregister(bus);
        assertEquals(ID, bus.of(2035).get(0));
        // the SAM id is 16 zero bytes: "%02d.%02d-%08d-%010d-%010d"
        assertTrue(bus.of(2036).toString(), bus.of(2036).contains("打开设备成功，SAMID:00.00-00000000-0000000000-0000000000"));
    }

    @Test
    public void gateOpensOncePerPersonWithinTheRepeatWindow() throws Exception {
        // Mass-storage class with SCSI subclass 0x06 and bulk-only protocol 0x50, matching the
        // SCSI-wrapped commands ReaderCable expects for the board.
        plug("/dev/bus/usb/001/003", 6997, 1, UsbConstants.USB_CLASS_MASS_STORAGE, 0x06, 0x50);
        DevicePassManager gate = DevicePassManager.getInstance();
        gate.initDevice(RuntimeEnvironment.getApplication());
        // Cleared after initDevice so only writes caused by pass() are counted.
        ReaderCable.gpio.clear();
        gate.pass(9001L);
        Thread.sleep(1200);
        // lock 1 is GPIO 9: low for 700 ms, then high again
        assertEquals(List.of("9:0", "9:1"), ReaderCable.gpio);
        // The same id again 1.2 s later opens nothing, so the repeat window is longer than 1.2 s,
        // while the new id 9002 opens at once.
        gate.pass(9001L);
        Thread.sleep(1200);
        assertEquals(2, ReaderCable.gpio.size());
        gate.pass(9002L);
        Thread.sleep(1200);
        assertEquals(List.of("9:0", "9:1", "9:0", "9:1"), ReaderCable.gpio);
        ReaderCable.gpio.clear();
        gate.pass(9003L);
        // Two back-to-back passes for one id produce a single open.
        gate.pass(9003L);
        Thread.sleep(1200);
        assertEquals(List.of("9:0", "9:1"), ReaderCable.gpio);
        gate.releaseDevice();
    }

    @Test
    public void idCardFramesCarryLengthCommandAndXorCheck() {
        IDCardReaderSendData s = new IDCardReaderSendData();
        s.setCmd((byte) 0x20);
        s.setPara((byte) 0x01);
        // packetLen is the full 10-byte frame; the HID form fills only its first 5 bytes and
        // leaves the rest zero.
        byte[] full = new byte[s.getPacketLen()], hid = new byte[s.getPacketLen()];
        assertTrue(s.packet(full) && s.packetHID(hid));
        // length 3 (cmd, para, checksum); checksum 00^03^20^01 = 22
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x20, 0x01, 0x22}, full);
        assertArrayEquals(new byte[]{0x00, 0x03, 0x20, 0x01, 0x22, 0, 0, 0, 0, 0}, hid);
        // A 9-byte buffer is one short of packetLen, so packet refuses it.
        assertFalse(s.packet(new byte[9]));

        // reply with status 00 00 90 and data "AB": length 6, checksum 00^06^00^00^90^41^42 = 0x95
        byte[] r = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x06, 0x00, 0x00, (byte) 0x90, 0x41, 0x42, (byte) 0x95};
        IDCardReaderRetData d = new IDCardReaderRetData();
        // preGetDataLen counts the 5 prefix bytes, the 2 length bytes and the 6 they announce: 13.
        assertEquals(13, d.preGetDataLen(r));
        assertTrue(d.unPacket(r));
        assertEquals((byte) 0x90, d.getSw3());
        byte[] data = new byte[d.getDataLen()];
        d.getData(data);
        assertEquals("AB", new String(data, StandardCharsets.US_ASCII));
        // A wrong checksum makes unPacket fail, and clearing the first prefix byte leaves no
        // readable length (0).
        r[12] = 0x00;
        assertFalse(new IDCardReaderRetData().unPacket(r));
        r[0] = 0x00;
        assertEquals(0, new IDCardReaderRetData().preGetDataLen(r));
        byte[] h = reply(0x9F, new byte[0]);
        IDCardReaderRetData dh = new IDCardReaderRetData();
        // reply(0x9F, empty) is the 6-byte frame 00 04 00 00 9F 9B, the length preGetHIDDataLen
        // must report.
        assertEquals(6, dh.preGetHIDDataLen(h));
        assertTrue(dh.unPacketHID(h));
        assertEquals((byte) 0x9F, dh.getSw3());
    }

    @Test
    public void serialTransportWritesAndReadsThePortsStreams() throws Exception {
        File port = File.createTempFile("ttyS", "");
        SerialPortTransportDevice t = new SerialPortTransportDevice(RuntimeEnvironment.getApplication());
        t.addParameter("param.key.baudrate", 115200);
        t.addParameter("param.key.serialname", "");
        // init returns 0 for an empty port name and 1 once a real path is set.
        assertEquals(0, t.init());
        t.addParameter("param.key.serialname", port.getPath());
        assertEquals(1, t.init());
        t.open(0);
        byte[] frame = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x20, 0x01, 0x22};
        t.write(0, frame, frame.length, 100);
        byte[] back = new byte[64];
        // the node is a plain file, so what was written comes back like a looped-back line
        assertEquals(10, t.read(0, back, 64, 500));
        assertArrayEquals(frame, java.util.Arrays.copyOf(back, 10));
        // A second read finds nothing new before its 50 ms timeout and returns 0.
        assertEquals(0, t.read(0, back, 64, 50));
        t.close(0);
    }

    @Test
    public void toolUtilsConvertIntegersAndGreyImages() {
        // little-endian: 0x12345678 -> 78 56 34 12
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, ToolUtils.intToByteArray(0x12345678));
        assertEquals(0x12345678, ToolUtils.byteArrayToInt(new byte[]{0x78, 0x56, 0x34, 0x12}));
        // Offset 1, length 4 reads FE FF FF FF little-endian as 0xFFFFFFFE, kept unsigned in a
        // long; a 2-byte read gives 0x0102 and a 3-byte length gives 0.
        assertEquals(0xFFFFFFFEL, ToolUtils.byteArrayToUint(new byte[]{0, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, 1, 4));
        assertEquals(0x0102, ToolUtils.byteArrayToUint(new byte[]{0x02, 0x01}, 0, 2));
        assertEquals(0, ToolUtils.byteArrayToUint(new byte[]{1, 2, 3}, 0, 3));
        byte[] grey = {0, 64, (byte) 128, (byte) 255, 10, 20};
        // Width 3, height 2: pixel (2, 0) is grey value 128 (0x80), returned as opaque ARGB
        // 0xFF808080.
        Bitmap bm = ToolUtils.renderCroppedGreyScaleRGBABitmap(grey, 3, 2);
        assertEquals(0xFF808080, bm.getPixel(2, 0));
        int[] w = new int[1], h = new int[1];
        // Converting back restores the same six bytes and reports the size through the one-element
        // arrays.
        assertArrayEquals(grey, ToolUtils.bitmap2Gray256(bm, w, h));
        assertEquals(3, w[0]);
        assertEquals(2, h[0]);
    }

    /** Luma 0..7 of a 4 x 2 frame, then one chroma row (V U V U) 8..11. */
    static byte[] frame() { return new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}; }

    @Test
    public void framesRotateAQuarterTurnAndMirroredRotationTurnsTheOtherWay() {
        FrameRotator r = new FrameRotator();
        r.setSize(4, 2);
        // Without rotation the frame comes back unchanged.
        assertArrayEquals(frame(), r.process(frame()));
        r.setRotated(true);
        // clockwise: rows of the 2 x 4 output read bottom-up columns: 4 0 / 5 1 / 6 2 / 7 3
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, 8, 9, 10, 11}, r.process(frame()));
        // The quarter turn swaps the reported size to 2 × 4.
        assertEquals(2, r.getWidth());
        assertEquals(4, r.getHeight());
        r.setMirrored(true);
        // the mirrored (front camera) turn: 3 7 / 2 6 / 1 5 / 0 4, chroma pairs swap rows
        assertArrayEquals(new byte[]{3, 7, 2, 6, 1, 5, 0, 4, 10, 11, 8, 9}, r.process(frame()));
    }

    @Test
    public void offlineFaceEngineStaysInactiveWithoutALicence() throws Exception {
        // The activation result is awaited by a short sleep and then by running the main looper's
        // pending tasks before the stored flag is read.
        MyApp.getInstance().activeFaceDevice();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(SettingTools.getFaceActive());
        assertFalse(FaceServer.getInstance().init(RuntimeEnvironment.getApplication()));
        // A blank 1280 × 720 frame of 1280 × 720 × 3 / 2 = 1,382,400 bytes yields no feature while
        // the engine is inactive.
        assertNull(FaceServer.getInstance().extractFaceFeature(RuntimeEnvironment.getApplication(), new byte[1280 * 720 * 3 / 2], 1280, 720, ""));
    }
}
