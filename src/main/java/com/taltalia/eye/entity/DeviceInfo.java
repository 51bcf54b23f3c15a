/*
 * Device or channel record that mirrors most of its settings into a wrapped PlayNode. The setters
 * for serial, address, port, username and password write both the plain field and the PlayNode.
 * Name, vendor, camera flag, state and children are read back from the PlayNode whenever one is
 * present. initDevParam copies the PlayNode's values back into the fields. The PlayNode's
 * customParam holds '&'-separated name=value pairs such as the zero-channel switch, and the public
 * fields also carry data for the P2P add-device list.
 */
package com.taltalia.eye.entity;

import android.text.TextUtils;

import com.Player.Source.TFileListNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements Serializable, Cloneable {

    /**
     * The link, online and recording constants reuse 0 and 1, so a value only has meaning against
     * the field it is compared with; isOnLine and isOffLine compare ucDevState with the online
     * pair.
     */
    public static final int DEVICE_IPLINK = 1;//ip链接
    public static final int DEVICE_P2PLINK = 0;//p2p链接
    public static final int DEVICE_UNLINE = 0;//设备不在线
    public static final int DEVICE_ONLINE = 1;//设备在线
    public static final int DEVICE_UNRECORDVIDEO = 0;//没有开启录像
    public static final int DEVICE_RECORDVIDEO = 1;//有开启录像

    /**
     * Key used in the PlayNode's customParam string, e.g. 'zeroChan=1'.
     */
    public static final String ZERO_CHANNEL = "zeroChan";//0通道标示

    public static final int CHANNEL_TYPE_ANALOG = 1;//模拟通道
    public static final int CHANNEL_TYPE_DIGITAL = 2;//数字通道
    public static final int CHANNEL_TYPE_NORMAL = 3;//正常普通通道
    public static final int CHANNEL_TYPE_ZERO = 4;//0通道

    private static final long serialVersionUID = 1L;
    private long id;//主键id
    public int iChNo; //若serial为云id,通道号
    public String serial = "";//设备序列号
    public int channels;//设备通道数
    private int status;//设备状态:  0 offline ,1 online
    private int videoStatus;//是否被报警:0不被报警 1为设备有被报警
    public String address = ""; //p2p-ip,ip连接-ip
    public String devicename = "";//设备名称
    public int linktype;//链接方式 0-p2p 1-ip链接
    public String username = "";//用户名
    public String pwd = "";//设备密码
    public String deviceId;
    private String parentDevId;//父设备id
    /**
     * Created up front so getters and setters that touch the PlayNode work after any constructor;
     * setPlaynode can still set null, and ensurePlayNode and the state methods recreate a default
     * node then.
     */
    private PlayNode playnode = new PlayNode();
    public int port; //p2p-port,ip连接-port
    public int previewStream = 1;//实时视频码流,默认是子码流 0-主码流 1-子码流
    public int playbackStream; //回放视频码流,默认是主码流
    /**
     * Returned by getChild only when the PlayNode has no child nodes.
     */
    private ArrayList<DeviceInfo> child = new ArrayList<DeviceInfo>();//设备通道
    private String cloudId;    //云账号下的设备id
    private String foldername;//设备录像文件夹名
    private boolean isStop = false;
    public int streamAll; // 设备码流数量，只适用于p2p添加设备列表
    public TFileListNode addNodeParent; // 只适用于p2p添加设备列表,添加设备时用到
    public boolean isCamera;//只适用于p2p添加设备列表
    public int vendor;//只适用于p2p添加设备列表
    private int hasZeroChannel = 0; //是否开启零通道 0:未开启 1：开启
    public int channelType = CHANNEL_TYPE_NORMAL; //通道类型:模拟通道，数字通道，正常通道,零通道

    public DeviceInfo() {
    }

    /**
     * Wraps an existing PlayNode and reads the zero-channel switch from its customParam; serial,
     * address and the other plain fields keep their defaults until initDevParam copies them in.
     */
    public DeviceInfo(PlayNode playnode) {
        this.playnode = playnode;
        parseCustomParam();
    }

    /**
     * P2P entry: iConnMode 2 is what isP2PConnMode checks, and the serial becomes the PlayNode's
     * umid.
     */
    public DeviceInfo(String serial, String username, String pwd) {
        ensurePlayNode();
        this.playnode.node.iConnMode = 2;
        setSerial(serial);
        setUsername(username);
        setPwd(pwd);
    }

    public DeviceInfo(boolean isCamera, TFileListNode addNodeParent, String devicename, String serial, int channels,
                      String username, String pwd, int streamAll) {
        // These constructors write the name, vendor and camera flag into the default PlayNode too,
        // since getDevicename(), getVendor() and isCamera() read it.
        setDevicename(devicename);
        this.addNodeParent = addNodeParent;
        this.isCamera = isCamera;
        playnode.node.iNodeType = isCamera ? TFileListNode.NODE_CAMERA : TFileListNode.NODE_DVR;
        this.channels = channels;
        this.username = username;
        this.pwd = pwd;
        this.streamAll = streamAll;
        // Assigned directly, so unlike setSerial the PlayNode's umid is left unchanged.
        this.serial = serial;
    }

    /**
     * Same as the serial variant but with address, port and vendor; address and port go to the
     * fields only, not into the PlayNode as setIpAddress and setPort would.
     */
    public DeviceInfo(boolean isCamera, TFileListNode addNodeParent, String devicename,
                      String address, int port, int vendor, int channels,
                      String username, String pwd, int streamAll) {
        setDevicename(devicename);
        this.addNodeParent = addNodeParent;
        this.isCamera = isCamera;
        playnode.node.iNodeType = isCamera ? TFileListNode.NODE_CAMERA : TFileListNode.NODE_DVR;
        this.channels = channels;
        this.username = username;
        this.pwd = pwd;
        this.streamAll = streamAll;
        this.address = address;
        this.port = port;
        setVendor(vendor);
    }

    /**
     * IP entry: iConnMode 0 is what isIpConnMode checks; address and port are copied into the
     * PlayNode's ip and port.
     */
    public DeviceInfo(String address, int port, String username, String pwd) {
        ensurePlayNode();
        this.playnode.node.iConnMode = 0;
        setIpAddress(address);
        setPort(port);
        setUsername(username);
        setPwd(pwd);
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
        ensurePlayNode();
        playnode.port = port;
    }

    public String getIpAddress() {
        return address;
    }

    public void setIpAddress(String address) {
        this.address = address;
        ensurePlayNode();
        playnode.ip = address;
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    public boolean isStop() {
        return isStop;
    }

    public int getLinkType() {
        return linktype;
    }

    public void setLinkType(int linktype) {
        this.linktype = linktype;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
        ensurePlayNode();
        playnode.umid = serial;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    /**
     * Lazy fill: when channels is 0 it is set to the child count and kept. Example: 0 channels and
     * a PlayNode with 4 child nodes gives 4; with no children the default empty child list leaves
     * it at 0.
     */
    public int getChannels() {
        if (channels == 0 && getChild() != null) {
            channels = getChild().size();
        }
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getPreviewStream() {
        return previewStream;
    }

    public void setPreviewStream(int previewStream) {
        this.previewStream = previewStream;
    }

    public int getPlaybackStream() {
        return playbackStream;
    }

    public void setPlaybackStream(int playbackStream) {
        this.playbackStream = playbackStream;
    }

    public long getId() {
        return id;
    }

    public int getStreamAll() {
        return streamAll;
    }

    public void setStreamAll(int streamAll) {
        this.streamAll = streamAll;
    }

    public int getiChNo() {
        return iChNo;
    }

    public void setiChNo(int iChNo) {
        this.iChNo = iChNo;
    }

    /**
     * The PlayNode is the source; its id is copied into the field on each call, and the field
     * alone is returned only when there is no PlayNode.
     */
    public String getDeviceId() {
        if (playnode != null) {
            deviceId = playnode.getDeviceId();
        }
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        if (playnode != null) {
            playnode.setDeviceId(deviceId);
        }
        this.deviceId = deviceId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    /**
     * Reads the PlayNode's name whenever a PlayNode exists; the devicename field is only the
     * fallback.
     */
    public String getDevicename() {
        return playnode == null ? devicename : playnode.getName();
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
        if (playnode != null) {
            this.playnode.setName(devicename);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        ensurePlayNode();
        playnode.dev_user = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
        ensurePlayNode();
        playnode.dev_passaword = pwd;
    }

    /**
     * 获取录像文件夹名
     */
    public String getFolderName() {
        return foldername;
    }

    /**
     * 设置录像文件夹名
     */
    public void setFolderName(String foldername) {
        this.foldername = foldername;
    }

    public PlayNode getPlaynode() {
        return playnode;
    }

    /**
     * Replaces the node without refreshing the plain fields; call initDevParam afterwards when
     * serial, address, port, user or password must match the new node.
     */
    public void setPlaynode(PlayNode playnode) {
        this.playnode = playnode;
    }

    public int getHasZeroChannel() {
        return hasZeroChannel;
    }

    public void setHasZeroChannel(int hasZeroChannel) {
        this.hasZeroChannel = hasZeroChannel;
    }

    /**
     * Like getDevicename, prefers the PlayNode's usVendorId and falls back to the field only
     * without a PlayNode.
     */
    public int getVendor() {
        if (playnode != null) {
            return playnode.node.usVendorId;
        }
        return vendor;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
        if (playnode != null) {
            playnode.node.usVendorId = vendor;
        }
    }

    /**
     * Recreates a default PlayNode if setPlaynode cleared it. isOnLine, isOffLine and
     * isDevStateNoQuery read this value as 1, 0 and -1.
     */
    public int getDevState() {
        if (playnode == null) playnode = new PlayNode();
        return playnode.node.ucDevState;
    }

    public void setDevState(int ucDevState) {
        if (this.playnode == null) {
            this.playnode = new PlayNode();
        }
        this.playnode.node.ucDevState = ucDevState;
    }

    /**
     * Precondition: a PlayNode must be set; isDvr, isDirectory, isIpConnMode and isP2PConnMode do
     * not recreate one.
     */
    public boolean isDvr() {
        return this.playnode.IsDvr();
    }

    public boolean isDirectory() {
        return this.playnode.IsDirectory();
    }

    public boolean isCamera() {
        return playnode == null ? isCamera : this.playnode.isCamera();
    }

    /**
     * With child nodes, a fresh list of new DeviceInfo wrappers sharing the child PlayNodes is
     * built on every call, so adding to the list or setting wrapper-only fields is not kept.
     * Otherwise the stored child list is returned as is.
     */
    public ArrayList<DeviceInfo> getChild() {
        if (this.playnode != null) {
            List<PlayNode> childnodelist = this.playnode.getChildnodelist();
            if (childnodelist != null && childnodelist.size() > 0) {
                ArrayList<DeviceInfo> childlist = new ArrayList<DeviceInfo>();
                DeviceInfo m;
                for (PlayNode node : childnodelist) {
                    m = new DeviceInfo();
                    m.setPlaynode(node);
                    childlist.add(m);
                }
                return childlist;
            }
        }

        return child;
    }

    public void setChild(ArrayList<DeviceInfo> child) {
        this.child = child;
    }

    /**
     * Equality is by trimmed display name only, e.g. 'Cam 1 ' equals 'Cam 1'.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DeviceInfo) {
            String newName = ((DeviceInfo) o).getDevicename();
            return newName.trim().equals(getDevicename().trim());
        }
        return false;
    }

    /**
     * True when either side is null or any of name, serial, address, port, username or password
     * differs; status, channels and vendor are not compared.
     */
    public static boolean isModify(DeviceInfo source, DeviceInfo target) {
        return source == null || target == null
                || !source.getDevicename().equals(target.getDevicename()) || !source.getSerial().equals(target.getSerial())
                || !source.getIpAddress().equals(target.getIpAddress()) || source.getPort() != target.getPort()
                || !source.getUsername().equals(target.getUsername()) || !source.getPwd().equals(target.getPwd());
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same PlayNode and child list and
     * setters that write the PlayNode affect both. Returns null only if cloning throws.
     */
    @Override
    public DeviceInfo clone() {
        DeviceInfo n = null;
        try {
            n = (DeviceInfo) super.clone();
        } catch (CloneNotSupportedException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return n;
    }

    public boolean isIpConnMode(){
        return playnode.node.iConnMode == 0;
    }

    public boolean isP2PConnMode(){
        return playnode.node.iConnMode == 2;
    }

    public boolean isOnLine(){
        if(playnode == null) playnode = new PlayNode();
        return playnode.node.ucDevState == DEVICE_ONLINE;
    }

    public boolean isOffLine(){
        if(playnode == null) playnode = new PlayNode();
        return playnode.node.ucDevState == DEVICE_UNLINE;
    }

    public boolean isDevStateNoQuery(){
        if(playnode == null) playnode = new PlayNode();
        return playnode.node.ucDevState == -1;
    }

    /**
     * Assigns the fields directly, so nothing is mirrored into the default PlayNode, and
     * getDevicename and getVendor keep reading that node.
     */
    public DeviceInfo(String serial,String address,String username,int channels, int port){
        this.serial = serial;
        this.address = address;
        this.username = username;
        this.channels = channels;
        this.port = port;
    }

    // 从customParam中读取零通道开关
    private void parseCustomParam(){
        if(TextUtils.isEmpty(playnode.customParam)){
            return;
        }
        // Example: 'a=2&zeroChan=1' gives hasZeroChannel 1. Matching is by substring and the last
        // matching pair wins; a matching pair with no '=' or a non-numeric value throws.
        String[] params = playnode.customParam.split("&");
        for(String param:params){
            if(param.contains(DeviceInfo.ZERO_CHANNEL)){
                String[] sp = param.split("=");
                hasZeroChannel = Integer.parseInt(sp[1]);
            }
        }
    }

    /**
     * 更新数值类型的CustomParam字段参数， 比如是否开启零通道
     */
    public void updateCustomParam(String paramName, int value) {

        // Only the zero-channel key has a mirrored field; any other name just updates the string.
        switch (paramName) {
            case DeviceInfo.ZERO_CHANNEL:
                hasZeroChannel = value;
                break;
        }

        // Example: 'a=1' with zeroChan and 1 becomes 'a=1&zeroChan=1', and a later call with 0
        // gives 'a=1&zeroChan=0'. The key is matched by substring, and String.replace swaps every
        // occurrence of the first matching pair's text.
        String customParam = playnode.customParam;
        String pair = paramName + "=" + value;
        String oldPair = null;
        if (TextUtils.isEmpty(customParam)) {
            playnode.customParam = pair;
        } else {
            if (customParam.contains(paramName)) {
                String[] pairs = customParam.split("&");
                for (String s : pairs) {
                    if (s.contains(paramName)) {
                        oldPair = s;
                        break;
                    }
                }
                if (oldPair != null) {
                    playnode.customParam = customParam.replace(oldPair, pair);
                }
                return;
            }

            playnode.customParam += "&" + pair;
        }
    }

    private void ensurePlayNode(){
        if(playnode == null) playnode = new PlayNode();
    }

    /**
     * 是否是0通道
     * @return true:零通道
     */
    public boolean isZeroChannel(){
        return channelType == CHANNEL_TYPE_ZERO;
    }

    /**
     * Inverse of the setters: copies name, serial, address, port, user, password and stream count
     * from the PlayNode into the plain fields, overwriting them.
     */
    public void initDevParam(){
        ensurePlayNode();
        this.devicename = playnode.node.sNodeName;
        this.serial = playnode.umid;
        this.address = playnode.ip;
        this.port = playnode.port;
        this.username = playnode.dev_user;
        this.pwd = playnode.dev_passaword;
        this.streamAll = playnode.dev_stream_no;
    }

}
