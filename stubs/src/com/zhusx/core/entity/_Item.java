// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.entity;

/** A pair of values; its text is the first one. */
public class _Item<A, B> {
    public A a;
    public B b;

    public _Item(A a, B b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public String toString() {
        return String.valueOf(a);
    }
}
