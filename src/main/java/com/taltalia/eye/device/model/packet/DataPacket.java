/*
 * Holds a type code with its byte payload; the array is stored and returned as given, not copied.
 */
package com.taltalia.eye.device.model.packet;

public class DataPacket {
    private int type;
    private byte[] data;

    public DataPacket(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
