package com.hmy.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pop-up library com.hmy.popwindow (PopWindow): a sheet at the bottom of the
 * screen with a title, the caller's content view and its actions, built in code. Only the
 * members the app calls.
 */
public class PopWindow {

    public enum PopWindowStyle {
        PopUp
    }

    private final Dialog dialog;

    private PopWindow(Builder builder) {
        Activity activity = builder.activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (builder.titleRes != 0) {
            TextView title = new TextView(activity);
            title.setText(builder.titleRes);
            title.setTextColor(Color.parseColor("#666666"));
            title.setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    activity.getResources().getDisplayMetrics());
            title.setPadding(pad, pad, pad, pad);
            root.addView(title);
        }
        if (builder.contentView != null) {
            root.addView(builder.contentView);
        }
        for (final PopItemAction action : builder.actions) {
            Button button = new Button(activity);
            button.setText(action.text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap can only close the sheet: these actions carry no click listener,
                    // unlike the library's PopItemAction, which can be given one.
                    if (action.style == PopItemAction.PopItemStyle.Cancel) dismiss();
                }
            });
            root.addView(button);
        }
        dialog.setContentView(root);

        Window window = dialog.getWindow();
        if (window != null && builder.style == PopWindowStyle.PopUp) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Activity activity;
        private PopWindowStyle style = PopWindowStyle.PopUp;
        private int titleRes;
        private View contentView;
        private final List<PopItemAction> actions = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setStyle(PopWindowStyle style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder addContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder addItemAction(PopItemAction action) {
            actions.add(action);
            return this;
        }

        public PopWindow create() {
            return new PopWindow(this);
        }
    }
}
