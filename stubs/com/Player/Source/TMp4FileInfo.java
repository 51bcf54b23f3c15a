// Stand-in for the camera vendor's SDK: facts about a local recording file.
package com.Player.Source;

public class TMp4FileInfo {
    /** Length in milliseconds. */
    public int totaltime;
}
