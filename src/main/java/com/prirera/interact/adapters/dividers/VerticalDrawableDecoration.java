/*
 * Draws a drawable divider under RecyclerView items and reserves the divider's height as a bottom
 * offset. getItemOffsets and onDraw apply the same two rules. Items whose view type is 999,
 * widget_heading or timeline_add_post_view get neither space nor a divider. The last adapter item
 * is skipped unless drawLastDivider is set.
 */
package com.prirera.interact.adapters.dividers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prirera.interact.R;

import org.jetbrains.annotations.NotNull;

public class VerticalDrawableDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean drawLastDivider;

    public VerticalDrawableDecoration(Context context, int drawableRes, boolean drawLastDivider) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        this.drawLastDivider = drawLastDivider;
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, RecyclerView parent, @NotNull RecyclerView.State state) {
        // A view with no adapter position gets position -1, which isExcludedViewType never
        // excludes.
        if (isExcludedViewType(parent, parent.getChildAdapterPosition(view))) {
            return;
        }

        if (drawLastDivider || !isLastItem(parent, view)) {
            outRect.bottom = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(@NotNull Canvas canvas, RecyclerView parent, @NotNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (isExcludedViewType(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin and spans the drawable's
            // intrinsic height, the same height getItemOffsets reserved.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            int childLeft = left;
            int childRight = right;
            // When the child's width differs from the padded area, the divider is inset on each
            // side by half the difference between the parent's width and the child's width.
            // Example: parent 1000, child 800 and no padding give bounds 100 to 900.
            if (right - left != child.getWidth()) {
                childLeft += (parent.getWidth() - child.getWidth()) / 2;
                childRight -= (parent.getWidth() - child.getWidth()) / 2;
            }

            // Bounds are set even for the last item, but that item is only drawn when the rule
            // below allows it.
            divider.setBounds(childLeft, top, childRight, bottom);

            if (drawLastDivider || !isLastItem(parent, child)) {
                divider.draw(canvas);
            }
        }
    }

    private boolean isLastItem(RecyclerView parent, View view) {
        // Compares against the adapter's full item count, so this means the last data item, not
        // the last visible child.
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }

    // View types that get no divider
    private boolean isExcludedViewType(RecyclerView parent, int position) {
        // A negative position means no adapter position, and it is never excluded.
        if (position < 0) {
            return false;
        }

        int viewType = parent.getAdapter().getItemViewType(position);
        // Layout resource ids are compared as view types here, next to the literal 999.
        return 999 == viewType
                || R.layout.widget_heading == viewType
                || R.layout.timeline_add_post_view == viewType;
    }
}
