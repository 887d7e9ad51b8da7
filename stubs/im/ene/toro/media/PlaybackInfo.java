package im.ene.toro.media;

/**
 * Stand-in for the Toro list-autoplay library: where a player stands in its media.
 */
public class PlaybackInfo {
}
