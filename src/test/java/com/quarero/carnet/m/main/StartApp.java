package com.quarero.carnet.m.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.carnet.m.main.fake.Small;
import com.quarero.standin.backend.Backend;
import com.quarero.standin.camera.NovatekCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The README's start command: runs the app in Robolectric from the manifest's launcher (the real
 * Application, the launcher activity, then whatever it opens), or opens the route given in the
 * system property carnet.route instead; prints the texts on the screen and saves a PNG of it to
 * carnet.png (default target/screen.png). The stand-in backend and the stand-in Novatek camera
 * (at the Wi-Fi gateway that the setting carnet.gateway names, 127.0.0.1) run meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts on the fixed default port, unlike the MainKit backend.
        Backend backend = Backend.start(Backend.DEFAULT_PORT);
        NovatekCamera camera = new NovatekCamera(new File(System.getProperty("camera.dir", "target/camera")));
        camera.start("127.0.0.1", 80, 3333, 8192);
        // Set before any activity is started from the intent, so screens that read this setting
        // see the loopback address.
        System.setProperty("carnet.gateway", "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        // An empty route selects the launcher intent, and any other value goes through Small's
        // route lookup.
        String route = System.getProperty("carnet.route", "");
        Intent intent = route.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : Small.getIntentOfUri(route, app);
        Activity activity = follow(intent);
        // The condition is always false, so this always runs the full 3000 ms and lets
        // asynchronous loading settle before the screen is captured.
        idleUntil(() -> false, 3000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        print(root);
        // createBitmap rejects a zero width or height, and Math.max keeps a window that was never
        // laid out at 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("carnet.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png);
        camera.stop();
        backend.stop();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is wall-clock time, while each round also advances the looper's clock by 50
        // ms so delayed tasks become due. With 5000 ms that allows at most about 250 rounds, since
        // each round sleeps at least 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(20);
        }
        // Evaluated once more after the loop, so a condition that became true in the last round
        // still counts.
        return condition.getAsBoolean();
    }

    /** Starts the activity, then each activity it starts in turn, and returns the last one. */
    public static Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        // At most five hops. The walk stops at a null intent or at one without a component, and
        // returns null when even the first intent is such.
        for (int i = 0; i < 5 && intent != null && intent.getComponent() != null; i++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, resume and makes the activity visible.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the recorded intent, so callers cannot read it again
            // from this activity.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is hidden, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
