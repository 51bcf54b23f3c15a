/*
 * Holds one string key, set once in the constructor and only read afterwards.
 */
package com.taltalia.eye.main.bean;

public class MenuKey {
    private String key;

    public MenuKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
