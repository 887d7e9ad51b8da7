package com.huantansheng.easyphotos.builder;

import android.app.Activity;

import com.huantansheng.easyphotos.callback.SelectCallback;

/**
 * Stand-in for the EasyPhotos album library. Its album screen, a whole picker UI, is not rebuilt:
 * start() answers as if the user closed the album without picking, and the app keeps its own
 * MediaPicker for choosing photos.
 */
public class AlbumBuilder {
    private final Activity activity;

    public AlbumBuilder(Activity activity) {
        this.activity = activity;
    }

    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    public AlbumBuilder complexSelector(boolean singleType, int videoCount, int pictureCount) {
        return this;
    }

    public AlbumBuilder setVideo(boolean showVideo) {
        return this;
    }

    public void start(final SelectCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }
}
