/*
 * Receives the player panel's previous and next button clicks.
 */
package com.quarero.lib.ijkplayer;

/**
 * The previous and next buttons of TimaPlayer.
 */
public interface PlayerActionListener {
    void onPreviousClicked();

    void onNextClicked();
}
