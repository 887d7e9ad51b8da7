/*
 * Collects string query parameters into a HashMap. A repeated key keeps its last value, and build
 * returns the builder's own map, so later add calls still change it.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device;

import java.util.HashMap;

public class ParamBuilder {
    private HashMap<String,String> params = new HashMap<>();

    public ParamBuilder add(String key, String value) {
        params.put(key, value);
        return this;
    }

    public HashMap<String, String> build() {
        return params;
    }

    public static HashMap<String, String> build(String key, String value) {
        return new ParamBuilder().add(key, value).build();
    }
}
