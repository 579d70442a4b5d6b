/* Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview.view.TimePickerView): does the real
 * work with android.widget.NumberPicker wheels (year, month, day, hours, minutes, seconds; shown as
 * PickerOptions.type says, kept within startDate..endDate).
 * With layoutRes + customListener the layout is inflated, the wheels go into its ViewGroup with the
 * id named "timepicker" (looked up by name; appended below the layout when there is none), and
 * customListener.customLayout(layout) is called. Without them a small bar with 取消 / 确定 is built.
 * show(boolean) adds the picker to decorView (or shows it in a Dialog when isDialog);
 * returnData() hands the picked date to timeSelectListener. */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView {

    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final PickerOptions options;
    private final Context context;
    private final LinearLayout rootView;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar start;
    private final Calendar end;
    private Dialog dialog;

    public TimePickerView(PickerOptions pickerOptions) {
        this.options = pickerOptions;
        this.context = pickerOptions.context;

        start = copyOr(pickerOptions.startDate, 1900, Calendar.JANUARY, 1);
        end = copyOr(pickerOptions.endDate, 2100, Calendar.DECEMBER, 31);
        Calendar date = pickerOptions.date != null ? (Calendar) pickerOptions.date.clone()
                : Calendar.getInstance();
        if (date.before(start)) date = (Calendar) start.clone();
        if (date.after(end)) date = (Calendar) end.clone();

        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setClickable(true); // taps on the picker don't fall through
        rootView.setBackgroundColor(0xFFFFFFFF);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        boolean[] type = pickerOptions.type != null ? pickerOptions.type : new boolean[0];
        for (int i = 0; i < wheels.length; i++) {
            final String label = LABELS[i];
            NumberPicker np = new NumberPicker(context);
            np.setWrapSelectorWheel(false);
            np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            np.setFormatter(new NumberPicker.Formatter() {
                @Override public String format(int value) {
                    return value + label;
                }
            });
            np.setVisibility(i < type.length && type[i] ? View.VISIBLE : View.GONE);
            wheels[i] = np;
            wheelRow.addView(np, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        setWheels(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setWheels(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(),
                        wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
            }
        };
        for (NumberPicker np : wheels) np.setOnValueChangedListener(onChange);

        if (pickerOptions.layoutRes != 0 && pickerOptions.customListener != null) {
            View custom = LayoutInflater.from(context).inflate(pickerOptions.layoutRes, rootView, false);
            rootView.addView(custom);
            int containerId = context.getResources().getIdentifier("timepicker", "id",
                    context.getPackageName());
            View container = containerId != 0 ? custom.findViewById(containerId) : null;
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).addView(wheelRow, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                rootView.addView(wheelRow);
            }
            pickerOptions.customListener.customLayout(custom);
        } else {
            rootView.addView(buildBar());
            rootView.addView(wheelRow);
        }
    }

    public void show(boolean withAnim) {
        // withAnim is ignored, so the picker appears without the animation the library plays when
        // it is true.
        if (options.isDialog) {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.setContentView(rootView);
            }
            dialog.show();
            return;
        }
        if (rootView.getParent() != null) return;
        ViewGroup parent = options.decorView;
        if (parent == null && context instanceof Activity) {
            parent = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        }
        if (parent != null) {
            parent.addView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void returnData() {
        if (options.timeSelectListener == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        // The second argument is always null here. The library passes the view that was clicked.
        options.timeSelectListener.onTimeSelect(c.getTime(), null);
    }

    /**
     * This is private here, while the library's dismiss() is public. A custom layout therefore
     * cannot close the picker through it.
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private View buildBar() {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = barButton("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cancel only dismisses here. The library also calls a cancel listener set on its
                // builder.
                dismiss();
            }
        });
        View space = new View(context);
        TextView submit = barButton("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(submit);
        return bar;
    }

    private TextView barButton(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** Sets the wheel ranges for the given values (kept within start..end) and the values. */
    private void setWheels(int year, int month, int day, int hour, int minute, int second) {
        int sy = start.get(Calendar.YEAR), ey = end.get(Calendar.YEAR);
        year = clamp(year, sy, ey);
        int minM = year == sy ? start.get(Calendar.MONTH) + 1 : 1;
        int maxM = year == ey ? end.get(Calendar.MONTH) + 1 : 12;
        month = clamp(month, minM, maxM);
        Calendar ym = Calendar.getInstance();
        ym.clear();
        ym.set(year, month - 1, 1);
        boolean atStart = year == sy && month == start.get(Calendar.MONTH) + 1;
        boolean atEnd = year == ey && month == end.get(Calendar.MONTH) + 1;
        int minD = atStart ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int maxD = atEnd ? end.get(Calendar.DAY_OF_MONTH) : ym.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = clamp(day, minD, maxD);
        range(wheels[0], sy, ey, year);
        range(wheels[1], minM, maxM, month);
        range(wheels[2], minD, maxD, day);
        range(wheels[3], 0, 23, clamp(hour, 0, 23));
        range(wheels[4], 0, 59, clamp(minute, 0, 59));
        range(wheels[5], 0, 59, clamp(second, 0, 59));
    }

    private static void range(NumberPicker np, int min, int max, int value) {
        if (np.getMinValue() != min || np.getMaxValue() != max) {
            np.setMinValue(Math.min(min, np.getMinValue()));
            np.setMaxValue(max);
            np.setMinValue(min);
        }
        np.setValue(value);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static Calendar copyOr(Calendar c, int year, int month, int day) {
        if (c != null) return (Calendar) c.clone();
        Calendar d = Calendar.getInstance();
        d.clear();
        d.set(year, month, day);
        return d;
    }
}
