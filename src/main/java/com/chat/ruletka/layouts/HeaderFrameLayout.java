/*
 * Builds a header bar with a back arrow, a capitalised title and an invisible hit area spanning
 * both; a tap on any of the three calls the same callback. The constructor creates the children,
 * measures them at their natural size and gives the hit area a first width. A caller must then run
 * updateView to place them: it puts the arrow 13 dp from the left, puts the title to its right,
 * centres the title vertically within HEADER_HEIGHT and stretches the hit area to the end of the
 * title. Every offset is in dp, turned into pixels by px.
 */
package com.chat.ruletka.layouts;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.ruletka.MainActivity;
import com.chat.ruletka.PublicHeaderDef;
import com.chat.ruletka.R;

public class HeaderFrameLayout extends FrameLayout{
    /**
     * Public so that other code can reach the title view and its params; updateView writes only
     * leftMargin and topMargin here.
     */
    public FrameLayout.LayoutParams titleLayoutParam;
    public TextView title;
    private ImageButton backButton;
    private FrameLayout.LayoutParams paramsBackHit;
    /**
     * Fired through backAction for taps on the arrow, the title or the hit area.
     */
    public interface HeaderInterface {
        void backButtonTapped();
    }
    /**
     * May be null, in which case taps do nothing.
     */
    private HeaderInterface gcallback;
    /**
     * Added last, so it is the top child and gets the taps inside its bounds before the arrow and
     * the title under it.
     */
    private FrameLayout backHitLayout;
    private FrameLayout.LayoutParams backButtonLayoutParam;
    private int shadowHeight = 0;
    private Typeface robotoMedium;

