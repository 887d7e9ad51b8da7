/*
 * Every HTTP request goes through handle, which remembers the caller's address for later datagrams
 * and sends Config.cgi queries to command, where each property is paired with the value that
 * follows it and the action runs under the object lock. Settings, recording state, camera id, mode
 * and clock offset are shared by the HTTP and notice paths, and every stored-setting change
 * rewrites SETTINGS.properties. Clips for both F and R are written only when recording stops or a
 * lock splits it, and each start or stop pushes a notice line and a datagram. Paths outside SD or
 * SD1, or containing "..", resolve to null, which delete and thumbnails treat as no such file.
 * stop closes the notice socket only when the HTTP server was running.
 */
package com.quarero.standin.camera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for an MStar (AIT) Wi-Fi dash cam with a front and a rear camera (a device; plain
 * Java, no Android). HTTP on port 80: "cgi-bin/Config.cgi?action=get|set|del|dir|reardir|setcamid
 * &property=K&value=V" answered "0\nOK\n" plus "Key=Value" lines (any other first line is a
 * failure), the settings menu "cammenu.xml" (at /, /cdv/ and /tmx/), file lists as XML, the files
 * under SD/ and their thumbnails under /thumb/. Notices go out on a TCP server on port 2020
 * ("VideoRecord=ON", ...) and as UDP datagrams to port 49142 of the last client
 * ("action=record\nstatus=1", ...). All answers come from its state: the settings (kept in
 * SETTINGS.properties) and the files under its folder (SD/Normal|Event|Park|Photo/F|R).
 * Recording, photos, deletes and formatting change those files. The live RTSP stream is not
 * served.
 * Firmware differences are settings: camera.menu=key gives menu ids "Camera.Menu.X" (else "X",
 * or the "video_resolution" style ids under /cdv/); camera.name, camera.firmware and
 * camera.features (digits after "$" in the firmware version, "" for none) name the device.
 */
public class MStarCamera {
    static final int NOTIFY_PORT = 2020;
    static final int UDP_PORT = 49142;
    /**
     * The feature digits after the version: photo, two cameras, video modes 01, time-lapse 2,
     * Wi-Fi password open, date stamp, G-sensor and parking 3, loop 1, flicker, volume, speech,
     * no auto preview, RTSP over UDP, speed camera alerts.
     */
    static final String FEATURES = "1101201131111111111111101";

    /**
     * The menu: Camera.Menu key, the id the /cdv/ menu uses, title, options, default.
     */
    private static final String[][] MENUS = {
            {"VideoRes", "video_resolution", "视频分辨率", "1440P30,1080P30,720P30", "1080P30"},
            {"ImageRes", "photo_resolution", "照片分辨率", "12M,8M,5M", "12M"},
            {"LoopingVideo", "looping_video", "循环录影", "1MIN,3MIN,5MIN", "3MIN"},
            {"SoundIndicator", "sound_indicator", "录音", "OFF,ON", "ON"},
            {"PowerSaving", "power_saving", "自动关机", "OFF,1MIN,3MIN", "OFF"},
            {"AWB", "white_balance", "白平衡", "AUTO,Daylight,Cloudy,Fluorescent", "AUTO"},
            {"EV", "exposure", "曝光", "EVN100,EVN050,EV0,EVP050,EVP100", "EV0"},
            {"Flicker", "flicker_frequency", "抗闪烁", "50Hz,60Hz", "50Hz"},
            {"MTD", "motion_detect", "移动侦测", "OFF,ON", "OFF"},
            {"TVSystem", "tv", "电视制式", "NTSC,PAL", "PAL"},
            {"GSensor", "gsensor", "碰撞感应", "OFF,LOW,MID,HIGH", "OFF"},
            {"WifiOffTime", "wifi_off_time", "WiFi自动关闭", "OFF,5MIN,10MIN", "OFF"},
            {"SoundRecord", "sound_record", "声音录制", "OFF,ON", "ON"},
            {"Timelapse", "timelapse", "延时摄影", "OFF,1SEC,5SEC", "OFF"},
            {"TimelapseTime", "timelapse_time", "延时摄影间隔", "12H,24H", "12H"},
            {"VoiceSwitch", "voice_switch", "语音提示", "OFF,LOW,HIGH", "HIGH"},
            {"DateLogoStamp", "date_logo_stamp", "日期水印", "OFF,DATE,DATE_LOGO", "DATE"},
            {"PowerOnGSensor", "power_on_gsensor", "停车监控", "OFF,LOW,HIGH", "OFF"},
    };

