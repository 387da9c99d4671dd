// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.interfaces;

import java.util.List;

/** A result whose rows fill a list in one piece. */
public interface IList<T> {
    List<T> getListData();
}
