/*
 * Lets the user pick devices, a file or alarm type, and a start and end time for a search, then
 * hands them back to the caller through setResult. initData reads the intent, or the saved state,
 * to choose between two modes. Alarm mode shows a group of alarm-type boxes, and video mode shows
 * four file-type boxes. In each mode the boxes act as a radio group through uncheckOthers and
 * write a numeric fileType. The channel choice goes out to DevicesListActivity and comes back in
 * onActivityResult. The date and time pickers edit whichever time label is active, and
 * onPickerScrollEnd keeps the start before the end and no more than three days from it, copying
 * both into AppState2 so that showDefaultTimes can reuse them on a later opening.
 */
package com.taltalia.eye.device.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.util.DateUtil;
import com.taltalia.eye.publico.widget.picker.DatePicker;
import com.taltalia.eye.publico.widget.picker.NumberPicker;
import com.taltalia.eye.publico.widget.picker.TimePicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SelectAlarmChannelActivity extends TitlebarBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NumberPicker.OnScrollListener {

    /**
     * Tag for the DevicesListActivity request; onActivityResult handles only results that carry
     * this code.
     */
    private final int requestCode = 291;
    private Button playbackButton;
    private Calendar calendar;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private RelativeLayout channelLayout;
    private RelativeLayout channelTypeLayout;
    private TextView startTimeView;
    private TextView endTimeView;
    private String highlightColor = "#FB6A0D";
    /**
     * fromAlarm selects the alarm-search layout and the 202 result code; fromPlayback is only
     * forwarded to DevicesListActivity.
     */
    private boolean fromAlarm = false, fromPlayback = false;
    private TextView channelNameView;
    private TextView typeNameView;
    private TextView whichView;
    private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    public enum TimeEditTarget {
        START, END, NONE
    }
    /**
     * Tells onPickerScrollEnd which time label the pickers write to; NONE means neither label is
     * being edited, and clicking the active label again returns to it.
     */
    private TimeEditTarget timeEditTarget;
    private RelativeLayout pickerLayout;
    private LinearLayout typesLayout;
    private LinearLayout alarmTypesLayout;
    private CheckBox cbVideo;
    private CheckBox cbType1;
    private CheckBox cbType2;
    private CheckBox cbType3;
    private CheckBox cbAll;
    private CheckBox cbMotion;
    private CheckBox cbBlind;
    private CheckBox cbLoss;
    private CheckBox cbCross;
    private CheckBox cbArea;
    private CheckBox cbIn;
    private CheckBox cbOut;
    private CheckBox cbForget;
    private CheckBox cbPickup;
    private CheckBox cbMove;
    private CheckBox cbFace;
    private CheckBox cbLoitering;
    private CheckBox cbParking;
    private CheckBox cbGathering;
    /**
     * The devices that toPlayback returns, filled from the intent's selectDevs map or replaced in
     * onActivityResult; toPlayback will not finish while this list is empty.
     */
    private List<DeviceInfo> selectedDeviceList = new ArrayList<>();
    /**
     * The exclusive group that uncheckOthers walks: in alarm mode cbAll plus the alarm-type boxes,
     * otherwise the four file-type boxes.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Numeric type code sent back as fileType; it is set only from the intent and from the
     * checkbox handlers.
     */
    private int fileType;
    /**
     * The selection received as the selectDevs extra, which openDeviceList forwards unchanged to
     * DevicesListActivity.
     */
    HashMap<Integer, DeviceInfo> deviceMap;
    @BindView(R.id.alarm_ll_smart_alarms) public LinearLayout llSmartAlarms;

    private ChoiceMode choiceMode;
    private ImageView leftIndicator;
    private ImageView rightIndicator;
    private boolean picMode = false;// 是否是抓拍模式

    /**
     * showTimePicker raises both flags. onPickerScrollEnd clears ignoreDateChange on its first
     * call and ignoreTimeChange on its second, returning early each time, so only the third and
     * later calls after the picker opens update the times.
     */
    public boolean ignoreDateChange = false;
    public boolean ignoreTimeChange = false;

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_alarm_channel;
    }

    @Override
    public Presenter createPresenter() {
        return null;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void releasePresenter() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initViews must run first, because it creates calendar and the labels that
        // showDefaultTimes writes to, and the channel views used below.
        initViews();
        showDefaultTimes();
        // With a saved state the intent is not read, so fileType keeps its default of 0 and the
        // device list starts empty.
        if (savedInstanceState != null) {
            LogUtil.log("savedInstanceState!=null");
            fromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
            choiceMode = (ChoiceMode) savedInstanceState.getSerializable("choiceMode");
        } else {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                LogUtil.log("intent!=null");
                choiceMode = (ChoiceMode) intent.getExtras().get("choiceMode");
                fromAlarm = intent.getBooleanExtra("isFromAlarm", false);
                fromPlayback = intent.getBooleanExtra("isFromPlayback", false);
                // 0xff is the fallback when the caller sends no fileType; in video mode it checks
                // cbVideo below.
                fileType = intent.getIntExtra("fileType", 0xff);
                // In alarm mode the list is not preloaded from the intent, so toPlayback needs a
                // choice made through openDeviceList first.
                if (!fromAlarm) {
                    loadSelectedDevices(choiceMode, intent);
                }
                picMode = intent.getBooleanExtra("isPicMode", false);
                // Hides the whole type row, so neither type panel can be opened from it.
                if (picMode) {
                    channelTypeLayout.setVisibility(View.GONE);
                }
            } else {
                LogUtil.log("savedInstanceState==null&&intent==null");
            }
        }

        // Each mode looks up only its own views and leaves the other mode's checkboxes and layout
        // null, which is why showTimePicker, showTypePanel and onClick check fromAlarm before
        // touching a types layout.
        if (fromAlarm) {
            setTitle(getString(R.string.search_alarminfo));
            alarmTypesLayout = findViewById(R.id.ll_alarm_types);
            //显示智能监控控件
            llSmartAlarms.setVisibility(View.VISIBLE);
            cbAll = findViewById(R.id.cb_all);
            cbAll.setOnCheckedChangeListener(this);
            // Checking cbAll fires onCheckedChanged at once, which sets fileType to 0 and fills
            // the type label, replacing any fileType read from the intent. checkBoxes is still
            // empty at this point, so nothing is unchecked.
            cbAll.setChecked(true);
            cbMotion = findViewById(R.id.cb_motion);
            cbBlind = findViewById(R.id.cb_blind);
            cbLoss = findViewById(R.id.cb_loss);
            cbCross = findViewById(R.id.cb_cross);
            cbArea = findViewById(R.id.cb_area);
            cbIn = findViewById(R.id.cb_in);
            cbOut = findViewById(R.id.cb_out);
            cbForget = findViewById(R.id.cb_foget);
            cbPickup = findViewById(R.id.cb_pickup);
            cbMove = findViewById(R.id.cb_move);
            cbFace = findViewById(R.id.cb_face);
            cbLoitering = findViewById(R.id.cb_loitering);
            cbParking = findViewById(R.id.cb_parking);
            cbGathering = findViewById(R.id.cb_gathering);

            cbMotion.setOnCheckedChangeListener(this);
            cbBlind.setOnCheckedChangeListener(this);
            cbLoss.setOnCheckedChangeListener(this);
            cbCross.setOnCheckedChangeListener(this);
            cbArea.setOnCheckedChangeListener(this);
            cbIn.setOnCheckedChangeListener(this);
            cbOut.setOnCheckedChangeListener(this);
            cbForget.setOnCheckedChangeListener(this);
            cbPickup.setOnCheckedChangeListener(this);
            cbMove.setOnCheckedChangeListener(this);
            cbFace.setOnCheckedChangeListener(this);
            cbLoitering.setOnCheckedChangeListener(this);
            cbParking.setOnCheckedChangeListener(this);
            cbGathering.setOnCheckedChangeListener(this);

            // cbAll is part of the group, so choosing a specific alarm type clears it and choosing
            // cbAll clears the rest.
            checkBoxes.add(cbAll);
            checkBoxes.add(cbMotion);
            checkBoxes.add(cbBlind);
            checkBoxes.add(cbLoss);
            checkBoxes.add(cbCross);
            checkBoxes.add(cbArea);
            checkBoxes.add(cbIn);
            checkBoxes.add(cbOut);
            checkBoxes.add(cbForget);
            checkBoxes.add(cbPickup);
            checkBoxes.add(cbMove);
            checkBoxes.add(cbFace);
            checkBoxes.add(cbLoitering);
            checkBoxes.add(cbParking);
            checkBoxes.add(cbGathering);

            playbackButton.setText(getString(R.string.search_video));
        } else {
            setTitle(getString(R.string.search_video));
            typesLayout = findViewById(R.id.ll_types);

            cbVideo = findViewById(R.id.cb_video);
            cbVideo.setOnCheckedChangeListener(this);
            cbType1 = findViewById(R.id.cb_type1);
            cbType2 = findViewById(R.id.cb_type2);
            cbType3 = findViewById(R.id.cb_type3);
            cbType1.setOnCheckedChangeListener(this);
            cbType2.setOnCheckedChangeListener(this);
            cbType3.setOnCheckedChangeListener(this);
            checkBoxes.add(cbType1);
            checkBoxes.add(cbType2);
            checkBoxes.add(cbType3);
            checkBoxes.add(cbVideo);
            // Checking a box fires onCheckedChanged, which writes the label and the same fileType
            // again. For example, fileType 4 checks cbType2, and its handler sets fileType back to
            // 4. Any other value checks no box and leaves the label as the layout has it.
            switch (fileType) {
                case 0xff:
                    cbVideo.setChecked(true);
                    break;
                case 1:
                    cbType1.setChecked(true);
                    break;
                case 4:
                    cbType2.setChecked(true);
                    break;
                case 2:
                    cbType3.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        // Start with no time label selected.
        timeEditTarget = TimeEditTarget.NONE;
    }

    /**
     * Copies the values of the selectDevs map into selectedDeviceList and labels the channel row
     * with the first device's name, adding "..." when there are several. HashMap iteration order
     * decides which device comes first, and an empty map leaves the label unchanged.
     */
    private void loadSelectedDevices(ChoiceMode choiceMode, Intent intent) {
        deviceMap = (HashMap<Integer, DeviceInfo>) intent.getSerializableExtra("selectDevs");
        Collection<DeviceInfo> devCol = deviceMap.values();
        Log.i("devs", "" + devCol.size());
        for (DeviceInfo info : devCol) {
            selectedDeviceList.add(info);
        }
        if (selectedDeviceList.size() > 1) {
            Log.i("name1", selectedDeviceList.get(0).getDevicename());
            channelNameView.setText(selectedDeviceList.get(0).getDevicename() + "...");
        } else if (selectedDeviceList.size() == 1) {
            Log.i("name2", selectedDeviceList.get(0).getDevicename());
            channelNameView.setText(selectedDeviceList.get(0).getDevicename());
            LogUtil.log("device list size=" + selectedDeviceList.size());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
        choiceMode = (ChoiceMode) savedInstanceState.getSerializable("choiceMode");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFromAlarm", fromAlarm);
        outState.putSerializable("choiceMode", choiceMode);
    }

    /**
     * Stores the mode so that toPlayback can choose its result code, then opens
     * DevicesListActivity with the current map; the answer arrives in onActivityResult under
     * requestCode.
     */
    public void openDeviceList(ChoiceMode choiceMode) {
        this.choiceMode = choiceMode;
        Intent intent = new Intent(SelectAlarmChannelActivity.this, DevicesListActivity.class);
        intent.putExtra("choiceMode", choiceMode);
        intent.putExtra("isFromPlayback", fromPlayback);
        intent.putExtra("isFromAlarm", fromAlarm);
        intent.putExtra("selectDevs", deviceMap);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Prefers the times AppState2 kept from an earlier search; otherwise the end is now and the
     * start is three days earlier. Subtracting from Calendar.DATE is lenient, so day 2 minus 3
     * rolls back into the previous month. This leaves calendar shifted, and showTimePicker later
     * overwrites it.
     */
    private void showDefaultTimes() {
        if (!TextUtils.isEmpty(AppState2.searchEndTime)) {
            endTimeView.setText(AppState2.searchEndTime);
        } else {
            endTimeView.setText(DateUtil.formatDate(calendar.getTime()));
        }
        if (!TextUtils.isEmpty(AppState2.searchStartTime)) {
            startTimeView.setText(AppState2.searchStartTime);
        } else {
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 3);
            startTimeView.setText(DateUtil.formatDate(calendar.getTime()));
        }
    }

    /**
     * Finds every view the rest of the activity uses and creates calendar; it must run before
     * showDefaultTimes and before any picker callback.
     */
    private void initViews() {
        playbackButton = findViewById(R.id.to_playback);
        playbackButton.setOnClickListener(this);
        calendar = Calendar.getInstance();
        datePicker = findViewById(R.id.datePicker);
        timePicker = findViewById(R.id.timePicker);

        datePicker.setOnScrollListener(this);
        timePicker.setOnScrollListener(this);

        channelLayout = findViewById(R.id.rl_channel);
        channelLayout.setOnClickListener(this);
        channelTypeLayout = findViewById(R.id.rl_channel_type);
        channelTypeLayout.setOnClickListener(this);
        pickerLayout = findViewById(R.id.rl_picker);
        whichView = findViewById(R.id.tvWhich);
        startTimeView = findViewById(R.id.rb_starttime);
        endTimeView = findViewById(R.id.rb_endtime);
        leftIndicator = findViewById(R.id.iv_left_indicator);
        rightIndicator = findViewById(R.id.iv_right_indicator);

        // Clicking the active label again closes the picker; clicking the other label switches the
        // target and reloads the pickers from that label's text.
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeEditTarget != TimeEditTarget.START) {
                    timeEditTarget = TimeEditTarget.START;
                    whichView.setText(getString(R.string.str_start_time));
                    startTimeView.setTextColor(getResources().getColor(R.color.text_color_press));
                    endTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
                    leftIndicator.setVisibility(View.VISIBLE);
                    rightIndicator.setVisibility(View.GONE);
                    // The pickers start from the label's current text, which DateUtil.parseDate
                    // must be able to read.
                    showTimePicker(getViewText(startTimeView));
                } else {
                    resetTimeSelection();
                }
            }
        });
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeEditTarget != TimeEditTarget.END) {
                    timeEditTarget = TimeEditTarget.END;
                    whichView.setText(getString(R.string.str_end_time));
                    showTimePicker(getViewText(endTimeView));
                    endTimeView.setTextColor(getResources().getColor(R.color.text_color_press));
                    startTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
                    rightIndicator.setVisibility(View.VISIBLE);
                    leftIndicator.setVisibility(View.GONE);
                } else {
                    resetTimeSelection();
                }
            }
        });
        channelNameView = findViewById(R.id.tv_channel_name);
        typeNameView = findViewById(R.id.tv_type_name);
    }

    /**
     * Returns to the idle state: no target, the picker hidden, both labels in the plain colour and
     * no indicator shown.
     */
    private void resetTimeSelection() {
        timeEditTarget = TimeEditTarget.NONE;
        pickerLayout.setVisibility(View.GONE);
        startTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
        endTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
        leftIndicator.setVisibility(View.GONE);
        rightIndicator.setVisibility(View.GONE);
    }

    /**
     * Raises both ignore flags before loading the pickers, hides the type panel of the current
     * mode, and points calendar at the parsed time.
     */
    public void showTimePicker(String time) {
        ignoreDateChange = true;
        ignoreTimeChange = true;
        pickerLayout.setVisibility(View.VISIBLE);
        if (fromAlarm) {
            alarmTypesLayout.setVisibility(View.GONE);
        } else {
            typesLayout.setVisibility(View.GONE);
        }
        Date date = DateUtil.parseDate(time);
        // calendar is shared with onPickerChanged and onPickerScrollEnd, so setting it here also
        // resets the value they start from.
        calendar.setTime(date);
        datePicker.setCalendar(calendar);
        timePicker.setCalendar(calendar);
    }

    /**
     * Shows the type panel of the current mode and closes any open time edit, so only one of the
     * two panels stays open.
     */
    public void showTypePanel() {
        if (fromAlarm) {
            alarmTypesLayout.setVisibility(View.VISIBLE);
        } else {
            typesLayout.setVisibility(View.VISIBLE);
        }
        pickerLayout.setVisibility(View.GONE);
        resetTimeSelection();
    }

    @Override
    public void onClick(View view) {
        // rl_channel opens the device list, rl_channel_type toggles the type panel, and
        // to_playback returns the search.
        switch (view.getId()) {
            case R.id.rl_channel:
                openDeviceList(choiceMode);
                break;
            case R.id.rl_channel_type:
                if (fromAlarm) {
                    // isShown works as a toggle: a visible panel is hidden, otherwise
                    // showTypePanel opens it and closes the picker.
                    if (alarmTypesLayout.isShown()) {
                        alarmTypesLayout.setVisibility(View.GONE);
                    } else {
                        showTypePanel();
                    }
                } else {
                    if (typesLayout.isShown()) {
                        typesLayout.setVisibility(View.GONE);
                    } else {
                        showTypePanel();
                    }
                }
                break;
            case R.id.to_playback:
                toPlayback();
                break;
            default:
                break;
        }
    }

    /**
     * Packs the devices, fileType and the two label texts into the result, then finishes. The
     * result code tells the caller the mode: 202 for alarm search, 201 for single choice, 200 for
     * multiple choice, and 0 when choiceMode is neither.
     */
    public void toPlayback() {
        int resultCode = 0;
        // Without a device, a toast appears and the activity stays open.
        if (selectedDeviceList.size() <= 0) {
            showToast(R.string.select_chanel);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedDevices", (Serializable) selectedDeviceList);
        bundle.putInt("fileType", fileType);
        bundle.putString("startTime", getViewText(startTimeView));
        bundle.putString("endTime", getViewText(endTimeView));
        intent.putExtras(bundle);
        if (fromAlarm) {
            resultCode = 202;
        } else {
            if (choiceMode == ChoiceMode.SINGLE) {
                resultCode = 201;
            } else if (choiceMode == ChoiceMode.MULTIPLE) {
                resultCode = 200;
            }
        }
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (fromAlarm) {
            switch (buttonView.getId()) {
                case R.id.cb_all:
                    if (isChecked) {
                        uncheckOthers(cbAll);
                        typeNameView.setText(getViewText(cbAll));
                        // In alarm mode the codes run 0, 2 to 4, 10 to 17 and 19 to 21 in box
                        // order; each is a fixed literal, not derived from the box.
                        fileType = 0;
                    }
                    break;
                case R.id.cb_motion:
                    if (isChecked) {
                        uncheckOthers(cbMotion);
                        typeNameView.setText(getViewText(cbMotion));
                        fileType = 2;
                    }
                    break;
                case R.id.cb_blind:
                    if (isChecked) {
                        uncheckOthers(cbBlind);
                        typeNameView.setText(getViewText(cbBlind));
                        fileType = 3;
                    }
                    break;
                case R.id.cb_loss:
                    if (isChecked) {
                        uncheckOthers(cbLoss);
                        typeNameView.setText(getViewText(cbLoss));
                        fileType = 4;
                    }
                    break;
                case R.id.cb_cross:
                    if (isChecked) {
                        uncheckOthers(cbCross);
                        typeNameView.setText(getViewText(cbCross));
                        fileType = 10;
                    }
                    break;
                case R.id.cb_area:
                    if (isChecked) {
                        uncheckOthers(cbArea);
                        typeNameView.setText(getViewText(cbArea));
                        fileType = 11;
                    }
                    break;
                case R.id.cb_in:
                    if (isChecked) {
                        uncheckOthers(cbIn);
                        typeNameView.setText(getViewText(cbIn));
                        fileType = 12;
                    }
                    break;
                case R.id.cb_out:
                    if (isChecked) {
                        uncheckOthers(cbOut);
                        typeNameView.setText(getViewText(cbOut));
                        fileType = 13;
                    }
                    break;
                case R.id.cb_foget:
                    if (isChecked) {
                        uncheckOthers(cbForget);
                        typeNameView.setText(getViewText(cbForget));
                        fileType = 14;
                    }
                    break;
                case R.id.cb_pickup:
                    if (isChecked) {
                        uncheckOthers(cbPickup);
                        typeNameView.setText(getViewText(cbPickup));
                        fileType = 15;
                    }
                    break;
                case R.id.cb_move:
                    if (isChecked) {
                        uncheckOthers(cbMove);
                        typeNameView.setText(getViewText(cbMove));
                        fileType = 16;
                    }
                    break;
                case R.id.cb_face:
                    if (isChecked) {
                        uncheckOthers(cbFace);
                        typeNameView.setText(getViewText(cbFace));
                        fileType = 17;
                    }
                    break;
                case R.id.cb_loitering:
                    if (isChecked) {
                        uncheckOthers(cbLoitering);
                        typeNameView.setText(getViewText(cbLoitering));
                        fileType = 19;
                    }
                    break;
                case R.id.cb_parking:
                    if (isChecked) {
                        uncheckOthers(cbParking);
                        typeNameView.setText(getViewText(cbParking));
                        fileType = 20;
                    }
                    break;
                case R.id.cb_gathering:
                    if (isChecked) {
                        uncheckOthers(cbGathering);
                        typeNameView.setText(getViewText(cbGathering));
                        fileType = 21;
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (buttonView.getId()) {
                case R.id.cb_video:
                    if (isChecked) {
                        uncheckOthers(cbVideo);
                        typeNameView.setText(getViewText(cbVideo));
                        // These video-mode codes match the switch in initData, so a fileType sent
                        // in the intent selects the box that would produce it.
                        fileType = 0xff;
                    }
                    break;
                case R.id.cb_type1:
                    if (isChecked) {
                        uncheckOthers(cbType1);
                        typeNameView.setText(getViewText(cbType1));
                        fileType = 1;
                    }
                    break;
                case R.id.cb_type2:
                    if (isChecked) {
                        uncheckOthers(cbType2);
                        typeNameView.setText(getViewText(cbType2));
                        fileType = 4;
                    }
                    break;
                case R.id.cb_type3:
                    if (isChecked) {
                        uncheckOthers(cbType3);
                        typeNameView.setText(getViewText(cbType3));
                        fileType = 2;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unchecks every box in checkBoxes except current; each uncheck re-enters onCheckedChanged
     * with isChecked false, which does nothing.
     */
    private void uncheckOthers(CheckBox current) {
        for (CheckBox cb : checkBoxes) {
            if (current != cb)
                cb.setChecked(false);
        }
    }

    @Override
    public void onPickerChanged(NumberPicker picker, int newVal) {
        if (R.id.time_hours == picker.getId()) {
            if (newVal == 0) {
                calendar.set(Calendar.DATE, datePicker.getDay() + 1);
                datePicker.setCalendar(calendar);
            } else {
                calendar.set(Calendar.DATE, datePicker.getDay() - 1);
                datePicker.setCalendar(calendar);
            }
        }
    }

    @Override
    public void onPickerScrollEnd() {
        if (ignoreDateChange) {
            ignoreDateChange = false;
            return;
        }
        if (ignoreTimeChange) {
            ignoreTimeChange = false;
            return;
        }
        // The month goes straight into Calendar.MONTH, so datePicker.getMonth must return
        // Calendar's zero-based month.
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DATE, datePicker.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
        calendar.set(Calendar.MINUTE, timePicker.getMinute());
        Date newDate = calendar.getTime();
        if (timeEditTarget == TimeEditTarget.START) {
            LogUtil.log("tvStartTime");
            String newTime = DateUtil.formatDate(calendar.getTime());
            startTimeView.setText(newTime);
            // Saved at once so that showDefaultTimes restores it the next time the screen opens.
            AppState2.searchStartTime = newTime;
            Long endTime = parseTimeMillis(getViewText(endTimeView));
            Long startTime = newDate.getTime();
            // A start at or after the end pushes the end to one minute past the start; Calendar is
            // lenient, so minute 59 plus one becomes minute 0 of the next hour.
            if (startTime >= endTime) {
                calendar.set(Calendar.MINUTE, timePicker.getMinute() + 1);
                newTime = DateUtil.formatDate(calendar.getTime());
                endTimeView.setText(newTime);
                AppState2.searchEndTime = newTime;
            } else {
                // 259200000 ms is 3 × 24 × 3600 × 1000, or three days. For example, a start of day
                // 1 10:00 against an end of day 5 10:00 is four days apart, so the end becomes day
                // 4 10:00.
                Long result = endTime - startTime;
                // more than three days apart
                if (result > 259200000L) {
                    // The new end keeps the start's time of day and adds three to its day of
                    // month, rolling into the next month when needed.
                    Calendar rightCal = Calendar.getInstance();
                    rightCal.setTime(newDate);
                    rightCal.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3);
                    newTime = DateUtil.formatDate(rightCal.getTime());
                    endTimeView.setText(newTime);
                    AppState2.searchEndTime = newTime;
                }
            }
        } else if (timeEditTarget == TimeEditTarget.END) {
            LogUtil.log("tvEndTime");
            String newTime = DateUtil.formatDate(calendar.getTime());
            endTimeView.setText(newTime);
            AppState2.searchEndTime = newTime;
            Long startTime = parseTimeMillis(getViewText(startTimeView));
            Long endTime = newDate.getTime();
            LogUtil.log("endTime date = " + newDate.toLocaleString());
            // An end at or before the start pulls the start to one minute before the end; minute 0
            // minus one becomes minute 59 of the previous hour.
            if (endTime <= startTime) {
                calendar.set(Calendar.MINUTE, timePicker.getMinute() - 1);
                newTime = DateUtil.formatDate(calendar.getTime());
                startTimeView.setText(newTime);
                AppState2.searchStartTime = newTime;
            } else {
                // The same three-day limit from the other side: an end of day 5 10:00 against a
                // start of day 1 10:00 moves the start to day 2 10:00.
                Long result = endTime - startTime;
                // more than three days apart
                if (result > 259200000L) {
                    Calendar leftCal = Calendar.getInstance();
                    leftCal.setTime(newDate);
                    leftCal.set(Calendar.DATE, calendar.get(Calendar.DATE) - 3);
                    newTime = DateUtil.formatDate(leftCal.getTime());
                    startTimeView.setText(newTime);
                    AppState2.searchStartTime = newTime;
                }
            }
        }
    }

    /**
     * Parses a label's text with DateUtil.parseDate and returns epoch milliseconds, for comparing
     * the two ends of the range.
     */
    private Long parseTimeMillis(String time) {
        Date date = DateUtil.parseDate(time);
        LogUtil.log("date = " + date.toLocaleString());
        return date.getTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (resultCode == 200) {
                if (data != null) {
                    // clear runs on the old list before the field is pointed at the returned list.
                    selectedDeviceList.clear();
                    selectedDeviceList = (List<DeviceInfo>) data.getSerializableExtra("selectedDevices");
                    if (selectedDeviceList.size() > 1) {
                        channelNameView.setText(selectedDeviceList.get(0).getDevicename() + "...");
                    } else if (selectedDeviceList.size() > 0) {
                        channelNameView.setText(selectedDeviceList.get(0).getDevicename());
                    }
                    LogUtil.log("device list size=" + selectedDeviceList.size());
                }
            } else if (resultCode == 201) {
                selectedDeviceList.clear();
                // Element 0 of the returned list becomes the single chosen device.
                DeviceInfo deviceInfo = ((List<DeviceInfo>) data.getSerializableExtra("selectedDevices")).get(0);
                channelNameView.setText(deviceInfo.getDevicename());
                selectedDeviceList.add(deviceInfo);
            }
        }
    }

}