    /**
     * Settings without a menu row (read by some firmwares): key, default.
     */
    private static final String[][] VALUES = {
            {"Camera.Menu.VideoClipTime", "3MIN"}, {"Camera.Menu.Volume", "2"}, {"Camera.Menu.RecStamp", "ON"},
            {"Camera.Menu.TimelapsePowerOff", "OFF"}, {"Camera.Menu.ParkingGuard", "OFF"}, {"Camera.Menu.Edog", "ON"},
            {"Camera.Menu.SpeechRecognition", "ON"}, {"Camera.Menu.MirrorFlip", "OFF"}, {"Camera.Menu.UpsideDown", "OFF"},
            {"Camera.Menu.PlayBackMode", "2"}, {"Camera.Menu.RearStarus", "ON"}, {"Camera.Menu.DeviceType", "2CH"},
            {"Camera.Menu.IMEI", "860000000000001"}, {"Camera.Menu.ICCID", "89860000000000000001"},
            {"Camera.Menu.Audio", "ON"}, {"Camera.Menu.SDInfo", "ON"}, {"Camera.Menu.GetSD", "SD0"}, {"Camera.Preview.RTSP.av", "1"},
    };

    /**
     * Names the apps send in "set" for a Camera.Menu key of another name.
     */
    private static final String[][] ALIASES = {{"Exposure", "EV"}, {"MovieAudio", "SoundIndicator"}};

    private final File root;
    private final File settingsFile;
    private final Properties settings = new Properties();
    private final String firmware;
    private final String name;
    private final long capacity;
    private final boolean keyMenu;
    private MStarHttp http;
    private ServerSocket notify;
    private Thread notifyAcceptor;
    private final List<Socket> notifyClients = new CopyOnWriteArrayList<>();
    private volatile InetAddress lastClient;

    private boolean recording;
    private long recordStart;
    private String camId = "front";
    private String mode = "normal";
    private long clockOffset;

    public MStarCamera(File root) {
        this.root = root;
        this.settingsFile = new File(root, "SETTINGS.properties");
        String features = System.getProperty("camera.features", FEATURES);
        this.firmware = System.getProperty("camera.firmware", "V1.0") + (features.isEmpty() ? "" : "$" + features);
        this.name = System.getProperty("camera.name", "himdvr-standin");
        this.capacity = Long.getLong("camera.capacity", NovatekCamera.DEFAULT_CAPACITY);
        this.keyMenu = "key".equals(System.getProperty("camera.menu"));
        for (String dir : new String[]{"Normal", "Event", "Park", "Photo"}) {
            new File(root, "SD/" + dir + "/F").mkdirs();
            new File(root, "SD/" + dir + "/R").mkdirs();
        }
        resetSettings();
        if (settingsFile.isFile()) {
            try (InputStream in = new FileInputStream(settingsFile)) {
                settings.load(in);
            } catch (IOException e) {
                System.err.println("camera: settings not read: " + e);
            }
        }
    }

