/*
 * A linear layout manager that keeps the caller's orientation and reverse setting but refuses
 * vertical scrolling.
 */
package com.prirera.interact.adapters.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class HomePageLinearLayoutManager extends LinearLayoutManager {
    /**
     * With HORIZONTAL orientation, horizontal scrolling still works, because only
     * canScrollVertically is overridden.
     */
    public HomePageLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * canScrollVertically() always returns false here, whatever LinearLayoutManager would return.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
