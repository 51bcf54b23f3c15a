/*
 * Pairs an empty view interface with an empty presenter interface, each extending the library's
 * base MVP type.
 */
package com.taltalia.eye.file.contract;

import com.qing.mvpart.mvp.BaseView;
import com.qing.mvpart.mvp.Presenter;

public interface FileBaseContract {

    interface FileBaseView extends BaseView {

    }

    interface FileBasePresenter extends Presenter {
    }
}
