/*
 * Accepts CTP connections on a daemon thread and gives each socket its own daemon thread, which
 * reads frames in a loop until the stream fails and then drops that socket from the client list.
 * Every request is handled under the object lock, so settings, recording state, keep-alive count
 * and clock offset stay consistent across clients, while frame writes to one socket are serialized
 * on that socket. A setting topic rewrites SETTINGS.properties whenever it is known, and an
 * unknown topic is answered with errorno 6. start calls stop first, so calling it again closes and
 * rebinds both servers.
 */
package com.quarero.standin.camera;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Jieli (AC5x) Wi-Fi dash cam (a device; plain Java). On TCP 3333 it speaks CTP
 * frames ("CTP:", u16 LE topic length, topic, u32 LE length, JSON {"op","param","errorno"}):
 * every request is answered on its own topic; after APP_ACCESS it pushes its settings as NOTIFY
 * frames and the keep-alive interval; CTP_KEEP_ALIVE requests are counted. On HTTP 8080 it serves
 * dev_desc.txt, the file list that FORWARD_MEDIA_FILES_LIST points to, and its files (DCIM/1 for
 * clips, DCIM/2 for event clips, DCIM/3 for photos). Settings are kept in SETTINGS.properties.
 * Start with new JieliCamera(dir).start("127.0.0.1", 3333, 8080).
 */
public class JieliCamera {
    static final String LIST_PATH = "mnt/spiflash/res/media_files.json";
    /** Topic, parameter, default value: the settings it keeps and announces. */
    private static final String[][] SETTINGS = {
            {"UUID", "uuid", "JL-STANDIN-0001"}, {"PHOTO_RESO", "res", "1"}, {"VIDEO_PARAM", "h", "1080"},
            {"BOARD_VOICE", "bvo", "1"}, {"VIDEO_DATE", "dat", "1"}, {"VIDEO_PAR_CAR", "par", "0"},
            {"VIDEO_MIC", "mic", "1"}, {"AP_SSID_INFO", "ssid", "JIELI_STANDIN"}, {"AP_SSID_INFO", "pwd", "12345678"},
    };

    private final File root;
    private final File settingsFile;
    private final Properties settings = new Properties();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final String productType;
    private ServerSocket ctp;
    private Thread ctpAcceptor;
    private HttpServer http;
    private boolean recording;
    private long recordStart;
    private long clockOffset = CameraHttp.unsetClock();
    private int keepAlives;
    private int keepAliveInterval = 30000;

    /**
     * productType is what dev_desc.txt reports, e.g. "AC5401" or "AC521x" (which gets heartbeats
     * every 8 s); null for a firmware without dev_desc.txt.
     */
    public JieliCamera(File root, String productType) {
        this.root = root;
        this.productType = productType;
        this.settingsFile = new File(root, "SETTINGS.properties");
        for (int i = 1; i <= 3; i++) new File(root, "DCIM/" + i).mkdirs();
        reset();
        if (settingsFile.isFile()) {
            try (InputStream in = new FileInputStream(settingsFile)) {
                settings.load(in);
            } catch (IOException e) {
                System.err.println("camera: settings not read: " + e);
            }
        }
    }

    public JieliCamera(File root) {
        this(root, "AC5401");
    }

    /** The keep-alive interval announced after APP_ACCESS (default 30 s). */
    public synchronized void setKeepAliveInterval(int millis) {
        keepAliveInterval = millis;
    }

