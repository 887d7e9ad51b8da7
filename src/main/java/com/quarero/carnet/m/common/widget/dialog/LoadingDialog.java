/*
 * A ProgressDialog set to an indeterminate spinner, with its message and cancelability fixed in
 * the constructor. The shorter constructors pass a null message and cancelable true.
 */
package com.quarero.carnet.m.common.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The oldest screens' waiting dialog: a spinner with a message; cancelable or not.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        this(context, null, true);
    }

    public LoadingDialog(Context context, String message) {
        this(context, message, true);
    }

    public LoadingDialog(Context context, String message, boolean cancelable) {
        super(context);
        setIndeterminate(true);
        setMessage(message);
        setCancelable(cancelable);
    }
}
