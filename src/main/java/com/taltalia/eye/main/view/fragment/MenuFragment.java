/*
 * Builds the main screen's side drawer menu as a list of entries, each holding a label, an icon
 * and a key that is the simple class name of the fragment to show. Tapping an entry marks it as
 * selected in MenuAdapter and passes its key to MainActivity, which switches fragments once the
 * drawer closes. Alarm notification events from the event bus set a new-alarm flag on MenuAdapter
 * and redraw the list.
 */
package com.taltalia.eye.main.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.taltalia.eye.alarm.view.fragment.AlarmFragment;
import com.taltalia.eye.config.view.fragment.ConfigFragment;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.file.view.fragment.FileManageFragment;
import com.taltalia.eye.main.adapter.MenuAdapter;
import com.taltalia.eye.main.model.entity.MenuItem;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.base.BaseFragment;
import com.taltalia.eye.publico.event.AlarmNotifyEvent;
import com.taltalia.eye.publico.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面侧边菜单Fragment
 */
public class MenuFragment extends BaseFragment {


    @BindView(R.id.iv_menu_top_logo)
    ImageView ivTopLogo;
    @BindView(R.id.lv_menu_list)
    ListView lvList;
    @BindView(R.id.main_menu_ll_bottom_logo) LinearLayout llBottomLogo;

    /**
     * Menu entries in display order. The click handler looks rows up here by the clicked position,
     * so this list's order is the row order given to MenuAdapter.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    private MenuAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_menu;
    }

    @Override
    public Presenter createPresenter() {
        // No presenter is created, because the menu does no model work beyond its fixed list and
        // event handling.
        return null;
    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        ivTopLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        // 底部 logo 只在特定定制包中显示
        llBottomLogo.setVisibility("com.alpha.eye".equals("com.beta.eye") ? View.VISIBLE : View.GONE);

        initMenuItems();
    }

    /**
     * Clears the list first, so a repeated call rebuilds the menu instead of appending duplicates.
     * The alarm entry exists only for non-local logins, so later entries shift position by one
     * between login types; for that reason selection goes by key, not by index.
     */
    private void initMenuItems() {
        menuItems.clear();
        menuItems.add(new MenuItem(getString(R.string.real_preview_menu), R.drawable.main_btn_liveview
                , PreviewFragment.class.getSimpleName()));
        menuItems.add(new MenuItem(getString(R.string.playback_menu), R.drawable.main_btn_playback
                , PlaybackFragment.class.getSimpleName()));
        menuItems.add(new MenuItem(getString(R.string.devmmanager_menu), R.drawable.main_btn_device
                , DeviceManageFragment.class.getSimpleName()));
        if (!UserManager.getInstance().isLocalLogin()) {
            menuItems.add(new MenuItem(getString(R.string.alarmmanager_menu), R.drawable.main_btn_alarm
                    , AlarmFragment.class.getSimpleName()));
        }
        menuItems.add(new MenuItem(getString(R.string.filemanager_menu), R.drawable.main_btn_file
                , FileManageFragment.class.getSimpleName()));
        menuItems.add(new MenuItem(getString(R.string.localesetting_menu), R.drawable.main_btn_setting
                , ConfigFragment.class.getSimpleName()));
    }

    @Override
    public void initEvents() {
        // The adapter is built from menuItems here, so getAdapter returns null until this method
        // has run.
        adapter = new MenuAdapter(getActivity(), menuItems);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = menuItems.get(position);
                // Entries without a key have no fragment to switch to, so they are ignored and the
                // selection stays as it was.
                if (item == null || TextUtils.isEmpty(item.getKey())) {
                    return;
                }

                // The highlight is updated before the activity check, so it still moves if the
                // fragment is detached and no switch happens.
                adapter.setSelectedKeyAndRefresh(item.getKey());
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }
                activity.switchFragmentWhenDrawerClosed(item.getKey());
            }
        });
        lvList.setAdapter(adapter);
    }

    public MenuAdapter getAdapter() {
        return adapter;
    }

    /**
     * Runs on the main thread, which the list refresh needs, and drops null events. The flag goes
     * through a static setter, so it is set on MenuAdapter as a class and not only on this
     * fragment's adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmPushEvent(AlarmNotifyEvent event) {
        if (event == null) {
            return;
        }

        MenuAdapter.setShowAlarmNew(event.isShowAlarm());
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
