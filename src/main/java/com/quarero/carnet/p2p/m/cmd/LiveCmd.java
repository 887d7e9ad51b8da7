/*
 * Live-view command that requests a channel and then receives video, audio and status frames
 * through a single onFrame dispatcher. Video and audio payloads go to onVideo and onAudio, and
 * status text goes to handleResponse.
 */
package com.quarero.carnet.p2p.m.cmd;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.util.Map;

public class LiveCmd extends Cmd {

    public LiveCmd(int id, IP2PCmdListener listener) {
        super(id, listener);
        mType = CMD_TYPE_LIVE;
    }

    @Override
    public String makeData() throws Exception {
        Map<String, Object> params = getParams();
        if (params == null) {
            throw new Exception("PullCmd params is null.");
        }

        // For id 3 and channel "0" the request reads "c:1;id:3;type:3;channel:0;".
        String data = super.makeData();
        String channel = (String) params.get("channel");
        if (channel == null) {
            throw new Exception("LiveCmd channel is null.");
        }
        data += "channel:" + channel + ";";
        return data;
    }

    @Override
    public void onFrame(int pt, byte[] frame) {
        // Frames whose payload type matches none of these three branches are dropped.
        if (pt == ICmd.CMD_PT_VIDEO) {
            onVideo(frame);
        } else if (pt == ICmd.CMD_PT_AUDIO) {
            onAudio(frame);
        } else if (pt == ICmd.CMD_PT_CMD_S2R) {
            LogUtils.d("wcs",("J LiveCmd [" + frame.length + "]" + new String(frame)));
            handleResponse(frame);
        }
    }

    private void handleResponse(byte[] frame) {
        String resData = new String(frame);
        String res = getValueByName(resData, "res");
        // Status frames without a res key are ignored.
        if (res == null)
            return;
        int response = Integer.parseInt(res);
        // Codes 1 and 2 go to onAccept and onReject, codes 4 and 5 are consumed without telling
        // the listener, and every other code reaches onResult with null data.
        switch (response) {
        case 1:
            onAccept();
            break;
        case 2:
            onReject();
            break;
        case 4:
        case 5:
            break;
        default:
            mListener.onResult(response, null);
            break;
        }
    }

    private void onAccept() {
        
    }

    private void onReject() {
        
    }

    private void onVideo(byte[] data) {
        
    }

    private void onAudio(byte[] data) {
        
    }
}
