// Stands for an EyeKey face-cloud SDK reply entity, read by Gson from the service's JSON:
// one detected face.
package com.techshino.eyekeysdk.entity;

public class Face {

    private String face_id;

    public String getFace_id() {
        return face_id;
    }
}
