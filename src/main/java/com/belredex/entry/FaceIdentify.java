/*
 * Serializable face identification result: the probed Face, the time taken in milliseconds and a
 * list of Candidate matches. Fields are private and reached only through getters and setters,
 * which store and return the references as given, without copies.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.List;

public class FaceIdentify implements Serializable {

    private Face Face;
    private long IdentifyMilliseconds;
    private List<Candidate> Candidates;

    public Face getFace() {
        return Face;
    }

    public void setFace(Face Face) {
        this.Face = Face;
    }

    public List<Candidate> getCandidates() {
        return Candidates;
    }

    public void setCandidates(List<Candidate> Candidates) {
        this.Candidates = Candidates;
    }

    public long getIdentifyMilliseconds() {
        return IdentifyMilliseconds;
    }

    public void setIdentifyMilliseconds(long IdentifyMilliseconds) {
        this.IdentifyMilliseconds = IdentifyMilliseconds;
    }


}
