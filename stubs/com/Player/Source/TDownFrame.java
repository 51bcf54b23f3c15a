// Stand-in for the camera vendor's SDK: a block of data received by a file download.
package com.Player.Source;

public class TDownFrame {
    public int iLen;
    public byte[] iData;
}
