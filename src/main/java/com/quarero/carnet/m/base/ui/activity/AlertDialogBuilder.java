/*
 * Builds platform AlertDialogs without showing them, so callers must call show on the result. The
 * one-button form takes the title as text. The two-button forms take a string resource id, and
 * build only forwards to the two-button create.
 */
package com.quarero.carnet.m.base.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The older screens' message dialogs: a title, a text, and one or two buttons.
 */
public class AlertDialogBuilder {
    public static AlertDialog create(Context context, String title, String message, String negativeText,
                                     DialogInterface.OnClickListener negative) {
        // The single button goes in the negative slot, so its listener receives BUTTON_NEGATIVE.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(negativeText, negative).create();
    }

    public static AlertDialog create(Context context, int title, String message, String negativeText,
                                     DialogInterface.OnClickListener negative, String positiveText,
                                     DialogInterface.OnClickListener positive) {
        // A null listener still gives a button that dismisses the dialog, only without a callback,
        // as AlertDialog does.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(negativeText, negative).setPositiveButton(positiveText, positive).create();
    }

    public static AlertDialog build(Context context, int title, String message, String negativeText,
                                    DialogInterface.OnClickListener negative, String positiveText,
                                    DialogInterface.OnClickListener positive) {
        return create(context, title, message, negativeText, negative, positiveText, positive);
    }
}
