/*
 * Fixed set of four path words, each stored as a string and read back through getString.
 */
package com.telbelia.socialNetwork;

public enum NetworkURLPrefix {
    RULES("rules"),
    PRIVACY("privacy"),
    TERMS("terms"),
    REFUND("refund");

    private final String string;
      NetworkURLPrefix(final String text) {
        this.string = text;
    }
    public final String getString() {
        return string;
    }
}
