package com.utils;

/**
 * Bit masks of the identity files' states.
 */
public final class BitUtils {
    private BitUtils() {
    }

    public static int setBit(int value, int bit, boolean on) {
        return on ? value | (1 << bit) : value & ~(1 << bit);
    }
}
