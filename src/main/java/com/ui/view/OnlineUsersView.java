/*
 * Shows either a live count of online users or a fixed status message, each with its own icon. The
 * view starts invisible; setText makes it visible with the offline icon, while setOnline sets the
 * online icon and builds its text from a styled count plus the lowercased users-online string.
 * Both paths share shouldAnimate, so the fade-in animation is attached at most once: the first
 * time setText runs or setOnline runs with a nonzero count.
 */
package com.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.Intrinsics;
import com.chat.ruletka.R;
import com.utils.AnimationUtils;
import com.utils.StringUtils;

import java.util.Locale;

public final class OnlineUsersView extends ConstraintLayout {
    public ImageView imageView;
    public long onlineCount;
    public TextView onlineText;
    /**
     * Starts true and is cleared by the first fade-in, so later updates change the content without
     * animating again.
     */
    public boolean shouldAnimate = true;

    public OnlineUsersView(Context context) {
        super(context);
        this.initViews();
    }

    /**
     * Called from both constructors; the view stays invisible until setText shows it.
     */
    public final void initViews() {
        View.inflate(this.getContext(), R.layout.online_view, this);
        this.setVisibility(View.INVISIBLE);
        View findViewById = this.findViewById(R.id.iconOnline);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.iconOnline)");
        this.setImageView((ImageView)findViewById);
        findViewById = this.findViewById(R.id.onlineText);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.onlineText)");
        this.setOnlineText((TextView)findViewById);
    }

    public final ImageView getImageView() {
        ImageView icon = this.imageView;
        if (icon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageView");
        }

        return icon;
    }

    public final TextView getOnlineText() {
        TextView textView = this.onlineText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("onlineText");
        }

        return textView;
    }

    public final void setImageView(ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "<set-?>");
        this.imageView = imageView;
    }

    public final void setOnline(long count) {
        // The count is stored, but nothing in this class reads it back.
        this.onlineCount = count;
        this.getImageView().setImageResource(R.drawable.ic_online);
        // A zero count does not use up the one-time fade-in. For example, setOnline(0) followed by
        // setOnline(42) animates on the second call.
        if (count != 0L && this.shouldAnimate) {
            this.setAnimation(AnimationUtils.createFadeIn());
            this.shouldAnimate = false;
        }

        String onlinePostfix = this.getContext().getResources().getString(R.string.users_online);
        Intrinsics.checkNotNullExpressionValue(onlinePostfix, "context.resources.getString(R.string.users_online)");
        // Locale.ROOT lowercases the same way whatever the device locale is, so the suffix does
        // not change with language-specific case rules.
        String lowerPostfix = onlinePostfix.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerPostfix, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        SpannableString countSpan = StringUtils.makeSpannableWithForOnlineTextWithCount(count, this.getContext());
        TextView onlineTextView = this.getOnlineText();
        // expandTemplate keeps the count's spans, which a plain String would drop.
        String format = "^1 ^2";
        // ^1 is replaced by the styled count span and ^2 by the lowercased suffix, so the text
        // reads as the count, a space, then the suffix.
        CharSequence[] args = new CharSequence[]{countSpan, lowerPostfix};
        CharSequence text = TextUtils.expandTemplate(format, args);
        Intrinsics.checkNotNullExpressionValue(text, "expandTemplate(format, *args)");
        onlineTextView.setText(text);
        // Requests a redraw after the icon and text change.
        this.invalidate();
    }

    public final void setOnlineText(TextView onlineText) {
        Intrinsics.checkNotNullParameter(onlineText, "<set-?>");
        this.onlineText = onlineText;
    }

    /**
     * Unlike setOnline, this always makes the view visible and switches to the offline icon; the
     * string resource replaces any count text shown before.
     */
    public final void setText(int stringRes) {
        if (this.shouldAnimate) {
            this.setAnimation(AnimationUtils.createFadeIn());
            this.shouldAnimate = false;
        }

        this.getImageView().setImageResource(R.drawable.ic_offline);
        this.setVisibility(View.VISIBLE);
        this.getOnlineText().setText(stringRes);
        this.invalidate();
    }

    /**
     * Same setup as the one-argument constructor, with a null check on the context added.
     */
    public OnlineUsersView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        this.initViews();
    }
}
