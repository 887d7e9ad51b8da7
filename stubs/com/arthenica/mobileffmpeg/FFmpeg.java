package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for mobile-ffmpeg, whose native Android binaries can't run here: runs the machine's
 * own "ffmpeg" program with the same arguments and passes its log lines to Config's callback. When
 * no ffmpeg is installed, runs end with a non-zero return code.
 */
public class FFmpeg {
    private static final AtomicLong NEXT_ID = new AtomicLong(3000);
    private static final Map<Long, Process> RUNNING = new ConcurrentHashMap<>();

    public static int execute(String[] arguments) {
        return run(NEXT_ID.incrementAndGet(), "ffmpeg", arguments);
    }

    /**
     * Runs on a worker thread; the callback is told on the main thread.
     */
    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long id = NEXT_ID.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int returnCode = FFmpeg.run(id, "ffmpeg", arguments);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.apply(id, returnCode);
                    }
                });
            }
        }).start();
        return id;
    }

    public static void cancel(long executionId) {
        Process process = RUNNING.remove(executionId);
        if (process != null) {
            process.destroy();
        }
    }

    static int run(long id, String program, String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(program);
        for (String argument : arguments) {
            command.add(argument);
        }
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            RUNNING.put(id, process);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    LogCallback callback = Config.logCallback;
                    if (callback != null) {
                        callback.apply(new LogMessage(line + "\n"));
                    }
                }
            }
            int returnCode = process.waitFor();
            return RUNNING.remove(id) == null ? Config.RETURN_CODE_CANCEL : returnCode;
        } catch (Exception e) {
            RUNNING.remove(id);
            return 1;
        }
    }
}
