/*
 * Deletes one file once the storage permission is granted, then ends the hosting activity with
 * result code 200 and an extra for the caller to react to.
 */
package com.taltalia.eye.file.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.qing.mvpart.base.BasePresenter;
import com.qing.mvpart.util.AndPermissionUtils;
import com.taltalia.eye.file.contract.FileBaseContract;

import java.io.File;

public class DeletePresenterImpl extends BasePresenter<Object, FileBaseContract.FileBaseView> implements FileBaseContract.FileBasePresenter {

    public DeletePresenterImpl(FileBaseContract.FileBaseView view) {
        super(view);
    }

    public void deleteFile(final String path) {
        // A null or empty path returns before any permission prompt.
        if (TextUtils.isEmpty(path)) return;
        AndPermissionUtils.requestPermission(getView().getActivity(),
                new AndPermissionUtils.SimpleRequestPermission(getView().getActivity()) {
                    @Override
                    public void onGranted() {
                        // The boolean result of delete is ignored, so the activity finishes with
                        // the same result whether or not the file was removed.
                        new File(path).delete();
                        if (isViewAttached()) {
                            Intent intent = new Intent();
                            intent.putExtra("key", "value");
                            getView().getActivity().setResult(200, intent);
                            getView().getActivity().finish();
                        }
                    }
                });
    }

}
