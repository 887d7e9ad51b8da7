/*
 * Stores recorded traces and their location points in two SQLite tables, and turns rows back into
 * Trace and TraceLoc objects. Each public method opens the database through SQLiteOpenHelper, runs
 * one insert, update, delete or query, and closes the database before it returns, so no connection
 * is kept between calls. The database methods are synchronized on the helper, so calls from
 * different threads run one at a time. Locations point to their trace only through the trace_id
 * column. Deleting a trace row therefore keeps its points unless delLocByTraceId is also called.
 * The read helpers fetch columns by position, so they depend on the column order in the CREATE
 * TABLE statements.
 */
package com.quarero.trace.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import androidx.annotation.Nullable;
import android.util.Log;

import com.quarero.lib.dr.res.utils.TimaUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * TraceDBKit keeps one instance of this helper, and every database call goes through it.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";

    /**
     * Each table name is used both in the CREATE TABLE text and in every query, so a rename here
     * reaches them all.
     */
    private static final String TRACE_TABLE = "trace";
    private static final String LOC_TABLE = "loc";

    /**
     * Passing a null cursor factory gives the default cursors; the version decides whether
     * onCreate or onUpgrade runs when the database is opened.
     */
    public DBHelper(@Nullable Context context, @Nullable String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file does not exist yet, so a change to this schema
        // does not reach databases that are already installed.
        Log.d(TAG, "onCreate start...");
        /**
         * 轨迹表
         */
        String sql = "CREATE TABLE " + TRACE_TABLE + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name VARCHAR(128)," +
                "start_time BIGINT DEFAULT '-1'," +
                "stop_time BIGINT DEFAULT '-1'," +
                "speed FLOAT DEFAULT '-1'," +
                "distance FLOAT DEFAULT '-1' ," +
                "duration BIGINT DEFAULT '-1'," +
                "s_address VARCHAR(256)," +
                "e_address VARCHAR(256)," +
                "stopped INTEGER DEFAULT '0'" +
                ")";
        // The column order fixes the indexes readTrace uses, from 0 for id to 9 for stopped;
        // addTrace sets only name and start_time, so the -1 and 0 defaults stay until updateTrace
        // writes the final values.
        db.execSQL(sql);
        /**
         * 位置表
         */
        sql = "CREATE TABLE " + LOC_TABLE + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "trace_id BIGINT," +
                "lat DOUBLE NOT NULL," +
                "lng DOUBLE NOT NULL," +
                "time BIGINT NOT NULL," +
                "speed FLOAT," +
                "accuracy FLOAT," +
                "altitude DOUBLE," +
                "angle FLOAT" +
                ")";
        // The column order fixes the indexes readLoc uses, from 0 for id to 8 for angle; trace_id
        // is a plain BIGINT with no foreign key, so nothing checks that the trace exists.
        db.execSQL(sql);
        Log.d(TAG, "onCreate stop...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so raising the version number keeps the existing tables and data exactly as
        // they are.
        Log.d(TAG, "onUpgrade...");
    }

    /**
     * The name is the start time in readable form, taken from TimaUtil; it returns the new row id,
     * or -1 if the insert fails, which is the value TraceDBKit.stopTrace skips.
     */
    public synchronized long addTrace() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", TimaUtil.toReadableTime(System.currentTimeMillis()));
        values.put("start_time", System.currentTimeMillis());
        long ret = db.insert(TRACE_TABLE, null, values);
        db.close();
        return ret;
    }

    /**
     * Removes only the trace row and returns 0 or 1, since id is the primary key; the location
     * rows for this trace are deleted separately.
     */
    public synchronized int delTrace(long traceId) {
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TRACE_TABLE, "id=?", new String[] {String.valueOf(traceId)});
        db.close();
        return rows;
    }

    public synchronized int nameTrace(long traceId, String name) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        int rows = db.update(TRACE_TABLE, values, "id=?", new String[] {String.valueOf(traceId)});
        db.close();
        return rows;
    }

    /**
     * Writes the final figures and sets stopped to 1 or 0; name, start_time and both addresses are
     * left unchanged, and the return value is 0 when no row has this id.
     */
    public synchronized int updateTrace(long traceId, long stopTime, float speed, float distance, long duration, boolean stopped) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("stop_time", stopTime);
        values.put("speed", speed);
        values.put("distance", distance);
        values.put("duration", duration);
        values.put("stopped", stopped ? 1 : 0);
        int rows = db.update(TRACE_TABLE, values, "id=?", new String[] {String.valueOf(traceId)});
        db.close();
        return rows;
    }

    /**
     * Each address has its own update, so the start address can be set without clearing the end
     * address.
     */
    public synchronized int updateTraceSAddress(long traceId, String sAddress) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("s_address", sAddress);
        int rows = db.update(TRACE_TABLE, values, "id=?", new String[] {String.valueOf(traceId)});
        db.close();
        return rows;
    }

    public synchronized int updateTraceEAddress(long traceId, String eAddress) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("e_address", eAddress);
        int rows = db.update(TRACE_TABLE, values, "id=?", new String[] {String.valueOf(traceId)});
        db.close();
        return rows;
    }


    /**
     * Returns null when no row matches; since id is the primary key, at most one row can be read.
     */
    public synchronized Trace selectTrace(long traceId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TRACE_TABLE + " WHERE id=?", new String[] {String.valueOf(traceId)});
        Trace trace = null;
        if (cursor.moveToNext()) {
            trace = readTrace(cursor);
        }
        cursor.close();
        db.close();
        return trace;
    }

    /**
     * Newest traces come first because the ids grow as rows are added; the list is empty, never
     * null, when the table has no rows.
     */
    public synchronized List<Trace> listTrace() {
        List<Trace> traces = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TRACE_TABLE + " ORDER BY id DESC", null);
        while (cursor.moveToNext()) {
            Trace trace = readTrace(cursor);
            traces.add(trace);
        }
        cursor.close();
        db.close();
        return traces;
    }

    /**
     * The columns are read by position, so this only works with SELECT * over the trace table;
     * stopped is true only when the stored value is 1, and checked keeps its default of false.
     */
    private Trace readTrace(Cursor cursor) {
        Trace trace = new Trace();
        trace.id = cursor.getLong(0);
        trace.name = cursor.getString(1);
        trace.startTime = cursor.getLong(2);
        trace.stopTime = cursor.getLong(3);
        trace.speed = cursor.getFloat(4);
        trace.distance = cursor.getFloat(5);
        trace.duration = cursor.getLong(6);
        trace.sAddress = cursor.getString(7);
        trace.eAddress = cursor.getString(8);
        trace.stopped = (cursor.getInt(9) == 1 ? true : false);
        return trace;
    }

    /**
     * loc must not be null; returns the new row id, or -1 if the insert fails.
     */
    public synchronized long addLoc(long traceId, TraceLoc loc) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("trace_id", traceId);
        values.put("lat", loc.lat);
        values.put("lng", loc.lng);
        values.put("time", loc.time);
        values.put("speed", loc.speed);
        values.put("accuracy", loc.accuracy);
        values.put("altitude", loc.altitude);
        values.put("angle", loc.angle);
        long ret = db.insert(LOC_TABLE, null, values);
        db.close();
        return ret;
    }

    public synchronized int delLoc(long locId) {
        SQLiteDatabase db = getWritableDatabase();
        int ret = db.delete(LOC_TABLE, "id=?", new String[] {String.valueOf(locId)});
        db.close();
        return ret;
    }

    /**
     * Removes every point of the trace and returns how many rows were deleted; this is 0 for an
     * unknown id.
     */
    public synchronized int delLocByTraceId(long traceId) {
        SQLiteDatabase db = getWritableDatabase();
        int ret = db.delete(LOC_TABLE, "trace_id=?", new String[]{String.valueOf(traceId)});
        db.close();
        return ret;
    }

    /**
     * -1 is the value listLoc(long) takes to mean all traces.
     */
    public List<TraceLoc> listLoc() {
        return listLoc(-1);
    }

    /**
     * Two single-row queries, one sorted by id ascending and one descending, give the first and
     * last stored point; a trace with one point returns that row twice, as two separate objects.
     */
    public synchronized  List<TraceLoc> headLocs(long traceId) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(LOC_TABLE, null, "trace_id=?", new String[]{String.valueOf(traceId)}, null, null, "id ASC", "1");
        TraceLoc head = null;
        if (cursor.moveToNext()) {
            head = readLoc(cursor);
        }
        cursor.close();

        cursor = db.query(LOC_TABLE, null, "trace_id=?", new String[]{String.valueOf(traceId)}, null, null, "id DESC", "1");
        TraceLoc end = null;
        if (cursor.moveToNext()) {
            end = readLoc(cursor);
        }
        cursor.close();

        db.close();

        List<TraceLoc> out = null;
        // Both queries filter the same rows, so either both points are found or neither is; the
        // result is null, not an empty list, when the trace has no points.
        if (head != null || end != null) {
            out = new ArrayList<>();
            out.add(head);
            out.add(end);
        }
        return out;
    }

    /**
     * Returns null if reading any column throws; the listing methods drop such rows rather than
     * failing.
     */
    private TraceLoc readLoc(Cursor cursor) {
        TraceLoc loc = null;
        try {
            loc = new TraceLoc();
            loc.id = cursor.getLong(0);
            loc.traceId = cursor.getLong(1);
            loc.lat = cursor.getDouble(2);
            loc.lng = cursor.getDouble(3);
            loc.time = cursor.getLong(4);
            loc.speed = cursor.getFloat(5);
            loc.accuracy = cursor.getFloat(6);
            loc.altitude = cursor.getFloat(7);
            loc.angle = cursor.getFloat(8);
        } catch (Exception e) {
            e.printStackTrace();
            loc = null;
        }
        return loc;
    }

    /**
     * With -1 every point of every trace is returned; there is no ORDER BY, so rows come back in
     * the order SQLite gives them.
     */
    public synchronized List<TraceLoc> listLoc(long traceId) {
        List<TraceLoc> locList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        if (traceId == -1) {
            cursor = db.rawQuery("SELECT * FROM " + LOC_TABLE, null);
        } else {
            cursor = db.rawQuery("SELECT * FROM " + LOC_TABLE + " WHERE trace_id=?", new String[]{String.valueOf(traceId)});
        }
        while (cursor.moveToNext()) {
            TraceLoc loc = readLoc(cursor);
            if (loc != null) {
                locList.add(loc);
            }
        }
        cursor.close();
        db.close();
        return locList;
    }

    /**
     * Both bounds are inclusive and compared against the time column in the same unit; start
     * greater than stop gives an empty list.
     */
    public synchronized List<TraceLoc> listLoc(long start, long stop) {
        List<TraceLoc> locList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + LOC_TABLE + " WHERE time >= ? AND time <= ?",
                new String[] {String.valueOf(start), String.valueOf(stop)});

        while (cursor.moveToNext()) {
            TraceLoc loc = readLoc(cursor);
            if (loc != null) {
                locList.add(loc);
            }
        }

        cursor.close();
        db.close();
        return locList;
    }
}
