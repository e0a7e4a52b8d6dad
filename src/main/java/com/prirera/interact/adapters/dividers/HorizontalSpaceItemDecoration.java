/*
 * Spaces RecyclerView items apart horizontally by giving each item half the spacing on its left
 * and its right.
 */
package com.prirera.interact.adapters.dividers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public HorizontalSpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division: spacing 9 gives 4 per side, so neighbours sit 8 apart.
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
    }
}
