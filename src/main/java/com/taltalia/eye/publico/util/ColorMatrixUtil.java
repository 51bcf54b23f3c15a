/*
 * Builds color matrices; grayscale returns the identity plus a constant added to red, green and
 * blue.
 */
package com.taltalia.eye.publico.util;

import android.graphics.ColorMatrix;

public class ColorMatrixUtil {

    /**
     * 亮度调整矩阵：offset 为 -1..1 的比例，负值变暗（-0.5f 约减去一半亮度）
     */
    public static ColorMatrix grayscale(float offset) {
        // An offset of 0.2f adds 51 to each color channel, with results clamped at 255; alpha is
        // left unchanged.
        float shift = offset * 255;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, shift,
                0, 1, 0, 0, shift,
                0, 0, 1, 0, shift,
                0, 0, 0, 1, 0});
    }
}
