/* Stand-in for design 28.0.0's android.support.design.chip.Chip.
 * Real work: a checkable pill-shaped text view (a framework CheckBox without the box) that tells its
 * ChipGroup when its checked state changes. */
package android.support.design.chip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

public class Chip extends CheckBox {

    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] NORMAL = {};

    public Chip(Context context) {
        super(context);
        initChip();
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChip();
    }

    public Chip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChip();
    }

    private void initChip() {
        float density = getResources().getDisplayMetrics().density;
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (32 * density));
        setPadding((int) (12 * density), 0, (int) (12 * density), 0);

        // The checked and normal colours and the 16dp radius are fixed here. The library's Chip
        // takes them from chip attributes and its style, which this stub does not read.
        StateListDrawable background = new StateListDrawable();
        background.addState(CHECKED, pill(0xFFFF8A00, density));
        background.addState(NORMAL, pill(0xFFEEEEEE, density));
        setBackground(background);
        setTextColor(new ColorStateList(new int[][]{CHECKED, NORMAL}, new int[]{0xFFFFFFFF, 0xFF333333}));
    }

    private static GradientDrawable pill(int color, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(16 * density);
        d.setColor(color);
        return d;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && getParent() instanceof ChipGroup) {
            ((ChipGroup) getParent()).onChipCheckedChanged(this, checked);
        }
    }
}
