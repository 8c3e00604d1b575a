package com.syvitra;

/**
 * Text sizes shared by the views, in dip.
 */
public final class TextSizeManager {
    public static int fontSizeForChatListAdatper = 16;

    private TextSizeManager() {
    }
}
