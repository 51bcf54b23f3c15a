// Stand-in for the camera vendor's SDK: its client for devices on the network (LAN search, probes,
// device functions). Which devices exist is a setting: the system property "player.lan.devices"
// lists them as "id:name:channels:port" entries separated by ';' (none by default). They answer
// on this machine's address.
package com.Player.Core;

import com.Player.Source.TSearchDev;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerClient {
    public static final int NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH = 3;
    /** Custom function that asks a device for its ability flags. */
    static final int FUNC_ABILITY = 1952;
    /** Abilities of the stand-in devices: 32 speed control, 64 playback by time range, 256 smart light. */
    static final int ABILITIES = 32 | 64 | 256;

    private final List<TSearchDev> found = new ArrayList<>();

    /** Searches the LAN; returns how many devices answered (at most count). */
    public synchronized int StartSearchDev(int count) {
        found.clear();
        List<TSearchDev> all = listedDevices();
        found.addAll(all.subList(0, Math.min(count, all.size())));
        return found.size();
    }

    public synchronized TSearchDev SearchDevByIndex(int index) {
        return index >= 0 && index < found.size() ? found.get(index) : null;
    }

    public synchronized void StopSearchDev() {
        found.clear();
    }

    /** Runs a device function by device id; the ability query answers the ability flags. */
    public byte[] CallCustomFunc(String devId, int flag, byte[] in) {
        return flag == FUNC_ABILITY ? abilityBytes() : null;
    }

    /** The listed device with this id, or at this address and port; null when none answers. */
    public TSearchDev findDevice(String devId, String address, int port) {
        for (TSearchDev d : listedDevices()) {
            if ((devId != null && !devId.isEmpty() && devId.equals(d.sDevId))
                    || (address != null && address.equals(d.sIpaddr_1) && port == d.iDevPort)) {
                return d;
            }
        }
        return null;
    }

    static byte[] abilityBytes() {
        return new byte[]{(byte) ABILITIES, (byte) (ABILITIES >> 8), (byte) (ABILITIES >> 16), (byte) (ABILITIES >> 24)};
    }

    private static List<TSearchDev> listedDevices() {
        List<TSearchDev> list = new ArrayList<>();
        String setting = System.getProperty("player.lan.devices", "");
        String ip = localAddress();
        int i = 0;
        for (String entry : setting.split(";")) {
            String[] p = entry.trim().split(":");
            if (p.length < 4) continue;
            TSearchDev d = new TSearchDev();
            d.dwVendorId = 1009;
            d.sDevId = p[0];
            d.sDevName = p[1];
            d.usChNum = Integer.parseInt(p[2].trim());
            d.iDevPort = Integer.parseInt(p[3].trim());
            d.sDevUserName = "admin";
            d.bIfSetPwd = false;
            d.bIfEnableDhcp = true;
            d.sAdapterName_1 = "eth0";
            d.sAdapterMac_1 = String.format("02:00:00:00:00:%02x", ++i);
            d.sIpaddr_1 = ip;
            d.sNetmask_1 = "255.255.255.0";
            d.sGateway_1 = "";
            d.sDevModel = "";
            d.sCustomFlag = "";
            list.add(d);
        }
        return list;
    }

    /** This machine's first non-loopback IPv4 address, or 127.0.0.1. */
    private static String localAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(nif.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) return a.getHostAddress();
                }
            }
        } catch (Exception e) {
            // no interfaces to read: fall back to loopback
        }
        return "127.0.0.1";
    }
}
