// Stand-in for the camera vendor's SDK: the player of one stream (a device channel live, a
// recording on a device, or a local recording file). No video is decoded; the player keeps the
// state the app reads: it connects, then plays with a play time that advances on the Android clock
// (SystemClock.uptimeMillis), pauses, seeks, keeps its speed, writes snapshots (JPEG) at the album
// path and recordings at the video path (BYTES_PER_SECOND bytes per recorded second).
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.ImageView;

import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TMp4FileInfo;
import com.Player.Source.TSearchDev;
import com.Player.Source.TVideoFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PlayerCore {
    /** Camera states (PlayCoreGetCameraPlayerState). */
    static final int READY = 0, CONNECTING = 1, PLAYING = 2, CONNECT_FAILED = 3, STOPPED = 4, PAUSED = 6;
    static final long CONNECT_MS = 300;

    public boolean isStop = true;
    public boolean IsPausing;
    public boolean bCleanLastView;
    public boolean voicePause = true;
    public int ServerType;
    /** The connection string (or file path) the player was set up with. */
    public String DeviceNo;
    /** Last PTZ command sent and its speed. */
    public byte ptzCommand;
    public int ptzSpeed;

    private String albumPath, videoPath;
    private int streamNo;
    private int state = READY;
    private long connectedAt;
    private long startMillis;     // wall time at position 0 (recordings), 0 for live
    private long lengthMs = -1;   // -1 for live
    private long posMs, runFrom;
    private int speedMode, speedFactor;
    private boolean pptMode, pptOn;
    private byte smartLight;
    private File recordFile;
    private long recordFrom, recordWritten;
    private int recordLimit;
    private boolean recordAudio;

    public PlayerCore() {
    }

    public PlayerCore(Context context) {
    }

    public PlayerCore(Context context, int serverType) {
        ServerType = serverType;
    }

    public void SetAlbumPath(String path) {
        albumPath = path;
    }

    public void SetVideoPath(String path) {
        videoPath = path;
    }

    public void SetPlayModel(int model) {
    }

    public void SetOpenLog(boolean open) {
    }

    public void SetbCleanLastView(boolean clean) {
        bCleanLastView = clean;
    }

    public void InitParam(String connParams, int streamNo, ImageView view) {
        DeviceNo = connParams;
        this.streamNo = streamNo;
    }

    /** Live view of the channel, or a local file when this is a file player (ServerType 100). */
    public void Play() {
        if (ServerType == 100) {
            File f = DeviceNo == null ? null : new File(DeviceNo);
            start(0, f != null && f.isFile() ? lengthOf(f) : 0);
            if (f == null || !f.isFile()) state = CONNECT_FAILED;
        } else {
            start(0, -1);
        }
    }

    /** Plays one recording of the device. */
    public void Play(TVideoFile file) {
        long from = PlayerQueryFile.startMillis(file);
        start(from, PlayerQueryFile.endMillis(file) - from);
    }

    /** Plays the device's recordings from start to end as one stream. */
    public void PlayTimeFile(TDateTime start, TDateTime end, int mode) {
        long from = PlayerQueryFile.toMillis(start);
        start(from, PlayerQueryFile.toMillis(end) - from);
    }

    private synchronized void start(long from, long length) {
        finishRecord();
        startMillis = from;
        lengthMs = length;
        posMs = 0;
        isStop = DeviceNo == null;
        IsPausing = false;
        state = DeviceNo == null ? CONNECT_FAILED : CONNECTING;
        connectedAt = SystemClock.uptimeMillis() + (ServerType == 100 ? 0 : CONNECT_MS);
    }

    public synchronized void Stop() {
        finishRecord();
        if (state != READY) state = STOPPED;
        isStop = true;
        IsPausing = false;
        pptOn = false;
    }

    public synchronized void Pause() {
        if (currentState() == PLAYING) {
            posMs = position();
            state = PAUSED;
            IsPausing = true;
        }
    }

    public synchronized void Resume() {
        if (state == PAUSED) {
            runFrom = SystemClock.uptimeMillis();
            state = PLAYING;
            IsPausing = false;
        }
    }

    /** 0 ready, 1 connecting, 2 playing, 3 connect failed, 4 stopped, 6 paused. */
    public synchronized int PlayCoreGetCameraPlayerState() {
        return currentState();
    }

    /** File-player view of the state: 0 ready, 1 playing, 2 stopped, 6 paused. */
    public synchronized int GetPlayerState() {
        switch (currentState()) {
            case PLAYING: return 1;
            case PAUSED: return 6;
            case STOPPED: case CONNECT_FAILED: return 2;
            default: return 0;
        }
    }

    private int currentState() {
        if (state == CONNECTING && SystemClock.uptimeMillis() >= connectedAt) {
            state = PLAYING;
            runFrom = connectedAt;
        }
        return state;
    }

    /** Play position in ms; it advances while playing, at the kept speed, within the recording. */
    private long position() {
        long pos = posMs;
        if (currentState() == PLAYING) {
            long run = SystemClock.uptimeMillis() - runFrom;
            pos += speedMode == 1 ? run << speedFactor : speedMode <= -2 ? -(run << speedFactor) : run;
        }
        if (lengthMs >= 0) pos = Math.min(pos, lengthMs);
        return Math.max(pos, 0);
    }

    /** Starts (1) or stops (0) the audio stream fed to a recording while the sound is off. */
    public void PlayCtrlMediaStream(int start, int type) {
        recordAudio = start == 1;
    }

    public synchronized int GetFileAllTime_Int() {
        return (int) Math.max(lengthMs, 0);
    }

    public synchronized int GetCurrentPlayTime_Int() {
        return (int) position();
    }

    /** Wall time of the picture being played, in seconds since 1970 (now for live view). */
    public synchronized int GetCurrentTime_Int() {
        if (state == READY || state == CONNECT_FAILED) return 0;
        return (int) ((lengthMs < 0 ? System.currentTimeMillis() : startMillis + position()) / 1000);
    }

    /** Moves the play position to the given second (dir 0 backward, 1 forward). */
    public synchronized void SeekFilePos(int seconds, int dir) {
        posMs = seconds * 1000L;
        if (lengthMs >= 0) posMs = Math.max(0, Math.min(posMs, lengthMs));
        runFrom = SystemClock.uptimeMillis();
    }

    /** Speed: mode 0 normal, 1 forward at 2^factor, -2 backward at 2^factor. Returns 0. */
    public synchronized int SetPlayBackSpeed(int mode, int factor) {
        posMs = position();
        runFrom = SystemClock.uptimeMillis();
        speedMode = mode;
        speedFactor = factor;
        return 0;
    }

    public void OpenAudio() {
        voicePause = false;
    }

    public void CloseAudio() {
        voicePause = true;
    }

    public boolean GetIsVoicePause() {
        return voicePause;
    }

    public void SetPPtMode(boolean mode) {
        pptMode = mode;
    }

    public synchronized void StartPPTAudio() {
        pptOn = pptMode && currentState() == PLAYING;
    }

    public void StopPPTAudio() {
        pptOn = false;
    }

    public boolean GetIsPPT() {
        return pptOn;
    }

    public void SetPtz(byte command, int speed) {
        ptzCommand = command;
        ptzSpeed = speed;
    }

    public synchronized int GetPlayFrameRate() {
        return currentState() == PLAYING ? 25 : 0;
    }

    /** kbit/s of the stream being played: main stream 2048, others 512. */
    public synchronized int GetFrameBitRate() {
        return currentState() == PLAYING ? (streamNo == 0 ? 2048 : 512) : 0;
    }

    /** The channel's parameters, with streamtype = the stream being played. */
    public TDevNodeInfor CameraQueryChInfo() {
        TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(DeviceNo, 0);
        if (info != null) info.streamtype = streamNo;
        return info;
    }

    /**
     * Functions of the channel, none without a connection (reply 0 = done): 1952 ability flags,
     * 2101 sets the smart light {channel, mode} and 2102 reads it, 2103 talk mode {mode},
     * 2104 channel type {channel}: 1 on a recorder (a listed LAN device with more than one channel),
     * else 0, 2105 plays the stream {channel, stream}, 2106 alarm output {channel, on}.
     */
    public synchronized byte[] CallCustomFunc(int funcId, byte[] in) {
        if (DeviceNo == null) return null;
        switch (funcId) {
            case PlayerClient.FUNC_ABILITY:
                return PlayerClient.abilityBytes();
            case 2101:
                if (in != null && in.length > 1) smartLight = in[1];
                return new byte[]{0};
            case 2102:
                return new byte[]{smartLight};
            case 2104:
                TDevNodeInfor d = TDevNodeInfor.changeToTDevNodeInfor(DeviceNo, 0);
                TSearchDev dev = d == null ? null : new PlayerClient().findDevice(d.pDevId, d.pAddress, d.devport);
                return new byte[]{(byte) (dev != null && dev.usChNum > 1 ? 1 : 0)};
            case 2105:
                if (in == null || in.length < 2) return null;
                streamNo = in[1];
                return new byte[]{0};
            case 2103:
            case 2106:
                return new byte[]{0};
            default:
                return null;
        }
    }

    /** Writes a snapshot of the current picture at the album path when something is shown. */
    public synchronized void SetSnapPicture(boolean snap) {
        int s = currentState();
        if (!snap || albumPath == null || (s != PLAYING && s != PAUSED)) return;
        File dir = new File(albumPath);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(newFile(dir, ".jpeg"))) {
            out.write(picture(DeviceNo));
        } catch (IOException e) {
            // album folder not writable: no snapshot
        }
    }

    /** Starts (while playing) or ends a recording at the video path. */
    public synchronized void SetSnapVideo(boolean record) {
        if (!record) {
            finishRecord();
        } else if (recordFile == null && videoPath != null && currentState() == PLAYING) {
            File dir = new File(videoPath);
            dir.mkdirs();
            File f = newFile(dir, ".mp4");
            try {
                if (f.createNewFile()) {
                    recordFile = f;
                    recordFrom = SystemClock.uptimeMillis();
                    recordWritten = 0;
                }
            } catch (IOException e) {
                recordFile = null;
            }
        }
    }

    /** A recording longer than the limit (in seconds) ends by itself when auto is true. */
    public void SetVideorecordtime(int seconds, boolean auto) {
        recordLimit = auto ? seconds : 0;
    }

    public synchronized boolean GetIsSnapVideo() {
        writeRecord();
        return recordFile != null;
    }

    /** Length of a local recording, read from the file's size. Null when there is no file. */
    public TMp4FileInfo GetMp4FileInfo(String path) {
        File f = path == null ? null : new File(path);
        if (f == null || !f.isFile()) return null;
        TMp4FileInfo info = new TMp4FileInfo();
        info.totaltime = (int) lengthOf(f);
        return info;
    }

    private static long lengthOf(File f) {
        return f.length() * 1000 / PlayerQueryFile.BYTES_PER_SECOND;
    }

    /** Appends the seconds recorded since the last write; ends the recording past its limit. */
    private void writeRecord() {
        if (recordFile == null) return;
        long seconds = (SystemClock.uptimeMillis() - recordFrom) / 1000;
        boolean over = recordLimit > 0 && seconds >= recordLimit;
        if (over) seconds = recordLimit;
        if (seconds > recordWritten) {
            try (FileOutputStream out = new FileOutputStream(recordFile, true)) {
                out.write(new byte[(int) (seconds - recordWritten) * PlayerQueryFile.BYTES_PER_SECOND]);
                recordWritten = seconds;
            } catch (IOException e) {
                over = true;
            }
        }
        if (over) recordFile = null;
    }

    private void finishRecord() {
        writeRecord();
        recordFile = null;
    }

    /** A new file named by the current time (yyyyMMddHHmmssSSS), as the app's file lists expect. */
    private static File newFile(File dir, String ext) {
        long t = System.currentTimeMillis();
        File f;
        while ((f = new File(dir, new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.US)
                .format(t) + ext)).exists()) {
            t++;
        }
        return f;
    }

    /** A small plain picture (one solid colour chosen by the label) as JPEG bytes. */
    static byte[] picture(String label) {
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000 | ((label == null ? 0 : label.hashCode()) & 0x7F7F7F));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
