/*
 * A modal popup asking the user to confirm a report: a dimmed black layer fills the screen behind
 * a white panel with an avatar, a fixed message and NO / YES buttons, and each tap forwards to
 * ReportInteface along with this view. The constructor's order matters: resetVisualconfig loads
 * the font and screen size, createMainWindow creates the panel, and createUI fills the panel and
 * ends by calling updateView. updateView recomputes every size and margin from the current display
 * pixels, with separate formulas for landscape and portrait.
 */
package com.chat.ruletka.layouts;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.ruletka.MainActivity;
import com.chat.ruletka.PublicHeaderDef;
import com.chat.ruletka.R;
import com.chat.ruletka.buttons.UIButton;

public class ReportAbuseView extends BasePopupView {
    private Context            context;
    private AppCompatActivity  act;
    /**
     * Display height and width in pixels, refreshed by resetVisualconfig at each updateView, so
     * after rotation they match the new screen.
     */
    private int                height;
    private ImageView          imageView;
    /**
     * linLayoutBG is the dim full-screen layer; linLayout is the white panel that holds the
     * avatar, the text and both buttons.
     */
    private FrameLayout        linLayout,linLayoutBG;
    private FrameLayout.LayoutParams linLayoutImageView;
    private TextView           textView;
    private FrameLayout.LayoutParams noButtonLayoutParams;
    private FrameLayout.LayoutParams yesButtonLayoutParams;
    private FrameLayout.LayoutParams textLayoutParams;
    private Typeface           robotoMedium;
    private int                width;
    private UIButton           noButton;
    private UIButton           yesButton;
    private ReportInteface     reportInteface;

    public interface ReportInteface {
        void noClicked ( ReportAbuseView view);
        void yesClicked( ReportAbuseView view);
    }

    /**
     * Runs in the constructor and again at each updateView; the font is reloaded from assets each
     * time.
     */
    private void resetVisualconfig() {
        this.robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.height = dm.heightPixels;
        this.width  = dm.widthPixels;
    }

    /**
     * createUI adds into linLayout and uses robotoMedium, so it must come after resetVisualconfig
     * and createMainWindow.
     */
    public ReportAbuseView (Context context, AppCompatActivity act, Bitmap avatarImage, ReportInteface ref) {
        super(context);
        this.context         = context;
        this.act             = act;
        this.reportInteface  = ref;
        resetVisualconfig();
        createMainWindow();
        createUI(avatarImage);
    }

    @Override
    public int px(float size) { return Math.round(size * getResources().getDisplayMetrics().density); }

