package attrs;

import com.chat.ruletka.R;

/**
 * The styleable arrays the views read their XML attributes with.
 */
public final class ReportedAvatarAttrs {
    public static final int[] iconButtonStyleable = R.styleable.IconButton;

    private ReportedAvatarAttrs() {
    }
}
