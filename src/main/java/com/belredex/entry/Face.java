/*
 * Serializable face record pairing a face id with its feature data held as a Base64 string,
 * reached through plain getters and setters.
 */
package com.belredex.entry;

import java.io.Serializable;

public class Face implements Serializable {

    private String FaceId;
    private String FaceFeatureBase64String;

    public String getFaceId() {
        return FaceId;
    }

    public void setFaceId(String faceId) {
        FaceId = faceId;
    }

    public String getFaceFeatureBase64String() {
        return FaceFeatureBase64String;
    }

    public void setFaceFeatureBase64String(String faceFeatureBase64String) {
        FaceFeatureBase64String = faceFeatureBase64String;
    }

}
