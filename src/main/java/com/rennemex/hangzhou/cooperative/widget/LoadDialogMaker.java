/*
 * Keeps at most one loading dialog in a static field. Showing a new one first dismisses the old
 * one, and dismissProgressDialog clears the reference, so setMessage then does nothing.
 */
package com.rennemex.hangzhou.cooperative.widget;

import android.content.Context;

import com.rennemex.hangzhou.cooperative.dialog.LoadProgressDialog;

/**
 * 全局唯一的加载中对话框
 */
public class LoadDialogMaker {
    private static LoadProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = new LoadProgressDialog(context, message);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show starts fresh.
        progressDialog = null;
    }

    public static void setMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }
}
