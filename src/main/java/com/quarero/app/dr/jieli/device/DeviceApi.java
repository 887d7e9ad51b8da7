/*
 * Sends commands to the recorder device and fetches its media list. The command methods each build
 * a DeviceRequest with createPUT or createGET, a topic and parameters, and return
 * DeviceMinaEngine.getInstance().action(request, callback). getFileList instead starts a worker
 * thread that asks the device to forward the media list, downloads the JSON from the device's HTTP
 * server on port 8080 through fetchUrlContent, parses it with the shared Gson, filters it by type
 * and reports through FileListCallback. The static fileListThread field allows only one listing at
 * a time.
 */
package com.quarero.app.dr.jieli.device;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.app.dr.jieli.device.beans.DeviceRequest;
import com.quarero.app.dr.jieli.device.beans.DeviceResponse;
import com.quarero.app.dr.jieli.device.beans.FileList;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/**
 * 设备的API
 */
public class DeviceApi {
    /**
     * Shared by the getFileList worker and getGson callers; a Gson instance holds no per-call
     * state, so one instance serves every parse.
     */
    private static Gson gson = new GsonBuilder().create();

    /**
     * Returns the body text fetched from the device's HTTP server for path, or null when path is
     * null or the fetch fails.
     */
    public static String requestDevicePath(String path) {
        return fetchUrlContent(path);
    }

    // region 应用接入
    public static DeviceResponse appAccess(ApiCallback callback) {
        // Sends PUT APP_ACCESS with type "0" and ver "1.0"; as with the other command methods,
        // response and callback handling are left to DeviceMinaEngine.action.
        DeviceRequest request = DeviceRequest.createPUT("APP_ACCESS")
                .param("type", "0")
                .param("ver", "1.0");

        return DeviceMinaEngine.getInstance().action(request, callback);
    }
    // endregion

    /**
     * 设置WiFi相关设置
     */
    public static DeviceResponse setWiFi(String ssid, String pwd, ApiCallback callback) {
        DeviceRequest request = DeviceRequest.createPUT("AP_SSID_INFO")
                .param("ssid", ssid)
                .param("pwd", pwd)
                .param("status", "1");
        return DeviceMinaEngine.getInstance().action(request, callback);
    }

    /**
     * 设置设备时间
     */
    public static DeviceResponse setDeviceTime(ApiCallback callback) {
        // Formats the phone's current time in its default time zone as 14 digits, year down to
        // seconds; Locale.US keeps the digits ASCII whatever the default locale is.
        String dateStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        DeviceRequest request = DeviceRequest.createPUT("DATE_TIME").param("date", dateStr);
        return DeviceMinaEngine.getInstance().action(request, callback);
    }

    // region 视频设置

    /**
     * 视频录像水印 开启/关闭
     *
     * @param enable 设置值：0 不打开，1 打开
     */
    public static DeviceResponse setWaterMark(String enable, ApiCallback callback) {
        DeviceRequest request = DeviceRequest.createPUT("VIDEO_DATE").param("dat", enable);
        return DeviceMinaEngine.getInstance().action(request, callback);
    }

    /**
     * 录音 开启/关闭
     *
     * @param enable 设置值：0 不打开，1 打开
     */
    public static DeviceResponse setSoundIndicator(String enable, ApiCallback callback) {
        DeviceRequest request = DeviceRequest.createPUT("VIDEO_MIC").param("mic", enable);
        return DeviceMinaEngine.getInstance().action(request, callback);
    }

    /**
     * 停车监控的开启/关闭
     *
     * @param enable 设置值：0 不打开，1 打开，2 休眠
     */
    public static DeviceResponse setParkingMode(String enable, ApiCallback callback) {
        DeviceRequest request = DeviceRequest.createPUT("VIDEO_PAR_CAR").param("par", enable);
        return DeviceMinaEngine.getInstance().action(request, callback);
    }

    public static DeviceResponse getRecordStatus(ApiCallback callback) {
        // A GET on VIDEO_CTRL reads the recording state; startRecord and stopRecord PUT the same
        // topic with status "1" or "0".
        return DeviceMinaEngine.getInstance().action(DeviceRequest.createGET("VIDEO_CTRL"), callback);
    }

    /**
     * 录像分辨率
     *
     * @param type "0": 1920*1080, "1": 1280*720, "2": 640*480
     */
    public static DeviceResponse setVideoResolution(String type, ApiCallback callback) {
        // The initial values double as the fallback: "1" gives 1280x720, but "5" matches no case
        // and sends 1920x1080; a null type throws NullPointerException at the switch.
        String width = "1920";
        String height = "1080";
        switch (type) {
            case "0":
                width = "1920";
                height = "1080";
                break;
            case "1":
                width = "1280";
                height = "720";
                break;
            case "2":
                width = "640";
                height = "480";
                break;
        }

        DeviceRequest request = DeviceRequest.createPUT("VIDEO_PARAM")
                .param("w", width)
                .param("h", height)
                .param("format", "1")
                .param("fps", "30");
        return DeviceMinaEngine.getInstance().action(request, callback);
    }


    /**
     * 调用该接口，指示设备执行开始录像的动作。
     * 执行后设备会回到视频界面，并开始录像
     */
    public static DeviceResponse startRecord(ApiCallback callback) {
        return DeviceMinaEngine.getInstance().action(DeviceRequest.createPUT("VIDEO_CTRL").param("status", "1"), callback);
    }

    /**
     * 调用该接口，指示设备执行停止录像的动作
     */
    public static DeviceResponse stopRecord(ApiCallback callback) {
        return DeviceMinaEngine.getInstance().action(DeviceRequest.createPUT("VIDEO_CTRL").param("status", "0"), callback);
    }
    // endregion

