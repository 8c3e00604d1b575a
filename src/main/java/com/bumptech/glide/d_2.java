package com.bumptech.glide;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * The Kotlin null checks and helpers that the decompiled files call under this name; each hands on
 * to the Kotlin standard library.
 */
public final class d_2 {
    private d_2() {
    }

    public static void k(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void j(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void i(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void F(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    @SafeVarargs
    public static <T> ArrayList<T> d(T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }
}
