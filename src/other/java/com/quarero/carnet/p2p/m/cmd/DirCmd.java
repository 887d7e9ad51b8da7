/*
 * Requests a remote directory listing. With id 3 and remotePath /a, makeData gives
 * "c:1;id:3;type:1;remotePath:/a;". Type 105 frames pass their raw bytes to the listener, and type
 * 102 frames report their res value.
 */
package com.quarero.carnet.p2p.m.cmd;

import android.util.Log;

import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.util.Map;

// 远端目录命令
public class DirCmd extends Cmd {

	public DirCmd(int id, IP2PCmdListener l) {
		super(id, l);
		mType = 1;
	}

	@Override
	public String makeData() throws Exception {
		Map<String, Object> params = getParams();
		if (params == null) {
			throw new Exception("DirCmd params is null.");
		}
		
		String path = (String)params.get("remotePath");
		if (path == null) {
			throw new Exception("DirCmd remotePath is null.");
		}
		
		String str = super.makeData();
		str += "remotePath:" + path + ";";
		return str;
	}

	@Override
	public void onFrame(int type, byte[] data) {
		if (type == 105) {
			//xml数据, 直接上抛给Caller
			Log.d(logTag, "J DirCmd ["+data.length+"]" + new String(data));

			// The listing bytes go to the listener unchanged with code 1.
			mListener.onResult(1, data);
		} else if (type == 102) {
			String dst = new String(data);
			String result = getValueByName(dst, "res");
			if (result != null) {
				// A non-numeric res throws NumberFormatException out of onFrame. A frame with no
				// res is ignored.
				int res = Integer.parseInt(result);
				mListener.onResult(res, null);
			}
		}
	}
}
