// Stand-in for com.devs.vectorchildfinder.VectorChildFinder (the VectorChildFinder library, which no registry
// serves): shows a vector drawable resource in an ImageView and finds the drawable's paths by their android:name,
// so that a path's colour can be changed.
package com.devs.vectorchildfinder;

import android.content.Context;
import android.widget.ImageView;

public class VectorChildFinder {

    private final VectorDrawableCompat vectorDrawable;

    public VectorChildFinder(Context context, int vectorRes, ImageView imageView) {
        vectorDrawable = VectorDrawableCompat.create(context.getResources(), vectorRes, context.getTheme());
        imageView.setImageDrawable(vectorDrawable);
    }

    // Returns null when the drawable has no path of that name.
    public VectorDrawableCompat.VFullPath findPathByName(String pathName) {
        return vectorDrawable.findPath(pathName);
    }
}
