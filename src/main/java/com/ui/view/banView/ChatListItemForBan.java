/*
 * Builds a bordered text row for ban-related chat lists. It inflates chat_list_item_for_ban with
 * the app theme, styles the textView3 text view, and attaches the tree to this frame only after
 * that styling is done.
 */
package com.ui.view.banView;

import graphics.BorderDrawable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import colors.ColorPalette;

import com.chat.ruletka.R;

public class ChatListItemForBan extends FrameLayout {
    public View rootView;
    public TextView textView;

    public ChatListItemForBan(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rootView = View.inflate(new ContextThemeWrapper(getContext(), R.style.AppTheme), R.layout.chat_list_item_for_ban, null);
        textView = (TextView) rootView.findViewById(R.id.textView3);
        // The border drawable is given this outer frame, not the text view whose background it
        // becomes.
        BorderDrawable borderDrawable = new BorderDrawable(this);
        textView.setBackground(borderDrawable);
        textView.setLineSpacing(getResources().getDimension(R.dimen.pt2), 1f);
        textView.setTextColor(ColorPalette.TEXT_COLOR);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMaxLines(6);
        int pt5 = (int) getResources().getDimension(R.dimen.pt5);
        int pt10 = (int) getResources().getDimension(R.dimen.pt10);
        // The arguments are left, top, right, bottom, so if pt5 resolves to 5px and pt10 to 10px,
        // the text gets 5px on three sides and 10px on the right. This call comes after
        // setBackground so that any padding of the background drawable cannot replace these
        // values.
        textView.setPadding(pt5, pt5, pt10, pt5);
        addView(rootView);
    }

}
