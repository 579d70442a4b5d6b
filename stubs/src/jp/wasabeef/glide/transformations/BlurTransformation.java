/* Stand-in for glide-transformations for Glide 4 (jp.wasabeef.glide.transformations.
 * BlurTransformation): does the real work with a box blur (three passes of a horizontal and a
 * vertical running-sum blur, radius 25) on the bitmap's pixels. */
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "jp.wasabeef.glide.transformations.BlurTransformation.1";
    private static final int RADIUS = 25;
    private static final int PASSES = 3;

    public BlurTransformation() { }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap out = pool.get(width, height, Bitmap.Config.ARGB_8888);
        out.eraseColor(0);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.setBitmap(null);

        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[pixels.length];
        // The pixels go through three horizontal-then-vertical box-blur passes. The library
        // instead blurs with RenderScript, falling back to its stack blur, so the pixels come out
        // somewhat different.
        for (int p = 0; p < PASSES; p++) {
            blur(pixels, tmp, width, height, RADIUS, true);
            blur(tmp, pixels, width, height, RADIUS, false);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /** One running-sum box blur along rows (horizontal) or columns, from src into dst. */
    private static void blur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++) {
                int c = src[base + clampIndex(k, len) * step];
                sa += c >>> 24; sr += (c >> 16) & 0xFF; sg += (c >> 8) & 0xFF; sb += c & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (int) ((sa / window) << 24 | (sr / window) << 16
                        | (sg / window) << 8 | (sb / window));
                int add = src[base + clampIndex(i + r + 1, len) * step];
                int rem = src[base + clampIndex(i - r, len) * step];
                sa += (add >>> 24) - (rem >>> 24);
                sr += ((add >> 16) & 0xFF) - ((rem >> 16) & 0xFF);
                sg += ((add >> 8) & 0xFF) - ((rem >> 8) & 0xFF);
                sb += (add & 0xFF) - (rem & 0xFF);
            }
        }
    }

    private static int clampIndex(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key appends PASSES where the library appends its sampling factor, so it never
        // matches a key the library would write for the same image.
        messageDigest.update((ID + RADIUS + PASSES).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + RADIUS + ")";
    }
}
