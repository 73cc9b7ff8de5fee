// Stands for an EyeKey face-cloud SDK reply entity, read by Gson from the service's JSON:
// person created.
package com.techshino.eyekeysdk.entity;

public class PeopleCreate {

    private String res_code;

    public String getRes_code() {
        return res_code;
    }
}
