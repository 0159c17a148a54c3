package com.talnotec.stubserver;

/** An HTTP error answered as {"error": message}. */
public class HttpError extends RuntimeException {
    public final int code;

    public HttpError(int code, String message) {
        super(message);
        this.code = code;
    }
}
