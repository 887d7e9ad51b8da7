package im.ene.toro.media;

/**
 * Stand-in for the Toro list-autoplay library: where a player stands in its media.
 */
public class PlaybackInfo {
    private int resumeWindow;
    private long resumePosition;

    public PlaybackInfo() {
    }

    public PlaybackInfo(int resumeWindow, long resumePosition) {
        this.resumeWindow = resumeWindow;
        this.resumePosition = resumePosition;
    }

    public int getResumeWindow() {
        return resumeWindow;
    }

    public long getResumePosition() {
        return resumePosition;
    }
}
