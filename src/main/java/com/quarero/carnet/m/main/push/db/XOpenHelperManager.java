/*
 * Keeps one helper instance per helper class with a use count, all behind the class lock. Every
 * getHelper must be paired with one releaseHelper. The first get builds the helper and later gets
 * reuse it. The release that takes the count from one to zero closes the helper and forgets the
 * class, so the next get builds a new one.
 */
package com.quarero.carnet.m.main.push.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared helper per helper class, counted: getHelper opens it on first use, and the release
 * matching the last getHelper closes it.
 */
public class XOpenHelperManager {

    private static final Map<Class<?>, OrmLiteSqliteOpenHelper> helpers = new HashMap<>();
    private static final Map<Class<?>, Integer> counts = new HashMap<>();

    /**
     * The class needs a public constructor taking a Context.
     */
    public static synchronized OrmLiteSqliteOpenHelper getHelper(Context context, Class<? extends OrmLiteSqliteOpenHelper> helperClass) {
        OrmLiteSqliteOpenHelper helper = helpers.get(helperClass);
        if (helper == null) {
            try {
                // Built with the application context, so a helper kept here does not hold an
                // Activity.
                helper = helperClass.getConstructor(Context.class).newInstance(context.getApplicationContext());
            } catch (Exception e) {
                throw new IllegalStateException("Could not create " + helperClass.getName(), e);
            }
            helpers.put(helperClass, helper);
            counts.put(helperClass, 0);
        }
        // Example: two gets give a count of 2; one release leaves 1 and keeps the helper open; a
        // second release closes it.
        counts.put(helperClass, counts.get(helperClass) + 1);
        return helper;
    }

    /**
     * Does nothing for a class that is not open.
     */
    public static synchronized void releaseHelper(Class<? extends OrmLiteSqliteOpenHelper> helperClass) {
        Integer count = counts.get(helperClass);
        if (count == null) {
            return;
        }
        if (count <= 1) {
            helpers.remove(helperClass).close();
            counts.remove(helperClass);
        } else {
            counts.put(helperClass, count - 1);
        }
    }
}
