// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.interfaces;

/**
 * One server answer: whether it succeeded, its code and message, and its data. The app's
 * network.JSONResult implements it.
 */
public interface IHttpResult<T> {
    boolean isSuccess();

    String getCode();

    String getMessage();

    T getData();
}
