/*
 * Wraps an SDK TFileListNode with the connection and login details of one device-tree entry. The
 * name and the node type are read from and written to the wrapped node, while every other field
 * lives on this object. Child nodes are held in a list returned by reference, so callers build the
 * tree by adding to getChildnodelist().
 */
package com.taltalia.eye.entity;

import com.Player.Source.TFileListNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the account's device tree: a directory, a DVR or a camera (channel). The tree
 * data lives in node; the connection data (connecParams is "k=v,k=v", customParam "k=v&k=v") and
 * the plain login fields sit beside it.
 */
public class PlayNode implements Serializable {
    private static final long serialVersionUID = 1L;

    public TFileListNode node = new TFileListNode();
    public String connecParams;
    public String customParam;
    public String umid;
    public String ip;
    public int port;
    public String dev_user;
    public String dev_passaword;
    public int dev_stream_no;
    public int dev_ch_no;
    public boolean defence;//布防
    private String deviceId;
    private List<PlayNode> childnodelist = new ArrayList<>();

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return node.sNodeName;
    }

    public void setName(String name) {
        node.sNodeName = name;
    }

    /**
     * Each type check compares the wrapped node's iNodeType with a single SDK constant.
     */
    public boolean IsDirectory() {
        return node.iNodeType == TFileListNode.NODE_DIRECTORY;
    }

    public boolean IsDvr() {
        return node.iNodeType == TFileListNode.NODE_DVR;
    }

    public boolean isCamera() {
        return node.iNodeType == TFileListNode.NODE_CAMERA;
    }

    public boolean isShowOnLine() {
        // Online only when ucDevState is exactly 1; any other value counts as offline.
        return node.ucDevState == 1;
    }

    public boolean isDefence() {
        return defence;
    }

    public List<PlayNode> getChildnodelist() {
        return childnodelist;
    }
}
