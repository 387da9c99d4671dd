// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.interfaces;

/** A result holding one page of rows; hasNextPage(n) says whether page n (1-based) exists. */
public interface IPageData<T> extends IList<T> {
    boolean hasNextPage(int page);
}
