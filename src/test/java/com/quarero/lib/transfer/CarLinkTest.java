/*
 * Tests the app's side of the car link over real sockets on localhost. Each test gets its backend
 * from VtScreens, and closes the Server singleton both before and after, so no listener carries
 * over. The first test seeds an ad and its image and launches the app. It waits for the image to
 * be saved, then plays a car on another thread: sign in, ask for the ad, get its text and file
 * frames, send a log and get a reply. It checks the backend's sign-in row, those frames and the
 * saved log. The second writes two raw frames in one burst and checks that both were handled.
 */
package com.quarero.lib.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quarero.app.vt.plugin.VtScreens;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.transfer.constants.Constant;
import com.quarero.standin.backend.Backend;
import com.quarero.standin.car.Car;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class CarLinkTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Stopped in tearDown after the server is closed.
        backend = VtScreens.backend();
        // A server left listening by an earlier test in this JVM would hold the port.
        Server.getInstance().close();
    }

    @After
    public void tearDown() {
        Server.getInstance().close();
        backend.stop();
    }

    @Test
    public void theCarSignsInGetsTheAdAndItsFileAndSendsItsLog() throws Exception {
        byte[] adImage = "PNG of the ad".getBytes(StandardCharsets.UTF_8);
        backend.table("vtAdFile").add(Backend.map("name", "spring.png", "bytes", adImage));
        backend.table("mobileAd").add(Backend.map("id", 7, "name", "spring", "mediaType", "image",
                "mediaSource", "http://127.0.0.1:" + Backend.DEFAULT_PORT + "/vtAd/spring.png"));
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(app.getCacheDir(), "car.log");
        Files.write(log.toPath(), "engine on".getBytes(StandardCharsets.UTF_8));
        // Removing any earlier saved car.log makes the final check see only what this test's car
        // sent.
        new File(Constant.SAVE_FILE_PATH, "car.log").delete();

        StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        File adFile = new File(app.getFilesDir(), "vtAdFile/vtAd.png");
        // The ad image must be saved as vtAd.png, within 10000, before the car starts asking for
        // it.
        assertTrue(StartApp.idleUntil(adFile::exists, 10000));

        // The car runs on another thread because its reads block. Meanwhile the test thread keeps
        // the main looper running through idleUntil, so the app can answer.
        CompletableFuture<Car.Frame[]> car = CompletableFuture.supplyAsync(() -> {
            try (Car c = new Car("127.0.0.1", 10000)) {
                c.send("CAR_SIGN", "{\"identificationCode\":\"CAR-1\",\"solutionProvider\":\"D333\"}");
                // Each step waits for the frame with the named key, so the exchange runs strictly
                // in this order.
                c.receiveKey("CAR_SIGN");
                c.send("CAR_AD", "{}");
                Car.Frame ad = c.receiveKey("MOBILE_TO_VT_ADMSG");
                Car.Frame adFileFrame = c.receiveKey("MOBILE_TO_VT_ADFILE");
                c.sendFile("CAR_LOG", log);
                Car.Frame logAck = c.receiveKey("CAR_LOG");
                return new Car.Frame[]{ad, adFileFrame, logAck};
            } catch (Exception e) {
                // Wrapped so the failure comes back out of car.get() as the future's exception.
                throw new RuntimeException(e);
            }
        });
        assertTrue(StartApp.idleUntil(car::isDone, 30000));
        Car.Frame[] frames = car.get();

        List<Map<String, Object>> vehicles = backend.table("vehicleSignIn");
        assertEquals("CAR-1", vehicles.get(0).get("identificationCode"));
        assertTrue(frames[0].text(), frames[0].text().contains("/vtAd/spring.png"));
        // The file frame's key carries the file's name after the |.
        assertEquals("MOBILE_TO_VT_ADFILE|vtAd.png", frames[1].key);
        assertArrayEquals(adImage, frames[1].data);
        assertEquals("1", frames[2].text());
        assertEquals("engine on", new String(Files.readAllBytes(new File(Constant.SAVE_FILE_PATH, "car.log").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void aLogAndASignInSentTogetherAreBothTakenWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File(Constant.SAVE_FILE_PATH, "car.log").delete();
        StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        CompletableFuture<Socket> connect = CompletableFuture.supplyAsync(() -> {
            // Retries the connection until the app's server listens: tries 0 to 50, 200 ms apart,
            // so 51 attempts over about 10 s. After the 51st failure the IOException is thrown,
            // wrapped.
            for (int i = 0; ; i++) {
                try {
                    return new Socket("127.0.0.1", Car.PORT);
                } catch (IOException e) {
                    if (i == 50) {
                        throw new RuntimeException(e);
                    }
                    LockSupport.parkNanos(200_000_000L);
                }
            }
        });
        // idleUntil keeps the main looper running, so the app can start its server while the loop
        // retries, for up to 15000.
        assertTrue(StartApp.idleUntil(connect::isDone, 15000));
        byte[] sign = "{\"identificationCode\":\"CAR-2\",\"solutionProvider\":\"D333\"}".getBytes(StandardCharsets.UTF_8);
        try (Socket car = connect.get()) {
            DataOutputStream out = new DataOutputStream(car.getOutputStream());
            // Frames are written by hand: a leading byte, key, sender and payload length. The
            // first frame's byte is 1 and it also carries a file name; the second's is 0 and
            // carries none.
            out.writeByte(1);
            out.writeUTF("CAR_LOG");
            out.writeUTF("client");
            // 9 is the byte length of "engine on".
            out.writeLong(9);
            out.writeUTF("car.log");
            out.write("engine on".getBytes(StandardCharsets.UTF_8));
            // The sign-in frame follows with no gap, in the same flush. The server has to stop
            // reading the log after exactly 9 bytes, or the sign-in header would be read as log
            // data.
            out.writeByte(0);
            out.writeUTF("CAR_SIGN");
            out.writeUTF("client");
            out.writeLong(sign.length);
            out.write(sign);
            out.flush();
            assertTrue(StartApp.idleUntil(() -> !backend.table("vehicleSignIn").isEmpty(), 15000));
            assertEquals("CAR-2", backend.table("vehicleSignIn").get(0).get("identificationCode"));
            assertEquals("engine on", new String(Files.readAllBytes(new File(Constant.SAVE_FILE_PATH, "car.log").toPath()),
                    StandardCharsets.UTF_8));
        }
    }
}
