/* Stand-in for Luban (top.zibin.luban.Luban): does the real work. with(context).load(paths).get()
 * decodes each image with an inSampleSize that keeps its short side at or above 1080 px (halving
 * while it stays so), writes it as a JPEG (quality 75) into <app cache dir>/luban_disk_cache and
 * returns those files in order. Files that can't be decoded as images are returned as they are. */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Luban {

    private static final int MIN_SHORT_SIDE = 1080;
    private static final int QUALITY = 75;

    private Luban() { }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder load(List<String> list) {
            if (list != null) paths.addAll(list);
            return this;
        }

        public List<File> get() throws IOException {
            List<File> result = new ArrayList<>();
            for (String path : paths) result.add(compress(path));
            return result;
        }

        private File compress(String path) throws IOException {
            File source = new File(path);
            if (!source.isFile()) throw new IOException("no such image file: " + path);

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(source, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return source;

            int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
            int sample = 1;
            while (shortSide / (sample * 2) >= MIN_SHORT_SIDE) sample *= 2;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = decode(source, opts);
            if (bitmap == null) return source;

            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("can't create " + dir);
            File out = new File(dir, System.currentTimeMillis() + "_" + UUID.randomUUID() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                    throw new IOException("JPEG compression failed for " + path);
                }
            } finally {
                bitmap.recycle();
            }
            return out;
        }

        /* decodes from a stream of our own (BitmapFactory.decodeFile closes its stream through
         * libcore internals that a plain JVM does not open to reflection) */
        private static Bitmap decode(File file, BitmapFactory.Options opts) throws IOException {
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        }
    }
}
