/*
 * Package-private mutable fields for an encoder's buffer, tone phase and sink.
 */
package com.talnolix.audio;

/* package */ final class EncoderState
{
	byte[] buffer;
	int position;
	float scale;
	double phase;
	double stepZero;
	double stepOne;
	int padding;
	SampleSink sink;
}
