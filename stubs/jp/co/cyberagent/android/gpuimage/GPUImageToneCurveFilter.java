// Stand-in for android-gpuimage's GPUImageToneCurveFilter: the real library applies the curves
// in an OpenGL ES shader; this build reads the same Photoshop .acv data and maps the pixels
// through lookup tables on the CPU.
package jp.co.cyberagent.android.gpuimage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Maps each colour channel through its own tone curve and then through the composite (RGB)
 * curve. Curves are natural cubic splines through their points, flat beyond the first and last
 * point and clamped to 0..255. Until curves are loaded, every curve is the identity.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {

    private int[] rgbCurve = identity();
    private int[] redCurve = identity();
    private int[] greenCurve = identity();
    private int[] blueCurve = identity();

    public GPUImageToneCurveFilter() {
    }

    /**
     * Reads Photoshop curves (.acv) data: big-endian 16-bit words holding the version, the
     * number of curves, then for each curve its point count and (output, input) pairs. The
     * curves are, in order, composite, red, green and blue; missing ones stay the identity and
     * further ones are ignored. The stream is not closed. The filter keeps its old curves if
     * reading fails.
     *
     * @throws IOException if the data cannot be read or ends early
     */
    public void setFromCurveFileInputStream(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        in.readUnsignedShort(); // version
        int count = in.readUnsignedShort();
        int[][] curves = {identity(), identity(), identity(), identity()};
        // The library's filter instead reads every curve listed, closes the stream afterwards and
        // takes the composite, red, green and blue curves by position, so it needs at least four.
        for (int i = 0; i < count && i < curves.length; i++) {
            int points = in.readUnsignedShort();
            int[][] xy = new int[points][2];
            for (int j = 0; j < points; j++) {
                xy[j][1] = in.readShort();
                xy[j][0] = in.readShort();
            }
            curves[i] = curve(xy);
        }
        rgbCurve = curves[0];
        redCurve = curves[1];
        greenCurve = curves[2];
        blueCurve = curves[3];
    }

    @Override
    void filterPixels(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = rgbCurve[redCurve[(c >> 16) & 0xff]];
            int g = rgbCurve[greenCurve[(c >> 8) & 0xff]];
            int b = rgbCurve[blueCurve[c & 0xff]];
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    private static int[] identity() {
        int[] table = new int[256];
        for (int i = 0; i < table.length; i++) {
            table[i] = i;
        }
        return table;
    }

    /**
     * Returns the 256-entry table of the natural cubic spline through the (input, output)
     * points. Points are sorted by input; of points sharing an input, the last one read counts.
     * No points give the identity, one point a constant.
     */
    private static int[] curve(int[][] points) {
        if (points.length == 0) {
            return identity();
        }
        int[][] sorted = points.clone();
        // A stable sort keeps points with the same input in file order.
        Arrays.sort(sorted, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return a[0] - b[0];
            }
        });
        double[] x = new double[sorted.length];
        double[] y = new double[sorted.length];
        int n = 0;
        for (int[] p : sorted) {
            if (n > 0 && x[n - 1] == p[0]) {
                n--;
            }
            x[n] = p[0];
            y[n] = p[1];
            n++;
        }

        // Second derivatives m, zero at both ends, from the tridiagonal system
        // h[i-1] m[i-1] + 2 (h[i-1] + h[i]) m[i] + h[i] m[i+1] = 6 (d[i] - d[i-1]),
        // solved by forward elimination and back substitution.
        double[] m = new double[n];
        if (n > 2) {
            double[] diag = new double[n];
            double[] rhs = new double[n];
            for (int i = 1; i < n - 1; i++) {
                double h0 = x[i] - x[i - 1];
                double h1 = x[i + 1] - x[i];
                diag[i] = 2 * (h0 + h1);
                rhs[i] = 6 * ((y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0);
                if (i > 1) {
                    double factor = h0 / diag[i - 1];
                    diag[i] -= factor * h0;
                    rhs[i] -= factor * rhs[i - 1];
                }
            }
            for (int i = n - 2; i >= 1; i--) {
                double h1 = x[i + 1] - x[i];
                m[i] = (rhs[i] - h1 * m[i + 1]) / diag[i];
            }
        }

        int[] table = new int[256];
        int k = 0;
        for (int v = 0; v < table.length; v++) {
            double out;
            if (v <= x[0]) {
                out = y[0];
            } else if (v >= x[n - 1]) {
                out = y[n - 1];
            } else {
                while (v > x[k + 1]) {
                    k++;
                }
                double h = x[k + 1] - x[k];
                double a = (x[k + 1] - v) / h;
                double b = (v - x[k]) / h;
                out = a * y[k] + b * y[k + 1]
                        + ((a * a * a - a) * m[k] + (b * b * b - b) * m[k + 1]) * h * h / 6;
            }
            table[v] = (int) Math.max(0, Math.min(255, Math.round(out)));
        }
        return table;
    }
}
