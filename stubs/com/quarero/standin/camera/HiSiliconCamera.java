/*
 * Before command() sees the query, handle() drops the leading '-' from each parameter name and a
 * trailing '?' from each value, and holds the object's lock for each command. A request for a .THM
 * file gets a thumbnail made from the .MP4 or .JPG beside it. start() runs one acceptor thread on
 * the live port, plus a thread for each client, and each client gets a frame of previewCam every
 * 200 ms until the live socket closes. getcamchnl switches that preview camera. setcamparam and
 * setcommparam accept only values from a parameter's option list. In getdirfilelist, start and end
 * are inclusive indexes into the folder listing, newest file first, clamped to its bounds.
 */
package com.quarero.standin.camera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for a HiSilicon Wi-Fi dash cam with a front and a rear camera (a device; plain Java,
 * no Android). HTTP on port 80: "cgi-bin/hisnet/&lt;cmd&gt;.cgi?&amp;-k=v&amp;-k2=v2" answered with
 * 'var name="value";' lines, "Success" for a command, or 'SvrFuncResult="-1"' for a fault; the
 * files under sd/ with a ".THM" thumbnail beside each. The live picture is motion JPEG over HTTP
 * on port 8192 (RTSP on 554 is not served, so the app falls back to it). All answers come from
 * its state: the parameters (kept in SETTINGS.properties) and the files under its folder
 * (sd/norm, emr, park, photo and back_* for the rear camera). Recording, photos, deletes and
 * formatting change those files. camera.naming=mkd names folders "Normal", "Rear_Normal", ... and
 * files "NOR20240101-120000F.MP4" as that firmware does (else "2024_01_01_120000_00.MP4").
 */
public class HiSiliconCamera {
    static final int LIVE_PORT = 8192;

    /**
     * Camera and common parameters: type, options, default.
     */
    private static final String[][] PARAMS = {
            {"MEDIAMODE", "1440P30,1080P30,720P30", "1080P30"}, {"ENC_PAYLOAD_TYPE", "H264,H265", "H264"},
            {"REC_SPLIT_TIME", "1MIN,3MIN,5MIN", "3MIN"}, {"REC_TYPE", "NORMAL,LAPSE", "NORMAL"},
            {"LAPSE_INTERVAL", "1S,2S,5S", "1S"}, {"OSD", "0,1", "1"}, {"ANTIFLICKER", "50HZ,60HZ", "50HZ"},
            {"FLIP", "0,1", "0"}, {"AUDIO", "0,1", "1"}, {"BOOTSOUND", "0,1", "1"}, {"VOLUME", "0,1,2,3", "2"},
            {"GSR_SENSITIVITY", "OFF,LOW,MIDDLE,HIGH", "MIDDLE"}, {"GSR_PARKING", "OFF,LOW,MIDDLE,HIGH", "OFF"},
            {"SCREEN_DORMANT", "OFF,1MIN,3MIN", "1MIN"}, {"SPEECH", "0,1", "1"}, {"INTELLIGENT_VOICE", "0,1", "1"},
            {"LAPSERECORD", "0,1", "0"}, {"LAPSE_REC_TIME", "OFF,12H,24H", "OFF"}, {"GUARD_FPS", "1,2,5", "1"},
            {"GUARD_TIME", "12H,24H,48H", "24H"},
    };
    /**
     * Folders: normal and photo of the front, then of the rear camera first, then the others.
     */
    private static final String[] DIRS = {"norm", "photo", "back_norm", "back_photo", "emr", "park", "back_emr"};
    private static final String[] MKD_DIRS = {"Normal", "Photo", "Rear_Normal", "Rear_Photo", "Event", "VTL", "Rear_Event", "Rear_VTL"};

    private final File root;
    private final File settingsFile;
    private final Properties settings = new Properties();
    private final long capacity;
    private final boolean mkdNames;
    private final String[] dirs;
    private MStarHttp http;
    private ServerSocket live;
    private Thread liveAcceptor;

    private boolean recording;
    private long recordStart;
    private String workMode = "NORM_REC";
    private String previewCam = "0";
    private long clockOffset;

