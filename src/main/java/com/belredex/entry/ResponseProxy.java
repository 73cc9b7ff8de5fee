package com.belredex.entry;

/**
 * Wraps an ApiResponse payload with a success flag.
 */
public class ResponseProxy<T> {
    public boolean success;
    public ApiResponse<T> data;
}
