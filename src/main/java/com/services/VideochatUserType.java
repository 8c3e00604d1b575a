/*
 * User classes with int codes; Unknown is -1 and the others run 0 to 2, returned by getValue.
 */
package com.services;

public enum VideochatUserType {
    Unknown(-1),
    Good(0),
    Normal(1),
    Bad(2);

    private final int value;

    VideochatUserType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
