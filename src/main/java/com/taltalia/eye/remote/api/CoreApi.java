/*
 * Wraps the ClientCore cloud client and the player SDK classes in static calls. Each method makes
 * its SDK call on the calling thread, and only the outcome is delivered elsewhere. Handler-style
 * calls send a what code to the caller's Handler, while Listener-style calls go through answer.
 * Most calls use ClientCore.getInstance(); the alarm list and clear calls take a ClientCore from
 * the caller instead.
 */
package com.taltalia.eye.remote.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerQueryFile;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TSearchDev;
import com.Player.Source.TVideoFile;
import com.Player.web.response.AlarmRecord;
import com.Player.web.response.DevAlarmInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.NetTool;
import com.taltalia.eye.device.model.packet.DataPacket;
import com.taltalia.eye.entity.AlarmMessage;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayNode;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's calls to the vendor SDK and its cloud client, in one static facade. Handler answers
 * carry the codes the callers read: 7 node list (obj = ArrayList of DeviceInfo) or 0, 10/-10 device
 * added, 12/-12 node modified, 11/-11 node deleted, 15/-15 alarms cleared. Listener answers arrive
 * on the main thread; a failure carries the server status.
 */
public class CoreApi {

    /** Reports onSuccess once the cloud client has a server to talk to, onFailure otherwise. */
    public static void initClient(final Listener listener) {
        // NetTool replies through this main-looper Handler. Any what other than 0 counts as
        // success and hands over the ClientCore instance.
        NetTool.isNetWorkAvailable(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (listener == null) return;
                if (msg.what != 0) {
                    listener.onSuccess(ClientCore.getInstance());
                } else {
                    listener.onFailure(null);
                }
            }
        });
    }

    /**
     * In this method and sendPushRequest, enable 1 registers the token as on and any other value
     * as off; on success the listener receives the token itself.
     */
    public static void setPushConfig(int enable, int languageId, String token, int pushType, int sound,
                                     String param1, String param2, String platform, Listener listener) {
        // The token is registered for the logged-in account.
        answer(ClientCore.getInstance().registerPush(token, UserManager.getInstance().getUsername(), enable == 1), token, listener);
    }

    public static void sendPushRequest(int enable, String userId, String token, String platform, Listener listener) {
        answer(ClientCore.getInstance().registerPush(token, userId, enable == 1), token, listener);
    }

    public static void deleteAlarmRecord(String alarmId, Listener listener) {
        boolean deleted = ClientCore.getInstance().deleteAlarm(alarmId);
        // The boolean result becomes a 200 or 404 status so that answer can report it: onFailure
        // receives 404 when nothing was deleted.
        answer(new ResponseCommon(deleted ? 200 : 404), alarmId, listener);
    }

    /** Stores the device's alarm settings: notify 1 = push on, codes = alarm types (0 = none). */
    public static void updateAlarmSettings(String devId, int notify, int[] codes, String pushToken, Listener listener) {
        DevAlarmInfo info = new DevAlarmInfo();
        info.dev_id = devId;
        // Only 1 turns notification on; any other value stores 0.
        info.notify_state = notify == 1 ? 1 : 0;
        StringBuilder types = new StringBuilder();
        for (int code : codes) {
            // Zero codes are skipped and the rest are joined with commas: {3, 0, 5} becomes "3,5",
            // and all zeros give an empty string.
            if (code == 0) continue;
            if (types.length() > 0) types.append(",");
            types.append(code);
        }
        info.alarm_types = types.toString();
        // Without a push token, notify_type and notify_param stay as the new DevAlarmInfo has
        // them.
        if (!TextUtils.isEmpty(pushToken)) {
            info.notify_type = PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH;
            info.notify_param = pushToken;
        }
        // On success the listener receives the DevAlarmInfo that was sent.
        answer(ClientCore.getInstance().setAlarmSettings(info), info, listener);
    }

    /** The alarms devices raised, filtered as asked, as a List of AlarmMessage (onFailure(401) without a session). */
    public static void loadAlarmList(String devId, int type, String start, String end, ClientCore core,
                                     final LoadListenerImpl listener) {
        List<AlarmRecord> records = core.queryAlarms(devId, type, start, end);
        final List<AlarmMessage> alarms = new ArrayList<>();
        if (records != null) {
            for (AlarmRecord r : records) {
                // Records are copied in the order the query returns them. The listener must not be
                // null, since it is called without a check.
                alarms.add(new AlarmMessage(r.alarm_event, r.alarm_id, r.alarm_info, 0, r.alarm_time, r.dev_id));
            }
        }
        // A null record list marks failure, while an empty list is a success with no alarms.
        final boolean ok = records != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onSuccess(alarms);
                } else {
                    listener.onFailure(401);
                }
            }
        });
    }

    public static void clearAlarmList(ClientCore core, Handler handler) {
        handler.sendEmptyMessage(core.clearAlarms() ? 15 : -15);
    }

    public static void deleteAlarm(ClientCore core, String alarmId) {
        // The result is discarded and the caller gets no answer.
        core.deleteAlarm(alarmId);
    }

    /** The session's device tree as DeviceInfo items (directories included): what 7, or 0 on failure. */
    public static void requestNodeList(int type, int parentId, int page, Handler handler) {
        ResponseDevList rsp = ClientCore.getInstance().getNodeList();
        // Any status but 200 sends 0 with no list.
        if (rsp.h.e != 200) {
            handler.sendEmptyMessage(0);
            return;
        }
        ArrayList<DeviceInfo> list = new ArrayList<>();
        for (TFileListNode n : rsp.b.nodes) {
            TDevNodeInfor d = TDevNodeInfor.changeToTDevNodeInfor(n.connParams, n.iConnMode);
            // When connParams cannot be parsed, an empty TDevNodeInfor is used, so the address and
            // login fields take its defaults.
            if (d == null) d = new TDevNodeInfor();
            PlayNode p = new PlayNode();
            p.node = n;
            p.connecParams = n.connParams;
            p.customParam = n.customParam;
            p.umid = d.pDevId;
            p.ip = d.pAddress;
            p.port = d.devport;
            p.dev_user = d.pDevUser;
            p.dev_passaword = d.pDevPwd;
            p.dev_stream_no = d.streamtype;
            p.dev_ch_no = d.iChNo;
            p.setName(n.sNodeName);
            // The numeric node id becomes the device id as a string; addNode and deleteNode parse
            // it back.
            p.setDeviceId(String.valueOf(n.dwNodeId));
            DeviceInfo info = new DeviceInfo(p);
            info.initDevParam();
            list.add(info);
        }
        // The list, possibly empty, travels as the message's obj.
        handler.sendMessage(handler.obtainMessage(7, list));
    }

    public static List<TVideoFile> queryFiles(String connParams, TDateTime start, TDateTime end, int fileType,
                                              int stream, boolean localPackage) {
        return PlayerQueryFile.QueryFiles(connParams, start, end, fileType);
    }

    public static List<TVideoFile> queryFiles(String connParams, TDateTime start, TDateTime end) {
        return PlayerQueryFile.QueryFiles(connParams, start, end, 255);
    }

    /** Adds a device node (with its channels) to the session's tree: what 10, or -10. */
    public static void addDevice(String name, int parentId, int nodeType, int iConnMode, int vendorId, String serial,
                                 String address, int port, String user, String pwd, int channels, int chNo,
                                 int streamAll, String customParam, Handler handler) {
        TFileListNode node = new TFileListNode();
        node.dwParentNodeId = parentId;
        node.iNodeType = nodeType;
        node.iConnMode = iConnMode;
        node.usVendorId = vendorId;
        node.sNodeName = name;
        node.customParam = customParam;
        node.connParams = TDevNodeInfor.toConnParams(serial, address, port, user, pwd, chNo, 0, streamAll, vendorId);
        // The node and its channel count go out in one call; success is judged only by response
        // status 200.
        handler.sendEmptyMessage(ClientCore.getInstance().addNode(node, channels).h.e == 200 ? 10 : -10);
    }

    /** Rewrites an existing node with what is sent: what 12, or -12. */
    public static void addNode(String nodeId, String name, int nodeType, int vendorId, String serial, String address,
                               int port, String user, String pwd, int chNo, int streamAll, String customParam,
                               Handler handler) {
        TFileListNode node = new TFileListNode();
        try {
            // A non-numeric id is sent as -1 rather than stopping the request.
            node.dwNodeId = Integer.parseInt(nodeId);
        } catch (NumberFormatException e) {
            node.dwNodeId = -1;
        }
        node.sNodeName = name;
        node.iNodeType = nodeType;
        // The connection mode follows whether a serial was given: 2 with one, 0 without.
        node.iConnMode = TextUtils.isEmpty(serial) ? 0 : 2;
        node.usVendorId = vendorId;
        node.customParam = customParam;
        node.connParams = TDevNodeInfor.toConnParams(serial, address, port, user, pwd, chNo, 0, streamAll, vendorId);
        handler.sendEmptyMessage(ClientCore.getInstance().modifyNode(node).h.e == 200 ? 12 : -12);
    }

    /** Deletes a node and everything under it: what 11, or -11. */
    public static void deleteNode(String nodeId, int nodeKind, int idType, Handler handler) {
        int id;
        try {
            id = Integer.parseInt(nodeId);
        } catch (NumberFormatException e) {
            // As in addNode, a non-numeric id becomes -1 and the request is still sent.
            id = -1;
        }
        handler.sendEmptyMessage(ClientCore.getInstance().deleteNode(id).h.e == 200 ? 11 : -11);
    }

    /**
     * Probes a device: the packet's type is its channel count, data[0] its flags (16 = zero
     * channel). Null when no device answers.
     */
    public static DataPacket getDevicePacket(PlayerClient player, DeviceInfo deviceInfo) {
        TSearchDev dev = player.findDevice(deviceInfo.getSerial(), deviceInfo.getIpAddress(), deviceInfo.getPort());
        // The flags byte is always 0 here, so the zero-channel flag is never set; the channel
        // count comes from the search result.
        return dev == null ? null : new DataPacket(dev.usChNum, new byte[]{0});
    }

    private static void answer(final ResponseCommon rsp, final Object result, final Listener listener) {
        // With no listener nothing is posted; rsp must not be null, since its status is read.
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Status 200 means success with the given result; any other status, such as 404,
                // goes to onFailure unchanged.
                if (rsp.h.e == 200) {
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(rsp.h.e);
                }
            }
        });
    }
}
