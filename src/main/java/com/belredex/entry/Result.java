package com.belredex.entry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the JSON key "Candidates" onto a private array of face search candidates.
 */
public class Result extends AbstractModel{

    /**
    * 人脸检索返回的符合条件的候选人列表，每个候选人对象的详细请见下面CandiDate
    */
    @SerializedName("Candidates")
    @Expose
    private Candidate [] Candidates;
}
