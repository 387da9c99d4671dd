// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.network;

/** The outcome of a hand-made HTTP call: success flag, body text, or the error message. */
public class Response {
    public boolean isSuccess;
    public String body;
    public String error;
}
