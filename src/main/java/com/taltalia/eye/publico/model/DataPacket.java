/*
 * Pairs a channel number with a byte array. The constructor keeps the caller's array reference
 * without copying, so getData returns that same array.
 */
package com.taltalia.eye.publico.model;

/**
* 数据包封装
*/
public class DataPacket {

    int channel;

    byte[] data;

    public DataPacket(int channel, byte[] data) {
        super();
        this.channel = channel;
        this.data = data;
    }

    public int getChannel() {
        return channel;
    }

    public byte[] getData() {
        return data;
    }

}
