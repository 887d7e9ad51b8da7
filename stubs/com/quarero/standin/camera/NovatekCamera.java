/*
 * Keeps the camera's state in memory and on disk and turns each numbered command into an XML
 * reply. command() dispatches on the number, and most branches wrap a status and an optional
 * element with reply(). A number it doesn't know is stored as a plain setting when par is given
 * and read back when it isn't. Settings live in a Properties object that put() and the reset
 * command write straight to SETTINGS.properties. The constructor loads the defaults first and then
 * the file, so stored values override them. A recording writes its file only when it stops, sized
 * from the seconds elapsed on the clock that the date and time commands shift.
 */
package com.quarero.standin.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Stand-in for a Novatek Wi-Fi dash cam (a device; plain Java, no Android). It answers the
 * camera's HTTP commands "?custom=1&cmd=N[&par=P][&str=S]" with the XML replies the app parses,
 * serves its files and their thumbnails, pushes "3020" notices on the notify socket and sends a
 * motion-JPEG live picture. All answers come from its state: the settings (kept in
 * SETTINGS.properties) and the files under its folder (CARDV/MOVIE, CARDV/MOVIE/RO for locked event
 * clips, CARDV/PHOTO). Recording, photos, deletes and formatting change those files.
 * The RTSP port is not served: the app then falls back to the HTTP live picture.
 * CameraServer holds the sockets; start with main() or new NovatekCamera(dir).start(...).
 */
public class NovatekCamera {
    static final int LOCKED = -3;
    static final int NO_FILE = -10;
    static final int PAR_ERROR = -11;
    static final long DEFAULT_CAPACITY = 32L * 1024 * 1024 * 1024;

    /**
     * Menu settings: command, menu name, options (index = value sent as par), default index.
     */
    private static final Object[][] MENUS = {
            {1002, "PHOTO_SIZE", new String[]{"12M", "8M", "5M"}, "0"},
            {2002, "MOVIE_SIZE", new String[]{"1080P", "720P"}, "0"},
            {2003, "CYCLIC_REC", new String[]{"OFF", "1MIN", "3MIN", "5MIN"}, "2"},
            {2004, "MOVIE_WDR", new String[]{"OFF", "ON"}, "1"},
            {2006, "MOTION_DET", new String[]{"OFF", "ON"}, "0"},
            {2007, "BEEP", new String[]{"OFF", "ON"}, "1"},
            {2008, "DATE_IMPRINT", new String[]{"OFF", "ON"}, "1"},
            {2011, "GSENSOR", new String[]{"OFF", "LOW", "MED", "HIGH"}, "2"},
            {2012, "MOVIE_AUDIO", new String[]{"OFF", "ON"}, "1"},
            {3038, "MOVIE_PARK", new String[]{"OFF", "ON"}, "0"},
    };

    private final File root;
    private final File settingsFile;
    private final Properties settings = new Properties();
    private final String firmware;
    private final String serial;
    private final long capacity;
    private CameraServer server;

    private boolean recording;
    private long recordStart;
    private int mode = 1;
    private int camera;
    private long clockOffset;

