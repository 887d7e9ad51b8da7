/*
 * Turns a device code into the class name of the activity that handles it, using a code-to-pkg
 * table read from the bundle.json asset. The table is parsed with Gson on first use and kept in a
 * static field, so later lookups reuse it without reading the asset again. getDevice handles code
 * "2000" as a fixed special case before consulting the table, and it is what Small calls for
 * "device." routes.
 */
package com.quarero.carnet.m.main.fake;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.kit.ContextForever;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Dvrs {

    /**
     * Parsed table, filled by init; while it is null, every lookup calls init again.
     */
    private static Bundle bundle;

    /**
     * Returns whatever was read before any IOException, so a missing asset gives an empty string.
     */
    private static String readBundleJson(Context context) {

        StringBuilder stringBuilder = new StringBuilder();

        try {
            InputStream is = context.getAssets().open("bundle.json");
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    is));
            String line;
            // readLine strips line breaks, so the JSON is joined into one line; this is harmless
            // for JSON but would merge text across lines.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }

            bf.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Walks the nodes in file order and returns the pkg of the first node whose code matches, so a
     * duplicate code later in the file is ignored; no match or no table gives null.
     */
    public static String codeToPluginFromBundle(String code) {
        init();

        if (null != bundle) {
            for (Bundle.Node node : bundle.items) {
                if (code.equals(node.code)) {
                    return node.pkg;
                }
            }
        }

        return null;
    }

    /**
     * Null or empty code gives null; "2000" maps to a fixed activity. Any other code whose node
     * has pkg "x" gives "com.quarero.app.dr.x.DRActivity".
     */
    public static String getDevice(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        if (code.equals("2000")) {
            return "com.quarero.app.vt.plugin.MainVTActivity";
        }

        String plugin = codeToPluginFromBundle(code);
        if (TextUtils.isEmpty(plugin)) {
            return null;
        } else {
            return "com.quarero.app.dr." + plugin + ".DRActivity";
        }
    }

    public static void init() {
        if (null == bundle) {
            String json = readBundleJson(ContextForever.get());
            Gson gson = new GsonBuilder().create();
            // Gson returns null for empty input, so a failed read leaves bundle null and the next
            // call tries again.
            bundle = gson.fromJson(json, Bundle.class);
        }
    }

}
