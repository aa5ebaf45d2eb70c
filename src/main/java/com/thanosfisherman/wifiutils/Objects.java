/*
 * Helpers for equality and hashing that accept nulls.
 */
package com.thanosfisherman.wifiutils;

import android.support.annotation.Nullable;

import java.util.Arrays;

public final class Objects {

    private Objects() {
    }

    /**
     * Two nulls count as equal, and a null first argument equals only null.
     */
    public static boolean equals(@Nullable Object a, @Nullable Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static int hashCode(@Nullable Object... objects) {
        return Arrays.hashCode(objects);
    }

}
