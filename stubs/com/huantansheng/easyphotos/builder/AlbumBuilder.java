package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EasyPhotos album library. Its own album screen is not rebuilt: start() opens
 * Android's document picker for pictures (and videos, when allowed), copies what was picked into
 * the app's cache and hands the copies over as Photos; backing out of the picker is onCancel.
 */
public class AlbumBuilder {
    private final Activity activity;
    private int maxCount = 9;
    private boolean video = true;

    public AlbumBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * The authority is ignored in this stub, unlike EasyPhotos, which uses it to share the
     * camera's output file.
     */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    /** At most videoCount videos or pictureCount pictures, one kind at a time when singleType. */
    public AlbumBuilder complexSelector(boolean singleType, int videoCount, int pictureCount) {
        // singleType is ignored in this stub, and the two counts become one cap, unlike
        // EasyPhotos, which keeps separate video and picture limits: complexSelector(true, 1, 9)
        // gives maxCount max(1, max(1, 9)) = 9 and video true, so nine items of any mix may be
        // picked.
        maxCount = Math.max(1, Math.max(videoCount, pictureCount));
        video = videoCount > 0;
        return this;
    }

    public AlbumBuilder setVideo(boolean showVideo) {
        video = showVideo;
        return this;
    }

    public void start(SelectCallback callback) {
        PickerFragment fragment = new PickerFragment();
        fragment.builder = this;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /** A fragment without a view that opens the picker and reads its answer. */
    public static class PickerFragment extends Fragment {
        private static final int REQUEST_CODE = 1025;
        AlbumBuilder builder;
        SelectCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            if (builder.video) {
                intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, builder.maxCount > 1);
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<Uri> picked = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        picked.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    picked.add(data.getData());
                }
            }
            ArrayList<Photo> photos = new ArrayList<>();
            for (Uri uri : picked.subList(0, Math.min(picked.size(), builder.maxCount))) {
                Photo photo = copy(uri);
                if (photo != null) {
                    photos.add(photo);
                }
            }
            if (photos.isEmpty()) {
                callback.onCancel();
            } else {
                // isOriginal is always false in this stub, unlike EasyPhotos, where it tells
                // whether the user ticked the original-image option.
                callback.onResult(photos, false);
            }
        }

        private Photo copy(Uri uri) {
            ContentResolver resolver = getActivity().getContentResolver();
            String type = resolver.getType(uri);
            if (type == null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
            }
            String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            File file = new File(getActivity().getCacheDir(), "album_" + System.nanoTime() + (extension == null ? "" : "." + extension));
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                return null;
            }
            Photo photo = new Photo();
            photo.path = file.getAbsolutePath();
            photo.size = file.length();
            photo.time = file.lastModified();
            photo.type = type == null ? "image/*" : type;
            return photo;
        }
    }
}
