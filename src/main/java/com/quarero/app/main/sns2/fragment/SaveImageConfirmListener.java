/*
 * Handles the save button of the QR confirm dialog by requesting storage permission with the
 * fragment's context. The save itself is left to SaveImagePermissionNotice, which receives this
 * listener and the dialog.
 */
package com.quarero.app.main.sns2.fragment;

import android.content.DialogInterface;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.quarero.carnet.util.permission.PermissionInterceptor;

public class SaveImageConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Gives the permission notice access to the fragment and the drawable to save.
     */
    final SaveImageLongClickListener longClickListener;

    public SaveImageConfirmListener(SaveImageLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        XXPermissions.with(longClickListener.drFragment.mContext)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .interceptor(new PermissionInterceptor("\"保存图片到相册\"需要[存储权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                .request(new SaveImagePermissionNotice(this, longClickListener.drFragment.mContext, dialogInterface));
    }
}
