// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.util.Random;

public class _Colors {
    private static final Random RANDOM = new Random();

    /** An opaque colour with random red, green and blue. */
    public static ColorDrawable randomColorDrawable() {
        return new ColorDrawable(Color.rgb(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256)));
    }
}
