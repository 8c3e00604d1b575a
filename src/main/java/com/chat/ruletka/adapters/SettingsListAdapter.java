/*
 * Builds the rows of a settings list of two kinds: a language row with an icon, a fixed caption,
 * the current language and a forward arrow, and a translation row with an icon, a caption and a
 * switch. The constructor records the display size in pixels and loads a Roboto font. getView then
 * places each child inside a FrameLayout by absolute margins, using the orientation from
 * setOrienation and the tablet flag to pick row height and content width. Switch changes go to the
 * listener given to setListAdapterInterface and also dim the row to half opacity when it is off.
 */
package com.chat.ruletka.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.chat.ruletka.MainActivity;
import com.chat.ruletka.PublicHeaderDef;
import com.chat.ruletka.R;
import com.chat.ruletka.infos.SettingInfo;
import com.lanritia.VideoChatInteractor;

import java.util.ArrayList;

public class SettingsListAdapter extends ArrayAdapter {

    private final Context context;
    private final ArrayList<SettingInfo> settingInfos;
    private Typeface robotoRegular;

    private listAdapterInterface anInterface;

    /**
     * Full display size in pixels, read once in the constructor and not refreshed afterwards, so a
     * rotation does not change these values.
     */
    private int width;
    private int height;

    /**
     * Only Configuration.ORIENTATION_LANDSCAPE changes the layout; the default 0 or any other
     * value gives portrait sizes.
     */
    private int _orientantion;

    /**
     * Shared fields that are reassigned with new objects each time a row is built, so every row's
     * children keep their own parameter instances.
     */
    private FrameLayout.LayoutParams paramArrow;
    private FrameLayout.LayoutParams paramImage;
    private FrameLayout.LayoutParams paramText;
    private FrameLayout.LayoutParams paramTextLang;
    private FrameLayout.LayoutParams paramToogleButton;

