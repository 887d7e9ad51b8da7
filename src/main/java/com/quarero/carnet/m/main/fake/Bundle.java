/*
 * Gson target for the bundle.json asset: a list of nodes that each pair a device code with a pkg.
 */
package com.quarero.carnet.m.main.fake;

import java.util.List;

public class Bundle {

    public String info;
    public List<Node> items;

    public static class Node {

        public String pkg;
        public String code;

    }
}
