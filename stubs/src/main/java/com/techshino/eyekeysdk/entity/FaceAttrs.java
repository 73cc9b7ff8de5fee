// Stands for an EyeKey face-cloud SDK reply entity, read by Gson from the service's JSON:
// detection: res_code and the faces found.
package com.techshino.eyekeysdk.entity;

import java.util.List;

public class FaceAttrs {

    private String res_code;
    private List<Face> face;

    public String getRes_code() {
        return res_code;
    }

    public List<Face> getFace() {
        return face;
    }
}
