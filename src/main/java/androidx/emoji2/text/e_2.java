package androidx.emoji2.text;

import android.os.LocaleList;

import java.util.Locale;

/**
 * The renamed helper that the decompiled files call for {@code locales[0]}.
 */
public final class e_2 {
    private e_2() {
    }

    public static Locale k(LocaleList locales) {
        return locales.get(0);
    }
}
