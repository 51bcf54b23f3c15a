/*
 * Sets out the file screen's MVP roles. The model loads file items as an RxJava Observable, and
 * the view is given those items, an edit mode for the detail display and a centre title.
 */
package com.taltalia.eye.file.contract;

import com.qing.mvpart.mvp.BaseModel;
import com.qing.mvpart.mvp.BaseView;
import com.qing.mvpart.mvp.Presenter;
import com.taltalia.eye.file.data.model.FileItem;
import com.taltalia.eye.publico.model.EditMode;

import io.reactivex.Observable;

import java.util.List;

public interface FileContract {

    interface FilePresenter extends Presenter {

    }

    interface FileView extends BaseView {

        void showDetail(EditMode mode);

        void showFiles(List<FileItem> fileItems);

        void showCenterTitle(String title);
    }

    interface FileModel extends BaseModel {

        Observable<List<FileItem>> loadFiles();

    }


}
