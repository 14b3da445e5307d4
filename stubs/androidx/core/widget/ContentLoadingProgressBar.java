package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for androidx's ContentLoadingProgressBar, which ships only as an AAR: the platform's
 * android.widget.ProgressBar.
 */
public class ContentLoadingProgressBar extends ProgressBar {
    /**
     * A plain ProgressBar, without androidx's delayed show() and hide().
     */
    public ContentLoadingProgressBar(Context context) {
        super(context);
    }

    public ContentLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
