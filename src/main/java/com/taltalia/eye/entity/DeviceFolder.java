/*
 * Named folder tied to a username; only the name is exposed, and toString prints name and
 * username.
 */
package com.taltalia.eye.entity;

import java.util.ArrayList;

public class DeviceFolder {
    private String name;
    private String username;
    private ArrayList<SelectableItem> folders = new ArrayList<>();

    public DeviceFolder(String name, String username) {
        this.name = name;
        this.username = username;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "DeviceFolder [name=" + name + ", username=" + username + "]";
    }
}
