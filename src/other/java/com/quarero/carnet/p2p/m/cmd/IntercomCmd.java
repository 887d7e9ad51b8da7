/*
 * Sends an intercom request with the intercom parameter appended to the base command text, and
 * reacts only to type 102 response frames. Their res value 1 or 2 goes to startIntercom or
 * stopIntercom. Any other value reaches the listener as a result code with null data.
 */
package com.quarero.carnet.p2p.m.cmd;

import android.util.Log;

import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.util.Map;

// 对讲命令
public class IntercomCmd extends Cmd {
	
	public IntercomCmd(int id, IP2PCmdListener l) {
		super(id, l);
		mType = 4;
	}

	@Override
	public String makeData() throws Exception {
		Map<String, Object> params = getParams();
		if (params == null) {
			throw new Exception("IntercomCmd params is null.");
		}
		
		// The cast throws ClassCastException if the value is not a String.
		String intercom = (String)params.get("intercom");
		if (intercom == null) {
			throw new Exception("IntercomCmd intercom is null.");
		}
		
		String str = super.makeData();
		str += "intercom:" + intercom + ";";
		return str;
	}

	private void startIntercom() {

	}

	private void stopIntercom() {

	}

	private void handleResponse(byte[] data) {
		String dst = new String(data);
		String result = getValueByName(dst, "res");
		// A response without res is ignored. A non-numeric res throws NumberFormatException.
		if (result != null) {
			int res = Integer.parseInt(result);
			switch (res) {
			case 1: {
				startIntercom();
				break;
			}
			
			case 2: {
				stopIntercom();
				break;
			}
			default: {
				mListener.onResult(res, null);
				break;
			}
			}
			
		}
	}

	@Override
	public void onFrame(int type, byte[] data) {
		if (type == 102) {
			Log.d(logTag, "J Intercom ["+data.length+"]" + new String(data));
			handleResponse(data);
		}
	}
}
