/*
 * Lists devices found by DeviceManager's search in a pull-to-refresh list and passes a tapped
 * device on to AddDeviceActivity. initListeners builds the views and binds the adapter, and both
 * auto refresh and the title-bar button start a refresh that runs searchDevices. Each search
 * result replaces the shared devices list shown by the adapter, and a successful add in the next
 * screen is handed back to this screen's caller.
 */
package com.taltalia.eye.device.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.golite.eye.R;
import com.qing.mvpart.base.Presenter;
import com.qing.mvpart.util.ToastUtil;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.OnlineDevice;
import com.taltalia.eye.device.adapter.OnlineDeviceAdapter;
import com.taltalia.eye.device.presenter.DeviceSearchPresenterBase;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.taltalia.eye.utils.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class SearchOnlineDevActivity extends TitlebarBaseActivity implements AdapterView.OnItemClickListener {

    public ListView deviceListView;
    private OnlineDeviceAdapter adapter;
    private XRefreshView refreshView;

    /**
     * Backs both the adapter and onItemClick, so a tapped position indexes straight into it.
     */
    private List<OnlineDevice> devices = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_search_online;
    }

    @Override
    public void initUi(Bundle savedInstanceState) {
        setTitle(getString(R.string.online_device));
        // The right title-bar button starts the same refresh as a pull-down.
        setRightButton(R.drawable.selector_add_dev_online, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshView.startRefresh();
            }
        });
    }

    @Override
    public Presenter createPresenter() {
        // Both this and createSearchPresenter return null, so the screen has no presenter.
        return createSearchPresenter();
    }

    @Override
    public void initListeners() {
        // initViews must run first, since it creates the adapter that is attached here.
        initViews();
        deviceListView.setAdapter(adapter);

    }

    public DeviceSearchPresenterBase createSearchPresenter() {
        return null;
    }

    private void initViews() {
        refreshView = findViewById(R.id.xrefreshview);
        deviceListView = findViewById(R.id.devlist_online_search);
        adapter = new OnlineDeviceAdapter(devices, this);
        deviceListView.setOnItemClickListener(this);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                searchDevices();
            }
        });
        refreshView.setAutoRefresh(true);
    }

    @Override
    public void initData() {
    }

    /**
     * On success the list is replaced with the returned devices; on failure it is emptied and the
     * device_search_lan_dev_no_wifi toast is shown. Both paths stop the refresh indicator.
     */
    public void searchDevices() {
        DeviceManager.getInstance().searchDevices(new LoadListenerImpl() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                devices.clear();
                // The result is cast without checking, so the search must deliver a List of
                // OnlineDevice.
                devices.addAll((List<OnlineDevice>) t);
                adapter.setItems(devices);
                adapter.notifyDataSetChanged();
                refreshView.stopRefresh();
            }

            @Override
            public void onFailure(Object t) {
                super.onFailure(t);
                devices.clear();
                adapter.setItems(devices);
                adapter.notifyDataSetChanged();
                refreshView.stopRefresh();
                ToastUtil.show(getString(R.string.device_search_lan_dev_no_wifi));
            }
        });
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OnlineDevice device = devices.get(position);
        // Copies id, address, user name, channels and port into a DeviceInfo, which the add screen
        // receives under 'selectDev' with request code 100.
        DeviceInfo deviceInfo = new DeviceInfo(device.deviceId, device.ip, device.userName, device.channels, device.port);
        Intent intent = new Intent(SearchOnlineDevActivity.this, AddDeviceActivity.class);
        intent.putExtra("selectDev", deviceInfo);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 from the add screen is passed back unchanged to this screen's
        // caller, ending the search; any other result, or no data, leaves the screen open.
        if (requestCode == 100 && null != data) {
            switch (resultCode) {
                case 100:
                    setResult(100, data);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
