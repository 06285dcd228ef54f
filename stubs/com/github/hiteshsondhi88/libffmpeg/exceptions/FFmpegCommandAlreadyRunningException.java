// Stand-in for libffmpeg's exception of the same name: the real library ships an Android-only
// ffmpeg binary; this build runs Debian's ffmpeg instead (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Thrown by FFmpeg.execute when an earlier command has not finished yet.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
