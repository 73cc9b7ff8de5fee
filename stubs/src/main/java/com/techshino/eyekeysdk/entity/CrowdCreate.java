// Stands for an EyeKey face-cloud SDK reply entity, read by Gson from the service's JSON:
// crowd created.
package com.techshino.eyekeysdk.entity;

public class CrowdCreate {

    private String crowd_name;

    public String getCrowd_name() {
        return crowd_name;
    }
}
