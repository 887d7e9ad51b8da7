package com.tencent.qplayauto.device;

/**
 * Stand-in for the QPlay Auto SDK (proprietary, no registry serves it): one entry of a play list
 * (a song, or a sub-list such as a rank or a radio channel).
 */
public class QPlayAutoSongListItem {
    public String ID;
    public String Name;
    public String Album;
    public String Artist;
    public int Duration;
    public int Type;
}
