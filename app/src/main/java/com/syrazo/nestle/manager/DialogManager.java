/*
 * Shows dialogs one at a time. The first dialog becomes current, later ones wait in a FIFO queue,
 * and the shared dismiss listener moves on to the next queued dialog when the current one closes.
 * A top dialog pre-empts the current one, which is pushed to the head of the queue so it reappears
 * next. The completion callback fires with 0 once the queue runs dry or dismissAll is called.
 */
package com.syrazo.nestle.manager;

import android.app.Dialog;
import android.content.DialogInterface;

import com.zhusx.core.interfaces.IComplete;

import java.util.LinkedList;

public class DialogManager {

    /**
     * Dialog on screen now. Null means none is showing, which is how showDialog and showTopDialog
     * choose between showing at once and queuing.
     */
    private Dialog currentDialog;
    private LinkedList<Dialog> list = new LinkedList<>();
    private IComplete<Integer> iComplete;

    public void showDialog(Dialog dialog) {
        if (currentDialog == null) {
            currentDialog = dialog;
            currentDialog.setOnDismissListener(dismissListener);
            currentDialog.show();
        } else {
            list.add(dialog);
        }
    }

    public void showTopDialog(Dialog dialog) {
        if (currentDialog == null) {
            currentDialog = dialog;
            currentDialog.setOnDismissListener(dismissListener);
            currentDialog.show();
        } else {
            // The listener is detached before dismissing so this dismiss does not advance the
            // queue or fire completion. Without that, the pre-empted dialog would be replaced by
            // the next queued one.
            currentDialog.setOnDismissListener(null);
            currentDialog.dismiss();
            list.addFirst(currentDialog);
            currentDialog = dialog;
            currentDialog.setOnDismissListener(dismissListener);
            currentDialog.show();
        }

    }


    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (currentDialog != null) {
                currentDialog.setOnDismissListener(null);
                currentDialog = null;
            }
            if (!list.isEmpty()) {
                currentDialog = list.removeFirst();
                currentDialog.setOnDismissListener(dismissListener);
                currentDialog.show();
            } else {
                if (iComplete != null) {
                    iComplete.complete(0);
                }
            }
        }
    };


    /**
     * Drops the queued dialogs without showing them and dismisses the current one with its
     * listener removed, so completion fires exactly once, here.
     */
    public void dismissAll() {
        list.clear();
        if (currentDialog != null) {
            currentDialog.setOnDismissListener(null);
            currentDialog.dismiss();
            currentDialog = null;
        }
        if (iComplete != null) {
            iComplete.complete(0);
        }
    }

    public void setOnDialogDismissListener(IComplete<Integer> listener) {
        this.iComplete = listener;
    }
}
