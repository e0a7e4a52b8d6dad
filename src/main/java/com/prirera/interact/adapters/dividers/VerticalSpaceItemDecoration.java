package com.prirera.interact.adapters.dividers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean skipLast;

    public VerticalSpaceItemDecoration(int spacing, boolean skipLast) {
        this.spacing = spacing;
        this.skipLast = skipLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With skipLast, a view whose getChildAdapterPosition equals the adapter's getItemCount() minus one gets no bottom
        // spacing. Every other view gets the full spacing.
        if (skipLast) {
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = spacing;
            }
        } else {
            outRect.bottom = spacing;
        }
    }
}
