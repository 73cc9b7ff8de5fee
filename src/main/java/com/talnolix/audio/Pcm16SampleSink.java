/*
 * Writes each sample into the state's buffer as 16-bit little-endian PCM and advances the shared
 * position.
 */
package com.talnolix.audio;

/* package */ final class Pcm16SampleSink
	implements SampleSink
{
	final ToneEncoder encoder;
	final EncoderState state;

	/* package */ Pcm16SampleSink(ToneEncoder encoder, EncoderState state)
	{
		this.encoder = encoder;
		this.state = state;
	}

	public final void writeSample(double value)
	{
		// For example, 0.5 * 32767 rounds to 16384, stored as byte 0x00 then 0x40.
		short sample = (short) Math.round(value * state.scale);
		state.buffer[state.position + 0] = (byte) sample;
		state.buffer[state.position + 1] = (byte) (sample >>> 8);
		state.position += 2;
	}
}
