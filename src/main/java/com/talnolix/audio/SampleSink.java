/*
 * Package-private callback that takes samples one double at a time.
 */
package com.talnolix.audio;

/* package */ interface SampleSink
{
	void writeSample(double sample);
}
