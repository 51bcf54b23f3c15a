// Stand-in for the camera vendor's SDK: the download of one recording from a device. The stand-in
// device keeps a still picture (JPEG) for each hour file, and that picture is what is downloaded.
package com.Player.Core;

import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;

public class PlayerDownFileCore {
    public int CurrentDownSize;
    public int AllFileSize;
    private final String connParams;
    private byte[] data;

    public PlayerDownFileCore(String connParams) {
        this.connParams = connParams;
    }

    /** Starts the download of a recording; 1 when started, -1 when the device has no such file. */
    public int StartDownFile(String fileName, int fileSize, int mode, TDateTime start, TDateTime end) {
        long begin = PlayerQueryFile.startOf(fileName);
        if (connParams == null || begin < 0 || begin > System.currentTimeMillis()) return -1;
        data = PlayerCore.picture(fileName);
        AllFileSize = data.length;
        CurrentDownSize = 0;
        return 1;
    }

    /** The data received since the last call: the whole file arrives in one block. */
    public TDownFrame GetDownFileData() {
        TDownFrame frame = new TDownFrame();
        if (data != null && CurrentDownSize < AllFileSize) {
            frame.iData = data;
            frame.iLen = data.length;
            CurrentDownSize = AllFileSize;
        }
        return frame;
    }

    public void StopDownFile() {
        data = null;
    }
}
