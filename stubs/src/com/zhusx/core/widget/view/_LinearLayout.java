// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class _LinearLayout extends LinearLayout {
    public _LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
