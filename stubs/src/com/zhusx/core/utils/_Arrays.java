// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class _Arrays {
    /** A modifiable list holding the items. */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        List<T> list = new ArrayList<>(items.length);
        Collections.addAll(list, items);
        return list;
    }
}
