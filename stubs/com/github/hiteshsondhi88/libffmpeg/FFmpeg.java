// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), which hands
// commands to the machine's ffmpeg program: "ffmpeg" on the PATH, or the program named by the
// system property "ffmpeg.binary".
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running, killed;
    private volatile Process process;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Runs "ffmpeg -version" in the calling thread. A program that cannot be started throws;
     * otherwise onStart, then onSuccess (exit code 0) or onFailure, then onFinish are posted to
     * the main thread.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final boolean ok;
        try {
            ok = run(new String[]{"-version"}, null, new StringBuilder()) == 0;
        } catch (IOException e) {
            throw new FFmpegNotSupportedException(binary() + " cannot be started: " + e.getMessage());
        }
        mainHandler.post(() -> {
            handler.onStart();
            if (ok) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
            handler.onFinish();
        });
    }

    /**
     * Runs the program with cmd as its arguments in a background thread. Each output line
     * (stdout and stderr merged) goes to onProgress; the whole output goes to onSuccess (exit code
     * 0) or onFailure, then onFinish. All callbacks are posted to the main thread.
     */
    public synchronized void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
        }
        running = true;
        killed = false;
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int code;
            try {
                code = run(cmd, handler, output);
            } catch (Exception e) {
                output.append(e);
                code = -1;
            }
            process = null;
            running = false;
            if (killed) {
                return;
            }
            final boolean ok = code == 0;
            final String text = output.toString();
            mainHandler.post(() -> {
                if (ok) {
                    handler.onSuccess(text);
                } else {
                    handler.onFailure(text);
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }

    /**
     * Stops the running command's program; that command then delivers no more callbacks. Returns
     * false when no command runs.
     */
    public boolean killRunningProcesses() {
        Process current = process;
        if (current == null || killed) {
            return false;
        }
        killed = true;
        current.destroy();
        return true;
    }

    private static String binary() {
        return System.getProperty("ffmpeg.binary", "ffmpeg");
    }

    private int run(String[] args, final ExecuteBinaryResponseHandler handler, StringBuilder output) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(binary());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        if (handler != null) {
            this.process = process;
        }
        process.getOutputStream().close();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                if (handler != null) {
                    final String progress = line;
                    mainHandler.post(() -> handler.onProgress(progress));
                }
            }
            return process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
