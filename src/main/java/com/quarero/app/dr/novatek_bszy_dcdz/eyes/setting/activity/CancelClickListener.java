/*
 * Cancel button of the encoding note dialog: it only dismisses that dialog, so no request is sent
 * and the encoding stays as it was.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.content.DialogInterface;

//编码选择
public class CancelClickListener implements DialogInterface.OnClickListener {
    public final VideoEncodeListener listener;

    public CancelClickListener(final VideoEncodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }
}
