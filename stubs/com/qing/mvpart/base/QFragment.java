/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * base.QFragment<P>: the fragment base. onCreateView inflates getLayoutId() into rootView, binds
 * the generated *_ViewBinding through ButterKnife and creates the presenter; onViewCreated calls
 * the content hooks subclasses override, in order, stopping once the host is finishing, and
 * registers on EventBus when isEventBusEnabled(). A hidden fragment shown again reloads its
 * data. onDestroy releases the presenter, the bindings and the EventBus registration.
 */
package com.qing.mvpart.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qing.mvpart.mvp.BasePresenter;
import com.qing.mvpart.mvp.Presenter;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class QFragment<P extends Presenter> extends Fragment {
    protected Context context;
    protected View rootView;
    private LayoutInflater inflater;
    private P presenter;
    private Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract P createPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        if (presenter == null) {
            presenter = createPresenter();
            if (presenter instanceof BasePresenter) ((BasePresenter<?, ?>) presenter).init();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Runnable[] hooks = {
                () -> onSavedState(savedInstanceState), () -> initTitleBar(savedInstanceState),
                () -> initViews(savedInstanceState), () -> initView(savedInstanceState),
                this::initViews, this::initAdapter, this::initPage, this::initListener, this::initEvents,
                this::initData, this::reloadData, this::onDataReady};
        for (Runnable hook : hooks) {
            if (getActivity() == null || getActivity().isFinishing()) return;
            hook.run();
        }
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** First setup step, given the saved state. */
    public void onSavedState(Bundle savedInstanceState) { }

    public void initTitleBar(Bundle savedInstanceState) { }

    public void initViews(Bundle savedInstanceState) { }

    public void initView(Bundle savedInstanceState) { }

    public void initViews() { }

    public void initAdapter() { }

    public void initPage() { }

    public void initListener() { }

    public void initEvents() { }

    public void initData() { }

    /** Loads the data again; also run each time the hidden fragment is shown. */
    public void reloadData() { }

    public void onDataReady() { }

    public boolean isEventBusEnabled() {
        return QActivity.hasSubscribers(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && rootView != null) reloadData();
    }

    public P getPresenter() {
        return presenter;
    }

    public LayoutInflater getInflater() {
        return inflater != null ? inflater : LayoutInflater.from(getActivity());
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (presenter instanceof BasePresenter) ((BasePresenter<?, ?>) presenter).detach();
        if (unbinder != null) unbinder.unbind();
        super.onDestroy();
    }
}
