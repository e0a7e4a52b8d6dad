/*
 * RecyclerView that builds item spacing from XML attributes and can cap its height.
 * applyAttributes reads either a grid spacing, which adds a single grid decoration and ignores the
 * other options, or a drawable divider plus horizontal and vertical spacing, each added only when
 * set. onMeasure then limits the height when a positive fixed height was read. A PagingManager can
 * be attached for callers to read the page size.
 */
package com.prirera.interact.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.prirera.interact.R;
import com.prirera.interact.adapters.dividers.GridSpaceItemDecoration;
import com.prirera.interact.adapters.dividers.HorizontalSpaceItemDecoration;
import com.prirera.interact.adapters.dividers.VerticalDrawableDecoration;
import com.prirera.interact.adapters.dividers.VerticalSpaceItemDecoration;
import com.prirera.interact.helpers.PagingManager;

public class CustomRecyclerView extends RecyclerView{

    private PagingManager pagingManager;
    /**
     * Height cap in pixels. It stays 0 when built without attributes or with grid spacing, and is
     * -1 when the attribute is absent; only positive values take effect.
     */
    private int fixedHeight;

    /**
     * No attributes here, so no decorations are added and the height is never capped.
     */
    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CustomRecyclerView, 0, 0);

        try {
            float gridDividerSize = typedArray.getDimension(R.styleable.CustomRecyclerView_gridSpacing, 0f);
            if (0f != gridDividerSize) {
                // The column count defaults to 1 when not given.
                int gridColumns = typedArray.getInteger(R.styleable.CustomRecyclerView_gridColumns, 1);
                addItemDecoration(new GridSpaceItemDecoration((int) gridDividerSize, gridColumns));
            } else {
                int divider = typedArray.getResourceId(R.styleable.CustomRecyclerView_itemDivider, 0);
                boolean showLastDivider = typedArray.getBoolean(R.styleable.CustomRecyclerView_showLastDivider, false);
                if (0 != divider) {
                    addItemDecoration(new VerticalDrawableDecoration(this.getContext(), divider, showLastDivider));
                }

                float spaceSizeHorizontal = typedArray.getDimension(R.styleable.CustomRecyclerView_horizontalSpacing, 0f);
                if (0f != spaceSizeHorizontal) {
                    addItemDecoration(new HorizontalSpaceItemDecoration((int) spaceSizeHorizontal));
                }
                float spaceSizeVertical = typedArray.getDimension(R.styleable.CustomRecyclerView_verticalSpacing, 0f);
                if (0f != spaceSizeVertical) {
                    // The flag passed is the inverse of showLastDivider.
                    addItemDecoration(new VerticalSpaceItemDecoration((int) spaceSizeVertical, !showLastDivider));
                }

                fixedHeight = typedArray.getDimensionPixelSize(R.styleable.CustomRecyclerView_fixedHeight, -1);

                // A divider drawable and vertical spacing together raise an Error after both
                // decorations were already added; the finally block still recycles the array.
                if (0 != divider && 0f != spaceSizeVertical) {
                    throw new Error("Developer error: Conflicting dividers specified");
                }
            }
        } finally {
            // The TypedArray must be recycled once read, even when a read or the conflict check
            // throws.
            typedArray.recycle();
        }
    }

    public int getPageSize() {
        // Throws a NullPointerException if no paging manager has been set.
        return this.pagingManager.getPageSize();
    }

    public PagingManager getPagingManager() {
        return this.pagingManager;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST lets shorter content keep its own height while taller content is held to the
        // cap; for example, fixedHeight 300 with 500 px of items measures to 300.
        int height = 0 < fixedHeight
                ? MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.AT_MOST)
                : heightSpec
                ;
        super.onMeasure(widthSpec, height);
    }

    public void setPagingManager(PagingManager pagingManager) {
        this.pagingManager = pagingManager;
    }
}
