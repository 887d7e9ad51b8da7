package com.quarero.standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * The HTTP side of the stand-in cameras that answer over plain HTTP (Ambarella files, Goke, Grain,
 * Jieli files, RmXj): a JDK HttpServer on a daemon thread pool, replies, files with byte ranges,
 * and the clips and photos a camera writes when it records.
 */
final class CameraHttp {
    private CameraHttp() {
    }

    static HttpServer serve(String host, int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 50);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-http-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    /**
     * Closes a listening socket and waits for the thread that accepts on it to end. A socket closed
     * while a thread waits in accept() is let go only when that thread wakes, and until then its
     * port refuses a new camera; so the port is free when this returns, and what the thread
     * accepted last is in its list of connections.
     */
    static void close(ServerSocket server, Thread acceptor) {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        try {
            acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
        ex.close();
    }

    /**
     * A file, from the offset a "Range: bytes=N-" header asks for; 404 when it is no file.
     */
    static void sendFile(HttpExchange ex, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        long length = file.length();
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String from = range.substring(6).split("-")[0].trim();
            start = from.isEmpty() ? 0 : Math.min(Long.parseLong(from), length);
        }
        String name = file.getName().toUpperCase(Locale.ENGLISH);
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".JPG") ? "image/jpeg" : "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (start > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(start > 0 ? 206 : 200, head || length == start ? -1 : length - start);
        if (!head) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
                raf.seek(start);
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = raf.read(buf)) > 0) out.write(buf, 0, n);
            }
        }
        ex.close();
    }

    /**
     * A recorded clip: an MP4 "ftyp" box and an "mdat" box of 1 KiB a second, dated at its start.
     */
    static void writeClip(File file, long start, long seconds) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
            int size = (int) (8 + Math.max(1, seconds) * 1024);
            out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 'm', 'd', 'a', 't'});
            out.write(new byte[size - 8]);
        }
        file.setLastModified(start);
    }

    /**
     * The offset of a camera's clock before the app sets it: it starts at 2020-01-01 00:00 UTC, as
     * a camera does whose clock was never set.
     */
    static long unsetClock() {
        return 1577836800000L - System.currentTimeMillis();
    }

    /** A photo: the camera's plain picture. */
    static void writePhoto(File file, long time) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(NovatekCamera.frame(1280, 720, 0, (int) (time / 1000)));
        }
        file.setLastModified(time);
    }

    /** The files of a folder (not its sub-folders), by name. */
    static List<File> files(File dir) {
        File[] children = dir.listFiles(File::isFile);
        if (children == null) return new ArrayList<>();
        Arrays.sort(children);
        return new ArrayList<>(Arrays.asList(children));
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        f.delete();
    }

    /** The file a request path names under root, or null when it leaves root. */
    static File file(File root, String path) {
        if (path == null || path.contains("..")) return null;
        return new File(root, path.replaceAll("^/+", ""));
    }
}
