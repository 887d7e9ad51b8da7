/*
 * Creates typed commands with increasing ids, keeps each one in a map keyed by id, and routes
 * incoming frames to the command whose id they carry. cancel builds that command's cancel text and
 * drops it from the map, so later frames for that id are ignored.
 */
package com.quarero.carnet.p2p.m.cmd;

import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CmdFactory implements ICmdFactory {

    /**
     * Static, so it is shared by every factory; the first command created gets id 1.
     */
    private static int sequence = 0; // incremental number to identify command

    private ConcurrentHashMap<Integer, ICmd> cmds = new ConcurrentHashMap<>();

    @Override
    public ICmd create(int type, IP2PCmdListener listener) {
        ICmd cmd = null;
        Map<String, Object> m = new HashMap<>();

        switch (type) {
        case ICmd.CMD_TYPE_DIR:
            cmd = new DirCmd(++sequence, listener);
            break;
        case ICmd.CMD_TYPE_PULL:
            cmd = new PullCmd(++sequence, listener);
            break;
        case ICmd.CMD_TYPE_LIVE:
            cmd = new LiveCmd(++sequence, listener);
            break;
        case ICmd.CMD_TYPE_INTERCOM:
            cmd = new IntercomCmd(++sequence, listener);
            break;
        // An unknown type returns null and registers nothing.
        default:
            break;
        }

        if (cmd != null) {
            cmds.put(cmd.getId(), cmd);
        }
        return cmd;
    }

    @Override
    public String cancel(int id) {
        // Returns null when the id is unknown or already cancelled.
        String data = null;
        ICmd cmd = cmds.get(id);
        if (cmd != null) {
            data = cmd.makeCancelData();
            cmds.remove(id);
        }
        return data;
    }

    @Override
    public void onFrame(int[] params, byte[] frame) {
        // params[0] is the command id and params[1] the payload type that the command compares
        // against the CMD_PT_ constants.
        int id = params[0];
        int pt = params[1];

        ICmd cmd = cmds.get(id);
        if (cmd != null) {
            cmd.onFrame(pt, frame);
        }
    }
}
