package com.talnolix.audio;

/**
 * A class to encode bytes as audible modulated tones.
 */
public final class ToneEncoder
{
	private ToneConfig config = null;
	/**
	 * Set by each encode call from the current config and read by writeTone, so one encoder must
	 * not encode on two threads at once.
	 */
	int samplesPerSymbol;

	public static final int FREQ_ZERO = 0; // logical zero value
	public static final int FREQ_ONE = 1; // logical one value
	
	/**
	 * Creates a new <CODE>ToneEncoder</CODE>
	 *
	 * @param config The Modem configuration settings.
	 */
	public ToneEncoder(ToneConfig config)
	{ this.config = config; }

	/**
	 * Bytes needed: 11 symbols per octet (start, 8 data, 2 stop) plus 33 preamble symbols, at
	 * sampleRate/bitRate samples each, times bytes per sample. E.g. one byte at 44100 Hz and 600
	 * bit/s: 44100 * 44 / 600 = 3234 samples, rounded up to 3235, times 2 = 6470 bytes.
	 */
	private int bufferSizeFor(int inputBytesLength)
	{
		int columns = config.getSampleRate();
		float samplesCount = Float.valueOf((columns * ((11 * inputBytesLength) + 33)) / Float.valueOf(config.getBitRate()));
		int size = Math.round(Float.valueOf(samplesCount + 0.5f)); // round up
		return size * config.getSampleSize();
	}

	/**
	 * data octet encoding
	 */
	private void writeByte(byte octet, EncoderState state) {
		// start bit
		writeTone(state, FREQ_ZERO);
		// data bits
		for (int i = 0; i < 8; i++) {
			// Data bits go least significant first.
			if ((byte) ((1 << i) & octet) == 0) {
				writeTone(state, FREQ_ZERO);
			} else {
				writeTone(state, FREQ_ONE);
			}
		}
		// stop bits
		writeTone(state, FREQ_ONE);
		writeTone(state, FREQ_ONE);
	}

	private void writeTone(EncoderState state, int frequency) {
		// Phase accumulates in the state across symbols, so switching between tones keeps the
		// waveform continuous.
		double step = frequency == FREQ_ZERO ? state.stepZero : state.stepOne;
		for (int i = 1; i <= samplesPerSymbol; i++) {
			state.phase += step;
			double sample = Math.sin(state.phase);
			state.sink.writeSample(sample);
		}
	}

	/**
	 * Synthesizes modulated audibly tones for all bytes of the message.
	 * @return The encoder state holding the PCM buffer with the modulated <CODE>bytes</CODE>.
	 */
	public final EncoderState encode(byte[] b) {
		int bits = 8;
		int count = b.length;
		if (count > (b.length - 0)) return null;
		byte[] buffer = new byte[bufferSizeFor(count)];
		EncoderState state = new EncoderState();
		// A sample size other than 1 or 2 leaves sink null, and the first writeTone then throws.
		if (config.getSampleSize() == 1) { state.scale = Byte.MAX_VALUE;	state.sink = new Pcm8SampleSink(this, state); }
		else if (config.getSampleSize() == 2) { state.scale = Short.MAX_VALUE; state.sink = new Pcm16SampleSink(this, state); }
		state.phase = 0.0;
		state.buffer = buffer;
		// Integer division truncates toward zero.
		samplesPerSymbol = (config.getSampleRate() + state.padding) / config.getBitRate();
		state.stepZero = 2 * Math.PI * config.getFreqZero() / config.getSampleRate();
		state.stepOne = 2 * Math.PI * config.getFreqOne() / config.getSampleRate();
		// write preamble of one-tones
		int preamble = 33;
		for (int n = 0; n < preamble; n++) writeTone(state, FREQ_ONE);
		// write audible tones of messsage data octets
		int to = 0 + count;
		for (int offset = 0; offset < to; offset++) {
			byte octet = b[offset];
			// start bit
			writeTone(state, FREQ_ZERO);
			// data bits
			for (int bi = 0; bi < bits; bi++) {
				if ((byte) ((1 << bi) & octet) == 0)
					writeTone(state, FREQ_ZERO);
				else
					writeTone(state, FREQ_ONE);
			}
			// stop bits
			writeTone(state, FREQ_ONE);
			writeTone(state, FREQ_ONE);
		}
		// end
		return state;
	}

	/**
	* Synthesizes modulated audibly tones for the first <CODE>limit</CODE> bytes of the message.
	 * @param off The start offset (not applied).
	 * @param limit The number of bytes to encode.
	* @return The encoder state holding the PCM buffer with the modulated <CODE>bytes</CODE>,
	* or null if <CODE>limit</CODE> exceeds the message length.
	*/	public final EncoderState encodeRange(byte[] b, int off, int limit) {
		int bits = 8;
		int count = limit;
		if (count > (b.length - 0)) return null;
		byte[] buffer = new byte[bufferSizeFor(count)];
		EncoderState state = new EncoderState();
		if (config.getSampleSize() == 1) { state.scale = (float) Byte.MAX_VALUE; state.sink = new Pcm8SampleSink(this, state); }
		else if (config.getSampleSize() == 2) { state.scale = (float) Short.MAX_VALUE; state.sink = new Pcm16SampleSink(this, state); }
		state.phase = 0.0;
		state.buffer = buffer;
		samplesPerSymbol = (config.getSampleRate() + state.padding) / config.getBitRate();
		state.stepZero = 2 * Math.PI * config.getFreqZero() / config.getSampleRate();
		state.stepOne = 2 * Math.PI * config.getFreqOne() / config.getSampleRate();
		// write preamble of one-tones
		int preamble = 33;
		for (int n = 0; n < preamble; n++) writeTone(state, FREQ_ONE);
		// write audible tones of messsage data octets
		int to = 0 + count;
		for (int offset = 0; offset < to; offset++) {
			byte octet = b[offset];
			// start bit
			writeTone(state, FREQ_ZERO);
			// data bits
			for (int bi = 0; bi < bits; bi++) {
				// Bits are sent least significant first, matching writeByte.
				if ((byte) ((1 << bi) & octet) == 0)
					writeTone(state, FREQ_ZERO);
				else
					writeTone(state, FREQ_ONE);
			}
			// stop bits
			writeTone(state, FREQ_ONE);
			writeTone(state, FREQ_ONE);
		}
		// end
		return state;
	}
}
