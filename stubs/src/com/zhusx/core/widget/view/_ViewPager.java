// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class _ViewPager extends ViewPager {
    public _ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
