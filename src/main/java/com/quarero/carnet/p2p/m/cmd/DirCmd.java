/*
 * Directory-listing command that adds a remotePath field to the base request and reports results
 * through the listener.
 */
package com.quarero.carnet.p2p.m.cmd;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.util.Map;

public class DirCmd extends Cmd {

    public DirCmd(int id, IP2PCmdListener listener) {
        super(id, listener);
        mType = CMD_TYPE_DIR;
    }

    @Override
    public String makeData() throws Exception {
        // Both checks throw before any text is returned, so makeData yields nothing for a DirCmd
        // lacking params or remotePath.
        Map<String, Object> params = getParams();
        if (params == null) {
            throw new Exception("DirCmd params is null.");
        }

        String data = super.makeData();
        String remotePath = (String) params.get("remotePath");
        if (remotePath == null) {
            throw new Exception("DirCmd remotePath is null.");
        }
        data += "remotePath:" + remotePath + ";";
        return data;
    }

    @Override
    public void onFrame(int pt, byte[] frame) {
        // Directory frames pass the raw bytes to the listener with result code 1; status frames
        // that carry a res value pass that number with no data, e.g. "res:3;" gives onResult(3,
        // null).
        if (pt == ICmd.CMD_PT_DIR) {
            LogUtils.d("wcs",("J DirCmd [" + frame.length + "]" + new String(frame)));
            mListener.onResult(1, frame);
        } else if (pt == ICmd.CMD_PT_CMD_S2R) {
            String resData = new String(frame);
            String res = getValueByName(resData, "res");
            if (res != null) {
                int response = Integer.parseInt(res);
                mListener.onResult(response, null);
            }
        }
    }

}