    public HiSiliconCamera(File root) {
        this.root = root;
        this.settingsFile = new File(root, "SETTINGS.properties");
        this.capacity = Long.getLong("camera.capacity", NovatekCamera.DEFAULT_CAPACITY);
        this.mkdNames = "mkd".equals(System.getProperty("camera.naming"));
        this.dirs = mkdNames ? MKD_DIRS : DIRS;
        for (String dir : dirs) new File(root, "sd/" + dir).mkdirs();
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
     * Serves HTTP on httpPort and the live picture on livePort, both on host.
     */
    public synchronized void start(String host, int httpPort, int livePort) throws IOException {
        stop();
        http = new MStarHttp(host, httpPort, this::handle);
        live = new ServerSocket(livePort, 50, InetAddress.getByName(host));
        final ServerSocket server = live;
        liveAcceptor = new Thread("camera-live") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        Thread worker = new Thread(() -> serveLive(s), "camera-live-" + s.getPort());
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        liveAcceptor.setDaemon(true);
        liveAcceptor.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.close();
            http = null;
            CameraHttp.close(live, liveAcceptor);
        }
    }

    public File root() {
        return root;
    }

    public synchronized String param(String type) {
        return settings.getProperty(type);
    }

    public synchronized String wifi(String key) {
        return settings.getProperty(key);
    }

    public synchronized String previewCamera() {
        return previewCam;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        File dir = new File(System.getProperty("camera.dir", "camera-standin"));
        HiSiliconCamera camera = new HiSiliconCamera(dir);
        String host = System.getProperty("camera.host", "127.0.0.1");
        camera.start(host, Integer.getInteger("camera.port", 80), Integer.getInteger("camera.live.port", LIVE_PORT));
        System.out.println("HiSilicon stand-in camera on " + host + ", files in " + dir.getAbsolutePath());
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- HTTP

    private MStarHttp.Reply handle(String path, List<String[]> query, InetAddress client) throws IOException {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.startsWith("cgi-bin/hisnet/") && p.endsWith(".cgi")) {
            Map<String, String> args = new HashMap<>();
            for (String[] kv : query) {
                // "workmodecmd.cgi?&-cmd=%s?&-cmd=trigger": the last value of a name wins.
                if (kv[0].startsWith("-")) args.put(kv[0].substring(1), kv[1].endsWith("?") ? kv[1].substring(0, kv[1].length() - 1) : kv[1]);
            }
            String cmd = p.substring("cgi-bin/hisnet/".length(), p.length() - 4);
            return MStarHttp.Reply.text(command(cmd, args));
        }
        if (p.toUpperCase(Locale.ENGLISH).endsWith(".THM")) {
            File thm = file(p);
            if (thm == null) return MStarHttp.Reply.notFound();
            for (String ext : new String[]{".MP4", ".JPG"}) {
                File media = new File(thm.getParentFile(), thm.getName().replaceAll("(?i)\\.THM$", ext));
                if (media.isFile()) return MStarHttp.Reply.bytes("image/jpeg", NovatekCamera.thumbnail(media));
            }
            return MStarHttp.Reply.notFound();
        }
        return MStarHttp.Reply.file(file(p));
    }

