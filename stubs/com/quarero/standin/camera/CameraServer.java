/*
 * Three daemon accept threads run here, one per ServerSocket, indexed 0 for HTTP, 1 for notify and
 * 2 for live. Each HTTP or live connection gets its own worker and is tracked in connections,
 * while notify sockets are only kept in notifyClients for push. HTTP requests are parsed by hand
 * and served one after another on a connection until a blank request line, end of stream, or a
 * Connection: close header. A root-path request with custom=1 and a numeric cmd goes to
 * camera.command; cmd 4001 on a file path returns a thumbnail; a Range start at or past the length
 * yields the whole file with 200. close sets closed first so the accept loops and live streams
 * stop, then joins the acceptors and closes every tracked socket.
 */
package com.quarero.standin.camera;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sockets of the stand-in camera (see NovatekCamera): HTTP/1.1 commands and files, the
 * notify socket and the motion-JPEG live picture. Each connection gets its own thread.
 */
class CameraServer {
    private final NovatekCamera camera;
    private final ServerSocket http;
    private final ServerSocket notify;
    private final ServerSocket live;
    private final List<Socket> notifyClients = new CopyOnWriteArrayList<>();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private final Thread[] acceptors = new Thread[3];
    private volatile boolean closed;

    CameraServer(NovatekCamera camera, String host, int httpPort, int notifyPort, int livePort) throws IOException {
        this.camera = camera;
        InetAddress address = InetAddress.getByName(host);
        http = new ServerSocket(httpPort, 50, address);
        ServerSocket n = null;
        try {
            n = new ServerSocket(notifyPort, 50, address);
            live = new ServerSocket(livePort, 50, address);
        } catch (IOException e) {
            // A camera that fails to start holds none of its ports (its stop() could not reach them).
            http.close();
            if (n != null) n.close();
            throw e;
        }
        notify = n;
        accept(http, 0);
        accept(notify, 1);
        accept(live, 2);
    }

    int httpPort() {
        return http.getLocalPort();
    }

    private void accept(final ServerSocket server, final int kind) {
        Thread t = new Thread("camera-accept-" + server.getLocalPort()) {
            @Override
            public void run() {
                while (!closed) {
                    try {
                        final Socket socket = server.accept();
                        if (kind == 1) {
                            onNotifyClient(socket);
                            continue;
                        }
                        connections.add(socket);
                        Thread worker = new Thread("camera-" + socket.getPort()) {
                            @Override
                            public void run() {
                                try (Socket s = socket) {
                                    if (kind == 0) serveHttp(s);
                                    else serveLive(s);
                                } catch (IOException e) {
                                    // the client went away
                                } finally {
                                    connections.remove(socket);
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
        t.setDaemon(true);
        t.start();
        acceptors[kind] = t;
    }

    /**
     * A new client is told of the old ones (code 7 to each old client, as the device does).
     */
    private void onNotifyClient(Socket socket) {
        for (Socket old : notifyClients) {
            send(old, 7);
        }
        notifyClients.add(socket);
    }

    void push(int code) {
        for (Socket s : notifyClients) {
            send(s, code);
        }
    }

    private void send(Socket s, int code) {
        try {
            OutputStream out = s.getOutputStream();
            out.write(("<Cmd>3020</Cmd>\n<Status>" + code + "</Status>\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (IOException e) {
            notifyClients.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    void close() {
        closed = true;
        ServerSocket[] servers = {http, notify, live};
        for (int kind = 0; kind < servers.length; kind++) {
            CameraHttp.close(servers[kind], acceptors[kind]);
        }
        // A camera that stops answers on no connection, kept-alive ones included.
        for (Socket s : notifyClients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        for (Socket s : connections) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        notifyClients.clear();
        connections.clear();
    }

    // ---------------------------------------------------------------- HTTP

    private void serveHttp(Socket socket) throws IOException {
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
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = NovatekCamera.query(q < 0 ? null : target.substring(q + 1));
            handle(parts[0], path, query, rangeStart, out);
            if (close) {
                return;
            }
        }
    }

    private void handle(String method, String path, Map<String, String> query, long rangeStart, OutputStream out) throws IOException {
        String cmd = query.get("cmd");
        boolean isCommand = "1".equals(query.get("custom")) && cmd != null;
        if (isCommand && path.replace("/", "").isEmpty()) {
            String body;
            try {
                body = camera.command(Integer.parseInt(cmd), query.get("par"), query.get("str"));
            } catch (NumberFormatException e) {
                respond(out, 400, "text/plain", "bad command".getBytes(StandardCharsets.UTF_8), method);
                return;
            }
            respond(out, 200, "text/xml", body.getBytes(StandardCharsets.UTF_8), method);
            return;
        }
        File file = camera.file(java.net.URLDecoder.decode(path, "UTF-8"));
        if (file == null || !file.isFile()) {
            respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), method);
        } else if (isCommand && "4001".equals(cmd)) {
            respond(out, 200, "image/jpeg", NovatekCamera.thumbnail(file), method);
        } else {
            sendFile(out, file, rangeStart, method);
        }
    }

    private static void respond(OutputStream out, int code, String type, byte[] body, String method) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Bad Request") + "\r\n"
                + "Content-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (!"HEAD".equals(method)) out.write(body);
        out.flush();
    }

    private static void sendFile(OutputStream out, File file, long rangeStart, String method) throws IOException {
        long length = file.length();
        long start = rangeStart >= 0 && rangeStart < length ? rangeStart : 0;
        boolean partial = start > 0;
        String name = file.getName().toUpperCase(Locale.ENGLISH);
        String type = name.endsWith(".JPG") ? "image/jpeg" : name.endsWith(".TS") ? "video/mp2t" : "video/mp4";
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

    // ---------------------------------------------------------------- live picture

    /**
     * After any request: frames of the current camera, about five a second, until the client
     * closes.
     */
    private void serveLive(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            // request line and headers are not needed
        }
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        for (int tick = 0; !closed; tick++) {
            byte[] jpeg = NovatekCamera.frame(640, 360, camera.camera(), tick);
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