    @Override
    public void updateView(int orientation, boolean useCache) {
        Log.w("logapp", "update from report info view");
        resetVisualconfig();
        FrameLayout.LayoutParams lp;
        int textLR = px(16);
        if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
            // Worked at 1920 x 1080, density 2: viewWidth = 480 + 4 = 484 is the panel's side
            // margin. sideSize = 968, so the panel is 1920 - 968 = 952 px wide.
            int viewWidth  = this.width/4 + px(2);
            int viewHeight = this.width;
            int sideSize = viewWidth*2;
            lp = (FrameLayout.LayoutParams) this.linLayout.getLayoutParams();
            // (1920 - 968) / 4.8 = 198.3, truncated to 198, halved to 99. This unit drives the
            // gaps below.
            int button = (int)((viewHeight- sideSize)/4.8)/2;
            int topSize    = button/3*2;
            // 99 / 2.1 = 47.1, truncated to 47: the gap between the avatar and the text.
            int destHeight = (int)(button/2.1);
            lp.setMargins(viewWidth, topSize, viewWidth, topSize);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
            this.linLayout.measure(0, 0);
            // The avatar is always a 130 dp square (260 px at density 2); this replaces the size
            // set in createUI.
            p.width = this.px(130);
            p.height = p.width;
            int destButtonPos   = button/2;
            p.topMargin=destButtonPos;
            // Centres the avatar in the panel: (1920 - 968) / 2 - 130 = 346.
            p.leftMargin=(this.width-sideSize)/2 - p.width/2;
            this.imageView.requestLayout();
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            // textWid = 6 + 99 = 105 is the inset of the buttons from the panel edges. That leaves
            // widView = 1920 - 210 - 968 = 742, viewGap = 19 and widButton = 371 - 9 = 362.
            int textWid    = this.px(3) + button;
            int widView = this.width-textWid*2-sideSize;
            int viewGap = button/5;
            int widButton  = widView/2 - viewGap/2;
            int topButtons = p.height + p.topMargin;
            // The text is measured at exactly 260 + 210 = 470 px on phones and 260 on tablets,
            // with unspecified height. The measured height is then the wrapped text height used
            // for the button top.
            int textWidth= p.width+textWid*2;
            int measure = MeasureSpec.EXACTLY;
            if (MainActivity.isTablet){
                textWidth=p.width;
            }
            int specWid=MeasureSpec.makeMeasureSpec(textWidth, measure);
            this.textView.measure(specWid, 0);
            // Text top = 47 + 309 = 356 px, with textLR side margins.
            textLayoutParams.setMargins(textLR, destHeight+topButtons, textLR, 0);

            // Button height scales with the avatar: 260 * 0.288 = 74.9, truncated to 74, plus
            // SHADOW_OFFSET_BOTTOM.
            int buttonHeight    = PublicHeaderDef.SHADOW_OFFSET_BOTTOM + (int)(p.height*.28817733);

            this.noButtonLayoutParams.width  = widButton;
            this.noButtonLayoutParams.height = buttonHeight;
            this.noButtonLayoutParams.leftMargin = textWid;
            // The buttons go topSize below the measured text, raised by SHADOW_OFFSET_BOTTOM, the
            // same amount that is added to their height.
            this.noButtonLayoutParams.topMargin  = this.textView.getMeasuredHeight()+this.textLayoutParams.topMargin+topSize-PublicHeaderDef.SHADOW_OFFSET_BOTTOM;
            this.noButtonLayoutParams.bottomMargin= destButtonPos;
            this.yesButtonLayoutParams.width= widButton;
            this.yesButtonLayoutParams.height= buttonHeight;
            // YES starts one button width plus the gap after NO: 362 + 105 + 19 = 486.
            this.yesButtonLayoutParams.leftMargin = widButton+textWid+viewGap;
            this.yesButtonLayoutParams.topMargin  = this.noButtonLayoutParams.topMargin;
            this.yesButtonLayoutParams.bottomMargin  = this.noButtonLayoutParams.bottomMargin;
            // Re-measured after the margins are set, so the measured height includes the new
            // layout.
            this.linLayout.measure(0,0);
            int topView = (this.height- this.linLayout.getMeasuredHeight())/2 ;
            float factor = .9f;
            // The int is multiplied by a float and truncated. With height 1080 and a 700 px panel:
            // 190 * 0.9 = 171, so the panel sits a little above centre.
            topView *= factor;
            lp.topMargin = topView;  // top view position
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            this.yesButton.setTextSizeForce(16);
            this.noButton.setTextSizeForce(16);
        }
        else {
            int viewWidth  = this.width/16;
            int viewHeight = this.width;

            lp = (FrameLayout.LayoutParams) this.linLayout.getLayoutParams();
            int fromSpaceLineTop= px(21);
            lp.setMargins(viewWidth, fromSpaceLineTop, viewWidth, fromSpaceLineTop);

            // (int)(67 * 1.5) - 4 = 96, which feeds the button inset and the gaps.
            int button = (int)(viewWidth*1.5) - px(2);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
            this.linLayout.measure(0, 0);
            p.width = this.px(130);
            p.height = p.width;
            int destButtonPos   = button/2;
            p.topMargin=textLR;
            // Centres the avatar in the panel: (1080 - 134) / 2 - 130 = 343.
            p.leftMargin=(viewHeight- viewWidth*2)/2 - p.width/2;
            this.imageView.requestLayout();
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            this.imageView.setBackgroundColor(Color.TRANSPARENT);
            int textWid    = this.px(3) + button;
            int textWidth= p.width;
            // In portrait the text is measured at exactly the avatar width (260 px at density 2).
            int specWid=MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY);
            this.textView.measure(specWid, 0);
            // Text top = 48 + 260 + 32 + 8 = 348 px.
            textLayoutParams.setMargins(textLR, destButtonPos+p.height+p.topMargin+px(4), textLR, 0);
            FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) this.linLayout.getLayoutParams();
            // In portrait the button height is fixed by header constants instead of following the
            // avatar size.
            int destButtonHeight = PublicHeaderDef.INPUT_HEIGHT + PublicHeaderDef.SHADOW_OFFSET_BOTTOM;

            int sideLR        = textLR;
            int buttonGap     = sideLR / 4;

            // The button inset is 6 + 96 = 102, so widView = 1080 - 204 - 134 = 742. With
            // buttonGap = 32 / 4 = 8, each button is 371 - 4 = 367 px wide.
            int widView = (this.width-textWid*2-viewWidth*2);
            int widButton  = widView/2 - buttonGap/2;
            this.noButtonLayoutParams.width  = widButton;
            this.noButtonLayoutParams.height = destButtonHeight;
            this.noButtonLayoutParams.leftMargin = textWid;
            // The buttons go a further button + 3 dp below the measured text, raised by
            // SHADOW_OFFSET_BOTTOM.
            this.noButtonLayoutParams.topMargin  = this.textView.getMeasuredHeight()+this.textLayoutParams.topMargin+button+this.px(3)-PublicHeaderDef.SHADOW_OFFSET_BOTTOM;
            this.noButtonLayoutParams.bottomMargin=destButtonPos;
            this.yesButtonLayoutParams.width= widButton;
            this.yesButtonLayoutParams.height= this.noButtonLayoutParams.height;
            this.yesButtonLayoutParams.leftMargin = widButton+textWid+buttonGap;
            this.yesButtonLayoutParams.topMargin  = this.noButtonLayoutParams.topMargin;
            this.yesButtonLayoutParams.bottomMargin  = this.noButtonLayoutParams.bottomMargin;
            this.linLayout.measure(0,0);
            int topView = (this.height- this.linLayout.getMeasuredHeight())/2 ;
            double factor = .8;
            // Truncated to an int. 0.8 here against 0.9 in landscape sets the panel higher in
            // portrait.
            topView *= factor;
            lp.topMargin = topView;  // top view position
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            this.yesButton.setTextSizeForce(16);
            this.noButton.setTextSizeForce(16);
        }
    }

    /**
     * Must run after createMainWindow, because every child is added into linLayout. A null avatar
     * leaves the image empty.
     */
    private void createUI(Bitmap avatarImage) {
            int sidePadding = px(3);

            imageView = new ImageView(context);
            if (avatarImage!=null) {
                this.imageView.setImageBitmap(avatarImage);
            }

            // A starting size of 100 dp tall with a 52 dp top margin; updateView, called at the
            // end of this method, replaces both.
            this.linLayoutImageView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, px(50));
            this.linLayoutImageView.height=this.linLayoutImageView.height*2;
            this.linLayoutImageView.setMargins(0, px(52), 0, 0);
            this.linLayout.addView(this.imageView, this.linLayoutImageView);

            textView = new TextView(context);
            textView.setTextColor(PublicHeaderDef.TEXT_COLOR_87);
            textView.setTypeface(this.robotoMedium);
            this.textLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(this.textLayoutParams);
            textView.setText(R.string.roulette_grievance_message);
            textView.setGravity(Gravity.LEFT);
            this.linLayout.addView(textView);

            // The 41 dp height and the wrap width are starting values only; updateView sets the
            // final size.
            this.noButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, px(41));
            this.noButton = new UIButton(context, PublicHeaderDef.ButtonType.GREY);
            this.noButton.setEnabled(true);
            this.noButton.setText(context.getString(R.string.roulette_no).toUpperCase());
            this.noButton.setTextColor(PublicHeaderDef.TEXT_COLOR_87);
            this.noButton.setTypeface(this.robotoMedium);
            this.noButton.setLayoutParams(this.noButtonLayoutParams);
            this.noButton.setPadding(0, 0, 0, PublicHeaderDef.BORD_OFFSET_BUTTON);
            this.linLayout.addView(this.noButton);
            this.noButton.animateButtonToState(false, new UIButton.animationCallback() {
                @Override public void animationEnd() { }
            });
            this.noButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // noClicked is called right after the animation starts, not from its
                    // animationEnd callback.
                    noButton.animateButtonToStateWithReverse(new UIButton.animationCallback() {
                        @Override public void animationEnd() { }
                    });
                    reportInteface.noClicked(ReportAbuseView.this);
                }
            });

            this.yesButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, px(41));
            this.yesButton = new UIButton(context, PublicHeaderDef.ButtonType.GREY);
            this.yesButton.setEnabled(true);
            this.yesButton.setText(context.getString(R.string.roulette_yes).toUpperCase());
            this.yesButton.setTextColor(PublicHeaderDef.TEXT_COLOR_87);
            this.yesButton.setTypeface(this.robotoMedium);
            this.yesButton.setPadding(0, 0, 0, PublicHeaderDef.BORD_OFFSET_BUTTON);
            this.yesButton.setLayoutParams(this.yesButtonLayoutParams);
            this.linLayout.addView(this.yesButton);
            this.yesButton.animateButtonToState(false, new UIButton.animationCallback() {
                @Override public void animationEnd() { }
            });
            this.yesButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    yesButton.animateButtonToStateWithReverse(new UIButton.animationCallback() {
                        @Override public void animationEnd() { }
                    });
                    // Same as NO: the listener is called right after the animation starts, with
                    // this view.
                    reportInteface.yesClicked(ReportAbuseView.this);
                }
            });

            // Applies the real layout using the activity's current orientation.
            updateView(this.act.getResources().getConfiguration().orientation, false);
        }

    private void createMainWindow() {
        // Added first, so it lies under the panel. Being clickable and focusable, it takes taps
        // outside the panel instead of letting them reach views below. Black at 0.8 alpha gives
        // the dim.
        linLayoutBG = new FrameLayout( context );
        linLayoutBG.setFocusableInTouchMode( true );
        linLayoutBG.setClickable( true );
        linLayoutBG.setBackgroundColor( Color.BLACK );
        linLayoutBG.setAlpha( 0.8f );
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT );
        addView( linLayoutBG , p );
        linLayoutBG.requestFocus();

        this.linLayout = new FrameLayout(context);
        this.linLayout.setBackgroundColor(Color.WHITE);
        this.linLayout.setFocusableInTouchMode(true);
        // The panel's true width comes from the side margins that updateView sets.
        p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.linLayout.setLayoutParams(p);
        this.linLayout.setPadding(0, 0, 0, 0);
        addView(this.linLayout);

        this.linLayout.setFocusable(true);
    }
}
