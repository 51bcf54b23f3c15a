/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * mvp.BasePresenter<M, V>: holds the model and the view (dropped on detach), the context, and
 * the Rx subscriptions it disposes when its screen goes away. init() is called by the screen
 * once the presenter is created; BaseObserver is the Rx observer presenters subscribe with.
 */
package com.qing.mvpart.mvp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qing.mvpart.BaseApp;

import com.qing.mvpart.util.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BasePresenter<M, V> implements Presenter {
    protected String tag = getClass().getSimpleName();
    protected Handler handler = new Handler(Looper.getMainLooper());
    private M model;
    private V view;
    private CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter(M model, V view) {
        this.model = model;
        this.view = view;
    }

    public BasePresenter(V view) {
        this(null, view);
    }

    /** Set-up hook, run by the screen right after createPresenter() and view binding. */
    public void init() { }

    public M getModel() {
        return model;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public boolean isModelAttached() {
        return model != null;
    }

    /** The screen when it is a Context (activity) or has one (fragment), else the application. */
    public Context getContext() {
        if (view instanceof Context) return (Context) view;
        if (view instanceof BaseView && ((BaseView) view).getHostActivity() != null) {
            return ((BaseView) view).getHostActivity();
        }
        return BaseApp.getApp();
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    public void removeDisposable(Disposable disposable) {
        if (disposable != null) disposables.remove(disposable);
    }

    /** Called by the screen when it is destroyed: stops subscriptions, drops view and model. */
    public void detach() {
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
        view = null;
        model = null;
    }

    /**
     * Observer whose subscription is held by the presenter, so detach() disposes it; errors are
     * logged.
     */
    public abstract class BaseObserver<T> implements Observer<T> {
        private Disposable disposable;

        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
            disposables.add(d);
        }

        @Override
        public void onNext(T t) { }

        @Override
        public void onError(Throwable e) {
            LogUtil.error(tag, "onError: " + e);
            disposables.delete(disposable);
        }

        @Override
        public void onComplete() {
            disposables.delete(disposable);
        }

        /** True while the subscription runs and the view is still attached. */
        public boolean isActive() {
            return disposable != null && !disposable.isDisposed() && isViewAttached();
        }
    }
}
