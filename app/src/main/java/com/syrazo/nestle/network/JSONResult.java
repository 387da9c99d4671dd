package com.syrazo.nestle.network;

import com.zhusx.core.interfaces.IHttpResult;

/**
 * The shop server's answer to every request, filled by Gson from
 * {"success": true, "code": "200", "message": "...", "data": {...}}. data holds the endpoint's
 * entity and is null for endpoints that return none.
 */
public class JSONResult<T> implements IHttpResult<T> {
    public boolean success;
    public String code;
    public String message;
    public T data;

    @Override
    public T getData() {
        return data;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }
}
