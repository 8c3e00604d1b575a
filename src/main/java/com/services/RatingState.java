/*
 * Three rating states, each paired with a fixed int code, 0 to 2, returned by getValue.
 */
package com.services;

public enum RatingState {
    StopAndNext(0),
    StopOnly(1),
    NextOnly(2);

    private final int value;

    RatingState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
