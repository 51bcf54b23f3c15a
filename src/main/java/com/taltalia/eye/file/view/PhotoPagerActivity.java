/*
 * Shows a swipeable gallery of image files passed in by the launching intent, with the title
 * showing a one-based position and the total that follows the current page. The shared
 * currentIndex field is set from the intent and updated by the page listener, and the share and
 * delete actions read it so they act on the visible image. A confirmed single tap on the pager
 * flips the theme field between a white view with the title bar and bottom menu shown and a black
 * view with both hidden; in landscape, a task two seconds later flips it too if it is still white.
 * Deletion goes to the DeletePresenterImpl created as this activity's presenter.
 */
package com.taltalia.eye.file.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.ClickUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.file.adapter.PhotoPagerAdapter;
import com.taltalia.eye.file.contract.FileBaseContract;
import com.taltalia.eye.file.data.model.FileItem;
import com.taltalia.eye.file.presenter.DeletePresenterImpl;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.util.DateUtil;
import com.taltalia.eye.publico.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends TitlebarBaseActivity implements FileBaseContract.FileBaseView {

    @BindView(R.id.pager_file_photo)
    HackyViewPager pagerPhoto;
    @BindView(R.id.iv_file_photo_pager_share)
    ImageView ivShare;
    @BindView(R.id.iv_file_photo_pager_delete)
    ImageView ivDelete;
    @BindView(R.id.ll_file_bottom_menu)
    LinearLayout llBottomMenu;
    @BindView(R.id.rl_file_global_view)
    LinearLayout rlGlobalView;

    /**
     * Index of the image on screen. It starts from the intent's image_index extra, or 0 if that
     * extra is absent, and is then kept in step by onPageSelected.
     */
    private int currentIndex;
    private List<FileItem> imageFiles = new ArrayList<>();
    private PhotoPagerAdapter adapter;
    private List<View> pageViews = new ArrayList<>();
    /**
     * White means the controls are shown on a white background and black means they are hidden on
     * a black one. toggleFullScreen is the only place that switches between the two.
     */
    private Theme theme = Theme.white;

    /**
     * The detector is handed to the pager so that single taps reach TapGestureListener.
     */
    private GestureDetector gestureDetector;


    @Override
    public Presenter createPresenter() {
        // The delete confirmation later casts getPresenter() back to DeletePresenterImpl, so this
        // return type and that cast must stay in step.
        return createDeletePresenter();
    }

    public DeletePresenterImpl createDeletePresenter() {
        return new DeletePresenterImpl(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The extra is cast without a check to a list of FileItem, and it replaces the empty
            // default list.
            imageFiles = (List<FileItem>) getIntent().getExtras().get("image_urls");
            currentIndex = getIntent().getIntExtra("image_index", 0);
            // The indicator is one-based: for example, index 2 of 5 images passes the arguments 3
            // and 5.
            setTitle(getString(R.string.viewpager_indicator, currentIndex + 1, imageFiles.size()));
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_activity_photo_pager;
    }

    @Override
    public void initView() {
        adapter = new PhotoPagerAdapter(mContext, imageFiles);
        pagerPhoto.setAdapter(adapter);
        // Opens on the image the caller picked rather than on the first one.
        pagerPhoto.setCurrentItem(currentIndex);
        gestureDetector = new GestureDetector(this, new TapGestureListener());
        pagerPhoto.setGestureDetector(gestureDetector);
        pagerPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updating currentIndex here is what makes share and delete target the page the
                // user is looking at.
                currentIndex = position;
                String title = getString(R.string.viewpager_indicator, currentIndex + 1, imageFiles.size());
                setTitle(title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setListeners() {

    }

    @OnClick({R.id.iv_file_photo_pager_share, R.id.iv_file_photo_pager_delete})
    public void onViewClicked(View view) {
        // Repeated taps on the same button that ClickUtil reports as too fast are dropped.
        if (ClickUtil.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_file_photo_pager_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                File file = new File(imageFiles.get(currentIndex).getPath());
                // The MIME type is derived from the file path so that receiving apps can match on
                // it.
                intent.setType(DateUtil.getMimeType(file.getAbsolutePath()));
                Uri fileUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(App.getInstance(), "com.golite.eye.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    fileUri = Uri.fromFile(file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // The send starts only when DateUtil reports an activity that can handle the
                // intent.
                if (DateUtil.isIntentAvailable(getApplicationContext(), intent)) {
                    startActivity(intent);
                }
                break;
            case R.id.iv_file_photo_pager_delete:
                // Deletion waits for confirmation. The OK button passes the path of the image
                // shown at that moment to the presenter.
                new MaterialDialog.Builder(getActivityContext())
                        .title(R.string.resure_delete)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                ((DeletePresenterImpl) getPresenter()).deleteFile(imageFiles.get(currentIndex).getPath());
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the window setup each time the activity resumes, so the layout matches
        // whatever orientation it comes back in.
        onOrientationChanged(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when a configuration change is delivered to the live activity, and applies the new
        // orientation at once.
        onOrientationChanged(newConfig.orientation);
    }

    public void onOrientationChanged(int screenOrientation) {
        switch (screenOrientation) {
            // Landscape hides the status bar at once. Two seconds later it hides the controls only
            // if the theme is still white, so a user who already tapped them away does not get
            // them shown again.
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // hide the controls after a delay unless the user already did
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (theme == Theme.white) {
                            toggleFullScreen();
                        }
                    }
                }, 2000);
                break;
            // Portrait only restores the status bar; the theme and the controls stay as they are.
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    /**
     * Each branch sets the background, bottom menu and title bar together, so the three always
     * match the theme value.
     */
    public void toggleFullScreen() {
        if (theme == Theme.white) {
            theme = Theme.black;
            rlGlobalView.setBackgroundColor(Color.BLACK);
            llBottomMenu.setVisibility(View.GONE);
            mTitlebar.setVisibility(View.GONE);
        } else if (theme == Theme.black) {
            theme = Theme.white;
            rlGlobalView.setBackgroundColor(Color.WHITE);
            llBottomMenu.setVisibility(View.VISIBLE);
            mTitlebar.setVisibility(View.VISIBLE);
        }
    }

    public enum Theme {
        white, black
    }

    /**
     * Uses confirmed single taps, so a double tap is not also counted as a toggle.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleFullScreen();
            // Returning true marks the tap as handled.
            return true;
        }
    }
}
