// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.network;

import com.zhusx.core.interfaces.IExe;

/** The state of one request of a _BaseRequestData: refresh or next page, and its page (from 1). */
public class HttpRequest {
    public boolean isRefresh;
    public int currentPage;
    IExe extra;

    HttpRequest(boolean isRefresh, int currentPage, IExe extra) {
        this.isRefresh = isRefresh;
        this.currentPage = currentPage;
        this.extra = extra;
    }
}
