/*
 * Supplies the rows for a list of CountryInfo entries, building each row's views in code once and
 * rebinding them on every getView call. A row is a FrameLayout holding a flag image, a single-line
 * name and a check mark. Its ViewHolderCountry is kept in the row's tag, so recycled rows skip
 * construction. Row height follows the orientation last passed to setOrienation, and all sizes are
 * dp values converted through px.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.ruletka.PublicHeaderDef;
import com.chat.ruletka.infos.CountryInfo;

import java.util.ArrayList;

/**
 * Rows of the country picker, built in code: the flag (emojiFileName), the translated name, and a
 * check mark with the name in the header colour on the selected country.
 */
public class CountryListAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * Held by reference and also given to the superclass; getCount, getItem and getView read this
     * list directly.
     */
    private final ArrayList<CountryInfo> countries;
    private Typeface robotoMedium;
    /**
     * Defaults to 0, which is not ORIENTATION_LANDSCAPE, so rows are 56 dp tall until
     * setOrienation passes the landscape value.
     */
    private int _orientantion;

    public CountryListAdapter(Context context, ArrayList<CountryInfo> countries) {
        super(context, 0, countries);
        this.context = context;
        this.countries = countries;
        this.robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    /**
     * Rounded dp-to-px conversion: at density 2.0, 56 dp gives 112 px and 48 dp gives 96 px.
     */
    public int px(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void setOrienation(int orientation) {
        _orientantion = orientation;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int i) {
        return countries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow a country if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryInfo countryInfo = countries.get(position);
        // Recomputed on every call, so a row recycled after an orientation change gets the new
        // height.
        int rowHeight = _orientantion == Configuration.ORIENTATION_LANDSCAPE ? px(48) : px(56);
        ViewHolderCountry holder;
        FrameLayout frameLayout = (FrameLayout) convertView;
        // A fresh row builds its three child views once and stores them in a holder; a recycled
        // row takes its holder back from the tag.
        if (frameLayout == null) {
            holder = new ViewHolderCountry();
            frameLayout = new FrameLayout(context);

            holder.flag = new ImageView(context);
            FrameLayout.LayoutParams paramFlag = new FrameLayout.LayoutParams(px(24), px(24), Gravity.CENTER_VERTICAL);
            paramFlag.leftMargin = px(16);
            frameLayout.addView(holder.flag, paramFlag);

            holder.textView = new TextView(context);
            holder.textView.setSingleLine(true);
            holder.textView.setTypeface(robotoMedium);
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            FrameLayout.LayoutParams paramText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            // 56 dp clears the flag, which takes its 16 dp margin plus 24 dp width, and leaves a
            // 16 dp gap; the 48 dp right margin leaves room for the mark.
            paramText.leftMargin = px(56);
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
            holder = (ViewHolderCountry) frameLayout.getTag();
        }
        // A recycled row may still carry the tap highlight.
        frameLayout.setBackgroundColor(Color.WHITE);
        // Applied on every bind, not only at creation, so the row height tracks the current
        // orientation.
        frameLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
        // The flag drawable is looked up by the emojiFileName string at bind time; a name with no
        // matching drawable gives id 0.
        int imgID = context.getResources().getIdentifier(countryInfo.emojiFileName,
                "drawable", context.getApplicationContext().getPackageName());
        holder.flag.setImageResource(imgID);
        holder.textView.setText(countryInfo.countryTranslatedName);
        holder.textView.setTextColor(countryInfo.selected ? PublicHeaderDef.HEADER_COLOR : PublicHeaderDef.TEXT_COLOR_87);
        // Recycled rows may have shown the mark, so visibility and text colour are set on every
        // bind for selected and unselected rows alike.
        holder.mark.setVisibility(countryInfo.selected ? View.VISIBLE : View.INVISIBLE);
        return frameLayout;
    }

    /**
     * Keeps the row's child views so rebinding needs no view search.
     */
    public static class ViewHolderCountry
    {
        ImageView flag;
        TextView textView;
        TextView mark;
    }
}
