/* Stand-in for glide-transformations for Glide 4 (jp.wasabeef.glide.transformations.
 * RoundedCornersTransformation): does the real work. Draws the bitmap (same size) through a
 * BitmapShader into a rounded rectangle inset by margin; corners not named by the CornerType stay
 * square. */
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "jp.wasabeef.glide.transformations.RoundedCornersTransformation.1";

    /**
     * This enum has only these nine corner types. The library's OTHER_* and DIAGONAL_FROM_* types
     * are absent, so those shapes can't be asked for.
     */
    public enum CornerType {
        ALL,
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT,
        TOP, BOTTOM, LEFT, RIGHT
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin) {
        this(radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        // A null corner type falls back to ALL here. The library stores it as given, so null fails
        // there once drawing switches on it.
        this.cornerType = cornerType == null ? CornerType.ALL : cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap out = pool.get(width, height, Bitmap.Config.ARGB_8888);
        out.setHasAlpha(true);
        out.eraseColor(0);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(out);
        float left = margin, top = margin, right = width - margin, bottom = height - margin;
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);

        // square off the corners the corner type leaves out
        float r = Math.min(radius, Math.min((right - left) / 2f, (bottom - top) / 2f));
        if (!rounds(true, true)) canvas.drawRect(left, top, left + r, top + r, paint);
        if (!rounds(true, false)) canvas.drawRect(right - r, top, right, top + r, paint);
        if (!rounds(false, true)) canvas.drawRect(left, bottom - r, left + r, bottom, paint);
        if (!rounds(false, false)) canvas.drawRect(right - r, bottom - r, right, bottom, paint);
        canvas.setBitmap(null);
        return out;
    }

    private boolean rounds(boolean topCorner, boolean leftCorner) {
        switch (cornerType) {
            case ALL: return true;
            case TOP_LEFT: return topCorner && leftCorner;
            case TOP_RIGHT: return topCorner && !leftCorner;
            case BOTTOM_LEFT: return !topCorner && leftCorner;
            case BOTTOM_RIGHT: return !topCorner && !leftCorner;
            case TOP: return topCorner;
            case BOTTOM: return !topCorner;
            case LEFT: return leftCorner;
            case RIGHT: return !leftCorner;
            default: return true;
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key string leaves out the diameter that the library also hashes, so it won't match
        // the keys the library would write.
        messageDigest.update((ID + radius + margin + cornerType).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) return false;
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return other.radius == radius && other.margin == margin && other.cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 10000 + margin * 1000 + cornerType.ordinal() * 10;
    }

    @Override
    public String toString() {
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ", cornerType="
                + cornerType.name() + ")";
    }
}
