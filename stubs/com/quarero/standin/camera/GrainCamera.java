/*
 * Requests with a cmd parameter and an empty path go to command(), which holds the object's lock
 * while it changes the settings, the recording flag, the clock offset and the heartbeat count; a
 * cmd that is not a number gets status -1. Any other path is served as a file, and a missing .jpg
 * is made on the fly from the .mp4 of the same name. Cmd 306 sets the clock offset that now()
 * adds, and now() names photos and clips. The constructor loads the defaults and then lays
 * SETTINGS.properties over them, and cmd 301 accepts only keys that already exist.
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
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for a Grain (GM8x) Wi-Fi dash cam, the camera of the grain and grain_hy packages (a
 * device; plain Java). It answers "GET /?cmd=N[&type=T][&param=P][&value=V]" with the JSON the app
 * parses ({"status":0,...}) and serves its files at their paths ("/event/X.mp4", with a picture at
 * "/event/X.jpg" for each clip). Its settings are kept in SETTINGS.properties and its files under
 * normal/, event/, park/ and picture/ (file types 0, 1, 2, 3); recording, photos, deletes, format
 * and reset change them. When its solution names "heartbeat" the app sends cmd 501 every 10 s,
 * which heartbeats() counts. The grain_hy firmware (GrainCamera.hy) asks for heartbeats and
 * reports recording as 0 on cmd 103, the grain firmware as 1. Start with
 * new GrainCamera(dir).start("127.0.0.1", 80).
 */
public class GrainCamera {
    static final String[] FOLDERS = {"normal", "event", "park", "picture"};
    private static final String[][] DEFAULTS = {
            {"video_resolution", "1080P"}, {"picture_resolution", "5M"}, {"gsensor_sensitivity", "middle"},
            {"looping_video", "3min"}, {"flicker_frequency", "50Hz"}, {"white_balance", "auto"}, {"exposure", "0"},
            {"audio_on", "on"}, {"wdr", "on"}, {"auto_recording", "on"}, {"upsidedown", "off"}, {"tv", "PAL"},
            {"osd_on", "on"}, {"network_ap", "GRAIN_STANDIN:12345678"}, {"speaker_volume", "middle"},
            {"emr_gsensor_sensitivity", "middle"}, {"park_gsensor_sensitivity", "low"}, {"low_power_protect", "on"},
            {"low_fps_rec_time", "12h"},
    };

    private final File root;
    private final File settingsFile;
    private final Properties settings = new Properties();
    private final String solution;
    private final int recordingValue;
    private HttpServer server;
    private boolean recording;
    private long recordStart;
    private long clockOffset = CameraHttp.unsetClock();
    private int heartbeats;

    /**
     * solution is what cmd 305 reports, e.g. "GM8136S_heartbeat" to ask for heartbeats;
     * recordingValue is what cmd 103 reports while recording (the other of 0 and 1 when not).
     */
    public GrainCamera(File root, String solution, int recordingValue) {
        this.root = root;
        this.solution = solution;
        this.recordingValue = recordingValue;
        this.settingsFile = new File(root, "SETTINGS.properties");
        for (String folder : FOLDERS) new File(root, folder).mkdirs();
        reset();
        if (settingsFile.isFile()) {
            try (InputStream in = new FileInputStream(settingsFile)) {
                settings.load(in);
            } catch (IOException e) {
                System.err.println("camera: settings not read: " + e);
            }
        }
    }

    public GrainCamera(File root) {
        this(root, "GM8136S", 1);
    }

