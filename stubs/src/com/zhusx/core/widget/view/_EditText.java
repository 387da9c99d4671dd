// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class _EditText extends AppCompatEditText {
    public _EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
