/*
 * Holds one detected face's midpoint, eye distance, confidence, pose and timestamp. set copies all
 * of them while holding the object's lock, and clear resets them to zero.
 */
package com.belredex.entry;

import android.graphics.PointF;

/** A tracked face of the camera detection loop. */
public class FaceResult {
    private int id;
    /**
     * One instance is kept and set overwrites it in place, so getMidEye returns a live object that
     * later set calls change; getMidPoint copies the values instead.
     */
    private PointF midEye = new PointF();
    private float eyeDist;
    private float confidence;
    private float pose;
    private long time;

    public void setFace(int id, PointF midEye, float eyeDist, float confidence, float pose, long time) {
        set(id, midEye, eyeDist, confidence, pose, time);
    }

    public synchronized void set(int id, PointF midEye, float eyeDist, float confidence, float pose, long time) {
        this.id = id;
        this.midEye.set(midEye.x, midEye.y);
        this.eyeDist = eyeDist;
        this.confidence = confidence;
        this.pose = pose;
        this.time = time;
    }

    /**
     * Resets through set, so the midpoint becomes (0,0) and the id and time become 0.
     */
    public void clear() {
        set(0, new PointF(), 0, 0, 0, 0);
    }

    public int getId() {
        return id;
    }

    public PointF getMidEye() {
        return midEye;
    }

    public void getMidPoint(PointF pt) {
        pt.set(midEye.x, midEye.y);
    }

    public float eyesDistance() {
        return eyeDist;
    }

    public float getConfidence() {
        return confidence;
    }

    public float getPose() {
        return pose;
    }

    public long getTime() {
        return time;
    }
}
