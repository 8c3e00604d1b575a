package styleables;

import com.chat.ruletka.R;

/**
 * The styleable arrays the Kotlin views read their XML attributes with.
 */
public final class ReportedAvatarAttrs {
    public static final int[] BorderButton = R.styleable.BorderButton;

    private ReportedAvatarAttrs() {
    }
}
