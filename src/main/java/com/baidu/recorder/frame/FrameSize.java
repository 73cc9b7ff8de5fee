/*
 * Plain width and height pair, set at construction and mutable afterwards.
 */
package com.baidu.recorder.frame;

class FrameSize {
    int width;
    int height;

    FrameSize(FrameRotator owner, int width, int height) {
        this.width = width;
        this.height = height;
    }
}
