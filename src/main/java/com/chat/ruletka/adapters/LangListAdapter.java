/*
 * Supplies the rows for a list of LocaleInfo entries, building each row's views in code once and
 * rebinding them on every getView call. A row is a FrameLayout with a single-line name and a check
 * mark. Its ViewHolderLang is kept in the row's tag for reuse. Row height depends on the
 * orientation last set through setOrienation.
 */
package com.chat.ruletka.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chat.ruletka.PublicHeaderDef;
import com.chat.ruletka.infos.LocaleInfo;

import java.util.ArrayList;

/**
 * Rows of the language picker, built in code: the language's own name, and a check mark with the
 * name in the header colour on the selected language.
 */
public class LangListAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * Held by reference and also given to the superclass; the overrides below read this list
     * directly.
     */
    private final ArrayList<LocaleInfo> locales;
    private Typeface robotoMedium;
    /**
     * Starts at 0, not ORIENTATION_LANDSCAPE, so rows are 56 dp tall until the landscape value is
     * set.
     */
    private int _orientantion;

    public LangListAdapter(Context context, ArrayList<LocaleInfo> locales) {
        super(context, 0, locales);
        this.context = context;
        this.locales = locales;
        this.robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    /**
     * Rounded dp-to-px conversion: at density 1.5, 56 dp gives 84 px and 48 dp gives 72 px.
     */
    public int px(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void setOrienation(int orientation) {
        _orientantion = orientation;
    }

    @Override
    public int getCount() {
        return locales.size();
    }

    @Override
    public Object getItem(int i) {
        return locales.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not stay with a locale if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocaleInfo localeInfo = locales.get(position);
        // Recomputed per call so a recycled row picks up an orientation change.
        int rowHeight = _orientantion == Configuration.ORIENTATION_LANDSCAPE ? px(48) : px(56);
        ViewHolderLang holder;
        FrameLayout frameLayout = (FrameLayout) convertView;
        // A fresh row builds its child views once and tags the holder; a recycled row reads the
        // holder back from its tag.
        if (frameLayout == null) {
            holder = new ViewHolderLang();
            frameLayout = new FrameLayout(context);

            holder.textView = new TextView(context);
            holder.textView.setSingleLine(true);
            holder.textView.setTypeface(robotoMedium);
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            FrameLayout.LayoutParams paramText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            // There is no flag here, so the name starts at 16 dp; the 48 dp right margin keeps
            // long names clear of the mark.
            paramText.leftMargin = px(16);
            paramText.rightMargin = px(48);
            frameLayout.addView(holder.textView, paramText);

            holder.mark = new TextView(context);
            holder.mark.setText("\u2713");
            holder.mark.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            holder.mark.setTextColor(PublicHeaderDef.HEADER_COLOR);
            FrameLayout.LayoutParams paramMark = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            paramMark.rightMargin = px(16);
            frameLayout.addView(holder.mark, paramMark);

            frameLayout.setTag(holder);
        } else {
            holder = (ViewHolderLang) frameLayout.getTag();
        }
        // A recycled row may still carry the tap highlight.
        frameLayout.setBackgroundColor(Color.WHITE);
        // Set on every bind, not only at creation, so the height follows the current orientation.
        frameLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
        holder.textView.setText(localeInfo.displayName);
        // Both colour and mark visibility are set for every row, since a recycled row may have
        // been the selected one.
        holder.textView.setTextColor(localeInfo.selected ? PublicHeaderDef.HEADER_COLOR : PublicHeaderDef.TEXT_COLOR_87);
        holder.mark.setVisibility(localeInfo.selected ? View.VISIBLE : View.INVISIBLE);
        return frameLayout;
    }

    /**
     * Keeps the row's child views so rebinding needs no view search.
     */
    public static class ViewHolderLang
    {
        TextView textView;
        TextView mark;
    }
}
