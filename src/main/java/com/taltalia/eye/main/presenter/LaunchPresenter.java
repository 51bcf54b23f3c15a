/*
 * Runs the launch screen: start clears notifications and the new-push flag, then requests runtime
 * permissions. A grant loads startup data through the model, and on success or failure alike the
 * view opens the logged-in start for an auto-login user who has not logged out, or the guest start
 * otherwise. A denial shows a settings dialog whose action requests again, and retryPermissions
 * requests again while no grant has been recorded.
 */
package com.taltalia.eye.main.presenter;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.qing.mvpart.base.BasePresenter;
import com.qing.mvpart.util.AndPermissionUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.main.contract.MainContract;
import com.taltalia.eye.publico.config.ServerConfig;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.UserManager;
import com.yanzhenjie.permission.Setting;

import java.util.List;

public class LaunchPresenter extends BasePresenter<MainContract.Model, MainContract.View> implements MainContract.Presenter {

    // While false, retryPermissions() asks for the permissions again
    private boolean permissionGranted = false;

    public LaunchPresenter(MainContract.Model model, MainContract.View view) {
        super(model, view);
    }

    /**
     * Call while the view is attached, since requestPermissions passes getView().getActivity() to
     * the permission request.
     */
    public void start() {
        clearNotifications();
        requestPermissions();
    }

    private void clearNotifications() {
        // Resets the new-push flag and cancels all of this app's notifications; cancelAll is
        // skipped if the service lookup returns null.
        UserManager.getInstance().setHasNewPush(false);
        NotificationManager notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    private void requestPermissions() {
        AndPermissionUtils.PermissionListener onPermissionResultListener = new AndPermissionUtils.PermissionListener() {

            @Override
            public void onGranted() {
                // Recording the grant makes retryPermissions a no-op, then the model load starts.
                permissionGranted = true;
                loadData();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                permissionGranted = false;
                // The dialog appears only while the view and its activity exist; otherwise the
                // denial is dropped and only retryPermissions can request again.
                if (isViewAttached() && getView().getActivity() != null) {
                    AndPermissionUtils.showSettingDialog(getView().getActivity(),deniedPermissions, new Setting.Action() {
                        @Override
                        public void onAction() {
                            // Runs the whole request again with a fresh listener, so a later grant
                            // still reaches loadData.
                            requestPermissions();
                        }
                    });
                }
            }

            @Override
            public void onAlwaysDenied(List<String> deniedPermissions) {
                // Handled exactly like a plain denial.
                permissionGranted = false;
                if (isViewAttached() && getView().getActivity() != null) {
                    AndPermissionUtils.showSettingDialog(getView().getActivity(),deniedPermissions, new Setting.Action() {
                        @Override
                        public void onAction() {
                            requestPermissions();
                        }
                    });
                }
            }
        };
        // Below API level Q, and only when apiVersion is not 1, storage and phone-state
        // permissions are named here; otherwise AndPermissionUtils uses its default set. For
        // example API 28 with apiVersion 2 takes this branch, while API 29 always takes the other.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ServerConfig.apiVersion != 1) {
            AndPermissionUtils.requestPermissions(getView().getActivity(),onPermissionResultListener
                    , Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_PHONE_STATE);
        } else {
            AndPermissionUtils.requestDefaultPermissions(getView().getActivity(),onPermissionResultListener);
        }

    }

    private void loadData() {
        getModel().loadData(new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // Skips every view call if the view detached while the load ran.
                if (isViewAttached()) {
                    // Both conditions must hold for the logged-in start, otherwise the guest start
                    // opens; the guide result is handed to the view unchanged.
                    if(getModel().isSecured() && !UserManager.getInstance().isLoggedOut()) {
                        getView().showLoggedInView(getModel().isGuideNeeded());
                    } else {
                        getView().showGuestView(getModel().isGuideNeeded());
                    }
                }
            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                if (isViewAttached()) {
                    // On failure too, only a secured user who has not logged out gets the
                    // logged-in view.
                    if(getModel().isSecured() && !UserManager.getInstance().isLoggedOut()) {
                        getView().showLoggedInView(getModel().isGuideNeeded());
                    } else {
                        getView().showGuestView(getModel().isGuideNeeded());
                    }
                }
            }
        });
    }

    public void retryPermissions() {
        // Requests only while no grant is recorded, so after onGranted this does nothing and data
        // is not loaded twice.
        if (!permissionGranted) {
            requestPermissions();
        }
    }
}
