/*
 * Requests a live stream for one channel. With id 7 and channel 0, makeData gives
 * "c:1;id:7;type:3;channel:0;". onFrame sends type 104 frames to onLiveData and type 103 frames to
 * onLiveInfo. Type 102 response frames are parsed for res, and only values other than 1, 2, 4 and
 * 5 reach the listener.
 */
package com.quarero.carnet.p2p.m.cmd;

import android.util.Log;

import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.util.Map;

// 远端直播命令
public class LiveCmd extends Cmd {

	public LiveCmd(int id, IP2PCmdListener l) {
		super(id, l);
		mType = 3;
	}

	@Override
	public String makeData() throws Exception {
		Map<String, Object> params = getParams();
		if (params == null) {
			throw new Exception("PullCmd params is null.");
		}
		
		// The cast throws ClassCastException if the value is not a String.
		String channel = (String)params.get("channel");
		if (channel == null) {
			throw new Exception("LiveCmd channel is null.");
		}
		
		String str = super.makeData();
		str += "channel:" + channel + ";";
		return str;
	}

	private void startLive() {

	}

	private void stopLive() {

	}

	private void handleResponse(byte[] data) {
		String dst = new String(data);
		String result = getValueByName(dst, "res");
		// A response without res is ignored. A non-numeric res throws NumberFormatException.
		if (result != null) {
			int res = Integer.parseInt(result);
			switch (res) {
			case 1: {
				startLive();
				break;
			}
			
			case 2: {
				stopLive();
				break;
			}
			
			// 下面两个不需要处理
			case 4:	{
				break;
			}

			case 5: {
				break;
			}
			
			default: {
				mListener.onResult(res, null);
				break;
			}
			
			}
		}
	}

	private void onLiveData(byte[] data) {

	}

	private void onLiveInfo(byte[] data) {

	}

	@Override
	public void onFrame(int type, byte[] data) {
		if (type == 104) {
			// 实时音视频数据
			onLiveData(data);
		} else if (type == 103) {
			// 实时音视频信息
			onLiveInfo(data);
		} else if (type == 102) {
			Log.d(logTag, "J LiveCmd ["+data.length+"]" + new String(data));
			handleResponse(data);
		}
	}
}
