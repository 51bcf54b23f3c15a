package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.golite.eye.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the picker library com.bigkoo.pickerview, under the names the app calls: a
 * date-time picker in a bottom dialog, built in code, with six wheels (year, month, day, hour,
 * minute, second), each followed by its label, and the buttons btnCancel and btnSubmit.
 * TimePickerView.Builder is its builder, OnTimeSelectListener the listener told the picked time;
 * build() builds, setDate(Calendar) sets the shown time, findViewById(int) finds a view of the
 * picker, show() shows it.
 */
public class TimePickerView {

    /** Told the picked time when btnSubmit is pressed. */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean cyclic;
        private boolean outsideCancelable;
        private String[] labels = {"", "", "", "", "", ""};
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Wheels wrap round from their last value to their first. */
        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /** A tap outside the picker closes it. */
        public Builder setOutSideCancelable(boolean outsideCancelable) {
            this.outsideCancelable = outsideCancelable;
            return this;
        }

        /** Labels shown after the year, month, day, hour, minute and second wheels. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Which of the six wheels show. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final Dialog dialog;
    private final View root;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar calendar = Calendar.getInstance();

    private TimePickerView(final Builder builder) {
        Context context = builder.context;
        // Shown as a Dialog; the library by default adds the picker to the activity's decor view
        // instead and uses a dialog only when asked to.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.outsideCancelable);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        final Button btnCancel = new Button(context);
        btnCancel.setId(R.id.btnCancel);
        btnCancel.setText(android.R.string.cancel);
        final Button btnSubmit = new Button(context);
        btnSubmit.setId(R.id.btnSubmit);
        btnSubmit.setText(android.R.string.ok);
        bar.addView(btnCancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(btnSubmit);
        layout.addView(bar);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setMinValue(RANGES[i][0]);
            wheel.setMaxValue(RANGES[i][1]);
            wheel.setWrapSelectorWheel(builder.cyclic);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels[i] = wheel;
            TextView label = new TextView(context);
            label.setText(builder.labels[i]);
            label.setTextColor(Color.parseColor("#333333"));
            if (!builder.type[i]) {
                wheel.setVisibility(View.GONE);
                label.setVisibility(View.GONE);
            }
            row.addView(wheel);
            row.addView(label);
        }
        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        wheels[0].setOnValueChangedListener(monthChange);
        wheels[1].setOnValueChangedListener(monthChange);
        layout.addView(row);
        root = layout;

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = (Calendar) calendar.clone();
                picked.set(Calendar.DAY_OF_MONTH, 1);
                for (int i = 0; i < 6; i++) {
                    picked.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
                }
                picked.set(Calendar.MILLISECOND, 0);
                dialog.dismiss();
                // Passes btnSubmit as v, whereas the library passes the view given to show(View),
                // which is null after a plain show().
                if (builder.listener != null) builder.listener.onTimeSelect(picked.getTime(), v);
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setDate(calendar);
    }

    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Sets the time the wheels show. */
    public void setDate(Calendar date) {
        calendar.setTime(date.getTime());
        wheels[0].setValue(calendar.get(Calendar.YEAR));
        wheels[1].setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayRange();
        for (int i = 2; i < 6; i++) {
            wheels[i].setValue(calendar.get(FIELDS[i]));
        }
    }

    /** Finds a view of the picker by id, e.g. R.id.btnCancel or R.id.btnSubmit. */
    public View findViewById(int id) {
        return root.findViewById(id);
    }

    public void show() {
        dialog.show();
    }
}
