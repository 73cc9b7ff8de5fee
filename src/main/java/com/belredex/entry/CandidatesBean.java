package com.belredex.entry;

/** A candidate of the face service's "candidates" array. */
public class CandidatesBean {
    public String person_id;
    public double confidence;
}
