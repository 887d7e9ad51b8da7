/*
 * Callback base with empty defaults, so callers override only the FFmpeg events they need.
 */
package com.quarero.lib.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart(){}
    public void onProgress(String msg){}
    public void onFailure(String msg){}
    public void onSuccess(String msg){}
    public void onFinish(){}
}
