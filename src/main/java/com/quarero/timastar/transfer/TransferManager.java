/*
 * Keeps the one shared copy of the signed-in user and the two plugin lists behind a single lock.
 * The running flag gates only getUserInfo: while it is stopped that method returns null even
 * though the user is still held, and setUserInfo or refresh lift the stop. updateUserInfo merges
 * fields into the held user and creates one on first use, whereas setUserInfo replaces the user
 * outright.
 */
package com.quarero.timastar.transfer;

import com.quarero.timastar.transfer.bean.Plugininfo;
import com.quarero.timastar.transfer.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the host shares with its plugins: the signed-in user and the plugin lists (primary and
 * secondary entries of the home page). stop() ends sharing until the next refresh().
 */
public class TransferManager {
    private static final TransferManager INSTANCE = new TransferManager();

    public static class PluginLists {
        public final List<Plugininfo> primary = new ArrayList<>();
        public final List<Plugininfo> secondary = new ArrayList<>();
    }

    private UserInfo userInfo;
    private PluginLists pluginLists = new PluginLists();
    /**
     * This starts true, so the user is shared from the first setUserInfo without any call to
     * refresh.
     */
    private boolean running = true;

    public static TransferManager getInstance() {
        return INSTANCE;
    }

    public synchronized UserInfo getUserInfo() {
        return running ? userInfo : null;
    }

    public synchronized void setUserInfo(UserInfo info) {
        userInfo = info;
        running = true;
    }

    /** Takes the fields that info sets; the others stay. */
    public synchronized void updateUserInfo(UserInfo info) {
        // With no user held, the merge starts from an empty one. A first update that carries only
        // a token therefore yields a user whose name and nick name stay null.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        if (info.getUserName() != null) {
            userInfo.setUserName(info.getUserName());
        }
        if (info.getUserToken() != null) {
            userInfo.setUserToken(info.getUserToken());
        }
        if (info.getNickName() != null) {
            userInfo.setNickName(info.getNickName());
        }
    }

    public synchronized PluginLists getPluginLists() {
        return pluginLists;
    }

    /** Shares again after stop(). */
    public synchronized void refresh() {
        running = true;
    }

    /** The user signed out: nobody is shared any more. */
    public synchronized void release() {
        userInfo = null;
    }

    public synchronized void stop() {
        running = false;
    }

    /** Forgets the user and the plugin lists. */
    public synchronized void clear() {
        userInfo = null;
        // The lists are replaced with a new object rather than emptied, so a caller still holding
        // the old PluginLists keeps its entries.
        pluginLists = new PluginLists();
    }
}
