package com.belredex.qiandao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One searched face of a SearchFaces answer, with its candidates best first.
 */
public class Result {
    @SerializedName("Candidates")
    private List<Candidate> Candidates;

    public List<Candidate> getCandidates() {
        return Candidates;
    }
}
