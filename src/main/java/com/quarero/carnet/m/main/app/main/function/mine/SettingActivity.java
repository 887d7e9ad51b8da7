/*
 * Settings screen that shows the cache size, a storage-notify summary and a new-version badge, and
 * leads to cache clearing, the storage screen and the about screen. Disk work runs on a new
 * background thread each time, and results go back through a Handler built on the main thread, so
 * view text is only set on the UI thread. The handler is created in setupListeners during
 * onCreate, before any click or onResume can post to it.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.utils.LocationCacheLong;
import com.quarero.lib.dr.res.utils.LocationCacheShort;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Context appContext;
    private TextView cacheSizeText;
    private TextView storageNotifyText;
    private View clearCacheRow;
    private View storageNotifyRow;
    private View aboutRow;
    // 是否有新版本
    private ImageView newVersionImage;

    /**
     * Created with the no-argument constructor on the main thread, so posted Runnables run on the
     * main looper.
     */
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        appContext = this;

        clearCacheRow = findViewById(R.id.clear_cache_rl);
        cacheSizeText = (TextView) findViewById(R.id.cache_size_tx);
        storageNotifyRow = findViewById(R.id.storage_notify_rl);
        storageNotifyText = (TextView) findViewById(R.id.storage_notify_tx);
        aboutRow = findViewById(R.id.about_rl);
        newVersionImage = (ImageView) findViewById(R.id.ivNew);

        setupListeners();
    }

    private void setupListeners() {
        // Built before the listeners are attached so no click handler can see it null.
        handler = new Handler();
        storageNotifyRow.setOnClickListener(this);
        clearCacheRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
    }

    /**
     * Has the single View parameter that a layout onClick attribute needs.
     */
    public void clickBack(View view) {
        SettingActivity.this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_cache_rl:
                // The two location caches are cleaned synchronously on the main thread, before the
                // file cleanup starts.
                LocationCacheLong.getInstance().clean(this);
                LocationCacheShort.getInstance().clean(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Deleting directories can be slow, so it runs off the main thread and
                        // only the toast and label update are posted back.
                        CacheManager.clearCache(appContext);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(appContext,
                                        getString(R.string.clean_cache_success),
                                        Toast.LENGTH_LONG).show();
                                // The label is set to a fixed "0KB" rather than measured again;
                                // this is the same value used when measuring fails.
                                cacheSizeText.setText("0KB");
                            }
                        });
                    }
                }).start();
                // Logged as soon as the thread starts, not when clearing finishes.
                MobclickAgent.onEvent(this, "click_clear_cache");
                break;
            case R.id.storage_notify_rl:
                Intent intent = new Intent(this, StorageActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(this, "click_storage_remind");
                break;
            case R.id.about_rl:
                startActivity(new Intent(appContext, AboutActivity.class));
                MobclickAgent.onEvent(this, "click_information_version");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from StorageActivity shows a changed notify
        // setting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cacheSize;
                String drSize = "0KB";
                try {
                    cacheSize = CacheManager.getCacheSize(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed measurement shows "0KB"; drSize keeps its "0KB" default on failure
                    // the same way, and the two failures are independent.
                    cacheSize = "0KB";
                }
                try {
                    drSize = StorageUtil.getTotalDRSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String notifyString = StorageUtil.getNotifyString();
                final String finalCacheSize = cacheSize;
                final String finalDrSize = drSize;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeText.setText(finalCacheSize);
                        // A stored notify value of 0 shows only the notify string; any other value
                        // prefixes the DR size, e.g. "350MB" and "1GB" give "350MB/1GB".
                        if (StorageUtil.getNotify() == 0) {
                            storageNotifyText.setText(notifyString);
                        } else {
                            storageNotifyText.setText(finalDrSize + "/" + notifyString);
                        }
                    }
                });
            }
        }).start();

        // The badge is read synchronously from preferences, not on the background thread.
        if (hasNewApkVersion()) {
            newVersionImage.setVisibility(View.VISIBLE);
        } else {
            newVersionImage.setVisibility(View.GONE);
        }
    }

    /**
     * The preferences file and the key share the same name; a missing key reads as false, hiding
     * the badge.
     */
    private boolean hasNewApkVersion() {
        SharedPreferences preferences = getSharedPreferences("apk_has_new_version", MODE_PRIVATE);
        return preferences.getBoolean("apk_has_new_version", false);
    }
}
