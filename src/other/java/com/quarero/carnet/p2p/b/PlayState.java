/*
 * Holds one playback state code in mState, starting at PLAY_STATE_INIT. setState stores any int
 * without checking it against the four constants.
 */
package com.quarero.carnet.p2p.b;

public class PlayState {
	public static final int PLAY_STATE_INIT = 0;
	public static final int PLAY_STATE_STARTING = 1;
	public static final int PLAY_STATE_PLAYING = 2;
	public static final int PLAY_STATE_STOPPED = 3;

    public int mState;

	public PlayState() {
		mState = PLAY_STATE_INIT;
	}
	
	public void setState(int state) {
		mState = state;
	}
	
	public int getState() {
		return mState;
	}
}
