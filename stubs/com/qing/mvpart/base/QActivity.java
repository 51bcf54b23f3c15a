/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * base.QActivity<P>: the activity base. onCreate sets the layout from getLayoutId(), binds the
 * generated *_ViewBinding through ButterKnife, creates the presenter (and runs its init()), calls
 * onInitView and then the content hooks subclasses override, in order, stopping once the
 * activity is finishing; screens with @Subscribe methods are registered on EventBus. onDestroy
 * releases the presenter, the bindings and the EventBus registration. Also the small helpers
 * screens call.
 */
package com.qing.mvpart.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qing.mvpart.mvp.BasePresenter;
import com.qing.mvpart.mvp.Presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class QActivity<P extends Presenter> extends FragmentActivity {
    protected Context context;
    protected Context mContext;
    private P presenter;
    private Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        if (!shouldShowTitle()) requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        presenter = createPresenter();
        if (presenter instanceof BasePresenter) ((BasePresenter<?, ?>) presenter).init();
        initPresenter();
        onInitView(savedInstanceState);
        runHooks(savedInstanceState);
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** The content hooks in their order; a hook that finishes the activity stops the rest. */
    private void runHooks(Bundle state) {
        Runnable[] hooks = {
                () -> init(state), () -> initUi(state), () -> initTitle(state), () -> initPage(state),
                () -> initView(state), () -> initViews(state), () -> initData(state),
                this::initView, this::initUi, this::initPicker,
                this::setListeners, this::initListener, this::initListeners, this::initEvents,
                this::initData, this::loadData};
        for (Runnable hook : hooks) {
            if (isFinishing()) return;
            hook.run();
        }
    }

    protected void onInitView(Bundle savedInstanceState) { }

    /** Hook for a subclass to restart the app; the base itself never decides to. */
    protected void onRestartRequired() { }

    public void init(Bundle savedInstanceState) { }

    public void initUi(Bundle savedInstanceState) { }

    public void initTitle(Bundle savedInstanceState) { }

    public void initPage(Bundle savedInstanceState) { }

    public void initView(Bundle savedInstanceState) { }

    public void initViews(Bundle savedInstanceState) { }

    public void initData(Bundle savedInstanceState) { }

    public void initView() { }

    public void initUi() { }

    public void initPicker() { }

    public void setListeners() { }

    public void initListener() { }

    public void initListeners() { }

    public void initEvents() { }

    public void initData() { }

    public void loadData() { }

    public void initPresenter() { }

    public void releasePresenter() { }

    public void releaseResources() { }

    /** Edit views that keep the soft keyboard: a touch outside all of them hides it. */
    protected View[] getFocusViews() {
        return null;
    }

    protected boolean isFullScreen() {
        return false;
    }

    /** False hides the window title (the pages draw their own title bars). */
    public boolean shouldShowTitle() {
        return false;
    }

    /** Screens with @Subscribe methods receive EventBus events while they live. */
    public boolean isEventBusEnabled() {
        return hasSubscribers(this);
    }

    static boolean hasSubscribers(Object target) {
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View[] views = getFocusViews();
        if (ev.getAction() == MotionEvent.ACTION_DOWN && views != null && !isTouchInside(views, ev)) {
            hideKeyboard();
        }
        return super.dispatchTouchEvent(ev);
    }

    private static boolean isTouchInside(View[] views, MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : views) {
            if (v != null && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null) {
            imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public Activity getActivity() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(this);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void launchActivity(Class<?> cls) {
        openActivity(cls);
    }

    public void startActivity(Class<?> cls) {
        openActivity(cls);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showTip(int resId) {
        showMessage(getString(resId));
    }

    /** Adds the fragment to the container (tagged with its class name) or shows it again. */
    public void showFragment(int containerId, Fragment fragment) {
        if (fragment == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment, fragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    public void hideFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) return;
        getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    public String getText(EditText editText) {
        return editText.getText().toString();
    }

    public void setFieldText(EditText editText, String text) {
        editText.setText(text);
        if (text != null) editText.setSelection(editText.getText().length());
    }

    public boolean isEmptyField(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    public String textOf(TextView view) {
        return view.getText().toString();
    }

    public String getViewText(TextView view) {
        return textOf(view);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        releaseResources();
        releasePresenter();
        if (presenter instanceof BasePresenter) ((BasePresenter<?, ?>) presenter).detach();
        if (unbinder != null) unbinder.unbind();
        super.onDestroy();
    }
}
