package com.taltalia.eye.main.contract;

import com.qing.mvpart.base.IModel;
import com.qing.mvpart.base.IView;
import com.taltalia.eye.publico.listener.Listener;

/**
 * Contract linking the launch screen's model, view and presenter.
 */
public interface MainContract {

    interface Model extends IModel {
        void loadData(Listener listener);

        boolean isLoginRequired();

        boolean isSecured();
    }

    interface View2 extends IView {
        /**
         * The argument passed is the model's isLoginRequired() result.
         */
        void showLoggedInView(boolean boolFalse);

        void showGuestView(boolean boolFalse);
    }

    interface Presenter extends com.qing.mvpart.base.Presenter {

    }
}
