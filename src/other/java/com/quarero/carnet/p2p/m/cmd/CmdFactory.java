/*
 * Creates commands by type and keeps each one in a map by id. cancel and incoming frames find
 * their command through that map: create registers a command, cancel builds its cancel text and
 * unregisters it, and onFrame routes a frame using params[0] as id and params[1] as frame type.
 */
package com.quarero.carnet.p2p.m.cmd;

import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CmdFactory implements ICmdFactory {
	
	/**
	 * The counter is static, so ids keep rising across factory instances. Because of
	 * pre-increment, the first id is 1.
	 */
	private static int idCounter = 0;
	private ConcurrentHashMap<Integer, ICmd> cmds;
	
	public CmdFactory() {
		cmds = new ConcurrentHashMap<>();
	}

	@Override
	public ICmd create(int type, IP2PCmdListener l) {
		ICmd cmd = null;
		new HashMap<>();
		
		// 类型: 1: 目录, 2: 拉取文件, 3: 实时视频, 4: 对讲
		switch (type) {
		case 1:
			cmd = new DirCmd(++idCounter, l);
			break;
		case 2: 
			cmd = new PullCmd(++idCounter, l);
			break;
		case 3:
			cmd = new LiveCmd(++idCounter, l);
			break;
		case 4:
			cmd = new IntercomCmd(++idCounter, l);
			break;
		default:
			break;
		}

		// An unknown type gives null and registers nothing.
		if (cmd != null) {
			cmds.put(cmd.getId(), cmd);
		}
		
		return cmd;
	}

	@Override
	public String cancel(int id) {
		ICmd cmd = cmds.get(id);
		String text = null;
		if (cmd != null) {
			text = cmd.makeCancelData();
			// After removal, onFrame drops any later frame that carries this id.
			cmds.remove(id);
		}

		return text;
	}

	@Override
	public void onFrame(int[] params, byte[] data) {
		int id = params[0];
		int type = params[1];
		// Frames for an unknown or cancelled id are ignored.
		ICmd cmd = cmds.get(id);
		if (cmd != null) {
			cmd.onFrame(type, data);
		}
	}

}
