/*
 * Reads raw device replies and sets status on the response object; for file listings it also
 * builds the entry list with download and thumbnail URLs. Each decoder returns without change when
 * the response is null or its rawString is empty, leaving status as it was. Otherwise status
 * becomes TIMA_ERROR_OK or TIMA_ERROR_UNKNOWN, which Adapter then maps to success or failure.
 */
package com.quarero.app.dr.rm_xj.device.adapter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.app.dr.rm_xj.device.DeviceKit;
import com.quarero.app.dr.rm_xj.device.TimaErrorCode;
import com.quarero.app.dr.rm_xj.device.beans.ResponseBean;
import com.quarero.app.dr.rm_xj.device.beans.TimaFileListResponse;
import com.quarero.app.dr.rm_xj.device.beans.TimaResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResponseDecoder {

    /**
     * Only a result field whose string value equals "true" gives true; a missing field, unparsable
     * text or any other value gives false.
     */
    private static boolean isResultTrue(String rawString) {
        boolean bool = false;
        try {
            JSONObject json = new JSONObject(rawString);
            if (json.has("result")) {
                String result = json.getString("result");
                bool = result.equals("true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bool;
    }

    public static void res4CheckDevice(TimaResponse response) {
        if (response == null) {
            return;
        }
        if (TextUtils.isEmpty(response.rawString)) {
            return;
        }

        ResponseBean.CameraMediaInfo cmi = null;
        Gson gson = new GsonBuilder().create();
        try {
            cmi = gson.fromJson(response.rawString, ResponseBean.CameraMediaInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only whether the text parses into CameraMediaInfo is checked; its fields are not read.
        if (cmi == null) {
            response.status = TimaErrorCode.TIMA_ERROR_UNKNOWN;
        } else {
            response.status = TimaErrorCode.TIMA_ERROR_OK;
        }
    }

    public static void res4DeleteFile(TimaResponse response) {
        if (response == null) {
            return;
        }
        if (TextUtils.isEmpty(response.rawString)) {
            return;
        }

        boolean bResult = isResultTrue(response.rawString);
        if (bResult) {
            response.status = TimaErrorCode.TIMA_ERROR_OK;
        } else {
            response.status = TimaErrorCode.TIMA_ERROR_UNKNOWN;
        }
    }

    public static void res4GetFileList(TimaResponse response) {
        if (response == null) {
            return;
        }

        if (TextUtils.isEmpty(response.rawString)) {
            return;
        }

        String rawString = response.rawString;
        // The cast requires the caller to pass a TimaFileListResponse, as Adapter does for file
        // lists.
        TimaFileListResponse fileListResponse = (TimaFileListResponse) response;

        // Reset before parsing, so a failed parse leaves an empty list instead of earlier entries.
        fileListResponse.mFileList = new ArrayList<TimaFileListResponse.FileInfo>();

        ResponseBean.FileList fileList = null;
        Gson gson = new GsonBuilder().create();
        try {
            fileList = gson.fromJson(rawString, ResponseBean.FileList.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (fileList == null) {
            response.status = TimaErrorCode.TIMA_ERROR_UNKNOWN;
        } else {
            for (ResponseBean.RawFileInfo rawFileInfo : fileList.list) {
                TimaFileListResponse.FileInfo fileInfo = fileListResponse.getFileInfo();
                fileInfo.name = rawFileInfo.name;
                fileInfo.size = rawFileInfo.size;
                fileInfo.path = rawFileInfo.path;
                // TimaUtil turns timeCode into text in the form "yyyy-MM-dd HH:mm:ss".
                fileInfo.time = TimaUtil.formatDateString(rawFileInfo.timeCode, "yyyy-MM-dd HH:mm:ss");
                String cmdPrefix = DeviceKit.getCommandHttpPrefix();
                fileInfo.url = cmdPrefix + rawFileInfo.path;
                // For path /a.mp4 the thumbnail URL is the prefix followed by
                // /GetThumbnail{"path": "/a.mp4"}, with no JSON escaping of the path.
                fileInfo.thumbUrl = cmdPrefix + ("/GetThumbnail{\"path\": \"" + rawFileInfo.path + "\"}");
                fileListResponse.mFileList.add(fileInfo);
            }
            response.status = TimaErrorCode.TIMA_ERROR_OK;
        }
    }

}
