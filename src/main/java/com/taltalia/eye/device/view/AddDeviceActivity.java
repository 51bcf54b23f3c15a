/*
 * Provides the form for adding a device by serial number or by IP/domain, for showing a passed
 * device read-only, and for modifying it. init wires the title bar's back and save buttons, and
 * initUi binds the form; a "device" intent extra fills the form and switches it to READONLY, while
 * a "selectDev" extra prefills it. save branches on mode: EDIT validates, sends 0 to a
 * ListenerHandler and probes the device on a background thread, whose result reaches the handler
 * field as message 1 (serial) or 2 (IP) and goes on through addDeviceRemote, connectDevice and
 * refreshDeviceList. MODIFY runs saveDevice, whose probe result arrives as message 0 and ends in
 * updateLocalDevice, with the later steps reporting 1 or -1 to that same ListenerHandler. The
 * fields selectedType, realIndex, playbackIndex, device and originalName, plus the static
 * DeviceManageFragment.deviceNames list used for duplicate-name checks, are shared by all of these
 * steps.
 */
package com.taltalia.eye.device.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.AndPermissionUtils;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.LogUtil;
import com.qing.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.db.DeviceDbService;
import com.taltalia.eye.device.adapter.ChoiceListAdapter;
import com.taltalia.eye.device.contract.DeviceListView;
import com.taltalia.eye.device.model.packet.DataPacket;
import com.taltalia.eye.device.presenter.DeviceListPresenterImpl;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.executor.ExecutorManager;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.config.ServerConfig;
import com.taltalia.eye.publico.event.DeviceUpdateEvent;
import com.taltalia.eye.publico.handler.ListenerHandler;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.EditTextFilters;
import com.taltalia.eye.publico.util.LanguageUtil;
import com.taltalia.eye.publico.util.MessageUtil;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.DeviceNodeManager;
import com.zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for the type, stream and preview views, and routes background
 * results through the handler field so that UI work runs on the main thread.
 */
public class AddDeviceActivity extends TitlebarBaseActivity implements View.OnClickListener,DeviceListView {
    private ScrollView scrollView;
    private EditText nameEdit, serverEdit, serverPortEdit, serialEdit,channelEdit, usernameEdit, pwdEdit;
    private TextView devTypeText, realPreviewText, playbackText, serialText, serverText, serverPortText,devTypeLabel;
    /**
     * Filled from string-array resources in bindViews; selectedType, realIndex and playbackIndex
     * are used as indices into the first three of these arrays.
     */
    private String[] devTypeItems, realPreviewItems, playbackItems, channelItems;
    /**
     * selectedType is 0 for serial and 1 for IP. selectedReal holds a combined stream code from 0
     * to 5, which updateStreamSelection splits into realIndex (0 to 2) and playbackIndex (0 or 1).
     * The default code 2 gives real 1 and playback 0 on a new device.
     */
    private int selectedType = 0, defaultSerialType = 2, selectedReal = 2, realIndex = 1, playbackIndex = 1;
    private boolean hasSelectedDevice = false;
    private DeviceInfo device;
    /**
     * Records which text view the open choice dialog writes into; onClick sets it just before
     * showSelectDialog.
     */
    private TextView currentMenuView;
    /**
     * Holds the device name as it was loaded or last saved; saveDevice compares the field against
     * it to decide whether a duplicate-name check is needed.
     */
    private String originalName;
    /**
     * Refers to the most recently shown choice dialog; both the apply view and a list item click
     * dismiss it through this field.
     */
    private Dialog selectDialog;
    private Button previewButton;
    private EditMode mode = EditMode.EDIT; // EDIT: 编辑模式 READONLY: 只读模式 MODIFY: 修改模式
    private List<DeviceInfo> deviceList = new ArrayList<>();
    public enum EditMode {EDIT, READONLY, MODIFY}
    
    @Override
    public Presenter createPresenter() {
        return createDeviceListPresenter();
    }
    
    public  DeviceListPresenterImpl createDeviceListPresenter() {
        return  null;
    }
    @Override
    public int getLayoutId() {
        return R.layout.device_activity_adddev;
    }
    
