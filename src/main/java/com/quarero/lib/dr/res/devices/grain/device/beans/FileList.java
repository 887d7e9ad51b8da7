/*
 * Device reply that carries a file list beside the inherited status.
 */
package com.quarero.lib.dr.res.devices.grain.device.beans;

import java.util.List;

/**
 * Reply to CMD_GET_FILE_LIST.
 */
public class FileList extends DeviceResponse {
	public List<FileInfo> list;
}
