/*
 * Every request comes through handle: Control.cgi queries go to control, and any other path is
 * served as a file under root. control and the accessors are synchronized, so settings, recording
 * state and clock stay consistent across the server's pool threads. Settings start from DEFAULTS,
 * are overlaid by SETTINGS.properties at construction, and are written back after any successful
 * set or a restore. Recording writes one clip only when it stops, named and dated by the camera
 * clock at its start, while a snapshot writes a photo at once. setdatetime keeps only the offset
 * from the local clock, taken from the first query key that parses as yyyy-MM-dd_HH:mm:ss.
 * Searches return at most 20 name-sorted files from index, with durations derived from size to
 * match writeClip's 32 header bytes and 1 KiB a second.
 */
package com.quarero.standin.camera;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for a Goke Wi-Fi dash cam (a device; plain Java). It answers
 * "GET /cgi-bin/Control.cgi?type=T&action=A&..." with the XML the app parses
 * ("&lt;Result&gt;OK&lt;/Result&gt;" and the asked values), its file searches with JSON pages of
 * 20 from "index", and serves its files at /sdcard/DVR/{VIDEO,EVENT,PIC}/. Its settings are kept
 * in SETTINGS.properties, its files in those folders under its root; recording, snapshots,
 * deletes, locks (a locked clip moves to EVENT), format and restore change them. Heartbeats
 * ("type=hbt") are counted. Start with new GokeCamera(dir).start("127.0.0.1", 80).
 */
public class GokeCamera {
    static final String DVR = "sdcard/DVR/";
    private static final int PAGE = 20;
    private static final String[][] DEFAULTS = {
            {"Resolution", "1080P"}, {"Rectime", "3"}, {"RecMute", "0"}, {"RecMode", "1"},
            {"Image_mirror", "0"}, {"Gsensordpi", "2"}, {"Parkingdpi", "0"},
    };
    /** The request keys that set a value, and the value they set. */
    private static final String[][] SETTERS = {
            {"resolution", "Resolution"}, {"rectime", "Rectime"}, {"recmute", "RecMute"}, {"recmode", "RecMode"},
            {"image_mirror", "Image_mirror"}, {"gsensordpi", "Gsensordpi"}, {"parkingdpi", "Parkingdpi"},
    };

    private final File root;
    private final File settingsFile;
    private final Properties settings = new Properties();
    private HttpServer server;
    private boolean recording;
    private long recordStart;
    private long clockOffset = CameraHttp.unsetClock();
    private int heartbeats;

    public GokeCamera(File root) {
        this.root = root;
        this.settingsFile = new File(root, "SETTINGS.properties");
        for (String folder : new String[]{"VIDEO", "EVENT", "PIC"}) new File(root, DVR + folder).mkdirs();
        reset();
        if (settingsFile.isFile()) {
            try (InputStream in = new FileInputStream(settingsFile)) {
                settings.load(in);
            } catch (IOException e) {
                System.err.println("camera: settings not read: " + e);
            }
        }
    }

