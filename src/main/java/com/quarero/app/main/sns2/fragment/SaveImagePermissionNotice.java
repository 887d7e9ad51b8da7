/*
 * Ends the save chain: when the permission request reports true, it closes the confirmation dialog
 * and saves the drawable held by the long-click listener through the fragment.
 */
package com.quarero.app.main.sns2.fragment;

import android.content.Context;
import android.content.DialogInterface;

import com.quarero.lib.litepermissions.XXPermissionsNotice;

public class SaveImagePermissionNotice extends XXPermissionsNotice {

    private final SaveImageConfirmListener confirmListener;
    /**
     * Dismissed only when the grant flag is true.
     */
    private final DialogInterface dialog;

    public SaveImagePermissionNotice(SaveImageConfirmListener confirmListener, Context context, DialogInterface dialog) {
        super(context);
        this.confirmListener = confirmListener;
        this.dialog = dialog;
    }

    @Override
    public void onGrantedSuccess(boolean b) {
        if (b) {
            dialog.dismiss();
            final SaveImageLongClickListener longClickListener = confirmListener.longClickListener;
            longClickListener.drFragment.saveOemQrImage(longClickListener.oemQrRes);
        }
    }
}
