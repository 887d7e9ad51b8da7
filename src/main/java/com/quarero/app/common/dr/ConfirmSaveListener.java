/*
 * Dialog button handler that first dismisses the dialog, then has the wrapped long-click
 * listener's activity save the drawable id that listener holds, reading both from its public
 * fields.
 */
package com.quarero.app.common.dr;

import android.content.DialogInterface;

public class ConfirmSaveListener implements DialogInterface.OnClickListener {

    public final SaveImageLongClickListener listener;

    public ConfirmSaveListener(final SaveImageLongClickListener oemLongClickListener) {
        this.listener = oemLongClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.activity.saveOemQrImage(listener.oemRes);
    }

}
