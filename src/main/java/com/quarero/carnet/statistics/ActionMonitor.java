/*
 * Records app usage events as text lines in storage. Two template entries are kept, one filled by
 * init and one by initMain; each record call stamps its template with the time, clones it, fills
 * in the event details and passes the built text to a single background thread that writes through
 * StatisticsManager. init or initMain must run first, because they create the StatisticsManager
 * and set the Context, and writeLog drops events while no Context is set. Timed events store a
 * start time per event name in the template's timeMap, and the matching end call turns it into
 * elapsed seconds. release stops the upload service and shuts down the writer thread.
 */
package com.quarero.carnet.statistics;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.quarero.carnet.base.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActionMonitor {
    /**
     * A single thread runs writes in the order they are submitted. After release() shuts it down,
     * the next write creates a new one.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Created by whichever of init, initMain or getInstance runs first; later init calls reuse it
     * and only overwrite its fields.
     */
    private static ActionMonitor ourInstance;
    private final String TAG = "ActionMonitorTag";
    /**
     * Set by init and initMain; while it is null, writeLog discards every event.
     */
    private static Context appContext;
    private String timeFormat = "yyyy-MM-dd HH:mm:ss";
    private StatisticsManager statisticsManager;
    /**
     * Template for the non-Main methods: it holds the device fields from init and the timeMap of
     * pending duration starts, and record calls clone it so that per-event fields stay off it.
     */
    private StatisticsEntity statisticsEntity = new StatisticsEntity();
    /**
     * A second template, used only by the Main methods. It has its own timeMap, so Main and
     * non-Main durations never see each other's start times.
     */
    private StatisticsEntity statisticsEntityMain = new StatisticsEntity();
    /**
     * Formats epoch milliseconds with timeFormat in the default locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
    public static boolean IS_UPLOAD_ON = true;
    //初始化数据
    public static void init(Context context, String userName, DeviceType deviceType,
                            String apkVersion, String latitude, String longitude, String city, String province,
                            String mobileSeriesNo,
                            String deviceSeriesNo,
                            String identificationCode,
                            String solutionProvider,
                            String manufacturer,
                            String icChip) {

        // Each call replaces the StatisticsManager and overwrites the template fields, but it
        // keeps any pending timeMap entries.
        if (ourInstance == null) {
            ourInstance = new ActionMonitor();
        }
        appContext = context;
        ourInstance.statisticsManager = new StatisticsManager(context);

        // A null or empty userName leaves any earlier name in place; setStatisticsUserName can
        // still change it later.
        if (null != userName && !userName.equals("")) {
            ourInstance.statisticsEntity.setUserName(userName);
        }

        // Only mobileSeriesNo is turned from null or empty into ""; most other arguments below are
        // stored as given, including null.
        ourInstance.statisticsEntity.setMobileSeriesNo(TextUtils.isEmpty(mobileSeriesNo) ? "" : mobileSeriesNo);

        // Operator, brand and OS version come from the StatisticsManager created just above, so it
        // must exist before these lines run.
        ourInstance.statisticsEntity.setClientOper(ourInstance.statisticsManager.getClientOperator());
        ourInstance.statisticsEntity.setMobileBrand(ourInstance.statisticsManager.getClientBrand());
        ourInstance.statisticsEntity.setOsVersion(ourInstance.statisticsManager.getOsVersion());

        ourInstance.statisticsEntity.setDeviceSeriesNo(deviceSeriesNo);
        // A null deviceType is recorded as MOBILE_DEVICE.
        ourInstance.statisticsEntity.setDeviceType(deviceType == null ? DeviceType.MOBILE_DEVICE.toString() : deviceType.toString());
        ourInstance.statisticsEntity.setIdentificationCode(identificationCode);
        ourInstance.statisticsEntity.setSolutionProvider(solutionProvider);
        ourInstance.statisticsEntity.setManufacturer(manufacturer);
        ourInstance.statisticsEntity.setApkVersion(apkVersion == null ? "" : apkVersion);
        ourInstance.statisticsEntity.setLatitude(latitude);
        ourInstance.statisticsEntity.setLongitude(longitude);
        ourInstance.statisticsEntity.setProvince(province);
        ourInstance.statisticsEntity.setCity(city);
        ourInstance.statisticsEntity.setIcChip(icChip);
        ourInstance.statisticsEntity.setAppVersion(ourInstance.statisticsManager.getClientVersion());

        // The tag is 4G only when both codes match exactly; any other pair, including nulls, gets
        // an empty tag.
        if ("D018".equals(solutionProvider) && "M012".equals(manufacturer)) {
            ourInstance.statisticsEntity.setTag("4G");
        } else {
            ourInstance.statisticsEntity.setTag("");
        }
        // UploadService is started on every init; release is what stops it.
        context.startService(new Intent(context, UploadService.class));
    }

    public static void initMain(Context context, String userName,
                                DeviceType deviceType,
                                String latitude, String longitude, String city, String province,
                                String mobileSeriesNo) {
        // Follows the same flow as init but fills the Main template with fewer fields:
        // deviceSeriesNo is set to empty, and no tag, apk version or app version is set here.
        if (ourInstance == null) {
            ourInstance = new ActionMonitor();
        }
        appContext = context;
        ourInstance.statisticsManager = new StatisticsManager(context);

        if (null != userName && !userName.equals("")) {
            ourInstance.statisticsEntityMain.setUserName(userName);
        }

        ourInstance.statisticsEntityMain.setMobileSeriesNo(TextUtils.isEmpty(mobileSeriesNo) ? "" : mobileSeriesNo);

        ourInstance.statisticsEntityMain.setClientOper(ourInstance.statisticsManager.getClientOperator());
        ourInstance.statisticsEntityMain.setMobileBrand(ourInstance.statisticsManager.getClientBrand());
        ourInstance.statisticsEntityMain.setOsVersion(ourInstance.statisticsManager.getOsVersion());

        ourInstance.statisticsEntityMain.setDeviceSeriesNo("");
        ourInstance.statisticsEntityMain.setDeviceType(deviceType == null ? DeviceType.MOBILE_DEVICE.toString() : deviceType.toString());
        ourInstance.statisticsEntityMain.setLatitude(latitude);
        ourInstance.statisticsEntityMain.setLongitude(longitude);
        ourInstance.statisticsEntityMain.setProvince(province);
        ourInstance.statisticsEntityMain.setCity(city);
        context.startService(new Intent(context, UploadService.class));
    }

    private ActionMonitor() {
    }

    /**
     * Creates an empty instance if no init has run yet; it records nothing until init or initMain
     * supplies the Context.
     */
    public static ActionMonitor getInstance() {
        if (ourInstance == null) {
            ourInstance = new ActionMonitor();
        }
        return ourInstance;
    }

    public void setStatisticsUserName(String userName) {
        statisticsEntity.setUserName(userName);
    }

    public void setStatisticsUserNameMain(String userName) {
        statisticsEntityMain.setUserName(userName);
    }

    /**
     * 在后台线程写入日志（需要存储权限）
     */
    private void writeLog(final String content) {
        if (appContext == null) {
            return;
        }
        // release shuts the executor down, and replacing it here lets recording go on after
        // release.
        if (executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }

        // From Android M on, storage permissions are checked at run time; unless both read and
        // write are granted, the event is dropped and only a log line is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkReadExternalStorage = appContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int checkWriteExternalStorage = appContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ((checkReadExternalStorage == PackageManager.PERMISSION_GRANTED) && (checkWriteExternalStorage == PackageManager.PERMISSION_GRANTED)) {
                // The task reads the statisticsManager field when it runs, so queued writes use
                // whatever manager the latest init set.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        statisticsManager.write(appContext.getPackageName(), content);
                    }
                });
            } else {
                Logger.log(TAG + ":" + appContext.getString(R.string.no_permission));
            }
        } else {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    statisticsManager.write(appContext.getPackageName(), content);
                }
            });
        }
    }

    /**
     * 记录APP运行的事件监控
     */
    public void recordActionMonitor(ActionEvent eventType) {
        // Defaults to success true and an empty goods code.
        this.recordActionMonitor(eventType, true,"");
    }

    /**
     * 记录APP运行的事件监控
     */
    public void recordActionMonitor(ActionEvent eventType, boolean successflag) {
        this.recordActionMonitor(eventType, successflag,"");
    }
    /**
     * 记录APP运行的事件监控
     */
    public void recordActionMonitor(ActionEvent eventType, boolean successflag,String goodsCode) {
        // The time is set on the shared template before cloning, so the clone carries this event's
        // time.
        long now = System.currentTimeMillis();
        statisticsEntity.setStartTimeLong(now);
        statisticsEntity.setEventTime(String.valueOf(sdf.format(now)));

        // Cloning keeps the event type, success flag and goods code off the template; if the clone
        // is null, the event is skipped.
        StatisticsEntity entity = (StatisticsEntity) statisticsEntity.clone();
        if (entity != null) {
            entity.setSuccessflag(successflag);
            entity.setEventType(eventType.toString());
            // Single events are written with action in and an empty duration.
            entity.setAction(ActionType.in.toString());
            entity.setTimeConsuming("");
            entity.setGoodsCode(goodsCode);
            // The text is built now, so later changes to the template cannot alter this event.
            writeLog(entity.constructAction());
        }
    }

    public void recordActionMonitorMain(ActionEvent eventType) {
        // Main events carry no goods code.
        this.recordActionMonitorMain(eventType, true);
    }

    public void recordActionMonitorMain(ActionEvent eventType, boolean successflag) {
        long now = System.currentTimeMillis();
        statisticsEntityMain.setStartTimeLong(now);
        statisticsEntityMain.setEventTime(sdf.format(now));

        StatisticsEntity entity = (StatisticsEntity) statisticsEntityMain.clone();
        if (entity != null) {
            entity.setSuccessflag(successflag);
            entity.setEventType(eventType.toString());
            entity.setAction(ActionType.in.toString());
            entity.setTimeConsuming("");
            writeLog(entity.constructAction());
        }
    }

    public void startDurationStatistics(ActionEvent eventType) {
       // Stores the start under the event's name; a second start for the same event overwrites the
       // first, so only the latest start is measured.
       statisticsEntity.timeMap.put(eventType.toString(), System.currentTimeMillis());
    }

    public void startDurationStatistics(ActionEvent eventType,String goodsCode) {
       statisticsEntity.timeMap.put(eventType.toString(), System.currentTimeMillis());
    }

    public void startDurationStatisticsMain(ActionEvent eventType) {
       statisticsEntityMain.timeMap.put(eventType.toString(), System.currentTimeMillis());
    }

    public void endDurationStatistics(ActionEvent eventType) {
       this.endDurationStatistics(eventType,"");
    }
    public void endDurationStatistics(ActionEvent eventType,String goodsCode) {
        // Stays 0 when no start is stored for this event.
        long startTime = 0;
        if (statisticsEntity.timeMap.size() > 0) {
            Iterator it = statisticsEntity.timeMap.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                // The loop breaks right after remove, so the iterator is never advanced once the
                // map has changed.
                if (key.equals(eventType.toString())) {
                    startTime = statisticsEntity.timeMap.get(key);
                    statisticsEntity.timeMap.remove(eventType.toString());
                    break;
                }
            }
        }

        long now = System.currentTimeMillis();

        // Event time and duration are set on the shared template, not the clone, and stay there
        // until a later call overwrites them.
        statisticsEntity.setEventTime(String.valueOf(sdf.format(startTime)));
        // Integer division truncates to whole seconds: a start 2500 ms before now gives "2".
        statisticsEntity.setTimeConsuming(String.valueOf((now - startTime) / 1000));

        StatisticsEntity entity = (StatisticsEntity) statisticsEntity.clone();
        if (entity != null) {
            entity.setEventType(eventType.toString());
            entity.setSuccessflag(true);
            // End entries are always written with action out and success true.
            entity.setAction(ActionType.out.toString());
            entity.setGoodsCode(goodsCode);
            writeLog(entity.constructAction());
        }

    }

    public void endDurationStatisticsMain(ActionEvent eventType) {
        long startTime = 0;
        if (statisticsEntityMain.timeMap.size() > 0) {
            Iterator it = statisticsEntityMain.timeMap.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                if (key.equals(eventType.toString())) {
                    startTime = statisticsEntityMain.timeMap.get(key);
                    statisticsEntityMain.timeMap.remove(eventType.toString());
                    break;
                }
            }
        }

        long now = System.currentTimeMillis();

        statisticsEntityMain.setEventTime(String.valueOf(sdf.format(startTime)));

        // Without a matching start, the duration is written as "0" instead of being computed from
        // a zero start.
        if (startTime == 0) {
            statisticsEntityMain.setTimeConsuming("0");
        } else {
            statisticsEntityMain.setTimeConsuming(String.valueOf((now - startTime) / 1000));
        }
        StatisticsEntity entity = (StatisticsEntity) statisticsEntityMain.clone();
        if (entity != null) {
            entity.setEventType(eventType.toString());
            entity.setSuccessflag(true);
            entity.setAction(ActionType.out.toString());
            writeLog(entity.constructAction());
        }
    }

    public void setLocation(String longitude,
                            String latitude,
                            String province,
                            String city) {
        // Updates only the template; events already recorded keep the location that was in their
        // built text.
        statisticsEntity.setLongitude(longitude);
        statisticsEntity.setLatitude(latitude);
        statisticsEntity.setProvince(province);
        statisticsEntity.setCity(city);
    }

    public void setLocationMain(String longitude,
                                String latitude,
                                String province,
                                String city) {
        statisticsEntityMain.setLongitude(longitude);
        statisticsEntityMain.setLatitude(latitude);
        statisticsEntityMain.setProvince(province);
        statisticsEntityMain.setCity(city);
    }


    public boolean  logExist(Context context){
        // Checks the per-package folder under CARNET_SD_FOLDER/logs.
        String folderPath = StatisticsConfig.CARNET_SD_FOLDER + "logs/" + context.getPackageName();
        File file = new File(folderPath);
        if(file.exists()){
            File[] files = file.listFiles();
            // listFiles returns null for a missing or unreadable directory, so such cases, like an
            // empty folder, give false.
            if(files != null && files.length > 0){
                return true;
            }
        }
        return false;
    }

    /**
     * 退出应用
     */
    public void release(Context ctx) {
        // Stops UploadService, then shuts down the writer; writes already queued still run, and
        // the next writeLog creates a fresh executor.
        ctx.stopService(new Intent(ctx, UploadService.class));
        if (executorService != null) {
            if (!executorService.isShutdown()) {
                executorService.shutdown();
            }
        }
    }



}
