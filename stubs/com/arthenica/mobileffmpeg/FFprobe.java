package com.arthenica.mobileffmpeg;

import android.media.MediaMetadataRetriever;

/**
 * Stand-in for mobile-ffmpeg's FFprobe (see FFmpeg): the media information comes from Android's
 * MediaMetadataRetriever.
 */
public class FFprobe {

    /**
     * @return the information, or null when the file cannot be read
     */
    public static MediaInformation getMediaInformation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return millis == null ? null : new MediaInformation(String.valueOf(Long.parseLong(millis) / 1000.0));
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
