package com.quarero.app.vt.video;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.quarero.app.vt.video.adapter.VideoAdapter;
import com.quarero.app.vt.video.data.VideoFinder;
import com.quarero.app.vt.video.data.VideoInfo;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.VtBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows device videos in a grid and opens a tapped one in an external player.
 */
public class MainVideoActivity extends VtBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView videoGridView;
    private SwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout noDataSwipeContainer;
    private RelativeLayout emptyLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout backLayout;

    /**
     * Shared by reference with the adapter and changed only on the main thread, so the grid and
     * the tap handler always see the same items.
     */
    List<VideoInfo> videos = new ArrayList<>();
    VideoAdapter adapter;
    /**
     * Created during construction on the main thread, so it binds to the main looper and
     * everything posted to it runs where views may be touched.
     */
    Handler mainHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_main);

        // initViews must run first: the refresh listeners and the load both use the containers and
        // adapter it assigns.
        initViews();
        setupRefreshListeners();
        checkPermissionAndLoad();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list that backs the adapter.
        VideoInfo video = videos.get(position);
        // Items without a path are ignored, so a tap on them does nothing.
        if (video != null && video.getPath() != null) {
            openVideo(video.getPath());
        }
    }

    @Override
    public void onClick(View v) {
        // The back row is the only view this listener is registered on.
        if(v.getId() == R.id.back_rl) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one sent by checkPermissionAndLoad. Only the first result is
        // checked because a single permission is requested. On denial nothing loads.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void initViews() {
        videoGridView = (GridView) findViewById(R.id.video_gv);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        noDataSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.no_data_swipe_container);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_rl);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_rl);
        backLayout = (RelativeLayout) findViewById(R.id.back_rl);

        adapter = new VideoAdapter(this, videos);
        videoGridView.setAdapter(adapter);
        videoGridView.setOnItemClickListener(this);

        // Until the first load finishes, the no-data container is shown so pull-to-refresh works
        // over an empty screen.
        swipeContainer.setVisibility(View.GONE);
        noDataSwipeContainer.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        swipeContainer.setColorSchemeResources(R.color.list_refresh);
        swipeContainer.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);
        noDataSwipeContainer.setColorSchemeResources(R.color.list_refresh);
        noDataSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);

        backLayout.setOnClickListener(this);
    }

    private void setupRefreshListeners() {
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both containers share this listener, and every pull checks the permission again
                // before scanning.
                checkPermissionAndLoad();
            }
        };
        
        swipeContainer.setOnRefreshListener(refreshListener);
        noDataSwipeContainer.setOnRefreshListener(refreshListener);
    }

    public void loadVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a worker thread because the media query can be slow. The list is
                // the same instance the adapter holds, so it is refilled in place on the main
                // thread rather than replaced.
                VideoFinder finder = new VideoFinder();
                // A separate list is filled on the worker thread, so videos itself is never
                // touched off the main thread; an empty result leads to the empty branch below.
                final List<VideoInfo> found = new ArrayList<>(finder.findVideos(getContentResolver()));

                // update the views on the main thread
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Either container may have started the refresh, so both spinners are
                        // stopped.
                        noDataSwipeContainer.setRefreshing(false);
                        swipeContainer.setRefreshing(false);

                        videos.clear();
                        videos.addAll(found);
                        adapter.notifyDataSetChanged();

                        // With results, the grid's container replaces the no-data one. With none,
                        // the empty message shows, the loading view hides, and the no-data
                        // container stays so the user can pull to scan again.
                        if (videos.size()>0){
                            adapter.notifyDataSetChanged();
                            noDataSwipeContainer.setVisibility(View.GONE);
                            swipeContainer.setVisibility(View.VISIBLE);
                        }else{
                            emptyLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            noDataSwipeContainer.setVisibility(View.VISIBLE);
                            swipeContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    private void openVideo(String path) {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        File videoFile = new File(path);
        Uri videoUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoUri = FileProvider.getUriForFile(this, "com.quarero.carnet.m.main", videoFile);
            videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            videoUri = Uri.fromFile(videoFile);
        }

        videoIntent.setDataAndType(videoUri, "video/*");
        try {
            startActivity(videoIntent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.no_video_player), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runtime permissions exist from M on; below that the install-time grant suffices, so loading
     * starts directly. Request code 1 is the value onRequestPermissionsResult tests. Every call,
     * including each pull, starts a fresh scan thread.
     */
    private void checkPermissionAndLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else {
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        } else {
            loadVideos();
        }
    }
}