    // region 照片设置


    /**
     * 照片分辨率
     *
     * @param type 设置值：
     *             1：8M（3264x2448）
     */
    public static DeviceResponse setPhotoResolution(String type, ApiCallback callback) {
        DeviceRequest request = DeviceRequest.createPUT("PHOTO_RESO").param("res", type);
        return DeviceMinaEngine.getInstance().action(request, callback);
    }

    /**
     * 拍照
     */
    public static DeviceResponse startShoot(ApiCallback callback) {
        // PHOTO_CTRL is sent with no parameters.
        DeviceRequest request = DeviceRequest.createPUT("PHOTO_CTRL");
        return DeviceMinaEngine.getInstance().action(request, callback);
    }
    // endregion

    public static DeviceResponse setBootSound(String enable, ApiCallback callback) {
        DeviceRequest request = DeviceRequest.createPUT("BOARD_VOICE").param("bvo", enable);
        return DeviceMinaEngine.getInstance().action(request, callback);
    }

    /**
     * 格式化SD卡
     */
    public static DeviceResponse formatSDCard(ApiCallback callback) {
        return DeviceMinaEngine.getInstance().action(DeviceRequest.createPUT("FORMAT"), callback);
    }


    /**
     * 恢复出厂设置
     */
    public static DeviceResponse factoryReset(ApiCallback callback) {
        return DeviceMinaEngine.getInstance().action(DeviceRequest.createPUT("RESET"), callback);
    }

    /**
     * Receives getFileList results; both methods run on the worker thread, except the busy
     * failure, which is reported on the calling thread.
     */
    public interface FileListCallback {
        void onSuccess(List<FileList.FileInfo> fileList);

        void onFailed(String msg);
    }

    /**
     * Non-null while a listing runs; getFileList refuses new requests until the worker's finally
     * block clears it.
     */
    private static Thread fileListThread;

    /**
     * Returns the thread it stored, so a caller can assign and use it in one expression; passing
     * null marks the listing as finished.
     */
    public static Thread setFileListThread(Thread f) {
        fileListThread = f;
        return fileListThread;
    }

    public static synchronized void getFileList(int filterType, final FileListCallback callback) {
        // A second call while a listing runs fails at once with a busy message and starts no
        // thread.
        if (fileListThread != null) {
            callback.onFailed("设备忙，请稍后再试！");
            return;
        }

        fileListThread = new Thread() {
            @Override
            public void run() {
                try {
                List<FileList.FileInfo> dataList = new ArrayList<>();
                boolean dataReady = false;
                // The sync callback lets the worker read the device's reply straight from the
                // return value; that reply carries the path the list can be downloaded from.
                DeviceResponse action = DeviceMinaEngine.getInstance().action(DeviceRequest.createPUT("FORWARD_MEDIA_FILES_LIST").param("type", "1"), ApiCallback.sync());
                if (action.isOK()) {
                    // From here path holds the downloaded JSON text, not a path.
                    String path = requestDevicePath(action.param("path"));
                    LogUtils.d("DeviceApi", "getFileList->FORWARD:" + path);
                    // A failed download or parse leaves dataList empty but still sets dataReady,
                    // so the caller gets onSuccess with an empty list rather than onFailed.
                    if (path != null) {
                        try {
                            FileList fileList = getGson().fromJson(path, FileList.class);
                            dataList.addAll(fileList.file_list);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    dataReady = true;
                }

                if (dataReady) {
                    List<FileList.FileInfo> resultList = new ArrayList<>();
                    // filterType 1 keeps event videos, 0 keeps non-event videos and 3 keeps
                    // everything that is not a video; any other value matches no case, so, for
                    // example, 2 returns an empty list even when the device has files.
                    switch (filterType) {
                        case 1: // 事件文件
                            for (FileList.FileInfo info : dataList) {
                                if (info.isVideo() && info.isEvent()) {
                                    resultList.add(info);
                                }
                            }
                            break;
                        case 0: // 普通文件
                            for (FileList.FileInfo info : dataList) {
                                if (info.isVideo() && !info.isEvent()) {
                                    resultList.add(info);
                                }
                            }
                            break;
                        case 3: // 照片
                            for (FileList.FileInfo info : dataList) {
                                if (!info.isVideo()) {
                                    resultList.add(info);
                                }
                            }
                            break;
                    }

                    dataList = resultList;

                    callback.onSuccess(dataList);

                } else {
                    // Reached only when the device's reply is not OK.
                    callback.onFailed("Can't get file list");
                }

                } finally {
                    // Reached however the block above ends, so the field is always cleared.
                    setFileListThread(null);
                }
            }
        };

        fileListThread.start();
    }

    public static DeviceResponse deleteFile(int deleteType, String filePath, ApiCallback callback) {
        // Only filePath is sent, as the path_0 parameter.
        DeviceRequest request = DeviceRequest.createPUT("FILES_DELETE").param("path_0", filePath);
        return DeviceMinaEngine.getInstance().action(request, callback);
    }

    // region 工具方法
    public static Gson getGson() {
        return gson;
    }

    private static String fetchUrlContent(String path) {
        String result = null;
        String urlStr = path == null ? null : "http://" + DeviceKit.deviceIP + ":8080/" + path;

        if (path != null) {
            try {
                URL url = new URL(urlStr);
                // Reads the whole body with the platform default charset; an IOException is
                // printed and leaves result null.
                result = IOUtils.toString(url, Charset.defaultCharset());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }
    // endregion
}
