/*
 * Launch screen driven by LaunchPresenter. In initData it finishes at once when it is not the task
 * root or was brought to front; otherwise it logs the version and opens the SDK log once per
 * process. loadData starts the presenter, which answers through showLoggedInView (a password
 * prompt) or showGuestView (a 2 s delay, then the guide or login screen). Tapping the root layout
 * asks the presenter to retry permissions.
 */
package com.taltalia.eye.main.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.golite.eye.R;
import com.qing.mvpart.MvpArt;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.AppUtils;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.executor.ExecutorManager;
import com.taltalia.eye.main.contract.MainContract;
import com.taltalia.eye.main.model.MainModel;
import com.taltalia.eye.main.presenter.LaunchPresenter;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.util.SdkLogTask;
import com.taltalia.eye.publico.util.UserManager;

public class StartActivity extends BaseActivity implements MainContract.View {

    @BindView(R.id.main_fl_layout)
    FrameLayout flLayout;

    private static boolean initialized;

    private Dialog passwordDialog;
    private Button okButton;
    private Button cancelButton;
    private EditText passwordEdit;
    private String inputPassword;

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_start;
    }

    @Override
    public Presenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MvpArt.getInstance().setMode(0);
        super.onCreate(savedInstanceState);
    }

    public LaunchPresenter buildPresenter() {
        return new LaunchPresenter(new MainModel(), this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A launcher tap while the app already runs, seen as not the task root or
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT set, just closes this screen so the existing task resumes
        // instead of starting over.
        if (!isTaskRoot()
                || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        LogUtil.log("examplecam", getString(R.string.app_name)
                + "--version=" + AppUtils.getVersionName(this));
        // The static flag makes the SDK log task run once per process, on the serial executor
        // rather than the main thread.
        if (!AppState.isSdkLogOpened) {
            AppState.isSdkLogOpened = true;
            LogUtil.log("examplecam", "open sdk log");
            // 打开SDK日志
            ExecutorManager.getInstance().getSerialExecutor().execute(new SdkLogTask());
        }
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void loadData() {
        ((LaunchPresenter) getPresenter()).start();
    }

    /**
     * Password gate. The showGuide value is passed to showGuestView once the entry matches the
     * stored protect password.
     */
    @Override
    public void showLoggedInView(final boolean showGuide) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_pwd_protect, null);
        passwordEdit = layout.findViewById(R.id.et_pass_protect_alert);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The entry is masked as a password and capped at 10 characters.
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        okButton = layout.findViewById(R.id.pass_protect_ok_alert2);
        cancelButton = layout.findViewById(R.id.pass_protect_cancel_alert2);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPassword = passwordEdit.getText().toString();
                // A wrong entry keeps the dialog open and shows a toast, so the user can try again
                // any number of times.
                if (UserManager.getInstance().getProtectPassword().equals(inputPassword)) {
                    passwordDialog.dismiss();
                    showGuestView(showGuide);
                } else {
                    Toast.makeText(StartActivity.this,
                            R.string.PASS_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the app by finishing the launch screen.
                passwordDialog.dismiss();
                finish();
            }
        });
        passwordDialog = new Dialog(this, R.style.CustomDialogTheme);
        passwordDialog.setContentView(layout);
        Window dialogWindow = passwordDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = this.getWindowManager().getDefaultDisplay();
        // The dialog takes 70% of the display width and a quarter of its height; for example, a
        // 1080×1920 display gives 756×480.
        lp.width = d.getWidth() * 7 / 10;
        lp.height = d.getHeight() / 4;
        dialogWindow.setAttributes(lp);
        // Not cancelable, so back or an outside tap cannot bypass the password check.
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    @Override
    public void showGuestView(final boolean showGuide) {
        // After 2000 ms, opens HelloActivity when showGuide is true, otherwise LoginActivity, then
        // finishes. The Handler posts to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showGuide) {
                   launchActivity(HelloActivity.class);
                } else {
                    launchActivity(LoginActivity.class);
                }
                finish();
            }
        }, 2000);
    }

    /**
     * Any tap on the root layout asks the presenter to retry the permission request.
     */
    @OnClick(R.id.main_fl_layout)
    public void onViewClicked() {
        ((LaunchPresenter) getPresenter()).retryPermissions();
    }

}
