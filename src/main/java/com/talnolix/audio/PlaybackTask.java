/*
 * Runs AudioPlayer.playbackLoop on whatever thread executes it.
 */
package com.talnolix.audio;

/* package */ final class PlaybackTask
	implements Runnable
{
	public final void run()
	{ AudioPlayer.playbackLoop(); }
}
