/*
 * Loads the device node tree from the server, flattens it into the list of devices to show, and
 * keeps that list in the shared static deviceNodes. loadDeviceList requests the nodes through a
 * Handler and registers every node in App's device map. collectNonDirNodes then walks the
 * directories and attaches channel children to DVRs, keeping only devices that sit at the top
 * level or inside a directory. The result is reordered by DeviceManager's stored order, and a
 * device state refresh may run before the listener hears of success.
 */
package com.taltalia.eye.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.Player.web.websocket.NetTool;
import com.qing.mvpart.util.LogUtil;
import com.qing.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.base.AppContext;
import com.taltalia.eye.remote.api.CoreApi;
import com.taltalia.eye.publico.listener.Listener;

import java.util.ArrayList;
import java.util.List;

public class DeviceNodeManager extends AppContext {
    //当前已加载的所有设备
    public volatile static List<DeviceInfo> deviceNodes = new ArrayList<>();
    public static List<DeviceInfo> pendingNodes = new ArrayList<>();
    //0：未获取上来或者获取了一次正在刷，1：获取完毕并更新了节点
    private static int nodesLoaded = 0;

    private DeviceNodeManager() {
    }

    private static class InstanceHolder {
        private static final DeviceNodeManager INSTANCE = new DeviceNodeManager();
    }

    public static synchronized DeviceNodeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static List<DeviceInfo> getDeviceNodes() {
        return deviceNodes;
    }

    /**
     * Must be called on a thread with a Looper, because new Handler() binds to the calling
     * thread's Looper and both replies are delivered there. The listener may be null; when it is
     * set, onStart fires before the request is sent.
     */
    @SuppressLint("HandlerLeak")
    public synchronized void loadDeviceList(boolean needLoadNetState, Listener listener) {
        if (listener != null) {
            listener.onStart();
        }
        CoreApi.requestNodeList(0, 0, 0, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // A reply of 0 still reports success with the previously loaded deviceNodes if
                    // any remain. Only when that list is empty does the listener get
                    // onFailure(null).
                    case 0:
                        nodesLoaded = 0;
                        if (deviceNodes.size() > 0) {
                            if (listener != null) {
                                listener.onSuccess(deviceNodes);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(null);
                            }
                        }
                        break;
                    case 7:
                        ArrayList<DeviceInfo> allNodes = (ArrayList<DeviceInfo>) msg.obj;
                        // Every node is registered by device id, directories included, so lookups
                        // through the map can find nodes that the flattened list leaves out.
                        for (DeviceInfo node : allNodes) App.getDeviceMap().put(node.getDeviceId(), node);


                        // For example, directory D (node id 5, parent 0) holds camera C, and root
                        // DVR R (node id 9) has channel K. D adds C, and C is then skipped because
                        // it is already listed. R adds itself and gets K as a child, while K has a
                        // non-zero parent so it is not added. The result is [C, R].
                        List<DeviceInfo> allNodesExceptDirList = new ArrayList<>();
                        for (int i = 0; i < allNodes.size(); i++) {
                            DeviceInfo node = allNodes.get(i);
                            // A recorder already listed from its directory still needs its channels.
                            if (node.isDvr() || !allNodesExceptDirList.contains(node)) {
                                collectNonDirNodes(node, allNodesExceptDirList, allNodes);
                            }
                        }

                        LogUtil.i("AllNodesExceptDirList.size == " + allNodesExceptDirList.size());
                        // Sorting is skipped for an empty list, and the sorted result replaces the
                        // local list.
                        if (!allNodesExceptDirList.isEmpty()) allNodesExceptDirList = DeviceManager.getInstance().sortByStoredOrder(allNodesExceptDirList);
                        // The list is cleared and refilled in place rather than reassigned, so
                        // references already handed out by getDeviceNodes see the new contents.
                        deviceNodes.clear();
                        deviceNodes.addAll(allNodesExceptDirList);
                        nodesLoaded = 1;
                        // If the network state is not wanted, or there is no connection, the
                        // listener gets the list right away.
                        if (needLoadNetState && NetworkUtils.isNetworkConnected(AppContext.getContext())) {
                            NetTool.isNetWorkAvailable(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // A reply of 0 returns the list without a refresh. Any other
                                    // reply lets DeviceManager refresh the device states and
                                    // report to the listener itself.
                                    if (msg.what == 0) {
                                        if (listener != null) {
                                            listener.onSuccess(deviceNodes);
                                        }
                                    } else {
                                        DeviceManager.getInstance().refreshDevStates(deviceNodes, listener);
                                    }
                                }
                            });
                        } else if (listener != null) {
                            listener.onSuccess(deviceNodes);
                        }
                        break;
                }
            }
        });
    }

    // Directories are flattened; DVRs get their child channels attached
    private static void collectNonDirNodes(DeviceInfo node, List<DeviceInfo> allNodesExceptDirList, List<DeviceInfo> allNodes) {
        if (node == null) {
            return;
        }

        // Children are found by scanning all nodes for a matching parent node id, so each
        // directory costs one pass over the list. Nested directories recurse, and the contains()
        // check keeps a device that is reached twice from being added again.
        if (node.isDirectory()) {
            for (int i=0; i<allNodes.size(); i++) {
                DeviceInfo child = allNodes.get(i);
                if (child != null) {
                    if (child.getPlaynode().node.dwParentNodeId == node.getPlaynode().node.dwNodeId) {
                        if (child.isDirectory()) {
                            collectNonDirNodes(child, allNodesExceptDirList, allNodes);
                        } else {
                            if (!allNodesExceptDirList.contains(child)) {
                                allNodesExceptDirList.add(child);
                            }
                        }
                    }
                }
            }
        } else if (node.isDvr()) {
            // A parent id of 0 is treated as the top level. A DVR inside a directory is added by
            // the directory branch instead, and this branch only attaches its children.
            if (node.getPlaynode().node.dwParentNodeId == 0) {
                allNodesExceptDirList.add(node);
            }
            // Each call builds a new child list that replaces the previous one, and every child
            // gets this DVR's device id as its parent.
            ArrayList<DeviceInfo> childs = new ArrayList<>();
            for (int i=0; i<allNodes.size(); i++) {
                DeviceInfo child = allNodes.get(i);
                if (child != null) {
                    if (child.getPlaynode().node.dwParentNodeId == node.getPlaynode().node.dwNodeId) {
                        childs.add(child);
                        child.setParentDevId(node.getDeviceId());
                    }
                }
            }
            node.setChild(childs);
        } else if (node.isCamera()) {
            // A camera inside a directory or DVR is not added here; it is listed by its directory
            // or held only as a DVR child.
            if (node.getPlaynode().node.dwParentNodeId == 0) {
                allNodesExceptDirList.add(node);
            }
        }
    }
}
