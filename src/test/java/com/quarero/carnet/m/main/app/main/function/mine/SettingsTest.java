/*
 * Checks the settings screen's cache measuring and clearing, and the storage page's reminder
 * choice, each reached from the main screen by taps. settings() builds a fresh MainActivity, taps
 * its settings entry and builds SettingActivity from the intent that was started. Both tests
 * therefore open the screen the same way. No backend is started here.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Settings from the mine tab: the cache and the storage reminder (route main/storage). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Activity settings() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainKit.tap(main, "设置");
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theCacheIsMeasuredAndCleared() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 300 * 1024 = 307200 bytes go into the cache, so the label must end in KB and must
            // not read 0KB.
            out.write(new byte[300 * 1024]);
        }
        Activity settings = settings();
        TextView size = settings.findViewById(R.id.cache_size_tx);
        // The size label fills in later, so it is polled for up to 5000 ms instead of read once.
        assertTrue(StartApp.idleUntil(() -> size.getText().toString().endsWith("KB") && !"0KB".contentEquals(size.getText()), 5000));

        MainKit.tap(settings, "清除缓存");
        assertTrue(StartApp.idleUntil(() -> MainKit.toasted("缓存已清除"), 5000));
        // Once the toast says the cache was cleared, the label must read 0KB and the file written
        // above must be gone.
        assertEquals("0KB", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void theStorageReminderIsSetFromTheStoragePage() throws Exception {
        Activity settings = settings();
        MainKit.tap(settings, "存储空间提醒");
        Activity storage = Robolectric.buildActivity(StorageActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Checks that the route main/storage resolves to the same class the settings tap opened.
        assertEquals(Small.getIntentOfUri("main/storage", storage).getComponent().getClassName(), storage.getClass().getName());
        TextView total = storage.findViewById(R.id.storage_total_tx);
        assertTrue(StartApp.idleUntil(() -> total.length() > 0, 5000));
        assertNotEquals("0KB", total.getText().toString());

        MainKit.tap(storage, "占用提醒");
        MainKit.tapInDialog("10GB");
        // Picking the 10GB option must store the value 3 through StorageUtil. The label on the
        // page updates later, so it is polled separately.
        assertEquals(3, StorageUtil.getNotify());
        TextView reminder = storage.findViewById(R.id.storage_notify_tx);
        assertTrue(StartApp.idleUntil(() -> "10GB".contentEquals(reminder.getText()), 5000));
    }
}
