/*
 * A base RecyclerView adapter that holds a list of items, replaces it by a DiffUtil pass or a full
 * refresh, and can add a paging scroll listener. setItems picks the path: an empty current list,
 * or items that are not IComparable, get notifyDataSetChanged, and otherwise updateWithDiff works
 * out and dispatches fine-grained changes. The attached RecyclerView is stored on attach and
 * cleared on detach. setEndlessScroll needs that view to install an
 * EndlessRecyclerViewScrollListener, so a request made before attach is replayed in
 * onAttachedToRecyclerView.
 */
package com.prirera.interact.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirera.interact.helpers.EndlessRecyclerViewScrollListener;
import com.prirera.interact.interfaces.IComparable;
import com.prirera.interact.mvp.TypeDiffUtilCallback;
import com.prirera.interact.views.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMvpAdapter<T> extends RecyclerView.Adapter {

    protected List<T> items = new ArrayList<>();
    protected RecyclerView recyclerView;
    private boolean endlessScroll = false;


    /**
     * Gives 1.0 when the system setting is absent.
     */
    protected float getAnimatorDurationScale(Context context) {
        return Settings.Global.getFloat(context.getContentResolver(), "animator_duration_scale", 1.0F);
    }

    // Alpha pulse between half and full opacity, reversing endlessly
    protected ObjectAnimator createAlphaAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.5F, 1.0F});
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        return animator;
    }

    /**
     * A null view is ignored; the animator repeats forever and no reference to it is kept here.
     */
    protected void startContinuousAlphaAnimation(View view) {
        if (view != null) {
            createAlphaAnimator(view).start();
        }
    }

    protected int getViewType(int position) {
        return 0;
    }

    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    /**
     * True only if the sizes match, every position where both items are IComparable has equal
     * contents, and at least one such pair existed. Example: two lists of three non-IComparable
     * items give false, because compared stays false.
     */
    public boolean sameContents(List<T> items) {
        if (this.items.size() == items.size()) {
            boolean compared = false;
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i) instanceof IComparable && items.get(i) instanceof IComparable) {
                    if (!((IComparable) this.items.get(i)).contentsEquals((IComparable) items.get(i))) {
                        return false;
                    }
                    compared = true;
                }
            }
            return compared;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    public void setItems(List<T> items) {
        // On the full-refresh path the given list is stored as is, not copied, so later changes
        // the caller makes to it show up here.
        if (this.items.size() == 0 || !updateWithDiff(items)) {
            this.items = items;

            notifyDataSetChanged();
        }
    }

    protected RecyclerView getAttachedRecyclerView() {
        return this.recyclerView;
    }


    private boolean updateWithDiff(List<T> items) {
        // The diff runs if the first old item or the first new item is IComparable; only position
        // 0 of each list is checked.
        if (this.items.size() > 0 && this.items.get(0) instanceof IComparable
                || items.size() > 0 && items.get(0) instanceof IComparable) {
            final List<T> oldItems = this.items;
            // Order matters: the diff is computed while this.items still holds the old list, and
            // it is dispatched only after the swap, so the adapter reports the new count while
            // RecyclerView applies the changes. Passing true turns on move detection.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new TypeDiffUtilCallback(items, oldItems), true);
            // A copy is stored here, unlike on the full-refresh path.
            this.items = new ArrayList<>(items);

            diffResult.dispatchUpdatesTo(this);

            return true;
        }

        return false;
    }

    public void setEndlessScroll(boolean endless) {
        // Only a change of value does anything, so repeated true calls add no second listener.
        if (endless != this.endlessScroll) {
            endlessScroll = endless;

            if (endlessScroll && this.getAttachedRecyclerView() != null) {
                // The casts require a LinearLayoutManager and a CustomRecyclerView; the page size
                // comes from that view.
                getAttachedRecyclerView().addOnScrollListener(new EndlessRecyclerViewScrollListener(
                        (LinearLayoutManager)getAttachedRecyclerView().getLayoutManager(), ((CustomRecyclerView)getAttachedRecyclerView()).getPageSize()));
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
        // Resetting the flag first lets setEndlessScroll see a change and install the listener,
        // now that a RecyclerView is stored.
        if (endlessScroll) {
            endlessScroll = false;
            setEndlessScroll(true);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // After this, getAttachedRecyclerView returns null until a view is stored again.
        this.recyclerView = null;
    }
}
