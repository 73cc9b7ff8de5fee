/*
 * Extends ActionResult with a processing time in milliseconds, a total count and a payload of type
 * T, each reached through a plain getter and setter.
 */
package com.belredex.entry;

public class WarpedResult<T>  extends ActionResult{
    private long ProcessTimeMillseconds;
    private int Total;

    public long getProcessTimeMillseconds() {
        return ProcessTimeMillseconds;
    }

    public void setProcessTimeMillseconds(long processTimeMillseconds) {
        ProcessTimeMillseconds = processTimeMillseconds;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    private T Data;

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }
}