    public synchronized void start(String host, int port) throws IOException {
        stop();
        server = CameraHttp.serve(host, port, this::handle);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public File root() {
        return root;
    }

    /** A setting by its reply tag, e.g. "Resolution". */
    public synchronized String setting(String tag) {
        return settings.getProperty(tag);
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized int heartbeats() {
        return heartbeats;
    }

    /** The camera's clock, as the app last set it. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private void handle(HttpExchange ex) throws IOException {
        // The app asks for "//cgi-bin/...", which a URI would read as a host: the target is split by hand.
        String target = ex.getRequestURI().toString();
        int mark = target.indexOf('?');
        String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("^/+", "/");
        if (path.equals("/cgi-bin/Control.cgi")) {
            Map<String, String> q = NovatekCamera.query(mark < 0 ? null : target.substring(mark + 1));
            String reply = control(q.get("type"), q.get("action"), q);
            CameraHttp.send(ex, 200, reply.startsWith("{") ? "application/json" : "text/xml", reply);
        } else {
            CameraHttp.sendFile(ex, CameraHttp.file(root, path));
        }
    }

    synchronized String control(String type, String action, Map<String, String> q) throws IOException {
        if ("hbt".equals(type)) {
            heartbeats++;
            return result(true, "");
        }
        if ("snapshot".equals(type)) {
            long now = now();
            CameraHttp.writePhoto(new File(root, DVR + "PIC/" + name(now, "jpg")), now);
            return result(true, "");
        }
        if (action == null) return result(false, "");
        switch (action) {
            case "getrecstatus":
                return result(true, tag("RecStat", recording ? "1" : "0"));
            case "setrecstatus":
                setRecording("1".equals(q.get("recstat")));
                return result(true, "");
            case "setdatetime":
                for (String key : q.keySet()) {
                    try {
                        clockOffset = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.ENGLISH).parse(key).getTime() - System.currentTimeMillis();
                        return result(true, "");
                    } catch (ParseException e) {
                        // not the date
                    }
                }
                return result(false, "");
            case "getversion":
                return result(true, tag("Firmware_version", System.getProperty("camera.firmware", "GK7102-V1.0")));
            case "getrecord":
                return result(true, tag("Resolution", settings.getProperty("Resolution")) + tag("Rectime", settings.getProperty("Rectime")));
            case "getaudio":
                return result(true, tag("RecMute", settings.getProperty("RecMute")));
            case "getrecmode":
                return result(true, tag("RecMode", settings.getProperty("RecMode")));
            case "getimage":
                return result(true, tag("Image_mirror", settings.getProperty("Image_mirror")) + tag("Ispmode", "0") + tag("Brightness", "50"));
            case "getgsensor":
                return result(true, tag("Gsensordpi", settings.getProperty("Gsensordpi")));
            case "getparking":
                return result(true, tag("Parkingdpi", settings.getProperty("Parkingdpi")));
            case "setrecord":
            case "setaudio":
            case "setrecmode":
            case "setimage":
            case "setgsensor":
            case "setparking":
                return result(set(q), "");
            case "restore":
                reset();
                save();
                return result(true, "");
            case "formattf":
                setRecording(false);
                CameraHttp.deleteTree(new File(root, "sdcard"));
                for (String folder : new String[]{"VIDEO", "EVENT", "PIC"}) new File(root, DVR + folder).mkdirs();
                return result(true, "");
            case "searchfile":
                return search("VIDEO", q.get("index"), false);
            case "searchevent":
                return search("EVENT", q.get("index"), false);
            case "searchimg":
                return search("PIC", q.get("index"), true);
            case "deletefile":
                return result(delete(q.get("name"), "VIDEO", "EVENT"), "");
            case "deleteimg":
                return result(delete(q.get("name"), "PIC"), "");
            case "lockfile":
                return result(move(q.get("name"), "VIDEO", "EVENT"), "");
            case "unlockfile":
                return result(move(q.get("name"), "EVENT", "VIDEO"), "");
            default:
                return result(false, "");
        }
    }

    private boolean set(Map<String, String> q) {
        boolean any = false;
        for (String[] setter : SETTERS) {
            String value = q.get(setter[0]);
            if (value != null && !value.isEmpty()) {
                settings.setProperty(setter[1], value);
                any = true;
            }
        }
        if (any) save();
        return any;
    }

    private boolean delete(String name, String... folders) {
        for (String folder : folders) {
            File f = name == null || name.contains("/") ? null : new File(root, DVR + folder + "/" + name);
            if (f != null && f.isFile()) return f.delete();
        }
        return false;
    }

    private boolean move(String name, String from, String to) {
        File f = name == null || name.contains("/") ? null : new File(root, DVR + from + "/" + name);
        return f != null && f.isFile() && f.renameTo(new File(root, DVR + to + "/" + name));
    }

    private String search(String folder, String index, boolean images) {
        List<File> files = CameraHttp.files(new File(root, DVR + folder));
        int from = 0;
        try {
            from = Math.max(0, Integer.parseInt(index));
        } catch (NumberFormatException | NullPointerException e) {
            // from the start
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < files.size() && i < from + PAGE; i++) {
            File f = files.get(i);
            JsonObject o = new JsonObject();
            o.addProperty(images ? "imagename" : "videoname", f.getName());
            o.addProperty("filesize", f.length());
            if (!images) o.addProperty("videoduration", Math.max(1, (f.length() - 32) / 1024) * 1000);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("result", "OK");
        r.add(images ? "preimage" : "prevideo", list);
        return r.toString();
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private static String result(boolean ok, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Control>" + tag("Result", ok ? "OK" : "FAIL") + body + "</Control>";
    }

    private static String name(long time, String ext) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date(time)) + "." + ext;
    }

    private void setRecording(boolean on) throws IOException {
        if (on == recording) return;
        recording = on;
        if (on) {
            recordStart = now();
        } else {
            CameraHttp.writeClip(new File(root, DVR + "VIDEO/" + name(recordStart, "mp4")), recordStart, (now() - recordStart) / 1000);
        }
    }

    private void reset() {
        settings.clear();
        for (String[] d : DEFAULTS) settings.setProperty(d[0], d[1]);
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, "Goke stand-in camera settings");
        } catch (IOException e) {
            System.err.println("camera: settings not saved: " + e);
        }
    }
}
