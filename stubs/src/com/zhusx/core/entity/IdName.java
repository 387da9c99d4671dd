// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.entity;

/** An id with its display name. */
public class IdName {
    public String id;
    public String name;

    public IdName(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
