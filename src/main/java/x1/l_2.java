package x1;

import kotlin.text.StringsKt;

/**
 * The renamed Kotlin text helper that the decompiled files call: {@code key.startsWith(prefix, ignoreCase)}.
 */
public final class l_2 {
    private l_2() {
    }

    public static boolean j0(String value, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(value, prefix, ignoreCase);
    }
}
