package com.talnotec.stubserver;

/** One area's routes of the stub backend. */
public interface Routes {
    void register(Router r);
}
