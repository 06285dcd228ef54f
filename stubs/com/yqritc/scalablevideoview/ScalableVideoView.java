// Stand-in for Android-ScalableVideoView's ScalableVideoView, written from the app's use: the
// real library is not available to this Maven build. A TextureView that plays one file through
// the platform's MediaPlayer, scaled to fill the view.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video file on this view's surface. The clip keeps its aspect ratio and fills the view;
 * what spills over is cut off as the ScalableType says (CENTER_CROP until set). The player
 * methods act directly on the underlying MediaPlayer, so its state rules apply. The player is
 * released when the view is detached from its window.
 */
public class ScalableVideoView extends TextureView {

    /**
     * The player is made once here and never made again after onDetachedFromWindow releases it, so
     * setDataSource can be called only once per view. The library's view instead makes a new
     * player in setDataSource when it has none, and resets the old one otherwise.
     */
    private final MediaPlayer player = new MediaPlayer();
    private Surface surface;
    private ScalableType scalableType = ScalableType.CENTER_CROP;
    private int videoWidth;
    private int videoHeight;

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                setVideoSize(width, height);
            }
        });
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Only happens on detach, after the player is released.
                surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /** Sets the file to play. */
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    /** Sets how the clip is cropped to fill the view. */
    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
        updateTransform();
    }

    /**
     * Prepares the player synchronously, so start, pause, seekTo and stop are valid as soon as
     * this returns. The listener is called once the player reports it is prepared, after the
     * clip's size is applied to the view.
     */
    public void prepare(final MediaPlayer.OnPreparedListener listener) throws IOException {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                listener.onPrepared(mp);
            }
        });
        player.prepare();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    /** Seeks to the given time in milliseconds. */
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.release();
    }

    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updateTransform();
    }

    /**
     * The texture is stretched to the view's bounds; this scales it back to the clip's aspect
     * ratio, enlarged to cover the view, about the view's centre (CENTER_CROP) or the middle of
     * its top edge (CENTER_TOP_CROP). Nothing changes until both sizes are known.
     */
    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float scale = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        float sx = videoWidth * scale / viewWidth;
        float sy = videoHeight * scale / viewHeight;
        float pivotY = scalableType == ScalableType.CENTER_TOP_CROP ? 0 : viewHeight / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, viewWidth / 2f, pivotY);
        setTransform(matrix);
    }
}
