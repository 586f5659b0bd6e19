package com.belnofen.music.api;

/**
 * Why a request failed: the HTTP status, or StatusCode.DATA_ERROR / UNKNOWN_ERROR, with a message
 * that may be null.
 */
public class ErrorObject {
    private final int code;
    private final String message;

    public ErrorObject(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
