package com.quarero.standin.camera;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a rear-view-mirror camera of the rm_xj package (a device; plain Java). On TCP 7510
 * it sends framed messages (FF FE FF FE, u32 LE length, u32 LE type length, type, content): "Auth"
 * "true" to the first phone and "false" to any other, then a "Heartbeat" every interval, which the
 * phone echoes (counted by heartbeats()). On HTTP 7001 it answers JSON commands written in the
 * path ("/GetFileList{...}", "/DeleteFile{...}", "/GetThumbnail{...}") and serves its files under
 * /DVR/{NORMAL,EVENT,PHOTO}/ (media types 3, 5, 1). Start with
 * new RmXjCamera(dir).start("127.0.0.1", 7001, 7510).
 */
public class RmXjCamera {
    private static final String[][] MEDIA = {{"3", "NORMAL"}, {"5", "EVENT"}, {"1", "PHOTO"}};

    private final File root;
    private final List<Socket> phones = new CopyOnWriteArrayList<>();
    private ServerSocket link;
    private Thread linkAcceptor;
    private HttpServer http;
    private volatile int heartbeatInterval = 5000;
    private int heartbeats;

    public RmXjCamera(File root) {
        this.root = root;
        for (String[] media : MEDIA) new File(root, "DVR/" + media[1]).mkdirs();
    }

    public void setHeartbeatInterval(int millis) {
        heartbeatInterval = millis;
    }

    public synchronized void start(String host, int httpPort, int linkPort) throws IOException {
        stop();
        http = CameraHttp.serve(host, httpPort, this::handle);
        try {
            link = new ServerSocket(linkPort, 50, InetAddress.getByName(host));
        } catch (IOException e) {
            stop();
            throw e;
        }
        final ServerSocket server = link;
        linkAcceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    Thread w = new Thread(() -> serve(s), "camera-7510-" + s.getPort());
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "camera-accept-" + linkPort);
        linkAcceptor.setDaemon(true);
        linkAcceptor.start();
    }

    public synchronized void stop() {
        if (link != null) CameraHttp.close(link, linkAcceptor);
        link = null;
        for (Socket s : phones) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        phones.clear();
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public File root() {
        return root;
    }

    public synchronized int heartbeats() {
        return heartbeats;
    }

    /**
     * The first phone is let in; while it stays, others are told "false" and closed. The phone's
     * answers are read (heartbeat echoes) between the camera's heartbeats.
     */
    private void serve(Socket s) {
        boolean authed = phones.isEmpty();
        try {
            send(s, "Auth", authed ? "true" : "false");
            if (!authed) {
                s.close();
                return;
            }
            phones.add(s);
            Thread beat = new Thread(() -> {
                while (!s.isClosed()) {
                    try {
                        Thread.sleep(heartbeatInterval);
                        send(s, "Heartbeat", null);
                    } catch (IOException | InterruptedException e) {
                        return;
                    }
                }
            }, "camera-heartbeat-" + s.getPort());
            beat.setDaemon(true);
            beat.start();
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] four = new byte[4];
            while (true) {
                in.readFully(four);
                in.readFully(four);
                int total = ByteBuffer.wrap(four).order(ByteOrder.LITTLE_ENDIAN).getInt();
                in.readFully(four);
                int typeLength = ByteBuffer.wrap(four).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] type = new byte[typeLength];
                in.readFully(type);
                in.readFully(new byte[Math.max(0, total - 4 - typeLength)]);
                if ("Heartbeat".equals(new String(type, StandardCharsets.US_ASCII))) {
                    synchronized (this) {
                        heartbeats++;
                    }
                }
            }
        } catch (IOException e) {
            // the phone went away
        } finally {
            phones.remove(s);
        }
    }

    private static void send(Socket s, String type, String content) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        byte[] c = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(12 + t.length + c.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put(new byte[]{-1, -2, -1, -2}).putInt(4 + t.length + c.length).putInt(t.length).put(t).put(c);
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write(frame.array());
            out.flush();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int brace = path.indexOf('{');
        String command = brace < 0 ? path : path.substring(0, brace);
        JsonObject args = brace < 0 ? new JsonObject() : JsonParser.parseString(path.substring(brace)).getAsJsonObject();
        switch (command) {
            case "/GetFileList":
                CameraHttp.send(ex, 200, "application/json", fileList(args).toString());
                break;
            case "/DeleteFile": {
                File f = args.has("path") ? CameraHttp.file(root, args.get("path").getAsString()) : null;
                JsonObject r = new JsonObject();
                r.addProperty("result", f != null && f.isFile() && f.delete() ? "true" : "false");
                CameraHttp.send(ex, 200, "application/json", r.toString());
                break;
            }
            case "/GetThumbnail": {
                File f = args.has("path") ? CameraHttp.file(root, args.get("path").getAsString()) : null;
                if (f == null || !f.isFile()) CameraHttp.sendFile(ex, null);
                else CameraHttp.send(ex, 200, "image/jpeg", NovatekCamera.thumbnail(f));
                break;
            }
            default:
                CameraHttp.sendFile(ex, CameraHttp.file(root, path));
        }
    }

    private JsonObject fileList(JsonObject args) {
        String type = args.has("mediaType") ? args.get("mediaType").getAsString() : "";
        int from = args.has("from") ? args.get("from").getAsInt() : 0;
        int count = args.has("count") ? args.get("count").getAsInt() : Integer.MAX_VALUE;
        JsonArray list = new JsonArray();
        for (String[] media : MEDIA) {
            if (!media[0].equals(type)) continue;
            List<File> files = CameraHttp.files(new File(root, "DVR/" + media[1]));
            for (int i = from; i < files.size() && i < from + count; i++) {
                File f = files.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("name", f.getName());
                o.addProperty("size", f.length());
                o.addProperty("timeCode", f.lastModified());
                o.addProperty("path", "/DVR/" + media[1] + "/" + f.getName());
                list.add(o);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }
}
