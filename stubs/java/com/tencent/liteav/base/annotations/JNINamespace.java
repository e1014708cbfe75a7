// Stand-in for the annotation of the maker's SDK, which can't be had here: it names the C++
// namespace of a class's native half, and does nothing else.
package com.tencent.liteav.base.annotations;

public @interface JNINamespace {
    String value();
}
