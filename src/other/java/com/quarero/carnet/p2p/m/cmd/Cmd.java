package com.quarero.carnet.p2p.m.cmd;

import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.util.Map;

/**
 * Base command. It builds the semicolon-separated name:value request text and receives reply
 * frames for its id.
 */
public class Cmd implements ICmd {
	
	protected static final String logTag = "wcs";
	protected Map<String, Object> params;
	protected int mType;
	protected int mId;
    protected IP2PCmdListener mListener;
	
	public Cmd(int id, IP2PCmdListener l) {
		mId = id;
		mListener = l;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public int getType() {
		return mType;
	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}

	@Override
	public void setParams(Map<String, Object> params) {
		this.params =  params;
	}

	@Override
	public void onFrame(int len, byte[] data) {
		
	}

	// 获取数据
	@Override
	public String makeData() throws Exception {
		String str = "";
		/*
		 * 格式:
		 * 
		 * c:1;			// c:	command
		 * id: 100;		// id:	命令ID
		 * type: 1;		// type: 获取的类型
		 */
		str += "c:1;";
		// With id 7 and type 2 the result is "c:1;id:7;type:2;".
		str += "id:" + Integer.toString(mId) + ";";
		str += "type:" + Integer.toString(mType) + ";";
		
		return str;
	}
	
	// 取消数据
	@Override
	public String makeCancelData() {
		String str = "";
		// The cancel text carries only the id, for example "c:4;id:7;".
		str += "c:4;";
		str += "id:" + Integer.toString(mId) + ";";
		return str;
	}
	
	// 获取命令数据项
	public String getValueByName(String dst, String name) {
		String value = null;
		// Returns the value of the first matching item, or null. A value containing ':' is cut at
		// that colon, and a matching item without a value gives null.
		String[] nvs = dst.split(";");
		for (String nv : nvs) {
			String[] keys = nv.split(":");
			if (keys[0].equals(name)) {
				value = keys.length > 1 ? keys[1] : null;
				break;
			}
		}
		
		return value;
	}
}
