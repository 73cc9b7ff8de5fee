package com.talnolix.audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import host.QiandaoRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Bytes become 1800/3600 Hz FSK at 600 bit/s, 44.1 kHz: 73 samples a symbol, 33 one-symbols of preamble, then per
 * byte a zero start bit, 8 data bits least significant first and two one stop bits. Sample n of a one-tone run
 * starting at phase p is sin(p + n * 2pi * 3600 / 44100) scaled to the sample size.
 */
@RunWith(QiandaoRunner.class)
public class ToneEncoderTest {
    static short s16(byte[] b, int sample) { return (short) ((b[2 * sample] & 0xFF) | (b[2 * sample + 1] << 8)); }

    @Test
    public void encodesPreambleStartDataAndStopBitsAsPhaseContinuousTones() {
        EncoderState st = new ToneEncoder(new ToneConfig(1800, 3600, 44100, 2, 600)).encode(new byte[]{0x01});
        // 44100 * (11 + 33) / 600 = 3234 samples, rounded up to 3235, 2 bytes each
        assertEquals(6470, st.buffer.length);
        assertEquals(44 * 73 * 2, st.position);
        // sin(2pi*3600/44100) = 0.49069, * 32767 = 16079; sin(2 * 0.51291) = 0.85514 -> 28020
        assertEquals(16079, s16(st.buffer, 0));
        assertEquals(28020, s16(st.buffer, 1));
        // last preamble sample: sin(2409 * 0.51291) -> -26875; the start bit goes on from there at 1800 Hz: -30751
        assertEquals(-26875, s16(st.buffer, 2408));
        assertEquals(-30751, s16(st.buffer, 2409));
        // bit 0 of 0x01 is a one: sin(2409 * s1 + 73 * s0 + s1) -> -31945
        assertEquals(-31945, s16(st.buffer, 2409 + 73));
        // the unused tail of the rounded-up buffer stays silent
        assertEquals(0, s16(st.buffer, 3234));
        EncoderState st8 = new ToneEncoder(new ToneConfig(1800, 3600, 44100, 1, 600)).encodeRange(new byte[]{0x01, 0x02}, 0, 1);
        assertEquals(3235, st8.buffer.length);
        // 0.49069 * 127 = 62.3
        assertEquals(62, st8.buffer[0]);
        assertNull(new ToneEncoder(new ToneConfig(1800, 3600, 44100, 2, 600)).encodeRange(new byte[]{1}, 0, 2));
    }

    @Test
    public void playerWritesTheEncodedMessageToTheAudioTrack() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> {
            synchronized (played) { played.write(data, 0, data.length); }
        };
        ShadowAudioTrack.addAudioDataListener(l);
        AudioPlayer.startPlayer();
        AudioPlayer.playBytes("613001".getBytes());
        byte[] want = new ToneEncoder(new ToneConfig(1800, 3600, 44100, 2, 600)).encode("613001".getBytes()).buffer;
        for (int i = 0; i < 100 && played.size() < want.length; i++) Thread.sleep(50);
        AudioPlayer.stopPlayer();
        ShadowAudioTrack.removeAudioDataListener(l);
        assertEquals(want.length, played.size());
        assertArrayEquals(want, Arrays.copyOf(played.toByteArray(), want.length));
    }
}
