/*
 * Scales each sample by state.scale, rounds it, stores it as one signed byte and advances the
 * shared position by one.
 */
package com.talnolix.audio;

/* package */ final class Pcm8SampleSink
	implements SampleSink
{
	final ToneEncoder encoder;
	final EncoderState state;

	/* package */ Pcm8SampleSink(ToneEncoder encoder, EncoderState state)
	{
		this.encoder = encoder;
		this.state = state;
	}

	public final void writeSample(double sample)
	{
		byte value = (byte) Math.round(sample * state.scale);
		state.buffer[state.position] = value;
		state.position += 1;
	}
}
