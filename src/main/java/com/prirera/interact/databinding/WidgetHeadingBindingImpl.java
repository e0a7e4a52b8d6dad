package com.prirera.interact.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prirera.interact.R;

public class WidgetHeadingBindingImpl extends WidgetHeadingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The title maps to slot 1 of the bindings array. Slot 0 is the root LinearLayout.
        sViewsWithIds.put(R.id.title, 1);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public WidgetHeadingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has two slots, the root and the title.
        this(bindingComponent, root, a(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private WidgetHeadingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // The tag that DataBinderMapperImpl matched is cleared once the root is bound.
        this.mboundView0.setTag(null);
        a(root);
        f();
    }

    /**
     * Starts as all ones, so the binding reads as dirty before f() sets it to 1. Reads and writes
     * happen under the instance lock.
     */
    private long mDirtyFlags = -1L;
    @Override
    protected void b() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean e() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void f() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        g();
    }

    @Override
    protected boolean a(int localFieldId, Object variable, int variableId) {
        // The switch has no cases, so every call returns false.
        switch (localFieldId) {
        }
        return false;
    }

}
