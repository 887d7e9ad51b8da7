package com.quarero.standin.car;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the car head unit's side of the phone-to-car link (the car's own app is a host
 * program outside the tree): a TCP client of the phone on port 21212 that speaks the link's
 * frames, each u8 type (0 text, 1 file), UTF key, UTF head ("client" from the car), i64 length,
 * UTF file name for files, then the payload. It acks every frame of the phone with "0" and waits
 * 1.2 s after each frame it sends, since the phone reads one frame a second.
 *
 * Run: java -cp ... com.quarero.standin.car.Car [phone host] [sign-in JSON] [log file]
 */
public class Car implements Closeable {

    public static final int PORT = 21212;
    private static final long GAP_MS = 1200;

    /** One frame as it came over the link. */
    public static class Frame {
        public int type;
        public String key;
        public String head;
        public String fileName;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        public boolean isAck() {
            return type == 0 && (text().equals("0") || text().equals("1"));
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    /** Connects to the phone, trying again every 200 ms for up to timeoutMs. */
    public Car(String host, long timeoutMs) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        Socket s = null;
        while (s == null) {
            try {
                s = new Socket(host, PORT);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        socket = s;
        socket.setSoTimeout(20000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    public synchronized void send(String key, String text) throws IOException, InterruptedException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        out.writeByte(0);
        out.writeUTF(key);
        out.writeUTF("client");
        out.writeLong(data.length);
        out.write(data);
        out.flush();
        Thread.sleep(GAP_MS);
    }

    public synchronized void sendFile(String key, File file) throws IOException, InterruptedException {
        byte[] data = Files.readAllBytes(file.toPath());
        out.writeByte(1);
        out.writeUTF(key);
        out.writeUTF("client");
        out.writeLong(data.length);
        out.writeUTF(file.getName());
        out.write(data);
        out.flush();
        Thread.sleep(GAP_MS);
    }

    /** The phone's next frame; a frame that is not an ack is acked with "0". */
    public Frame receive() throws IOException, InterruptedException {
        Frame f = new Frame();
        f.type = in.readByte();
        f.key = in.readUTF();
        f.head = in.readUTF();
        long length = in.readLong();
        if (f.type == 1) {
            f.fileName = in.readUTF();
        }
        f.data = new byte[(int) length];
        in.readFully(f.data);
        if (!f.isAck()) {
            send(f.key, "0");
        }
        return f;
    }

    /** Receives frames until one with this key (or a key starting with it) comes. */
    public Frame receiveKey(String key) throws IOException, InterruptedException {
        Frame f;
        do {
            f = receive();
        } while (!f.key.startsWith(key));
        return f;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        String sign = args.length > 1 ? args[1]
                : "{\"manufacturer\":\"M000\",\"identificationCode\":\"CAR-1\",\"solutionProvider\":\"D333\"}";
        try (Car car = new Car(host, 30000)) {
            car.send("CAR_SIGN", sign);
            System.out.println("sign-in acked: " + car.receiveKey("CAR_SIGN").text());
            car.send("CAR_AD", "{}");
            System.out.println("ad ack: " + car.receiveKey("CAR_AD").text());
            Frame ad = car.receiveKey("MOBILE_TO_VT_ADMSG");
            System.out.println("ad: " + ad.text());
            Frame file = car.receiveKey("MOBILE_TO_VT_ADFILE");
            System.out.println("ad file: " + file.fileName + " " + file.data.length + " bytes");
            if (args.length > 2) {
                car.sendFile("CAR_LOG", new File(args[2]));
                System.out.println("log acked: " + car.receiveKey("CAR_LOG").text());
            }
        }
    }
}
