/*
 * On attach, finds a target view by id by searching each ancestor in turn, then registers as its
 * layout listener. Each target layout change copies the target height, less its vertical padding
 * when subtractPadding is set, into this view's layout params. updateHeight then requests layouts
 * and posts itself again until the two heights agree. Detaching removes the listener and drops the
 * target.
 */
package com.prirera.interact.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prirera.interact.R;

// This view matches its own height to the height of a target view.
public class DynamicSpacerView extends androidx.constraintlayout.widget.ConstraintLayout implements
        android.view.View.OnLayoutChangeListener{
    /**
     * 0 means there is no target, and no search is made.
     */
    private int targetViewId;
    private View targetView;
    private boolean subtractPadding;

    private void updateHeight() {
        if (null == this.targetView) {
            return;
        }
        // During a layout pass the requests are deferred by posting this call to run later
        // instead.
        if (!isInLayout()) {
            // Request a layout on this view first, then on the target.
            this.requestLayout();
            this.targetView.requestLayout();

            // Posts another attempt while the heights still differ, and stops once they match.
            if (getHeight() != measureTargetHeight(this.targetView)) {
                post(this::updateHeight);
            }
        } else {
            post(this::updateHeight);
        }
    }

    private int measureTargetHeight(View view) {
        int height = view.getHeight();
        return this.subtractPadding
                ? height - (view.getPaddingTop() + view.getPaddingBottom())
                : height;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (0 != this.targetViewId) {
           View targetView = null;

            // Go up the tree to find the view by id.  findViewById only searches descendants.
            ViewGroup ancestor = this.getParent() instanceof ViewGroup ? (ViewGroup)this.getParent() : null;
            // The nearest ancestor that contains a view with this id wins, so a closer match is
            // taken over a farther one.
            while (null == targetView && null != ancestor) {
                targetView = ancestor.findViewById(this.targetViewId);
                ancestor = ancestor.getParent() instanceof ViewGroup ? (ViewGroup)ancestor.getParent() : null;
            }
            if (null != targetView) {
                this.targetView = targetView;
                this.targetView.addOnLayoutChangeListener(this);
                // Force a layout on this view now, then on the target.
                this.requestLayout();
                this.targetView.requestLayout();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != this.targetView) {
            // Removing the listener stops the target from calling back into a detached spacer.
            this.targetView.removeOnLayoutChangeListener(this);
            this.targetView = null;
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int targetHeight = measureTargetHeight(view);
        // Only the params change here; the new height takes effect on the next layout, which
        // updateHeight requests.
        getLayoutParams().height = targetHeight;

        if (getHeight() != targetHeight) {
            updateHeight();
        }
    }

    public DynamicSpacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This two-argument constructor is the only one, so the view can be built from XML but not
        // from a context alone.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DynamicSpacerView);
        this.targetViewId = typedArray.getResourceId(R.styleable.DynamicSpacerView_targetViewId, 0);
        this.subtractPadding = typedArray.getBoolean(R.styleable.DynamicSpacerView_subtractPadding, false);
        typedArray.recycle();
    }
}
