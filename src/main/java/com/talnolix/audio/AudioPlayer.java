package com.talnolix.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.LinkedList;

public final class AudioPlayer {
	/** Output gain factor */
	public static float gain = 2.0f;
	/** internal: playback buffer size */
	/* package */ static int bufferSize;
	/** internal: length of the current chunk */
	/* package */ static int chunkLength;
	/** internal: background playback thread */
	private static Thread playerThread;
	/** internal: current audio track */
	/* package */ static AudioTrack audioTrack;
	/** internal: audio buffer */
	/* package */ static byte[] currentChunk;
	/** internal: modem config */
	private static ToneConfig config;
	/** internal: modem encoder */
	private static ToneEncoder encoder;
	/** internal: modem state */
	private static EncoderState currentState;
	/** internal: background thread state */
	public static boolean running;
	/** background thread task queue */
	public static LinkedList queue = new LinkedList();

	/**
	 * Builds the encoder and starts the playback thread, then blocks, polling every 50 ms, until
	 * that thread sets running. Must be called before playBytes.
	 */
	public static void startPlayer() {
		config = new ToneConfig(1800, 3600, 44100, 2, 600);
		encoder = new ToneEncoder(config);
		playerThread = new Thread(new PlaybackTask());
		playerThread.start();
		while (!running)
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Discards anything still queued so only the latest message plays; the interrupt wakes the
	 * loop's sleep so it drains the queue.
	 */
	public static void playBytes(byte[] content) {
		currentState = encoder.encodeRange(content, 0, content.length);
		synchronized (queue) {
			queue.clear();
			queue.add(currentState.buffer);
		}
		playerThread.interrupt();
	}

	/**
	 * The loop exits after its current sleep or drain; join waits for that.
	 */
	public static void stopPlayer() {
		running = false;
		if (playerThread != null && playerThread.isAlive())
			try {
				playerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Any exception, such as a null track or chunk, counts as not playing.
	 */
	private static boolean isCurrentChunkPlaying() {
		try {
			return audioTrack.getPlaybackHeadPosition() < currentChunk.length;
		} catch (Exception e) {
			return false;
		}
	}

	/* package */ static void playbackLoop() {
		running = true;
		// Sixteen times the platform minimum for 44100 Hz mono 16-bit output.
		bufferSize = 16 * AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(1.0f, 1.0f);
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		while (running) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// an interrupt signals that new chunks are queued for playback
				while (!AudioPlayer.queue.isEmpty()) {
					synchronized (AudioPlayer.queue) {
						currentChunk = (byte[]) AudioPlayer.queue.poll();
					}
					if (currentChunk == null)
						break;
					chunkLength = currentChunk.length;
					audioTrack.play();
					audioTrack.write(currentChunk, 0, chunkLength);
					audioTrack.stop();
					currentChunk = null;
				}
			}
		}
		audioTrack.release();
	}
}
