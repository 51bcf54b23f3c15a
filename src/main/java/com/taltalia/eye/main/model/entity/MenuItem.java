/*
 * Menu entry with a title, icon resource id and key; the title and key getters store and return an
 * empty string in place of null.
 */
package com.taltalia.eye.main.model.entity;

public class MenuItem {
    private String title;
    private int icon;
    private String key;

    public MenuItem() {
    }

    public MenuItem(String title, int icon, String key) {
        this.title = title;
        this.icon = icon;
        this.key = key;
    }

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getKey() {
        if (key == null) {
            key = "";
        }
        return key;
    }
}
