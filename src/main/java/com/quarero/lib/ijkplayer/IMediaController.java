/*
 * Lists the calls IjkVideoView makes on its controller: attach through setMediaPlayer and
 * setAnchorView, enable once prepared, show and hide on touch.
 */
package com.quarero.lib.ijkplayer;

import android.view.View;
import android.widget.MediaController;

/**
 * The controller that IjkVideoView shows and hides on touch.
 */
public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

    void showOnce(View view);
}
