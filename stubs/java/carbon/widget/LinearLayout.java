/*
 * Stand-in for Carbon's carbon.widget.LinearLayout (the Carbon library is not served): a plain
 * android.widget.LinearLayout, which is all the app's layouts and code use of it.
 */
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
