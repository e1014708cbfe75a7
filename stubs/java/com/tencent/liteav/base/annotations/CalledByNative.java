// Stand-in for the annotation of the maker's SDK, which can't be had here: it marks a Java member
// that native code calls, and does nothing else.
package com.tencent.liteav.base.annotations;

public @interface CalledByNative {
    String value() default "";
}