    /**
     * Serves HTTP on httpPort and the notice socket on notifyPort, both on host.
     */
    public synchronized void start(String host, int httpPort, int notifyPort) throws IOException {
        stop();
        http = new MStarHttp(host, httpPort, this::handle);
        notify = new ServerSocket(notifyPort, 50, InetAddress.getByName(host));
        notifyAcceptor = new Thread("camera-notify") {
            @Override
            public void run() {
                ServerSocket server = notify;
                while (!server.isClosed()) {
                    try {
                        notifyClients.add(server.accept());
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        notifyAcceptor.setDaemon(true);
        notifyAcceptor.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.close();
            http = null;
            CameraHttp.close(notify, notifyAcceptor);
            for (Socket s : notifyClients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            notifyClients.clear();
        }
    }

    public File root() {
        return root;
    }

    public synchronized String setting(String key) {
        return settings.getProperty(key);
    }

    public synchronized String camId() {
        return camId;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /** How many phones listen on the notice socket. */
    public int noticeClients() {
        return notifyClients.size();
    }

    /**
     * Sends a notice line to every client of the notice socket ("VideoRecord=ON", "SdStatus=UNREADY",
     * "SoundRecord=OFF", "WIFI=OFF", "POWER=OFF").
     */
    public void push(String notice) {
        for (Socket s : notifyClients) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(notice.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                notifyClients.remove(s);
            }
        }
    }

    /**
     * Sends a datagram to port 49142 of the last HTTP client ("action=record\nstatus=1",
     * "action=sd_status\nstatus=0", "set_stream=f", "set_stream=sec_in").
     */
    public void datagram(String notice) {
        InetAddress to = lastClient;
        if (to == null) return;
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = notice.getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(data, data.length, to, UDP_PORT));
        } catch (IOException e) {
            System.err.println("camera: datagram not sent: " + e);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        File dir = new File(System.getProperty("camera.dir", "camera-standin"));
        MStarCamera camera = new MStarCamera(dir);
        String host = System.getProperty("camera.host", "127.0.0.1");
        camera.start(host, Integer.getInteger("camera.port", 80), Integer.getInteger("camera.notify.port", NOTIFY_PORT));
        System.out.println("MStar stand-in camera on " + host + ", files in " + dir.getAbsolutePath());
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- HTTP

    private MStarHttp.Reply handle(String path, List<String[]> query, InetAddress client) throws IOException {
        lastClient = client;
        String p = path.startsWith("/") ? path : "/" + path;
        if (p.equals("/cgi-bin/Config.cgi")) {
            return MStarHttp.Reply.text(command(query));
        }
        if (p.endsWith("cammenu.xml")) {
            return MStarHttp.Reply.bytes("text/xml", menu(p.startsWith("/cdv/")).getBytes(StandardCharsets.UTF_8));
        }
        if (p.equals("/QR_small_routine.bmp")) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            ImageIO.write(ImageIO.read(new java.io.ByteArrayInputStream(NovatekCamera.frame(120, 120, 0, 0))), "bmp", out);
            return MStarHttp.Reply.bytes("image/bmp", out.toByteArray());
        }
        if (p.startsWith("/thumb/")) {
            String rest = p.substring("/thumb".length());
            File file = file(rest.toUpperCase(Locale.ENGLISH).startsWith("/SD") ? rest : "/SD" + rest);
            return file == null || !file.isFile() ? MStarHttp.Reply.notFound()
                    : MStarHttp.Reply.bytes("image/jpeg", NovatekCamera.thumbnail(file));
        }
        return MStarHttp.Reply.file(file(p));
    }

    synchronized String command(List<String[]> query) throws IOException {
        String action = null;
        List<String[]> pairs = new ArrayList<>();
        Map<String, String> other = new TreeMap<>();
        for (String[] kv : query) {
            if (kv[0].equals("action")) action = kv[1];
            else if (kv[0].equals("property")) pairs.add(new String[]{kv[1], null});
            else if (kv[0].equals("value") && !pairs.isEmpty()) pairs.get(pairs.size() - 1)[1] = kv[1];
            else other.put(kv[0], kv[1]);
        }
        if (action == null) return "723\nno action\n";
        switch (action) {
            case "get": {
                StringBuilder sb = new StringBuilder("0\nOK\n");
                for (String[] pv : pairs) sb.append(get(pv[0]));
                return sb.toString();
            }
            case "set":
                for (String[] pv : pairs) {
                    String error = set(pv[0], pv[1]);
                    if (error != null) return error;
                }
                return "0\nOK\n";
            case "setcamid":
                camId = pairs.isEmpty() || pairs.get(0)[1] == null ? camId : pairs.get(0)[1];
                return "0\nOK\n";
            case "del":
                return pairs.isEmpty() ? "723\nno file\n" : delete(pairs.get(0)[0]);
            case "dir":
            case "reardir":
                return fileList(action.equals("dir") ? "F" : "R", pairs.isEmpty() ? "DCIM" : pairs.get(0)[0],
                        "SD1".equals(other.get("storage")), other.get("format"), number(other.get("from")), number(other.get("count")));
            default:
                return "723\nunknown action\n";
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- get, set

    /**
     * "Key=Value" lines: "*" gives all, "X.*" all keys under X, else the key (any case).
     */
    private String get(String property) {
        Map<String, String> all = new TreeMap<>();
        for (String key : settings.stringPropertyNames()) all.put(key, settings.getProperty(key));
        all.put("Camera.Preview.MJPEG.status.record", recording ? "Recording" : "Standby");
        all.put("Camera.Preview.MJPEG.status.mode", mode);
        all.put("Camera.Preview.MJPEG.status.MovieAudio", settings.getProperty("Camera.Menu.SoundIndicator"));
        all.put("Camera.Preview.Source.1.Camid", camId);
        all.put("Camera.Menu.CardInfo.CardStatus", "NORMAL");
        all.put("Camera.Menu.CardInfo.LifeTimeTotal", gigabytes(capacity));
        all.put("Camera.Menu.CardInfo.RemainLifeTime", gigabytes(Math.max(0, capacity - used(new File(root, "SD")))));
        all.put("Camera.Menu.DevInfo.name", name);
        all.put("Camera.Menu.DevInfo.ver", firmware);
        all.put("Camera.Menu.FWversion", firmware);
        String prefix = property.equals("*") ? "" : property.endsWith("*") ? property.substring(0, property.length() - 1) : null;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (prefix != null ? e.getKey().startsWith(prefix) : e.getKey().equalsIgnoreCase(property)) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }
        return sb.toString();
    }

    private static String gigabytes(long bytes) {
        return (bytes / (1024L * 1024 * 1024)) + "GB";
    }

    /**
     * Returns null when done, else the error reply.
     */
    private String set(String property, String value) throws IOException {
        if (value == null) return "723\nno value\n";
        switch (property) {
            case "Video":
                switch (value) {
                    case "record":
                        setRecording(!recording);
                        return null;
                    case "recordon":
                    case "recordoff":
                        setRecording(value.equals("recordon"));
                        return null;
                    case "capture":
                        takePhoto();
                        return null;
                    case "lock":
                        if (!recording) return "724\nnot recording\n";
                        writeClip("Event", recordStart);
                        recordStart = now();
                        return null;
                    default:
                        return "723\nbad value\n";
                }
            case "SD0":
                setRecording(false);
                for (String dir : new String[]{"SD", "SD1"}) deleteTree(new File(root, dir));
                for (String dir : new String[]{"Normal", "Event", "Park", "Photo"}) {
                    new File(root, "SD/" + dir + "/F").mkdirs();
                    new File(root, "SD/" + dir + "/R").mkdirs();
                }
                return null;
            case "TimeSettings":
                try {
                    clockOffset = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH).parse(value).getTime() - System.currentTimeMillis();
                    return null;
                } catch (ParseException e) {
                    return "723\nbad time\n";
                }
            case "Net":
                // "reset": the Wi-Fi restarts with its new name and password; nothing to keep.
                return null;
            case "FactoryReset":
            case "reset_to_default":
                resetSettings();
                save();
                return null;
            case "Playback":
            case "Setting":
            case "APPInterface":
                mode = property + "." + value;
                return null;
            case "StreamStatus":
                return null;
            default:
                String key = key(property);
                boolean sound = key.equals("Camera.Menu.SoundRecord") && !value.equals(settings.getProperty(key));
                settings.setProperty(key, value);
                save();
                if (sound) push("SoundRecord=" + value);
                return null;
        }
    }

    /**
     * The stored key a "set" property names: the key itself, a menu id, an alias or a
     * Camera.Menu name in any case.
     */
    private String key(String property) {
        String name = property;
        for (String[] alias : ALIASES) if (alias[0].equalsIgnoreCase(name)) name = alias[1];
        for (String[] menu : MENUS) {
            if (menu[1].equals(name) || ("Camera.Menu." + menu[0]).equals(name)) name = menu[0];
        }
        String full = name.startsWith("Camera.") || name.startsWith("Net.") ? name : "Camera.Menu." + name;
        for (String key : settings.stringPropertyNames()) {
            if (key.equalsIgnoreCase(full)) return key;
        }
        return full;
    }

    private void resetSettings() {
        settings.clear();
        for (String[] menu : MENUS) settings.setProperty("Camera.Menu." + menu[0], menu[4]);
        for (String[] value : VALUES) settings.setProperty(value[0], value[1]);
        settings.setProperty("Net.WIFI_AP.SSID", System.getProperty("camera.ssid", "MSTAR_STANDIN"));
        settings.setProperty("Net.WIFI_AP.CryptoKey", "12345678");
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, "MStar stand-in camera settings");
        } catch (IOException e) {
            System.err.println("camera: settings not saved: " + e);
        }
    }

    /**
     * One &lt;menu&gt; per setting with its current choice in &lt;sel&gt; and its options as
     * &lt;item&gt;s, ids as the firmware names them; then the live stream of each camera.
     */
    private String menu(boolean cdv) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<camera>\n");
        for (String[] menu : MENUS) {
            String id = keyMenu ? "Camera.Menu." + menu[0] : cdv ? menu[1] : menu[0];
            sb.append("<menu id=\"").append(id).append("\" title=\"").append(menu[2]).append("\">\n<sel>")
                    .append(settings.getProperty("Camera.Menu." + menu[0])).append("</sel>\n");
            for (String option : menu[3].split(",")) {
                sb.append("<item id=\"").append(option).append("\">").append(option).append("</item>\n");
            }
            sb.append("</menu>\n");
        }
        // The streams of a two-camera device.
        sb.append("<rtsp>/liveRTSP/av1</rtsp>\n<rtsp>/liveRTSP/av2</rtsp>\n");
        return sb.append("</camera>\n").toString();
    }

