/*
 * Two-value enum a channel picker checks to allow either one selection or several.
 */
package com.taltalia.eye.publico.constant;

/**
 * 通道选择模式: one channel or several
 */
public enum ChoiceMode {
    SINGLE,
    MULTIPLE
}
