/*
 * Stand-in for Carbon's carbon.widget.FrameLayout (the Carbon library is not served): a plain
 * android.widget.FrameLayout, which is all the app's layouts and code use of it.
 */
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FrameLayout extends android.widget.FrameLayout {

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