    public NovatekCamera(File root) {
        this.root = root;
        this.settingsFile = new File(root, "SETTINGS.properties");
        this.firmware = System.getProperty("camera.firmware", "V1.0");
        this.serial = System.getProperty("camera.serial", "NT96660STANDIN");
        this.capacity = Long.getLong("camera.capacity", DEFAULT_CAPACITY);
        new File(root, "CARDV/MOVIE/RO").mkdirs();
        new File(root, "CARDV/PHOTO").mkdirs();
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
     * Serves HTTP commands and files on httpPort, the notify socket on notifyPort and the live
     * picture on livePort, all on host.
     */
    public synchronized void start(String host, int httpPort, int notifyPort, int livePort) throws IOException {
        stop();
        server = new CameraServer(this, host, httpPort, notifyPort, livePort);
    }

    public synchronized void stop() {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    public File root() {
        return root;
    }

    public synchronized int httpPort() {
        return server == null ? -1 : server.httpPort();
    }

    /**
     * Pushes "<Cmd>3020</Cmd>" and "<Status>code</Status>" to every notify client (1/2 recording
     * started/stopped, 3 disconnect, -7 card full...).
     */
    public void notifyStatus(int code) {
        CameraServer s = server;
        if (s != null) {
            s.push(code);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        File dir = new File(System.getProperty("camera.dir", "camera-standin"));
        NovatekCamera camera = new NovatekCamera(dir);
        String host = System.getProperty("camera.host", "127.0.0.1");
        camera.start(host, Integer.getInteger("camera.port", 80),
                Integer.getInteger("camera.notify.port", 3333), Integer.getInteger("camera.live.port", 8192));
        System.out.println("Novatek stand-in camera on " + host + ":" + camera.httpPort() + ", files in " + dir.getAbsolutePath());
        // The server threads are daemons, so that a test's camera never keeps its JVM alive.
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- commands

    /**
     * One command; returns the reply body.
     */
    synchronized String command(int cmd, String par, String str) throws IOException {
        switch (cmd) {
            case 1001: // photo
            case 2017: // photo while recording
                takePhoto();
                return reply(cmd, 0, null);
            case 2001: // record 1/0
                return reply(cmd, setRecording("1".equals(par)), null);
            case 2016: // recording?
                return reply(cmd, 0, "<Value>" + (recording ? 1 : 0) + "</Value>");
            case 3001: // mode 0 photo, 1 movie, 2 playback
                if (par == null) return reply(cmd, PAR_ERROR, null);
                if (recording && !"1".equals(par)) setRecording(false);
                mode = Integer.parseInt(par);
                return reply(cmd, 0, null);
            case 3002: // supported commands
                return commandList();
            case 3003: // Wi-Fi name
            case 3004: // Wi-Fi password
                if (str == null || str.isEmpty()) return reply(cmd, PAR_ERROR, null);
                put(cmd == 3003 ? "ssid" : "passphrase", str);
                return reply(cmd, 0, null);
            case 3005: // date yyyy-MM-dd
                return reply(cmd, setClock(str, null), null);
            case 3006: // time HH:mm:ss
                return reply(cmd, setClock(null, str), null);
            case 3010: // format
                setRecording(false);
                deleteTree(new File(root, "CARDV"));
                new File(root, "CARDV/MOVIE/RO").mkdirs();
                new File(root, "CARDV/PHOTO").mkdirs();
                return reply(cmd, 0, null);
            case 3011: // factory reset
                resetSettings();
                save();
                return reply(cmd, 0, null);
            case 3012:
                return reply(cmd, 0, "<String>" + firmware + "</String>");
            case 3014:
                return allSettings();
            case 3015:
                return fileList();
            case 3017: // free space
                // Free space is the configured capacity (camera.capacity, 32 GiB by default) less
                // the bytes of the files under CARDV, floored at 0, and not a figure read from a
                // card.
                return reply(cmd, 0, "<Value>" + Math.max(0, capacity - used(new File(root, "CARDV"))) + "</Value>");
            case 8101: // card size
                return reply(cmd, 0, "<Value>" + capacity + "</Value>");
            case 3024: // card inserted
                // Always reports a card as inserted, since no card state is kept that could say
                // otherwise.
                return reply(cmd, 0, "<Value>1</Value>");
            case 3028: // camera
                camera = par == null ? (camera + 1) % 2 : Integer.parseInt(par);
                return reply(cmd, 0, null);
            case 3029:
                return reply(cmd, 0, "<SSID>" + settings.getProperty("ssid") + "</SSID><PASSPHRASE>" + settings.getProperty("passphrase") + "</PASSPHRASE>");
            case 3030:
                return movieSizes();
            case 3031:
                return menuItems();
            case 4003:
                return reply(cmd, delete(str), null);
            case 8055:
                return reply(cmd, 0, "<String>" + serial + "</String>");
            default:
                if (par != null) {
                    put(String.valueOf(cmd), par);
                    return reply(cmd, 0, null);
                }
                String value = settings.getProperty(String.valueOf(cmd));
                return reply(cmd, 0, value == null ? null : "<Value>" + value + "</Value>");
        }
    }

    private static String reply(int cmd, int status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n"
                + (extra == null ? "" : extra + "\n") + "</Function>";
    }

    private void resetSettings() {
        settings.clear();
        for (Object[] menu : MENUS) {
            settings.setProperty(String.valueOf(menu[0]), (String) menu[3]);
        }
        settings.setProperty("ssid", System.getProperty("camera.ssid", "CARDV_NOVATEK"));
        settings.setProperty("passphrase", "12345678");
    }

    private void put(String key, String value) {
        settings.setProperty(key, value);
        save();
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, "Novatek stand-in camera settings");
        } catch (IOException e) {
            System.err.println("camera: settings not saved: " + e);
        }
    }

    private String allSettings() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
        for (Object[] menu : MENUS) {
            sb.append("<Cmd>").append(menu[0]).append("</Cmd>\n<Status>")
                    .append(settings.getProperty(String.valueOf(menu[0]))).append("</Status>\n");
        }
        return sb.append("</Function>").toString();
    }

    private String menuItems() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
        for (Object[] menu : MENUS) {
            sb.append("<Item>\n<Name>").append(menu[1]).append("</Name>\n<Cmd>").append(menu[0]).append("</Cmd>\n<MenuList>\n");
            String[] options = (String[]) menu[2];
            for (int i = 0; i < options.length; i++) {
                sb.append("<Menu><Index>").append(i).append("</Index><Id>").append(options[i]).append("</Id></Menu>\n");
            }
            sb.append("</MenuList>\n</Item>\n");
        }
        return sb.append("</Function>").toString();
    }

