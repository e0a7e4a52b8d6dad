/*
 * Smoothly scrolls a list back to position 0 through the given layout manager.
 */
package com.prirera.interact.helpers;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHelper {

    public static void smoothScrollToTop(Context context, RecyclerView.LayoutManager layoutManager) {
        RecyclerView.SmoothScroller topScroller = new LinearSmoothScroller(context) {
            // Aligns the target's top with the list's top instead of stopping once it is merely
            // visible.
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        topScroller.setTargetPosition(0);

        layoutManager.startSmoothScroll(topScroller);
    }

}
