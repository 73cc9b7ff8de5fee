package com.belredex.qiandao.model;

/**
 * A face-search candidate of a Tencent IAI answer: the common candidate plus its Score (0..100).
 */
public class Candidate extends com.belredex.entry.Candidate {
    private float Score;

    public float getScore() {
        return Score;
    }
}
