/*
 * A mutable value holding a window's page, row and global index, and compared by all three fields.
 */
package com.taltalia.eye.entity;

/**
 * A window's place in the grid: page, position on the page and global window index.
 */
public class PlayPosition {
    public int page;
    public int row;
    public int index;

    public PlayPosition(int page, int row, int index) {
        update(page, row, index);
    }

    public void update(int page, int row, int index) {
        this.page = page;
        this.row = row;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlayPosition)) return false;
        PlayPosition p = (PlayPosition) o;
        return page == p.page && row == p.row && index == p.index;
    }

    @Override
    public int hashCode() {
        // Combines the three fields by 31-based hashing: page 1, row 2, index 5 gives
        // (1*31+2)*31+5 = 1028. update changes the hash, so a position must not be updated while
        // it is a key in a hashed collection.
        return (page * 31 + row) * 31 + index;
    }
}
