/*
 * Lets the user pick channels, a search type and a start/end time window, then hands them back to
 * the calling screen as an activity result. initData reads the saved state or the launch intent
 * for the choice mode, the alarm, playback and picture flags, a SearchParam and the preselected
 * devices, and then wires one of two checkbox groups depending on the alarm flag. Start and end
 * times come either from a TimePickerView dialog (onDateSelected) or from date and number picker
 * wheels (onPickerScrollEnd); both paths keep the end after the start and the span within three
 * days, and both write their results into the two time labels. Channel choice goes through
 * SelectChannelActivity, whose result replaces selectedChannels, and submitSearch packs channels,
 * searchType and the label texts into the result. The window itself takes half the screen, and
 * those proportions also size the search-type dialog.
 */
package com.taltalia.eye.device.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.DateUtil;
import com.qing.mvpart.util.DeviceUtil;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.device.contract.ChannelContract;
import com.taltalia.eye.device.model.ChannelTypeModel;
import com.taltalia.eye.device.presenter.ChannelListPresenter;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.model.SearchParam;
import com.taltalia.eye.publico.model.TimedRecord;
import com.taltalia.eye.publico.util.LanguageUtil;
import com.taltalia.eye.publico.util.TimeUtil;
import com.taltalia.eye.publico.widget.picker.DatePicker;
import com.taltalia.eye.publico.widget.picker.NumberPicker;
import com.taltalia.eye.publico.widget.picker.TimePicker;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.base.TBaseAdapter;
import com.timmy.tdialog.list.TListDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPlaybackChannelActivity extends BaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ChannelContract.ChannelView, NumberPicker.OnScrollListener {

    /**
     * Records which label the next picker result belongs to; the start and end rows set START or
     * END just before opening the picker, and NONE means a result changes no time.
     */
    public enum TimeSelectMode{
        START,
        END,
        NONE;
    }
    @BindView(R.id.device_rl_select_channels) RelativeLayout rlSelectChannels;
    @BindView(R.id.device_tv_select_channels) TextView tvChannelName;
    @BindView(R.id.device_rl_start_time) RelativeLayout rlStartTime;
    @BindView(R.id.device_tv_start_time) TextView tvStartTime;
    @BindView(R.id.device_rl_end_time) RelativeLayout rlEndTime;
    @BindView(R.id.device_tv_end_time) TextView tvEndTime;
    @BindView(R.id.rl_channel_type) RelativeLayout rlSearchType;
    @BindView(R.id.tv_type_name) TextView tvSearchType;
    @BindView(R.id.to_playback) Button btSearch;

    /**
     * Keyed by list position (0..n-1) when sent to the channel selector, so its values can be
     * turned back into the ordered selectedChannels list.
     */
    HashMap<Integer, DeviceInfo> selectedDevices = new HashMap<>();

    private TimeSelectMode timeSelectMode;
    private ImageView ivStartSelected;
    private ImageView ivEndSelected;
    private Button btnSearchVideo;
    private TimePickerView pickerView;
    private Calendar calendar;
    private Date startDate;
    private Date endDate;
    private RelativeLayout rlTimePanel;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private LinearLayout llTypePanel, llTypePanelAlarm;
    private TextView tvAlarmType;
    private CheckBox cbAll, cbMotion, cbBlind, cbLoss, cbCross, cbArea, cbIn, cbOut, cbForget, cbPickup, cbMove,
            cbFace, cbLoitering, cbParking, cbGathering;
    /**
     * Holds the numeric type code sent back as "fileType"; the codes come from the SearchParam,
     * the type dialog items or the alarm checkboxes.
     */
    private int searchType;
    private CheckBox cbVideo, cbType1, cbType2, cbType3;
    private SearchParam searchParam;

    private ChoiceMode choiceMode;
    private boolean isFromAlarm = false;
    private boolean isFromPlayback = false;
    private boolean isPicMode = false;
    /**
     * Request code matched in onActivityResult to recognise replies from SelectChannelActivity.
     */
    private final int REQUEST_CODE_SELECT_CHANNEL = 291;
    private TListDialog listDialog;
    private String highlightColor = "#FB6A0D";
    private TListDialog.Builder dialogBuilder;
    /**
     * Dialog size fractions set by updateWindowLayout, so the type dialog covers the same half of
     * the screen as this window.
     */
    private float widthAspect;
    private float heightAspect;
    private List<DeviceInfo> channels = new ArrayList<>();

    /**
     * When set, the next onPickerScrollEnd only clears the flag and returns, which lets code move
     * the wheels without treating the move as a user choice.
     */
    public boolean skipDateChange = false;
    public boolean skipTimeChange = false;
    /**
     * Channels that submitSearch returns; filled from the launch intent and replaced by results
     * from the channel selector.
     */
    private List<DeviceInfo> selectedChannels = new ArrayList<>();
    /**
     * Checkboxes of whichever group initData built, so uncheckOthers can keep them mutually
     * exclusive.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_select_playback_channel;
    }

    @Override
    public Presenter createPresenter() {
        // showChannelTypeDialog casts getPresenter() to ChannelListPresenter, so this must keep
        // returning that type.
        return createChannelPresenter();
    }

    public ChannelListPresenter createChannelPresenter() {
        return new ChannelListPresenter(new ChannelTypeModel(), this);
    }

    public void initViews() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isFromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
            choiceMode = (ChoiceMode) savedInstanceState.getSerializable("choiceMode");
        } else {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                choiceMode = (ChoiceMode) intent.getExtras().get("choiceMode");
                isFromAlarm = intent.getBooleanExtra("isFromAlarm", false);
                isFromPlayback = intent.getBooleanExtra("isFromPlayback", false);
                searchParam = (SearchParam) intent.getSerializableExtra("searchParam");
                // searchType and both dates are read here, before the checkbox setup, because the
                // switch further down picks the initially checked box from searchType.
                searchType = getSearchParam().getType();
                // A null date from either parse makes initDateRange fall back to the default
                // window.
                startDate = DateUtil.parseDate(getSearchParam().getStartTime());
                endDate = DateUtil.parseDate(getSearchParam().getEndTime());

                // Alarm launches skip the preselected-device list, so selectedChannels starts
                // empty and submitSearch asks for a channel until the selector returns one.
                if (!isFromAlarm) {
                    loadSelectedDevices(choiceMode, intent);
                }

                isPicMode = intent.getBooleanExtra("isPicMode", false);
                if (isPicMode) {
                    rlSearchType.setVisibility(View.GONE);
                }

            } else {
                LogUtil.debug("savedInstanceState==null&&intent==null");
            }
        }

        if (isFromAlarm) {
            tvAlarmType = findViewById(R.id.tv_type_name);
            btnSearchVideo = findViewById(R.id.to_playback);
            cbAll = findViewById(R.id.cb_all);
            // The listener is attached before setChecked(true), so onCheckedChanged fires at once:
            // the label shows cbAll's text and searchType becomes 0, replacing the value read from
            // SearchParam. checkBoxes is still empty at that moment, so uncheckOthers changes
            // nothing.
            cbAll.setOnCheckedChangeListener(this);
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

            btnSearchVideo.setText(getString(R.string.search_video));
        } else {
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

            // Picks the initially checked box from searchType: 4 checks cbType2, 1 checks cbType1,
            // 2 checks cbType3, and any other value checks cbVideo. In this group onCheckedChanged
            // does nothing, so these checks leave searchType unchanged.
            switch (searchType) {
                case 4:
                    cbType2.setChecked(true);
                    break;
                case 1:
                    cbType1.setChecked(true);
                    break;
                case 2:
                    cbType3.setChecked(true);
                    break;
                default:
                    cbVideo.setChecked(true);
                    break;
            }

        }

        // No picker result should land on either label until the user taps the start or end row.
        timeSelectMode = TimeSelectMode.NONE;
        updateSearchType(isFromAlarm, isPicMode, searchType);
        initDateRange();

    }

    private void initDateRange(){
        // A fresh Calendar at the current time; it is also reused later by the picker callbacks as
        // scratch state.
        calendar = Calendar.getInstance();
        if (startDate != null && endDate != null) {
            showEndTime(endDate);
            showStartTime(startDate);
        } else {
            endDate = calendar.getTime();
            showEndTime(endDate);

            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 3);
            startDate = calendar.getTime();
            showStartTime(startDate);
        }
    }

    @Override
    public void initPicker() {
        buildTimePicker();
    }

    public void buildTimePicker() {
        // Six suffix labels, one per wheel; Arabic and Persian use a different order from other
        // languages.
        String[] labels;
        if(LanguageUtil.isArabic()||LanguageUtil.isPersian()){
            labels = new String[]{""," -"," -",""," :"," :"};
        }else {
            labels = new String[]{"   -"," -",""," :"," :",""};
        }
        // Every confirmed date goes to onDateSelected, which routes it by timeSelectMode.
        pickerView = new  TimePickerView.Builder(this, new  TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date data, View v) {
                onDateSelected(data);
            }
        }).isCyclic(true)
                .setOutSideCancelable(true)
                .setLabel(labels[0],labels[1],labels[2],labels[3],labels[4],labels[5])
                .setType(new boolean[]{true, true, true, true, true, true})
                .build();
        // For every language except Chinese, the dialog's cancel and confirm buttons get fixed
        // texts chosen by language, with all-caps turned off.
        if (!LanguageUtil.isChinese()){
            Button btnCancel = (Button) pickerView.findViewById(R.id.btnCancel);
            Button btnSubmit = (Button) pickerView.findViewById(R.id.btnSubmit);
            btnCancel.setAllCaps(false);
            btnSubmit.setAllCaps(false);
            if (LanguageUtil.isTurkish()){
                btnCancel.setText("İptal");
                btnSubmit.setText("Onayla");
            } else if (LanguageUtil.isRussian()){
                btnCancel.setText("Отмена");
                btnSubmit.setText("Применить");
            } else {
                btnCancel.setText("Cancel");
                btnSubmit.setText("Confirm");
            }
        }
    }

    public void updateSearchType(boolean isFromAlarm, boolean isPicMode, int searchType) {
        // The alarm screen keeps its own label, set by onCheckedChanged, so this method leaves it
        // alone.
        if (isFromAlarm) {
            return;
        }

        if (isPicMode) {
            rlSearchType.setVisibility(View.GONE);
        } else {
            rlSearchType.setVisibility(View.VISIBLE);
            String searchTypeDesc = "";
            // Only codes 1, 2, 4 and 255 have a description; any other code, such as 0, leaves the
            // label empty.
            switch (searchType) {
                case 1:
                    searchTypeDesc = getString(R.string.channel_type1);
                    break;
                case 2:
                    searchTypeDesc = getString(R.string.alarmmanager_menu);
                    break;
                case 4:
                    searchTypeDesc = getString(R.string.channel_type2);
                    break;
                case 255:
                    searchTypeDesc = getString(R.string.str_all);
                    break;
            }

            tvSearchType.setText(searchTypeDesc);
        }
    }

    public void showChannelTypeDialog(boolean isAlarm, int selectedType) {
        // Portrait places the dialog at the bottom and landscape at the start edge, matching the
        // half of the screen chosen in updateWindowLayout.
        int gravity = DeviceUtil.isPortrait(this) ? Gravity.BOTTOM : Gravity.START;

        dialogBuilder = new TListDialog.Builder(getSupportFragmentManager())
                .setScreenWidthAspect(this, widthAspect)
                .setScreenHeightAspect(this, heightAspect)
                .setGravity(gravity)
                .setAdapter(new TBaseAdapter(R.layout.publico_list_item_type, ((ChannelListPresenter)getPresenter()).loadItems(isAlarm)) {
                    @Override
                    protected void onBind(BindViewHolder holder, int position, Object item) {
                        bindItem(holder, position, (TimedRecord) item);
                    }

                    protected void bindItem(BindViewHolder holder, int position, TimedRecord item) {
                        holder.setText(R.id.publico_tv_name, item.getName());

                        // The tick mark follows the current searchType field, so reopening the
                        // dialog marks the last choice.
                        boolean visible = item.getType() == searchType;
                        holder.setVisibility(R.id.publico_iv_select, visible ? View.VISIBLE : View.GONE);
                    }

                })
                .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener() {
                    @Override
                    public void onItemClick(BindViewHolder holder, int position, Object item, TDialog tDialog) {
                        handleItemClick(holder, position, (TimedRecord) item, tDialog);
                    }

                    public void handleItemClick(BindViewHolder holder, int position, TimedRecord item, TDialog tDialog) {
                        // The new code is stored before the label refresh. Both flags are passed
                        // as false, so the type row is made visible and relabelled even on the
                        // alarm or picture screens.
                        searchType = item.getType();
                        tDialog.dismiss();
                        updateSearchType(false, false, searchType);
                    }
                });

        listDialog = dialogBuilder.create();
        listDialog.show();
    }

    public void showStartTime(Date date) {
        tvStartTime.setText(DateUtil.formatDate(date));
    }

    public void showEndTime(Date date) {
        tvEndTime.setText(DateUtil.formatDate(date));
    }

    public void showTimePicker(Date date) {
        pickerView.setDate(DateUtil.toCalendar(date));
        pickerView.show();
    }

    private void loadSelectedDevices(ChoiceMode choiceMode, Intent intent) {
        // Precondition: the "selectDevs" extra must be present, because copying a null map into a
        // new HashMap throws NullPointerException.
        selectedDevices.clear();
        selectedDevices = new HashMap<>((Map<Integer, DeviceInfo>) intent.getSerializableExtra("selectDevs"));
        // Values are added in the map's iteration order, and the label shows the first device's
        // name, followed by "..." when more than one is selected.
        for (DeviceInfo dev : selectedDevices.values()) {
            selectedChannels.add(dev);
        }
        if (selectedChannels.size() > 1) {
            tvChannelName.setText(selectedChannels.get(0).getDevicename() + "...");
        } else if (selectedChannels.size() == 1) {
            tvChannelName.setText(selectedChannels.get(0).getDevicename());
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores only the two values written by onSaveInstanceState.
        isFromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
        choiceMode = (ChoiceMode) savedInstanceState.getSerializable("choiceMode");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFromAlarm", isFromAlarm);
        outState.putSerializable("choiceMode", choiceMode);
    }

    public void openChannelSelector(ChoiceMode choiceMode) {
        // Stored so a later submitSearch chooses its result code from the mode last used.
        this.choiceMode = choiceMode;
        Intent intent = new Intent(this, SelectChannelActivity.class);
        intent.putExtra("choiceMode", choiceMode);
        intent.putExtra("isFromPlayback", isFromPlayback);
        intent.putExtra("isFromAlarm", isFromAlarm);
        // The map is rebuilt from the current list so the selector sees exactly what this screen
        // holds, keyed 0..n-1.
        selectedDevices.clear();
        for (int i = 0; i < selectedChannels.size(); i++) selectedDevices.put(i, selectedChannels.get(i));
        intent.putExtra("selectDevs", selectedDevices);
        startActivityForResult(intent, REQUEST_CODE_SELECT_CHANNEL);
    }

    private void resetTimeSelection() {
        timeSelectMode = TimeSelectMode.NONE;
        // Hides the inline time panel and returns both labels and markers to their unselected
        // look.
        rlTimePanel.setVisibility(View.GONE);
        tvStartTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
        tvEndTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
        ivStartSelected.setVisibility(View.GONE);
        ivEndSelected.setVisibility(View.GONE);
    }

    public void showTypePanel() {
        // Opens the type panel that matches the current checkbox group and closes any time
        // selection that is in progress.
        if (isFromAlarm) {
            llTypePanelAlarm.setVisibility(View.VISIBLE);
        } else {
            llTypePanel.setVisibility(View.VISIBLE);
        }

        rlTimePanel.setVisibility(View.GONE);
        resetTimeSelection();
    }

    @Override
    public void onClick(View v) {
        // Clicking the type row toggles the matching inline panel: a visible panel is hidden, and
        // a hidden one is opened through showTypePanel.
        switch (v.getId()) {
            case R.id.to_playback:
                submitSearch();
                break;
            case R.id.rl_channel_type:
                if (isFromAlarm) {
                    if (llTypePanelAlarm.isShown()) {
                        llTypePanelAlarm.setVisibility(View.GONE);
                    } else {
                        showTypePanel();
                    }
                } else {
                    if (llTypePanel.isShown()) {
                        llTypePanel.setVisibility(View.GONE);
                    } else {
                        showTypePanel();
                    }
                }
                break;
        }
    }

    public void submitSearch() {
        // At least one channel is required; with none, a toast is shown and the screen stays open.
        if (selectedChannels.size() <= 0) {
            showToast(R.string.select_chanel);
            return;
        }
        Intent it = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("selectedDevices", (Serializable) selectedChannels);
        mBundle.putInt("fileType", searchType);
        // The times are sent as the label texts, so their format is whatever showStartTime,
        // showEndTime or TimeUtil.format last wrote.
        mBundle.putString("startTime", textOf(tvStartTime));
        mBundle.putString("endTime", textOf(tvEndTime));
        it.putExtras(mBundle);

        // Result code: the alarm flag wins and gives 202; otherwise SINGLE gives 201 and MULTIPLE
        // gives 200. Any other mode, including null, leaves 0.
        int flag = 0;
        if(isFromAlarm){
            flag = 202;
        }else if (choiceMode == ChoiceMode.SINGLE) {
            flag = 201;
        } else if(choiceMode == ChoiceMode.MULTIPLE) {
            flag = 200;
        }
        setResult(flag, it);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the alarm group reacts. Each case acts only when a box becomes checked: it unchecks
        // the others, copies the box text into the type label and sets its code. The unchecks fire
        // this method again with isChecked false, which does nothing.
        if (isFromAlarm) {

            switch (buttonView.getId()) {
                case R.id.cb_all:
                    if (isChecked) {
                        uncheckOthers(cbAll);
                        tvAlarmType.setText(textOf(cbAll));
                        searchType = 0;
                    }
                    break;
                case R.id.cb_motion:
                    if (isChecked) {
                        uncheckOthers(cbMotion);
                        tvAlarmType.setText(textOf(cbMotion));
                        searchType = 2;
                    }
                    break;
                case R.id.cb_blind:
                    if (isChecked) {
                        uncheckOthers(cbBlind);
                        tvAlarmType.setText(textOf(cbBlind));
                        searchType = 3;
                    }
                    break;
                case R.id.cb_loss:
                    if (isChecked) {
                        uncheckOthers(cbLoss);
                        tvAlarmType.setText(textOf(cbLoss));
                        searchType = 4;
                    }
                    break;
                case R.id.cb_cross:
                    if (isChecked) {
                        uncheckOthers(cbCross);
                        tvAlarmType.setText(textOf(cbCross));
                        searchType =  10;
                    }
                    break;
                case R.id.cb_area:
                    if (isChecked) {
                        uncheckOthers(cbArea);
                        tvAlarmType.setText(textOf(cbArea));
                        searchType = 11;
                    }
                    break;
                case R.id.cb_in:
                    if (isChecked) {
                        uncheckOthers(cbIn);
                        tvAlarmType.setText(textOf(cbIn));
                        searchType = 12;
                    }
                    break;
                case R.id.cb_out:
                    if (isChecked) {
                        uncheckOthers(cbOut);
                        tvAlarmType.setText(textOf(cbOut));
                        searchType = 13;
                    }
                    break;
                case R.id.cb_pickup:
                    if (isChecked) {
                        uncheckOthers(cbPickup);
                        tvAlarmType.setText(textOf(cbPickup));
                        searchType = 15;
                    }
                    break;
                case R.id.cb_foget:
                    if (isChecked) {
                        uncheckOthers(cbForget);
                        tvAlarmType.setText(textOf(cbForget));
                        searchType = 14;
                    }
                    break;

                case R.id.cb_move:
                    if (isChecked) {
                        uncheckOthers(cbMove);
                        tvAlarmType.setText(textOf(cbMove));
                        searchType = 16;
                    }
                    break;
                case R.id.cb_face:
                    if (isChecked) {
                        uncheckOthers(cbFace);
                        tvAlarmType.setText(textOf(cbFace));
                        searchType = 17;
                    }
                    break;
                case R.id.cb_loitering:
                    if (isChecked) {
                        uncheckOthers(cbLoitering);
                        tvAlarmType.setText(textOf(cbLoitering));
                        searchType = 19;
                    }
                    break;
                case R.id.cb_parking:
                    if (isChecked) {
                        uncheckOthers(cbParking);
                        tvAlarmType.setText(textOf(cbParking));
                        searchType = 20;
                    }
                    break;
                case R.id.cb_gathering:
                    if (isChecked) {
                        uncheckOthers(cbGathering);
                        tvAlarmType.setText(textOf(cbGathering));
                        searchType = 21;
                    }

                    break;
            }

        }
    }

    /**
     * Identity comparison skips the box just checked; calling setChecked(false) on the others runs
     * their listeners.
     */
    private void uncheckOthers(CheckBox cbCurrent) {
        for (CheckBox cbOther : checkBoxes) {
            if (cbCurrent != cbOther) {
                cbOther.setChecked(false);
            }
        }
    }

    @Override
    public void onPickerChanged(NumberPicker picker, int newVal) {
        // Only the hour wheel is handled; changes from any other picker are ignored.
        switch (picker.getId()) {
            case R.id.time_hours: // hour wheel rolled over: move the day along with it
                // Hour 0 moves the scratch calendar one day past the date wheel's day, and any
                // other hour moves it one day before, then the date wheel is reloaded from it.
                if (newVal == 0) {
                    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay() + 1);
                    datePicker.setCalendar(calendar);
                } else {
                    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay() - 1);
                    datePicker.setCalendar(calendar);
                }
                break;
        }
    }

    @Override
    public void onPickerScrollEnd() {
        // At most one skip flag is consumed per call; with both set, the first scroll end clears
        // skipDateChange and the next one clears skipTimeChange.
        if (skipDateChange){
            skipDateChange = false;
            return;
        }

        if (skipTimeChange){
            skipTimeChange = false;
            return;
        }

        // Copies the wheels into the shared calendar; seconds keep whatever value the calendar
        // already held.
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
        calendar.set(Calendar.MINUTE, timePicker.getMinute());

        Date date = calendar.getTime();
        if (timeSelectMode == TimeSelectMode.START) {

            LogUtil.log("tvStartTime");
            String startTime = TimeUtil.format(calendar.getTime());
            tvStartTime.setText(startTime);
            // The formatted start text is also stored in AppState2.searchStartTime, and every end text
            // goes to AppState2.searchEndTime, so both stay in step with the labels.
            AppState2.searchStartTime = startTime;

            // The other end is read back from its label, so this comparison works only if
            // TimeUtil.parse accepts what TimeUtil.format wrote.
            Long endTimeL = parseTimeMillis(textOf(tvEndTime));
            Long startTimeL = date.getTime();
            // A start at or after the end pushes the end to one minute past the start. For
            // example, start 10:00 with end 09:30 gives end 10:01.
            if (startTimeL >= endTimeL) {
                calendar.set(Calendar.MINUTE, timePicker.getMinute() + 1);
                String endTime = TimeUtil.format(calendar.getTime());
                tvEndTime.setText(endTime);
                AppState2.searchEndTime = endTime;
            }else{
                long range = endTimeL - startTimeL;
                // keep the search range within three days
                if (range > 3 * 24 * 3600 * 1000) {
                    Calendar newCalendar = Calendar.getInstance();
                    newCalendar.setTime(date);
                    // The day of month is copied from the shared calendar, which holds the same
                    // day as date, so the new end is exactly three days after the start.
                    newCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 3);
                    String endTime = TimeUtil.format(newCalendar.getTime());
                    tvEndTime.setText(endTime);
                    AppState2.searchEndTime = endTime;
                }
            }
        } else if (timeSelectMode == TimeSelectMode.END) {
            LogUtil.log("tvEndTime");
            String endTime = TimeUtil.format(calendar.getTime());
            tvEndTime.setText(endTime);
            AppState2.searchEndTime = endTime;

            Long startTimeL = parseTimeMillis(textOf(tvStartTime));
            Long endTimeL = date.getTime();
            LogUtil.log("endTime date = "+date.toLocaleString());
            // An end at or before the start moves the start to one minute earlier. For example,
            // end 09:00 with start 09:30 gives start 08:59.
            if (endTimeL <= startTimeL) {
                calendar.set(Calendar.MINUTE, timePicker.getMinute() - 1);
                String startTime= TimeUtil.format(calendar.getTime());
                tvStartTime.setText(startTime);
                AppState2.searchStartTime = startTime;
            }else{
                long range = endTimeL - startTimeL;
                // keep the search range within three days
                if (range > 3 * 24 * 3600 * 1000) {
                    Calendar newCalendar = Calendar.getInstance();
                    newCalendar.setTime(date);
                    // Mirrors the start case: the start becomes exactly three days before the end,
                    // and Calendar normalises any day that underflows the month.
                    newCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);
                    String startTime= TimeUtil.format(newCalendar.getTime());
                    tvStartTime.setText(startTime);
                    AppState2.searchStartTime = startTime;
                }
            }
        }
    }

    public void onDateSelected(Date data) {
        // The shared calendar is set to the chosen date first, so any adjusted bound below is
        // derived from it.
        calendar.setTime(data);
        if (timeSelectMode == TimeSelectMode.START) {
            startDate = data;
            showStartTime(data);
            Long endDateL = endDate.getTime();
            Long startDateL = data.getTime();
            // Same rules as the wheel path, but applied to the Date fields: an end at or before
            // the new start becomes start + 1 minute, and a span over three days puts the end at
            // start + 3 days.
            if (startDateL >= endDateL) {
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
                endDate = calendar.getTime();
                showEndTime(endDate);
            }else{
                long range = endDateL - startDateL;
                if (range > 3 * 24 * 3600 * 1000) {
                    // Example: start on day 1 at 10:00 with end on day 10 gives an end on day 4 at
                    // 10:00.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 3);
                    endDate = calendar.getTime();
                    showEndTime(endDate);
                }
            }
        } else if (timeSelectMode == TimeSelectMode.END) {
            endDate = data;
            showEndTime(data);
            Long startDateL = startDate.getTime();
            Long endDateL = data.getTime();
            // Mirror of the start branch: the start becomes end − 1 minute when needed, or end − 3
            // days when the span is over three days.
            if (endDateL <= startDateL) {
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 1);
                startDate = calendar.getTime();
                showStartTime(startDate);
            } else{
                long range = endDateL - startDateL;
                if (range > 3 * 24 * 3600 * 1000) {
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);
                    startDate = calendar.getTime();
                    showStartTime(startDate);
                }
            }
        }
    }

    private Long parseTimeMillis(String timeStr) {
        // Converts a label back to epoch milliseconds so the two bounds can be compared.
        Date date = TimeUtil.parse(timeStr);
        LogUtil.log("date = "+date.toLocaleString());
        return date.getTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_CHANNEL) {
            // Code 200 replaces the whole list and relabels the row. An empty returned list leaves
            // the previous label text in place.
            if (resultCode == 200) {
                if(data != null) {
                    selectedChannels.clear();
                    selectedChannels = (List<DeviceInfo>) data.getSerializableExtra("selectedDevices");
                    if (selectedChannels.size() > 1) {
                        tvChannelName.setText(selectedChannels.get(0).getDevicename() + "...");
                    } else if (selectedChannels.size() > 0) {
                        tvChannelName.setText(selectedChannels.get(0).getDevicename());
                    }
                    LogUtil.log("device list size=" + selectedChannels.size());
                }
            }else if (resultCode == 201) {
                selectedChannels.clear();
                List<DeviceInfo> deviceInfos = (List<DeviceInfo>) data.getSerializableExtra("selectedDevices");
                DeviceInfo devInfo = deviceInfos.get(0);
                tvChannelName.setText(devInfo.getDevicename());
                selectedChannels.add(devInfo);
            }else if(resultCode == RESULT_OK){
                finish();
            }
        }
    }

    @OnClick({R.id.rl_channel_type, R.id.to_playback, R.id.device_rl_select_channels,
            R.id.device_rl_start_time, R.id.device_rl_end_time})
    public void onViewClicked(View view) {
        // Butter Knife routes the five row and button ids here.
        switch (view.getId()) {
            case R.id.to_playback:
                submitSearch();
                break;
            case R.id.rl_channel_type:
                showChannelTypeDialog(isFromAlarm, searchType);
                break;
            case R.id.device_rl_select_channels:
                openChannelSelector(choiceMode);
                break;
            case R.id.device_rl_start_time:
                // The mode is set before the picker opens so that onDateSelected updates the right
                // bound.
                timeSelectMode = TimeSelectMode.START;
                showTimePicker(startDate);
                break;
            case R.id.device_rl_end_time:
                timeSelectMode = TimeSelectMode.END;
                showTimePicker(endDate);
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs once the window exists, because the decor view's layout params are only usable
        // after attachment.
        updateWindowLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A rotation recomputes the window half and the dialog aspects. An open type dialog is
        // then dismissed and rebuilt so it uses the new gravity and size.
        updateWindowLayout();

        if (listDialog != null && listDialog.isAdded()) {
            listDialog.dismiss();

            showChannelTypeDialog(isFromAlarm, searchType);
        }
    }

    // Portrait: bottom half of the screen; landscape: left half.
    private void updateWindowLayout() {
        View rootView = getWindow().getDecorView();
        // The decor view's params are edited in place and then pushed back with updateViewLayout.
        // Without that call the new size would not take effect.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
        if (DeviceUtil.isPortrait(this)) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = DeviceUtil.getScreenWidth(this);
            layoutParams.height = DeviceUtil.getScreenHeight(this) / 2;

            widthAspect = 1.0f;
            heightAspect = 0.5f;
        } else {
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.width = DeviceUtil.getScreenWidth(this) / 2;
            layoutParams.height = DeviceUtil.getScreenHeight(this);

            widthAspect = 0.5f;
            heightAspect = 1.0f;

        }
        getWindowManager().updateViewLayout(rootView, layoutParams);
    }

    public SearchParam getSearchParam() {
        // Falls back to the default instance when the intent carried no "searchParam", so initData
        // can read type and times without a null check.
        return searchParam!=null?searchParam:SearchParam.getDefaultInstance();
    }

}
