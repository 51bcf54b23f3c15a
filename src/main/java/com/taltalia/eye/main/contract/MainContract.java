/*
 * Declares the launch MVP contract: the model loads startup data and answers guide and auto-login
 * checks, and the view opens a logged-in or guest start.
 */
package com.taltalia.eye.main.contract;

import com.qing.mvpart.base.IModel;
import com.qing.mvpart.base.IView;
import com.taltalia.eye.publico.listener.Listener;

public interface MainContract {

    interface Model extends IModel {
        void loadData(Listener listener);

        boolean isGuideNeeded();

        boolean isSecured();
    }

    interface View extends IView {
        /**
         * The argument passed is the model's isGuideNeeded() result.
         */
        void showLoggedInView(boolean showGuide);

        void showGuestView(boolean showGuide);
    }

    interface Presenter extends com.qing.mvpart.base.Presenter {

    }
}
