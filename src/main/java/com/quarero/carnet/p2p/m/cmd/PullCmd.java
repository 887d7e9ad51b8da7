/*
 * Downloads a remote file. The request names remoteFile, while localFile is kept as the
 * destination. A res 2 reply gives the size and opens localFile plus ".tmp". File frames are
 * appended there and progress is reported. A res 3 reply closes the stream and renames the temp
 * file. makeData must run before the size reply, since it stores localPath.
 */
package com.quarero.carnet.p2p.m.cmd;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class PullCmd extends Cmd {

    /**
     * Stays -1 until a res 2 reply supplies filesize.
     */
    private int fileSize = -1;
    private String localPath;
    private File tempFile;
    /**
     * Set by openTempFile and cleared only after a failed write; file frames that arrive while it
     * is null are dropped.
     */
    private OutputStream output;

    private int received = 0;
    /**
     * Last percentage reported, so the listener hears each value once.
     */
    private int lastPercent = -1;

    public PullCmd(int id, IP2PCmdListener listener) {
        super(id, listener);
        mType = CMD_TYPE_PULL;
    }

    @Override
    public String makeData() throws Exception {
        Map<String, Object> params = getParams();
        if (params == null) {
            throw new Exception("PullCmd params is null.");
        }

        String data = super.makeData();
        String remoteFilePath = (String) params.get("remoteFile");
        if (remoteFilePath == null) {
            throw new Exception("PullCmd remoteFile is null.");
        }
        // localFile is checked and stored here but is not sent in the request text.
        String localFilePath = (String) params.get("localFile");
        if (localFilePath == null) {
            throw new Exception("PullCmd localFile is null.");
        }
        localPath = localFilePath;
        data += "remoteFile:" + remoteFilePath + ";";
        return data;
    }

    @Override
    public void onFrame(int pt, byte[] frame) {
        if (pt == ICmd.CMD_PT_FILE) {
            onFileData(frame);
        } else if (pt == ICmd.CMD_PT_CMD_S2R) {
            LogUtils.d("wcs",("J PullCmd [" + frame.length + "]" + new String(frame)));
            handleResponse(frame);
        }
    }

    private void openTempFile() {
        try {
            // If the open fails, output is not assigned, so later file frames are dropped.
            tempFile = new File(localPath + ".tmp");
            output = new FileOutputStream(tempFile);
            // A repeated size reply reopens and truncates the temp file and restarts both
            // counters.
            received = 0;
            lastPercent = 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.d("wcs",("J PullCmd onPullFileStart " + e.getMessage()));
        }
    }

    private void finishFile() {
        if (output != null && tempFile != null) {
            try {
                // Flush and close come before the rename, so the renamed file holds every written
                // byte.
                output.flush();
                output.close();
                tempFile.renameTo(new File(localPath));
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.d("wcs",("J PullCmd onPullFileStop " + e.getMessage()));
            }
        }
    }

    private void handleResponse(byte[] frame) {
        String resData = new String(frame);
        String res = getValueByName(resData, "res");
        if (res == null)
            return;
        int response = Integer.parseInt(res);
        switch (response) {
        case 2: // file size
        {
            // The size is read from the same status text, e.g. "res:2;filesize:2048;" sets
            // fileSize to 2048 before the temp file opens.
            String size = getValueByName(new String(frame), "filesize");
            if (size != null) {
                fileSize = Integer.parseInt(size);
            }
            openTempFile();
        }
            break;
        case 3:
            finishFile();
            break;
        default:
            // Any other code, including 1, goes to the listener with null data.
            mListener.onResult(response, null);
            break;
        }
    }

    private void onFileData(byte[] data) {
        if (output != null) {
            try {
                output.write(data);
                // With fileSize 2048, frames totalling 1024 bytes give percent 1024*100/2048 = 50.
                received += data.length;
                // long arithmetic so large files do not overflow
                int percent = (int) (received * 100L / fileSize);
                LogUtils.d("wcs",("J PullCmd onReceiveFile " + percent + " " + received + " " + fileSize));
                // Only a changed percentage is reported, as result code 4 with the percent as
                // data.
                if (percent != lastPercent) {
                    mListener.onResult(4, percent);
                    lastPercent = percent;
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    output.close();
                } catch (IOException ignored) {
                }
                output = null;
                tempFile.delete();
            }
        }
    }
}
