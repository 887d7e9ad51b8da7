/*
 * Intercom command that adds an intercom field to the request and handles only status frames from
 * the remote side.
 */
package com.quarero.carnet.p2p.m.cmd;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.util.Map;

public class IntercomCmd extends Cmd {

    public IntercomCmd(int id, IP2PCmdListener listener) {
        super(id, listener);
        mType = CMD_TYPE_INTERCOM;
    }

    @Override
    public String makeData() throws Exception {
        // The params check runs before super.makeData; for id 2 with intercom "1" the result is
        // "c:1;id:2;type:4;intercom:1;".
        Map<String, Object> params = getParams();
        if (params == null) {
            throw new Exception("IntercomCmd params is null.");
        }

        String data = super.makeData();
        String intercom = (String) params.get("intercom");
        if (intercom == null) {
            throw new Exception("IntercomCmd intercom is null.");
        }
        data += "intercom:" + intercom + ";";
        return data;
    }

    @Override
    public void onFrame(int pt, byte[] frame) {
        // Frames of every other payload type are dropped.
        if (pt == ICmd.CMD_PT_CMD_S2R) {
            LogUtils.d("wcs",("J Intercom [" + frame.length + "]" + new String(frame)));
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
        // Codes 1 and 2 go to onAccept and onReject; any other code is forwarded to the listener
        // with null data, e.g. "res:7;" gives onResult(7, null).
        switch (response) {
        case 1:
            onAccept();
            break;
        case 2:
            onReject();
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
}
