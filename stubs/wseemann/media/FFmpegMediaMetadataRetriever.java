package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Stand-in for FFmpegMediaMetadataRetriever (native FFmpeg, served by no registry): the same calls
 * handed on to Android's MediaMetadataRetriever. Metadata keys are the FFmpeg names ("album",
 * "artist", "duration"...).
 */
public class FFmpegMediaMetadataRetriever {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) throws IllegalArgumentException {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            retriever.setDataSource(path, new HashMap<String, String>());
        } else {
            retriever.setDataSource(path);
        }
    }

    public String extractMetadata(String key) {
        switch (key) {
            case "album":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            case "artist":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            case "duration":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Any other key gives null in this stub, whereas FFmpegMediaMetadataRetriever also
            // reads keys such as title or genre.
            default:
                return null;
        }
    }

    /**
     * option as in MediaMetadataRetriever (3 = the closest frame).
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception e) {
            // already released
        }
    }
}