    /** A camera with the grain_hy firmware. */
    public static GrainCamera hy(File root) {
        return new GrainCamera(root, "GM8136S_heartbeat", 0);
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

    public synchronized String setting(String name) {
        return settings.getProperty(name);
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized int heartbeats() {
        return heartbeats;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = NovatekCamera.query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        if (q.containsKey("cmd") && path.replace("/", "").isEmpty()) {
            JsonObject reply;
            try {
                reply = command(Integer.parseInt(q.get("cmd")), q.get("type"), q.get("param"), q.get("value"));
            } catch (NumberFormatException e) {
                reply = status(-1);
            }
            CameraHttp.send(ex, 200, "application/json", reply.toString());
            return;
        }
        File file = CameraHttp.file(root, path);
        if (file != null && !file.isFile() && path.endsWith(".jpg")) {
            File clip = new File(file.getPath().replaceAll("\\.jpg$", ".mp4"));
            if (clip.isFile()) {
                CameraHttp.send(ex, 200, "image/jpeg", NovatekCamera.thumbnail(clip));
                return;
            }
        }
        CameraHttp.sendFile(ex, file);
    }

    synchronized JsonObject command(int cmd, String type, String param, String value) throws IOException {
        switch (cmd) {
            case 101:
            case 102:
                setRecording(cmd == 101);
                return status(0);
            case 103: {
                JsonObject r = status(0);
                r.addProperty("value", recording ? recordingValue : 1 - recordingValue);
                return r;
            }
            case 104:
                return status(0);
            case 105: {
                long now = now();
                CameraHttp.writePhoto(new File(root, "picture/" + name(now, "jpg")), now);
                return status(0);
            }
            case 201:
                return fileList(type == null ? 0 : Integer.parseInt(type));
            case 202: {
                File file = CameraHttp.file(root, param);
                return status(file != null && file.isFile() && file.delete() ? 0 : -1);
            }
            case 301:
                if (param == null || value == null || (!settings.containsKey(param))) return status(-1);
                settings.setProperty(param, value);
                save();
                return status(0);
            case 303:
                return allSettings();
            case 305: {
                JsonObject r = status(0);
                r.addProperty("version", System.getProperty("camera.firmware", "GRAIN-V1.0"));
                r.addProperty("solution", solution);
                return r;
            }
            case 306:
                try {
                    clockOffset = new SimpleDateFormat("yyyy-MM-dd$HH:mm:ss", Locale.ENGLISH).parse(param).getTime() - System.currentTimeMillis();
                    return status(0);
                } catch (ParseException | NullPointerException e) {
                    return status(-1);
                }
            case 308:
                setRecording(false);
                for (String folder : FOLDERS) {
                    CameraHttp.deleteTree(new File(root, folder));
                    new File(root, folder).mkdirs();
                }
                return status(0);
            case 309:
                reset();
                save();
                return status(0);
            case 501:
                heartbeats++;
                return status(0);
            default:
                return status(-1);
        }
    }

    /** The camera's clock, as the app last set it. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static JsonObject status(int status) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        return r;
    }

    private static String name(long time, String ext) {
        return "FILE" + new SimpleDateFormat("yyMMdd-HHmmss", Locale.ENGLISH).format(new Date(time)) + "F." + ext;
    }

    private void setRecording(boolean on) throws IOException {
        if (on == recording) return;
        recording = on;
        if (on) {
            recordStart = now();
        } else {
            CameraHttp.writeClip(new File(root, "normal/" + name(recordStart, "mp4")), recordStart, (now() - recordStart) / 1000);
        }
    }

    private JsonObject fileList(int type) {
        JsonArray list = new JsonArray();
        if (type >= 0 && type < FOLDERS.length) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
            for (File f : CameraHttp.files(new File(root, FOLDERS[type]))) {
                if (f.getName().endsWith(".jpg") && type != 3) continue;
                JsonObject o = new JsonObject();
                o.addProperty("name", f.getName());
                o.addProperty("path", "/" + FOLDERS[type] + "/" + f.getName());
                o.addProperty("size", f.length());
                o.addProperty("time", format.format(new Date(f.lastModified())));
                o.addProperty("timecode", type == 3 ? 0 : Math.max(1, (f.length() - 32) / 1024));
                list.add(o);
            }
        }
        JsonObject r = status(0);
        r.add("list", list);
        return r;
    }

    private JsonObject allSettings() {
        JsonObject all = new JsonObject();
        for (String name : settings.stringPropertyNames()) {
            JsonObject one = new JsonObject();
            one.addProperty("current", settings.getProperty(name));
            all.add(name, one);
        }
        JsonObject r = status(0);
        r.add("settings", all);
        return r;
    }

    private void reset() {
        settings.clear();
        for (String[] d : DEFAULTS) settings.setProperty(d[0], d[1]);
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, "Grain stand-in camera settings");
        } catch (IOException e) {
            System.err.println("camera: settings not saved: " + e);
        }
    }
}
