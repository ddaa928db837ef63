/*
 * Works out how many grid columns of at least minSize dp fit the screen width: 411 dp over 120
 * gives 3, and never fewer than 1.
 */
package com.dralator.otg.libs;

import android.content.Context;
import android.util.DisplayMetrics;

public class RecyclerViewMore {

    public int nbColumns(Context context, int minSize) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dpWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        int nbColumns = (int) (dpWidth / minSize);
        return nbColumns == 0 ? 1 : nbColumns;
    }

}
