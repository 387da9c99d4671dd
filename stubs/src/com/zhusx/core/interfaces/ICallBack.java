// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.interfaces;

/** A dialog's or popup's answer: which choice and its data. */
public interface ICallBack {
    void callBack(int what, Object data);
}
