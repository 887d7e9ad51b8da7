package com.quarero.app.dr;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.standin.camera.NovatekCamera;
import com.quarero.standin.camera.NovatekVendorCamera;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * CameraRule for a novatek_* package: its stand-in camera answers that package's extra commands,
 * and the package opens from the device tab under its code from bundle.json.
 */
public class VendorCameraRule extends CameraRule {
    private final String pkg;
    private final String code;

    public VendorCameraRule(String pkg, String code) {
        this.pkg = pkg;
        this.code = code;
    }

    @Override
    protected NovatekCamera newCamera(File sd) {
        return new NovatekVendorCamera(sd, pkg);
    }

    @Override
    public void openPackage() throws Exception {
        // With code "7006" the URI is "device.7006?code=7006"; the same code names both the device
        // route and its query parameter.
        StartApp.follow(Small.getIntentOfUri("device." + code + "?code=" + code, RuntimeEnvironment.getApplication()));
    }

    /**
     * A request to the camera on a connection of its own (a pooled one may still lead to the
     * camera of an earlier test); returns the reply, or the failure.
     */
    public static String cameraGet(String pathAndQuery) {
        try (Socket socket = new Socket(HOST, 80)) {
            // Connection: close makes the camera end the stream after one reply, so readAllBytes
            // returns; on a kept-alive connection it would block. The reply comes back raw, with
            // the status line and headers included.
            socket.getOutputStream().write(("GET " + pathAndQuery + " HTTP/1.1\r\nHost: " + HOST + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed connect or read comes back as the exception's text instead of being thrown,
            // so callers can assert on the string in either case.
            return e.toString();
        }
    }

    /** The value the camera keeps for a setting command, or null. */
    public String setting(int cmd) throws Exception {
        Properties p = new Properties();
        // A missing file throws FileNotFoundException out of this method, while a file without the
        // key gives null. Keys are the command in decimal, so cmd 3001 looks up "3001".
        try (FileInputStream in = new FileInputStream(file("SETTINGS.properties"))) {
            p.load(in);
        }
        return p.getProperty(String.valueOf(cmd));
    }
}
