/*
 * Plays a local video file through a VideoPresenterImpl, which draws into ivPlayWindow and calls
 * back through the PlayerView methods to show duration, progress, the play and sound icons, and to
 * finish at the end. The intent must carry a filePath and a non-zero imageHeight; imageHeight sets
 * the height of the video area in portrait. setListeners uses the filePath read in initData to
 * start playback and the progress timer, and the lifecycle methods pause, resume or close the same
 * player. Orientation changes switch between a full-screen landscape layout, whose controls hide
 * after two seconds, and a centred portrait layout with the controls forced visible.
 */
package com.taltalia.eye.file.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.DensityUtil;
import com.qing.mvpart.util.DeviceUtil;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.file.contract.PlayerContract;
import com.taltalia.eye.file.data.PlayerStateCheckerImpl;
import com.taltalia.eye.file.presenter.VideoPresenterImpl;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.config.AppState;

public class PlayLocalVideoActivity extends TitlebarBaseActivity implements PlayerContract.PlayerView {
    @BindView(R.id.iv_file_play_video_window)
    ImageView ivPlayWindow;
    @BindView(R.id.sb_file_play_video_seekbar)
    SeekBar sbPlayController;
    @BindView(R.id.ll_file_play_video_seekbar)
    LinearLayout llPlaySeekbar;
    @BindView(R.id.tv_file_play_video_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_file_play_video_total_time)
    TextView tvTotalTime;
    @BindView(R.id.rl_file_play_view)
    RelativeLayout rlPlayGlobalView;
    @BindView(R.id.iv_file_play_video_capture)
    ImageView ivCapture;
    @BindView(R.id.iv_file_play_video_pause)
    ImageView ivPause;
    @BindView(R.id.iv_file_play_video_sound)
    ImageView ivSound;
    @BindView(R.id.ll_file_play_video_bottom_menu)
    LinearLayout llBottomMenu;
    @BindView(R.id.iv_file_play_video_video_sign)
    ImageView ivVideoSign;

    private String filePath;
    private int imageHeight;
    /**
     * Whether the title bar, bottom menu and seek bar are shown. toggleControls touches the views
     * only when this value changes.
     */
    private boolean controlsVisible = true;

    @Override
    public Presenter createPresenter() {
        return createVideoPresenter();
    }

    public VideoPresenterImpl createVideoPresenter() {
        // Every later cast of getPresenter() to VideoPresenterImpl depends on this being the
        // presenter that is created.
        return new VideoPresenterImpl(new PlayerStateCheckerImpl(), this);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            filePath = getIntent().getStringExtra("filePath");
            String title = getIntent().getStringExtra("title");
            imageHeight = getIntent().getIntExtra("imageHeight", 0);
            // A missing path or a zero height ends the activity, because the portrait layout sizes
            // the video from imageHeight.
            if (filePath == null || imageHeight == 0) {
                finish();
                return;
            }
            setTitle(title);
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_activity_play_local_video;
    }

