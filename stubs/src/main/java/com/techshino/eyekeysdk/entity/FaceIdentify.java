// Stands for an EyeKey face-cloud SDK reply entity, read by Gson from the service's JSON:
// candidates for one face.
package com.techshino.eyekeysdk.entity;

import java.util.List;

public class FaceIdentify {

    private List<ResultIdentify> result;

    public List<ResultIdentify> getResult() {
        return result;
    }
}
