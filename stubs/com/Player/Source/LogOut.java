// Stand-in for the camera vendor's SDK (its log switch). Plain replacement, no vendor code.
package com.Player.Source;

public class LogOut {
    /** When true the stand-in SDK writes its log lines to the Android log. */
    public static boolean isShow;
}
