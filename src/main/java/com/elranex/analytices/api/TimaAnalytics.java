/*
 * Gives the app one shared tracker object. getInstance(Context) builds it lazily with
 * double-checked locking, and the constructor creates the TrackerCore engine. Every start, stop,
 * log and update call goes straight to that engine with no extra checks. The no-argument
 * getInstance() only works after the Context version has run once. The static helpers conf() and
 * readAssets() do not touch the instance, and the constants list codes for Conf.dataSource.
 */
package com.elranex.analytices.api;

import android.content.Context;
import android.content.res.AssetManager;

import com.elranex.analytices.core.LogUtil2;
import com.elranex.analytices.core.StreamCloser;
import com.elranex.analytices.core.TrackerCore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TimaAnalytics {
    private static final String TAG = "TimaAnalytics";
    /**
     * Volatile so a thread passing the unsynchronized null check sees a fully constructed
     * instance.
     */
    private static volatile TimaAnalytics instance;
    private volatile TrackerCore engine;
    /**
     * Only the Context from the first successful call is used; later calls return the existing
     * instance and ignore their argument.
     */
    public static TimaAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (TimaAnalytics.class) {
                // Checked again under the lock so two threads that both saw null cannot each build
                // an engine.
                if (instance == null) {
                    instance = new TimaAnalytics(context);
                }
            }
        }

        return instance;
    }
    public static TimaAnalytics getInstance() {
        if (instance == null) {
            // Thrown instead of returning null when the Context overload has not yet created the
            // instance.
            throw new RuntimeException("For firt time, you should call getInstance(Context)");
        }
        return instance;
    }
    private TimaAnalytics(Context context) {
        engine = TrackerCore.create(context);
    }

    /**
     * 启动采集
     */
    public void start() {
        engine.start();
    }

    /**
     * 停止采集
     */
    public void stop() {
        engine.stop();
    }


    /**
     * 设置当前位置
     *
     * @param lat 纬度
     * @param lng 经度
     */
    public void updateLocation(Float lat, Float lng) {
        engine.updateLocation(lat, lng);
    }

    public Float getLat() {
        return engine.getLat();
    }

    public Float getLng() {
        return engine.getLng();
    }

    /**
     * 设置用户账号和信息
     */
    public void updateUserInfo(String account, String userinfo) {
        engine.updateUserInfo(account, userinfo);
    }

    public String getAccount() {
        return engine.getAccount();
    }

    public String getUserInfo() {
        return engine.getUserInfo();
    }

    /**
     * 为统计设置扩展字段
     */
    public void updateExtend(String extend) {
        engine.updateExtend(extend);
    }

    public String getExtend() {
        return engine.getExtend();
    }

    /**
     * 记录页面事件
     *
     * @param biz   业务事件的唯一业务标识
     */
    public void logPage(String biz, boolean start) {
        engine.logPage(biz, start);
    }

    /**
     * 统计具体事件
     *
     * @param biz 业务事件的唯一业务标识
     */
    public void logEvent(String biz) {
        engine.logEvent(biz);
    }

    /**
     * 统计具体事件
     *
     * @param biz  业务事件的唯一业务标识
     * @param tag  此事件的标识
     * @param data 其它信息
     */
    public void logEvent(String biz, String tag, String data) {
        engine.logEvent(biz, tag, data);
    }

    /**
     * Returns a fresh builder seeded from the current ConfigDefaults; settings change only when
     * apply() is called on it.
     */
    public static Conf conf() {
        return new Conf();
    }

    /**
     * Reads a whole asset file into memory through a 2048-byte buffer. It returns null instead of
     * throwing when opening or reading fails, for example on a missing file, so callers must check
     * the result.
     */
    public static byte[] readAssets(Context context, String assetsFile) {
        AssetManager am = context.getAssets();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int count;
        InputStream inputStream = null;
        byte[] ret = null;
        try {
            inputStream = am.open(assetsFile);
            while (true) {
                count = inputStream.read(buffer);
                // read() returns -1 only at end of stream; any other count, including 0, writes
                // just that many bytes.
                if (-1 == count) {
                    break;
                } else {
                    output.write(buffer, 0, count);
                }
            }
            ret = output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil2.e(TAG, "readAssets error:" + e.getMessage());
        } finally {
            // Runs whether or not reading succeeded, closing both the output and input streams.
            StreamCloser.close(output);
            StreamCloser.close(inputStream);
        }
        return ret;
    }


  /**
   * Codes for Conf.dataSource, whose comment says a data source may combine several codes.
   */
  public static final String DATA_SOURCE_A = "A";
  public static final String DATA_SOURCE_B = "B";
  public static final String DATA_SOURCE_R = "R";
  public static final String DATA_SOURCE_M = "M";
  public static final String DATA_SOURCE_W = "W";
  public static final String DATA_SOURCE_T = "T";
}
