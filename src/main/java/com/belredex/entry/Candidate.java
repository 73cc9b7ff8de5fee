package com.belredex.entry;

import java.io.Serializable;

/** One face-search candidate; Confidence is a fraction 0..1. */
public class Candidate implements Serializable {
    private String PersonId;
    private float Confidence;

    public String getPersonId() {
        return PersonId;
    }

    public float getConfidence() {
        return Confidence;
    }
}
