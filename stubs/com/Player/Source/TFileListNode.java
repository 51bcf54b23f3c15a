// Stand-in for the camera vendor's SDK: one node of an account's device tree (directory, DVR or
// camera channel), as the cloud server keeps it.
package com.Player.Source;

import java.io.Serializable;

public class TFileListNode implements Serializable {
    /** iNodeType values: a camera or channel, a DVR/NVR holding channels, a directory. */
    public static final int NODE_CAMERA = 0, NODE_DVR = 1, NODE_DIRECTORY = 2;

    public int dwNodeId;
    public int dwParentNodeId;
    public int iNodeType;
    /** 0 = by IP address and port, 2 = by cloud id (serial). */
    public int iConnMode;
    public int usVendorId;
    /** 1 online, 0 offline, -1 not queried yet. */
    public int ucDevState = -1;
    public int ucNodeKind;
    public int id_type;
    public String sNodeName;
    /** Connection string of the node, "Key=value,..." (see TDevNodeInfor). */
    public String connParams;
    public String customParam;

    public TFileListNode copy() {
        TFileListNode n = new TFileListNode();
        n.dwNodeId = dwNodeId;
        n.dwParentNodeId = dwParentNodeId;
        n.iNodeType = iNodeType;
        n.iConnMode = iConnMode;
        n.usVendorId = usVendorId;
        n.ucDevState = ucDevState;
        n.ucNodeKind = ucNodeKind;
        n.id_type = id_type;
        n.sNodeName = sNodeName;
        n.connParams = connParams;
        n.customParam = customParam;
        return n;
    }
}
