// Stand-in for libffmpeg's exception of the same name: the real library ships an Android-only
// ffmpeg binary; this build runs Debian's ffmpeg instead (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Thrown when ffmpeg cannot be used on this system.
 */
public class FFmpegNotSupportedException extends Exception {
}
