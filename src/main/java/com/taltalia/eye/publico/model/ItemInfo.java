/*
 * Holder for index, size and name. The fields are public, and size has no setter, so it is
 * assigned directly.
 */
package com.taltalia.eye.publico.model;

public class ItemInfo {
    public int index;
    public int size;
    public String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSize() {
        return size;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

}
