// Stand-in for libffmpeg's load handler: the real library installs an Android-only ffmpeg
// binary; this build checks that Debian's ffmpeg can run instead (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Receives the outcome of FFmpeg.loadBinary on the main thread: onStart, then onSuccess or
 * onFailure, then onFinish. Each method does nothing unless overridden.
 */
public class LoadBinaryResponseHandler {

    /** The check is about to run. */
    public void onStart() {
    }

    /** ffmpeg can run. */
    public void onSuccess() {
    }

    /** ffmpeg cannot run. */
    public void onFailure() {
    }

    /** Called last, after onSuccess or onFailure. */
    public void onFinish() {
    }
}
