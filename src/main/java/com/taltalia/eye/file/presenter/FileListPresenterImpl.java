/*
 * Drives the file list screen. It asks for the storage permission group, loads files from the
 * FileModel and hands them to the view, and it deletes selected files and then reloads.
 * requestPermission wraps every file action and keeps requesting set until the grant or denial. On
 * denial it marks permissionDenied and offers the settings dialog, whose return runs
 * requestFileList. Loading shows a loader, observes the model's stream on the main thread and
 * hides the loader on success or error.
 */
package com.taltalia.eye.file.presenter;

import android.util.Log;

import com.golite.eye.R;
import com.qing.mvpart.base.BasePresenter;
import com.qing.mvpart.util.AndPermissionUtils;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.file.contract.FileContract;
import com.taltalia.eye.file.data.model.FileItem;
import com.taltalia.eye.publico.model.EditMode;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

public class FileListPresenterImpl extends BasePresenter<FileContract.FileModel, FileContract.FileView> implements FileContract.FilePresenter {

    /**
     * Public flags: requesting is true between a permission request and its grant or denial.
     * permissionDenied is set on denial, and nothing in this class clears it.
     */
    public boolean permissionDenied = false, requesting = false;
    private EditMode mode = EditMode.Normal;

    public FileListPresenterImpl(FileContract.FileModel model, FileContract.FileView view) {
        super(model, view);
    }

    /**
     * Falls back to Normal if mode was set to null, for instance through changeMode(null).
     */
    public EditMode getMode() {
        if (mode == null) {
            mode = EditMode.Normal;
        }
        return mode;
    }

    public void changeMode(EditMode mode) {
        saveMode(mode);

        if (isViewAttached()) {
            getView().showDetail(mode);
        }
    }

    private void saveMode(EditMode mode) {
        this.mode = mode;
    }

    public void requestFileList() {
        requestPermission(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    requesting = false;
                    loadFileList();
        }});
    }

    private void loadFileList() {
        if (isViewAttached()) {
            getView().showLoading();
        }

        FileContract.FileModel model = getModel();
        // Observing on the main thread lets the callbacks touch the view; with FileDataSource the
        // scan itself runs on the io scheduler. The Disposable joins getDisposables with the
        // presenter's other subscriptions.
        model.loadFiles()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<FileItem>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    getDisposables().add(d);
                }

                @Override
                public void onNext(List<FileItem> files) {
                    handleFiles(files);
                }

                public void handleFiles(List<FileItem> files) {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showFiles(files);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.d("requestFileList\uff1ae = " + e.getMessage());
                    if (isViewAttached()) {
                        getView().hideLoading();
                    }
                }

                @Override
                public void onComplete() {

                }
        });
    }

    public void deleteFiles(final List<String> paths) {
        if (paths == null || paths.isEmpty()) return;
        // 权限处理
        requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                requesting = false;
                if (isViewAttached()) {
                    getView().showLoading();
                }
                // The try wraps the whole loop, so an exception on one path skips the rest. A
                // delete that simply fails returns false, and the loop moves on.
                try {
                    for (String path : paths) {
                        new File(path).delete();
                    }
                } catch (Exception ex) {
                    // 文件删除异常
                    Log.e(tag, "delete file failed");
                }
                if (isViewAttached()) {
                    // Shows the menu title with a count of zero through showCenterTitle.
                    String deleted = getContext().getString(R.string.filemanager_menu);
                    String current = deleted + "(0)";// 当前长度置为0，并显示到界面上
                    getView().showCenterTitle(current);
                }
                // The reload runs after the deletes whatever their outcome, so the list reflects
                // the files actually on disk.
                loadFileList();
            }
        });
    }

    private void requestPermission(Action<List<String>> action) {
        requesting = true;
        AndPermission.with(getView().getActivity())
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(action)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        permissionDenied = true;
                        requesting = false;
                        // After the settings screen the file list is requested again, even when
                        // the denied request came from deleteFiles; the deletion itself is not
                        // retried.
                        AndPermissionUtils.showSettingDialog(getView().getActivity(), permissions, new Setting.Action() {
                            @Override
                            public void onAction() {
                                requestFileList();
                            }
                        });
                    }
                })
                .start();
    }

}
