// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.interfaces;

public interface IComplete<T> {
    void complete(T t);
}
