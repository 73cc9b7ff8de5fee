// Stands for an EyeKey face-cloud SDK reply entity, read by Gson from the service's JSON:
// one candidate: person name and similarity 0-100.
package com.techshino.eyekeysdk.entity;

public class ResultIdentify {

    private String people_name;
    private double similarity;

    public String getPeople_name() {
        return people_name;
    }

    public double getSimilarity() {
        return similarity;
    }
}
