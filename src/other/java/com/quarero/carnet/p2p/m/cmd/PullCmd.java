/*
 * Downloads one remote file to a local path. makeData records localFile and sends remoteFile. A
 * type 102 response with res 2 reads filesize and opens localFile plus ".tmp". Type 106 frames are
 * appended to that file while whole-percent progress goes to the listener. res 3 closes the file
 * and renames it to localFile, and any other res reaches the listener as a result code.
 */
package com.quarero.carnet.p2p.m.cmd;

import android.util.Log;

import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

// 远端拉取命令
public class PullCmd extends Cmd {

	private String localPath;
	private OutputStream outStream;
	// 当前总文件大小，在拉取文件时才赋值，保证-1一定为错误状态
	private int fileSize = -1;
	/**
	 * Counts bytes written to the temp file since the last start response.
	 */
	private int received = 0;
	/**
	 * openTempFile resets this to 0, so the first progress report comes when the percent first
	 * reaches 1.
	 */
	private int lastPercent = -1;
	private File tempFile;

	public PullCmd(int id, IP2PCmdListener l) {
		super(id, l);
		mType = 2;
	}

	@Override
	public String makeData() throws Exception {
		Map<String, Object> params = getParams();
		if (params == null) {
			throw new Exception("PullCmd params is null.");
		}
		
		String remoteFilePath = (String)params.get("remoteFile");
		if (remoteFilePath == null) {
			throw new Exception("PullCmd remoteFile is null.");
		}
		
		String localFilePath = (String)params.get("localFile");
		if (localFilePath == null) {
			throw new Exception("PullCmd localFile is null.");
		}
		
		// openTempFile builds its name from localPath, so makeData must run before the start
		// response arrives.
		localPath = localFilePath;
		String str = super.makeData();
		str += "remoteFile:" + remoteFilePath + ";";
		return str;
	}
	
	private void openTempFile() {
		// 收到开始拉取文件
		try {
			// For localFile /sdcard/a.mp4 the data goes to /sdcard/a.mp4.tmp until finishFile
			// renames it.
			tempFile = new File(localPath + ".tmp");
			// FileOutputStream truncates an existing temp file, so a repeated start response
			// begins the file again.
			outStream = new FileOutputStream(tempFile);
			received = 0;
			lastPercent = 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d(logTag, "J PullCmd onPullFileStart " +  e.getMessage());
		}
	}
	
	// 文件拉取完成
	private void finishFile() {
		// The guard skips the finish when no file was opened or a write error has already cleared
		// the stream.
		if (outStream != null && tempFile != null) {
			try {
				outStream.flush();
				outStream.close();
				// The final name appears only after all data is flushed and the stream is closed.
				tempFile.renameTo(new File(localPath));
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(logTag, "J PullCmd onPullFileStop " +  e.getMessage());
			}
		}
	}

	private void handleResponse(byte[] data) {
		String dst = new String(data);
		String result = getValueByName(dst, "res");
		if (result != null) {
			int res = Integer.parseInt(result);
			switch (res) {
			case 2: {
				String allLen = getValueByName(new String(data), "filesize");
				// When filesize is missing, fileSize keeps its previous value, which starts at -1.
				if (allLen != null) {
					// 获取到文件总长度
					fileSize = Integer.parseInt(allLen);
				}
				// The file is opened even when filesize is absent.
				openTempFile();
				break;
			}
			case 3: {
				finishFile();
				break;
			}
			
			default: {
				mListener.onResult(res, null);
				break;
			}
			}

		}
	}

	private void writeChunk(byte[] data) {
		if (outStream != null) {
			try {
				outStream.write(data);
				// 本帧数据长度
				int num = data.length;
				// The count includes only bytes whose write succeeded.
				received += num;
				// This is integer math, so 51200 of 204800 bytes gives 25. fileSize 0 throws
				// ArithmeticException, and received * 100 is computed as a long.
				int percent = (int) (received * 100L / fileSize);
				Log.d(logTag, "J PullCmd onReceiveFile " + percent + " " + received + " " + fileSize);
				// The listener is called only when the whole percent changes. A 204800-byte file
				// in 1024-byte frames gives one report every two frames.
				if (percent != lastPercent) {
					// 所传递百分比信息数据格式为一整型数字
					mListener.onResult(4, percent);
					lastPercent = percent;
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(logTag, "J PullCmd onReceiveFile " +  e.getMessage());
				try {
					outStream.close();
				} catch (IOException ignored) {
				}
				// With the stream cleared, later chunks are skipped and finishFile does no rename.
				outStream = null;
				tempFile.delete();
			}
		}
	}

	@Override
	public void onFrame(int type, byte[] data) {
		// type 106 文件分段数据
		if (type == 106) {
			// Chunks that arrive before the start response, or after a write error, are dropped by
			// writeChunk.
			writeChunk(data);
		} else if (type == 102) {
			Log.d(logTag, "J PullCmd ["+data.length+"]" + new String(data));
			handleResponse(data);
		}
	}
}
