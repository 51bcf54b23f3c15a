/*
 * A process-wide singleton that links the device and playback screens to the player SDK wrappers
 * (CoreApi, ClientCore, PlayerClient, PlayerDownFileCore). It builds channel lists, including a
 * synthetic zero channel made by rewriting the DevChNo and DevStreamNo segments of a
 * comma-separated connection string. It also queries recorded files, downloads per-window
 * thumbnails, adds, loads and deletes device nodes, searches the LAN, fills DeviceInfo fields from
 * connection params, keeps a per-user stored device order through UserManager, and refreshes
 * online state. Asynchronous results come back as Handler messages: most paths send what 0 first,
 * then 1 or -1 (8 carries LAN search results) to a ListenerHandler that wraps the caller's
 * Listener. Thumbnail work also reads the static per-window maps of PlaybackFragment, so changing
 * those maps steers or stops loops already running on executor threads.
 */
package com.taltalia.eye.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerDownFileCore;
import com.Player.Core.PlayerQueryFile;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDownFrame;
import com.Player.Source.TFileListNode;
import com.Player.Source.TSearchDev;
import com.Player.Source.TVideoFile;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.qing.mvpart.util.LogUtil;
import com.qing.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.OnlineDevice;
import com.taltalia.eye.entity.PlayBackInfo;
import com.taltalia.eye.entity.PlayNode;
import com.taltalia.eye.entity.QueryParams;
import com.taltalia.eye.remote.api.CoreApi;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.config.ServerConfig;
import com.taltalia.eye.publico.exception.ApiException;
import com.taltalia.eye.publico.handler.ListenerHandler;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.model.AbilityChannel;
import com.taltalia.eye.publico.model.AccountInfo;
import com.taltalia.eye.publico.util.MessageUtil;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.executor.ExecutorManager;
import com.taltalia.eye.db.DeviceDbService;
import com.taltalia.eye.device.model.packet.DataPacket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps no per-call state of its own; the only instance field is searchCount, and the lists it
 * changes belong to DeviceNodeManager, UserManager or the callers.
 */
public class DeviceManager {

    /**
     * Handed to PlayerClient.StartSearchDev on every LAN search; nothing in this class changes it.
     */
    private int searchCount = 10;

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static DeviceManager instance = null;

    private DeviceManager() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two threads that both saw null from each building an instance.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 查询指定设备下相应的通道
     * @return channeList
     */
    public ArrayList<DeviceInfo> searchChildDevices(DeviceInfo deviceInfo, AccountInfo accountInfo, DeviceInfo deviceParams, Listener listener) throws ApiException {
        // Read only by the name filter below; the plain channel result never uses it.
        List<DeviceInfo> list = DeviceNodeManager.getDeviceNodes();
        ArrayList<DeviceInfo> channels = null;

        // With a null deviceInfo, channels stays null, and the method returns null because the
        // filter below also needs non-null channels.
        if (deviceInfo != null) {
            channels = deviceInfo.getChild();
            // A device with no child list is treated as a one-channel device: the result holds the
            // device itself.
            if (channels == null || channels.isEmpty()) {
                channels = new ArrayList<>();
                channels.add(deviceInfo);
            } else {
                // Every child takes the parent's preview stream, so a stream choice made on the
                // parent reaches all its channels.
                for (int i=0; i<channels.size(); i++) {
                    channels.get(i).previewStream = deviceInfo.getPreviewStream();
                }
            }
        }

        // When a non-empty name is given, the result comes from the whole global node list rather
        // than from channels, which only has to be non-null. For example, the name "cam" returns
        // every node whose name contains "cam", and the match is case-sensitive.
        if (channels != null && deviceParams != null && !TextUtils.isEmpty(deviceParams.getDevicename())) {
            ArrayList<DeviceInfo> filteredList = new ArrayList<>();
            for (DeviceInfo deviceInfoItem : list) {
                if (deviceInfoItem.getDevicename().contains(deviceParams.getDevicename())) {
                    filteredList.add(deviceInfoItem);
                }
            }
            return filteredList;
        }

        return channels;
    }

    /**
     * Never returns null: a null device gives an empty list, and a device without children gives
     * an empty list or just the zero channel. Unlike searchChildDevices, the device itself is not
     * added. The entries are the child objects held in the device's child list, and their
     * previewStream is overwritten here.
     */
    public List<DeviceInfo> getChildDevices(DeviceInfo deviceInfo, boolean needZeroChannel) {
        List<DeviceInfo> channels = new ArrayList<>();
        if (deviceInfo == null) return channels;

        // Add existing channels from device
        if (deviceInfo.getChild() != null) channels.addAll(deviceInfo.getChild());
        for (int i = 0; i < channels.size(); i++) {
            channels.get(i).previewStream = deviceInfo.getPreviewStream();
        }

        // Add zero channel at the beginning if enabled
        if (needZeroChannel && hasZeroChannel(deviceInfo)) {
            DeviceInfo zeroChannel = createZeroChannelDevice(deviceInfo);
            if (zeroChannel != null) {
                channels.add(0, zeroChannel);
            }
        }

        return channels;
    }

