/*
 * Immutable set of five integers: the zero and one frequencies, the sample rate, the sample size
 * and the bit rate. Each is set once in the constructor and read through a getter. Nothing is
 * checked, so zero or negative values pass through unchanged.
 */
package com.talnolix.audio;

public final class ToneConfig
{
	private final int freqZero;
	private final int freqOne;
	private final int sampleRate;
	private final int sampleSize;
	private final int bitRate;

	public ToneConfig(int freqZero, int freqOne, int sampleRate, int sampleSize, int bitRate)
	{
		this.freqZero = freqZero;
		this.freqOne = freqOne;
		this.sampleRate = sampleRate;
		this.sampleSize = sampleSize;
		this.bitRate = bitRate;
	}

	public int getFreqZero() { return freqZero; }

	public int getFreqOne() { return freqOne; }

	public int getSampleRate() { return sampleRate; }

	public int getSampleSize() { return sampleSize; }

	public int getBitRate() { return bitRate; }
}