    public HeaderFrameLayout(Context context, String customTitle, HeaderInterface callback){
        super(context);
        // shadowHeight holds 3 dp in pixels (6 px at density 2). The background uses it as the
        // height of the bottom gradient strip.
        this.shadowHeight=px(3);
        this.gcallback=callback;
        // Upper-cases only the first character, so "settings chat" becomes "Settings chat". A null
        // or empty customTitle throws inside the try; the exception is printed and the title is
        // used unchanged.
        String title = customTitle;
        try{
            String firstLetter= title.substring(0, 1).toUpperCase();
            title=firstLetter+title.substring(1);
        }catch (Exception e ){
            e.printStackTrace();
        }
        // The font is loaded from assets again for each header created.
        this.robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

        // Fills the view with HEADER_COLOR except for the last shadowHeight pixels. That strip
        // shades from HEADER_COLOR_TOP_LIN_GRAD to fully transparent.
        Drawable bg = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Rect rect = canvas.getClipBounds();
                // The solid part runs from the top down to shadowHeight above the bottom of the
                // clip.
                Rect upperRect = new Rect(0,0, rect.right-0, rect.bottom-shadowHeight);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(PublicHeaderDef.HEADER_COLOR);
                canvas.drawRect(upperRect, paint);
                // The gradient band is placed from HEADER_HEIGHT and not from the clip bounds, so
                // it meets the solid part only when the view is exactly HEADER_HEIGHT pixels tall.
                int dest = PublicHeaderDef.HEADER_HEIGHT-shadowHeight;
                Shader shader = new LinearGradient(0, dest, 0, PublicHeaderDef.HEADER_HEIGHT, PublicHeaderDef.HEADER_COLOR_TOP_LIN_GRAD, 0, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                RectF rectGrad = new RectF(0, dest, rect.right, rect.bottom);
                canvas.drawRect(rectGrad, paint);
            }
            @Override
            public void setAlpha(int i) {
            }
            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {
            }
            @Override
            public int getOpacity() {
                return 0;
            }
        };
        // setBackground exists only from API 16; older devices take the older setter.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(bg);
        } else {
            setBackgroundDrawable(bg);
        }

        // back button
            this.backButton     = new ImageButton(context);
            this.backButtonLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // There is no horizontal padding, so the button's width is just its icon's width. That
            // width feeds the title's left margin and the hit-area width.
            backButton.setPadding(px(0), px(16), px(0), px(19));
            if (MainActivity.isTablet)
                backButton.setPadding(px(0), px(20), px(0), px(16));
            // From Lollipop on, the vector arrow is drawn centred at its own size. Older devices
            // use the raster icon scaled to fit. Both are tinted white with SRC_ATOP, which keeps
            // the icon's alpha and replaces its color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                backButton.setImageResource(R.drawable.back_button_vector);
                backButton.setScaleType(ImageView.ScaleType.CENTER);
                backButton.setAlpha(1f);
                backButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                if (MainActivity.isTablet) {
                    backButton.setImageResource(R.drawable.icon_back);
                } else {
                    backButton.setImageResource(R.drawable.icon_back);
                }
                backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                backButton.setAlpha(1f);
                backButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
            backButton.setBackgroundColor(Color.TRANSPARENT);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    backAction();
                }
            });
            this.addView(backButton, backButtonLayoutParam);

        // title
            this.title=new TextView(context);
            titleLayoutParam=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            // Title size is in sp (20 on phones, 24 on tablets), so it also grows with the user's
            // font scale.
            int titleFontSize=20;
            if (MainActivity.isTablet){
                titleFontSize=24;
            }
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
            this.title.setTextColor(Color.WHITE);
            this.title.setAlpha(1);
            this.title.setText(title);
            this.title.setTypeface(this.robotoMedium);
            // Both measure specs are 0, which is UNSPECIFIED. This gives the title's natural size
            // in its font, and updateView reads it.
            this.title.measure(0,0);

        this.addView(this.title, titleLayoutParam);
        this.title.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                backAction();
            }
        });

        // back action frame
        backButton.measure(0,0);
        // The first width is button width plus title width; updateView later replaces it with the
        // title's right edge. For example, with a 48 px button and a 200 px title it starts at 248
        // px.
        this.paramsBackHit=new FrameLayout.LayoutParams(backButton.getMeasuredWidth()+this.title.getMeasuredWidth(), PublicHeaderDef.HEADER_HEIGHT);
        backHitLayout=new FrameLayout(context);
        this.paramsBackHit.leftMargin=0;
        this.paramsBackHit.topMargin=0;
        this.addView(backHitLayout, this.paramsBackHit);
        backHitLayout.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                backAction();
            }
        });
    }

    /**
     * Writes only the LayoutParams of children that are already added, so calling it again gives
     * the same placement. It relies on the natural sizes measured in the constructor.
     */
    public void updateView() {
        int   borderOffsetLR = px(8);
        int   borderOffsetTB = px(12);
        int   backOffsetTop  = px(24);
        if (!MainActivity.isTablet) {
            borderOffsetLR = px(5);
            borderOffsetTB = px(10);
            backOffsetTop  = px(15);
        }
        int orientation=0;
        if (!MainActivity.isTablet)
            orientation = getResources().getConfiguration().orientation;
        backButtonLayoutParam.leftMargin = px(13);
        backButton.measure(0,0);
        // Title starts 15 dp right of the arrow. At density 2 with a 48 px button: 26 + 48 + 30 =
        // 104 px.
        titleLayoutParam.leftMargin = backButtonLayoutParam.leftMargin + backButton.getMeasuredWidth()+px(15);
        // Centres the title in HEADER_HEIGHT, then lifts it 2 dp. For example, 112 / 2 - 54 / 2 -
        // 4 = 25 px.
        titleLayoutParam.topMargin=PublicHeaderDef.HEADER_HEIGHT/2-this.title.getMeasuredHeight()/2-px(2);
        int offset = titleLayoutParam.leftMargin;
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
            offset = titleLayoutParam.leftMargin;
        else
        if (MainActivity.isTablet)
            offset = titleLayoutParam.leftMargin;
        // The hit area starts at x 0, so this width reaches the title's right edge. In the example
        // above: 200 + 104 = 304 px.
        this.paramsBackHit.width = this.title.getMeasuredWidth() + titleLayoutParam.leftMargin;
    }

    private void backAction() {
        if (this.gcallback!=null){
            this.gcallback.backButtonTapped();
        }
    }

    /**
     * Rounds dp times density to the nearest pixel; 3 dp at density 1.5 is 4.5, which rounds to 5.
     */
    public int px(float size)  { return Math.round(size * getResources().getDisplayMetrics().density);    }

}