    @Override
    public void init(Bundle savedInstanceState) {
        // 页面被系统重建时直接结束
        if (savedInstanceState != null) {
            finish();
            return;
        }
    
        // Chooses the non-white back selector only when the title bar color resource equals
        // Color.WHITE; otherwise the white selector is kept.
        int returnDrawable = R.drawable.publico_selector_btn_back_white;
        if (getResources().getColor(R.color.public_titlebar_bg) == Color.WHITE) {
            returnDrawable = R.drawable.publico_selector_btn_back;
        }
    
        // In MODIFY, back asks for confirmation only if DeviceInfo.isModify reports a difference
        // between the intent's device and the form. In EDIT it always asks. In READONLY it leaves
        // at once with result code 300.
        setupTitlebarWithButton(getString(R.string.add_dev), returnDrawable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == EditMode.MODIFY && getIntent() != null && getIntent().getSerializableExtra("device") != null) { // 修改模式下 是否要保存放弃？
                    // 界面上的数据和传过来的一模一样的话就不用弹框了
                    if (DeviceInfo.isModify((DeviceInfo) getIntent().getSerializableExtra("device"), buildDeviceFromForm(selectedType))) {
                        showIgnoreSaveDialog();
                    } else {
                        setResult(300);
                        finish();
                    }
                } else if (mode == EditMode.EDIT) {
                    showIgnoreSaveDialog();
                } else {
                    setResult(300);
                    finish();
                }
            }
        });
        
        // What save does depends on mode; in READONLY it only switches to MODIFY, and setMode then
        // swaps the right icon to the save selector.
        setRightButton(R.drawable.selector_devadd_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }
    
    /**
     * Each check below shows a message and returns at the first failure, before any message goes
     * to a handler. Only after all checks pass is 0 sent to the new ListenerHandler; the
     * asynchronous add then answers with 1 or -1. MODIFY does its validation inside saveDevice
     * instead, so that method sends -1 on failure.
     */
    private void save() {
        if (mode == EditMode.EDIT) {
            if (selectedType == 0) {
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    showMessage(getString(R.string.input_device_name));
                    return;
                }
                if (TextUtils.isEmpty(serialEdit.getText().toString())) {
                    showMessage(getString(R.string.input_serial));
                    return;
                }
                
                if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
                    showMessage(getString(R.string.input_username));
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    showTip(R.string.net_error);
                    return;
                }
                ListenerHandler listenerHandler = new ListenerHandler(new LoadListenerImpl(this));
                MessageUtil.sendMessage(listenerHandler, 0);
                addDeviceBySerial(listenerHandler);
    
            } else if (selectedType == 1) {
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    showMessage(getString(R.string.input_device_name));
                    return;
                }
                if (TextUtils.isEmpty(serverEdit.getText().toString()) && selectedType == 1) {
                    showMessage(getString(R.string.input_service_address));
                    return;
                }
                
                if (isEmptyField(serverPortEdit)) {
                    showMessage(getString(R.string.input_service_port));
                    return;
                }
                
                if (isEmptyField(usernameEdit)) {
                    showMessage(getString(R.string.input_username));
                    return;
                }
                if (!isValidIp(getText(serverEdit)) && !isValidDomain(getText(serverEdit))) {
                    showMessage(getString(R.string.IP_DNSS_address_error));
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    showTip(R.string.net_error);
                    return;
                }
                ListenerHandler listenerHandler = new ListenerHandler(new LoadListenerImpl(this));
                MessageUtil.sendMessage(listenerHandler, 0);
                addDeviceByIp(listenerHandler);
            }
        } else if (mode == EditMode.READONLY) {
            setMode(EditMode.MODIFY);
        } else if (mode == EditMode.MODIFY){
            ListenerHandler listenerHandler = new ListenerHandler(new LoadListenerImpl(this));
            MessageUtil.sendMessage(listenerHandler,0);
            saveDevice(listenerHandler);
        }
    }
    
    @Override
    public void hideKeyboard() {
        // Only applies EditTextFilters' default filter to the name field; no other view is
        // touched.
        EditTextFilters.applyDefaultFilter(nameEdit);
    }
    
    @Override
    public void initUi() {
        // bindViews has to run first, because initFormListeners calls updateStreamSelection, which
        // reads the arrays and views that bindViews assigns.
        bindViews();// 初始化控件
        initFormListeners();// 初始化操作
    }
    
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {// 初始化各个控件
        // devTypeItems must follow the selectedType order (serial, then IP). realPreviewItems
        // needs at least three entries and playbackItems at least two, matching the indices that
        // updateStreamSelection produces.
        devTypeItems = getResources().getStringArray(R.array.devType);
        channelItems = getResources().getStringArray(R.array.chanelNum);
        realPreviewItems = getResources().getStringArray(R.array.maliu);
        playbackItems = getResources().getStringArray(R.array.maliu_playback);
        devTypeText = findViewById(R.id.et_devtype);
        channelEdit = findViewById(R.id.et_chanel);
        // The channel count is never enabled for typing in this class; it is only filled from
        // device data or from a probe result.
        disableField(channelEdit);
        realPreviewText = findViewById(R.id.et_real);
        playbackText = findViewById(R.id.et_playback);
        devTypeLabel = findViewById(R.id.tv_devtype);
        serverText = findViewById(R.id.tv_server);
        serverPortText = findViewById(R.id.tv_server_port);
        serialText = findViewById(R.id.tv_serial);
        
        nameEdit = findViewById(R.id.et_name);
        serverEdit = findViewById(R.id.et_server);
        serverPortEdit = findViewById(R.id.et_server_port);
        serialEdit = findViewById(R.id.et_serial);
        scrollView = findViewById(R.id.sv);
        if(LanguageUtil.isTurkish() && "com.golite.eye".equals("com.vguardian.eye")){
            serialText.setText("VGuard ID");
        }else{
            serialText.setText(R.string.serial_number);
        }
        
        // 点击序列号输入框右侧图标时扫描二维码
        serialEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of the compound drawables is the end drawable. disableField removes
                    // it, so a disabled serial field never opens the scanner.
                    if (serialEdit.getCompoundDrawables()[2] != null) {
                        int eventX = (int) event.getX();
                        int eventY = (int) event.getY();
                        int drawableHeight = serialEdit.getCompoundDrawables()[2].getBounds().height();
                        // Assumes the icon is vertically centred. For example, a 120 px field with
                        // a 48 px icon gives a top of 36 and a hit band from 36 to 84, exclusive.
                        int drawableTop = (serialEdit.getHeight() - drawableHeight) / 2;
                        // The hit band lies between the total right padding (icon plus padding)
                        // and the plain right padding. For example, width 600, total 80 and plain
                        // 20 give x in (520, 580).
                        if (eventX > serialEdit.getWidth() - serialEdit.getTotalPaddingRight() && eventX < serialEdit.getWidth() - serialEdit.getPaddingRight()) {
                            if (eventY > drawableTop && eventY < drawableTop + drawableHeight) {
                                requestCameraPermission();
                                // Returning true consumes the touch, so the EditText's own touch
                                // handling does not also run for a tap on the icon.
                                return true;
                            }
                        }
                    }
                }
                // Touches outside the icon fall through to normal text editing.
                return false;
            }
        });
    
        usernameEdit = findViewById(R.id.et_uname);
        // New devices start with the user name "admin"; fillDeviceInfo overwrites it when a device
        // is passed in.
        usernameEdit.setText("admin");
        
        pwdEdit = findViewById(R.id.et_pwd);
        // The password variation masks the typed characters.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEdit.setText("");
        previewButton = findViewById(R.id.to_preview);
        previewButton.setOnClickListener(this);
    
    
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("device") != null) {// 如果传递设备的话，是编辑设备
            device = (DeviceInfo) intent.getSerializableExtra("device");
            if (device != null) {
                // The name is set here, not in fillDeviceInfo, and it also becomes the baseline
                // for later rename detection.
                originalName = device.getDevicename();
                nameEdit.setText(originalName);
                fillDeviceInfo();
                LogUtil.debug("add selectedType=" + selectedType);
            }
        }
    }
    
    private void requestCameraPermission() {
        // The scanner opens only from onGranted, after the permission request succeeds.
        AndPermissionUtils.requestPermission(getActivity(), new AndPermissionUtils.SimpleRequestPermission(getActivity()){
            @Override
            public void onGranted() {
                openQrScanner();
            }
        });
    }
    
    private void openQrScanner() {
        // Uses request code 0; onActivityResult does not check the request code and reads the
        // scanner's "result" extra.
        startActivityForResult(new Intent(AddDeviceActivity.this, CaptureActivity.class), 0);
    }
    
    /**
     * 界面上显示fields
     */
    public void fillDeviceInfo() {
        // From here on, the object returned by DeviceManager replaces the passed device.
        device = DeviceManager.getInstance().fillDeviceInfo(device);
        previewButton.setVisibility(View.VISIBLE);
        
        setFieldText(usernameEdit, device.username);
        
        String pwd = device.pwd;
        
        if (TextUtils.isEmpty("")) {
            setFieldText(pwdEdit, pwd);
        } else {
            pwdEdit.setText(pwd);
        }
        
        setFieldText(channelEdit, device.channels + "");
        // For an IP link, the form shows the device's own address and port. For a P2P link, it
        // shows the configured API host and port in the server fields, which applyDeviceType hides
        // for the serial type.
        if (device.linktype == DeviceInfo.DEVICE_IPLINK) {
            setFieldText(serverEdit, device.address);
            setFieldText(serverPortEdit, device.port + "");
        } else if (device.linktype == DeviceInfo.DEVICE_P2PLINK) {
            setFieldText(serverEdit, ServerConfig.apiHost);
            setFieldText(serverPortEdit, "" + ServerConfig.serverPort);
        }
        
        setFieldText(serialEdit, device.serial);
        // The stored stream code must be set before updateStreamSelection splits it into the two
        // dialog indices.
        selectedReal = device.streamAll;
        setChannels(device.getChannels());
        // The link type is stored as selectedType unchanged; updateStreamSelection then indexes
        // devTypeItems with it and handles only 0 (serial) and 1 (IP) for the layout.
        setSelectedType(device.linktype);
        LogUtil.debug("linktype=" + device.linktype + "selectedType=" + selectedType);
        // READONLY must be set before updateStreamSelection, because showIpLayout clears the
        // server fields only in EDIT mode; in this order, a domain address and its port keep the
        // values that were just filled in.
        setMode(EditMode.READONLY);
        LogUtil.debug("selectedType=" + selectedType);
        updateStreamSelection();
    }
    
    /**
     * Decodes selectedReal as realIndex = code / 2 and playbackIndex = code % 2. For example, 5
     * gives real 2 and playback 1. A code outside 0 to 5 leaves both indices unchanged. The method
     * then applies the layout for the current type.
     */
    private void updateStreamSelection() {
        // Throws if selectedType is outside the devTypeItems array.
        devTypeText.setText(devTypeItems[selectedType]);
        switch (selectedReal) {
            case 0:
                realIndex = 0;
                playbackIndex = 0;
                break;
            case 1:
                realIndex = 0;
                playbackIndex = 1;
                break;
            case 2:
                realIndex = 1;
                playbackIndex = 0;
                break;
            case 3:
                realIndex = 1;
                playbackIndex = 1;
                break;
            case 4:
                realIndex = 2;
                playbackIndex = 0;
                break;
            case 5:
                realIndex = 2;
                playbackIndex = 1;
                break;
        }
        
        realPreviewText.setText(realPreviewItems[realIndex]);
        playbackText.setText(playbackItems[playbackIndex]);
        // A type other than 0 or 1 leaves the field layout as it is.
        if(selectedType==0){
            applyDeviceType(typeSerial);
        }else if(selectedType==1){
            applyDeviceType(typeIp);
        }
        
    }
    
    // 模式选择
    public void setMode(EditMode mode) {
        this.mode = mode;
        switch (mode) {
            case MODIFY:// 修改设备标题
                // Only MODIFY changes the title; EDIT keeps the add title that init set.
                setCenterTitle(getString(R.string.modify_dev));
                setRightButtonIcon(R.drawable.selector_devadd_save);
                previewButton.setVisibility(View.GONE);
                // 设备模式可编辑
                enableField(nameEdit, R.drawable.deviceadd_btn_clear_n);
                if (selectedType == 0) {
                    enableField(serialEdit, R.drawable.deviceadd_btn_clear_n);
                } else if (selectedType == 1) {
                    enableField(serverEdit, R.drawable.deviceadd_btn_clear_n);
                    enableField(serverPortEdit, R.drawable.deviceadd_btn_clear_n);
                }
                enableField(usernameEdit, R.drawable.deviceadd_btn_clear_n);
                enableField(pwdEdit, R.drawable.deviceadd_btn_clear_n);
                
                enableField(realPreviewText, R.drawable.icon_arrowlistright);
                enableField(playbackText, R.drawable.icon_arrowlistright);
                break;
            case EDIT:// 添加设备界面 显示确定
                setRightButtonIcon(R.drawable.selector_devadd_save);
                previewButton.setVisibility(View.GONE);
                break;
            case READONLY:// 阅读界面 显示编辑
                // 设备模式全部不能编辑
                setRightButtonIcon(R.drawable.selector_file_edit);
                previewButton.setVisibility(View.VISIBLE);
                disableField(devTypeText);
                disableField(nameEdit);
                disableField(serverEdit);
                disableField(serverPortEdit);
                disableField(serialEdit);
                disableField(usernameEdit);
                disableField(pwdEdit);
                disableField(channelEdit);
                disableField(realPreviewText);
                disableField(playbackText);
                break;
        }
    }
    
    public void disableServerFields() {
        disableField(serverEdit);
        disableField(serverPortEdit);
    }
    
    public void disableField(TextView field) {
        // Removing the end drawable also turns off the serial scan hit-test, which requires that
        // drawable to be present.
        field.setEnabled(false);
        setEndDrawable(field, null);
    }
    
    public void enableField(TextView field, int drawableId) {
        field.setEnabled(true);
        // The serial field always gets the scan icon, whatever drawableId is passed, so that the
        // touch listener has an icon to test against.
        if (field == serialEdit) {
            setEndDrawable(field, loadDrawable(R.drawable.deviceadd_btn_code_n));
        } else {
            setEndDrawable(field, loadDrawable(drawableId));
        }
    }
    
    public void setEndDrawable(TextView field, Drawable drawable) {
        // Keeps the start, top and bottom drawables and replaces only the end one.
        field.setCompoundDrawables(field.getCompoundDrawables()[0], field.getCompoundDrawables()[1], drawable,
                field.getCompoundDrawables()[3]);
    }
    
    public Drawable loadDrawable(int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables uses each drawable's current bounds, so they are set to the
        // intrinsic size here; the serial touch listener reads this height.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
    
    private void setSelectedType(int type) {
        selectedType = type;
    }
    
    private void setChannels(int channels) {
        LogUtil.debug("channels=" + channels);
        channelEdit.setText(channels + "");
    }
    
    private void initFormListeners() {
        devTypeText.setOnClickListener(this);
        realPreviewText.setOnClickListener(this);
        playbackText.setOnClickListener(this);
    
        Intent intent = getIntent();
        // A "selectDev" extra forces the IP type before the first layout pass; applyDeviceType
        // then prefills the form from that device.
        if (intent != null && intent.getSerializableExtra("selectDev") != null) {
            selectedType = typeIp;
        }
        updateStreamSelection();
    }
    
    @NonNull
    private DeviceInfo buildDeviceFromForm(int deviceType) {
        DeviceInfo newDevice = new DeviceInfo();
        newDevice.setDevicename(getText(nameEdit));
        if (deviceType == 0) {
            newDevice.setSerial(getText(serialEdit).trim());
        } else {
            newDevice.setIpAddress(getText(serverEdit));
            newDevice.setPort(TextUtils.isEmpty(getText(serverPortEdit)) ? 0 : Integer.parseInt(getText(serverPortEdit)));
        }
        newDevice.setUsername(getText(usernameEdit));
        newDevice.setPwd(getText(pwdEdit));
        return newDevice;
    }
    
    /**
     * The positive button leaves with result code 300, and the negative one only closes the
     * dialog. A touch outside the dialog does not dismiss it.
     */
    private void showIgnoreSaveDialog() {
        Dialog dlg = new Dialog(this, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_normal, null);
        TextView tv_msg = view.findViewById(R.id.tv_content);
        Button btnFalse = view.findViewById(R.id.negativeButton);
        Button btnTrue = view.findViewById(R.id.positiveButton);
        tv_msg.setText(R.string.dev_ignore_save_prompt);
        btnFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        btnTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                setResult(300);
                finish();
            }
        });
        dlg.setCanceledOnTouchOutside(false);
        dlg.setContentView(view);
        dlg.show();
    }
    
    @Override
    public void onClick(View v) {
        // Returns early when ClickUtil reports a fast repeat for that view id.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.et_devtype:
                // currentMenuView must be set before the dialog opens, because setupSelectList's
                // item handler decides by it which value to update.
                currentMenuView = devTypeText;
                showSelectDialog(getString(R.string.dev_type), devTypeItems, selectedType);
                break;
            case R.id.et_real:
                currentMenuView = realPreviewText;
                showSelectDialog(getString(R.string.real_preview_menu), realPreviewItems, realIndex);
                break;
            case R.id.et_playback:
                currentMenuView = playbackText;
                showSelectDialog(getString(R.string.playback_menu), playbackItems, playbackIndex);
                break;
            case R.id.to_preview:
                // Preview is possible only once a device is loaded or has been added.
                if (device != null) {
                    returnPreviewResult();
                }
                break;
            default:
        }
    }
    
    /**
     * Runs after a successful connect. It reloads the device list, shows the success toast,
     * records the name in the shared deviceNames list so later duplicate checks see it, switches
     * to READONLY, sets originalName and sends 1. A load failure sends -1 instead.
     */
    public void refreshDeviceList(final Handler handler) {
        DeviceNodeManager.getInstance().loadDeviceList(false,new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                List<DeviceInfo> newDeviceList = (List<DeviceInfo>) data;
                // Uses the trimmed name, which is the same value addDeviceRemote gave the new
                // device.
                String name = getDeviceNameInput();
                // The first device whose name equals the name as added (trimmed) becomes the
                // current one. With no match, device keeps its previous value.
                for (DeviceInfo dev : newDeviceList) {
                    if (dev.getDevicename().equals(name)) {
                        // 更新设备的详细信息
                        DeviceManager.getInstance().fillDeviceInfo(dev);
                        device = dev;
                        break;
                    }
                }
        
                showToast(R.string.add_succeed);
                // The name is recorded even when no listed device matched it.
                DeviceManageFragment.deviceNames.add(name);
                // After this, the next tap on the right button moves to MODIFY.
                resetToReadonly();
                originalName = name;
                MessageUtil.sendMessage(handler, 1);
            }
    
            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                showToast(R.string.add_failed);
                MessageUtil.sendMessage(handler, -1);
            }
        });
    }
    
    /**
     * Sets previewStream to streamAll / 2 (for example, code 3 gives 1), then returns result code
     * 100 with "preview" set to true and the device. A stream code outside 0 to 5 leaves
     * previewStream unchanged.
     */
    private void returnPreviewResult() {
        Intent intent = new Intent();
        intent.putExtra("preview", true);
        switch (device.getStreamAll()) {
            case 0:
            case 1:
                device.setPreviewStream(0);
                break;
            case 2:
            case 3:
                device.setPreviewStream(1);
                break;
            case 4:
            case 5:
                device.setPreviewStream(2);
                break;
        }
    
        try {
            intent.putExtra("device", device);
            setResult(100, intent);
        } catch (ConcurrentModificationException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
        finish();
    }
    
    /**
     * The connection mode (2 for serial, 0 for IP), name, credentials and stream code are written
     * to device before any check runs; a failing check below returns after those writes.
     */
    private void saveDevice(final Handler handler) {
        // Starts from an empty DeviceInfo when none is loaded, so device is non-null for the rest
        // of this flow.
        if (device == null) {
            device = new DeviceInfo();
        }
        int type = selectedType;
        if (type == 0) {
            device.getPlaynode().node.iConnMode = 2;
        } else if (type == 1) {
            device.getPlaynode().node.iConnMode = 0;
        }
    
        String name = getText(nameEdit);
        device.setDevicename(name);
        LogUtil.debug("device.devicename=" + device.devicename);
        device.setUsername(getText(usernameEdit));
        device.setPwd(getText(pwdEdit));
    
        // Encodes streamAll = realIndex * 2 + playbackIndex, the inverse of updateStreamSelection;
        // for example, real 2 and playback 0 give 4.
        if (realIndex == 0 && playbackIndex == 0) {
            device.streamAll = 0;
        } else if (realIndex == 0 && playbackIndex == 1) {
            device.streamAll = 1;
        } else if (realIndex == 1 && playbackIndex == 0) {
            device.streamAll = 2;
        } else if (realIndex == 1 && playbackIndex == 1) {
            device.streamAll = 3;
        } else if (realIndex == 2 && playbackIndex == 0) {
            device.streamAll = 4;
        } else if (realIndex == 2 && playbackIndex == 1) {
            device.streamAll = 5;
        }
        LogUtil.debug("selectedReal=" + selectedReal);
    
        // Each failure sends -1, because save already sent 0 to this handler.
        if (type == 0) {
            if (isEmptyField(nameEdit)) {
                showMessage(getString(R.string.input_device_name));
                MessageUtil.sendMessage(handler, -1);
                return;
            }
            if (isEmptyField(serialEdit)) {
                showMessage(getString(R.string.input_serial));
                MessageUtil.sendMessage(handler, -1);
                return;
            }
            
            if (isEmptyField(usernameEdit)) {
                showMessage(getString(R.string.input_username));
                MessageUtil.sendMessage(handler, -1);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                showTip(R.string.net_error);
                MessageUtil.sendMessage(handler, -1);
                return;
            }
            
            // 去掉首尾空格
            String serial = getText(serialEdit).trim();
            device.setSerial(serial);
            // Writes the trimmed serial back into the field, so the form shows the value that is
            // stored.
            setFieldText(serialEdit, device.serial);
        } else if (type == 1) {
            if (isEmptyField(nameEdit)) {
                showMessage(getString(R.string.input_device_name));
                MessageUtil.sendMessage(handler, -1);
                return;
            }
            if (isEmptyField(serverEdit)) {
                showMessage(getString(R.string.input_service_address));
                MessageUtil.sendMessage(handler, -1);
                return;
            }
            if (isEmptyField(serverPortEdit)) {
                showMessage(getString(R.string.input_service_port));
                MessageUtil.sendMessage(handler, -1);
                return;
            }
            if (isEmptyField(usernameEdit)) {
                showMessage(getString(R.string.input_username));
                MessageUtil.sendMessage(handler, -1);
                return;
            }
            
            if (!isValidIp(getText(serverEdit)) && !isValidDomain(getText(serverEdit))) {
                showMessage(getString(R.string.IP_DNSS_address_error));
                MessageUtil.sendMessage(handler, -1);
                return;
            }
            
            if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                showTip(R.string.net_error);
                MessageUtil.sendMessage(handler, -1);
                return;
            }
            
            device.setIpAddress(getText(serverEdit));
            try {
                // A non-numeric port sends -1 without a message. The range is not checked, so any
                // int that parses is accepted.
                device.setPort(Integer.parseInt(getText(serverPortEdit)));
            } catch (Exception e) {
                e.printStackTrace();
                MessageUtil.sendMessage(handler, -1);
                return;
            }
        }
        
        // 名称改变时检查是否重名
        if (!originalName.equals(name)) {
            if (checkNameExists(name)) {
                MessageUtil.sendMessage(handler, -1);
                return;
            }
        }
        
        // The probe runs on an io thread, and its result is handled on the main thread.
        Observable.create(new ObservableOnSubscribe<DataPacket>() {
            @Override
            public void subscribe(ObservableEmitter<DataPacket> emitter) throws Exception {
                // A null packet is replaced by DataPacket(0, null), so onNext always runs and
                // handleData sees type 0.
                DataPacket dataPacket = DeviceManager.getInstance().getPlayerDevice(App.getInstance().getPlayerClient(), device);
                if (dataPacket != null) {
                    int localZeroNum = device.getHasZeroChannel();
                    // The zero-channel value is taken from flag bit 16. Only 1 or 2, and only when
                    // it differs from the local value, is written to the device; for example,
                    // local 0 and remote 2 give 2, and remote 0 changes nothing.
                    int remoteZeroNum = DeviceManager.getInstance().checkFlagBits(dataPacket.getData(), 16);
                    if ((remoteZeroNum == 1 || remoteZeroNum == 2) && remoteZeroNum != localZeroNum) {
                        device.updateCustomParam(DeviceInfo.ZERO_CHANNEL, remoteZeroNum);
                    }
                } else {
                    dataPacket = new DataPacket(0, null);
                }
                emitter.onNext(dataPacket);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataPacket>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    
                    @Override
                    public void onNext(DataPacket dataPacket) {
                        handleData(dataPacket);
                    }
                    
                    public void handleData(final DataPacket packet) {
                        // 更新设备的详细信息
                        DeviceManager.getInstance().loadDeviceNodes(device,new LoadListenerImpl(){
                            @Override
                            public void onSuccess(Object data) {
                                super.onSuccess(data);
                                String channels = getText(channelEdit);
                                int dwMseType = packet == null ? 0 : packet.getType();
                                Message msg = new Message();
                                msg.what = 0;
                                msg.arg1 = dwMseType;
                                // The channel count is read from the field, which holds the loaded
                                // device's value; the message handler compares it with the probed
                                // type.
                                msg.arg2 = Integer.parseInt(channels);
                                msg.obj = handler;
                                AddDeviceActivity.this.handler.sendMessage(msg);
                            }
                
                            @Override
                            public void onFailure(Object data) {
                                super.onFailure(data);
                                showMessage(getString(R.string.modify_fail));
                                MessageUtil.sendMessage(handler, -1);
                            }
                        });
                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        // Stream errors report -1 to the ListenerHandler.
                        MessageUtil.sendMessage(handler,-1);
                    }
                    
                    @Override
                    public void onComplete() {
                    
                    }
                });
    }
    
    /**
     * Reloads the device list after a modify and hands it to updateLocalDevice; a load failure
     * shows a message and sends -1.
     */
    private void refreshDeviceListAfterModify(final Handler handler) {
        DeviceNodeManager.getInstance().loadDeviceList(false,new LoadListenerImpl(){
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                List<DeviceInfo> newDeviceList = (List<DeviceInfo>) data;
                updateLocalDevice(newDeviceList,handler);
            }
    
            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                showMessage(getString(R.string.modify_fail));
                MessageUtil.sendMessage(handler,-1);
                LogUtil.error("\u8bbe\u5907\u4fee\u6539\u83b7\u53d6\u66f4\u65b0\u540e\u7684\u8bbe\u5907\u5217\u8868\u5931\u8d25");
            }
        });
    }
    
    /**
     * Matches the list against the untrimmed name in the field. device was set non-null in
     * saveDevice, so in this path the block below runs even without a match, using the locally
     * edited object.
     */
    private void updateLocalDevice(List<DeviceInfo> newDeviceList,Handler handler){
        String name = getText(nameEdit);
        for (DeviceInfo dev : newDeviceList) {
            if (dev.getDevicename().equals(name)) {
                // 更新设备的详细信息
                DeviceManager.getInstance().fillDeviceInfo(dev);
    
                device = dev;
                break;
            }
        }
        if (device != null) {
            // Other screens receive the update through EventBus, and the database copy is saved.
            // replaceDeviceName must run before originalName moves on, because it searches the
            // shared list for the old name.
            EventBus.getDefault().post(new DeviceUpdateEvent(device));
            // 更新deviceInfo数据到数据中
            DeviceDbService.getInstance(getApplicationContext()).saveDeviceAll(device);
            replaceDeviceName(originalName, device.getDevicename());
            originalName = device.getDevicename();
            MessageUtil.sendMessage(handler,1);
            showMessage(getString(R.string.modify_success));
            setMode(EditMode.READONLY);
        }
    }
    
    /**
     * msg.arg1 is the probed type, arg2 the zero-channel value and obj the caller's
     * ListenerHandler. The method builds a serial or IP DeviceInfo with the combined stream code,
     * connects it, and on success continues with refreshDeviceList.
     */
    private void addDeviceRemote(Message msg, int addType) {
        int dwMseType = msg.arg1;
        int zeroNum = msg.arg2;
        final Handler handler = (Handler) msg.obj;
        
        String devName = getDeviceNameInput();
        String uname = getText(usernameEdit);
        String pwd = getText(pwdEdit);
        String chanelNum = getText(channelEdit);
        int stream = 0;
        
        // For example, a field value of "4" and a probed type of 8 give 8, which is also written
        // back to the field below. A type of 0 keeps the field value.
        if (dwMseType > 0) {
            // 回调中重新设置通道个数
            chanelNum = String.valueOf(dwMseType);
        }
    
        // Uses the same stream encoding as saveDevice: realIndex * 2 + playbackIndex.
        if (realIndex == 0 && playbackIndex == 0) {
            stream = 0;
        }else if (realIndex == 0 && playbackIndex == 1) {
            stream = 1;
        }else if (realIndex == 1 && playbackIndex == 0) {
            stream = 2;
        }else if (realIndex == 1 && playbackIndex == 1) {
            stream = 3;
        }else if (realIndex == 2 && playbackIndex == 0) {
            stream = 4;
        }else if (realIndex == 2 && playbackIndex == 1) {
            stream = 5;
        }
        channelEdit.setText(chanelNum);
    
        DeviceInfo newDevice;
        if (addType == DeviceInfo.DEVICE_P2PLINK) {
            // 去掉首尾空格
            String serial = getText(serialEdit).trim();
            newDevice = new DeviceInfo(false, null, devName, serial, Integer.parseInt(chanelNum), uname, pwd, stream);
        } else {
            String ip = getText(serverEdit);
            String port_ = getText(serverPortEdit);
            int port;
            try {
                port = Integer.parseInt(port_);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            newDevice = new DeviceInfo(false, null, devName, ip, port, 1009, Integer.parseInt(chanelNum), uname, pwd, stream);
        }
        // The probed zero-channel value is stored before connecting, so connectDevice receives it
        // with the device.
        newDevice.updateCustomParam(DeviceInfo.ZERO_CHANNEL,zeroNum);
        DeviceManager.getInstance().connectDevice(newDevice,addType, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if (data != null) {
                    // A null result keeps the current device, and the list refresh that follows
                    // may still replace it.
                    device = (DeviceInfo) data;
                }
                refreshDeviceList(handler);
        
            }
    
            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                showToast(R.string.add_failed);
                MessageUtil.sendMessage(handler, -1);
            }
        });
    }
    
    private void replaceDeviceName(String originalName, String newName) {
        // Replaces every entry equal to the old name; for example, ["Door", "Yard"] renamed from
        // Door to Gate becomes ["Gate", "Yard"].
        int size = DeviceManageFragment.deviceNames.size();
        for (int i = 0; i < size; i++) {
            String name = DeviceManageFragment.deviceNames.get(i);
            if (name.equals(originalName)) {
                DeviceManageFragment.deviceNames.set(i, newName);
            }
        }
    }

    private boolean checkNameExists(String newName) {
        // An exact, case-sensitive match against the shared static name list; a hit also shows the
        // duplicate-name toast.
        if (DeviceManageFragment.deviceNames.contains(newName)) {
            showToast(R.string.devicename_already_exist);
            return true;
        }
        return false;
    }


    private void addDeviceByIp(final Handler handler) {
        // A duplicate name sends 1 and stops before any probe runs.
        if (checkNameExists(getDeviceNameInput())) {
            MessageUtil.sendMessage(handler, 1);
            return;
        }
        App.getInstance().getPlayerClient();
        // The blocking probe runs on a cached executor thread, and the result comes back to the
        // main thread as message 2.
        ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {

            @Override
            public void run() {
                DeviceInfo deviceInfo = new DeviceInfo(getText(serverEdit),Integer.parseInt(getText(serverPortEdit)),getText(usernameEdit),getText(pwdEdit));
                DataPacket dataPacket = DeviceManager.getInstance().getPlayerDevice(App.getInstance().getPlayerClient(),deviceInfo);
                int type = 0;
                int zeroNum =0;
                // Without a packet, both type and zeroNum stay 0, so addDeviceRemote keeps the
                // channel count from the field.
                if (dataPacket != null) {
                    type = dataPacket.getType();
                    zeroNum = DeviceManager.getInstance().checkFlagBits(dataPacket.getData(), 16);
                }
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = type;
                msg.arg2 = zeroNum;
                msg.obj = handler;
                AddDeviceActivity.this.handler.sendMessage(msg);
            }
        });
    }

    private void addDeviceBySerial(final Handler handler) {
        if (checkNameExists(getDeviceNameInput())) {
            MessageUtil.sendMessage(handler, 1);
            return;
        }
        App.getInstance().getPlayerClient();
        // 去掉首尾空格
        final String devSerial = getText(serialEdit).trim();
        setFieldText(serialEdit, devSerial);
    
        ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
            
            @Override
            public void run() {
                DeviceInfo deviceInfo = new DeviceInfo(devSerial,getText(usernameEdit),getText(pwdEdit));
                DataPacket dataPacket = DeviceManager.getInstance().getPlayerDevice(App.getInstance().getPlayerClient(),deviceInfo);
                int type = 0;
                int zeroNum = 0;
                if (dataPacket != null) {
                    type = dataPacket.getType();
                    zeroNum = DeviceManager.getInstance().checkFlagBits(dataPacket.getData(), 16);
                }
                Message msg = new Message();
                // Message 1 sends the result to the serial branch of addDeviceRemote.
                msg.what = 1;
                msg.arg1 = type;
                msg.arg2 = zeroNum;
                msg.obj = handler;
                AddDeviceActivity.this.handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity. It
     * receives the probe results from the worker threads and the Rx stream and dispatches them by
     * msg.what.
     */
    Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
        switch (msg.what) {
            case 0:// 修改设备
                final int dwMseType = msg.arg1;
                int channels = msg.arg2;
                final Handler listener = (Handler) msg.obj;
                // The server's channel count is updated only when the probe reports a positive
                // type that differs from the field. For example, field 4 and type 8 send 8, while
                // type 0 or 4 skips the update.
                if (dwMseType > 0 && channels != dwMseType) {
                    ClientCore.getInstance().modifyDevNum(String.valueOf(device.getPlaynode().node.dwNodeId), device.getDeviceId(), dwMseType, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            ResponseCommon resCommon = (ResponseCommon) msg.obj;
                            if (resCommon != null && resCommon.h != null) {
                                // A response code of 200 counts as success. The new count goes
                                // into the field before the list reload, which reads it back
                                // through the device list.
                                if (resCommon.h.e == 200) {
                                    // 修改数据中的通道
                                    channelEdit.setText(String.valueOf(dwMseType));
                                    refreshDeviceListAfterModify(listener);
                                } else {
                                    showMessage(getString(R.string.modify_fail));
                                    MessageUtil.sendMessage(listener,-1);
                                }
                            } else {
                                showMessage(getString(R.string.modify_fail));
                                MessageUtil.sendMessage(listener,-1);
                            }
                            super.handleMessage(msg);
                        }
                    });
                    // The break keeps the list from refreshing twice, because the response
                    // callback already starts the refresh.
                    break;
                }
                // 不需要修改通道，直接刷新设备列表
                refreshDeviceListAfterModify(listener);
                break;
            case 1:// TCP 添加
                addDeviceRemote(msg,DeviceInfo.DEVICE_P2PLINK);
                break;
            case 2:// IP 添加
                addDeviceRemote(msg,DeviceInfo.DEVICE_IPLINK);
                break;
        }
	}
    };
    
  /**
   * Trims only when there is a leading or trailing space; for example, "  Door " gives "Door". A
   * name made only of spaces shows the input prompt and returns "".
   */
  private String getDeviceNameInput() {
    String name = getText(nameEdit);
    if (name.startsWith(" ") || name.endsWith(" ")) {
        name = name.trim();
        if (name.length() == 0) {
            showMessage(getString(R.string.input_device_name));
            return "";
        }
    }
    return name;
  }
    
    public void resetToReadonly() {
        setMode(EditMode.READONLY);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Shows a full-width choice list anchored at the bottom. Choosing an item takes effect at
     * once, and the apply view only closes the dialog. Each call replaces selectDialog.
     */
    public void showSelectDialog(String title, String[] types, int index) {
        LayoutInflater inflater = getInflater();
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.adddev_dialog, null);
        TextView applyView = contentView.findViewById(R.id.tv_adddev);
        TextView titleTv = contentView.findViewById(R.id.tv_dialog_title);
        titleTv.setText(title);
        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
            }
        });
        setupSelectList(contentView.findViewById(R.id.lv_adddev), types, index);
        
        selectDialog = new Dialog(this, R.style.CustomDialogTheme);
        selectDialog.setContentView(contentView);
        Window window = selectDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        selectDialog.show();
    }
    
    public void setupSelectList(ListView listView, String[] types, int index) {
        // index marks the row shown as selected when the list opens.
        ChoiceListAdapter adapter = new ChoiceListAdapter(this, types, index);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                adapter.selectedIndex = i;
                adapter.notifyDataSetChanged();
                selectDialog.dismiss();
                // The label is updated first, and then the matching state field is changed
                // according to which view opened the list.
                currentMenuView.setText(adapter.getItemText(i));
                
                if (currentMenuView == devTypeText) {
                    selectedType = i;
                    if(i== typeSerial){
                        applyDeviceType(typeSerial);
                        disableServerFields();
                    }else if(i== typeIp){
                        // Switching to IP enables the server fields, takes the address from the
                        // loaded device or leaves it blank, and sets the port to 8000 through the
                        // shared AppState2.localPort. applyDeviceType runs last, and in EDIT mode
                        // its showIpLayout branch clears both fields.
                        enableField(serverEdit, R.drawable.deviceadd_btn_clear_n);
                        enableField(serverPortEdit, R.drawable.deviceadd_btn_clear_n);
                        if(device == null){
                            serverEdit.setText("");
                        }else {
                            serverEdit.setText(device.address);
                        }
                        AppState2.localPort = 8000;
                        serverPortEdit.setText(""+AppState2.localPort);
                        applyDeviceType(typeIp);
                    }
                } else if (currentMenuView == realPreviewText) {
                    // Only these two indices change here; selectedReal is not updated, and
                    // saveDevice and addDeviceRemote rebuild the code from the indices.
                    realIndex = i;
                } else if (currentMenuView == playbackText) {
                    playbackIndex = i;
                }
            }
        });
    }
    
    /**
     * Layout for a domain address; the fields are cleared only in EDIT mode, so an address that
     * was filled in while viewing or modifying is kept.
     */
    protected void showIpLayout() {
        devTypeText.setText(devTypeItems[1]);
        serverEdit.setVisibility(View.VISIBLE);
        serverPortEdit.setVisibility(View.VISIBLE);
        serverText.setVisibility(View.VISIBLE);
        serverPortText.setVisibility(View.VISIBLE);
        serialText.setVisibility(View.GONE);
        serialEdit.setVisibility(View.GONE);
        serverPortText.setText(getString(R.string.dev_port));
        serverText.setText(getString(R.string.device_domain));
        if (mode == EditMode.EDIT) {
            serverEdit.setText("");
            serverPortEdit.setText("");
        }
    }
    /**
     * These match the devTypeItems order and the selectedType values 0 and 1.
     */
    private int typeSerial = 0;
    private int typeIp = 1;
    /**
     * Shows the serial field or the server fields for the chosen type. When a "selectDev" extra is
     * present, it also replaces device with that extra and prefills the form.
     */
    public void applyDeviceType(int type) {
        Intent intent = getIntent();
        if (type == typeSerial) {
            serialText.setVisibility(View.VISIBLE);
            serialEdit.setVisibility(View.VISIBLE);
            disableServerFields();
            serverEdit.setVisibility(View.GONE);
            serverPortEdit.setVisibility(View.GONE);
            serverText.setVisibility(View.GONE);
            serverPortText.setVisibility(View.GONE);

            // This runs on every call, so switching back to a type reloads the passed device's
            // values into the fields.
            if (intent != null && intent.getSerializableExtra("selectDev") != null) {
                device = (DeviceInfo) intent.getSerializableExtra("selectDev");
                serialEdit.setText(device.getSerial());
                usernameEdit.setText(device.getUsername());
                channelEdit.setText(String.valueOf(device.getChannels()));
                setChannels(device.getChannels());
            }
        } else if (type == typeIp) {
            // Decides between the domain and numeric layouts from the loaded device's address, not
            // from the text in the field.
            if (isDomainAddress()) {
                showIpLayout();
            } else {
                serverEdit.setVisibility(View.VISIBLE);
                serverPortEdit.setVisibility(View.VISIBLE);
                serverText.setVisibility(View.VISIBLE);
                serverPortText.setVisibility(View.VISIBLE);
                serialText.setVisibility(View.GONE);
                serialEdit.setVisibility(View.GONE);
                serverPortText.setText(getString(R.string.dev_port));
                serverText.setText(getString(R.string.dev_address));

                if (intent != null && intent.getSerializableExtra("selectDev") != null) {
                    device = (DeviceInfo) intent.getSerializableExtra("selectDev");
                    serverEdit.setText(device.getIpAddress());
                    serverPortEdit.setText(String.valueOf(device.getPort()));
                    usernameEdit.setText(device.getUsername());
                    channelEdit.setText(String.valueOf(device.getChannels()));
                    setChannels(device.getChannels());
                }
            }
        }
    }

    // 地址中任一段不是纯数字即视为域名
    private boolean isDomainAddress() {
        int count = 0;
        if (device != null) {
            String[] address = device.address.split("\\.");
            Pattern pattern = Pattern.compile("[0-9]*");
            for (int i = 0; i < address.length; i++) {
                if (!pattern.matcher(address[i]).matches()) {
                    count++;
                }
            }
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isValidIp(String addr) {
        // match合法ip地址
        String regex = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])" + "((\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){3}" + "|(\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){5})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(addr);
        return matcher.matches();
    }

    private boolean isValidDomain(String addr) {
        // Requires a total length of 3 to 255 and at least one dot. Each label starts with a
        // letter or digit and has up to 127 characters, with hyphens allowed after the first
        // character; for example, "cam.local" matches and "localhost" does not.
        String regex = "^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,126}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,126})+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(addr);
        return matcher.matches();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only RESULT_OK. The "result" string from the extras replaces the serial text,
        // and a missing extras bundle is ignored.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            String result = bundle.getString("result");
            serialEdit.setText(result);
        }
    }
}
