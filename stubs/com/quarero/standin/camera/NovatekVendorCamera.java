package com.quarero.standin.camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Novatek Wi-Fi dash cams of the novatek_* camera packages (a device; plain Java,
 * no Android): a NovatekCamera whose settings list (3014) and menu (3031) also hold the settings
 * that a package's firmware adds, with their options, and which answers that package's extra
 * queries: camera count (8100), supported commands (3002), speech state (8006) and event
 * ("urgency") recording (8072 starts it, 8074 reads it; the clip lands locked in CARDV/MOVIE/RO).
 * The added settings are kept like the common ones: "cmd=N&par=V" stores V, 3011 resets them.
 * Start with main(package) or new NovatekVendorCamera(dir, package).start(...).
 */
public class NovatekVendorCamera extends NovatekCamera {
    private static final String[] OFF_ON = {"OFF", "ON"};
    private static final String[] LEVELS = {"OFF", "LOW", "MED", "HIGH"};
    private static final String[] EV = {"-2", "-1", "0", "+1", "+2"};
    private static final String[] FPS = {"1FPS", "2FPS", "5FPS"};
    private static final String[] HOURS = {"12H", "24H", "48H"};
    private static final String[] ENCODE = {"H264", "H265"};

    /**
     * Per package: the added menu settings (command, menu name, options, default index).
     */
    private static final Map<String, Object[][]> MENUS = new HashMap<>();

    static {
        MENUS.put("novatek_bszy_bsj", new Object[][]{{6001, "TIME_LAPSE", new String[]{"OFF", "1SEC", "5SEC", "10SEC"}, "0"}});
        MENUS.put("novatek_bszy_dcdz", new Object[][]{{6001, "PARKING_MODE", OFF_ON, "0"}, {8071, "PARK_GSENSOR", LEVELS, "2"},
                {6002, "BATTERY_DETECT", new String[]{"OFF", "11.8V", "12.0V", "12.2V"}, "1"}, {8038, "VOICE", OFF_ON, "1"},
                {8083, "VIDEO_ENCODE", ENCODE, "0"}, {8086, "ADAS", OFF_ON, "0"}, {8087, "EVENT_VIDEO", OFF_ON, "1"},
                {8088, "CROSS_LINES", OFF_ON, "0"}});
        MENUS.put("novatek_bszy_ppg", new Object[][]{{2005, "EV", EV, "2"}, {8050, "MONITOR_MODE", OFF_ON, "0"},
                {8051, "VIBRATE_REC", LEVELS, "0"}, {8060, "SCREEN_SAVER", new String[]{"OFF", "1MIN", "3MIN"}, "0"},
                {8083, "VIDEO_ENCODE", ENCODE, "0"}, {8084, "SPEED_WARN", new String[]{"OFF", "80KM", "100KM", "120KM"}, "0"},
                {8085, "BOOT_SOUND", OFF_ON, "1"}});
        MENUS.put("novatek_czs", new Object[][]{{8005, "PARK_GUARD", OFF_ON, "0"}, {8006, "PARK_GSENSOR", LEVELS, "2"}});
        MENUS.put("novatek_mxsx", new Object[][]{{2005, "EV", EV, "2"}, {2023, "ROTATE", OFF_ON, "0"}, {3040, "GUARD_FPS", FPS, "0"},
                {3041, "GUARD_TIME", HOURS, "1"}, {8038, "VOICE", OFF_ON, "1"}});
        MENUS.put("novatek_wh", new Object[][]{{3040, "GUARD_FPS", FPS, "0"}, {3041, "GUARD_TIME", HOURS, "1"},
                {3042, "SOUND_PROMPT", OFF_ON, "1"}});
        MENUS.put("novatek_wjc", new Object[][]{{2005, "EV", EV, "2"}, {3101, "PARKING_MODE", OFF_ON, "0"},
                {9967, "PARKING_FRAME", FPS, "0"}, {9968, "PARKING_TIME", HOURS, "1"}});
        MENUS.put("novatek_xwl", new Object[][]{{8903, "PARKING_REC", OFF_ON, "0"}});
    }

    private static final Pattern VALUE = Pattern.compile("<Value>([^<]*)</Value>");

    private final String pkg;
    private final Object[][] menus;
    private int urgency;

    public NovatekVendorCamera(File root, String pkg) {
        super(root);
        this.pkg = pkg;
        this.menus = MENUS.containsKey(pkg) ? MENUS.get(pkg) : new Object[0][];
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        File dir = new File(System.getProperty("camera.dir", "camera-standin"));
        NovatekVendorCamera camera = new NovatekVendorCamera(dir, args.length > 0 ? args[0] : "novatek");
        camera.start(System.getProperty("camera.host", "127.0.0.1"), Integer.getInteger("camera.port", 80),
                Integer.getInteger("camera.notify.port", 3333), Integer.getInteger("camera.live.port", 8192));
        System.out.println("Novatek stand-in camera (" + camera.pkg + ") on port " + camera.httpPort() + ", files in " + dir.getAbsolutePath());
        Thread.sleep(Long.MAX_VALUE);
    }

    @Override
    synchronized String command(int cmd, String par, String str) throws IOException {
        boolean ppg = pkg.equals("novatek_bszy_ppg");
        if (cmd == 8100 && (ppg || pkg.equals("novatek_bszy_bsj"))) {
            return super.command(cmd, null, null).replace("</Function>", "<Value>2</Value>\n</Function>");
        }
        if (ppg && cmd == 8006) { // speech: Status 1 when activated (the "8007" setting)
            return super.command(cmd, null, null).replace("<Status>0</Status>", "<Status>" + stored(8007, "0") + "</Status>");
        }
        if (ppg && cmd == 8074) {
            return super.command(cmd, null, null).replace("</Function>", "<Value>" + urgency + "</Value>\n</Function>");
        }
        if (ppg && cmd == 8072) {
            startUrgency();
            return super.command(cmd, null, null);
        }
        String body = super.command(cmd, par, str);
        StringBuilder extra = new StringBuilder();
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
        if (cmd == 3002 && ppg) {
            extra.append("<Cmd>8006</Cmd>\n<Cmd>8007</Cmd>\n<Cmd>8072</Cmd>\n<Cmd>8074</Cmd>\n<Cmd>8100</Cmd>\n");
        }
        return body.replace("</Function>", extra + "</Function>");
    }

    /**
     * The stored value of a setting, or its default while it was never set (or after a reset).
     */
    private String stored(int cmd, String fallback) throws IOException {
        Matcher m = VALUE.matcher(super.command(cmd, null, null));
        return m.find() ? m.group(1) : fallback;
    }

    /**
     * Event recording: notice 11 now; three seconds later a locked clip and notice 12.
     */
    private void startUrgency() {
        if (urgency == 1) {
            return;
        }
        urgency = 1;
        notifyStatus(11);
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (NovatekVendorCamera.this) {
                    long time = now();
                    File clip = new File(root(), "CARDV/MOVIE/RO/" + new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.ENGLISH).format(new Date(time)) + "_001.MP4");
                    try (OutputStream out = new FileOutputStream(clip)) {
                        // The event clip always gets the same fixed 24 bytes, whenever it is
                        // written, where a real dash cam records video footage into its locked
                        // event clip.
                        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
                    } catch (IOException e) {
                        System.err.println("camera: event clip not written: " + e);
                    }
                    clip.setLastModified(time);
                    urgency = 0;
                }
                notifyStatus(12);
            }
        }, 3000);
    }
}
