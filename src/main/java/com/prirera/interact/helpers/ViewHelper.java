/*
 * Reads dimension resources for bar heights, converts dp to pixels, sets horizontal grid padding
 * and runs a callback once after the next layout pass. A static initializer fetches the context
 * from ServiceLocator when the class is first used, so IContextService must be registered by then.
 * The bar-height and dp helpers read resources through that context.
 */
package com.prirera.interact.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.prirera.interact.R;
import com.prirera.interact.ServiceLocator;
import com.prirera.interact.interfaces.IContextService;

public class ViewHelper {
    private static Context context;
    static {
        context = ServiceLocator.Instance.getService(IContextService.class).getContext();
    }

    /**
     * The listener is one-shot and removes itself after running. It fetches the observer from the
     * view again because the one captured at registration may no longer be alive.
     */
    public static void runOnNextLayout(View view, Runnable runnable) {
        final ViewTreeObserver vto = view.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                runnable.run();
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Returns 0 when the device reports a permanent menu key or the platform has no such
     * dimension; getIdentifier returns 0 for a missing name.
     */
    public static int getNavigationBarHeight() {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();

        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        return (id > 0 && !hasMenuKey) ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");

        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getBottomNavigationHeight() {
        Resources resources = context.getResources();
        // The name is looked up in the app's own package rather than in android.
        int id = resources.getIdentifier("design_bottom_navigation_height", "dimen", context.getPackageName());

        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(int dp) {
        // applyDimension scales by display density and the cast truncates: 10 dp at density 2.625
        // gives 26.25, so the result is 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void applyGridPadding(Resources resources, View view, Configuration config) {
        int maxGridColumns = resources.getInteger(R.integer.maxGridColumns);
        if (maxGridColumns > 1) {
            int padding = computeGridPadding(resources, maxGridColumns, config);
            view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        }
    }

    public static int computeGridPadding(Resources resources, int columns, Configuration conf) {
        // The cast happens before the multiplication. At density 2, a 400 dp width and 3 columns,
        // 800 / 3 = 266.67 truncates to 266, times 2 is 532, and halving gives 266 px per side.
        int padding =
                (int) (resources.getDisplayMetrics().density * conf.screenWidthDp / columns)
                        * (columns - 1);

        return padding / 2;
    }
}
