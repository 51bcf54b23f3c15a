/*
 * Holds one device reported by a LAN search: its name, id, login user, address, port, channel
 * count and vendor code, copied from the constructor's arguments. The other constructor arguments
 * are not stored.
 */
package com.taltalia.eye.entity;

import java.io.Serializable;

/**
 * A device found by the LAN search, built from the SDK's search record.
 */
public class OnlineDevice implements Serializable {
    /**
     * A fixed version id, so serialized objects stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String deviceName;
    public String deviceId;
    public String userName;
    public String ip;
    public int channels;
    public int port;
    public String vendorCode;//厂商型号标识, 如 C0044

    public OnlineDevice(int vendorId, String deviceName, String deviceId, String userName, boolean ifSetPwd,
                        boolean ifEnableDhcp, String adapterName, String adapterMac, String ip, String netmask,
                        String gateway, int channels, int port, String model, String vendorCode) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.userName = userName;
        this.ip = ip;
        this.channels = channels;
        this.port = port;
        this.vendorCode = vendorCode;
    }
}
