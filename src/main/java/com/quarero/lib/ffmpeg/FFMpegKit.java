/*
 * Runs FFmpeg command arrays through mobile-ffmpeg, either asynchronously with events sent to an
 * ExecuteBinaryResponseHandler or blocking with the raw return code. In the async path onStart
 * fires on the calling thread first, log text streams to onProgress, and the execute callback
 * reports success or failure and then onFinish.
 */
package com.quarero.lib.ffmpeg;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

public class FFMpegKit {
    private static final String TAG = "FFMpegKit";

    public static long execute(String[] cmd,final ExecuteBinaryResponseHandler handler){
        handler.onStart();
        long id= -1;
        try {
            // Log text can arrive in fragments, which are buffered until one ends in a newline or
            // carriage return; "frame=" then " 12\n" give one onProgress("frame= 12\n").
            Config.enableLogCallback(new LogCallback() {
                StringBuilder stringBuilder = new StringBuilder();
                @Override
                public void apply(LogMessage message) {
                    String msg = message.getText();
                    stringBuilder.append(msg);
                    if(msg.endsWith("\n") || msg.endsWith("\r")){
                        handler.onProgress(stringBuilder.toString());
                        stringBuilder.setLength(0);
                    }

                }
            });
            // Returns the execution id at once; Flide later passes this id to FFmpeg.cancel.
            id =   FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    // onFinish follows either outcome.
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        handler.onSuccess("OK");
                    } else {
                        handler.onFailure("Failed:" + returnCode);
                    }
                    handler.onFinish();
                }
            });
        } catch (Exception e) {
            // If starting fails, onFailure is called directly but onFinish is not, and -1 is
            // returned.
            Log.d(TAG, "Error exec ffmpg:" + e.getMessage());
            handler.onFailure("Failed:" + e.getMessage());
        }
        return id;
    }

    /**
     * Blocking variant: returns FFmpeg's return code, or -1 if the call throws.
     */
    public static long execute(String[] cmd){
        long returnCode= -1;
        try {
            returnCode = FFmpeg.execute(cmd);
        } catch (Exception e) {
            Log.d(TAG, "Error exec ffmpg:" + e.getMessage());
        }
        return returnCode;
    }
}