    public synchronized void start(String host, int ctpPort, int httpPort) throws IOException {
        stop();
        http = CameraHttp.serve(host, httpPort, ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/dev_desc.txt") && productType != null) {
                JsonObject desc = new JsonObject();
                desc.addProperty("product_type", productType);
                desc.addProperty("firmware_version", System.getProperty("camera.firmware", "JL-V1.0"));
                CameraHttp.send(ex, 200, "text/plain", desc.toString());
            } else if (path.endsWith("/" + LIST_PATH)) {
                CameraHttp.send(ex, 200, "text/plain", fileList());
            } else {
                CameraHttp.sendFile(ex, CameraHttp.file(root, path));
            }
        });
        try {
            ctp = new ServerSocket(ctpPort, 50, InetAddress.getByName(host));
        } catch (IOException e) {
            stop();
            throw e;
        }
        final ServerSocket server = ctp;
        ctpAcceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    clients.add(s);
                    Thread w = new Thread(() -> serve(s), "camera-ctp-" + s.getPort());
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "camera-accept-" + ctpPort);
        ctpAcceptor.setDaemon(true);
        ctpAcceptor.start();
    }

    public synchronized void stop() {
        if (ctp != null) CameraHttp.close(ctp, ctpAcceptor);
        ctp = null;
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public File root() {
        return root;
    }

    /** A setting by its parameter name, e.g. "mic". */
    public synchronized String setting(String param) {
        return settings.getProperty(param);
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized int keepAlives() {
        return keepAlives;
    }

    /** The camera's clock, as the app last set it. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private void serve(Socket s) {
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            byte[] magic = new byte[4];
            while (true) {
                in.readFully(magic);
                byte[] two = new byte[2];
                in.readFully(two);
                byte[] topic = new byte[ByteBuffer.wrap(two).order(ByteOrder.LITTLE_ENDIAN).getShort()];
                in.readFully(topic);
                byte[] four = new byte[4];
                in.readFully(four);
                byte[] content = new byte[ByteBuffer.wrap(four).order(ByteOrder.LITTLE_ENDIAN).getInt()];
                in.readFully(content);
                JsonObject body = content.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject param = body.has("param") ? body.getAsJsonObject("param") : new JsonObject();
                String name = new String(topic, StandardCharsets.UTF_8);
                send(s, name, request(name, param));
                if ("APP_ACCESS".equals(name)) announce(s);
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        } finally {
            clients.remove(s);
        }
    }

    /** The settings as NOTIFY frames, then the keep-alive interval. */
    private void announce(Socket s) {
        JsonObject ssid = null;
        for (String[] setting : SETTINGS) {
            JsonObject param = new JsonObject();
            synchronized (this) {
                param.addProperty(setting[1], settings.getProperty(setting[1]));
            }
            if ("AP_SSID_INFO".equals(setting[0])) {
                if (ssid == null) {
                    ssid = param;
                    continue;
                }
                param.add("ssid", ssid.get("ssid"));
            }
            send(s, setting[0], reply(param, 0));
        }
        JsonObject interval = new JsonObject();
        synchronized (this) {
            interval.addProperty("timeout", String.valueOf(keepAliveInterval));
        }
        send(s, "KEEP_ALIVE_INTERVAL", reply(interval, 0));
    }

    synchronized JsonObject request(String topic, JsonObject param) throws IOException {
        JsonObject out = new JsonObject();
        int errno = 0;
        switch (topic) {
            case "APP_ACCESS":
            case "DATE_TIME":
                if ("DATE_TIME".equals(topic)) {
                    try {
                        clockOffset = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
                                .parse(param.get("date").getAsString()).getTime() - System.currentTimeMillis();
                    } catch (ParseException | NullPointerException e) {
                        errno = 13;
                    }
                }
                break;
            case "CTP_KEEP_ALIVE":
                keepAlives++;
                break;
            case "VIDEO_CTRL":
                if (param.has("status")) setRecording("1".equals(param.get("status").getAsString()));
                out.addProperty("status", recording ? "1" : "0");
                break;
            case "PHOTO_CTRL": {
                long now = now();
                CameraHttp.writePhoto(new File(root, "DCIM/3/" + name(now, "JPG")), now);
                break;
            }
            case "FORWARD_MEDIA_FILES_LIST":
                out.addProperty("path", LIST_PATH);
                break;
            case "FILES_DELETE": {
                File f = param.has("path_0") ? CameraHttp.file(root, param.get("path_0").getAsString()) : null;
                errno = f != null && f.isFile() && f.delete() ? 0 : 11;
                break;
            }
            case "FORMAT":
                setRecording(false);
                CameraHttp.deleteTree(new File(root, "DCIM"));
                for (int i = 1; i <= 3; i++) new File(root, "DCIM/" + i).mkdirs();
                break;
            case "RESET":
                reset();
                save();
                break;
            default:
                errno = set(topic, param) ? 0 : 6;
        }
        return reply(out, errno);
    }

    /** A PUT of a setting topic keeps its parameters; a GET answers them. */
    private boolean set(String topic, JsonObject param) {
        boolean known = false;
        for (String[] setting : SETTINGS) {
            if (setting[0].equals(topic)) {
                known = true;
                if (param.has(setting[1])) settings.setProperty(setting[1], param.get(setting[1]).getAsString());
            }
        }
        if (known) save();
        return known;
    }

    private static JsonObject reply(JsonObject param, int errno) {
        JsonObject r = new JsonObject();
        r.addProperty("op", "NOTIFY");
        r.add("param", param);
        r.addProperty("errorno", errno);
        return r;
    }

    private static void send(Socket s, String topic, JsonObject content) {
        byte[] t = topic.getBytes(StandardCharsets.UTF_8);
        byte[] c = content.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(4 + 2 + t.length + 4 + c.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put("CTP:".getBytes(StandardCharsets.US_ASCII)).putShort((short) t.length).put(t).putInt(c.length).put(c);
        try {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(frame.array());
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private String fileList() {
        JsonArray list = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (int folder = 1; folder <= 3; folder++) {
            for (File f : CameraHttp.files(new File(root, "DCIM/" + folder))) {
                JsonObject o = new JsonObject();
                o.addProperty("y", folder == 2 ? 2 : 1);
                o.addProperty("f", "/DCIM/" + folder + "/" + f.getName());
                o.addProperty("t", format.format(new Date(f.lastModified())));
                if (folder != 3) o.addProperty("d", String.valueOf(Math.max(1, (f.length() - 32) / 1024)));
                o.addProperty("s", String.valueOf(f.length()));
                o.addProperty("c", "0");
                list.add(o);
            }
        }
        JsonObject r = new JsonObject();
        r.add("file_list", list);
        return r.toString();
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
            CameraHttp.writeClip(new File(root, "DCIM/1/" + name(recordStart, "MOV")), recordStart, (now() - recordStart) / 1000);
        }
    }

    private void reset() {
        settings.clear();
        for (String[] setting : SETTINGS) settings.setProperty(setting[1], setting[2]);
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, "Jieli stand-in camera settings");
        } catch (IOException e) {
            System.err.println("camera: settings not saved: " + e);
        }
    }
}
