package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg (native library, served by no registry). It runs the
 * machine's own "ffmpeg" program when there is one; without it every command fails with return
 * code 1. Output lines go to the callback set with Config.enableLogCallback.
 */
public class FFmpeg {
    private static final AtomicLong lastId = new AtomicLong(3000);
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();

    public static int execute(String[] arguments) {
        return run(lastId.incrementAndGet(), arguments);
    }

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long id = lastId.incrementAndGet();
        new Thread() {
            @Override
            public void run() {
                callback.apply(id, FFmpeg.run(id, arguments));
            }
        }.start();
        return id;
    }

    public static void cancel(long executionId) {
        Process process = running.remove(executionId);
        if (process != null) {
            process.destroy();
        }
    }

    private static int run(long id, String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            running.put(id, process);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Config.log(line + "\n");
            }
            return process.waitFor();
        } catch (IOException e) {
            Config.log(e.getMessage() + "\n");
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 255;
        } finally {
            Process process = running.remove(id);
            if (process != null) {
                process.destroy();
            }
        }
    }
}
