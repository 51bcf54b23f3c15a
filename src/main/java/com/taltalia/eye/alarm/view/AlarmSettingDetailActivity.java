/*
 * Lets the user choose which alarm types one device reports and whether alarms are pushed to this
 * phone, then sends that choice back to the device. The device arrives as the "device" intent
 * extra. initData fixes the fourteen type codes and fetches the current settings through
 * AlarmManager; the callback then ticks the matching checkboxes. Each toggle edits selectedTypes
 * or notifyState and marks the screen as changed. The title bar's save button then sorts the
 * codes, converts them to an int array and calls updateAlarmSettings. Positions in alarmTypeCodes
 * and typeBoxes must stay aligned with the indices used in onCheckedChanged.
 */
package com.taltalia.eye.alarm.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.DevAlarmInfo;
import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.AppUtil;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.alarm.contract.AlarmSettingView;
import com.taltalia.eye.alarm.presenter.AlarmSettingPresenter;
import com.taltalia.eye.service.AlarmManager;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.utils.AccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AlarmSettingDetailActivity extends TitlebarBaseActivity implements CompoundButton.OnCheckedChangeListener,
        AlarmSettingView {
    private DeviceInfo device;
    private String deviceId;

    private CheckBox motionType;
    private CheckBox blindType;
    private CheckBox lossType;
    private CheckBox cbPush;
    private CheckBox crossType;
    private CheckBox areaType;
    private CheckBox inType;
    private CheckBox outType;
    private CheckBox forgetType;
    private CheckBox pickupType;
    private CheckBox moveType;
    private CheckBox faceType;
    private CheckBox loiteringType;
    private CheckBox parkingType;
    private CheckBox gatheringType;
    private ScrollView typesScrollView;

    /**
     * Type codes the screen can show, in the same order as typeBoxes: alarmTypeCodes[i] is the
     * code for typeBoxes[i]. Codes sent by the device that are not in this array are dropped on
     * load.
     */
    private String[] alarmTypeCodes;

    private TAlarmSetInfor alarmSetInfo;

    private CheckBox[] typeBoxes;

    /**
     * Codes found in the loaded settings, used once to decide which boxes start ticked. A missing
     * key means the box stays unticked.
     */
    private HashMap<String, Boolean> checkedTypes = new HashMap<>();
    /**
     * Reused across saves; saveSettings empties it before building the comma-separated list.
     */
    private StringBuffer typesBuffer = new StringBuffer();

    @BindView(R.id.alarm_cb_type_all) public CheckBox cbTypeAll;
    @BindView(R.id.alarm_rl_smart_alarms) public RelativeLayout rlSmartAlarms;

    /**
     * Codes that are currently ticked. It is seeded from the loaded settings and then kept in step
     * with the boxes by onCheckedChanged. Comparing its size with alarmTypeCodes.length decides
     * the state of the all-types box.
     */
    private ArrayList<String> selectedTypes = new ArrayList<String>();
    /**
     * One-shot mute for onCheckedChanged. While it is false, the next callback is swallowed and
     * the flag is switched back on. It starts false and becomes true once loading finishes or
     * fails.
     */
    boolean checkListenerEnabled = false;
    /**
     * -1 before any load, then 1 for push on and 0 for push off. saveSettings sends the "on" value
     * only when this is 1.
     */
    private int notifyState = -1;
    /**
     * Set by any handled toggle and never reset. The save button does nothing while it is false.
     */
    private boolean changed = false;

    @Override
    public int getLayoutId() {
        return R.layout.alarm_activity_alarm_setting_detail;
    }

    @Override
    public Presenter createPresenter() {
        return getAlarmPresenter();
    }

    @Override
    public void initTitle(Bundle state) {
        parseIntent();
        setTitle(device.getDevicename());
        // Save does nothing until some toggle has set changed, so opening the screen and saving
        // without edits sends no request.
        setRightButton(R.drawable.publico_selector_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changed) {
                    saveSettings();
                }
            }
        });

        rlSmartAlarms.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the DeviceInfo passed by the device list screen and keeps its id for the load and save
     * calls. Without extras the activity finishes.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            device = (DeviceInfo) intent.getSerializableExtra("device");
            deviceId = device.getDeviceId();
        } else {
            finish();
        }
    }

    @Override
    public void initListeners() {
        initCheckBoxes();
    }

    @Override
    public void initData() {
        // Fourteen codes that match the fourteen boxes in typeBoxes position for position. Both
        // loadAlarmSettings and saveSettings depend on this order.
        alarmTypeCodes = new String[] {
                "2", "3", "4", "10", "11", "12", "13", "14",
                "15", "16", "17", "19", "20", "21"
        };
        loadAlarmSettings();
    }

    private void loadAlarmSettings(){
        // On success the DevAlarmInfo is converted to TAlarmSetInfor. The push box is first set
        // from the push-key match in updateNotifyState, then overwritten by the validity and
        // iNotifyState check below. The final box state and the notifyState field therefore come
        // from that check.
        AlarmManager.getInstance().getAlarmInfo(deviceId, new LoadListenerImpl(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if (response != null) {
                    DevAlarmInfo devAlarmInfo = (DevAlarmInfo) response;
                    alarmSetInfo = TAlarmSetInfor.toTAlarmSetInfor(devAlarmInfo);
                    updateNotifyState();
                    // This local variable shadows the field, so the field is written through
                    // AlarmSettingDetailActivity.this.
                    int notifyState = alarmSetInfo.iNotifyState;
                    LogUtil.log("notifyState" + notifyState);
                    if (AccountManager.isAlarmSetInfoValid(alarmSetInfo)) {
                        if (notifyState == 1) {
                            cbPush.setChecked(true);
                            AlarmSettingDetailActivity.this.notifyState = 1;
                        } else {
                            cbPush.setChecked(false);
                            AlarmSettingDetailActivity.this.notifyState = 0;
                        }
                    } else {
                        cbPush.setChecked(false);
                        AlarmSettingDetailActivity.this.notifyState = 0;
                    }

                    if (alarmSetInfo.sAlarmTypeTable != null) {
                        // Example: a table of "2,18,10,99" ticks motion (code 2) and cross (code
                        // 10). Code 18 is always skipped, and 99 is dropped because it is not in
                        // alarmTypeCodes.
                        String[] arrays = alarmSetInfo.sAlarmTypeTable.split(",");
                        for (String array : arrays) {
                            LogUtil.log("array=" + array);
                            if (array.equals("18")) {
                                continue;
                            }
                            boolean exist = containsType(alarmTypeCodes, array);
                            if (exist) {
                                checkedTypes.put(array, true);
                                selectedTypes.add(array);
                            }
                        }
                        for (int i = 0; i < typeBoxes.length; i++) {
                            Boolean ischeck = (checkedTypes.get(alarmTypeCodes[i]) == null) ? false : true;
                            LogUtil.log("i=" + i + ";ischeck=" + ischeck);
                            // The flag is cleared before each setChecked so the callback it
                            // triggers is swallowed. Otherwise the code would be added to
                            // selectedTypes a second time, since the loop above already filled it.
                            checkListenerEnabled = false;
                            typeBoxes[i].setChecked(ischeck);
                        }
                        // The all box's listener is detached while the box is set; otherwise
                        // setAllChecked would run and tick or untick every type box.
                        cbTypeAll.setOnCheckedChangeListener(null);
                        cbTypeAll.setChecked(isAllTypesChecked());
                        cbTypeAll.setOnCheckedChangeListener(allCheckListener);
                    }
                    // From here on, every toggle counts as a user edit.
                    checkListenerEnabled = true;
                }
            }

            @Override
            public void onFailure(Object error) {
                super.onFailure(error);
                // Edits are enabled even when loading fails, so the user can still pick types
                // starting from an empty selection.
                checkListenerEnabled = true;
                AlarmSettingDetailActivity.this.showToast(R.string.fail_defense);
            }
        });
    }

    /**
     * Ticks the push box when any of the six notify slots has the phone-push type and a parameter
     * equal to this app's push key. If no settings are loaded, the box is left untouched.
     */
    protected void updateNotifyState() {
        String appPushKey = AppUtil.getPushKey(App.getInstance());
        if (alarmSetInfo != null) {
            boolean hasPushState = (alarmSetInfo.iNotifyType_1 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && appPushKey
                    .equals(alarmSetInfo.sNotifyParam_1))
                    || (alarmSetInfo.iNotifyType_2 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && appPushKey
                    .equals(alarmSetInfo.sNotifyParam_2))
                    || (alarmSetInfo.iNotifyType_3 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && appPushKey
                    .equals(alarmSetInfo.sNotifyParam_3))
                    || (alarmSetInfo.iNotifyType_4 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && appPushKey
                    .equals(alarmSetInfo.sNotifyParam_4))
                    || (alarmSetInfo.iNotifyType_5 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && appPushKey
                    .equals(alarmSetInfo.sNotifyParam_5))
                    || (alarmSetInfo.iNotifyType_6 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && appPushKey
                    .equals(alarmSetInfo.sNotifyParam_6));
            cbPush.setChecked(hasPushState);
        }
    }

    /**
     * Must run before the settings arrive, because the load callback uses cbPush and typeBoxes.
     * All type boxes and the push box share onCheckedChanged, while the all box uses
     * allCheckListener.
     */
    private void initCheckBoxes(){
        typesScrollView = findViewById(R.id.sv_types);
        blindType = findViewById(R.id.blind_type);
        lossType = findViewById(R.id.loss_type);
        motionType = findViewById(R.id.motion_type);
        cbPush = findViewById(R.id.cb_push);

        crossType = findViewById(R.id.cross_type);
        areaType = findViewById(R.id.area_type);
        inType = findViewById(R.id.in_type);
        outType = findViewById(R.id.out_type);
        forgetType = findViewById(R.id.foget_type);
        pickupType = findViewById(R.id.pickup_type);

        moveType = findViewById(R.id.move_type);
        faceType = findViewById(R.id.face_type);
        loiteringType = findViewById(R.id.loitering_type);
        parkingType = findViewById(R.id.parking_type);
        gatheringType = findViewById(R.id.gathering_type);

        cbPush.setOnCheckedChangeListener(this);
        blindType.setOnCheckedChangeListener(this);
        lossType.setOnCheckedChangeListener(this);
        motionType.setOnCheckedChangeListener(this);
        crossType.setOnCheckedChangeListener(this);
        areaType.setOnCheckedChangeListener(this);
        inType.setOnCheckedChangeListener(this);
        outType.setOnCheckedChangeListener(this);
        forgetType.setOnCheckedChangeListener(this);
        pickupType.setOnCheckedChangeListener(this);
        moveType.setOnCheckedChangeListener(this);
        faceType.setOnCheckedChangeListener(this);
        loiteringType.setOnCheckedChangeListener(this);
        parkingType.setOnCheckedChangeListener(this);
        gatheringType.setOnCheckedChangeListener(this);

        cbTypeAll.setOnCheckedChangeListener(allCheckListener);
        // The order here sets the index mapping to alarmTypeCodes: motion is 2, blind 3, loss 4,
        // and cross through gathering take 10 to 21, with 18 absent.
        typeBoxes = new CheckBox[] { motionType, blindType, lossType,
                crossType, areaType, inType, outType, forgetType, pickupType, moveType, faceType,
                loiteringType, parkingType, gatheringType};
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A false flag swallows exactly this one callback and then re-arms itself. It must
        // therefore be cleared immediately before the setChecked call it is meant to mute.
        if (!checkListenerEnabled) {
            checkListenerEnabled = true;
            return;
        }

        // Each type box adds or removes its own code by index. Example: ticking blindType adds
        // alarmTypeCodes[1], "3", and unticking it removes the first "3" in the list.
        if (buttonView == blindType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[1]);
            } else {
                selectedTypes.remove(alarmTypeCodes[1]);
            }
        } else if (buttonView == lossType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[2]);
            } else {
                selectedTypes.remove(alarmTypeCodes[2]);
            }
        } else if (buttonView == motionType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[0]);
            } else {
                selectedTypes.remove(alarmTypeCodes[0]);
            }
        } else if (buttonView == crossType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[3]);
            } else {
                selectedTypes.remove(alarmTypeCodes[3]);
            }
        } else if (buttonView == areaType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[4]);
            } else {
                selectedTypes.remove(alarmTypeCodes[4]);
            }
        } else if (buttonView == inType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[5]);
            } else {
                selectedTypes.remove(alarmTypeCodes[5]);
            }
        } else if (buttonView == outType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[6]);
            } else {
                selectedTypes.remove(alarmTypeCodes[6]);
            }
        } else if (buttonView == forgetType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[7]);
            } else {
                selectedTypes.remove(alarmTypeCodes[7]);
            }
        } else if (buttonView == pickupType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[8]);
            } else {
                selectedTypes.remove(alarmTypeCodes[8]);
            }
        } else if (buttonView == moveType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[9]);
            } else {
                selectedTypes.remove(alarmTypeCodes[9]);
            }
        } else if (buttonView == faceType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[10]);
            } else {
                selectedTypes.remove(alarmTypeCodes[10]);
            }
        } else if (buttonView == loiteringType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[11]);
            } else {
                selectedTypes.remove(alarmTypeCodes[11]);
            }
        } else if (buttonView == parkingType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[12]);
            } else {
                selectedTypes.remove(alarmTypeCodes[12]);
            }
        } else if (buttonView == gatheringType) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypeCodes[13]);
            } else {
                selectedTypes.remove(alarmTypeCodes[13]);
            }
        } else if (buttonView == cbPush) {
            // The push box changes only notifyState, never selectedTypes.
            changed = true;
            notifyState = -1;
            if (isChecked) {
                notifyState = 1;
            } else if(!isChecked) {
                notifyState = 0;
            }
        }

        // After any toggle the all box is resynced without firing allCheckListener, which would
        // otherwise reset every type box.
        cbTypeAll.setOnCheckedChangeListener(null);
        cbTypeAll.setChecked(isAllTypesChecked());
        cbTypeAll.setOnCheckedChangeListener(allCheckListener);
    }

    /**
     * Builds the comma list from the sorted codes, parses it back to ints and sends it together
     * with the notify flag. The sort compares strings, so ["2","10","3"] becomes "10,2,3" and
     * numArray becomes [10,2,3].
     */
    public void saveSettings() {
        typesBuffer.delete(0, typesBuffer.length());

        Collections.sort(selectedTypes);
        for (String typeCode : selectedTypes) {
            appendType(typeCode);
        }

        // Push on sends 1; push off, or settings never loaded (-1), sends 2.
        int notify = 2;
        if (1 == notifyState) {
            notify = 1;
        }

        // With nothing selected the buffer is empty, so split returns one empty string. That
        // string is skipped, and numArray ends up as a single element left at 0.
        String[] array = typesBuffer.toString().split(",");
        int[] numArray = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            String number = array[i];
            if (number.equals("")) {
                continue;
            }
            numArray[i] = Integer.parseInt(number);
        }
        // Shows a success or failure toast. Because changed stays true, later taps on save send
        // the request again.
        AlarmManager.getInstance().updateAlarmSettings(deviceId, notify, numArray, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                AlarmSettingDetailActivity.this.showToast(R.string.operation_success);
            }

            @Override
            public void onFailure(Object error) {
                super.onFailure(error);
                AlarmSettingDetailActivity.this.showToast(R.string.operation_fail);
            }
        });
    }

    /**
     * Puts a comma before every code except the first, giving "10,2" rather than ",10,2".
     */
    private void appendType(String code) {
        if (typesBuffer.length() > 0) {
            typesBuffer.append(",").append(code);
        } else {
            typesBuffer.append(code);
        }
    }

    /**
     * Listener for the all box. It is detached whenever code sets that box, so only a user tap
     * reaches setAllChecked.
     */
    private CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setAllChecked(isChecked);
        }
    };

    /**
     * Each setChecked that actually changes a box fires onCheckedChanged, which updates
     * selectedTypes and resyncs the all box. Boxes already in the target state fire nothing.
     */
    private void setAllChecked(boolean checked) {
        for (CheckBox typeBox : typeBoxes) {
            typeBox.setChecked(checked);
        }
    }

    private boolean isAllTypesChecked() {
        // True when the number of selected codes equals fourteen; the check counts entries rather
        // than comparing the codes themselves.
        return selectedTypes.size() == alarmTypeCodes.length;
    }

    private boolean containsType(final String[] codes, final String code) {
        // Returns false for a null or empty array or an empty code. Otherwise it does a linear
        // search using equals.
        if (codes == null || codes.length <= 0 || TextUtils.isEmpty(code)) {
            return false;
        }
        for (String c : codes) {
            if (code.equals(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The presenter's constructor is protected, so the screen creates it as an anonymous subclass.
     */
    public AlarmSettingPresenter getAlarmPresenter() {
        return new AlarmSettingPresenter() {};
    }
}
