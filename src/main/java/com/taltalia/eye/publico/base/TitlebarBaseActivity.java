/*
 * Adds the shared CommonTitleBar, bound by ButterKnife from R.id.publico_titlebar, to
 * BaseActivity. The setup methods set the centre title and the bar and status bar colour. They
 * choose text colour, status bar mode and back icon from whether ColorUtil judges the background
 * light, and can wire the left button to finish the activity. mTitlebar must be bound before these
 * methods run, since only the right-button methods check it for null.
 */
package com.taltalia.eye.publico.base;

import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.ColorUtil;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * 带公共标题栏的页面基类
 */

public abstract class TitlebarBaseActivity<P extends Presenter> extends BaseActivity<P> {

    /**
     * Assigned directly by TitlebarBaseActivity_ViewBinding, which is why it is not private.
     */
    @BindView(R.id.publico_titlebar)
    public CommonTitleBar mTitlebar;

    @Override
    public boolean isStatusBarDark() {
        // A light bar background asks for dark status bar content, and a dark one for light
        // content.
        int color = getResources().getColor(R.color.public_titlebar_bg);
        return ColorUtil.isLightColor(color);
    }

    /**
     * 设置公共标题栏
     *
     * @param title 标题文字
     */
    protected void setTitle(String title) {
        // Uses the default title bar colour and shows a back button that finishes the activity.
        setupTitlebar(title, R.color.public_titlebar_bg, true);
    }

    /**
     * 设置公共标题栏
     *
     * @param title          标题文字
     * @param color          标题栏背景色
     * @param isReturnButton 是否显示返回按钮
     */
    protected void setupTitlebar(String title, @ColorRes int color, boolean isReturnButton) {
        setCenterTitle(title);
        setTitlebarColor(color);

        ImageButton leftButton = mTitlebar.getLeftImageButton();
        if (isReturnButton) {
            leftButton.setVisibility(View.VISIBLE);
            // A light background gets the dark back icon, while any other gets the white variant
            // so it stays visible.
            if (ColorUtil.isLightColor(getResources().getColor(color))) {
                leftButton.setImageResource(R.drawable.publico_selector_btn_back);
            } else {
                leftButton.setImageResource(R.drawable.publico_selector_btn_back_white);
            }

            // Replaces any title bar listener set before. Only the left-button action is handled,
            // and it finishes the activity.
            mTitlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
                @Override
                public void onClicked(View v, int action, String extra) {
                    if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {//左边按钮
                        finish();
                    }
                }
            });
        } else {
            leftButton.setVisibility(View.GONE);
        }
    }


    /**
     * 设置公共标题栏
     *
     * @param title          标题文字
     * @param imgId          left button img
     * @param backCallback   leftButton click callback
     */
    protected void setupTitlebarWithButton(String title, @DrawableRes int imgId, View.OnClickListener backCallback) {
        // Same as setupTitlebarWithIcon, with the default title bar colour.
        setupTitlebarWithIcon(title, R.color.public_titlebar_bg, imgId, backCallback);
    }

    /**
     * 设置公共标题栏
     *
     * @param title          标题文字
     * @param color          标题栏背景色
     * @param imgId          left button img
     * @param backCallback   leftButton click callback
     */
    protected void setupTitlebarWithIcon(String title, @ColorRes int color, @DrawableRes int imgId,
                                         View.OnClickListener backCallback) {
        setCenterTitle(title);
        setTitlebarColor(color);

        // The icon and callback go on the button itself rather than the title bar listener. Its
        // visibility is left as it was.
        ImageButton imageButton = mTitlebar.getLeftImageButton();
        imageButton.setImageResource(imgId);
        imageButton.setOnClickListener(backCallback);
    }

    /**
     * 设置标题栏中间文字
     *
     * @param title 标题
     */
    public void setCenterTitle(String title) {
        // A null or empty title leaves the current text and its visibility unchanged.
        if (!TextUtils.isEmpty(title)) {
            TextView center = mTitlebar.getCenterTextView();
            center.setVisibility(View.VISIBLE);
            center.setText(title);
        }
    }

    /**
     * 获取标题栏中间文字
     */
    public String getTitleText() {
        // Returns trimmed text, so a blank centre view gives an empty string.
        return mTitlebar.getCenterTextView().getText().toString().trim();
    }

    /**
     * 设置标题栏的颜色
     *
     * @param color 标题栏颜色
     */
    public void setTitlebarColor(@ColorRes int color) {
        // The same resolved colour is used for both the bar and the status bar, so they match.
        int bgColor = getResources().getColor(color);
        mTitlebar.setBackgroundColor(bgColor);
        mTitlebar.setStatusBarColor(bgColor);

        TextView center = mTitlebar.getCenterTextView();
        // Light backgrounds get #333333 text and status bar mode 0. Darker ones get white text and
        // mode 1.
        if (ColorUtil.isLightColor(getResources().getColor(color))) {
            center.setTextColor(Color.parseColor("#333333"));
            mTitlebar.changeStatusBarMode(0);
        } else {
            center.setTextColor(Color.WHITE);
            mTitlebar.changeStatusBarMode(1);
        }
    }

    /**
     * 设置标题栏右边按钮的图标和点击回调
     *
     * @param src            按钮icon的资源id
     * @param callback       按钮被点击的回调
     */
    public void setRightButton(@DrawableRes int src, View.OnClickListener callback) {
        // Both guards make this a no-op when the bar is unbound or has no right button.
        if (mTitlebar == null) return;
        ImageButton imageButton = mTitlebar.getRightImageButton();

        if (imageButton == null) return;
        imageButton.setImageResource(src);
        imageButton.setOnClickListener(callback);
    }


    /**
     * 设置右边按钮icon
     *
     * @param src icon id
     */
    public void setRightButtonIcon(@DrawableRes int src) {
        // Only changes the icon and leaves any existing click callback in place.
        if (mTitlebar == null) return;
        ImageButton imageButton = mTitlebar.getRightImageButton();
        if (imageButton == null) return;
        imageButton.setImageResource(src);
    }
}
