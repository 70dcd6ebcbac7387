/*
 * Builds a date picker from the pickerview_time layout with three NumberPicker wheels and adds it
 * as an overlay onto the activity's content view instead of opening a dialog. The constructor
 * makes the picker itself the listener for the wheels and buttons, then calls setTime(null) so the
 * picker starts on today. When the year or month changes, onValueChange caps the day wheel to that
 * month's length. setTime calls onValueChange directly between setting the month and the day,
 * because NumberPicker.setValue does not notify listeners. Confirm builds a midnight Date from the
 * wheels and gives it to the listener before dismissing; show adds the overlay once, and dismiss
 * removes it after the exit animation.
 */
package com.elnotia.uipickview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnotia.uipickview.utils.PickerViewAnimateUtil;
import com.elnotia.uipickview.view.WheelTimeType;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker that slides up over the bottom of the activity: year, month and day wheels, cancel and confirm.
 */
public class TimePickerView implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * Used for inflating, loading animations and, in show, cast to Activity, so it must be an
     * Activity context.
     */
    private final Context context;
    /**
     * Inflated with no parent; a non-null parent is the only sign that the picker is showing.
     */
    private final ViewGroup rootView;
    private final View contentContainer;
    /**
     * The month wheel holds 1 to 12, which is Calendar.MONTH plus one.
     */
    private final NumberPicker year, month, day;
    private OnTimeSelectListener timeSelectListener;
    /**
     * Starts false, so until setCancelable(true) only the two buttons close the picker.
     */
    private boolean cancelable;

    public TimePickerView(Context context, WheelTimeType type) {
        this.context = context;
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pickerview_time, null);
        contentContainer = rootView.findViewById(R.id.content_container);
        year = (NumberPicker) rootView.findViewById(R.id.year);
        month = (NumberPicker) rootView.findViewById(R.id.month);
        day = (NumberPicker) rootView.findViewById(R.id.day);
        // The year range is set before setTime so that today's year lands inside it.
        setRange(1900, 2100);
        month.setMinValue(1);
        month.setMaxValue(12);
        // Only the minimum is set here; the maximum comes from onValueChange, which setTime
        // triggers.
        day.setMinValue(1);
        // The day wheel has no listener because changing the day never affects the other wheels.
        year.setOnValueChangedListener(this);
        month.setOnValueChangedListener(this);
        // A tap on the overlay reaches onClick and closes the picker only when cancelable is true.
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        setTime(null);
    }

    public void setTitle(String title) {
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(title);
    }

    public void setRange(int startYear, int endYear) {
        // Both ends are inclusive; with setRange(2000, 2030) the year wheel shows 31 values.
        year.setMinValue(startYear);
        year.setMaxValue(endYear);
    }

    /** Shows the given date, or today for null. */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        // With null the calendar keeps the current moment.
        if (date != null) calendar.setTime(date);
        year.setValue(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based: March is 2 and shows as 3 on the wheel.
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        // This must run before the day is set; otherwise a day such as 31 would be checked against
        // the previous maximum and could be clamped or wrapped.
        onValueChange(month, 0, month.getValue());
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setCyclic(boolean cyclic) {
        // When false, each wheel stops at its ends instead of wrapping around.
        year.setWrapSelectorWheel(cyclic);
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
    }

    /** Whether a tap outside the wheels closes the picker. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        timeSelectListener = listener;
    }

    public void show() {
        // Adding a view that already has a parent throws, so a second show is ignored.
        if (rootView.getParent() != null) return;
        ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(rootView);
        // Only the content slides in; the overlay itself appears at once.
        contentContainer.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    private void dismiss() {
        // The view is removed only after this animation's duration, so the slide-out stays
        // visible.
        Animation out = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        contentContainer.startAnimation(out);
        // The parent is checked again when the delay ends, so nothing fails if the view is already
        // gone.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }, out.getDuration());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            if (timeSelectListener != null) {
                Calendar calendar = Calendar.getInstance();
                // clear() drops the current time of day. The result is local midnight; wheels at
                // month 3, day 15 call set(year, 2, 15).
                calendar.clear();
                calendar.set(year.getValue(), month.getValue() - 1, day.getValue());
                timeSelectListener.onTimeSelect(calendar.getTime());
            }
            // Confirm always closes the picker, even when no listener is set.
            dismiss();
        } else if (v.getId() == R.id.btnCancel || cancelable) {
            dismiss();
        }
    }

    /** Keeps the day wheel to the days of the chosen month. */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 is used so that set() never rolls into the next month. In February the result is
        // 29 in a leap year and 28 otherwise.
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        // Lowering the maximum makes NumberPicker pull a larger current day down; day 31 becomes
        // 28 when the month moves to February in a common year.
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
