/*
 * Holds the selected indicator index, starting at 1, in a static field shared by IndicatorScroller
 * and IndicatorView; the setter stores values unchecked.
 */
package com.lannotix.panorama.ui.view;

public class IndicatorUtils {
    public static final int MAX_INDEX = 2;
    public static final int MIN_INDEX = 0;
    private static int selected_index = 1;

    public static int getCurrentSelectedIndex() {
        return selected_index;
    }

    public static void setSelectedIndex(int selected_index) {
        IndicatorUtils.selected_index = selected_index;
    }

}
