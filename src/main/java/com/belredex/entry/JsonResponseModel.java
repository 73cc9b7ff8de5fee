package com.belredex.entry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Generic wrapper whose payload Gson reads from the JSON key "Response".
 */
public class JsonResponseModel<T>
{
    @SerializedName(value = "Response")
    @Expose
    public T response;
}
