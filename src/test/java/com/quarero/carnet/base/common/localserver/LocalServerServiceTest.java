/*
 * Starts the local HTTP server service on a given port with one registered route, then checks that
 * a real HTTP GET over loopback reaches that route's handler.
 */
package com.quarero.carnet.base.common.localserver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class LocalServerServiceTest {

    @Test
    public void theServerAnswersARouteOnThePortItIsStartedWith() throws Exception {
        // The route must be on the shared config before the service starts. The handler's get
        // echoes the request path and query it receives.
        LocalServerConfig.from(RuntimeEnvironment.getApplication()).addRoute(new RouteConfig("hello", "text/plain", new RouteConfig.Handler() {
            @Override
            public org.apache.http.HttpEntity get(String uri) {
                return new StringEntity("got " + uri, "UTF-8");
            }

            @Override
            public org.apache.http.HttpEntity post(String uri, String data) {
                return new StringEntity("posted " + data, "UTF-8");
            }
        }));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalServerService.class).putExtra("port", 18481);
        // Calling create and then startCommand runs onStartCommand with the intent that carries
        // the port.
        ServiceController<LocalServerService> controller = Robolectric.buildService(LocalServerService.class, intent).create().startCommand(0, 1);
        try {
            HttpURLConnection connection = null;
            // The server may not be listening yet. The loop allows up to 51 attempts 100 ms apart,
            // about 5 s, and rethrows the last IOException once 50 retries have failed.
            for (int tries = 0; connection == null; tries++) {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18481/hello/a?b=1").openConnection();
                    // getResponseCode forces the connection and request to happen, so a refused
                    // connection throws here.
                    c.getResponseCode();
                    connection = c;
                } catch (IOException e) {
                    if (tries == 50) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
            assertEquals(200, connection.getResponseCode());
            assertEquals("text/plain", connection.getContentType());
            try (InputStream in = connection.getInputStream()) {
                assertEquals("got /hello/a?b=1", new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            // Destroying the service in finally also runs when an assertion fails.
            controller.destroy();
        }
    }
}
