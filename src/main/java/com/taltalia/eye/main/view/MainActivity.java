/*
 * Hosts the main screen: a drawer holding a menu fragment, and a content frame that shows one of
 * six page fragments at a time, chosen by tag in switchFragment. Page changes come from MenuKey
 * events on the main thread, from switchFragmentWhenDrawerClosed (which waits for the drawer's
 * close callback), or from switchToPreview and switchToPlayback, which swap in a fragment built by
 * the caller. The shown tag is saved in onSaveInstanceState and read back in initData before the
 * menu is restored, so the menu can mark the same page. A connectivity receiver registered in
 * initEvents restarts SDK and push setup and warns about mobile data, while onResume starts a
 * background poll of the push service that onPause stops.
 */
package com.taltalia.eye.main.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.LogUtil;
import com.qing.mvpart.util.NetworkUtils;
import com.qing.mvpart.util.ProcessUtils;
import com.taltalia.eye.alarm.view.fragment.AlarmFragment;
import com.taltalia.eye.config.view.fragment.ConfigFragment;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.file.view.fragment.FileManageFragment;
import com.taltalia.eye.main.adapter.MenuAdapter;
import com.taltalia.eye.main.bean.MenuKey;
import com.taltalia.eye.main.view.fragment.MenuFragment;
import com.taltalia.eye.playback.presenter.PlaybackPresenter;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.config.PlaybackState;
import com.taltalia.eye.publico.config.ServerConfig;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.model.AccountInfo;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.push.PushConfigManager;
import com.taltalia.eye.service.ClientInitializer;
import com.taltalia.eye.utils.AccountManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    @BindView(R.id.dl_main_drawer) DrawerLayout dlDrawer;
    @BindView(R.id.fl_main_content) FrameLayout flContent;
    @BindView(R.id.ll_main_menu) LinearLayout flMenu;

    private Runnable pendingTask = null; //待执行的任务
    /**
     * Page now shown in the content frame; switchFragment hides it when a different tag is chosen,
     * and switchToPreview and switchToPlayback hide it too.
     */
    private Fragment currentFragment;   //当前Fragment
    /**
     * Tag of the shown page. It is compared against the requested tag in switchFragment, and it is
     * the value saved across recreation.
     */
    private String currentFragmentTag;   //当前Fragment的tag
    private MenuFragment menuFragment;
    private PreviewFragment previewFragment;
    private PlaybackFragment playbackFragment;
    private DeviceManageFragment deviceManageFragment;
    private AlarmFragment alarmFragment;
    private FileManageFragment fileManageFragment;
    private ConfigFragment configFragment;
    private ContentShowCompletedListener contentShowCompletedListener;
    /**
     * One-shot action for the drawer's onDrawerClosed, which runs it and then clears it.
     * switchFragmentWhenDrawerClosed sets it to hold a deferred page switch, and a later call
     * replaces any action still waiting.
     */
    private SwitchAndDrawerClosedListener switchAndDrawerClosedListener = null;

    /**
     * Static loop flag for the push-check thread. Each startPushCheck sets it true and onPause
     * sets it false, which ends the loop within about a second.
     */
    private static boolean checkingPush = true;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Static, so only one warning dialog exists across receiver calls. It is null when no dialog
     * is showing, and each button sets it back to null.
     */
    private static Dialog networkWarningDialog;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Acts only while a connection exists; a broadcast for a lost connection falls
                // through with nothing done.
                if (NetworkUtils.isConnected(context)) {
                    // Starts SDK init again whenever ClientInitializer reports that loading has
                    // not completed.
                    if (!ClientInitializer.loaded) {
                        ClientInitializer.initSdk(new LoadListenerImpl());
                    }
                    if (NetworkUtils.isMobile(context)) {   //如果手机当前网络处于移动网络
                        // Warns only while a preview or playback page is shown (isPreviewMode) and
                        // mobile data has not been accepted in the dialog.
                        if (!AppState2.mobileDataAllowed && AppState.isPreviewMode) {
                            showNetworkWarningDialog(context);
                        }
                    } else if (NetworkUtils.isWifi(context)) { //如果手机网络连接上了wifi
                        // Returning to Wi-Fi withdraws the acceptance, so the next switch to
                        // mobile data warns again.
                        AppState2.mobileDataAllowed = false;
                    }
                    //接到变换网络的回调后，重新链接推推
                    if (!PushConfigManager.getuiOnline) {
                        if (!PushConfigManager.tokenReady) {
                            //初始化推推
                            PushConfigManager.getInstance().initGetui();
                        }
                        // tokenReady is reset whether or not initGetui ran. While getuiOnline
                        // stays false, the next connectivity change calls initGetui again.
                        PushConfigManager.tokenReady = false;
                    }
                }
            }
        }
    };

    @SuppressLint("NewApi")
    public static void showNetworkWarningDialog(Context context) {
        // Does nothing while a dialog is already up or after the user has turned the warning off
        // in UserManager.
        if (networkWarningDialog == null && !UserManager.getInstance().isMobileWarningDisabled()){
            networkWarningDialog = new Dialog(context, R.style.MyDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.dialog_checkbox, null);
            TextView tvContent = layout.findViewById(R.id.tv_content);
            final CheckBox cbNeverPrompt = layout.findViewById(R.id.cb_never_prompt);
            final Button negativeButton = layout.findViewById(R.id.negativeButton);
            final Button positiveButton = layout.findViewById(R.id.positiveButton);
            cbNeverPrompt.setVisibility(View.GONE);
            tvContent.setText(R.string.network_to_mobile_warning);
            cbNeverPrompt.setChecked(false);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the refusal in shared state, then drops the dialog reference so a
                    // later call can build a new one.
                    AppState2.mobileDataRefused = true;
                    if (cbNeverPrompt.isChecked()){
                        UserManager.getInstance().setMobileWarningDisabled(true);
                    }
                    networkWarningDialog.dismiss();
                    networkWarningDialog = null;
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acceptance sets mobileDataAllowed, so the receiver stops warning until Wi-Fi
                    // or cleanup resets it.
                    AppState2.mobileDataAllowed = true;
                    AppState2.isDebugMode = true;
                    if (cbNeverPrompt.isChecked()){
                        UserManager.getInstance().setMobileWarningDisabled(true);
                    }
                    networkWarningDialog.dismiss();
                    networkWarningDialog = null;
                }
            });
            // Not cancelable, so only the two buttons close it. Both of them null the static
            // field, so it cannot stay set to a dialog that has been dismissed.
            networkWarningDialog.setCancelable(false);
            networkWarningDialog.setContentView(layout);
            networkWarningDialog.show();
        }
    }

    /**
     * Listener whose single method has a no-op default, so an implementation may leave it out.
     */
    public interface ContentShowCompletedListener {
        default void onContentShowCompleted() {
        }
    }

    /**
     * Action run once, after the drawer has finished closing.
     */
    public interface SwitchAndDrawerClosedListener {
        void onSwitchReady();
    }

    @Override
    public boolean shouldShowTitle() {
        return true;
    }

    @Override
    public Presenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        AppState.isMainActive = true;
        // When ClientInitializer is not initialized, an account is rebuilt from the stored
        // username, password and login mode. The login runs only in the SDK's onSuccess callback,
        // so it never starts before the SDK is ready.
        if (!ClientInitializer.initialized) {
            final AccountInfo account = new AccountInfo();
            account.setUsername(UserManager.getInstance().getUsername());
            account.setPwd(UserManager.getInstance().getPassword());
            account.setLocalLogin(UserManager.getInstance().isLocalLogin());
            LogUtil.log("重新连接服务器：" + "-用户名：" + account.getUsername()
                    + "-登陆方式isLocalLogin：" + account.isLocalLogin());
            ClientInitializer.initSdk(new LoadListenerImpl() {
                @Override
                public void onSuccess(Object o) {
                    AccountManager.getInstance().login(account, null);
                }
            });
        }

        // Order matters: restoreFragments settles currentFragmentTag, and restoreMenu then uses
        // that tag to preselect the menu item.
        restoreFragments(savedInstanceState);
        restoreMenu(savedInstanceState);
    }

    /**
     * 恢复保存之前的页面
     *
     * @param savedInstanceState 保存的数据
     */
    private void restoreFragments(Bundle savedInstanceState) {
        boolean isLocalLogin = UserManager.getInstance().isLocalLogin();
        // On recreation the fragment manager has already re-added the old pages. They are looked
        // up by tag so that switchFragment reuses them instead of stacking new instances, and they
        // are all hidden so that only the page chosen below shows.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            previewFragment = (PreviewFragment) fm.findFragmentByTag("PreviewFragment");
            playbackFragment = (PlaybackFragment) fm.findFragmentByTag("PlaybackFragment");
            deviceManageFragment = (DeviceManageFragment) fm.findFragmentByTag("DeviceManageFragment");
            if (!isLocalLogin) {   //单机不会用到
                alarmFragment = (AlarmFragment) fm.findFragmentByTag("AlarmFragment");
            }
            fileManageFragment = (FileManageFragment) fm.findFragmentByTag("FileManageFragment");
            configFragment = (ConfigFragment) fm.findFragmentByTag("ConfigFragment");

            hideFragment(previewFragment);
            hideFragment(playbackFragment);
            hideFragment(deviceManageFragment);
            hideFragment(alarmFragment);
            hideFragment(fileManageFragment);
            hideFragment(configFragment);

            currentFragmentTag = savedInstanceState.getString("current_fragment_tag");
        }

        // Falls back to preview when no tag was saved, or when a local login would restore the
        // alarm page, which local login does not use. For example, a saved "AlarmFragment" with
        // isLocalLogin true becomes "PreviewFragment".
        if (TextUtils.isEmpty(currentFragmentTag) ||
                (isLocalLogin && "AlarmFragment".equals(currentFragmentTag))) {
            currentFragmentTag = "PreviewFragment";
        }
        // Here currentFragmentTag already equals the tag, so switchFragment takes its same-tag
        // branch and only shows the new or just-hidden page.
        switchFragment(currentFragmentTag);
    }

    /**
     * 恢复保存的菜单数据
     *
     * @param savedInstanceState 保存的数据
     */
    private void restoreMenu(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            // Reuses the menu fragment the manager restored, which is tagged with its class's
            // simple name; otherwise a new one is created below.
            menuFragment = (MenuFragment) fm.findFragmentByTag(MenuFragment.class.getSimpleName());
            MenuAdapter.setSelectedKey(currentFragmentTag);  //设置上次选中状态
        }

        menuFragment = menuFragment == null ? new MenuFragment() : menuFragment;
        showFragment(R.id.ll_main_menu, menuFragment);
    }

    @Override
    public void initEvents() {
        registerConnectivityReceiver();
        // The pending action runs once and is then cleared, so the drawer closing again later does
        // not repeat the switch.
        dlDrawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (switchAndDrawerClosedListener != null) {
                    switchAndDrawerClosedListener.onSwitchReady();
                    switchAndDrawerClosedListener = null;
                }
            }
        });
    }

    @Override
    public void loadData() {
    }

    private void registerConnectivityReceiver() {
        // 添加监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * 切换Fragment以及设置Fragment显示
     *
     * @param tag Fragment的Tag，根据Tag选择切换的Fragment
     */
    public void switchFragment(String tag) {
        LogUtil.log("switchFragment, tag = " + tag);

        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // A page chosen here (drawer, restore) is not playback opened from live view.
        PlaybackState.openedFromPreview = false;

        Fragment to;
        switch (tag) {
            case "DeviceManageFragment":
                AppState.isPreviewMode = false;
                to = getDeviceManageFragment();
                break;
            case "PlaybackFragment":
                AppState.isPreviewMode = true;
                // Playback chosen here always starts with isPictureMode cleared.
                PlaybackPresenter.isPictureMode = false;
                to = getPlaybackFragment();
                break;
            case "AlarmFragment":
                AppState.isPreviewMode = false;
                to = getAlarmFragment();
                break;
            case "FileManageFragment":
                AppState.isPreviewMode = false;
                to = getFileManageFragment();
                break;
            case "ConfigFragment":
                AppState.isPreviewMode = false;
                to = getConfigFragment();
                break;
            case "PreviewFragment":
            default:
                AppState.isPreviewMode = true;
                to = getPreviewFragment();
                break;
        }

        // For the same tag, the page is only reshown if it is hidden, for example after
        // restoreFragments hid it. For a new tag, the old page is hidden, the new one is shown,
        // and the tag is recorded.
        if (tag.equals(currentFragmentTag)) {
            if (!to.isVisible()) {
                showFragment(R.id.fl_main_content, to);
            }
        } else {
            hideFragment(currentFragment);
            showFragment(R.id.fl_main_content, to);
            currentFragmentTag = tag;
        }
        currentFragment = to;
    }

    /**
     * Each page is created lazily on first use and then kept, so switching back returns the same
     * instance with its state.
     */
    private PreviewFragment getPreviewFragment() {
        previewFragment = previewFragment == null ? new PreviewFragment() : previewFragment;
        return previewFragment;
    }

    private PlaybackFragment getPlaybackFragment() {
        playbackFragment = playbackFragment == null ? new PlaybackFragment() : playbackFragment;
        return playbackFragment;
    }

    public DeviceManageFragment getDeviceManageFragment() {
        deviceManageFragment = deviceManageFragment == null ? new DeviceManageFragment() : deviceManageFragment;
        return deviceManageFragment;
    }

    public AlarmFragment getAlarmFragment() {
        alarmFragment = alarmFragment == null ? new AlarmFragment() : alarmFragment;
        return alarmFragment;
    }

    public FileManageFragment getFileManageFragment() {
        fileManageFragment = fileManageFragment == null ? new FileManageFragment() : fileManageFragment;
        return fileManageFragment;
    }

    public ConfigFragment getConfigFragment() {
        configFragment = configFragment == null ? new ConfigFragment() : configFragment;
        return configFragment;
    }

    /**
     * Any new intent delivered to this running activity opens the alarm page and selects it in the
     * menu. setIntent makes getIntent return this latest intent; its contents are not read here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.log("MainActivity onNewIntent");
        setIntent(intent);
        switchFragment("AlarmFragment");
        notifyMenu("AlarmFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.log("MainActivity onSaveInstanceState");
        //保存当前显示的页面标识
        outState.putString("current_fragment_tag", currentFragmentTag);
    }

    /**
     * 切换Fragment并等待菜单关闭
     *
     * @param tag Fragment的Tag，根据Tag选择切换的Fragment
     */
    public void switchFragmentWhenDrawerClosed(final String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // toggleDrawer closes the drawer when it is open. If the drawer was closed, it opens
        // instead, and the switch waits for the next close.
        toggleDrawer();
        // Choosing the page already shown only toggles the drawer, and no switch is queued.
        if (TextUtils.isEmpty(currentFragmentTag) || !currentFragmentTag.equals(tag)) {
            setOnSwitchAndDrawerClosedListener(new SwitchAndDrawerClosedListener() {
                @Override
                public void onSwitchReady() {
                    switchFragment(tag);
                }
            });
        }
    }

    /**
     * Puts the caller's PreviewFragment in place of any fragment tagged PreviewFragment, and
     * throws RuntimeException for any other type.
     */
    public void switchToPreview(Fragment f) {
        if (f instanceof PreviewFragment) {
            AppState.isPreviewMode = true;
        } else {
            throw new RuntimeException("this fragment is not PreviewFragment!");
        }
        hideFragment(currentFragment);

        // The removal of the old instance is committed with commitAllowingStateLoss after
        // showFragment runs, so it does not throw if state has already been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment previewFragment = getSupportFragmentManager().findFragmentByTag("PreviewFragment");
        if (previewFragment != null && previewFragment.isAdded()) {
            transaction.remove(previewFragment);
        }
        this.previewFragment = (PreviewFragment) f;
        showFragment(R.id.fl_main_content, f);
        transaction.commitAllowingStateLoss();

        // Bypasses switchFragment, so PlaybackState.openedFromPreview is left as it was.
        currentFragment = f;
        currentFragmentTag = "PreviewFragment";

        // No menu event led here, so the menu highlight is updated by hand.
        notifyMenu("PreviewFragment");
    }

    /**
     * Same steps as switchToPreview for the playback page. It also clears
     * PlaybackPresenter.isPictureMode.
     */
    public void switchToPlayback(Fragment f) {
        if (f instanceof PlaybackFragment) {
            AppState.isPreviewMode = true;
            PlaybackPresenter.isPictureMode = false;
        } else {
            throw new RuntimeException("this fragment is not PlayBackFragment!");
        }
        hideFragment(currentFragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment playbackFragment = getSupportFragmentManager().findFragmentByTag("PlaybackFragment");
        if (playbackFragment != null && playbackFragment.isAdded()) {
            transaction.remove(playbackFragment);
        }
        this.playbackFragment = (PlaybackFragment) f;
        showFragment(R.id.fl_main_content, f);
        transaction.commitAllowingStateLoss();

        // currentFragment and currentFragmentTag now point at f, so a later switchFragment hides
        // this instance.
        currentFragment = f;
        currentFragmentTag = "PlaybackFragment";

        notifyMenu("PlaybackFragment");
    }

    /**
     * When disabled, the drawer is locked closed, so a swipe cannot open it.
     */
    public void setDrawerEnabled(boolean enabled) {
        dlDrawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Returns without effect if the menu fragment or its adapter is not ready yet, or if the key
     * is empty.
     */
    public void notifyMenu(String key) {
        if (menuFragment == null || menuFragment.getAdapter() == null || TextUtils.isEmpty(key)) {
            return;
        }

        menuFragment.getAdapter().setSelectedKeyAndRefresh(key);
    }

    public void toggleDrawer() {
        if (dlDrawer.isDrawerOpen(Gravity.START)) {
            dlDrawer.closeDrawer(Gravity.START);
        } else {
            dlDrawer.openDrawer(Gravity.START);
        }
    }

    public boolean isDrawerOpen() {
        return dlDrawer.isDrawerOpen(Gravity.START);
    }

    /**
     * Resets the static flags this screen set, unregisters the receiver added in initEvents, and
     * is called from onDestroy.
     */
    public void cleanup() {
        AppState.isLocalMode = false;
        AppState.isNetworkPromptShown = false;
        unregisterReceiver(connectivityReceiver);
        AppState2.mobileDataRefused = false;
        AppState2.mobileDataAllowed = false;
        AppState.isPreviewMode = false;
        // thumbnailDir is treated as a directory path, and only its direct files are deleted.
        // listFiles returns null if the path is not a readable directory.
        if(AppState2.thumbnailDir != null){
            File[] files = new File(AppState2.thumbnailDir).listFiles();
            if (files != null) {
                for(int i = 0; i < files.length; ++i){
                    files[i].delete();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 非单机模式下检查推送服务是否在运行
        if (!ClientCore.getInstance().isLocalList() && ServerConfig.apiVersion == 0) {
            startPushCheck();
        }
    }

    /**
     * A loop on an io thread waits 5 s, then each round emits whether the push service process is
     * running and waits 60 s. Results are handled on the main thread, where false re-inits the
     * push client. The loop ends when checkingPush is cleared, the activity is finishing, or
     * ActivityManager is unavailable.
     */
    private void startPushCheck() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emit) throws Exception {
                // Re-armed at the start of each run, because onPause clears the flag.
                checkingPush = true;
                SystemClock.sleep(5 * 1000);
                while (checkingPush) {
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    if (activityManager == null || isFinishing()) {
                        emit.onComplete();
                        break;
                    }
                    boolean pushServiceRun = ProcessUtils.isProcessRunning(MainActivity.this, "com.golite.eye:pushservice");
                    emit.onNext(pushServiceRun);

                    // The 60 s wait is taken in 1 s steps, so a cleared flag is noticed within
                    // about a second rather than at the end of the minute.
                    for (int j = 0; j < 60; j++) {
                        if (!checkingPush){
                            emit.onComplete();
                            return;
                        }
                        SystemClock.sleep(1000);
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that disposables.clear() in onDestroy disposes the stream.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Boolean pushServiceRun) {
                        handlePushStatus(pushServiceRun);
                    }

                    private void handlePushStatus(Boolean pushServiceRun) {
                        //如果推送服务没启动，重新初始化服务
                        if (!pushServiceRun) {
                            LogUtil.log("CheckPushTaskRun", "重启个推推送服务");
                            PushConfigManager.getInstance().initGetui();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the poll loop; the next onResume starts a new one.
        checkingPush = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log("come to onDestroy!");
        // Disposes the poll, runs cleanup, then kills this app's own process, so every static flag
        // held in memory is lost with it.
        disposables.clear();
        cleanup();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void setOnContentShowCompletedListener(ContentShowCompletedListener contentShowCompletedListener) {
        this.contentShowCompletedListener = contentShowCompletedListener;
    }

    public void setOnSwitchAndDrawerClosedListener(SwitchAndDrawerClosedListener switchAndDrawerClosedListener) {
        this.switchAndDrawerClosedListener = switchAndDrawerClosedListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the drawer if it is open; otherwise it moves the task to the background
        // instead of finishing. Back is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDrawerOpen()) {
                dlDrawer.closeDrawer(Gravity.START);
            } else {
                moveTaskToBack(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    /** 监听切换Fragment事件*/
    public void onSwitchFragmentEvent(MenuKey key) {
        if (key == null || TextUtils.isEmpty(key.getKey())) {
            return;
        }
        String tag = key.getKey();
        switchFragment(tag);
        notifyMenu(tag);
    }
}