    public SettingsListAdapter(AppCompatActivity activity, ArrayList<SettingInfo> settingInfos) {
        // ArrayAdapter gets the application context and resource 0, but views are built in getView
        // with the activity kept in the context field.
        super(activity.getApplicationContext(), 0,  settingInfos);
        this.context = activity;
        this.settingInfos = settingInfos;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     * Converts dp to pixels with rounding, for example 60dp at density 2.0 gives 120, and at
     * density 2.625 gives 157.5, which rounds to 158.
     */
    public int px(float dp){
        float density = context.getResources().getDisplayMetrics().density;
        return  Math.round(dp * density);
    }

    /**
     * Sizes fixed at row creation (text widths, arrow and switch positions) apply only to rows
     * built after this call. Recycled rows keep their earlier geometry, and only the text top
     * margins are recomputed from the new row height.
     */
    public  void setOrienation(int orientation){
        _orientantion = orientation;
    }

    @Override
    public int getCount() {
        return settingInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return settingInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the position itself, which hasStableIds below reports as stable.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SettingInfo settingInfo = (SettingInfo) getItem(position);

        ViewHolderLangItm viewHolderLangItm;
        ViewHolderTransItm viewHolderTransItm;

        // A recycled view comes back only for the same view type, so its tag holds the holder
        // class this branch expects.
        FrameLayout frameLayout = (FrameLayout) convertView;

        int rowHeight = px(60);
        int cWidth = width;

        // Landscape uses a 51dp row and half the screen width, for example 1920 px wide gives a
        // cWidth of 960.
        if (_orientantion == Configuration.ORIENTATION_LANDSCAPE) {
            rowHeight = px(51);
            cWidth = width/2;
            int toogleButtonLeftMArgin = px(7);
        }

        // On tablets the width is halved whatever the orientation.
        if (MainActivity.isTablet){
            cWidth = width/2;
        }

        int iconMargin = px(8);
        int iconImageSize = px(24);
        int sideMarging = px(16);
        int textMarginRight = px(53);
        int textMarginLeft = px(52);

        // Only LANG gets the two-line arrow layout; every other setting type takes the switch
        // layout below.
        if (settingInfo.settingType == PublicHeaderDef.SETTING_TYPE.LANG) {

            if (frameLayout == null) {
                viewHolderLangItm = new ViewHolderLangItm();
                frameLayout = new FrameLayout(context);
                frameLayout.setBackgroundColor(Color.WHITE);
                frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight));

                viewHolderLangItm.imageView = new ImageView(context);
                paramImage = new FrameLayout.LayoutParams(iconImageSize, iconImageSize);
                paramImage.leftMargin = sideMarging;
                // Centers the icon vertically, for example a 120 px row and a 48 px icon give a
                // top margin of 36.
                paramImage.topMargin = (rowHeight /2) - (iconImageSize/2);
                frameLayout.addView(viewHolderLangItm.imageView, paramImage);

                viewHolderLangItm.textView = new TextView(context);
                viewHolderLangItm.textView.setSingleLine(true);
                viewHolderLangItm.textView.setTypeface(robotoRegular);
                viewHolderLangItm.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                viewHolderLangItm.textView.setTextColor(PublicHeaderDef.TEXT_COLOR_87);

                viewHolderLangItm.textViewLang = new TextView(context);
                viewHolderLangItm.textViewLang.setSingleLine(true);
                viewHolderLangItm.textViewLang.setTypeface(robotoRegular);
                viewHolderLangItm.textViewLang.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                viewHolderLangItm.textViewLang.setTextColor(PublicHeaderDef.TEXT_COLOR_87);

                frameLayout.measure(0, 0);

                // Text width leaves 53dp plus 40dp on the right, for example cWidth 1080 at
                // density 2 gives 1080 − 106 − 80 = 894 px.
                paramText = new FrameLayout.LayoutParams(cWidth - textMarginRight - px(40), FrameLayout.LayoutParams.WRAP_CONTENT);
                paramText.leftMargin = textMarginLeft;
                frameLayout.addView(viewHolderLangItm.textView, paramText);


                paramTextLang = new FrameLayout.LayoutParams(cWidth - textMarginRight - px(40), FrameLayout.LayoutParams.WRAP_CONTENT);
                paramTextLang.leftMargin = textMarginLeft;
                frameLayout.addView(viewHolderLangItm.textViewLang, paramTextLang);

                viewHolderLangItm.arrow = new ImageView(context);
                viewHolderLangItm.arrow.setImageResource(R.drawable.icon_forward);
                paramArrow = new FrameLayout.LayoutParams(px(7), px(12));
                // Puts the arrow's right edge 16dp in from the content width.
                paramArrow.leftMargin = cWidth - px(7) - sideMarging;
                paramArrow.topMargin = (rowHeight / 2) - paramArrow.height/2;
                frameLayout.addView(viewHolderLangItm.arrow, paramArrow);

                // Stores the holder so a recycled row can skip building its children again.
                frameLayout.setTag(viewHolderLangItm);
            } else {
                viewHolderLangItm = (ViewHolderLangItm) convertView.getTag();
            }

            viewHolderLangItm.imageView.setImageResource(settingInfo.resID);
            viewHolderLangItm.textView.setText(R.string.Select_your_language);
            viewHolderLangItm.textViewLang.setText(settingInfo.messageText);
            // measure(0,0) gives each text its natural height. Both lines are then centered as a
            // block, for example heights 42 and 32 in a 120 px row give top margins 23 and 65.
            viewHolderLangItm.textView.measure(0,0);
            viewHolderLangItm.textViewLang.measure(0,0);
            int textHeight = viewHolderLangItm.textView.getMeasuredHeight();
            int langHeight = viewHolderLangItm.textViewLang.getMeasuredHeight();
            int height = textHeight + langHeight;
            FrameLayout.LayoutParams textParam = (FrameLayout.LayoutParams)viewHolderLangItm.textView.getLayoutParams();
            textParam.topMargin =  (rowHeight / 2) - (height / 2);
            FrameLayout.LayoutParams langParam = (FrameLayout.LayoutParams)viewHolderLangItm.textViewLang.getLayoutParams();
            langParam.topMargin = textParam.topMargin + textHeight;
        } else {

            if (frameLayout == null) {
                viewHolderTransItm = new ViewHolderTransItm();
                frameLayout = new FrameLayout(context);
                frameLayout.setBackgroundColor(Color.WHITE);
                frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight));

                viewHolderTransItm.imageView = new ImageView(context);
                paramImage = new FrameLayout.LayoutParams(iconImageSize, iconImageSize);
                paramImage.leftMargin = sideMarging;
                paramImage.topMargin = (rowHeight /2) - (iconImageSize/2);
                frameLayout.addView(viewHolderTransItm.imageView, paramImage);


                viewHolderTransItm.textView = new TextView(context);
                viewHolderTransItm.textView.setSingleLine(true);
                viewHolderTransItm.textView.setTypeface(robotoRegular);
                viewHolderTransItm.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                viewHolderTransItm.textView.setTextColor(PublicHeaderDef.TEXT_COLOR_87);

