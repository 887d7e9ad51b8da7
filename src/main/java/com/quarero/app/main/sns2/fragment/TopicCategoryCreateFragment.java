/*
 * Shows a service page with a copy button that opens a fixed web link and a QR image that can be
 * saved to the gallery. A long press on the image asks for storage permission, then shows a
 * confirmation dialog. After confirmation it converts the displayed drawable to a bitmap and
 * writes it as a JPEG. loadRecommendTopics and applySkin do nothing here.
 */
package com.quarero.app.main.sns2.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.hjq.permissions.XXPermissions;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns2.adapter.TopicFollowedNotAdapter;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.TimaUriKit;
import com.quarero.carnet.util.permission.PermissionInterceptor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.litepermissions.XXPermissionsNotice;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;

public class TopicCategoryCreateFragment extends TopicCategoryBaseFragment {
    public RecyclerView recyclerView;
    public TopicFollowedNotAdapter followedAdapter;
    public ImageView qrImageView;

    public static TopicCategoryCreateFragment newInstance() {
        return new TopicCategoryCreateFragment();
    }

    @Override
    public void loadRecommendTopics() {
    }

    @Override
    public void applySkin() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.copy) {
            // The link is opened as EXTERNAL only if TimaUriKit.isHTTP accepts it.
            String uri = "http://community.example/app/services/?id=40";
            if (TimaUriKit.isHTTP(uri)) {
                TimaUriKit.openLink(getActivity(), "EXTERNAL", uri);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.sns2_fragment_topic_followed_create, container, false);

        view.findViewById(R.id.copy).setOnClickListener(this);

        qrImageView = view.findViewById(R.id.qr);

        // Appending the current time to the query makes each load a distinct URL, so a cached copy
        // is not reused. The bundled drawable shows until the load completes.
        Glide.with(mContext)
                .load("http://user.example/company_wx_code.png?" + System.currentTimeMillis())
                .placeholder(R.drawable.sns2_service_qr_code)
                .into(qrImageView);

        qrImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                XXPermissions.with(TopicCategoryCreateFragment.this)
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .interceptor(new PermissionInterceptor("\"保存图片到相册功能\"需要[存储权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                        .request(new XXPermissionsNotice(mContext) {
                            @Override
                            public void onGrantedSuccess(boolean flag) {
                                // The confirmation dialog appears only when flag is true.
                                if (flag) {
                                    new TimaMsgDialog.Builder(TopicCategoryCreateFragment.this.mContext)
                                            .setSubMsg("是否保存图片？")
                                            .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Saves whatever drawable is showing, which is the
                                                    // placeholder if the remote image has not loaded
                                                    // yet.
                                                    Bitmap bitmap = ImageUtils.drawable2Bitmap(qrImageView.getDrawable());
                                                    saveQrImage(bitmap);
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .show();
                                }
                            }
                        });

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        return view;
    }

    /**
     * Writes to a fixed path under the public DCIM directory, named with DRApplication.code(), so
     * each save replaces the previous file. On success the media store is told about the file and
     * a success toast appears. A failed step or any exception shows the failure toast instead.
     */
    private void saveQrImage(Bitmap bitmap) {
        try {
            final File file = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/StarDrive/Images/OEM_QR_" + DRApplication.code() + ".jpg");
            File parentFile = file.getParentFile();
            boolean mkdirSuc = true, delSuc = true;
            if (!parentFile.exists()) {
                mkdirSuc = parentFile.mkdirs();
            }
            if (file.exists()) {
                delSuc = file.delete();
            }
            // Because of short-circuit evaluation, the output stream is opened and the bitmap
            // compressed at quality 95 only after directory creation and old-file deletion have
            // both succeeded.
            if (mkdirSuc && delSuc && bitmap.compress(Bitmap.CompressFormat.JPEG, 95, new FileOutputStream(file))) {
                MediaUtils.updateMediaStorage(mContext, file);
                ToastUtil.showToast(mContext, "已保存到手机相册");
            } else {
                ToastUtil.showToast(mContext, "保存失败，请尝试截图保存");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, "保存失败，请尝试截图保存");
        }
    }
}
