// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.network;

/**
 * Follows the requests of a _BaseRequestData. isApiError is true when the server answered with a
 * failed result (then result holds it) and false when no result came (network or local error:
 * then result is a failed one holding only the message).
 */
public interface OnHttpLoadingListener<Id, Result> {
    void onLoadStart(Id id, HttpRequest request);

    void onLoadError(Id id, HttpRequest request, Result result, boolean isApiError, String errorMessage);

    void onLoadComplete(Id id, HttpRequest request, Result result);
}
