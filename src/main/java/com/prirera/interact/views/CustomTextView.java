/*
 * Text view that shares a total line budget with up to two sibling text views found by id in the
 * same parent. Each setText or refreshEllipsis call runs ellipsizeWhenLaidOut, which waits for a
 * width if none is known and then calls ellipsizeSiblings. That measures this text, then the
 * secondary, then the tertiary, each through ellipsizeView, taking the lines each one uses off
 * maxTotalLines. ellipsizeView sets max lines and an end ellipsis on each view and hides any view
 * left with zero lines.
 */
package com.prirera.interact.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prirera.interact.R;
import com.prirera.interact.helpers.StringHelper;
import com.prirera.interact.helpers.ViewHelper;

public class CustomTextView extends androidx.appcompat.widget.AppCompatTextView{

    private int maxPrimaryLines;
    private int maxSecondaryLines;
    private int maxTotalLines;
    private int secondaryViewId;
    private int tertiaryViewId;
    /**
     * Fixed width in pixels to lay text out against; -1 means the measured width is used.
     */
    private float widthLimit;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);

        try {
            this.secondaryViewId = typedArray.getResourceId(R.styleable.CustomTextView_secondaryViewId, 0);
            this.tertiaryViewId = typedArray.getResourceId(R.styleable.CustomTextView_tertiaryViewId, 0);
            this.maxPrimaryLines = typedArray.getInt(R.styleable.CustomTextView_maxPrimaryLines, -1);
            this.maxSecondaryLines = typedArray.getInt(R.styleable.CustomTextView_maxSecondaryLines, -1);
            // MAX_VALUE marks no total limit, which turns sibling ellipsizing off.
            this.maxTotalLines = typedArray.getInt(R.styleable.CustomTextView_maxTotalLines, Integer.MAX_VALUE);

            this.widthLimit = typedArray.getDimension(R.styleable.CustomTextView_widthLimit, -1f);

        } catch (Exception ex) {

        } finally {
            typedArray.recycle();
        }
    }

    private void ellipsizeSiblings(CharSequence fullText) {
        // widthLimit has this view's horizontal padding taken off, while the measured width is
        // used as is.
        int width = 0 < this.widthLimit
                ? (int)(this.widthLimit - getPaddingLeft() - getPaddingRight())
                : getWidth();

        TextView secondary = ((ViewGroup)getParent()).findViewById(this.secondaryViewId);
        TextView tertiary = ((ViewGroup)getParent()).findViewById(this.tertiaryViewId);

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);

        int availableLines = this.maxTotalLines;
        // Example: a total of 4, a primary maximum of 2 and text wrapping to 3 lines give this
        // view 2 lines with an ellipsis. That leaves 2 for the secondary, and whatever the
        // secondary uses comes off before the tertiary.
        availableLines -= ellipsizeView(paint, width, fullText, this, availableLines, this.maxPrimaryLines);
        if (secondary != null) {
            availableLines -= ellipsizeView(paint, width, secondary.getText(), secondary, availableLines, this.maxSecondaryLines);
        }
        if (tertiary != null) {
            // The tertiary view has no limit of its own and takes whatever remains.
            ellipsizeView(paint, width, tertiary.getText(), tertiary, availableLines, -1);
        }
    }

    private void ellipsizeWhenLaidOut(final CharSequence fullText) {
        // Does nothing unless both a total limit and a secondary view id are set.
        if (Integer.MAX_VALUE != this.maxTotalLines && 0 != this.secondaryViewId) {
            // With no width limit and no width yet, the view has not been laid out, so the same
            // text is retried after the next layout.
            if (-1f == this.widthLimit && getWidth() <= 0) {
                ViewHelper.runOnNextLayout(this, () -> {
                    ellipsizeWhenLaidOut(fullText);
                });
            } else {
                ellipsizeSiblings(fullText);
            }
        }
    }

    public void refreshEllipsis() {
        ellipsizeWhenLaidOut(getText().toString());
    }

    public int getMaxPrimaryLines() {
        return this.maxPrimaryLines;
    }

    public void setMaxPrimaryLines(int maxPrimaryLines) {
        this.maxPrimaryLines = maxPrimaryLines;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Measures the incoming text rather than getText(), so the budget reflects the new text
        // even though super.setText has not run yet.
        ellipsizeWhenLaidOut(text);
        super.setText(text, type);
    }

    private int ellipsizeView(TextPaint paint, int width, CharSequence text, TextView view, int availableLines, int maxLines) {
        // Blank text on a GONE view counts as zero lines and leaves the view untouched, so a
        // hidden empty sibling stays hidden.
        if (view == null || (StringHelper.isBlank(text.toString()) && view.getVisibility() == GONE)) {
            return 0;
        }

        paint.setTextSize(view.getTextSize());
        int totalLines = StringHelper.createStaticLayout(text.toString(), paint, width, false).getLineCount();
        // A view's own limit applies only when it is tighter than the remaining budget; -1 means
        // it has no limit of its own.
        if (-1 != maxLines && maxLines < availableLines) {
            availableLines = maxLines;
        }

        if (totalLines > availableLines) {
            view.setEllipsize(TextUtils.TruncateAt.END);
            totalLines = availableLines;
        } else {
            view.setEllipsize(null);
        }
        view.setMaxLines(totalLines);

        // A view left with zero lines is hidden; otherwise it is made visible.
        view.setVisibility(0 == totalLines ? GONE : VISIBLE);

        return totalLines;
    }
}
