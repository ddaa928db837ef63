/*
 * Turns the screen width into a grid column count: e.g. 1080 px at density 3 is 360 dp, a 160 dp
 * column gives 2, and the result is never below 1.
 */
package com.dralator.otg.b;

import android.content.Context;
import android.util.DisplayMetrics;

public class ColumnCalculator {

    public int calculateColumns(Context context, int width) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        int columns = (int) (screenWidthDp / width);
        return columns == 0 ? 1 : columns;
    }
}
