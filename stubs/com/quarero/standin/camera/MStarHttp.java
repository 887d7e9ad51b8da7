/*
 * Runs the camera's HTTP/1.1 server: an acceptor thread takes each connection and gives it its own
 * daemon worker, which reads the request line and headers and passes the decoded path, query pairs
 * and client address to the Handler. It then writes the Reply back and loops for the next request
 * until the client sends "Connection: close" or goes away. A Reply carries either a body in memory
 * or a file. Files go through sendFile, which honours only the start of a Range header and always
 * sends on to the end of the file, so "bytes=100-199" of a 1000-byte file gets a 206 with bytes
 * 100 to 999. Open sockets sit in a concurrent set, so close() can end them after the listening
 * socket is shut.
 */
package com.quarero.standin.camera;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The HTTP side of the MStar and HiSilicon stand-in cameras: HTTP/1.1 on one port, a thread per
 * connection, files with byte ranges. The camera answers each request through its Handler.
 */
class MStarHttp {

    interface Handler {
        /**
         * path is decoded; query holds the raw name/value pairs in order (a name may repeat).
         */
        Reply handle(String path, List<String[]> query, InetAddress client) throws IOException;
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final File file;

        private Reply(int code, String type, byte[] body, File file) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.file = file;
        }

        static Reply text(String body) {
            return new Reply(200, "text/plain", body.getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body, null);
        }

        static Reply file(File file) {
            return file == null || !file.isFile() ? notFound() : new Reply(200, null, null, file);
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private final ServerSocket server;
    private final Handler handler;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Thread acceptor;
    private volatile boolean closed;

    MStarHttp(String host, int port, Handler handler) throws IOException {
        this.handler = handler;
        server = new ServerSocket(port, 50, InetAddress.getByName(host));
        acceptor = new Thread("camera-http-" + port) {
            @Override
            public void run() {
                while (!closed) {
                    try {
                        final Socket socket = server.accept();
                        open.add(socket);
                        Thread worker = new Thread("camera-http-" + socket.getPort()) {
                            @Override
                            public void run() {
                                try (Socket s = socket) {
                                    serve(s);
                                } catch (IOException e) {
                                    // the client went away
                                } finally {
                                    open.remove(socket);
                                }
                            }
                        };
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        if (!closed) System.err.println("camera: accept: " + e);
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Returns when the port is free; also ends the kept-alive connections, so no client is
     * answered from a stopped camera.
     */
    void close() {
        closed = true;
        CameraHttp.close(server, acceptor);
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        while (true) {
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            long rangeStart = -1;
            boolean close = false;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String lower = line.toLowerCase(Locale.ENGLISH);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String from = lower.substring(lower.indexOf("bytes=") + 6).split("-")[0].trim();
                    rangeStart = from.isEmpty() ? -1 : Long.parseLong(from);
                } else if (lower.startsWith("connection:") && lower.contains("close")) {
                    close = true;
                }
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
            Reply reply = handler.handle(path, query(q < 0 ? null : target.substring(q + 1)), socket.getInetAddress());
            if (reply.file != null) {
                sendFile(out, reply.file, rangeStart, method);
            } else {
                String head = "HTTP/1.1 " + reply.code + (reply.code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: "
                        + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                if (!"HEAD".equals(method)) out.write(reply.body);
                out.flush();
            }
            if (close) {
                return;
            }
        }
    }

    /**
     * Pairs split at '&' and the first '='; empty pieces are skipped. The cameras' clients send
     * values unencoded, so a value is decoded only where it is valid percent-encoding.
     */
    static List<String[]> query(String q) {
        List<String[]> pairs = new ArrayList<>();
        if (q == null) return pairs;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            pairs.add(new String[]{decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1))});
        }
        return pairs;
    }

    private static String decode(String s) {
        try {
            // A '+' is turned into %2B before decoding, so it stays a plus sign instead of
            // becoming a space as form decoding would make it.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void sendFile(OutputStream out, File file, long rangeStart, String method) throws IOException {
        long length = file.length();
        long start = rangeStart >= 0 && rangeStart < length ? rangeStart : 0;
        boolean partial = start > 0;
        String name = file.getName().toUpperCase(Locale.ENGLISH);
        String type = name.endsWith(".JPG") || name.endsWith(".THM") ? "image/jpeg" : name.endsWith(".BMP") ? "image/bmp"
                : name.endsWith(".XML") ? "text/xml" : name.endsWith(".MOV") ? "video/quicktime" : "video/mp4";
        String head = "HTTP/1.1 " + (partial ? "206 Partial Content" : "200 OK") + "\r\nContent-Type: " + type
                + "\r\nAccept-Ranges: bytes\r\nContent-Length: " + (length - start) + "\r\n"
                + (partial ? "Content-Range: bytes " + start + "-" + (length - 1) + "/" + length + "\r\n" : "") + "\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (!"HEAD".equals(method)) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.seek(start);
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = raf.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                int len = sb.length();
                return len > 0 && sb.charAt(len - 1) == '\r' ? sb.substring(0, len - 1) : sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
