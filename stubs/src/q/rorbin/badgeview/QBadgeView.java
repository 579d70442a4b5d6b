/* Stand-in for BadgeView 1.1.x (q.rorbin.badgeview): QBadgeView.
 * Real work: a View that draws the badge (a circle / rounded pill, or the given drawable, with the number;
 * "99+" above 99, a dot below 0, hidden at 0). bindTarget puts it in the target's parent's ViewGroupOverlay
 * and keeps it at the target's corner given by the badge gravity (default top|end) as the target moves.
 * Dragging the badge away (OnDragStateChangedListener) is not done: the listener is kept but never called. */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class QBadgeView extends View implements Badge {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    private int badgeNumber;
    private Drawable badgeBackground;
    private int gravity = Gravity.END | Gravity.TOP;
    private OnDragStateChangedListener dragStateChangedListener;

    private View target;
    private ViewGroup host;
    private final OnLayoutChangeListener targetLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            place();
        }
    };

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public Badge bindTarget(View view) {
        if (target != null) {
            target.removeOnLayoutChangeListener(targetLayoutListener);
            if (host != null) host.getOverlay().remove(this);
        }
        target = view;
        host = null;
        // A null view only unbinds here, unlike the library, which throws IllegalStateException.
        if (view != null) {
            ViewParent parent = view.getParent();
            // A parent that is not a ViewGroup leaves the badge outside any view tree, so it is
            // never drawn. The library throws IllegalStateException when the target has no parent.
            if (parent instanceof ViewGroup) {
                host = (ViewGroup) parent;
                host.getOverlay().add(this);
            }
            view.addOnLayoutChangeListener(targetLayoutListener);
            place();
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        badgeNumber = badgeNum;
        place();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return badgeNumber;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        badgeBackground = null;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackground(Drawable drawable) {
        badgeBackground = drawable;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()) : size);
        place();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        place();
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener l) {
        dragStateChangedListener = l;
        return this;
    }

    private String badgeText() {
        if (badgeNumber <= 0) return null;
        return badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
    }

    /** Sizes the badge and lays it out over the target's corner (in the host's coordinates). */
    private void place() {
        int w = 0;
        int h = 0;
        if (badgeNumber < 0) {
            w = h = (int) (8 * density);
        } else if (badgeNumber > 0) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            h = (int) Math.ceil(fm.descent - fm.ascent + 4 * density);
            w = Math.max(h, (int) Math.ceil(textPaint.measureText(badgeText()) + 10 * density));
        }
        setVisibility(badgeNumber == 0 ? GONE : VISIBLE);
        if (target == null) return;
        int offset = (int) density;
        int tl = target.getLeft();
        int tt = target.getTop();
        int tr = target.getRight();
        int tb = target.getBottom();
        int g = Gravity.getAbsoluteGravity(gravity, target.getLayoutDirection());
        int left;
        switch (g & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                left = tl + offset;
                break;
            case Gravity.RIGHT:
                left = tr - offset - w;
                break;
            default:
                left = tl + (tr - tl - w) / 2;
                break;
        }
        int top;
        switch (g & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                top = tt + offset;
                break;
            case Gravity.BOTTOM:
                top = tb - offset - h;
                break;
            default:
                top = tt + (tb - tt - h) / 2;
                break;
        }
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        layout(left, top, left + w, top + h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (badgeNumber == 0 || w == 0 || h == 0) return;
        if (target != null && target.getVisibility() != VISIBLE) return;
        if (badgeBackground != null) {
            badgeBackground.setBounds(0, 0, w, h);
            badgeBackground.draw(canvas);
        } else if (w == h) {
            canvas.drawCircle(w / 2f, h / 2f, w / 2f, backgroundPaint);
        } else {
            rect.set(0, 0, w, h);
            canvas.drawRoundRect(rect, h / 2f, h / 2f, backgroundPaint);
        }
        String text = badgeText();
        if (text != null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, w / 2f, baseline, textPaint);
        }
    }
}
