/*
 * Bridges RxJava observables into the _BaseRequestData request lifecycle. A subclass builds the
 * request Observable in getHttpParams, and __requestProtocol passes it to requestData. requestData
 * calls _onStart, runs the request on the IO scheduler and delivers on the main thread. Each
 * emitted result goes to _onComplete, and each error goes to _onError with a readable text from
 * parseErrorMessage. Every subscription is kept in one composite, so _cancelLoadData can
 * unsubscribe all pending requests at once.
 */
package com.belravex.store.network;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.zhusx.core.debug.LogUtil;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network._BaseRequestData;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseRetrofitLoadData<Id,Result> extends _BaseRequestData<Id, Result>{

    /**
     * Holds each subscription made by requestData; every constructor creates it, so it is never
     * null after construction.
     */
    private CompositeSubscription mCompositeSubscription;

    public BaseRetrofitLoadData(Id id) {
        super(id);
        mCompositeSubscription =new CompositeSubscription();
    }

    public BaseRetrofitLoadData(Id id, Activity activity) {
        super(id, activity);
        mCompositeSubscription =new CompositeSubscription();
    }

    public BaseRetrofitLoadData(Id id, Fragment fragment) {
        super(id, fragment);
        mCompositeSubscription =new CompositeSubscription();
    }

    @Override
    public void _cancelLoadData() {
        super._cancelLoadData();
        // clear() unsubscribes the running requests but keeps the composite usable, so requests
        // started on this instance after a cancel still deliver.
        if (mCompositeSubscription!=null&&mCompositeSubscription.hasSubscriptions()){
            mCompositeSubscription.clear();
        }
    }

    /**
     * _onStart fires before subscribing, so start callbacks always come before the matching
     * complete or error callback.
     */
    public void requestData(Observable<IHttpResult<Result>> observable) {
        if (observable == null) throw new NullPointerException("getHttpParams() return null");
        _onStart();
        // Network work runs on the IO scheduler, while onNext and onError are observed on the main
        // thread, so _onComplete and _onError can touch views.
        mCompositeSubscription.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IHttpResult<Result>>() {
                    // Results arrive only through onNext, so completion needs no extra handling.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (LogUtil.DEBUG){
                            LogUtil.e(e);
                        }
                        String errorMsg = parseErrorMessage(e);
                        _onError(errorMsg);
                    }

                    @Override
                    public void onNext(IHttpResult<Result> result) {
                        _onComplete(result);
                    }
                }));
    }

    @Override
    protected void __requestProtocol(Id id, Object[] params) {
        // Anything thrown while building the Observable, including the null check below, is
        // reported through _onError with the exception's message, which may itself be null.
        try {
            Observable<IHttpResult<Result>> observable = getHttpParams(id, params);
            if (observable == null) throw new NullPointerException("getHttpParams() return null");
            requestData(observable);
        } catch (Exception e) {
            _onError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 网络请求
     * @param id    标识
     * @param params    参数列表
     * @return  Observable
     * @throws Exception    Exception
     */
    protected abstract Observable<IHttpResult<Result>> getHttpParams(Id id, Object[] params) throws Exception;

    /**
     * For an HttpException the raw error body text from the server becomes the message. Known
     * network and JSON parse failures map to fixed texts, and anything else, or an empty result,
     * falls back to a default text.
     */
    protected String parseErrorMessage(Throwable e){
        String message = null;
        if (e instanceof HttpException) {
            Response response = ((HttpException) e).response();
            if (response != null) {
                ResponseBody responseBody = response.errorBody();
                try {
                    // If reading the body throws, message stays null and the default text below is
                    // used.
                    message= responseBody.string();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }else if (e instanceof ConnectException){
            message = "\u670d\u52a1\u5668\u65e0\u54cd\u5e94,\u8bf7\u7a0d\u540e\u91cd\u8bd5";
        }
        else if (e instanceof UnknownHostException){
            message = "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
        }
       else if (e instanceof SocketException){
            message = "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
        }else if (e instanceof SocketTimeoutException){
            message = "\u8bf7\u6c42\u8d85\u65f6";
        }else if (e instanceof JsonSyntaxException){
            message = "\u6570\u636e\u89e3\u6790\u5931\u8d25";
        }
        // This covers null and an empty error body alike, for example an HTTP error whose body is
        // an empty string.
        if (TextUtils.isEmpty(message)){
            message="\u670d\u52a1\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u91cd\u8bd5";
        }

        return  message;
    }

    /**
     * The per-request hooks required by the base class do nothing here.
     */
    @Override
    protected void __onStart(Id id, HttpRequest params) {

    }

    @Override
    protected void __onComplete(Id id, HttpRequest params, IHttpResult<Result> result) {

    }

    @Override
    protected void __onError(Id id, HttpRequest params, IHttpResult<Result> result, boolean isFatal, String message) {

    }
}