    private static String vars(String... nameValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            sb.append("var ").append(nameValues[i]).append("=\"").append(nameValues[i + 1]).append("\";\r\n");
        }
        return sb.toString();
    }

    private static final String OK = "Success\r\n";
    private static final String FAULT = "SvrFuncResult=\"-1\"\r\n";

    synchronized String command(String cmd, Map<String, String> args) throws IOException {
        switch (cmd) {
            case "client":
            case "checkconnect":
                return OK;
            case "getworkstate":
                return vars("workmode", workMode, "running", String.valueOf(recording), "emrrecord", "false");
            case "getworkmode":
                return vars("workmode", workMode);
            case "setworkmode":
                if (args.get("workmode") == null) return FAULT;
                if (recording && !"NORM_REC".equals(args.get("workmode"))) setRecording(false);
                workMode = args.get("workmode");
                return OK;
            case "workmodecmd":
                if ("trigger".equals(args.get("cmd"))) {
                    takePhoto();
                } else if ("start".equals(args.get("cmd")) || "stop".equals(args.get("cmd"))) {
                    setRecording("start".equals(args.get("cmd")));
                } else {
                    return FAULT;
                }
                return OK;
            case "getdeviceattr":
                return vars("type", "DVR", "model", "HI3556-STANDIN", "serialnum", "HISISTANDIN0001",
                        "softversion", System.getProperty("camera.firmware", "V1.0"), "hardversion", "V1.0");
            case "getwifi":
                return vars("wifissid", settings.getProperty("wifissid"), "wifikey", settings.getProperty("wifikey"));
            case "setwifi":
                for (String key : new String[]{"wifissid", "wifikey"}) {
                    if (args.containsKey(key)) settings.setProperty(key, args.get(key));
                }
                save();
                return OK;
            case "getcamnum":
                return vars("camnum", "2");
            case "getpreviewcamid":
                return vars("previewcamid", previewCam);
            case "getcamchnl": {
                String cam = args.get("camid");
                if (!"0".equals(cam) && !"1".equals(cam)) return FAULT;
                previewCam = cam;
                return vars("camchnl", cam);
            }
            case "getdircapability":
                return vars("capability", String.join(",", dirs));
            case "getcamparam":
            case "getcommparam": {
                String value = settings.getProperty(String.valueOf(args.get("type")));
                return value == null ? FAULT : vars("value", value);
            }
            case "getcamparamcapability":
            case "getcommparamcapability": {
                String[] param = definition(args.get("type"));
                return param == null ? FAULT : vars("capability", param[1]);
            }
            case "setcamparam":
            case "setcommparam": {
                String[] param = definition(args.get("type"));
                String value = args.get("value");
                if (param == null || value == null || !Arrays.asList(param[1].split(",")).contains(value)) return FAULT;
                settings.setProperty(param[0], value);
                save();
                return OK;
            }
            case "getsdstatus": {
                long mb = 1024L * 1024;
                return vars("sdstatus", "1", "sdfreespace", String.valueOf(Math.max(0, capacity - used(new File(root, "sd"))) / mb),
                        "sdtotalspace", String.valueOf(capacity / mb), "partitionnum", "1");
            }
            case "sdcommand":
                if (!args.containsKey("format")) return FAULT;
                setRecording(false);
                for (String dir : dirs) {
                    File[] files = new File(root, "sd/" + dir).listFiles();
                    if (files != null) for (File f : files) f.delete();
                }
                return OK;
            case "setsystime":
                try {
                    clockOffset = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse(String.valueOf(args.get("time"))).getTime()
                            - System.currentTimeMillis();
                    return OK;
                } catch (ParseException e) {
                    return FAULT;
                }
            case "reset":
                resetSettings();
                save();
                return OK;
            case "getdirfilecount":
                return dir(args.get("dir")) == null ? FAULT : vars("count", String.valueOf(files(args.get("dir")).size()));
            case "getdirfilelist": {
                if (dir(args.get("dir")) == null) return FAULT;
                List<File> files = files(args.get("dir"));
                StringBuilder sb = new StringBuilder();
                int start = Math.max(0, number(args.get("start")));
                int end = Math.min(files.size() - 1, number(args.get("end")));
                for (int i = start; i <= end; i++) {
                    sb.append("sd/").append(args.get("dir")).append('/').append(files.get(i).getName()).append(';');
                }
                return sb.toString();
            }
            case "getfileinfo": {
                File f = file(String.valueOf(args.get("name")));
                if (f == null || !f.isFile()) return FAULT;
                return vars("size", String.valueOf(f.length()), "time", String.valueOf(duration(f)), "path", args.get("name"),
                        "create", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(new Date(f.lastModified())));
            }
            case "deletefile": {
                File f = file(String.valueOf(args.get("name")));
                if (f == null || !f.isFile() || !f.delete()) return FAULT;
                new File(f.getParentFile(), thumbName(f.getName())).delete();
                return OK;
            }
            default:
                return FAULT;
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static String[] definition(String type) {
        for (String[] param : PARAMS) {
            if (param[0].equals(type)) return param;
        }
        return null;
    }

    private void resetSettings() {
        settings.clear();
        for (String[] param : PARAMS) settings.setProperty(param[0], param[2]);
        settings.setProperty("wifissid", System.getProperty("camera.ssid", "HISI_STANDIN"));
        settings.setProperty("wifikey", "12345678");
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, "HiSilicon stand-in camera settings");
        } catch (IOException e) {
            System.err.println("camera: settings not saved: " + e);
        }
    }

    // ---------------------------------------------------------------- recording, photos

    /**
     * The camera's clock.
     */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String fileName(String dir, long time, boolean rear, String ext) {
        if (mkdNames) {
            String prefix = dir.endsWith("Photo") ? "PIC" : dir.endsWith("Event") ? "SOS" : "NOR";
            return prefix + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date(time)) + (rear ? "R" : "F") + ext;
        }
        return new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.ENGLISH).format(new Date(time)) + (rear ? "_01" : "_00") + ext;
    }

    private static String thumbName(String name) {
        return name.replaceAll("(?i)\\.(MP4|JPG)$", ".THM");
    }

    /**
     * Stopping writes the clips of both cameras recorded since the start (an MP4 "ftyp" box and an
     * "mdat" box of 1 KiB a second), each with its thumbnail.
     */
    private void setRecording(boolean on) throws IOException {
        if (on == recording) return;
        recording = on;
        if (on) {
            recordStart = now();
            return;
        }
        long seconds = Math.max(1, (now() - recordStart) / 1000);
        for (int cam = 0; cam < 2; cam++) {
            String dir = dirs[cam * 2];
            File clip = new File(root, "sd/" + dir + "/" + fileName(dir, recordStart, cam == 1, ".MP4"));
            try (OutputStream out = new FileOutputStream(clip)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
                int size = (int) (8 + seconds * 1024);
                out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 'm', 'd', 'a', 't'});
                out.write(new byte[size - 8]);
            }
            clip.setLastModified(recordStart);
            writeThumb(clip, cam);
        }
    }

    private void takePhoto() throws IOException {
        long time = now();
        for (int cam = 0; cam < 2; cam++) {
            String dir = dirs[cam * 2 + 1];
            File file = new File(root, "sd/" + dir + "/" + fileName(dir, time, cam == 1, ".JPG"));
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(NovatekCamera.frame(1920, 1080, cam, 0));
            }
            file.setLastModified(time);
            writeThumb(file, cam);
        }
    }

    private void writeThumb(File media, int camera) throws IOException {
        File thm = new File(media.getParentFile(), thumbName(media.getName()));
        try (OutputStream out = new FileOutputStream(thm)) {
            out.write(NovatekCamera.frame(160, 90, camera, 0));
        }
        thm.setLastModified(media.lastModified());
    }

    private static long duration(File f) {
        return f.getName().toUpperCase(Locale.ENGLISH).endsWith(".JPG") ? 0 : Math.max(1, (f.length() - 32) / 1024);
    }

    // ---------------------------------------------------------------- files

    private String dir(String name) {
        return name != null && Arrays.asList(dirs).contains(name) ? name : null;
    }

    /**
     * The media files of a folder (thumbnails aside), the newest first.
     */
    private List<File> files(String dir) {
        List<File> files = new ArrayList<>();
        File[] children = new File(root, "sd/" + dir).listFiles(f -> f.isFile() && !f.getName().toUpperCase(Locale.ENGLISH).endsWith(".THM"));
        if (children != null) files.addAll(Arrays.asList(children));
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return files;
    }

    /**
     * The file that a path names ("sd/norm/x.MP4"), or null when it leaves sd/.
     */
    File file(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        if (!p.startsWith("sd/") || p.contains("..")) return null;
        return new File(root, p);
    }

    private static long used(File dir) {
        long sum = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) sum += f.isDirectory() ? used(f) : f.length();
        }
        return sum;
    }

    /**
     * After any request: frames of the preview camera, about five a second, until the client
     * closes.
     */
    private void serveLive(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            int last = 0;
            int c;
            while ((c = in.read()) >= 0) {
                if (c == '\n' && last == '\n') break;
                if (c != '\r') last = c;
            }
            OutputStream out = s.getOutputStream();
            out.write("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            for (int tick = 0; !live.isClosed(); tick++) {
                byte[] jpeg = NovatekCamera.frame(640, 360, "1".equals(previewCam) ? 1 : 0, tick);
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }
}
