// Stand-in for the camera vendor's SDK: the parts of a connection string.
// Connection strings of this stand-in read "DevId=..,DevIp=..,DevPort=..,DevUser=..,DevPwd=..,
// DevChNo=..,DevStreamNo=..,StreamAll=..,VendorId=.." (a local file's path is a string too).
package com.Player.Source;

public class TDevNodeInfor {
    public String pAddress = "";
    public String pDevUser = "";
    public String pDevPwd = "";
    public String pDevId = "";
    public int streamtype;
    public int devport;
    public int dwVendorId;
    public int iChNo;

    /** Builds a connection string from its parts. */
    public static String toConnParams(String devId, String ip, int port, String user, String pwd,
                                      int chNo, int streamNo, int streamAll, int vendorId) {
        return "DevId=" + nz(devId) + ",DevIp=" + nz(ip) + ",DevPort=" + port + ",DevUser=" + nz(user)
                + ",DevPwd=" + nz(pwd) + ",DevChNo=" + chNo + ",DevStreamNo=" + streamNo
                + ",StreamAll=" + streamAll + ",VendorId=" + vendorId;
    }

    /** Parses a connection string; streamtype is the device's stream count. Null for an empty string. */
    public static TDevNodeInfor changeToTDevNodeInfor(String connParams, int iConnMode) {
        if (connParams == null || connParams.isEmpty()) return null;
        TDevNodeInfor info = new TDevNodeInfor();
        for (String part : connParams.split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            String key = part.substring(0, eq), value = part.substring(eq + 1);
            switch (key) {
                case "DevId": info.pDevId = value; break;
                case "DevIp": info.pAddress = value; break;
                case "DevPort": info.devport = toInt(value); break;
                case "DevUser": info.pDevUser = value; break;
                case "DevPwd": info.pDevPwd = value; break;
                case "DevChNo": info.iChNo = toInt(value); break;
                case "StreamAll": info.streamtype = toInt(value); break;
                case "VendorId": info.dwVendorId = toInt(value); break;
                default: break;
            }
        }
        return info;
    }

    /** The DevStreamNo of a connection string, 0 when absent. */
    public static int streamNoOf(String connParams) {
        if (connParams != null) {
            for (String part : connParams.split(",")) {
                if (part.startsWith("DevStreamNo=")) return toInt(part.substring(12));
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
