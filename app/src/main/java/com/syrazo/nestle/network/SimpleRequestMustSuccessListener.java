/*
 * Holds a screen on a retry dialog until its request succeeds. Each error dismisses any earlier
 * dialog and shows one that cannot be cancelled. Its retry button reloads with refresh true, and
 * its close button calls __clickClose, which finishes the activity unless a subclass overrides it.
 * Success dismisses the dialog and hands the result to __onComplete.
 */
package com.syrazo.nestle.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;
import com.zhusx.core.widget._AlertDialog;

/**
 * 请求必须执行，否则关闭界面
 */
public abstract class SimpleRequestMustSuccessListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private Activity activity;
    private LoadData<T> loadData;
    /**
     * The last error dialog shown, kept so that the next error or a success can dismiss it. It is
     * not cleared after dismissal.
     */
    private Dialog dialog;

    public SimpleRequestMustSuccessListener(Activity activity, LoadData<T> loadData) {
        this.activity = activity;
        this.loadData = loadData;
    }

    @Override
    public void onLoadStart(Api id, HttpRequest httpRequest) {

    }

    @Override
    public void onLoadError(Api id, HttpRequest httpRequest, IHttpResult<T> iHttpResult, boolean isApiError, String errorMessage) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new _AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("请求失败")
                .setMessage(errorMessage)
                .setOkButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reload starts before this dialog closes, and a new failure creates a
                        // fresh dialog through onLoadError.
                        loadData._reLoadData(true);
                        dialog.dismiss();
                    }
                })
                .setCancelButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        __clickClose();
                    }
                }).show();
    }

    /**
     * Public hook that subclasses can override to do something other than finishing the activity
     * when the user gives up.
     */
    public void __clickClose() {
       activity.finish();
    }

    @Override
    public void onLoadComplete(Api id, HttpRequest httpRequest, IHttpResult<T> iHttpResult) {
        if (dialog != null) {
            dialog.dismiss();
        }
        __onComplete(httpRequest, iHttpResult);
    }


    public abstract void __onComplete(HttpRequest httpRequest, IHttpResult<T> iHttpResult);

}
