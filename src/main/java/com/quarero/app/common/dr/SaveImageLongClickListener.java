/*
 * Long-press handler for the QR image. It asks for confirmation in a dialog whose save button is a
 * ConfirmSaveListener built from this object, which reads the activity and drawable id back from
 * its fields.
 */
package com.quarero.app.common.dr;

import android.view.View;

import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;

public class SaveImageLongClickListener implements View.OnLongClickListener {

    public final DRActivity activity;
    public final int oemRes;

    public SaveImageLongClickListener(final DRActivity context, final int drawableRes) {
        activity = context;
        oemRes = drawableRes;
    }

    @Override
    public boolean onLongClick(View v) {
        new TimaMsgDialog.Builder(activity)
                .setSubMsg("是否保存图片？")
                .setPositiveButton("保存", new ConfirmSaveListener(this))
                .setNegativeButton("取消", null)
                .show();
        // Returning true consumes the long press, so the view's click handler does not also fire.
        return true;
    }

}