    @Override
    public void initView() {
        sbPlayController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Only drags by the user become seeks. Progress set by showProgress also fires
                // this listener, with fromUser false, and must not loop back as a seek.
                if (fromUser) {
                    ((VideoPresenterImpl) getPresenter()).requestSeek(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // requestSeek is called for each position during a drag, and applySeek is called once
            // when the finger lifts.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((VideoPresenterImpl) getPresenter()).applySeek();
            }
        });
    }

    /**
     * Starts playback into ivPlayWindow and the timer for progress updates. It needs filePath to
     * have been set by initData.
     */
    @Override
    public void setListeners() {
        ((VideoPresenterImpl) getPresenter()).playFile(filePath, ivPlayWindow);
        ((VideoPresenterImpl) getPresenter()).startProgressTimer();
    }

    @Override
    public void showDuration(int max, String totalTime) {
        tvTotalTime.setText(totalTime);
        // The seek bar's maximum comes from the presenter, so the progress values and the
        // requestSeek positions use the presenter's units.
        sbPlayController.setMax(max);
    }

    @Override
    public void showProgress(int progress, String playTime) {
        tvCurrentTime.setText(playTime);
        sbPlayController.setProgress(progress);
    }

    @Override
    public void onPlayEnd() {
        // Finishing here means onPause then sees isFinishing and shuts the player down.
        finish();
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        // The large centre play sign shows only while playback is paused. Clicking it toggles
        // playback, just as the pause button does.
        ivVideoSign.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        ivPause.setImageResource(isPlaying ? R.drawable.selector_playback_btn_stop : R.drawable.selector_playback_btn_play);
    }

    @Override
    public void setSoundOn(boolean isSoundOn) {
        ivSound.setImageResource(isSoundOn ? R.drawable.selector_playback_btn_sound : R.drawable.selector_playback_btn_sound_close);
    }

    @OnClick({R.id.iv_file_play_video_capture, R.id.iv_file_play_video_pause, R.id.iv_file_play_video_sound, R.id.iv_file_play_video_video_sign, R.id.rl_file_play_view})
    public void onViewClicked(View view) {
        if (ClickUtil.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_file_play_video_capture:
                ((VideoPresenterImpl) getPresenter()).snapPicture();
                break;
            case R.id.iv_file_play_video_pause:
                ((VideoPresenterImpl) getPresenter()).togglePlayPause();
                break;
            case R.id.iv_file_play_video_sound:
                ((VideoPresenterImpl) getPresenter()).toggleAudio();
                break;
            case R.id.iv_file_play_video_video_sign:
                ((VideoPresenterImpl) getPresenter()).togglePlayPause();
                break;
            // A tap on the video area shows or hides the controls only when DeviceUtil.isPad
            // reports true.
            case R.id.rl_file_play_view:
                if (DeviceUtil.isPad(this)) {
                    toggleControls(!controlsVisible);
                }
                break;
        }
    }

    /**
     * Takes the wanted state rather than flipping it: for example, toggleControls(true) while the
     * controls are visible does nothing.
     */
    public void toggleControls(boolean visible) {
        if (controlsVisible != visible) {
            controlsVisible = visible;
            int state = controlsVisible ? View.VISIBLE : View.GONE;
            mTitlebar.setVisibility(state);
            llBottomMenu.setVisibility(state);
            llPlaySeekbar.setVisibility(state);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onOrientationChanged(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged(newConfig.orientation);
    }

    public void onOrientationChanged(int screenOrientation) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams paramsSeekbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getApplicationContext(), 20));
        LogUtil.d("setOrientation" + screenOrientation); // ORIENTATION_LANDSCAPE为2  ORIENTATION_PORTRAIT为1

        switch (screenOrientation) {
            // Landscape hides the status bar and stretches the picture to fill the view with
            // FIT_XY, which ignores the aspect ratio.
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
                ivPlayWindow.setLayoutParams(params);
                ivPlayWindow.setScaleType(ImageView.ScaleType.FIT_XY);
                paramsSeekbar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // hide the controls after a delay if still in landscape
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checks the orientation again when the task runs, because the device may
                        // have turned back to portrait during the two seconds. It also skips if
                        // the controls are already hidden.
                        if (controlsVisible && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            toggleControls(!controlsVisible);
                        }
                    }
                }, 2000);
                break;
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示状态栏
                // Portrait always brings the controls back, so they cannot stay hidden after
                // leaving landscape.
                toggleControls(true);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The video area is centred, as wide as AppState.screenWidth and as tall as the
                // imageHeight extra. FIT_CENTER keeps the aspect ratio inside that box.
                params.height = imageHeight;
                params.width = AppState.screenWidth;
                paramsSeekbar.bottomMargin = DensityUtil.dp2px(getApplicationContext(), 0);
                ivPlayWindow.setLayoutParams(params);
                ivPlayWindow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d("play local video activity onPause isFinishing=" + isFinishing());
        super.onPause();
        // 页面关闭finish
        if (isFinishing()) {
            // GetIsVoicePause being true means the sound is already off; toggling it in that case
            // would turn it back on.
            if (!((VideoPresenterImpl) getPresenter()).getPlayerCore().GetIsVoicePause()) {
                ((VideoPresenterImpl) getPresenter()).toggleAudio();
            }
            ((VideoPresenterImpl) getPresenter()).closePlayer(((VideoPresenterImpl) getPresenter()).getPlayerCore());
        } else {
            ((VideoPresenterImpl) getPresenter()).pauseForBackground(((VideoPresenterImpl) getPresenter()).getPlayerCore());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ((VideoPresenterImpl) getPresenter()).resumeAfterBackground(((VideoPresenterImpl) getPresenter()).getPlayerCore());
    }

    @Override
    protected void onDestroy() {
        // Turns off the sound if it is on and closes the player before the superclass tears the
        // activity down.
        if (!((VideoPresenterImpl) getPresenter()).getPlayerCore().GetIsVoicePause()) {
            ((VideoPresenterImpl) getPresenter()).toggleAudio();
        }
        ((VideoPresenterImpl) getPresenter()).closePlayer(((VideoPresenterImpl) getPresenter()).getPlayerCore());
        super.onDestroy();
    }


}
