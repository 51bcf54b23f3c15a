/*
 * TimedItem with a type code and a name, both fixed at construction and exposed read-only.
 */
package com.taltalia.eye.publico.model;

public class TimedRecord extends TimedItem {
    private int type;
    private String name;
    public TimedRecord(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public String getTime() {
        // Always returns null, whatever the type and name.
        return null;
    }
}