    private String movieSizes() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        String[] sizes = (String[]) MENUS[1][2];
        for (int i = 0; i < sizes.length; i++) {
            sb.append("<Item><Name>").append(sizes[i]).append("</Name><Index>").append(i).append("</Index></Item>\n");
        }
        return sb.append("</LIST>").toString();
    }

    private String commandList() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
        for (int cmd : new int[]{1001, 2001, 2016, 2017, 3001, 3002, 3003, 3004, 3005, 3006, 3010, 3011, 3012, 3014,
                3015, 3016, 3017, 3024, 3028, 3029, 3030, 3031, 4001, 4003, 8055, 8101}) {
            sb.append("<Cmd>").append(cmd).append("</Cmd>\n");
        }
        for (Object key : settings.keySet()) {
            if (String.valueOf(key).matches("\\d+")) sb.append("<Cmd>").append(key).append("</Cmd>\n");
        }
        return sb.append("</Function>").toString();
    }

    // ---------------------------------------------------------------- clock, recording, photos

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private int setClock(String date, String time) {
        String current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(now()));
        String wanted = (date != null ? date : current.substring(0, 10)) + " " + (time != null ? time : current.substring(11));
        try {
            clockOffset = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(wanted).getTime() - System.currentTimeMillis();
            return 0;
        } catch (ParseException e) {
            return PAR_ERROR;
        }
    }

    private String fileName(long time, String ext) {
        return new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.ENGLISH).format(new Date(time)) + "_" + String.format("%03d", camera + 1) + "." + ext;
    }

    /**
     * Stopping writes the clip recorded since the start: an MP4 "ftyp" box, an "mdat" box of 1 KiB
     * a second, and the camera's GPS track, one point a second as Novatek cameras keep it: a "free"
     * box tagged "GPS " per point, indexed by a "gps " box in "moov". The track starts at the
     * position camera.gps ("lat,lng" in degrees) and heads east at 36 km/h.
     */
    private int setRecording(boolean on) throws IOException {
        if (on == recording) {
            return 0;
        }
        recording = on;
        if (on) {
            recordStart = now();
        } else {
            long seconds = Math.max(1, (now() - recordStart) / 1000);
            File clip = new File(root, "CARDV/MOVIE/" + fileName(recordStart, "MP4"));
            try (OutputStream out = new FileOutputStream(clip)) {
                // The clip holds no video: its mdat box is filled with zero bytes at 1 KiB a
                // second, so a 5-second recording gives an mdat of 8 + 5120 bytes.
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
                int size = (int) (8 + seconds * 1024);
                out.write(box(size, "mdat"));
                out.write(new byte[size - 8]);
                out.write(gpsTrack(24 + size, recordStart, (int) seconds));
            }
            clip.setLastModified(recordStart);
        }
        notifyStatus(on ? 1 : 2);
        return 0;
    }

    private static byte[] box(int size, String tag) {
        return ByteBuffer.allocate(8).putInt(size).put(tag.getBytes(StandardCharsets.US_ASCII)).array();
    }

    /**
     * The GPS points of a clip, written from the file offset at: the "free" boxes, then "moov".
     */
    private static byte[] gpsTrack(long at, long start, int seconds) {
        String[] gps = System.getProperty("camera.gps", "31.2304,121.4737").split(",");
        double lat = Double.parseDouble(gps[0]);
        double lng = Double.parseDouble(gps[1]);
        double knots = 36 / 1.852;
        double stepLng = 10 / (111320 * Math.cos(Math.toRadians(lat)));
        ByteBuffer points = ByteBuffer.allocate(seconds * 60);
        ByteBuffer index = ByteBuffer.allocate(16 + 8 * seconds);
        index.putInt(16 + 8 * seconds).put("gps ".getBytes(StandardCharsets.US_ASCII)).putInt(0x0101).putInt(0);
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < seconds; i++) {
            index.putInt((int) (at + i * 60L)).putInt(60);
            points.put(box(60, "free")).put("GPS ".getBytes(StandardCharsets.US_ASCII)).putInt(0);
            c.setTimeInMillis(start + i * 1000L);
            ByteBuffer r = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            r.putInt(c.get(java.util.Calendar.HOUR_OF_DAY)).putInt(c.get(java.util.Calendar.MINUTE)).putInt(c.get(java.util.Calendar.SECOND))
                    .putInt(c.get(java.util.Calendar.YEAR) % 100).putInt(c.get(java.util.Calendar.MONTH) + 1).putInt(c.get(java.util.Calendar.DAY_OF_MONTH));
            r.put((byte) 'A').put((byte) (lat >= 0 ? 'N' : 'S')).put((byte) (lng >= 0 ? 'E' : 'W')).put((byte) 0);
            r.putFloat(degreesMinutes(Math.abs(lat))).putFloat(degreesMinutes(Math.abs(lng + i * stepLng)))
                    .putFloat((float) knots).putFloat(90f);
            points.put(r.array());
        }
        ByteBuffer all = ByteBuffer.allocate(points.capacity() + 8 + index.capacity());
        all.put(points.array()).put(box(8 + index.capacity(), "moov")).put(index.array());
        return all.array();
    }

    /**
     * Degrees as NMEA writes them: ddmm.mmmm.
     */
    private static float degreesMinutes(double degrees) {
        int whole = (int) degrees;
        return (float) (whole * 100 + (degrees - whole) * 60);
    }

    private void takePhoto() throws IOException {
        long time = now();
        File file = new File(root, "CARDV/PHOTO/" + fileName(time, "JPG"));
        try (OutputStream out = new FileOutputStream(file)) {
            // The photo is a generated 1920x1080 JPEG in the current lens's colour, not a captured
            // picture.
            out.write(frame(1920, 1080, camera, 0));
        }
        file.setLastModified(time);
    }

    /**
     * A plain picture: the camera's colour with a bar that moves with tick.
     */
    static byte[] frame(int width, int height, int camera, int tick) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(camera == 0 ? new Color(30, 90, 160) : new Color(160, 90, 30));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect((tick * width / 20) % width, height / 2 - height / 20, width / 20, height / 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    public synchronized int camera() {
        return camera;
    }

    // ---------------------------------------------------------------- files

    /**
     * The file that a device path ("A:\CARDV\MOVIE\x.MP4") or URL path ("/CARDV/MOVIE/x.MP4")
     * names, or null when it leaves CARDV.
     */
    File file(String path) {
        String p = path.replace('\\', '/');
        int colon = p.indexOf(':');
        if (colon >= 0 && colon < p.indexOf('/')) p = p.substring(colon + 1);
        while (p.startsWith("/")) p = p.substring(1);
        if (!p.toUpperCase(Locale.ENGLISH).startsWith("CARDV/") || p.contains("..")) {
            return null;
        }
        return new File(root, p);
    }

    private int delete(String path) {
        File file = path == null ? null : file(path);
        if (file == null || !file.isFile()) {
            return NO_FILE;
        }
        if (isLocked(file)) {
            return LOCKED;
        }
        return file.delete() ? 0 : -1;
    }

    private static boolean isLocked(File file) {
        return file.getParentFile().getName().equalsIgnoreCase("RO");
    }

    private String fileList() {
        List<File> files = new ArrayList<>();
        collect(new File(root, "CARDV"), files);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (File f : files) {
            String rel = root.toURI().relativize(f.toURI()).getPath().replace('/', '\\');
            sb.append("<ALLFile><File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>A:\\").append(rel)
                    .append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIMECODE>").append(f.lastModified() / 1000)
                    .append("</TIMECODE>\n<TIME>").append(format.format(new Date(f.lastModified())))
                    .append("</TIME>\n<ATTR>").append(isLocked(f) ? 33 : 32).append("</ATTR></File>\n</ALLFile>\n");
        }
        return sb.append("</LIST>").toString();
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        java.util.Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) collect(f, out);
            else out.add(f);
        }
    }

    private static long used(File dir) {
        List<File> files = new ArrayList<>();
        collect(dir, files);
        long sum = 0;
        for (File f : files) sum += f.length();
        return sum;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        f.delete();
    }

    /**
     * The thumbnail of a file: a photo is its own picture; a clip gets a small picture in the
     * colour of its camera (its name ends in _001, _002...).
     */
    static byte[] thumbnail(File file) throws IOException {
        String name = file.getName().toUpperCase(Locale.ENGLISH);
        if (name.endsWith(".JPG")) {
            return java.nio.file.Files.readAllBytes(file.toPath());
        }
        // A clip's thumbnail is a generated 160x90 picture, not a frame taken from the clip.
        return frame(160, 90, name.contains("_002.") ? 1 : 0, 0);
    }

    static Map<String, String> query(String q) {
        Map<String, String> map = new LinkedHashMap<>();
        if (q == null) return map;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.put(pair, "");
            }
        }
        return map;
    }
}
