/*
 * Runs device commands over HTTP and turns each result into one listener call. Each command method
 * creates an empty response of the right kind, asks RequestEncoder for the command string, appends
 * it to DeviceKit's command prefix and hands both to DeviceHttpEngine. On success the matching
 * ResponseDecoder method sets status from the raw text, and onRequestSuccess then chooses
 * onSuccess or onFailure. Transport failures go through onRequestFailure as a network error. A
 * null listener makes every report a no-op.
 */
package com.quarero.app.dr.rm_xj.device.adapter;

import com.quarero.app.dr.rm_xj.device.DeviceHttpEngine;
import com.quarero.app.dr.rm_xj.device.DeviceKit;
import com.quarero.app.dr.rm_xj.device.ICallbackListener;
import com.quarero.app.dr.rm_xj.device.TimaErrorCode;
import com.quarero.app.dr.rm_xj.device.beans.TimaFileListResponse;
import com.quarero.app.dr.rm_xj.device.beans.TimaGeneralResponse;
import com.quarero.app.dr.rm_xj.device.beans.TimaResponse;

import java.text.SimpleDateFormat;

public class Adapter {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * @param mediaType 0 -> mediaType equals 3
     *                  1 -> mediaType equals 5
     *                  3 -> mediaType equals 1
     */
    public static void adap4DeleteFile(int mediaType, String filePath, final ICallbackListener listener) {
        TimaResponse resResponse = Adapter.getResponse(Adapter.RESPONSE_TYPE.RESPONSE_TYPE_GENERAL);
        final Object reqRequest = RequestEncoder.req4DeleteFile(mediaType, filePath);
        // A null command string stops here: the listener gets TIMA_ERROR_CMD_NOT_EXIST and nothing
        // is sent.
        if (reqRequest == null) {
            onRequestNotExist(listener);
            return ;
        }

        Adapter.doRequest(DeviceKit.getCommandHttpPrefix() + reqRequest, resResponse, new ICallbackListener() {
            @Override
            public void onSuccess(TimaResponse response) {
                // Decoding must come first because onRequestSuccess reads the status it sets.
                ResponseDecoder.res4DeleteFile(response);
                onRequestSuccess(response, listener);
            }

            @Override
            public void onFailure(int value, String message) {
                onRequestFailure(value, message, listener);
            }
        });
    }

    /**
     * @param type 0 -> mediaType equals 3
     *             1 -> mediaType equals 5
     *             3 -> mediaType equals 1
     */
    public static void adap4GetFileList(final int type, final ICallbackListener listener) {
        TimaResponse resResponse = Adapter.getResponse(Adapter.RESPONSE_TYPE.RESPONSE_TYPE_FILE_LIST);
        final Object reqRequest = RequestEncoder.req4GetFileList(type);
        if (reqRequest == null) {
            onRequestNotExist(listener);
            return;
        }

        Adapter.doRequest(DeviceKit.getCommandHttpPrefix() + reqRequest, resResponse, new ICallbackListener() {
            @Override
            public void onSuccess(TimaResponse response) {
                // Stores the caller's type code (0, 1 or 3), not the device mediaType, so the
                // listener can tell which list it received.
                response.type = type;
                ResponseDecoder.res4GetFileList(response);
                onRequestSuccess(response, listener);
            }

            @Override
            public void onFailure(int value, String message) {
                onRequestFailure(value, message, listener);
            }
        });
    }

    public static void checkDevice(final ICallbackListener listener) {
        TimaResponse resResponse = Adapter.getResponse(Adapter.RESPONSE_TYPE.RESPONSE_TYPE_GENERAL);
        final Object reqRequest = RequestEncoder.req4CheckDevice();
        if (reqRequest == null) {
            onRequestNotExist(listener);
            return;
        }

        Adapter.doRequest(DeviceKit.getCommandHttpPrefix() + reqRequest, resResponse, new ICallbackListener() {
            @Override
            public void onSuccess(TimaResponse response) {
                ResponseDecoder.res4CheckDevice(response);
                onRequestSuccess(response, listener);
            }

            @Override
            public void onFailure(int value, String message) {
                onRequestFailure(value, message, listener);
            }
        });
    }

    public static void doRequest(Object reqData, TimaResponse resRes, ICallbackListener listener) {
        DeviceHttpEngine.doSyncRequest(reqData, resRes, listener);
    }

    /**
     * Each call returns a new object, so requests never share a response; the switch covers both
     * enum values.
     */
    public static TimaResponse getResponse(RESPONSE_TYPE type) {
        TimaResponse response = null;
        switch (type) {
            case RESPONSE_TYPE_GENERAL:
                response = new TimaGeneralResponse();
                break;
            case RESPONSE_TYPE_FILE_LIST:
                response = new TimaFileListResponse();
                break;
        }
        return response;
    }

    public static void onRequestFailure(int value, String message, ICallbackListener listener) {
        if (listener == null) {
            return;
        }
        // The engine's code and message are dropped, so every transport failure reaches the
        // listener as TIMA_ERROR_NETWORK_ERROR with a fixed text.
        listener.onFailure(TimaErrorCode.TIMA_ERROR_NETWORK_ERROR, "[Error] Network error.");
    }

    public static void onRequestNotExist(ICallbackListener listener) {
        if (listener == null) {
            return;
        }
        listener.onFailure(TimaErrorCode.TIMA_ERROR_CMD_NOT_EXIST, "[Error] Command not exist.");
    }

    public static void onRequestSuccess(TimaResponse response, ICallbackListener listener) {
        if (listener == null) {
            return;
        }
        // A non-OK status set by the decoder turns success into failure. The code passed is
        // response.value and the status goes into the message, so status -1 gives "[Error] Command
        // execute fail - -1".
        if (response.status != TimaErrorCode.TIMA_ERROR_OK) {
            listener.onFailure(response.value,"[Error] Command execute fail - " + response.status);
        } else {
            listener.onSuccess(response);
        }
    }

    /**
     * Chooses which response class getResponse creates: a plain status response for commands, or a
     * file list for listings.
     */
    public enum RESPONSE_TYPE {
        RESPONSE_TYPE_GENERAL,
        RESPONSE_TYPE_FILE_LIST
    }

}
