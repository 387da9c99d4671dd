package com.belravex.store.network;

import com.zhusx.core.interfaces.IHttpResult;

/**
 * The shop server's answer: {"success":..,"code":..,"message":..,"data":..}; Gson fills it and
 * data takes the request's entity type.
 */
public class JSONResult<T> implements IHttpResult<T> {
    public boolean success;
    public String code;
    public String message;
    public T data;

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public T getData() {
        return data;
    }
}
