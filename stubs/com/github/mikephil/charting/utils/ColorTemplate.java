// Stand-in for the chart library, which no reachable registry serves: colour palettes for slices beyond the
// app's own five.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 120, 170), Color.rgb(250, 180, 90), Color.rgb(240, 230, 110), Color.rgb(120, 200, 160), Color.rgb(70, 160, 220)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 60, 60), Color.rgb(240, 150, 40), Color.rgb(230, 210, 50), Color.rgb(90, 170, 80), Color.rgb(60, 110, 190)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 230, 225), Color.rgb(150, 210, 200), Color.rgb(110, 180, 175), Color.rgb(80, 140, 150), Color.rgb(50, 100, 120)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(90, 80, 130), Color.rgb(130, 100, 150), Color.rgb(180, 140, 160), Color.rgb(210, 190, 180), Color.rgb(190, 170, 140)};

    /**
     * This differs slightly from the library, which returns rgb(51, 181, 229).
     */
    public static int getHoloBlue() {
        return Color.rgb(50, 180, 230);
    }
}
