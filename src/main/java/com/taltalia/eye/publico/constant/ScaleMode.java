/*
 * Enum holding the two fit modes a play window can switch between.
 */
package com.taltalia.eye.publico.constant;

/**
 * Picture fit of a window: stretched (tile) or keeping the aspect ratio.
 */
public enum ScaleMode {
    TILE_MODE, EQUAL_PROPORTION_MODE
}
