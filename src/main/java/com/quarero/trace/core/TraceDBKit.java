/*
 * Static front end over one shared DBHelper. init creates the helper, and every other method calls
 * checkInitialized first, so each throws until init has run. Recording goes startTrace, then
 * repeated addLoc with the returned id, then stopTrace, which reads all points back and stores
 * distance, duration and average speed. delTrace removes the points before the trace row. The
 * time-range listLoc resamples points to a fixed step. Other methods pass straight through to the
 * helper.
 */
package com.quarero.trace.core;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  轨迹数据库管理包装类
 */

public class TraceDBKit {
    private static final String TAG = "TraceDBKit";
    /**
     * The file name and version go to DBHelper; a higher version only triggers its logging
     * onUpgrade.
     */
    private static final String DB_NAME = "trace_1.db";
    private static final int DB_VERSION = 1;

    /**
     * Null until init runs; calling init again replaces the helper with a new one.
     */
    private static DBHelper helper = null;

    /**
     * 初始化数据库
     * @param context
     */
    public static void init(Context context) {
        helper = new DBHelper(context, DB_NAME, DB_VERSION);
    }

    /**
     * 开启轨迹
     * @return 返回新增轨迹编号
     */
    public synchronized static long startTrace() {
        // Returns the new trace id, or -1 if the insert failed.
        checkInitialized();
        return helper.addTrace();
    }

    /**
     * 结束轨迹
     * @param traceId
     */
    public synchronized static void stopTrace(long traceId) {
        checkInitialized();
        // -1 is the id a failed startTrace returns, so nothing is written for it.
        if (traceId != -1) {
            float speed = 0, distance = 0;
            long duration = 0;
            List<TraceLoc> locs = listLoc(traceId);
            if (locs.size() > 0) {
                LatLng currentPos, lastPos = null;
                for (TraceLoc loc: locs) {
                    speed += loc.speed;
                    currentPos = new LatLng(loc.lat, loc.lng);
                    if (lastPos != null) {
                        // Sums the straight-line distances, in meters, between consecutive points
                        // in query order; for three points 100 m and 50 m apart, distance is 150.
                        distance += AMapUtils.calculateLineDistance(lastPos, currentPos);
                    }
                    lastPos = currentPos;
                }
                if (locs.size() > 1) {
                    // Elapsed time from the first point to the last, clamped at 0; with a single
                    // point, duration stays 0.
                    duration =  locs.get(locs.size() - 1).time - locs.get(0).time;
                    duration = duration < 0 ? 0 : duration;
                }
                // Integer division drops partial seconds: 150 m over 30500 ms gives 30 s and a
                // speed of 5.0, and under one second the speed is 0.
                long seconds = duration / 1000;
                speed = seconds > 0 ? distance / seconds : 0;
            }

            Log.d(TAG, "stopTrace:" + traceId + ", speed:" +speed +", ditance:" + distance + ", duration:" + duration);
            // stop_time is the current clock time, not the time of the last point.
            helper.updateTrace(traceId, System.currentTimeMillis(), speed, distance, duration, true);
        }
    }

    /**
     * 删除轨迹
     * @param traceId
     */
    public static int delTrace(long traceId) {
        checkInitialized();
        // Points are deleted before the trace row, and the number removed is only logged.
        Log.d(TAG, "delTrace, rowLoc:" + helper.delLocByTraceId(traceId));
        int rowTrace = helper.delTrace(traceId);
        Log.d(TAG, "delTrace, rowTrace:" + rowTrace);
        return rowTrace;
    }

    public static void updateTraceAddress(long traceId, String sAddr, String eAddr) {
        checkInitialized();
        // A null argument leaves that address unchanged, so either address can be set alone.
        if (sAddr != null) {
            helper.updateTraceSAddress(traceId, sAddr);
        }
        if (eAddr != null) {
            helper.updateTraceEAddress(traceId, eAddr);
        }
    }

    public static void nameTrace(long traceId, String name) {
        checkInitialized();
        helper.nameTrace(traceId, name);
    }

    /**
     * 增加位置
     * @param traceId 轨迹编号
     * @param loc 位置信息
     */
    public static void addLoc(long traceId, TraceLoc loc) {
        checkInitialized();
        helper.addLoc(traceId, loc);
    }

    /**
     * 删除位置
     * @param id 位置编号
     */
    public static void delLoc(long id) {
        checkInitialized();
        helper.delLoc(id);
    }

    /**
     * 列出轨迹位置
     * @param traceId 轨迹编号
     * @return 位置列表
     */
    public static List<TraceLoc> listLoc(long traceId) {
        checkInitialized();
        return helper.listLoc(traceId);
    }

    /**
     * 查找位置
     * @param start 一段时间范围内位置匹配
     * @param stop
     * @param precision 精度
     * @return 位置列表
     */
    public static List<TraceLoc> listLoc(long start, long stop, long precision) {
        // For each step from start to stop, adds the stored point closest in time, so the same
        // point can appear several times. For example, start 0, stop 2000 and precision 1000 check
        // the times 0, 1000 and 2000 and give three entries. On a tie, the point earlier in the
        // list wins. precision must be greater than zero, or time never advances. The result is
        // empty when no point falls in the range.
        checkInitialized();
        List<TraceLoc> out = new ArrayList<>();
        List<TraceLoc> locs = helper.listLoc(start, stop);
        if (locs.size() > 0) {
            TraceLoc matchItem;
            for (long time = start; time <= stop; time += precision) {
                matchItem = locs.get(0);
                for (TraceLoc loc: locs) {
                    long d1 = Math.abs(matchItem.time - time);
                    long d2 = Math.abs(loc.time - time);
                    if (d2 < d1) {
                        matchItem = loc;
                    }
                }
                out.add(matchItem);
            }
        }
        return out;
    }

    /**
     * 取轨迹头尾位置
     * @param traceId
     */
    public static List<TraceLoc> headLocs(long traceId) {
        // Returns null, not an empty list, when the trace has no points.
        checkInitialized();
        return helper.headLocs(traceId);
    }

    /**
     * 查找轨迹
     * @param traceId 轨迹编号
     * @return 轨迹
     */
    public static Trace selectTrace(long traceId) {
        // Returns null when no trace has this id.
        checkInitialized();
        return helper.selectTrace(traceId);
    }

    /**
     * 列出轨迹
     * @return 轨迹列表
     */
    public static List<Trace> listTrace() {
        checkInitialized();
        return helper.listTrace();
    }



    /**
     * Any call made before init fails here with a clear message, rather than with a
     * NullPointerException on helper.
     */
    private static void checkInitialized() {
        if (helper == null) {
            throw new RuntimeException("Call TraceDBKit:init first!");
        }
    }
}