    // ---------------------------------------------------------------- recording, photos

    /**
     * The camera's clock.
     */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String fileName(long time, String cam, String ext) {
        return "FILE" + new SimpleDateFormat("yyMMdd-HHmmss", Locale.ENGLISH).format(new Date(time)) + cam + "." + ext;
    }

    /**
     * Stopping writes the clips of both cameras recorded since the start (an MP4 "ftyp" box and an
     * "mdat" box of 1 KiB a second) and sends the notices.
     */
    private void setRecording(boolean on) throws IOException {
        if (on == recording) return;
        recording = on;
        if (on) {
            recordStart = now();
        } else {
            writeClip("Normal", recordStart);
        }
        push("VideoRecord=" + (on ? "ON" : "OFF"));
        datagram("action=record\nstatus=" + (on ? 1 : 0));
    }

    private void writeClip(String folder, long start) throws IOException {
        long seconds = Math.max(1, (now() - start) / 1000);
        for (String cam : new String[]{"F", "R"}) {
            File clip = new File(root, "SD/" + folder + "/" + cam + "/" + fileName(start, cam, "MOV"));
            try (OutputStream out = new FileOutputStream(clip)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'q', 't', ' ', ' ', 0, 0, 0, 0, 'q', 't', ' ', ' ', 'i', 's', 'o', 'm'});
                int size = (int) (8 + seconds * 1024);
                out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 'm', 'd', 'a', 't'});
                out.write(new byte[size - 8]);
            }
            clip.setLastModified(start);
        }
    }

    private void takePhoto() throws IOException {
        long time = now();
        for (String cam : new String[]{"F", "R"}) {
            File file = new File(root, "SD/Photo/" + cam + "/" + fileName(time, cam, "JPG"));
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(NovatekCamera.frame(1920, 1080, cam.equals("F") ? 0 : 1, 0));
            }
            file.setLastModified(time);
        }
    }

    // ---------------------------------------------------------------- files

    /**
     * The file that a path names ("/SD/Normal/F/x.MOV", or with '$' for '/'), or null when it
     * leaves SD or SD1.
     */
    File file(String path) {
        String p = path.replace('$', '/');
        while (p.startsWith("/")) p = p.substring(1);
        String upper = p.toUpperCase(Locale.ENGLISH);
        if (!(upper.startsWith("SD/") || upper.startsWith("SD1/")) || p.contains("..")) {
            return null;
        }
        return new File(root, p);
    }

    private String delete(String path) {
        File file = file(path);
        if (file == null || !file.isFile()) return "723\nno such file\n";
        return file.delete() ? "0\nOK\n" : "724\nnot deleted\n";
    }

    /**
     * The newest first, count files from index from of a folder (DCIM: all folders); photos only
     * for format=jpeg.
     */
    private String fileList(String cam, String folder, boolean sd1, String format, int from, int count) {
        List<File> files = new ArrayList<>();
        String card = sd1 ? "SD1" : "SD";
        for (String dir : folder.equals("DCIM") ? new String[]{"Normal", "Event", "Park", "Photo"} : new String[]{folder}) {
            File[] children = new File(root, card + "/" + dir + "/" + cam).listFiles(File::isFile);
            if (children != null) files.addAll(Arrays.asList(children));
        }
        files.removeIf(f -> "jpeg".equals(format) && !f.getName().toUpperCase(Locale.ENGLISH).endsWith(".JPG"));
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        int start = Math.max(0, from);
        int end = count < 0 ? files.size() : Math.min(files.size(), start + count);
        for (int i = start; i < end; i++) {
            File f = files.get(i);
            String rel = "/" + root.toURI().relativize(f.toURI()).getPath();
            boolean photo = f.getName().toUpperCase(Locale.ENGLISH).endsWith(".JPG");
            long seconds = Math.max(1, (f.length() - 32) / 1024);
            sb.append("<file>\n<name>").append(rel).append("</name>\n<format time=\"").append(photo ? 0 : seconds).append("\">")
                    .append(photo ? "jpeg" : "mov").append("</format>\n<size>").append(f.length()).append("</size>\n<attr>")
                    .append(rel.contains("/Event/") ? "RO" : "RW").append("</attr>\n<time>").append(time.format(new Date(f.lastModified())))
                    .append("</time>\n</file>\n");
        }
        return sb.append("<amount>").append(end - start).append("</amount>\n</DCIM>\n").toString();
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        f.delete();
    }

    private static long used(File dir) {
        long sum = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) sum += f.isDirectory() ? used(f) : f.length();
        }
        return sum;
    }
}
