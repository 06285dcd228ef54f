// Stand-in for libffmpeg's handler interface: the real library ships an Android-only ffmpeg
// binary; this build runs Debian's ffmpeg instead (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Receives the progress and outcome of one FFmpeg.execute call. Every method is called on the
 * main thread, in the order onStart, onProgress (once per output line), onSuccess or onFailure,
 * onFinish.
 */
public interface FFmpegExecuteResponseHandler {

    /** The command is about to run. */
    void onStart();

    /** One line printed by ffmpeg (standard output and standard error merged). */
    void onProgress(String message);

    /** ffmpeg exited with status 0; message is its whole output. */
    void onSuccess(String message);

    /** ffmpeg exited with a non-zero status or could not be run; message is its output. */
    void onFailure(String message);

    /** Called last, after onSuccess or onFailure; another command may be started from here. */
    void onFinish();
}
