/*
 * Media controller whose only state is a showing flag. show() and hide() change the flag only
 * while landOrientation is true, so in portrait it stays as it was (initially true). Every other
 * controller method does nothing.
 */
package com.quarero.lib.dr.res.play;

import android.view.View;
import android.widget.MediaController;

import com.quarero.lib.ijkplayer.IMediaController;

public class LiveController implements IMediaController {
    private boolean showing = true;
    private boolean landOrientation = false;

    public void setLandOrientation(boolean landOrientation) {
        this.landOrientation = landOrientation;
    }

    @Override
    public void hide() {
        if (showing && landOrientation)
            showing = false;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void setAnchorView(View view) {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {

    }

    @Override
    public void show(int timeout) {

    }

    @Override
    public void show() {
        if (!showing && landOrientation)
            showing = true;
    }

    @Override
    public void showOnce(View view) {

    }
}
