// Stand-in for the camera vendor's cloud client (its connection to the vendor's platform server).
// A plain in-memory server: accounts, each account's device tree, the local (no account) list,
// device alarms, alarm settings and push registrations live here, filled only by what the app
// sends. Nothing goes over the network. Replies to calls that take a Handler are posted to it as a
// Message whose obj is the reply and whose what is its status.
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.response.AlarmRecord;
import com.Player.web.response.DevAlarmInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ClientCore {
    public static boolean isSuportLocalAlarmPush;
    public static boolean isAppointServer;
    private static String customFlag;
    private static int customFlagCount;
    private static ClientCore instance;

    private String saveDirName;
    private String host;
    private int port;
    private String phoneId;

    private static class Account {
        String name, pwd, email;
        final List<TFileListNode> nodes = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final List<TFileListNode> localNodes = new ArrayList<>();
    private final List<AlarmRecord> alarms = new ArrayList<>();
    private final Map<String, DevAlarmInfo> alarmSettings = new HashMap<>();
    private final Map<String, String> pushRegistrations = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();
    private Account current;
    private boolean localList;
    private int nextNodeId = 1;
    private int nextAlarmId = 1;

    public static synchronized ClientCore getInstance() {
        if (instance == null) instance = new ClientCore();
        return instance;
    }

    public static void setClientCustomFlag(String flag, int count) {
        customFlag = flag;
        customFlagCount = count;
    }

    public void setSaveDirName(String name) {
        saveDirName = name;
    }

    /** Points the client at the platform server; until then NetTool reports no network. */
    public void setupHost(Context context, String apiHost, int serverPort, String phoneDeviceId, int languageId,
                          String appId, String versionCode, String extra) {
        host = apiHost;
        port = serverPort;
        phoneId = phoneDeviceId;
        log("setupHost " + apiHost + ":" + serverPort + " flag " + customFlag + "/" + customFlagCount);
    }

    boolean isHostSet() {
        return host != null;
    }

    /** True while a session is open, with an account or on the local list. */
    public synchronized boolean IsLogin() {
        return current != null || localList;
    }

    /** True when the session uses the local (no account) device list. */
    public synchronized boolean isLocalList() {
        return localList;
    }

    // ---- accounts ----

    public synchronized void registerUser(String name, String pwd, String email, Handler handler) {
        int status = 200;
        if (empty(name) || empty(pwd)) {
            status = 400;
        } else if (accounts.containsKey(name)) {
            status = 409;
        } else {
            Account a = new Account();
            a.name = name;
            a.pwd = pwd;
            a.email = email;
            accounts.put(name, a);
        }
        reply(handler, new ResponseCommon(status), status);
    }

    public synchronized void userLogin(String name, String pwd, Handler handler) {
        Account a = name == null ? null : accounts.get(name);
        int status = a != null && a.pwd.equals(pwd) ? 200 : 401;
        if (status == 200) {
            current = a;
            localList = false;
        }
        reply(handler, new ResponseServer(status), status);
    }

    /** Opens (true) or closes (false) a session on the local device list, without an account. */
    public synchronized void setLocalList(boolean local) {
        localList = local;
        if (local) current = null;
    }

    /**
     * Replaces the password of the account with this name or e-mail by a new one, mailed to it;
     * the reply holds the account's name and the address mailed (404 when there is no account).
     */
    public synchronized void resetPassword(String nameOrEmail, Handler handler) {
        for (Account a : accounts.values()) {
            if (a.name.equals(nameOrEmail) || (a.email != null && a.email.equals(nameOrEmail))) {
                a.pwd = String.valueOf(10000000 + new Random().nextInt(90000000));
                mailbox.put(a.email != null ? a.email : a.name, a.pwd);
                reply(handler, new ResponseQueryUserInfo(200, a.name, a.email), 200);
                return;
            }
        }
        reply(handler, new ResponseQueryUserInfo(404, null, null), 404);
    }

    /** The last password mailed to this address by resetPassword, or null. */
    public synchronized String readMail(String email) {
        return mailbox.get(email);
    }

    public synchronized void modifyPassword(String oldPwd, String newPwd, Handler handler) {
        int status = current == null ? 401 : !current.pwd.equals(oldPwd) ? 403 : empty(newPwd) ? 400 : 200;
        if (status == 200) current.pwd = newPwd;
        reply(handler, new ResponseCommon(status), status);
    }

    public synchronized void queryUserInfo(Handler handler) {
        ResponseQueryUserInfo rsp = current == null ? new ResponseQueryUserInfo(401, null, null)
                : new ResponseQueryUserInfo(200, current.name, current.email);
        reply(handler, rsp, rsp.h.e);
    }

    public synchronized void logout(Handler handler) {
        int status = IsLogin() ? 200 : 401;
        current = null;
        localList = false;
        reply(handler, new ResponseCommon(status), status);
    }

    // ---- device tree of the session ----

    private List<TFileListNode> tree() {
        return current != null ? current.nodes : localList ? localNodes : null;
    }

    private TFileListNode find(List<TFileListNode> nodes, int id) {
        for (TFileListNode n : nodes) {
            if (n.dwNodeId == id) return n;
        }
        return null;
    }

    /** Adds a node as sent (a new id is given) and, for a DVR, that many channel nodes under it. */
    public synchronized ResponseCommon addNode(TFileListNode node, int channels) {
        List<TFileListNode> nodes = tree();
        if (nodes == null) return new ResponseCommon(401);
        TFileListNode n = node.copy();
        n.dwNodeId = nextNodeId++;
        nodes.add(n);
        if (n.iNodeType == TFileListNode.NODE_DVR) setChannelCount(nodes, n, channels);
        return new ResponseCommon(200);
    }

    /**
     * Replaces a node's name, type, connection and parameters with the ones sent; its channels follow
     * the connection, and those named after it ("name 1") its new name.
     */
    public synchronized ResponseCommon modifyNode(TFileListNode node) {
        List<TFileListNode> nodes = tree();
        if (nodes == null) return new ResponseCommon(401);
        TFileListNode n = find(nodes, node.dwNodeId);
        if (n == null) return new ResponseCommon(404);
        String oldName = n.sNodeName + " ";
        n.sNodeName = node.sNodeName;
        n.iNodeType = node.iNodeType;
        n.iConnMode = node.iConnMode;
        n.usVendorId = node.usVendorId;
        n.connParams = node.connParams;
        n.customParam = node.customParam;
        TDevNodeInfor d = TDevNodeInfor.changeToTDevNodeInfor(n.connParams, n.iConnMode);
        for (TFileListNode c : nodes) {
            if (c.dwParentNodeId == n.dwNodeId && c.sNodeName != null && c.sNodeName.startsWith(oldName)) {
                c.sNodeName = n.sNodeName + " " + c.sNodeName.substring(oldName.length());
            }
            if (c.dwParentNodeId == n.dwNodeId && d != null) {
                TDevNodeInfor ch = TDevNodeInfor.changeToTDevNodeInfor(c.connParams, c.iConnMode);
                c.iConnMode = n.iConnMode;
                c.connParams = TDevNodeInfor.toConnParams(d.pDevId, d.pAddress, d.devport, d.pDevUser, d.pDevPwd,
                        ch == null ? 0 : ch.iChNo, TDevNodeInfor.streamNoOf(c.connParams), d.streamtype, d.dwVendorId);
            }
        }
        return new ResponseCommon(200);
    }

    /** Deletes a node with everything under it. */
    public synchronized ResponseCommon deleteNode(int nodeId) {
        List<TFileListNode> nodes = tree();
        if (nodes == null) return new ResponseCommon(401);
        TFileListNode n = find(nodes, nodeId);
        if (n == null) return new ResponseCommon(404);
        List<Integer> gone = new ArrayList<>();
        gone.add(nodeId);
        for (int i = 0; i < gone.size(); i++) {
            for (Iterator<TFileListNode> it = nodes.iterator(); it.hasNext(); ) {
                TFileListNode c = it.next();
                if (c.dwNodeId == gone.get(i)) {
                    it.remove();
                } else if (c.dwParentNodeId == gone.get(i)) {
                    gone.add(c.dwNodeId);
                }
            }
        }
        return new ResponseCommon(200);
    }

    /** Copies of every node of the session's tree, directories included. */
    public synchronized ResponseDevList getNodeList() {
        List<TFileListNode> nodes = tree();
        if (nodes == null) return new ResponseDevList(401, null);
        List<TFileListNode> copy = new ArrayList<>();
        for (TFileListNode n : nodes) copy.add(n.copy());
        return new ResponseDevList(200, copy);
    }

    /** Sets the channel count of a DVR node: channels are added or removed from the end. */
    public synchronized void modifyDevNum(String nodeId, String devId, int channelCount, Handler handler) {
        List<TFileListNode> nodes = tree();
        int status = nodes == null ? 401 : 404;
        TFileListNode n = nodes == null ? null : find(nodes, parseInt(nodeId));
        if (n != null) {
            setChannelCount(nodes, n, channelCount);
            status = 200;
        }
        reply(handler, new ResponseCommon(status), status);
    }

    private void setChannelCount(List<TFileListNode> nodes, TFileListNode dvr, int count) {
        List<TFileListNode> channels = new ArrayList<>();
        for (TFileListNode c : nodes) {
            if (c.dwParentNodeId == dvr.dwNodeId) channels.add(c);
        }
        for (int i = channels.size() - 1; i >= count && i >= 0; i--) nodes.remove(channels.get(i));
        TDevNodeInfor d = TDevNodeInfor.changeToTDevNodeInfor(dvr.connParams, dvr.iConnMode);
        for (int i = channels.size(); i < count; i++) {
            TFileListNode c = new TFileListNode();
            c.dwNodeId = nextNodeId++;
            c.dwParentNodeId = dvr.dwNodeId;
            c.iNodeType = TFileListNode.NODE_CAMERA;
            c.iConnMode = dvr.iConnMode;
            c.usVendorId = dvr.usVendorId;
            c.sNodeName = dvr.sNodeName + " " + (i + 1);
            c.customParam = dvr.customParam;
            if (d != null) {
                c.connParams = TDevNodeInfor.toConnParams(d.pDevId, d.pAddress, d.devport, d.pDevUser, d.pDevPwd,
                        i, TDevNodeInfor.streamNoOf(dvr.connParams), d.streamtype, d.dwVendorId);
            }
            nodes.add(c);
        }
    }

    /**
     * Online state of devices by cloud id (serial): a device of the session's tree is online when
     * PlayerClient's probe finds it (the devices listed by the setting "player.lan.devices").
     */
    public synchronized void getDevState(List<String> umids, Handler handler) {
        answerStates(umids, true, handler);
    }

    /** Online state of devices by node id. */
    public synchronized void getDevState(int type, List<String> devIds, Handler handler) {
        answerStates(devIds, false, handler);
    }

    private void answerStates(List<String> ids, boolean bySerial, Handler handler) {
        List<TFileListNode> nodes = tree();
        if (nodes == null) {
            reply(handler, new ResponseDevState(401, null), 401);
            return;
        }
        List<DevState> states = new ArrayList<>();
        for (String id : ids) {
            int state = 0;
            for (TFileListNode n : nodes) {
                TDevNodeInfor d = TDevNodeInfor.changeToTDevNodeInfor(n.connParams, n.iConnMode);
                if (bySerial ? d != null && d.pDevId.equals(id) : String.valueOf(n.dwNodeId).equals(id)) {
                    state = d != null && new PlayerClient().findDevice(d.pDevId, d.pAddress, d.devport) != null ? 1 : 0;
                    break;
                }
            }
            states.add(new DevState(id, state));
        }
        reply(handler, new ResponseDevState(200, states), 200);
    }

    // ---- alarms and push ----

    /** The call with which a device raises an alarm (event = alarm type code). Returns its id. */
    public synchronized String raiseAlarm(String devId, int event, String info) {
        AlarmRecord a = new AlarmRecord();
        a.alarm_id = String.valueOf(nextAlarmId++);
        a.dev_id = devId;
        a.alarm_event = event;
        a.alarm_info = info;
        a.alarm_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        alarms.add(a);
        return a.alarm_id;
    }

    private boolean inTree(String devId) {
        List<TFileListNode> nodes = tree();
        return nodes != null && find(nodes, parseInt(devId)) != null;
    }

    /**
     * Alarms of the session's devices, newest first; an empty devId means every device, type 0
     * every type, a null start or end no bound ("yyyy-MM-dd HH:mm:ss"). Null without a session.
     */
    public synchronized List<AlarmRecord> queryAlarms(String devId, int type, String start, String end) {
        if (!IsLogin()) return null;
        List<AlarmRecord> list = new ArrayList<>();
        for (AlarmRecord a : alarms) {
            if (inTree(a.dev_id) && (empty(devId) || devId.equals(a.dev_id)) && (type == 0 || type == a.alarm_event)
                    && (empty(start) || a.alarm_time.compareTo(start) >= 0)
                    && (empty(end) || a.alarm_time.compareTo(end) <= 0)) {
                list.add(0, a);
            }
        }
        return list;
    }

    public synchronized boolean deleteAlarm(String alarmId) {
        for (Iterator<AlarmRecord> it = alarms.iterator(); it.hasNext(); ) {
            AlarmRecord a = it.next();
            if (a.alarm_id.equals(alarmId) && inTree(a.dev_id)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Removes every alarm of the session's devices; false without a session. */
    public synchronized boolean clearAlarms() {
        if (!IsLogin()) return false;
        for (Iterator<AlarmRecord> it = alarms.iterator(); it.hasNext(); ) {
            if (inTree(it.next().dev_id)) it.remove();
        }
        return true;
    }

    public synchronized ResponseCommon setAlarmSettings(DevAlarmInfo info) {
        if (!IsLogin() || info == null || empty(info.dev_id)) return new ResponseCommon(IsLogin() ? 400 : 401);
        alarmSettings.put(info.dev_id, info);
        return new ResponseCommon(200);
    }

    /** Replies with the alarm settings last stored for the device: all off when none were (401 without a session). */
    public synchronized void queryAlarmSettings(String devId, Handler handler) {
        DevAlarmInfo info = alarmSettings.get(devId);
        if (info == null) {
            info = new DevAlarmInfo();
            info.dev_id = devId;
            info.alarm_types = "";
        }
        int status = IsLogin() ? 200 : 401;
        reply(handler, new ResponseQueryAlarmSettings(status, status == 200 ? info : null), status);
    }

    /** Stores (enable) or drops the push registration of a phone's push token for a user. */
    public synchronized ResponseCommon registerPush(String token, String user, boolean enable) {
        if (empty(token)) return new ResponseCommon(400);
        if (enable) {
            pushRegistrations.put(token, user);
        } else {
            pushRegistrations.remove(token);
        }
        return new ResponseCommon(200);
    }

    /** The user a push token is registered for, or null. */
    public synchronized String getPushUser(String token) {
        return pushRegistrations.get(token);
    }

    // ---- helpers ----

    private static void reply(Handler handler, Object rsp, int what) {
        if (handler != null) handler.sendMessage(Message.obtain(handler, what, rsp));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static void log(String text) {
        if (LogOut.isShow) Log.i("ClientCore", text);
    }
}
