/*
 * Base for requests that run as RxJava Observables, typically from Retrofit. __requestProtocol,
 * the base-class hook, asks the subclass's getHttpParams for an Observable and passes it to
 * requestData. requestData reports the start, subscribes on the io scheduler and delivers on the
 * Android main thread. Each emitted result goes to _onComplete, and each error goes to _onError
 * after parseErrorMessage turns it into user-facing text. Every subscription is held in one
 * CompositeSubscription so _cancelLoadData can unsubscribe all running requests. toMap and
 * toRequestBody help subclasses turn call parameters into a map and then a JSON body string.
 */
package com.syrazo.nestle.network;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhusx.core.debug.LogUtil;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network._BaseRequestData;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseRetrofitLoadData<Id, Result> extends _BaseRequestData<Id, Result> {

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public BaseRetrofitLoadData(Id id) {
        super(id);
    }

    /**
     * Host activity for subclasses. The Activity and Fragment constructors set it and the id-only
     * constructor leaves it null. With the Fragment constructor it is whatever getActivity returns
     * at construction, which is null if the fragment is not attached yet.
     */
    protected Activity activity;

    public BaseRetrofitLoadData(Id id, Activity activity) {
        super(id, activity);
        this.activity = activity;
    }

    public BaseRetrofitLoadData(Id id, Fragment fragment) {
        super(id, fragment);
        this.activity = fragment.getActivity();
    }

    @Override
    public void _cancelLoadData() {
        super._cancelLoadData();
        // clear() unsubscribes the running requests but keeps the composite usable, so requests
        // started on this instance after a cancel still deliver.
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.clear();
        }
    }

    /**
     * The subclass builds the Observable for this id and these params. A null return or a thrown
     * exception becomes an _onError call in __requestProtocol.
     */
    protected abstract Observable<IHttpResult<Result>> getHttpParams(Id id, Object[] params) throws Exception;

    /**
     * Public, so a caller can pass a prebuilt Observable and bypass getHttpParams. Here a null
     * argument throws instead of being reported through _onError.
     */
    public void requestData(Observable<IHttpResult<Result>> httpResultObservable) {
        if (httpResultObservable == null) {
            throw new NullPointerException("getHttpParams() return null");
        }
        _onStart();

        // subscribeOn(io) keeps the network call off the UI thread, and observeOn(mainThread) runs
        // onNext and onError on the main thread, so the _onComplete and _onError paths can touch
        // views.
        mCompositeSubscription.add(httpResultObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IHttpResult<Result>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (LogUtil.DEBUG) {
                            LogUtil.e(e);
                        }
                        String message = parseErrorMessage(e);
                        _onError(message);
                    }

                    @Override
                    public void onNext(IHttpResult<Result> httpResult) {
                        // Each emitted result goes to _onComplete. onCompleted is empty, so a
                        // stream that completes without emitting reports neither completion nor
                        // error.
                        _onComplete(httpResult);
                    }
                }));
    }

    @Override
    protected void __requestProtocol(final Id id, Object[] params) {
        try {
            Observable<IHttpResult<Result>> observable = getHttpParams(id, params);
            if (observable == null) {
                throw new NullPointerException("getHttpParams() return null");
            }
            requestData(observable);
        } catch (Exception e) {
            _onError(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void __onStart(Id id, HttpRequest httpRequest) {

    }

    @Override
    protected void __onError(Id id, HttpRequest httpRequest, IHttpResult<Result> iHttpResult, boolean isApiError, String errorMessage) {

    }

    @Override
    protected void __onComplete(Id id, HttpRequest httpRequest, IHttpResult<Result> iHttpResult) {

    }

    /**
     * Flattens call parameters into one map. A Map in position 0 is copied in whole, each Pair
     * adds first.toString() mapped to second, and an Object[] element adds its Pair entries.
     * Anything else, including a Map in a later position, is ignored. Later entries overwrite
     * earlier keys: params {Map{a:1}, Pair(a,2)} gives {a:2}.
     */
    protected Map<String, Object> toMap(Object[] params) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        for (int i = 0; i < params.length; i++) {
            if (i == 0 && params[0] instanceof Map) {
                paramMap.putAll((Map<String, Object>) params[0]);
            }
            if (params[i] instanceof Pair) {
                paramMap.put(((Pair<String, Object>) (params[i])).getFirst().toString(), ((Pair<String, Object>) (params[i])).getSecond());
            } else if (params[i] instanceof Object[]) {
                Object[] test = (Object[]) params[i];
                for (int j = 0; j < test.length; j++) {
                    Object object = test[j];
                    if (object instanceof Pair) {
                        paramMap.put(((Pair<String, Object>) (test[j])).getFirst().toString(), ((Pair<String, Object>) (test[j])).getSecond());
                    }
                }
            }
        }
        return paramMap;
    }

    /**
     * Serialises the map as one flat JSON object. A value that JSONObject rejects, such as a NaN
     * or infinite double, is logged and left out instead of failing the whole body. Key order
     * follows the map's iteration order.
     */
    protected String toRequestBody(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        Iterator<String> iterator = map.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = map.get(key);
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * 错误信息转换
     */
    protected String parseErrorMessage(Throwable throwable) {
        String message = null;
        // For an HTTP error status the raw error body becomes the message. It is replaced by the
        // server's own text when the body parses as a JSONResult that reports failure with a
        // non-empty message.
        if (throwable instanceof HttpException) {
            retrofit2.Response response = ((HttpException) throwable).response();
            if (response != null) {
                ResponseBody errorBody = response.errorBody();
                try {
                    message = errorBody.string();
                    Gson gson = new Gson();
                    IHttpResult httpResult = gson.fromJson(message, JSONResult.class);
                    if (!httpResult.isSuccess()) {
                        if (!TextUtils.isEmpty(httpResult.getMessage())) {
                            message = httpResult.getMessage();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (throwable instanceof ConnectException) { //捕获服务器没有响应
            if (message == null)
                message = "服务器无响应,请稍后重试";
        } else if (throwable instanceof UnknownHostException) { //捕获没有网络链接
            if (message == null)
                message = "无法连接服务器，请检查网络";
        } else if (throwable instanceof SocketException) {   //断网显示此错误
            if (message == null)
                message = "网络错误，请检查网络";
        } else if (throwable instanceof SocketTimeoutException) { //手机正常连接上网，但是服务器响应比较慢
            if (message == null)
                message = "请求超时";
        } else if (throwable instanceof JsonSyntaxException) {
            message = "数据解析失败";
        }
        // Fallback for empty bodies and for any exception type not matched above, so the result is
        // never null or empty.
        if (TextUtils.isEmpty(message)) {
            message = "服务繁忙,请稍后重试";
        }
        return message;
    }

}
