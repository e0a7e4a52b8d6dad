/*
 * A grid layout manager that never scrolls vertically.
 */
package com.prirera.interact.adapters.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class HomePageGridLayoutManager extends GridLayoutManager {

    /**
     * The two-argument GridLayoutManager constructor lays out vertically, so the main scroll axis
     * is blocked.
     */
    public HomePageGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * canScrollVertically() always returns false here, whatever GridLayoutManager would return.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
