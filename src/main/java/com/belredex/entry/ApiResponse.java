package com.belredex.entry;

/**
 * Envelope {code, message, data, total} of the newer endpoints; code 0 is success. user is not in
 * the JSON: the login screen fills it after an OAuth login.
 */
public class ApiResponse<T> {
    public int code;
    public String message;
    public T data;
    public int total;
    public LoginUser user;
}