    /**
     * Check if device has zero channel support
     * @param deviceInfo device info
     * @return true if device supports zero channel
     */
    private boolean hasZeroChannel(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return false;
        // Only the exact value 1 counts as support; any other value, including 2, is treated as no
        // zero channel.
        if (deviceInfo.getHasZeroChannel() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Create zero channel device
     * Device id is the parent id + "z", "DevChNo" = 10000, "DevStreamNo" = 2
     */
    private DeviceInfo createZeroChannelDevice(DeviceInfo deviceInfo) {
        // The only null case is a null deviceInfo. A parent whose connection string lacks either
        // segment still gets a zero channel, but its connecParams is null.
        if (deviceInfo == null) return null;

        DeviceInfo zeroChannel = new DeviceInfo();
        zeroChannel.setPlaynode(new PlayNode());
        // The id is the parent id with "z" appended, for example "ABC123" becomes "ABC123z", so it
        // cannot equal the parent's id.
        zeroChannel.setDeviceId(deviceInfo.getDeviceId() + "z");

        // Replace DevChNo and DevStreamNo in connParams
        String connParams = deviceInfo.getPlaynode().connecParams;
        connParams = replaceChannelAndStream(connParams, 10000, 2);

        zeroChannel.getPlaynode().connecParams = connParams;
        zeroChannel.previewStream = 1;  // Sub stream for zero channel
        zeroChannel.channelType = DeviceInfo.CHANNEL_TYPE_ZERO;    // Zero channel type
        zeroChannel.getPlaynode().setName(deviceInfo.getPlaynode().getName() + " zero");
        // The connection mode is copied so that fetchDevStates and fillDeviceInfo treat the zero
        // channel like its parent.
        zeroChannel.getPlaynode().node.iConnMode = deviceInfo.getPlaynode().node.iConnMode;

        return zeroChannel;
    }

    /**
     * Replace DevChNo and DevStreamNo in connParams string
     */
    private String replaceChannelAndStream(String connParams, int channelNo, int streamNo) {
        // Returns null, not the input, when the string is null or empty or when either segment is
        // missing.
        if (TextUtils.isEmpty(connParams)) return null;

        String devChNoNew = "DevChNo=" + channelNo;
        String streamNoNew = "DevStreamNo=" + streamNo;

        // Parse connParams to find DevChNo and DevStreamNo segments
        String[] segments = connParams.split(",");
        String devChNoOld = null;
        String streamNoOld = null;

        // There is no break, so when a key appears in more than one segment, the last one wins. A
        // segment is matched by contains, so any spaces around it are part of the text being
        // replaced.
        for (String segment : segments) {
            if (segment.contains("DevChNo")) {
                devChNoOld = segment;
            } else if (segment.contains("DevStreamNo")) {
                streamNoOld = segment;
            }
        }

        // String.replace swaps every occurrence of the old segment text. For example,
        // "A=x,DevChNo=3,DevStreamNo=0" with channel 10000 and stream 2 becomes
        // "A=x,DevChNo=10000,DevStreamNo=2".
        if (devChNoOld != null && streamNoOld != null) {
            String newConnParams = connParams.replace(devChNoOld, devChNoNew);
            return newConnParams.replace(streamNoOld, streamNoNew);
        }

        return null;
    }

    /**
     * Replace DevStreamNo in connParams string (keep channel unchanged)
     */
    public String replaceStreamNo(String connParams, int streamNo) {
        // Returns null, not the input, when the string is empty or has no DevStreamNo segment, so
        // callers pass a null connection string on to the SDK.
        if (TextUtils.isEmpty(connParams)) return null;

        String streamNoNew = "DevStreamNo=" + streamNo;

        String[] segments = connParams.split(",");
        String streamNoOld = null;

        // Stops at the first segment holding the key. For example, "DevChNo=3,DevStreamNo=0" with
        // stream 1 becomes "DevChNo=3,DevStreamNo=1".
        for (String segment : segments) {
            if (segment.contains("DevStreamNo")) {
                streamNoOld = segment;
                break;
            }
        }

        if (streamNoOld != null) {
            return connParams.replace(streamNoOld, streamNoNew);
        }

        return null;
    }

    @NonNull
    public List<TVideoFile> queryPlaybackFiles(DeviceInfo deviceInfo, PlayBackInfo playBackInfo, AbilityChannel abilityChannel) {
        // Channels that report ability 4 are forced to stream 0. The change is written into
        // deviceInfo, so it stays after this call.
        if (abilityChannel.hasAbility(4)) {
            deviceInfo.setPlaybackStream(0);
        }

        String connParams = DeviceManager.getInstance()
                .replaceStreamNo(deviceInfo.getPlaynode().connecParams, deviceInfo.getPlaybackStream());

        // Ability 128 is passed to the SDK query as its local-package flag and also decides
        // whether file create modes are rewritten below.
        boolean isLocalPackage = abilityChannel.hasAbility(128);

        // The loop below and the @NonNull contract both need CoreApi.queryFiles to return a list
        // and not null.
        List<TVideoFile> files = CoreApi.queryFiles(connParams, playBackInfo.getStartTime(), playBackInfo.getEndTime(),
                playBackInfo.getFileType(), deviceInfo.getPlaybackStream(), isLocalPackage);

        // Outside local-package mode, each returned file is marked with the all-modes create flag
        // before it is handed back.
        if (!isLocalPackage) {
            for (TVideoFile tVideoFile : files) {
                if (tVideoFile != null) {
                    tVideoFile.iCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL;
                }
            }
        }

        return files;
    }

    /**
     * Returns at once: the query runs on the cached executor, and the listener hears through the
     * Handler. The order is what 0 at start, then either what 1 with the list under "result" or
     * what -1 when the list is empty.
     */
    public void queryFilesAsync(final String connParams, final QueryParams params, Listener listener) {
        final Handler handler = new ListenerHandler(listener);
        ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                List<TVideoFile> queryFiles = CoreApi.queryFiles(connParams, params.getStartTime(), params.getEndTime());
                if (queryFiles.size() > 0) {
                    for (TVideoFile tVideoFile : queryFiles) {
                        if (tVideoFile != null) {
                            tVideoFile.iCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL;
                        }
                    }
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    // The list is stored with putSerializable, so the cast needs CoreApi to return
                    // a Serializable List implementation such as ArrayList; any other type throws
                    // ClassCastException on the worker thread.
                    bundle.putSerializable("result", (Serializable) queryFiles);
                    message.setData(bundle);
                    message.what = 1;
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = -1;
                    handler.sendMessage(message);
                }
            }
        });
    }

    public void downloadPicture(final String connParams, final TVideoFile file, final int limit, boolean isSave, final PlaybackFragment fragment, final Listener listener, final int index) {
        // && binds tighter than ||, so the call is dropped when the fragment is null, when the
        // window is cancelled, or when it is paused by something other than a manual stop.
        if (fragment == null || PlaybackFragment.pausedMap.get(index)
                && !PlaybackFragment.manualStopMap.get(index)
                || PlaybackFragment.cancelledMap.get(index)) {
            return;
        }
        final Handler handler = new ListenerHandler(listener);

        // Save requests go to the decode executor and skip the per-window limit check.
        if (isSave) {
            ExecutorManager.getInstance().getDecodeExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    downloadFile(connParams, file, handler, fragment, index, limit, true);
                }
            });
        } else {
            // Preview windows 0 to 3 each use a different executor, so a slow download in one
            // window does not queue behind another. Any other index starts nothing and sends no
            // message at all.
            switch (index) {
                case 0:
                    ExecutorManager.getInstance().getNetworkExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            downloadIfAllowed(connParams, file, handler, fragment, index, limit, false);
                        }
                    });
                    break;
                case 1:
                    ExecutorManager.getInstance().getSocketExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            downloadIfAllowed(connParams, file, handler, fragment, index, limit, false);
                        }
                    });
                    break;
                case 2:
                    ExecutorManager.getInstance().getTaskExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            downloadIfAllowed(connParams, file, handler, fragment, index, limit, false);
                        }
                    });
                    break;
                case 3:
                    ExecutorManager.getInstance().getIoExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            downloadIfAllowed(connParams, file, handler, fragment, index, limit, false);
                        }
                    });
                    break;
            }
        }
    }

    private void downloadIfAllowed(String connParams, TVideoFile file, Handler handler, PlaybackFragment fragment, int index, int limit, boolean isSave) {
        // Reads the window's current picture count before any network work starts.
        int currentCount = PlaybackFragment.picIndexes.get(index);
        // A limit of 0 means no limit. Otherwise the download runs only while the count is below
        // it: with limit 5, count 4 downloads and count 5 is skipped.
        if (limit == 0 || limit > currentCount) {
            downloadFile(connParams, file, handler, fragment, index, limit, isSave);
        }
    }

    private void downloadFile(String connParams, TVideoFile file, Handler handler, PlaybackFragment fragment, int index, int limit, boolean isSave) {
        // The pause and cancel check is repeated because the window state can change while the
        // task waits in an executor queue.
        if (fragment == null || PlaybackFragment.pausedMap.get(index)
                && !PlaybackFragment.manualStopMap.get(index)
                || PlaybackFragment.cancelledMap.get(index)) {
            return;
        }

        // The start message goes out before the cache check, so a cached picture also produces a 0
        // followed by a 1.
        handler.sendEmptyMessage(0);

        // thumbnailDir is concatenated directly as a directory prefix, so it must end with a path
        // separator. A file already on disk counts as success without any download.
        File picFile = new File(AppState2.thumbnailDir + file.FileName + ".jpeg");
        if (picFile.exists()) {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", file.FileName);
            message.setData(bundle);
            message.what = 1;
            handler.sendMessage(message);
            return;
        }

        // Each call opens its own download session with the given connection string, and every
        // exit path below stops it.
        PlayerDownFileCore playerDownFileCore = new PlayerDownFileCore(connParams);
        int ret;
        boolean isOverTime = false;
        TDownFrame mTDownFrame = null;
        // The start time is used only in save mode, where the retries and the polling share one
        // 5000 ms budget.
        long start = System.currentTimeMillis();

        // 0 and -111 mean the download could not be started: retry
        if (isSave) {
            // Save mode retries every 200 ms until the download starts, 5000 ms pass, or the
            // window is cancelled. The time spent inside StartDownFile also counts, so there are
            // at most about 25 tries.
            do {
                ret = playerDownFileCore.StartDownFile(file.FileName, file.nFileSize, 0, new TDateTime(), new TDateTime());
                if (ret != 0 && ret != -111) {
                    break;
                }
                playerDownFileCore.StopDownFile();
                SystemClock.sleep(200);
                long time = System.currentTimeMillis();
                isOverTime = (time - start) > 5000;
            }
            while (!isOverTime
                    && !PlaybackFragment.cancelledMap.get(index));
        } else {
            // Preview mode has no time limit: it keeps retrying until the download starts, the
            // window is cancelled, or the window's picture count reaches a non-zero limit.
            do {
                ret = playerDownFileCore.StartDownFile(file.FileName, file.nFileSize, 0, new TDateTime(), new TDateTime());
                if (ret != 0 && ret != -111) {
                    break;
                }
                playerDownFileCore.StopDownFile();
                SystemClock.sleep(200);
            }
            while (!PlaybackFragment.cancelledMap.get(index)
                    && (limit == 0 || limit > PlaybackFragment.picIndexes.get(index)));
        }

        // If ret is still 0 or -111 here, the retry loop ended without the download starting, and
        // the else branch reports failure.
        if (ret != 0 && ret != -111) {
            if (isSave) {
                // Each GetDownFileData call replaces mTDownFrame, so only the last frame fetched
                // is decoded. The check straight after the fetch skips the 100 ms sleep once
                // CurrentDownSize reaches AllFileSize.
                while (playerDownFileCore.CurrentDownSize < playerDownFileCore.AllFileSize && !isOverTime && !PlaybackFragment.cancelledMap.get(index)) {
                    mTDownFrame = playerDownFileCore.GetDownFileData();
                    if (playerDownFileCore.CurrentDownSize == playerDownFileCore.AllFileSize) {
                        break;
                    }

                    long time = System.currentTimeMillis();
                    // The timeout is checked again while polling, so a frame that arrives after
                    // 5000 ms is still reported as a failure.
                    isOverTime = (time - start) > 5000;

                    SystemClock.sleep(100);
                }
            } else {
                // Preview polling stops on completion, on cancel, or when the window already holds
                // enough pictures. In the last two cases, the frame fetched last is still decoded
                // if it is non-empty.
                while (playerDownFileCore.CurrentDownSize < playerDownFileCore.AllFileSize
                        && !PlaybackFragment.cancelledMap.get(index)
                        && (limit == 0 || limit > PlaybackFragment.picIndexes.get(index))) {
                    mTDownFrame = playerDownFileCore.GetDownFileData();
                    if (playerDownFileCore.CurrentDownSize == playerDownFileCore.AllFileSize) {
                        break;
                    }
                    SystemClock.sleep(100);
                }
            }

            // The session is stopped before any reply, on both the success and the failure paths.
            playerDownFileCore.StopDownFile();

            // Failure is sent when no frame was fetched, when the save budget ran out, or when the
            // last frame is empty.
            if (mTDownFrame == null || isOverTime || mTDownFrame.iLen <= 0) {
                Message message = Message.obtain();
                message.what = -1;
                handler.sendMessage(message);
            } else {
                byte[] data = mTDownFrame.iData;
                BitmapFactory.Options mOptions = new BitmapFactory.Options();
                mOptions.inJustDecodeBounds = true;
                // The target size passed to calculateInSampleSize is 480x800 on API level 16 and
                // below and 720x1280 on later levels.
                if (Build.VERSION.SDK_INT <= 16) {
                    mOptions.inSampleSize = PlaybackFragment.calculateInSampleSize(mOptions, 480, 800);
                } else {
                    mOptions.inSampleSize = PlaybackFragment.calculateInSampleSize(mOptions, 720, 1280);
                }
                // Reset so that the next decode returns a real bitmap and not just the image
                // bounds.
                mOptions.inJustDecodeBounds = false;

                // decodeByteArray returns null for bytes it cannot decode. saveJpeg then fails
                // inside its try block and returns false, and that becomes a -1 reply.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
                boolean saved = saveJpeg(bitmap, file.FileName, AppState2.thumbnailDir);

                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", file.FileName);
                message.setData(bundle);
                // Both outcomes carry the file name under "result"; only what tells success (1)
                // from failure (-1).
                message.what = saved ? 1 : -1;

                handler.sendMessage(message);
            }
        } else {
            playerDownFileCore.StopDownFile();

            Message message = Message.obtain();
            message.what = -1;
            handler.sendMessage(message);
        }
    }

    private boolean saveJpeg(Bitmap mBitmap, String fileName, String filePath) {

        // Never overwrites: an existing file with this name is left as it is. JPEG quality is
        // fixed at 80. A picture that cannot be written leaves no file behind and returns false.
        File jpegImageFile = new File(filePath + fileName + ".jpeg");
        if (jpegImageFile.exists()) {
            return true;
        }

        try {
            // If createNewFile fails, the error is only logged; FileOutputStream below still tries
            // to create the file on its own.
            jpegImageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        OutputStream outStream = null;
        boolean saved = false;
        try {
            outStream = new FileOutputStream(filePath + fileName + ".jpeg");
            // compress returns false when the bitmap cannot be written. A null bitmap throws
            // instead, and the catch below turns that into false.
            saved = mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            outStream.flush();
        } catch (Exception e) {
            saved = false;
            e.printStackTrace();
        } finally {
            // Closed in finally so that the file handle is released even after a failed compress.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            jpegImageFile.delete();
        }
        return saved;
    }

    @SuppressLint("HandlerLeak")
    public void connectDevice(DeviceInfo deviceInfo, int linkType, Listener listener) {
        if (listener != null) {
            listener.onStart();
        }
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The SDK's add result arrives as what 10 for success, which passes back the
                    // same deviceInfo, or -10 for failure. Any other code is ignored, so the
                    // listener then gets no final callback.
                    case 10:
                        if (listener != null) {
                            listener.onSuccess(deviceInfo);
                        }
                        break;
                    case -10:
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                        break;
                }
            }
        };

        int iConnMode;
        // linkType 0 maps to iConnMode 2, and anything else maps to 0. This mirrors
        // fillDeviceInfo, where iConnMode 2 gives linktype 0.
        switch (linkType) {
            case DeviceInfo.DEVICE_P2PLINK:
                iConnMode = 2;
                break;
            default:
                iConnMode = 0;
                break;
        }

        // The device fields are passed in the SDK's own argument order. The zero channel index
        // sent here means the node is added as the whole device.
        CoreApi.addDevice(deviceInfo.devicename, 0, 1, iConnMode, 1009, deviceInfo.serial,
                deviceInfo.address, deviceInfo.port, deviceInfo.username, deviceInfo.pwd, deviceInfo.channels, 0,
                deviceInfo.streamAll, deviceInfo.getPlaynode().customParam, handler);
    }

    @SuppressLint("HandlerLeak")
    public void loadDeviceNodes(DeviceInfo deviceInfo, Listener listener) {
        if (listener != null) {
            listener.onStart();
        }

        TFileListNode node = null;
        if (deviceInfo != null && deviceInfo.getPlaynode() != null) {
            node = deviceInfo.getPlaynode().node;
        }

        // Without a node there is nothing to register, so the listener fails at once and no SDK
        // call is made.
        if (node == null) {
            LogUtil.debug("node==null");
            if (listener != null) {
                listener.onFailure(null);
            }
            return;
        } else {
            LogUtil.info("node is ok");
        }

        // In local-list mode, the parent and each child are added with throwaway Handlers, and
        // success is reported right away without waiting for any SDK result.
        if (ClientCore.getInstance().isLocalList()) {
            CoreApi.addNode(String.valueOf(node.dwNodeId), deviceInfo.devicename, node.iNodeType, node.usVendorId,
                    deviceInfo.serial, deviceInfo.address, deviceInfo.port, deviceInfo.username,
                    deviceInfo.pwd, 0, deviceInfo.streamAll, deviceInfo.getPlaynode().customParam, new Handler());
            ArrayList<DeviceInfo> channels = deviceInfo.getChild();
            if (channels != null) {
                for (int i = 0; i < channels.size(); i++) {
                    DeviceInfo channel = channels.get(i);
                    if (channel != null && deviceInfo.getPlaynode() != null) {
                        TFileListNode subNode = channel.getPlaynode().node;
                        // Child names are the parent name plus the 1-based position, for example
                        // "Garage 1" and "Garage 2", while the SDK gets the 0-based index i as the
                        // channel number.
                        String subNodeName = deviceInfo.devicename + " " + (i + 1);
                        CoreApi.addNode(String.valueOf(subNode.dwNodeId), subNodeName, subNode.iNodeType,
                                subNode.usVendorId, deviceInfo.serial, deviceInfo.address, deviceInfo.port,
                                deviceInfo.username, deviceInfo.pwd, i, deviceInfo.streamAll,
                                deviceInfo.getPlaynode().customParam, new Handler());
                    }
                }
            }

            if (listener != null) {
                listener.onSuccess(null);
            }
        } else {
            // In cloud mode only the parent node is added, and the outcome waits for the SDK
            // reply: what 12 is success, and every other code is failure.
            CoreApi.addNode(String.valueOf(node.dwNodeId), deviceInfo.devicename,
                    node.iNodeType, node.usVendorId, deviceInfo.serial, deviceInfo.address, deviceInfo.port,
                    deviceInfo.username, deviceInfo.pwd, 0, deviceInfo.streamAll,
                    deviceInfo.getPlaynode().customParam, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 12:
                                    if (listener != null) {
                                        listener.onSuccess(null);
                                    }
                                    break;
                                default:
                                    if (listener != null) {
                                        listener.onFailure(null);
                                    }
                                    break;
                            }
                        }
                    });
        }
    }

    @SuppressLint("HandlerLeak")
    public void deleteDevice(final DeviceInfo deviceInfo, final Context context, Listener listener) {
        final Handler handler = new ListenerHandler(listener);
        MessageUtil.sendMessage(handler, 0);

        if (deviceInfo != null && deviceInfo.getPlaynode() != null) {
            CoreApi.deleteNode(String.valueOf(deviceInfo.getPlaynode().node.dwNodeId)
            , deviceInfo.getPlaynode().node.ucNodeKind, deviceInfo.getPlaynode().node.id_type
            , new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Code 11 means the SDK deleted the node. The device's channels, or the
                        // device itself when it has none, are then removed from the database, and
                        // the first global node with the same name is dropped.
                        case 11:
                            try {
                                ArrayList<DeviceInfo> infoList = DeviceManager.getInstance().searchChildDevices(deviceInfo, null, null, null);
                                DeviceDbService.getInstance(context).deleteDevices(infoList);
                                for (DeviceInfo device : DeviceNodeManager.deviceNodes) {
                                    if (device.getDevicename().equals(deviceInfo.getDevicename())) {
                                        DeviceNodeManager.deviceNodes.remove(device);
                                        // Breaking right after remove is required: going on with
                                        // the for-each over a list just changed would throw
                                        // ConcurrentModificationException.
                                        break;
                                    }
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            } finally {
                                // Sent from finally, so the listener gets success even when the
                                // channel lookup throws ApiException.
                                MessageUtil.sendMessage(handler, 1);
                            }
                            break;
                        default:
                            MessageUtil.sendMessage(handler, -1);
                            break;
                    }
                }
            });
        }
    }

    public void searchDevices(Listener listener) {
        final Handler handler = new ListenerHandler(listener);
        MessageUtil.sendMessage(handler, 0);
        final List<OnlineDevice> devices = new ArrayList<OnlineDevice>();
        // Without a network, an empty list (what 8) and a failure (what -1) are both posted after
        // 300 ms, and no search runs.
        if (!NetworkUtils.isConnected(getAppContext())) {
            MessageUtil.sendDelayedMessage(handler, 8, 300, devices);
            MessageUtil.sendDelayedMessage(handler, -1, 300);
            return;
        }

        final PlayerClient client = App.getInstance().getPlayerClient();
        ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The search blocks this worker thread. A count of 0 or less leaves the list
                // empty, and the empty list is still sent as what 8.
                int count = client.StartSearchDev(searchCount);
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        TSearchDev mTSearchDev = client.SearchDevByIndex(i);
                        OnlineDevice device = new OnlineDevice(mTSearchDev.dwVendorId, mTSearchDev.sDevName, mTSearchDev.sDevId, mTSearchDev.sDevUserName, mTSearchDev.bIfSetPwd, mTSearchDev.bIfEnableDhcp, mTSearchDev.sAdapterName_1, mTSearchDev.sAdapterMac_1, mTSearchDev.sIpaddr_1, mTSearchDev.sNetmask_1, mTSearchDev.sGateway_1, mTSearchDev.usChNum, mTSearchDev.iDevPort, mTSearchDev.sDevModel, mTSearchDev.sCustomFlag);
                        devices.add(device);
                    }
                }
                // The search is stopped after every result has been read by index, and also when
                // none were found.
                client.StopSearchDev();

                //筛选出当前产品所支持的设备型号
                List<OnlineDevice> resultList = filterByVendor(devices);

                // The success path sends only what 8 with the filtered list, with no separate what
                // 1.
                MessageUtil.sendMessage(handler, 8, resultList);
            }
        });
    }

    private List<OnlineDevice> filterByVendor(List<OnlineDevice> list) {
        //不作筛选
        if (ServerConfig.supportedModels.length == 0) {
            return list;
        }

        List<OnlineDevice> resultList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            OnlineDevice onlineDevice = list.get(i);
            // Devices with no vendor code, an empty code, or "C0000" are always kept. The null
            // check comes first so that equals and isEmpty are not called on null.
            if (onlineDevice.vendorCode == null || onlineDevice.vendorCode.equals("C0000") || onlineDevice.vendorCode.isEmpty()) {
                resultList.add(onlineDevice);
                continue;
            }

            // For example, with supported models {"A1"}, code "A1" is kept and "B2" is dropped.
            if (containsString(ServerConfig.supportedModels, onlineDevice.vendorCode)) {
                resultList.add(onlineDevice);
            }
        }

        return resultList;
    }

    private boolean containsString(String[] models, String vendorCode) {
        // The match is exact and case-sensitive, using String.equals.
        return Arrays.asList(models).contains(vendorCode);
    }

    /**
     * Mutates and returns the same instance. Null input, or input without a playnode or node, comes
     * back unchanged.
     */
    public DeviceInfo fillDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null || deviceInfo.getPlaynode() == null || deviceInfo.getPlaynode().node == null) {
            return deviceInfo;
        }

        LogUtil.info("device.getPlaynode().node==null is " + (deviceInfo.getPlaynode().node == null));
        // If parsing returns null, the address, credential and link fields keep their old values,
        // but the stream mapping below still runs on the current streamAll.
        TDevNodeInfor tDevNodeInfor = TDevNodeInfor.changeToTDevNodeInfor(deviceInfo.getPlaynode().connecParams,
                deviceInfo.getPlaynode().node.iConnMode);
        if (tDevNodeInfor != null) {
            deviceInfo.address = tDevNodeInfor.pAddress;
            deviceInfo.username = tDevNodeInfor.pDevUser;
            deviceInfo.pwd = tDevNodeInfor.pDevPwd;
            deviceInfo.streamAll = tDevNodeInfor.streamtype;
            deviceInfo.serial = tDevNodeInfor.pDevId;
            deviceInfo.port = tDevNodeInfor.devport;
            deviceInfo.vendor = tDevNodeInfor.dwVendorId;
            deviceInfo.iChNo = tDevNodeInfor.iChNo;

            // Only connection modes 0 and 2 set linktype; any other mode leaves the previous
            // value.
            switch (deviceInfo.getPlaynode().node.iConnMode) {
                case 0:
                    deviceInfo.linktype = DeviceInfo.DEVICE_IPLINK;
                    break;
                case 2:
                    deviceInfo.linktype = DeviceInfo.DEVICE_P2PLINK;
                    break;
                default:
                    break;
            }
        }

        // For example, streamAll 5 gives preview stream 2 and playback stream 1. Values outside 0
        // to 5 leave both streams unchanged.
        switch (deviceInfo.streamAll) {
            case 0://都为主码流
                deviceInfo.setPreviewStream(0);
                deviceInfo.setPlaybackStream(0);
                break;
            case 1://回放为辅码流
                deviceInfo.setPreviewStream(0);
                deviceInfo.setPlaybackStream(1);
                break;
            case 2://预览为辅码流
                deviceInfo.setPreviewStream(1);
                deviceInfo.setPlaybackStream(0);
                break;
            case 3://都为辅码流
                deviceInfo.setPreviewStream(1);
                deviceInfo.setPlaybackStream(1);
                break;
            case 4://预览为第三码流
                deviceInfo.setPreviewStream(2);
                deviceInfo.setPlaybackStream(0);
                break;
            case 5://预览为三码流且回放为辅码流
                deviceInfo.setPreviewStream(2);
                deviceInfo.setPlaybackStream(1);
                break;
            default:
                break;
        }

        return deviceInfo;
    }

    /**
     * 设备列表排序
     */
    public List<DeviceInfo> sortByStoredOrder(List<DeviceInfo> deviceInfos) {
        // The order is stored per user key, so each login, and local use, keeps its own order.
        UserManager userManager = UserManager.getInstance();
        String userKey = getUserKey();

        List<DeviceInfo> resultList = null;
        // A null or empty input clears the stored order and returns null, not an empty list.
        if (deviceInfos != null && deviceInfos.size() > 0) {
            List<String> deviceList = collectDeviceIds(deviceInfos);

            List<String> storedOrderList = userManager.getStoredOrder(userKey);
            if (storedOrderList != null && storedOrderList.size() > 0) {
                resultList = reorderDevices(storedOrderList, deviceList, deviceInfos, userKey);
            } else {
                // On first use there is no stored order, so the current ids are saved as the order
                // and the input list is returned as it is.
                userManager.saveOrder(userKey, deviceList);
                resultList = deviceInfos;
            }
        } else {
            userManager.clearOrder(userKey);
        }

        return resultList;
    }

    public String getUserKey() {
        UserManager userManager = UserManager.getInstance();
        String userKey;

        if (userManager.isLocalLogin()) {
            // Local login uses a fixed key, so local devices keep an order separate from any
            // account's.
            userKey = "&,&_local_user";
        } else {
            userKey = userManager.getUsername();
        }

        return userKey;
    }

    public List<String> collectDeviceIds(List<DeviceInfo> deviceInfos) {
        List<String> deviceList = new ArrayList<>();
        if (deviceInfos != null && deviceInfos.size() > 0) {
            for (DeviceInfo deviceInfo : deviceInfos) {
                // Null entries are skipped. The returned indexes line up with deviceInfos only
                // when the input has no nulls, and reorderDevices depends on that.
                if (deviceInfo != null) {
                    deviceList.add(deviceInfo.getDeviceId());
                }
            }
        }

        return deviceList;
    }

    /**
     * 重新排序设备列表
     */
    private List<DeviceInfo> reorderDevices(List<String> storedOrderList, List<String> deviceList,
                                            List<DeviceInfo> deviceInfos, String userKey) {
        List<String> newOrderList = new ArrayList<>();
        List<DeviceInfo> newOrderDevices = new ArrayList<>();

        // Stored ids still present keep their stored order, and ids that no longer exist are
        // dropped.
        for (String deviceId : storedOrderList) {
            if (deviceId != null && deviceList.contains(deviceId)) {
                int index = deviceList.indexOf(deviceId);
                newOrderList.add(deviceId);
                newOrderDevices.add(deviceInfos.get(index));
            }
        }

        if (newOrderList.size() < deviceList.size()) {
            // Devices missing from the stored order go at the end, in their current order. For
            // example, stored [B, A, X] with current [A, B, C] gives [B, A, C], and that order is
            // saved.
            for (String deviceId : deviceList) {
                if (deviceId != null && !newOrderList.contains(deviceId)) {
                    int index = deviceList.indexOf(deviceId);
                    newOrderList.add(deviceId);
                    newOrderDevices.add(deviceInfos.get(index));
                }
            }
        }

        // The merged order is saved every time, so dropped and appended ids are persisted right
        // away.
        UserManager.getInstance().saveOrder(userKey, newOrderList);

        return newOrderDevices;
    }

    public void modifyDeviceOrder(int action, int...params) {
        // Action 1 needs two params (from, to) and action 2 needs one; passing fewer throws
        // ArrayIndexOutOfBoundsException. Other actions are ignored.
        switch (action) { //移动或删除设备
            case 1:
                moveDevice(params[0], params[1]);
                break;
            case 2:
                removeDeviceAt(params[0]);
                break;
            default:
                break;
        }
    }

    private void moveDevice(int fromSiteIndex, int toSiteIndex) {
        UserManager userManager = UserManager.getInstance();
        String userKey = getUserKey();

        List<String> storedOrderList = userManager.getStoredOrder(userKey);
        if (storedOrderList == null) return;

        int size = storedOrderList.size();
        // For example, stored [A, B, C] moved from 0 to 2 becomes [B, C] after the remove, then
        // [B, C, A] after the insert.
        if (fromSiteIndex < size && toSiteIndex < size) {
            String deviceId = storedOrderList.get(fromSiteIndex);
            storedOrderList.remove(fromSiteIndex);
            storedOrderList.add(toSiteIndex, deviceId);
        }

        // The list is saved even when the indexes were out of range and nothing moved.
        userManager.saveOrder(userKey, storedOrderList);
    }

    private void removeDeviceAt(int position) {
        UserManager userManager = UserManager.getInstance();
        String userKey = getUserKey();

        List<String> storedOrderList = userManager.getStoredOrder(userKey);
        if (storedOrderList == null) return;

        int size = storedOrderList.size();
        // An out-of-range position changes nothing, but the list is still saved.
        if (position >= 0 && position < size) {
            storedOrderList.remove(position);
        }

        userManager.saveOrder(userKey, storedOrderList);
    }

    @SuppressLint("HandlerLeak")
    public synchronized void refreshDevStates(List<DeviceInfo> deviceInfos, Listener listener) {
        fetchDevStates(deviceInfos, listener);
    }

    /**
     * 获取设备在线状态
     */
    @SuppressLint("HandlerLeak")
    public synchronized void fetchDevStates(List<DeviceInfo> deviceInfos, Listener listener) {
        // Only devices with connection mode 2 are queried. Every entry must have a playnode and a
        // node, because none of them is checked for null.
        List<String> list = new ArrayList<>();//存放设备id列表
        List<String> umids = new ArrayList<>();//存放设备umid列表
        for (DeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo.getPlaynode().node.iConnMode == 2) {
                umids.add(deviceInfo.getPlaynode().umid);
                list.add(deviceInfo.getDeviceId());
            }
        }

        // Local login queries by umid; otherwise the device ids are sent with a leading argument
        // of 0.
        if (UserManager.getInstance().isLocalLogin()) {
            // The Handler binds to the calling thread's Looper, so the caller needs one.
            ClientCore.getInstance().getDevState(umids, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResponseDevState responseDevState = (ResponseDevState) msg.obj;

                    // A reply is applied only when its header code is 200. Each returned state
                    // updates the first device whose umid matches dev_id.
                    if (responseDevState != null && responseDevState.h != null
                            && responseDevState.h.e == 200) {
                        if (responseDevState.b != null && responseDevState.b.devs != null) {
                            for (DevState devState : responseDevState.b.devs) {
                                for (DeviceInfo deviceInfo : deviceInfos) {
                                    if (deviceInfo.getPlaynode().umid.equals(devState.dev_id)) {
                                        deviceInfo.getPlaynode().node.ucDevState = devState.state;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // onSuccess is called with the same list even when the reply is null or not
                    // 200; in that case no state changes.
                    if (listener != null) {
                        listener.onSuccess(deviceInfos);
                    }
                }
            });
        } else {
            ClientCore.getInstance().getDevState(0, list, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResponseDevState responseDevState = (ResponseDevState) msg.obj;

                    if (responseDevState != null && responseDevState.h != null
                            && responseDevState.h.e == 200) {
                        if (responseDevState.b != null && responseDevState.b.devs != null) {
                            for (DevState devState : responseDevState.b.devs) {
                                for (DeviceInfo deviceInfo : deviceInfos) {
                                    // Matching is by device id on this path, so a device whose id
                                    // is null throws here.
                                    if (deviceInfo.getDeviceId().equals(devState.dev_id)) {
                                        deviceInfo.getPlaynode().node.ucDevState = devState.state;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // As on the local path, the listener always gets success, with the states
                    // applied in place.
                    if (listener != null) {
                        listener.onSuccess(deviceInfos);
                    }
                }
            });
        }
    }

    public int checkFlagBits(byte[] buf, int targetFlag) {
        // Returns 3 for a null buffer, 1 when every bit of targetFlag is set in buf[0], and 2
        // otherwise. For example, byte 0x06 with flag 0x04 gives 1, and with flag 0x05 gives 2. An
        // empty array throws ArrayIndexOutOfBoundsException.
        int result = 3;
        if (buf != null) {
            if ((buf[0] & targetFlag) == targetFlag) {
                result = 1;
            } else {
                result = 2;
            }
        }
        return result;
    }

    public DataPacket getPlayerDevice(PlayerClient player, DeviceInfo deviceInfo) {
        // Only delegates to CoreApi with the caller's player and device.
        return CoreApi.getDevicePacket(player, deviceInfo);
    }

    public DeviceInfo findDeviceById(List<DeviceInfo> devices, String devId) {
        // Returns null for a null or empty list or an empty id, and otherwise the first device
        // whose id equals devId.
        if (devices == null || devices.size() == 0 || TextUtils.isEmpty(devId)) {
            return null;
        }

        for (DeviceInfo device : devices) {
            if (devId.equals(device.getDeviceId())) {
                return device;
            }
        }
        return null;
    }

    public int getChannelCount(List<DeviceInfo> devices, int nodeId) {
        // Falls back to 1 when the list is empty or no node id equals nodeId. Entries without a
        // playnode are skipped.
        int channelCount = 1;
        if (devices == null || devices.size() == 0) {
            return channelCount;
        }

        for (DeviceInfo device : devices) {
            if (device.getPlaynode() != null && nodeId == device.getPlaynode().node.dwNodeId) {
                // Returns the channel count of the first entry whose node id matches.
                return device.getChannels();
            }
        }

        return channelCount;
    }

    private static Context getAppContext() {
        // The application instance serves as the Context for the network check in searchDevices.
        return App.getInstance();
    }
}
