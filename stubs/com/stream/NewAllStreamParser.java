// Stand-in for the camera vendor's SDK: its stream parser settings (header type, vendor flag).
package com.stream;

public class NewAllStreamParser {
    public static int in_headType;
    private static String vendorFlag;
    private static String vendorApp;

    public static void SetVendorClientFlag(String flag, String appName) {
        vendorFlag = flag;
        vendorApp = appName;
    }
}
