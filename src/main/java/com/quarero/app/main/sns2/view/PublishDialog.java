/*
 * Wires a publish menu to an anchor view: clicking the anchor first runs SketchTool.checkSketched,
 * and its callback opens a popup with video, photo and phone-album entries. Each entry asks for
 * storage permission and continues only when every requested permission is granted. Album picks go
 * either to PublishActivity or, when any pick is a video, to VideoEditorActivity started for a
 * result. The host must forward its onActivityResult here so the editor's returned intent gets
 * launched. While the popup shows, the host window alpha is lowered to 0.9 and restored to 1 on
 * dismiss.
 */
package com.quarero.app.main.sns2.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.quarero.app.main.sns.activity.MediaPickerActivity;
import com.quarero.app.main.sns.activity.PublishActivity;
import com.quarero.app.main.sns.activity.VideoEditorActivity;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns2.BaseFragment;
import com.quarero.app.main.sns2.utils.GlideEngine;
import com.quarero.app.main.sns2.utils.SketchTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.web.DensityUtil;
import com.quarero.carnet.util.permission.PermissionInterceptor;
import com.quarero.lib.litepermissions.XXPermissionsNotice;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PublishDialog implements View.OnClickListener {
    /**
     * Either an Activity or a BaseFragment; getHostActivity resolves it on every use and throws
     * for any other type.
     */
    private Object host;
    private View anchorView;
    /**
     * Chooses the popup layout, its width and whether it is shown at the screen bottom or dropped
     * below the anchor.
     */
    private boolean isFullScreen;

    public PublishDialog(Object host, View anchorView) {
        this(host, anchorView, false);
    }

    /**
     * Registers this object as the anchor's click listener, replacing any listener set earlier.
     */
    public PublishDialog(Object host, View anchorView, boolean isFullScreen) {
        this.host = host;
        this.anchorView = anchorView;
        this.isFullScreen = isFullScreen;
        anchorView.setOnClickListener(this);
    }

    /**
     * Changes the alpha of the host window, not the popup, so the popup stands out against it; the
     * dismiss listener must undo it with 1f or the host stays faded.
     */
    private void setDialogAlpha(Float alpha) {
        WindowManager.LayoutParams layoutParams = getHostActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;//0.0-1.0
        getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getHostActivity().getWindow().setAttributes(layoutParams);
    }

    /**
     * Every path that touches the window, intents or toasts goes through here, so a wrong host
     * type fails at the first such call.
     */
    private Activity getHostActivity() {
        if (host instanceof Activity) {
            return (Activity) host;
        } else if (host instanceof BaseFragment) {
            return ((BaseFragment) host).getActivity();
        } else {
            throw new RuntimeException("Object can only be Activity or BaseFragment");
        }
    }

    /**
     * Turns a layout-param size into a measure spec: WRAP_CONTENT becomes UNSPECIFIED, and
     * anything else becomes EXACTLY with that size, e.g. 300 becomes EXACTLY 300. In the only
     * caller both dimensions are WRAP_CONTENT, so the content is measured at its natural size.
     */
    private static int toMeasureSpec(int specSize) {
        int mode = specSize == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        int size = View.MeasureSpec.getSize(specSize);
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    /**
     * Rejects an empty selection with a toast instead of opening PublishActivity; the extras mark
     * the files as photos from the phone album.
     */
    private void startPublish(ArrayList<MediaFile> list) {
        if (list.size() > 0) {
            Intent intent = new Intent(getHostActivity(), PublishActivity.class);
            intent.putExtra("is_video", false);
            intent.putExtra("is_dcim", true);
            intent.putParcelableArrayListExtra("files", list);
            getHostActivity().startActivity(intent);
        } else {
            ToastUtil.showToast(getHostActivity(), "请选择照片");
        }
    }

    /**
     * Inflates a new view and PopupWindow on every call; the final true makes the popup focusable
     * so it takes input ahead of the host.
     */
    public void showPublishPopWindow() {
        View view = LayoutInflater.from(getHostActivity())
                .inflate(isFullScreen ? R.layout.sns2_start_publish_popwindow_full : R.layout.sns2_start_publish_popwindow, null);

        final PopupWindow popupWindow = new PopupWindow(view, isFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Restores full alpha however the popup closes, whether by an entry below or by the user
        // dismissing it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDialogAlpha(1f);
            }
        });
        // 设置好参数之后再show

        view.findViewById(R.id.publish_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interceptor shows an explanation before the storage request; the picker
                // opens, the popup closes and the analytics event is logged only when all
                // permissions were granted.
                XXPermissions.with(v.getContext())
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .interceptor(new PermissionInterceptor("\"记录仪视频功能\"需要[存储权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                        .request(new XXPermissionsNotice(v.getContext()) {
                            @Override
                            public void onGrantedSuccess(boolean allGranted) {
                                if (allGranted) {
                                    MediaPickerActivity.startMediaPicker(getHostActivity(), true);
                                    popupWindow.dismiss();
                                    MobclickAgent.onEvent(getHostActivity(), "click_issue_video");
                                }
                            }
                        });

            }
        });
        view.findViewById(R.id.publish_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the video entry, but the picker opens in photo mode and a different
                // event is logged.
                XXPermissions.with(v.getContext())
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .interceptor(new PermissionInterceptor("\"记录仪图片功能\"需要[存储权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                        .request(new XXPermissionsNotice(v.getContext()) {
                            @Override
                            public void onGrantedSuccess(boolean allGranted) {
                                if (allGranted) {
                                    MediaPickerActivity.startMediaPicker(getHostActivity(), false);
                                    popupWindow.dismiss();
                                    MobclickAgent.onEvent(getHostActivity(), "click_issue_photo");
                                }
                            }
                        });
            }
        });
        view.findViewById(R.id.publish_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album entry: after the grant the popup closes first, then the album selector
                // opens with up to 9 picks.
                XXPermissions.with(v.getContext())
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .interceptor(new PermissionInterceptor("\"手机相册功能\"需要[存储权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                        .request(new XXPermissionsNotice(v.getContext()) {
                            @Override
                            public void onGrantedSuccess(boolean allGranted) {
                                if (allGranted) {
                                    popupWindow.dismiss();
                                    EasyPhotos.createAlbum(getHostActivity(), false, false, GlideEngine.getInstance())
                                            .setFileProviderAuthority("com.quarero.carnet.m.main")
                                            .complexSelector(true, 1, 9)
                                            .start(new SelectCallback() {
                                        @Override
                                        public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                            // A single item whose type starts with "video"
                                            // switches the whole result to the video editor path.
                                            boolean video = false;
                                            for (Photo photo : photos) {
                                                if (photo.type.startsWith("video")) {
                                                    video = true;
                                                }
                                            }
                                            if (video) {
                                                // Only the first selected item is sent to the
                                                // editor, with its path, size and time copied.
                                                Photo photo = photos.get(0);
                                                MediaFile mediaFile = new MediaFile();
                                                mediaFile.uri = photo.path;
                                                mediaFile.size = photo.size;
                                                mediaFile.time = photo.time;
                                                startVideoEditor(mediaFile);
                                            } else {
                                                // Each pick becomes a MediaFile with path, size and
                                                // time; startPublish toasts instead when the list is
                                                // empty.
                                                ArrayList<MediaFile> mediaFiles = new ArrayList<>();
                                                for (Photo photo : photos) {
                                                    MediaFile mediaFile = new MediaFile();
                                                    mediaFile.uri = photo.path;
                                                    mediaFile.size = photo.size;
                                                    mediaFile.time = photo.time;
                                                    mediaFiles.add(mediaFile);
                                                }
                                                startPublish(mediaFiles);
                                            }

                                        }

                                        // Nothing to undo on cancel, because the popup was already
                                        // dismissed before the album opened.
                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }
                            }
                        });
            }
        });

        // Dim before showing so the host is faded while the popup is visible.
        setDialogAlpha(.9f);
        if (isFullScreen) {
            popupWindow.showAtLocation(getHostActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            View contentView = popupWindow.getContentView();

            // The content has no measured width until it is laid out, so it is measured here to
            // compute the offset before showing.
            contentView.measure(toMeasureSpec(popupWindow.getWidth()), toMeasureSpec(popupWindow.getHeight()));

            // Moves the popup left so its right edge sits 18dp past the anchor's centre; e.g.
            // content 300px, anchor 100px, 18dp = 54px gives -300 + 50 + 54 = -196.
            int xOffset = -contentView.getMeasuredWidth() + (anchorView.getWidth() / 2) + DensityUtil.dip2px(contentView.getContext(), 18);

            popupWindow.showAsDropDown(anchorView, xOffset, 0);
        }
    }

    /**
     * Shared by startVideoEditor and onActivityResult; changing one without the other drops the
     * editor result.
     */
    private static final int REQUEST_CODE_EDIT = 2;

    /**
     * Launches through the host itself, so the result reaches the host's own onActivityResult,
     * which has to pass it on here.
     */
    private void startVideoEditor(MediaFile media) {
        ArrayList<MediaFile> list = new ArrayList<>();
        list.add(media);

        Intent intent = new Intent(getHostActivity(), VideoEditorActivity.class);

        intent.putExtra("is_video", true);
        intent.putExtra("is_dcim", true);

        intent.putParcelableArrayListExtra("files", list);

        if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, REQUEST_CODE_EDIT);
        } else if (host instanceof BaseFragment) {
            ((BaseFragment) host).startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    }

    /**
     * Other request codes and non-OK results are ignored; on OK the intent returned by the editor
     * is started as is.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                getHostActivity().startActivity(data);
            }
        }
    }

    /**
     * Anchor click: the popup appears only after SketchTool's callback fires.
     */
    @Override
    public void onClick(View v) {
        SketchTool.checkSketched(getHostActivity(), new SketchTool.CheckSketchedListener() {
            @Override
            public void onCheckSketchedListener() {
                showPublishPopWindow();
            }
        });
    }
}
