package com.gartafen.smarkbtv;

/** A screen's answer to a finished server request; output is null when the network failed. */
public interface AsyncResponse {
    void processFinish(StringBuilder output, String funCode);
}
