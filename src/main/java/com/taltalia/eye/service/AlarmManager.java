/*
 * Lazily created singleton that sends alarm requests through CoreApi and ClientCore and reports
 * results to Listener objects. Most request methods wrap the listener in a ListenerHandler and
 * post message 0 before the remote call starts. clearAlarmList, deleteAlarms and getAlarmList then
 * post 1 or -1, and getAlarmList also posts 2 and 3 for partial batches. updateAlarmSettings and
 * deleteAlarm pass the listener to CoreApi, and getAlarmInfo calls it directly. fillAlarmDetails
 * enriches alarms in place from App.deviceMap with display names, a day-based section number and a
 * time string, and it runs on every batch that getAlarmList delivers.
 */
package com.taltalia.eye.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.AlarmInfo;
import com.taltalia.eye.entity.AlarmMessage;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.publico.handler.ListenerHandler;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.DateUtil;
import com.taltalia.eye.publico.util.MessageUtil;
import com.taltalia.eye.push.PushConfigManager;
import com.taltalia.eye.remote.api.CoreApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmManager {
    /**
     * getInstance checks this once without the lock and again inside the lock on
     * AlarmManager.class, so concurrent first calls construct only one instance.
     */
    private static AlarmManager instance;

    public static AlarmManager getInstance() {
        if (null != instance) return instance;
        synchronized (AlarmManager.class) {
            if (null == instance) {
                instance = new AlarmManager();
            }
            return instance;
        }
    }

    /**
     * onComplete fires before the request is even sent; the same listener is then handed to
     * CoreApi.deleteAlarmRecord for the delete result.
     */
    public void deleteAlarm(String alarmId, final Listener listener) {
        notifyComplete(listener);
        CoreApi.deleteAlarmRecord(alarmId, listener);
    }

    /**
     * Posts message 0 to a ListenerHandler and then sends the settings together with the push
     * token from PushConfigManager. The listener goes to CoreApi directly, so no success or
     * failure message passes through this handler.
     */
    public void updateAlarmSettings(String alarmDevId, int notifyState, int[] alarmTypes, Listener listener) {
        final Handler handler = new ListenerHandler(listener);
        MessageUtil.sendMessage(handler, 0);
        CoreApi.updateAlarmSettings(alarmDevId, notifyState, alarmTypes, PushConfigManager.getInstance().getPushToken(), listener);
    }

    /**
     * 加载设备的报警设置，成功时 onSuccess 收到 DevAlarmInfo，失败时 onFailure 收到状态码
     *
     * @param alarmDevId 设备id
     * @param listener   结果监听
     */
    public void getAlarmInfo(String alarmDevId, final Listener listener) {
        // Message 0 goes out before the query starts. The reply arrives in an anonymous Handler
        // bound to the calling thread's Looper, which calls the listener directly.
        final Handler handler = new ListenerHandler(listener);
        MessageUtil.sendMessage(handler, 0);
        ClientCore.getInstance().queryAlarmSettings(alarmDevId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseQueryAlarmSettings rsp = (ResponseQueryAlarmSettings) msg.obj;
                // what is the reply status, 200 = OK
                if (msg.what == 200 && rsp != null && rsp.b != null) {
                    // Success passes rsp.b, not the whole response. A what of 200 with a null
                    // response or a null rsp.b still counts as failure and reports 200.
                    listener.onSuccess(rsp.b);
                } else {
                    listener.onFailure(msg.what);
                }
            }
        });
    }

    /**
     * 加载报警列表
     *
     * @param alarmInfo alarm info 发起请求的参数
     * @param context   上下文
     * @param listener  结果监听
     */
    public void getAlarmList(final AlarmInfo alarmInfo, final Listener listener, final Context context, boolean usecache) {
        LogUtil.info("queryAlarmList");
        // Message 0 goes out at once; later messages carry alarm batches: 2 from onHalfData, 3
        // from onLittleData, 1 with the final list and -1 on failure.
        final Handler handler = new ListenerHandler(listener);
        handler.sendEmptyMessage(0);
        LogUtil.warn("deviceList load completed!");
        final long startTime = System.currentTimeMillis();
        DateUtil.resetTime();
        CoreApi.loadAlarmList(alarmInfo.getDeviceId(), alarmInfo.getType(), alarmInfo.getStartTime(), alarmInfo.getEndTime(), ClientCore.getInstance(), new LoadListenerImpl() {

            @Override
            public void onHalfData(Object obj) {
                // A null half batch posts nothing.
                if (obj == null) return;
                super.onHalfData(obj);
                final List<AlarmMessage> alarmValues = new ArrayList<>();
                // Copying under the list object's own monitor gives fillAlarmDetails and the
                // handler a separate list, so the source list's membership is untouched; the
                // AlarmMessage objects are still shared and are modified in place.
                synchronized (obj) {
                    final List<AlarmMessage> alarmList = (List<AlarmMessage>) obj;
                    for (AlarmMessage alarm : alarmList) {
                        alarmValues.add(alarm);
                    }
                }
                fillAlarmDetails(alarmValues, context);
                // The copy travels as the payload of message 2, wrapped in an Object array.
                MessageUtil.sendMessage(handler, 2, new Object[]{alarmValues});
                final long currentTime = System.currentTimeMillis();
                LogUtil.info("half alarm spendTime =" + (currentTime - startTime) + ";current=" + currentTime);
            }

            @Override
            public void onFailure(Object error) {
                super.onFailure(error);
                LogUtil.info("getAlarmList onfail");
                MessageUtil.sendMessage(handler, -1);
            }

            @Override
            public void onLittleData(Object obj) {
                super.onLittleData(obj);
                LogUtil.info("getAlarmList onLittleData");
                final List<AlarmMessage> alarmValues = new ArrayList<>();
                synchronized (obj) {
                    final List<AlarmMessage> alarmList = (List<AlarmMessage>) obj;
                    for (AlarmMessage alarm : alarmList) {
                        alarmValues.add(alarm);
                    }
                }
                fillAlarmDetails(alarmValues, context);
                // Same copy-and-fill as onHalfData, posted as message 3.
                MessageUtil.sendMessage(handler, 3, new Object[]{alarmValues});
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                // The final list is filled in place without copying and posted as message 1.
                fillAlarmDetails((List<AlarmMessage>) obj, context);
                MessageUtil.sendMessage(handler, 1, new Object[]{obj});
                LogUtil.info("success alarm spendTime =" + (System.currentTimeMillis() - startTime));
            }
        });
    }

    /**
     * 给每个报警消息赋值 dev_name 和分组值
     */
    public void fillAlarmDetails(List<AlarmMessage> alarmList, Context context) {
        // Null input returns at once; an empty list does nothing.
        if (alarmList == null) return;
        // Sections start at 1 and follow the order in which each day first appears, so list order
        // decides the numbers: alarms on days A, B, A, C get sections 1, 2, 1, 3.
        int sectionFlag = 1;
        Map<String, Integer> maps = new HashMap<>();
        for (AlarmMessage alarm : alarmList) {
            // alarm_time must match yyyy-MM-dd HH:mm:ss; YM keeps only the yyyy-MM-dd day string,
            // which is the section key below.
            Date date = DateUtil.parseDate(alarm.getAlarm_time(), "yyyy-MM-dd HH:mm:ss");
            alarm.YM = DateUtil.formatDate(date, "yyyy-MM-dd");
            String devId = alarm.getDev_id();
            DeviceInfo info = App.deviceMap.get(devId);
            // Name fallbacks: an unknown device gets the unknown-device string for both names, a
            // device with no parent uses its own name for both, and a device whose parent is
            // missing from App.deviceMap keeps its own name with the unknown string as parent.
            if (info == null) {
                alarm.setDev_name(context.getString(R.string.unKnow_device));
                alarm.setDev_parent_name(context.getString(R.string.unKnow_device));
            } else {
                String parentDevId = info.getParentDevId();
                if (TextUtils.isEmpty(parentDevId)) {
                    alarm.setDev_name(info.getDevicename());
                    alarm.setDev_parent_name(info.getDevicename());
                } else {
                    DeviceInfo parent = App.deviceMap.get(parentDevId);
                    if (parent != null) {
                        alarm.setDev_name(info.getDevicename());
                        alarm.setDev_parent_name(parent.getDevicename());
                    } else {
                        alarm.setDev_name(info.getDevicename());
                        alarm.setDev_parent_name(context.getString(R.string.unKnow_device));
                    }
                }
            }

            final String yearMonth = alarm.YM;
            if (!maps.containsKey(yearMonth)) {
                alarm.setSection(sectionFlag);
                maps.put(yearMonth, sectionFlag);
                sectionFlag++;
            } else {
                alarm.setSection(maps.get(yearMonth));
            }
            // time keeps only HH:mm:ss, because the day is already carried by the section.
            alarm.setTime(DateUtil.formatDate(date, "HH:mm:ss"));
        }
    }

    /**
     * 清空所有报警
     *
     * @param context  上下文
     * @param listener 结果监听
     */
    public void clearAlarmList(Context context, Listener listener) {
        final Handler handler = new ListenerHandler(listener);
        MessageUtil.sendMessage(handler, 0);
        CoreApi.clearAlarmList(ClientCore.getInstance(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A what of 15 posts 1; -15 and every other value post -1.
                switch (msg.what) {
                    case -15:
                        MessageUtil.sendMessage(handler, -1);
                        break;
                    case 15:
                        MessageUtil.sendMessage(handler, 1);
                        break;
                    default:
                        MessageUtil.sendMessage(handler, -1);
                }
            }
        });
    }

    /**
     * Issues one CoreApi.deleteAlarm call per SparseArray entry on the calling thread and posts 1
     * once the loop ends, without reading any per-item result. An empty array posts 0 and then 1
     * with no calls.
     */
    public void deleteAlarms(SparseArray<AlarmMessage> alarms, Listener listener) {
        final Handler handler = new ListenerHandler(listener);
        MessageUtil.sendMessage(handler, 0);
        int count = 0;
        for (int i = 0; i < alarms.size(); i++) {
            final AlarmMessage alarm = alarms.valueAt(i);
            CoreApi.deleteAlarm(ClientCore.getInstance(), alarm.getAlarm_id());
            LogUtil.info("delete alarm count = " + (++count));
        }
        MessageUtil.sendMessage(handler, 1);
    }

    /**
     * Null-tolerant wrapper, called only from deleteAlarm.
     */
    private void notifyComplete(Listener listener) {
        if (listener != null) listener.onComplete();
    }
}
