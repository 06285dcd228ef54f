// Stand-in for libffmpeg's FFmpeg: the real library installs and runs an Android-only ffmpeg
// binary; this one hands the commands to Debian's ffmpeg (found on PATH as "ffmpeg").
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs ffmpeg commands one at a time on a background thread and reports to the handlers on the
 * main thread.
 */
public class FFmpeg {

    private static final String TAG = "FFmpeg";
    private static final String BINARY = "ffmpeg";

    private static FFmpeg instance;

    private boolean running;

    private FFmpeg() {
    }

    /** Returns the single instance; the context is not needed to find the system's ffmpeg. */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Checks in the background whether "ffmpeg -version" runs and exits with 0, and reports
     * onStart, then onSuccess or onFailure, then onFinish on the main thread. Nothing needs
     * installing, so the exception is never thrown.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    ok = start(Arrays.asList(BINARY, "-version")).waitFor() == 0;
                } catch (IOException e) {
                    Log.e(TAG, "cannot run " + BINARY, e);
                    ok = false;
                } catch (InterruptedException e) {
                    ok = false;
                }
                final boolean success = ok;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg-load").start();
    }

    /**
     * Runs ffmpeg with the given arguments in the background, with no standard input. Reports
     * onStart, onProgress for each line of output (lines end at '\r' or '\n'), then onSuccess
     * or onFailure (non-zero exit or failure to start) with the whole output, then onFinish, all
     * on the main thread. The command counts as running until just before onFinish.
     *
     * @throws FFmpegCommandAlreadyRunningException if an earlier command has not finished
     */
    public void execute(String[] cmd, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is already running");
            }
            running = true;
        }
        final List<String> command = new ArrayList<String>();
        command.add(BINARY);
        command.addAll(Arrays.asList(cmd));
        Log.d(TAG, "execute " + command);
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = start(command);
                    Reader reader = new InputStreamReader(process.getInputStream(), "UTF-8");
                    StringBuilder line = new StringBuilder();
                    int c;
                    while ((c = reader.read()) != -1) {
                        output.append((char) c);
                        if (c == '\r' || c == '\n') {
                            postProgress(handler, line);
                        } else {
                            line.append((char) c);
                        }
                    }
                    postProgress(handler, line);
                    reader.close();
                    int exit = process.waitFor();
                    Log.d(TAG, BINARY + " exited with " + exit);
                    success = exit == 0;
                } catch (IOException e) {
                    Log.e(TAG, "cannot run " + BINARY, e);
                    output.append(e.toString());
                    success = false;
                } catch (InterruptedException e) {
                    output.append(e.toString());
                    success = false;
                }
                final boolean ok = success;
                final String result = output.toString();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        synchronized (FFmpeg.this) {
                            running = false;
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg-execute").start();
    }

    /** Starts ffmpeg with no standard input, its error output merged into its output. */
    private static Process start(List<String> command) throws IOException {
        return new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                .start();
    }

    /** Posts the line, if not empty, to onProgress and empties the builder. */
    private void postProgress(final FFmpegExecuteResponseHandler handler, StringBuilder line) {
        if (line.length() == 0) {
            return;
        }
        final String message = line.toString();
        line.setLength(0);
        post(new Runnable() {
            @Override
            public void run() {
                handler.onProgress(message);
            }
        });
    }

    /** Posts to the main thread, where the app's handlers may touch views. */
    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
