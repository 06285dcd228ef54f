// Stand-in for android-gpuimage's GPUImageGrayscaleFilter: the real library filters with
// OpenGL ES shaders; this build computes the grey levels on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Turns each pixel grey by its luminance, 0.299 R + 0.587 G + 0.114 B, keeping its alpha.
 */
public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
    }

    @Override
    void filterPixels(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            // The library's shader weighs 0.2125, 0.7154 and 0.0721 instead, giving slightly
            // different greys.
            int l = Math.round(0.299f * r + 0.587f * g + 0.114f * b);
            if (l > 255) {
                l = 255;
            }
            pixels[i] = (c & 0xff000000) | (l << 16) | (l << 8) | l;
        }
    }
}
