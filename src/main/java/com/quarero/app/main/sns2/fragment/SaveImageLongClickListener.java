/*
 * Responds to a long press on the QR image with a save confirmation dialog whose save button hands
 * off to SaveImageConfirmListener. Returning true marks the long press as handled, so no click
 * follows it.
 */
package com.quarero.app.main.sns2.fragment;

import android.view.View;

import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;

public class SaveImageLongClickListener implements View.OnLongClickListener {
    final DRFragment drFragment;
    /**
     * Drawable resource chosen by updateOemQrVisibility and passed on to saveOemQrImage.
     */
    final int oemQrRes;

    public SaveImageLongClickListener(DRFragment drFragment, int oemQrRes) {
        this.drFragment = drFragment;
        this.oemQrRes = oemQrRes;
    }

    @Override
    public boolean onLongClick(View view) {
        new TimaMsgDialog.Builder(drFragment.mContext)
                .setSubMsg("是否保存图片？")
                .setPositiveButton("保存", new SaveImageConfirmListener(this))
                .setNegativeButton("取消", null).show();
        return true;
    }
}
