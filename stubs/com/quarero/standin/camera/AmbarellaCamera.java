/*
 * Answers the dash cam's JSON commands from a card kept in a local folder, so nothing here comes
 * from a camera sensor. Clips and photos are generated files, and the card's capacity is a
 * configured figure rather than one measured from a card.
 */
package com.quarero.standin.camera;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an Ambarella Wi-Fi dash cam (a device; plain Java). It answers back-to-back JSON
 * objects on TCP 7878 ({"token":T,"msg_id":N,"type":K,"param":V} → {"rval":0,"msg_id":N,...}):
 * session (257/258, the token it hands out is checked on later commands), device info (11),
 * settings (1/2/3, options by 9), format (4), card sizes (5), view finder (259/260), record
 * (513/514), photo (769), delete (1281), listing (1282) and Wi-Fi (1537/1538). Its files are
 * served over HTTP at /DCIM/{NOR,EVT,PHO}/ and named on the camera /tmp/fuse_d/DCIM/...
 * Settings are kept in SETTINGS.properties. notify() pushes msg 7 notices, sessionLost() msg 1793.
 * Start with new AmbarellaCamera(dir).start("127.0.0.1", 7878, 80).
 */
public class AmbarellaCamera {
    static final String DEVICE_ROOT = "/tmp/fuse_d";
    private static final String[][] MENUS = {
            {"video_quality", "S.Fine", "S.Fine", "Fine", "Normal"},
            {"video_resolution", "1920x1080 30P 16:9", "1920x1080 30P 16:9", "1280x720 60P 16:9", "1280x720 30P 16:9"},
            {"rec_split", "3 MIN", "1 MIN", "3 MIN", "5 MIN"},
            {"g_sensor_sensitive", "Middle", "Off", "Low", "Middle", "High"},
            {"volume", "2", "0", "1", "2", "3"},
            {"microphone", "on", "on", "off"},
            {"parking_mode", "off", "on", "off"},
            {"LDWS", "off", "on", "off"},
            {"FCWS", "off", "on", "off"},
    };

    private final File root;
    private final File settingsFile;
    private final Properties settings = new Properties();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket commands;
    private Thread commandAcceptor;
    private HttpServer http;
    private int httpPort;
    private int token;
    private String appStatus = "vf";
    private long recordStart;
    private long clockOffset = CameraHttp.unsetClock();

    public AmbarellaCamera(File root) {
        this.root = root;
        this.settingsFile = new File(root, "SETTINGS.properties");
        for (String folder : new String[]{"NOR", "EVT", "PHO"}) new File(root, "DCIM/" + folder).mkdirs();
        reset();
        if (settingsFile.isFile()) {
            try (InputStream in = new FileInputStream(settingsFile)) {
                settings.load(in);
            } catch (IOException e) {
                System.err.println("camera: settings not read: " + e);
            }
        }
    }

