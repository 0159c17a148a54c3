package com.talnotec.stubserver;

/** Answers one request; the result is written as JSON. */
public interface Handler {
    Object handle(Request r) throws Exception;
}