                viewHolderTransItm.toogleButton = new Switch(context);
                // Tints the switch thumb and track with the header color by multiplying, only on
                // API 16 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolderTransItm.toogleButton.getThumbDrawable().setColorFilter(PublicHeaderDef.HEADER_COLOR, PorterDuff.Mode.MULTIPLY);
                    viewHolderTransItm.toogleButton.getTrackDrawable().setColorFilter(PublicHeaderDef.HEADER_COLOR, PorterDuff.Mode.MULTIPLY);
                }

                paramToogleButton = new FrameLayout.LayoutParams(px(120), px(20));
                viewHolderTransItm.toogleButton.measure(0, 0);
                // Left margin is cWidth − 120dp − 16dp + 3dp, for example 1080 − 240 − 32 + 6 =
                // 814 px at density 2.
                paramToogleButton.leftMargin = cWidth - paramToogleButton.width - sideMarging + px(3);
                paramToogleButton.topMargin = (rowHeight / 2) - (viewHolderTransItm.toogleButton.getMeasuredHeight() / 2);
                frameLayout.addView(viewHolderTransItm.toogleButton, paramToogleButton);

                // Caption width also subtracts the switch's measured natural width, so the text
                // stops before the switch.
                paramText = new FrameLayout.LayoutParams(cWidth - textMarginRight - viewHolderTransItm.toogleButton.getMeasuredWidth() - sideMarging, FrameLayout.LayoutParams.WRAP_CONTENT);
                paramText.leftMargin = textMarginLeft;
                frameLayout.addView(viewHolderTransItm.textView, paramText);

                frameLayout.setTag(viewHolderTransItm);

                // The initial checked state comes from the shared translation state only when the
                // row is built. This setChecked runs before any listener is attached, so it does
                // not call toogleTranslateMessage.
                boolean isEnbled = VideoChatInteractor.Companion.shared().translationStateModel.getRequireTranslateMessages();

                viewHolderTransItm.toogleButton.setChecked(isEnbled);
                viewHolderTransItm.imageView.setAlpha( (isEnbled
                        ? 1.0f
                        : 0.5f
                ));
                viewHolderTransItm.toogleButton.setAlpha((isEnbled
                        ? 1.0f
                        : 0.5f
                ));
                viewHolderTransItm.textView.setAlpha((isEnbled
                        ? 1.0f
                        : 0.5f
                ));
            } else {
                viewHolderTransItm = (ViewHolderTransItm) convertView.getTag();
            }

            // Binding runs on every call, for both new and recycled rows.
            viewHolderTransItm.imageView.setImageResource(settingInfo.resID);
            viewHolderTransItm.textView.setText(settingInfo.messageText);
            viewHolderTransItm.textView.measure(0,0);

            final ViewHolderTransItm finalViewHolderTransItm = viewHolderTransItm;
            // A new listener replaces the old one on each bind. The final copy lets it reach this
            // row's views and dim all three to 0.5 when unchecked.
            viewHolderTransItm.toogleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Without a registered listener the switch only changes the row's opacity.
                    if (anInterface != null) {
                        anInterface.toogleTranslateMessage(isChecked);
                    }

                    finalViewHolderTransItm.imageView.setAlpha( (isChecked
                            ? 1.0f
                            : 0.5f
                    ));
                    finalViewHolderTransItm.toogleButton.setAlpha((isChecked
                            ? 1.0f
                            : 0.5f
                    ));
                    finalViewHolderTransItm.textView.setAlpha((isChecked
                            ? 1.0f
                            : 0.5f
                    ));
                }
            });
            // Centers the single caption line, for example a 42 px text in a 120 px row gives a
            // top margin of 39.
            int textHeight = viewHolderTransItm.textView.getMeasuredHeight();
            FrameLayout.LayoutParams textParam = (FrameLayout.LayoutParams)viewHolderTransItm.textView.getLayoutParams();
            textParam.topMargin =  (rowHeight / 2) - (textHeight / 2);
        }

        return frameLayout;
    }

    /**
     * The listener receives each switch change, and can be replaced or cleared with null at any
     * time.
     */
    public void setListAdapterInterface(listAdapterInterface filAdpter){
        anInterface = filAdpter;
    }


    /**
     * Child views of a language row, kept in the row's tag.
     */
    public static class ViewHolderLangItm
    {
        ImageView imageView;
        TextView textView;
        TextView textViewLang;
        ImageView arrow;
    }

    /**
     * Child views of a translation row, kept in the row's tag.
     */
    public static class ViewHolderTransItm
    {
        ImageView imageView;
        TextView textView;
        Switch toogleButton;
    }

    /**
     * Callback for the translation switch; status is the switch's new checked state.
     */
    public  interface  listAdapterInterface{
        void toogleTranslateMessage(boolean status);
    }

    /**
     * LANG maps to 0 and TRANS to 1, so the list recycles a view only into a row of the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        SettingInfo settingInfo = settingInfos.get(position);
        if (settingInfo.settingType == PublicHeaderDef.SETTING_TYPE.LANG){
            return 0;
        }else if(settingInfo.settingType == PublicHeaderDef.SETTING_TYPE.TRANS){
            return 1;
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching the values 0 and 1 that getItemViewType returns.
        return 2;
    }
}