    public synchronized void start(String host, int commandPort, int httpPort) throws IOException {
        stop();
        this.httpPort = httpPort;
        http = CameraHttp.serve(host, httpPort, ex -> CameraHttp.sendFile(ex, CameraHttp.file(root, ex.getRequestURI().getPath())));
        try {
            commands = new ServerSocket(commandPort, 50, InetAddress.getByName(host));
        } catch (IOException e) {
            stop();
            throw e;
        }
        final ServerSocket server = commands;
        commandAcceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    clients.add(s);
                    Thread w = new Thread(() -> serve(s), "camera-7878-" + s.getPort());
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "camera-accept-" + commandPort);
        commandAcceptor.setDaemon(true);
        commandAcceptor.start();
    }

    public synchronized void stop() {
        if (commands != null) CameraHttp.close(commands, commandAcceptor);
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
        commands = null;
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public File root() {
        return root;
    }

    public synchronized String setting(String key) {
        return settings.getProperty(key);
    }

    /** "record", "idle" (view finder stopped) or "vf". */
    public synchronized String appStatus() {
        return appStatus;
    }

    /** The camera's clock, as the app last set it. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Pushes a msg 7 notice (e.g. "card_removed") to every client. */
    public void notify(String type, String param) {
        JsonObject n = new JsonObject();
        n.addProperty("msg_id", 7);
        n.addProperty("type", type);
        n.addProperty("param", param);
        push(n);
    }

    /** Ends every session: pushes msg 1793 and forgets the token. */
    public void sessionLost() {
        synchronized (this) {
            token = 0;
        }
        JsonObject n = new JsonObject();
        n.addProperty("msg_id", 1793);
        push(n);
    }

    private void push(JsonObject message) {
        for (Socket s : clients) {
            write(s, message);
        }
    }

    private static void write(Socket s, JsonObject message) {
        try {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(message.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void serve(Socket s) {
        try (Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            int depth = 0;
            int c;
            while ((c = in.read()) >= 0) {
                if (depth == 0 && c != '{') continue;
                sb.append((char) c);
                if (c == '{') depth++;
                if (c == '}' && --depth == 0) {
                    JsonObject request = JsonParser.parseString(sb.toString()).getAsJsonObject();
                    sb.setLength(0);
                    write(s, command(request));
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no JSON
        } finally {
            clients.remove(s);
        }
    }

    synchronized JsonObject command(JsonObject request) throws IOException {
        int msgId = request.has("msg_id") ? request.get("msg_id").getAsInt() : 0;
        String type = string(request.get("type"));
        String param = string(request.get("param"));
        JsonObject r = new JsonObject();
        r.addProperty("msg_id", msgId);
        int tokenSent = request.has("token") ? request.get("token").getAsInt() : 0;
        if (msgId != 257 && (token == 0 || tokenSent != token)) {
            r.addProperty("rval", -4);
            return r;
        }
        int rval = 0;
        switch (msgId) {
            case 257:
                token = 1 + (int) (Math.random() * 1000000);
                r.addProperty("param", token);
                break;
            case 258:
                token = 0;
                break;
            case 11:
                r.addProperty("brand", "AMBA");
                r.addProperty("fw_ver", System.getProperty("camera.firmware", "A12-V1.0"));
                r.addProperty("http_port", httpPort);
                r.addProperty("video_folder", DEVICE_ROOT + "/DCIM/NOR");
                r.addProperty("event_folder", DEVICE_ROOT + "/DCIM/EVT");
                r.addProperty("photo_folder", DEVICE_ROOT + "/DCIM/PHO");
                break;
            case 1:
                r.addProperty("type", type);
                r.addProperty("param", "app_status".equals(type) ? appStatus : settings.getProperty(String.valueOf(type)));
                break;
            case 2:
                rval = set(type, param);
                break;
            case 3: {
                JsonArray all = new JsonArray();
                for (String[] menu : MENUS) {
                    JsonObject one = new JsonObject();
                    one.addProperty(menu[0], settings.getProperty(menu[0]));
                    all.add(one);
                }
                r.add("param", all);
                break;
            }
            case 9: {
                JsonArray options = new JsonArray();
                for (String[] menu : MENUS) {
                    if (menu[0].equals(param)) {
                        for (int i = 2; i < menu.length; i++) options.add(menu[i]);
                    }
                }
                r.addProperty("param", param);
                r.add("options", options);
                rval = options.size() == 0 ? -13 : 0;
                break;
            }
            case 4:
                setRecording(false);
                for (String folder : new String[]{"NOR", "EVT", "PHO"}) {
                    CameraHttp.deleteTree(new File(root, "DCIM/" + folder));
                    new File(root, "DCIM/" + folder).mkdirs();
                }
                break;
            case 5: {
                long used = 0;
                for (String folder : new String[]{"NOR", "EVT", "PHO"}) {
                    for (File f : CameraHttp.files(new File(root, "DCIM/" + folder))) used += f.length();
                }
                // The card size is a fixed figure: 30 * 1024 MB, unless the camera.capacity.mb
                // system property gives another. The event and photo areas are always reported as
                // a tenth of it and wholly free, whatever files exist. A real camera reads these
                // from the inserted memory card.
                long total = Long.getLong("camera.capacity.mb", 30 * 1024);
                r.addProperty("total", total);
                r.addProperty("total_free", total - used / (1024 * 1024));
                r.addProperty("evt_total", total / 10);
                r.addProperty("evt_free", total / 10);
                r.addProperty("pho_total", total / 10);
                r.addProperty("pho_free", total / 10);
                break;
            }
            case 259:
                setRecording(true);
                break;
            case 260:
                setRecording(false);
                appStatus = "idle";
                break;
            case 513:
            case 514:
                setRecording(msgId == 513);
                break;
            case 769: {
                long now = now();
                // A real camera captures a picture. Here the photo holds whatever
                // NovatekCamera.frame returns, and it is named and dated by the camera clock.
                CameraHttp.writePhoto(new File(root, "DCIM/PHO/" + name(now, "JPG")), now);
                break;
            }
            case 1281: {
                File f = file(param);
                rval = f != null && f.isFile() && f.delete() ? 0 : -26;
                break;
            }
            case 1282:
                r.add("listing", listing(param == null ? null : param.replace(" -D -S", "")));
                break;
            case 1537:
                break;
            case 1538:
                if (param == null || !param.contains("=")) {
                    rval = -25;
                } else {
                    settings.setProperty(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
                    save();
                }
                break;
            default:
                rval = -9;
        }
        r.addProperty("rval", rval);
        return r;
    }

    private static String string(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private int set(String key, String value) {
        if ("camera_clock".equals(key)) {
            try {
                clockOffset = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(value).getTime() - System.currentTimeMillis();
                return 0;
            } catch (ParseException | NullPointerException e) {
                return -25;
            }
        }
        if ("default_setting".equals(key)) {
            reset();
            save();
            return 0;
        }
        if ("micphone".equals(key)) key = "microphone";
        for (String[] menu : MENUS) {
            if (menu[0].equals(key)) {
                for (int i = 2; i < menu.length; i++) {
                    if (menu[i].equals(value)) {
                        settings.setProperty(key, value);
                        save();
                        return 0;
                    }
                }
                return -13;
            }
        }
        return -24;
    }

    /** A camera path ("/tmp/fuse_d/DCIM/NOR/x.MP4") as a file of this camera, or null. */
    private File file(String devicePath) {
        if (devicePath == null || !devicePath.startsWith(DEVICE_ROOT + "/")) return null;
        return CameraHttp.file(root, devicePath.substring(DEVICE_ROOT.length()));
    }

    private JsonArray listing(String dir) {
        JsonArray listing = new JsonArray();
        File folder = file(dir);
        if (folder != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            for (File f : CameraHttp.files(folder)) {
                JsonObject one = new JsonObject();
                one.addProperty(f.getName(), f.length() + " bytes|" + format.format(new Date(f.lastModified())));
                listing.add(one);
            }
        }
        return listing;
    }

    private static String name(long time, String ext) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date(time)) + "A." + ext;
    }

    private void setRecording(boolean on) throws IOException {
        boolean recording = "record".equals(appStatus);
        if (on == recording) return;
        if (on) {
            recordStart = now();
            appStatus = "record";
        } else {
            appStatus = "vf";
            // A real camera saves the video it captured. Here the clip is built only when
            // recording stops. It is an ftyp box plus a zero-filled mdat of 1 KiB per recorded
            // second, with at least one second. It is named and dated by the recording's start on
            // the camera clock.
            CameraHttp.writeClip(new File(root, "DCIM/NOR/" + name(recordStart, "MP4")), recordStart, (now() - recordStart) / 1000);
        }
    }

    private void reset() {
        settings.clear();
        for (String[] menu : MENUS) settings.setProperty(menu[0], menu[1]);
        settings.setProperty("AP_SSID", "AMBA_STANDIN");
        settings.setProperty("AP_PASSWD", "1234567890");
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, "Ambarella stand-in camera settings");
        } catch (IOException e) {
            System.err.println("camera: settings not saved: " + e);
        }
    }
}
