// Stand-in for com.devs.vectorchildfinder.VectorDrawableCompat (the VectorChildFinder library, which no registry
// serves): a drawable read from a <vector> resource (its size, viewport and <path> elements with their name,
// pathData, fillColor, strokeColor and strokeWidth; group transforms are not applied), whose paths keep their
// own colours so that VectorChildFinder can change one.
package com.devs.vectorchildfinder;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VectorDrawableCompat extends Drawable {

    private final List<VFullPath> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    private float viewportWidth;
    private float viewportHeight;
    private int alpha = 255;
    private ColorFilter colorFilter;

    static VectorDrawableCompat create(Resources resources, int resId, Resources.Theme theme) {
        VectorDrawableCompat drawable = new VectorDrawableCompat();
        XmlResourceParser parser = resources.getXml(resId);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("vector".equals(parser.getName())) {
                    drawable.width = (int) readDimension(resources, theme, attrs, android.R.attr.width);
                    drawable.height = (int) readDimension(resources, theme, attrs, android.R.attr.height);
                    // A missing or zero viewport is stored as 0 here, and draw then paints
                    // nothing. The androidx VectorDrawableCompat that this imitates instead
                    // rejects a vector whose viewport is not above zero with an
                    // XmlPullParserException.
                    drawable.viewportWidth = readFloat(resources, theme, attrs, android.R.attr.viewportWidth);
                    drawable.viewportHeight = readFloat(resources, theme, attrs, android.R.attr.viewportHeight);
                } else if ("path".equals(parser.getName())) {
                    String pathData = readString(resources, theme, attrs, android.R.attr.pathData);
                    VFullPath path = drawable.new VFullPath(readString(resources, theme, attrs, android.R.attr.name),
                            pathData == null ? new Path() : PathParser.createPathFromPathData(pathData));
                    // Only the colours and stroke width are read. fillAlpha, strokeAlpha,
                    // fillType, line caps and joins, and the vector's own alpha and tint are all
                    // ignored in this stub, whereas the androidx VectorDrawableCompat applies
                    // them.
                    path.fillColor = readColor(resources, theme, attrs, android.R.attr.fillColor);
                    path.strokeColor = readColor(resources, theme, attrs, android.R.attr.strokeColor);
                    path.strokeWidth = readFloat(resources, theme, attrs, android.R.attr.strokeWidth);
                    drawable.paths.add(path);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new Resources.NotFoundException("Cannot read the vector drawable " + Integer.toHexString(resId) + ": " + e);
        } finally {
            parser.close();
        }
        return drawable;
    }

    private static TypedArray obtain(Resources resources, Resources.Theme theme, AttributeSet attrs, int attr) {
        int[] wanted = {attr};
        return theme != null ? theme.obtainStyledAttributes(attrs, wanted, 0, 0) : resources.obtainAttributes(attrs, wanted);
    }

    private static float readDimension(Resources resources, Resources.Theme theme, AttributeSet attrs, int attr) {
        TypedArray values = obtain(resources, theme, attrs, attr);
        try {
            return values.getDimension(0, 0f);
        } finally {
            values.recycle();
        }
    }

    private static float readFloat(Resources resources, Resources.Theme theme, AttributeSet attrs, int attr) {
        TypedArray values = obtain(resources, theme, attrs, attr);
        try {
            return values.getFloat(0, 0f);
        } finally {
            values.recycle();
        }
    }

    private static String readString(Resources resources, Resources.Theme theme, AttributeSet attrs, int attr) {
        TypedArray values = obtain(resources, theme, attrs, attr);
        try {
            return values.getString(0);
        } finally {
            values.recycle();
        }
    }

    private static int readColor(Resources resources, Resources.Theme theme, AttributeSet attrs, int attr) {
        TypedArray values = obtain(resources, theme, attrs, attr);
        try {
            return values.getColor(0, Color.TRANSPARENT);
        } finally {
            values.recycle();
        }
    }

    VFullPath findPath(String name) {
        for (VFullPath path : paths) {
            if (name != null && name.equals(path.name)) {
                return path;
            }
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty() || viewportWidth <= 0 || viewportHeight <= 0) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        paint.setColorFilter(colorFilter);
        for (VFullPath path : paths) {
            if (Color.alpha(path.fillColor) != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(path.fillColor);
                paint.setAlpha(Color.alpha(path.fillColor) * alpha / 255);
                canvas.drawPath(path.path, paint);
            }
            if (Color.alpha(path.strokeColor) != 0 && path.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(path.strokeWidth);
                paint.setColor(path.strokeColor);
                paint.setAlpha(Color.alpha(path.strokeColor) * alpha / 255);
                canvas.drawPath(path.path, paint);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    // One named path of the drawable, with its own colours.
    public class VFullPath {

        private final String name;
        private final Path path;
        private int fillColor;
        private int strokeColor;
        private float strokeWidth;

        VFullPath(String name, Path path) {
            this.name = name;
            this.path = path;
        }

        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
            invalidateSelf();
        }
    }
}
