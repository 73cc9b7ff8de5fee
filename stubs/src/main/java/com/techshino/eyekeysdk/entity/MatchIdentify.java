// Stands for an EyeKey face-cloud SDK reply entity, read by Gson from the service's JSON:
// identification in a crowd: per face, the candidates.
package com.techshino.eyekeysdk.entity;

import java.util.List;

public class MatchIdentify {

    private List<FaceIdentify> face;

    public List<FaceIdentify> getFace() {
        return face;
    }
}
