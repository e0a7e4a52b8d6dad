/*
 * Scroll listener that, on each scroll event, asks the view's paging manager to load the positions
 * around what is on screen, widened by a fixed threshold on both sides. It reads the first and
 * last visible positions from the layout manager it holds, reducing per-span arrays to one value
 * for staggered grids.
 */
package com.prirera.interact.helpers;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prirera.interact.views.CustomRecyclerView;

public class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.LayoutManager layoutManager;
    /**
     * Number of extra positions requested before the first and after the last visible item.
     */
    private final int visibleThreshold;

    /**
     * Returns the largest entry, or 0 for an empty array; for spans ending at 7, 9 and 8 the
     * result is 9.
     */
    private int findMaxOfLast(int[] positions){
        int maxSoFar = 0;
        for (int i = 0; i < positions.length; i++){
            if( i == 0 )
                maxSoFar = positions[i];
            else if( positions[i] > maxSoFar )
                maxSoFar = positions[i];
        }

        return maxSoFar;
    }

    /**
     * Returns the largest entry too, so for spans starting at 3, 5 and 4 the first visible item is
     * 5; an empty array gives 0.
     */
    private int findMaxOfFirst(int[] positions){
        int maxSoFar = 0;
        for (int i = 0; i < positions.length; i++){
            if( i == 0 )
                maxSoFar = positions[i];
            else if( positions[i] > maxSoFar )
                maxSoFar = positions[i];
        }

        return maxSoFar;
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int firstVisibleItem = 0;
        int lastVisibleItem = 0;

        // An unrecognised layout manager leaves both positions at 0, so the request runs from
        // minus the threshold to the threshold.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            firstVisibleItem = findMaxOfFirst(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
            lastVisibleItem = findMaxOfLast(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        } else if (layoutManager instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // Start comes from the first visible item and end from the last. For first 10, last 20 and
        // threshold 5, start is 5 and end is 25.
        loadMoreItems(firstVisibleItem - visibleThreshold, lastVisibleItem + visibleThreshold, view);
    }

    /**
     * The view must be a CustomRecyclerView or the cast throws; the range is passed unclamped, so
     * start may be negative near the top.
     */
    private void loadMoreItems(int start, int end, RecyclerView view) {
        ((CustomRecyclerView) view).getPagingManager().loadRange(start, end);
    }

}
