/*
 * Crops, rotates and mirrors camera frames in a semi-planar 4:2:0 layout: a luma plane of
 * width*height bytes, then half as many bytes of interleaved chroma pairs, one pair per 2x2 pixel
 * block. setSize must run first, because it fixes the target size and allocates both work buffers.
 * process then optionally crops into one buffer and, when rotated or mirrored is set, remaps that
 * buffer into the other. The returned array is reused by the next call, and with no crop or remap
 * it is the caller's own input array.
 */
package com.baidu.recorder.frame;

public class FrameRotator {

    private FrameSize         sourceSize   = null;
    private FrameSize         targetSize   = null;
    private byte[] output                  = null;
    private byte[] rotatedFrame            = null;
    private byte[] flippedFrame            = null;

    private boolean cropped                = false;
    private boolean cropToAspect           = false;
    private boolean rotated                = false;
    private boolean mirrored               = false;

    /**
     * Rotation transposes the frame, so each target row is the source height wide (sh). Flipping
     * th or tw then gives the turn or mirror. Example: a 4x2 frame, rotated only, pixel i=1, j=0:
     * th=0 flips to 2-0-1=1 and tw=1, so the pixel lands at 1*2+1=3.
     */
    private byte[] rotatePlanes(byte[] in, byte[] out, int width, int height) {
        int i, j, k, d, e, td, te;
        int Y = width*height;
        boolean R = rotated;
        boolean M = rotated != mirrored;
        boolean MandR = mirrored && rotated;
        int sh,sw,th,tw;

        for (j=0; j < height; ++j) {
            for (i=0; i < width; ++i) {

                k = j * width + i;
                d = Y + (j >> 1) * width + (i & ~1);
                e = d+1;


                sh   = (R) ? height : width;
                sw   = (R) ? width : height;
                th   = (R) ? j : i;
                tw   = (R) ? i : j;

                if(M) th = sh - th - 1;
                if(MandR) tw = sw - tw - 1;

                // target chroma index in the output frame
                td = Y + (tw >> 1) * sh + (th & ~1);
                te = td+1;
                out[tw * sh + th] = (byte) (0xff & in[k]);
                out[td] = (byte) (0xff & in[d]);
                out[te] = (byte) (0xff & in[e]);
            }
        }

        return out;
    }

    private void cropFrame(byte[] in) {
        if(targetSize.height != sourceSize.height) {
            // This is half the removed rows, rounded down to an even count so the chroma rows stay
            // aligned. Cropping 640x480 to 360 rows gives h=60, which skips 60 luma rows and 30
            // chroma rows.
            int h = (sourceSize.height - targetSize.height) / 2 / 2 * 2;
            int Y = targetSize.width * targetSize.height;
            System.arraycopy(in, h * sourceSize.width, rotatedFrame, 0, Y);
            System.arraycopy(in, ((sourceSize.height + h / 2) * sourceSize.width), rotatedFrame, Y, targetSize.height * targetSize.width / 2);
        }
    }

    private void configureSizes() {
        if (sourceSize==null)
            return;
        cropped = true;
        // The height is cut to width*9/16 only when cropToAspect is set and the frame is taller
        // than 16:9. The width is kept in both branches.
        if (cropToAspect && sourceSize.width * 9 < (sourceSize.height * 16)) {
            targetSize = new FrameSize(this, sourceSize.width, sourceSize.width * 9 / 16);
        } else {
            targetSize = new FrameSize(this, sourceSize.width, sourceSize.height);
            cropped = false;
        }
    }

    public int getWidth() {
        // Rotation swaps rows and columns, so the reported width is the target height.
        if(rotated) {
            return targetSize.height;
        } else {
            return targetSize.width;
        }
    }

    public void setSize(int width, int height) {
        sourceSize = new FrameSize(this, width, height);
        configureSizes();
        rotatedFrame = new byte[targetSize.height * targetSize.width * 3 / 2];
        flippedFrame = new byte[targetSize.height * targetSize.width * 3 / 2];
    }

    public void setRotated(boolean rotate) {
        this.rotated = rotate;
    }

    public byte[] process(byte[] in) {

        if (!cropped) {
            // The uncropped path aliases the input, so the buffer allocated in setSize is dropped
            // and never written.
            rotatedFrame = in;
        } else {
            cropFrame(in);
        }
        output = rotatedFrame;
        if (rotated || mirrored) {
            rotatePlanes(rotatedFrame, flippedFrame, targetSize.width, targetSize.height);
            output = flippedFrame;
        }

        return output;
    }

    public int getHeight() {
        if(rotated) {
            return targetSize.width;
        } else {
            return targetSize.height;
        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }
}
