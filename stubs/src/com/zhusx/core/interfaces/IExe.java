// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.interfaces;

/** Runs once when the request it was handed with succeeds. */
public interface IExe<T> {
    void success(IHttpResult<T> result);
}
