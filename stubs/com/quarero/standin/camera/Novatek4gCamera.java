/*
 * Builds on the base camera's command handling. 8055 answers with the IMEI instead of the serial,
 * and 8057 and 8070 set or clear the streaming flag before the base handler runs. For 3014 and
 * 3031 the base reply gets this firmware's Cmd/Status pairs or Item blocks spliced in just ahead
 * of its closing Function tag. Those settings are stored by the base class's default branch, so
 * stored() reads one back through that branch, falling back to the table's default when none is
 * stored.
 */
package com.quarero.standin.camera;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Novatek 4G dash cams of the novatek_bszy_dcdz_4g, _bszy_dcdz_4g_tutk,
 * _bszy_rs_4g, _jxw_4g and _jxw_mkx_4g camera packages (a device; plain Java, no Android): a
 * NovatekCamera whose settings list (3014) and menu (3031) also hold the settings that these
 * firmwares add, with their options. They are kept like the common ones: "cmd=N&par=V" stores V,
 * "cmd=N" reads it, 3011 resets them. The jxw cameras have two lenses, which their settings list
 * tells by holding 3028 (the current lens). The serial number (8055) is the 4G module's IMEI, by
 * which the cloud knows the camera (camera.imei, default 860000000000001).
 * Start with main(package) or new Novatek4gCamera(dir, package).start(...).
 */
public class Novatek4gCamera extends NovatekCamera {
    private static final String[] OFF_ON = {"OFF", "ON"};
    private static final String[] LEVELS = {"OFF", "LOW", "MED", "HIGH"};

    /** The bszy firmwares: parking mode, battery, upgrade check, malfunction, collision, park G-sensor. */
    private static final Object[][] BSZY = {
            {6001, "PARKING_MODE", OFF_ON, "0"},
            {6002, "BATTERY_DETECT", new String[]{"OFF", "11.8V", "12.0V", "12.2V"}, "1"},
            {8061, "UPGRADE_CHECK", OFF_ON, "1"},
            {8062, "MALFUNCTION_REMIND", OFF_ON, "1"},
            {8064, "COLLISION_ALARM", LEVELS, "2"},
            {8071, "PARK_GSENSOR", LEVELS, "2"},
    };
    /** The jxw firmwares: language, parking guard and monitor, volume, auto power-off. */
    private static final Object[][] JXW = {
            {3008, "LANGUAGE", new String[]{"简体中文", "English"}, "0"},
            {3101, "PARKING_GUARD", OFF_ON, "0"},
            {9968, "PARKING_MONITOR", OFF_ON, "0"},
            {9952, "VOLUME", LEVELS, "2"},
            {9993, "AUTO_POWEROFF", new String[]{"OFF", "1MIN", "3MIN", "5MIN"}, "0"},
    };
    /** jxw_mkx: the same with its own guard (9991) and monitor (9992) commands, and no volume. */
    private static final Object[][] JXW_MKX = {
            {3008, "LANGUAGE", new String[]{"简体中文", "English"}, "0"},
            {9991, "PARKING_GUARD", OFF_ON, "0"},
            {9992, "PARKING_MONITOR", OFF_ON, "0"},
            {9993, "AUTO_POWEROFF", new String[]{"OFF", "1MIN", "3MIN", "5MIN"}, "0"},
    };

    private static final Pattern VALUE = Pattern.compile("<Value>([^<]*)</Value>");

    private final String pkg;
    private final Object[][] menus;
    private final boolean twoLenses;
    private final String imei;
    private boolean streaming;

    public Novatek4gCamera(File root, String pkg) {
        super(root);
        this.pkg = pkg;
        this.twoLenses = pkg.startsWith("novatek_jxw");
        this.menus = pkg.equals("novatek_jxw_mkx_4g") ? JXW_MKX : twoLenses ? JXW : BSZY;
        this.imei = System.getProperty("camera.imei", "860000000000001");
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        File dir = new File(System.getProperty("camera.dir", "camera-standin"));
        Novatek4gCamera camera = new Novatek4gCamera(dir, args.length > 0 ? args[0] : "novatek_bszy_dcdz_4g");
        camera.start(System.getProperty("camera.host", "127.0.0.1"), Integer.getInteger("camera.port", 80),
                Integer.getInteger("camera.notify.port", 3333), Integer.getInteger("camera.live.port", 8192));
        System.out.println("Novatek 4G stand-in camera (" + camera.pkg + ") on port " + camera.httpPort() + ", files in " + dir.getAbsolutePath());
        Thread.sleep(Long.MAX_VALUE);
    }

    @Override
    synchronized String command(int cmd, String par, String str) throws IOException {
        if (cmd == 8055) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>8055</Cmd>\n<Status>0</Status>\n<String>" + imei
                    + "</String>\n</Function>";
        }
        if (cmd == 8057 || cmd == 8070) { // the app asks for the live stream, and lets it go
            streaming = cmd == 8057;
        }
        String body = super.command(cmd, par, str);
        StringBuilder extra = new StringBuilder();
        if (cmd == 3014 && twoLenses) {
            extra.append("<Cmd>3028</Cmd>\n<Status>").append(camera()).append("</Status>\n");
        }
        for (Object[] menu : menus) {
            if (cmd == 3014) {
                extra.append("<Cmd>").append(menu[0]).append("</Cmd>\n<Status>").append(stored((Integer) menu[0], (String) menu[3])).append("</Status>\n");
            } else if (cmd == 3031) {
                extra.append("<Item>\n<Name>").append(menu[1]).append("</Name>\n<Cmd>").append(menu[0]).append("</Cmd>\n<MenuList>\n");
                String[] options = (String[]) menu[2];
                for (int i = 0; i < options.length; i++) {
                    extra.append("<Menu><Index>").append(i).append("</Index><Id>").append(options[i]).append("</Id></Menu>\n");
                }
                extra.append("</MenuList>\n</Item>\n");
            }
        }
        return body.replace("</Function>", extra + "</Function>");
    }

    /** Whether the app holds the live stream (8057 asks for it, 8070 lets it go). */
    public synchronized boolean streaming() {
        return streaming;
    }

    /** The stored value of a setting, or its default while it was never set (or after a reset). */
    private String stored(int cmd, String fallback) throws IOException {
        Matcher m = VALUE.matcher(super.command(cmd, null, null));
        return m.find() ? m.group(1) : fallback;
    }
}
