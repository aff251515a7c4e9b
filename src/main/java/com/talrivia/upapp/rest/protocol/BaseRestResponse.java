package com.talrivia.upapp.rest.protocol;

/**
 * The envelope of every server response. status 0 means success; otherwise message tells why.
 */
public class BaseRestResponse<T> {
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
