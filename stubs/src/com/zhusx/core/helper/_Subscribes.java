// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.helper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Runs work on a background thread and hands its result or error to the main thread. */
public class _Subscribes {

    public interface Subscriber<T> {
        T doInBackground() throws Exception;

        void onError(Throwable e);

        void onComplete(T t);
    }

    public static <T> Subscription subscribe(final Subscriber<T> subscriber) {
        return Observable.fromCallable(subscriber::doInBackground)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber::onComplete, subscriber::onError);
    }
}
