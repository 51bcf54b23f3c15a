/*
 * Two states, Edit and Normal, for switching between editing and ordinary display.
 */
package com.taltalia.eye.publico.model;

/**
 * 编辑状态
 */

public enum EditMode {
    Edit,
    Normal
}
